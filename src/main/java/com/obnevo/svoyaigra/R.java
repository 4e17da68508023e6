package com.obnevo.svoyaigra;

/** Automatically generated file. DO NOT MODIFY
 * 
 */
public final class R {
    public static final class array {
        public static final int bird_names=0x7f060008;
        public static final int band_names=0x7f060009;
        public static final int how_much=0x7f06000a;
        public static final int mainMenuL0=0x7f060001;
        public static final int yes_answers=0x7f060005;
        public static final int she_names=0x7f060006;
        public static final int mainMenuL00=0x7f060002;
        public static final int he_names=0x7f060007;
        public static final int no_answers=0x7f060004;
        public static final int colors=0x7f060000;
        public static final int mainMenuL1=0x7f060003;
        public static final int where=0x7f06000b;
        public static final int when=0x7f06000c;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int crystal=0x7f020004;
        public static final int close_button_normal1=0x7f020002;
        public static final int icon=0x7f020008;
        public static final int main480=0x7f02000c;
        public static final int data=0x7f020005;
        public static final int bkgrnd=0x7f020000;
        public static final int refresh=0x7f02000e;
        public static final int main800=0x7f02000d;
        public static final int leftarrow=0x7f020009;
        public static final int wp_banner_background=0x7f020012;
        public static final int wp_banner_shild=0x7f020014;
        public static final int default_video_poster=0x7f020006;
        public static final int rightarrow=0x7f02000f;
        public static final int main=0x7f02000a;
        public static final int gamers=0x7f020007;
        public static final int main320=0x7f02000b;
        public static final int close=0x7f020001;
        public static final int unleftarrow=0x7f020010;
        public static final int unrightarrow=0x7f020011;
        public static final int wp_banner_close=0x7f020013;
        public static final int close_button_pressed1=0x7f020003;
    }
    public static final class id {
        public static final int AngleArea=0x7f080001;
        public static final int AdViewLayout=0x7f080002;
        public static final int adView=0x7f080006;
        public static final int imAdview=0x7f080003;
        public static final int progress_indicator=0x7f08000e;
        public static final int linearLayout1=0x7f080008;
        public static final int webbanner=0x7f080004;
        public static final int browserForwardButton=0x7f08000a;
        public static final int ParentArea=0x7f080000;
        public static final int relativeLayout1=0x7f080007;
        public static final int browserBackButton=0x7f080009;
        public static final int browserRefreshButton=0x7f08000b;
        public static final int plus1BannerView=0x7f080005;
        public static final int browserCloseButton=0x7f08000c;
        public static final int webView=0x7f08000d;
    }
    public static final class layout {
        public static final int video_loading_progress=0x7f030002;
        public static final int mraid_browser=0x7f030001;
        public static final int main=0x7f030000;
    }
    public static final class raw {
        public static final int begin=0x7f050002;
        public static final int mraid=0x7f050005;
        public static final int cat=0x7f050004;
        public static final int round=0x7f050006;
        public static final int applaud=0x7f050000;
        public static final int auction=0x7f050001;
        public static final int time_over=0x7f050008;
        public static final int buzzer=0x7f050003;
        public static final int start_final=0x7f050007;
    }
    public static final class xml {
        public static final int preferences=0x7f040000;
    }
    public static final class string {
        public static final int about=0x7f07000a;
        public static final int add_new_player=0x7f07006a;
        public static final int admob_id=0x7f070001;
        public static final int agree=0x7f070005;
        public static final int and=0x7f07005b;
        public static final int animation=0x7f07000e;
        public static final int answer=0x7f070022;
        public static final int answer_and_wait=0x7f070063;
        public static final int app_name=0x7f070003;
        public static final int ask_notes=0x7f07002b;
        public static final int back=0x7f070012;
        public static final int bet_click=0x7f070046;
        public static final int bet_click_player=0x7f070045;
        public static final int bet_correct=0x7f07005c;
        public static final int bin_path=0x7f070019;
        public static final int cached=0x7f070011;
        public static final int cancel=0x7f07001d;
        public static final int cat_play=0x7f07004d;
        public static final int chlic=0x7f070007;
        public static final int click_name=0x7f07007f;
        public static final int correct=0x7f070040;
        public static final int dif_hard=0x7f070015;
        public static final int dif_low=0x7f070013;
        public static final int dif_norm=0x7f070014;
        public static final int difficulty=0x7f07000f;
        public static final int donate=0x7f07007b;
        public static final int done=0x7f070024;
        public static final int dont_know=0x7f07003f;
        public static final int download_url=0x7f07001a;
        public static final int enter_digit=0x7f070058;
        public static final int enter_name_cap=0x7f070018;
        public static final int enter_name_info=0x7f070017;
        public static final int enter_nominal=0x7f070049;
        public static final int enter_num_name=0x7f070038;
        public static final int enter_text_info=0x7f07003e;
        public static final int enter_vabank=0x7f07004a;
        public static final int error_cap=0x7f070042;
        public static final int error_close=0x7f07002d;
        public static final int exit=0x7f070037;
        public static final int final_round=0x7f070033;
        public static final int get_game_data=0x7f07005e;
        public static final int getnew=0x7f07001e;
        public static final int give_question=0x7f07004c;
        public static final int gratz=0x7f070056;
        public static final int important=0x7f07002c;
        public static final int incorrect=0x7f070041;
        public static final int inet_connect=0x7f070008;
        public static final int info_cap=0x7f070028;
        public static final int info_notes=0x7f070029;
        public static final int info_precache=0x7f070074;
        public static final int license_cap=0x7f070027;
        public static final int loading=0x7f070075;
        public static final int loading_video=0x7f070000;
        public static final int lose=0x7f070057;
        public static final int main_menu=0x7f070036;
        public static final int market_url=0x7f07001f;
        public static final int market_url_donate=0x7f070020;
        public static final int mcontinue=0x7f070035;
        public static final int name_second=0x7f070039;
        public static final int name_third=0x7f07003a;
        public static final int no=0x7f070006;
        public static final int no_answer=0x7f070023;
        public static final int no_connection=0x7f070043;
        public static final int no_more_players=0x7f070079;
        public static final int no_sd=0x7f07007e;
        public static final int nominal=0x7f070047;
        public static final int now_player_tourn=0x7f070069;
        public static final int now_your_tourn=0x7f070068;
        public static final int obsolete=0x7f07001c;
        public static final int off=0x7f07000d;
        public static final int ok=0x7f070025;
        public static final int on=0x7f07000c;
        public static final int online_notes=0x7f07002a;
        public static final int others_wait=0x7f07005f;
        public static final int play=0x7f07006c;
        public static final int play_choose=0x7f07004f;
        public static final int play_subject=0x7f070050;
        public static final int player_become_online=0x7f070062;
        public static final int player_delete=0x7f07006b;
        public static final int player_disconnected=0x7f070061;
        public static final int player_enter_caption=0x7f070073;
        public static final int player_enter_name=0x7f070072;
        public static final int player_exist=0x7f07007a;
        public static final int player_games=0x7f07006e;
        public static final int player_loses=0x7f070070;
        public static final int player_name=0x7f07006d;
        public static final int player_score=0x7f070071;
        public static final int player_wins=0x7f07006f;
        public static final int please_wait=0x7f070076;
        public static final int please_wait_finals=0x7f070078;
        public static final int please_wait_subj=0x7f070077;
        public static final int q_howmuch=0x7f07002f;
        public static final int q_when=0x7f070032;
        public static final int q_where1=0x7f070030;
        public static final int q_where2=0x7f070031;
        public static final int rank_next=0x7f07007d;
        public static final int rank_prev=0x7f07007c;
        public static final int reconnect=0x7f070009;
        public static final int refine=0x7f070021;
        public static final int round=0x7f070034;
        public static final int rules=0x7f070016;
        public static final int sent_caption=0x7f07003b;
        public static final int sent_correct=0x7f07003c;
        public static final int show_correct_answer=0x7f070053;
        public static final int skip=0x7f070026;
        public static final int skip_only=0x7f07004b;
        public static final int sound=0x7f07000b;
        public static final int subject=0x7f07004e;
        public static final int this_is_correct_answer=0x7f070051;
        public static final int this_is_incorrect_answer=0x7f070052;
        public static final int unknown_error=0x7f070044;
        public static final int use_keyboard=0x7f070010;
        public static final int va_bank=0x7f070048;
        public static final int wait_me=0x7f070066;
        public static final int wait_others_answer=0x7f070064;
        public static final int wait_others_ready=0x7f070065;
        public static final int wait_players=0x7f07005d;
        public static final int warning=0x7f07001b;
        public static final int winner=0x7f070067;
        public static final int with_result=0x7f070055;
        public static final int won=0x7f070054;
        public static final int yes=0x7f070004;
        public static final int you=0x7f07002e;
        public static final int you_wait=0x7f070060;
        public static final int your_answer=0x7f07003d;
        public static final int your_bet=0x7f070059;
        public static final int your_bet1=0x7f07005a;
        public static final int zone_id=0x7f070002;
    }
}
