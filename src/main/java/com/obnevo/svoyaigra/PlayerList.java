/*
 * Shows a list of players as rows of name buttons and right-aligned number labels over a MenuBG
 * background, in one of two modes fixed at construction. In offline mode the players come from
 * SharedPreferences under "offline_players". The user can add and delete players and tap rows to
 * pick two or three of them for an offline round; every change is saved at once. In online mode
 * the players come from a '#'-separated response fetched through DBUtil, and the prev/next buttons
 * page through it six rows at a time. Every change replaces mPlayers and then calls initControls,
 * which rebuilds all row widgets from it; draw and the delete and paging paths share mSync.
 */
package com.obnevo.svoyaigra;

import android.content.Context;
import android.content.SharedPreferences;

import com.angle.AngleString;
import com.angle.AngleSurfaceView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import javax.microedition.khronos.opengles.GL10;

public class PlayerList extends ScreenObject implements IPressButton {
    /**
     * Serves both as the cap on stored offline players and as the page size of the online list.
     */
    private static final int MAX_PLAYERS = 6;
    /**
     * Together with MAX_PLAYERS this bounds start to 0..12, so online pages begin at 0, 6 or 12.
     */
    private static final int ONLINE_LIST_SIZE = 18;
    boolean show_bg;
    // MAIN MENU OBJECTS
    SButton btnBack, btnAdd, btnDel, btnPlay;
    // SUBMENUS
    int[][] mSubMenuIds;
    String[][] mSubMenus;
    // MENU BACKGROUND
    MenuBG mMainMenuBG = null;
    /**
     * Passed to G.draw as the plus mark's region; plus[2] also gives the drawn width and -plus[3]
     * the drawn height, 32 each before scaling.
     */
    int[] plus = {450, 545, 32, -32};
    SvoyaIgraUI mUI;
    /**
     * In offline mode this is the whole stored list, sorted by descending score whenever a player
     * is added; in online mode it is only the current page. Add, delete and paging put a new array
     * here rather than editing the old one.
     */
    OfflinePlayer[] mPlayers = new OfflinePlayer[0];
    // LIST
    AngleString aName;
    AngleString aGames;
    AngleString aWins;
    AngleString aLoses;
    AngleString aScore;
    /**
     * Holds the number labels built for each row, so the next rebuild can remove them. Offline
     * rows have four labels each (games, wins, loses, score), which itemPressed relies on when it
     * indexes id*4; online rows have two.
     */
    ArrayList<AngleString> mListTrash = new ArrayList<>();
    /**
     * Holds one name button per row, in the same order as mPlayers; draw pairs the two lists by
     * index.
     */
    ArrayList<SButton> mPlayerButtons = new ArrayList<>();
    OfflinePlayer mSelectedPlayer = null;
    /**
     * Holds the players chosen for the next offline round; itemPressed keeps it at three entries
     * or fewer.
     */
    ArrayList<OfflinePlayer> mGamePlayers = new ArrayList<>();
    ArrayList<SButton> mToRender = new ArrayList<>();
    /**
     * Index into pOnlineData of the first online row shown; the paging cases move it in steps of
     * MAX_PLAYERS.
     */
    int start = 0;
    private boolean isOnline;

    /**
     * Offline players are loaded before initControls so that the background and rows match the
     * stored list. An online list starts empty, because loadOnlinePlayers only fills mPlayers and
     * the rows appear after a later initControls call.
     */
    public PlayerList(SvoyaIgraUI parent, boolean online) {

        isOnline = online;
        if (!isOnline)
            loadPlayers();
        show_bg = true;
        mUI = parent;
        width = 540;
        doDraw = false;
        aName = new AngleString(Game.mid2Font, Game.r.getString(R.string.player_name), 0, 0, 0, 0, 0.7F, 1, 1);
        aGames = new AngleString(Game.mid2Font, Game.r.getString(R.string.player_games), 0, 0, 0, 0, 0.7F, 1, 1);
        aWins = new AngleString(Game.mid2Font, Game.r.getString(R.string.player_wins), 0, 0, 0, 0, 0.7F, 1, 1);
        aLoses = new AngleString(Game.mid2Font, Game.r.getString(R.string.player_loses), 0, 0, 0, 0, 0.7F, 1, 1);
        aScore = new AngleString(Game.mid2Font, Game.r.getString(R.string.player_score), 0, 0, 0, 0, 0.7F, 1, 1);
        initControls();
    }

    public void initControls() {
        float sx = AngleSurfaceView.rScaleX;
        // BACKGROUND
        if (mMainMenuBG == null)
            mMainMenuBG = new MenuBG(mPlayers.length + 2, show_bg, 50, 600);
        else
            mMainMenuBG.setNumLines(mPlayers.length + 2);

        // Centers the background horizontally on x = 400 in unscaled units, placing its top at 60.
        mMainMenuBG.setPosition(400 * AngleSurfaceView.rScaleX - mMainMenuBG.getWidth() / 2, 60 * AngleSurfaceView.rScaleY);
        // UP BUTTONS
        // isOnline is set only in the constructor, so btnAdd/btnDel keep one role per instance:
        // add/delete offline, previous/next (ids -5/-6) online.
        if (!isOnline) {
            if (btnAdd == null)
                btnAdd = new SButton(-1, -1, Game.r.getString(R.string.add_new_player), this, true, 5, 1, null, Game.mid2Font, true);
            btnAdd.aText.color(1, 1, 0, 1);
            btnAdd.setPosition(mMainMenuBG.x + 20 * sx, mMainMenuBG.pos(mMainMenuBG.mNum - 1) - btnAdd.getHeight() / 2);
            addObject(btnAdd);

            if (btnDel == null)
                btnDel = new SButton(-1, -2, Game.r.getString(R.string.player_delete), this, true, 5, 1, null, Game.mid2Font, true);
            btnDel.aText.color(1, 0.2F, 0, 1);
            btnDel.setPosition(mMainMenuBG.x + mMainMenuBG.getWidth() - 30 * sx - btnDel.getWidth(), mMainMenuBG.pos(mMainMenuBG.mNum - 1) - btnAdd.getHeight() / 2);
            addObject(btnDel);

        } else {
            if (btnAdd == null)
                btnAdd = new SButton(-1, -5, Game.r.getString(R.string.rank_prev), this, true, 5, 1, null, Game.mid2Font, true);
            btnAdd.aText.color(1, 0.2F, 0, 1);
            btnAdd.setPosition(mMainMenuBG.x + 20 * sx, mMainMenuBG.pos(mMainMenuBG.mNum - 1) - btnAdd.getHeight() / 2);
            addObject(btnAdd);

            if (btnDel == null)
                btnDel = new SButton(-1, -6, Game.r.getString(R.string.rank_next), this, true, 5, 1, null, Game.mid2Font, true);
            btnDel.aText.color(1, 1, 0, 1);
            btnDel.setPosition(mMainMenuBG.x + mMainMenuBG.getWidth() - 30 * sx - btnDel.getWidth(), mMainMenuBG.pos(mMainMenuBG.mNum - 1) - btnAdd.getHeight() / 2);
            addObject(btnDel);
        }
        // DOWN BUTTONS
        if (btnPlay == null)
            btnPlay = new SButton(-1, -3, Game.r.getString(R.string.play), this, true, 5, 1, null, Game.mainFont, true);
        // Play and Back share one baseline 40 scaled units above the bottom edge, with Back placed
        // 70 units to the right of Play.
        btnPlay.setPosition(mMainMenuBG.x + 20 * sx, AngleSurfaceView.roHeight - 40 * sx - btnPlay.getHeight());
        addObject(btnPlay);

        if (btnBack == null)
            btnBack = new SButton(-1, -4, Game.r.getString(R.string.back), this, true, 5, 1, null, Game.mainFont, true);
        btnBack.setPosition(btnPlay.x + btnPlay.getWidth() + 70 * sx, AngleSurfaceView.roHeight - 40 * sx - btnBack.getHeight());
        addObject(btnBack);

        // LIST NAMES
        if (isOnline) {
            // Online names start further right to leave room for the rank label, which is
            // right-aligned at x + 60.
            aName.mPosition.mX = mMainMenuBG.x + 90 * sx;
        } else
            aName.mPosition.mX = mMainMenuBG.x + 20 * sx;
        aName.mPosition.mY = mMainMenuBG.pos(0) - aName.getHeight() / 2;
        if (!isOnline) {
            aGames.mPosition.mX = mMainMenuBG.x + 300 * sx;
            aGames.mPosition.mY = mMainMenuBG.pos(0) - aName.getHeight() / 2;

            aWins.mPosition.mX = mMainMenuBG.x + 350 * sx;
            aWins.mPosition.mY = mMainMenuBG.pos(0) - aName.getHeight() / 2;

            aLoses.mPosition.mX = mMainMenuBG.x + 400 * sx;
            aLoses.mPosition.mY = mMainMenuBG.pos(0) - aName.getHeight() / 2;
        }
        aScore.mPosition.mX = mMainMenuBG.x + 550 * sx;
        aScore.mPosition.mY = mMainMenuBG.pos(0) - aName.getHeight() / 2;

        addObject(aName);
        if (!isOnline) {
            addObject(aGames);
            addObject(aWins);
            addObject(aLoses);
        }

        addObject(aScore);

        // PLAYERS
        for (AngleString as : mListTrash)
            removeObject(as);
        mListTrash.clear();

        for (SButton as : mPlayerButtons)
            removeObject(as);
        mPlayerButtons.clear();

        AngleString as;
        for (int i = 0; i < mPlayers.length; i++) {
            // NAME
            SButton msName;
            if (isOnline) {
                String s;
                // In online rows a wins value of 1 marks the entry that gets the R.string.you
                // suffix and the green name and number.
                if (mPlayers[i].wins == 1)
                    s = mPlayers[i].name + " (" + Game.r.getString(R.string.you) + ")";
                else
                    s = mPlayers[i].name;

                msName = new SButton(-1, i, s, this, true, 5, 1, null, Game.mid2Font, true);
                msName.setPosition(mMainMenuBG.x + 90 * sx, mMainMenuBG.pos(i + 1) - btnAdd.getHeight() / 2);
                msName.aText.color(0.7F, 0.7F, 0.7F, 1); // GREY
                if (mPlayers[i].wins == 1)
                    msName.aText.color(0, 1, 0, 1); // GREEN
            } else {
                msName = new SButton(-1, i, mPlayers[i].name, this, true, 5, 1, null, Game.mid2Font, true);
                msName.aText.color(0.7F, 0.7F, 0.7F, 1);
                msName.setPosition(mMainMenuBG.x + 60 * sx, mMainMenuBG.pos(i + 1) - btnAdd.getHeight() / 2);
            }
            addObject(msName);
            // GAMES
            if (!isOnline) {
                as = new AngleString(Game.mid2Font, "" + mPlayers[i].games, (int) (mMainMenuBG.x + 300 * sx), (int) (mMainMenuBG.pos(i + 1) - btnAdd.getHeight() / 2), 0, 0.7F, 0.7F, 0.7F, 1);
                // The label is created at x + 300 and then shifted so its right edge sits at x +
                // 320, right-aligning numbers of different widths; wins and loses do the same at
                // 370 and 420.
                as.mPosition.mX = mMainMenuBG.x + 320 * sx - as.getWidth();
                addObject(as);
                mListTrash.add(as);
                // WINS
                as = new AngleString(Game.mid2Font, "" + mPlayers[i].wins, (int) (mMainMenuBG.x + 350 * sx), (int) (mMainMenuBG.pos(i + 1) - btnAdd.getHeight() / 2), 0, 0.7F, 0.7F, 0.7F, 1);
                as.mPosition.mX = mMainMenuBG.x + 370 * sx - as.getWidth();
                addObject(as);
                mListTrash.add(as);
                // LOSES
                as = new AngleString(Game.mid2Font, "" + mPlayers[i].loses, (int) (mMainMenuBG.x + 400 * sx), (int) (mMainMenuBG.pos(i + 1) - btnAdd.getHeight() / 2), 0, 0.7F, 0.7F, 0.7F, 1);
                as.mPosition.mX = mMainMenuBG.x + 420 * sx - as.getWidth();
                addObject(as);
                mListTrash.add(as);
            } else {
                as = new AngleString(Game.mid2Font, mPlayers[i].games > 0 ? "" + mPlayers[i].games : "-", (int) (mMainMenuBG.x + 300 * sx), (int) (mMainMenuBG.pos(i + 1) - btnAdd.getHeight() / 2), 0, 0.7F, 0.7F, 0.7F, 1);
                if (mPlayers[i].wins == 1)
                    as.color(0, 1, 0, 1); // Green
                as.mPosition.mX = mMainMenuBG.x + 60 * sx - as.getWidth();
                addObject(as);
                mListTrash.add(as);
            }
            // SCORE
            as = new AngleString(Game.mid2Font, "" + mPlayers[i].score, (int) (mMainMenuBG.x + 550 * sx), (int) (mMainMenuBG.pos(i + 1) - btnAdd.getHeight() / 2), 0, 0.7F, 0.7F, 0.7F, 1);
            // The score is right-aligned 30 scaled units inside the background's right edge,
            // whatever the mode.
            as.mPosition.mX = mMainMenuBG.x + mMainMenuBG.getWidth() - as.getWidth() - 30 * sx;
            addObject(as);
            mListTrash.add(as);

            mPlayerButtons.add(msName);
        }

        // Recolors the buttons to match the new start, selection and game set.
        checkButtons();
    }

    // BUTTONS CHECKING
    private void checkButtons() {
        // Grey only shows that a button has no effect; the buttons still fire, and itemPressed
        // clamps start. Prev is grey at start 0 and next is grey at start 12.
        if (isOnline) {
            if (start <= 0)
                btnAdd.aText.color(0.4F, 0.4F, 0.4F, 1);
            else
                btnAdd.aText.color(0, 1, 0, 1);

            if (start >= ONLINE_LIST_SIZE - MAX_PLAYERS)
                btnDel.aText.color(0.4F, 0.4F, 0.4F, 1);
            else
                btnDel.aText.color(0, 1, 0, 1);

        } else {
            if (mSelectedPlayer == null)
                btnDel.aText.color(0.4F, 0.4F, 0.4F, 1);
            else
                btnDel.aText.color(1, 0, 0, 1);

            // Play turns white once two or three players are chosen, matching the check in case
            // -3.
            if (mGamePlayers.size() > 1)
                btnPlay.aText.color(1, 1, 1, 1);
            else
                btnPlay.aText.color(0.4F, 0.4F, 0.4F, 1);
        }
    }

    /**
     * Returns false only for a duplicate name, which makes the keyboard callback ask again; a
     * blank name, the player limit and success all return true.
     */
    private boolean addPlayer(String text) {
        // ',' and '#' separate the stored fields and players, so a name holds neither.
        if (text != null)
            text = text.replace(',', ' ').replace('#', ' ');
        // A null or blank name is ignored without a dialog and counts as done.
        if (text == null || text.trim().length() == 0)
            return true;

        // LIMIT ?
        if (mPlayers.length >= MAX_PLAYERS) {
            Game.Instance.showDialog(101, Game.r.getString(R.string.warning), Game.r.getString(R.string.no_more_players), 0);
            return true;
        }
        // UNIQUE NAME ?
        for (int i = 0; i < mPlayers.length; i++) {
            // Names are compared ignoring case, like addScore and winLose, so each name update
            // reaches only one stored player.
            if (mPlayers[i].name.equalsIgnoreCase(text)) {
                Game.Instance.showDialog(101, Game.r.getString(R.string.warning), Game.r.getString(R.string.player_exist), 0);
                return false;
            }
        }
        OfflinePlayer p = new OfflinePlayer(text, 0, 0, 0, 0, 0, 0);
        OfflinePlayer[] newList = new OfflinePlayer[mPlayers.length + 1];
        for (int i = 0; i < mPlayers.length; i++)
            newList[i] = mPlayers[i];
        newList[mPlayers.length] = p;
        mPlayers = newList;

        // Sorts by descending score: with scores 4 and 10, o1.score - o.score is positive for (4,
        // 10), so 10 comes first.
        Arrays.sort(mPlayers, new Comparator<OfflinePlayer>(){
            @Override
            public int compare(OfflinePlayer o, OfflinePlayer o1) {
                return o1.score - o.score;
            }
        });

        // Saves before the rebuild so that storage already holds the new player when the rows show
        // it.
        savePlayers();
        initControls();
        return true;
    }

    public void loadOnlinePlayers() {
        // The error dialog below is posted with runOnUiThread, so it shows on the UI thread
        // whichever thread calls this method.
        String splayers = DBUtil.postLocation(new String[]{"o", "k"}, new String[]{"stat", DBUtil.getKey(new Object[]{Game.DeviceID()})});
        if (splayers == null || splayers.length() == 0) {
            mPlayers = new OfflinePlayer[0];
            Game.Instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Game.Instance.showDialog(101, Game.r.getString(R.string.error_cap), Game.r.getString(R.string.no_connection), 0);
                }
            });
            return;
        }
        // Keeps the raw records so that paging with prev/next re-slices them without another
        // request.
        pOnlineData = splayers.split("#");
        initOnlinePlayers();
    }

    private String[] pOnlineData;

    /**
     * Fills at most six rows starting at start, fewer at the end of pOnlineData. Any parse
     * failure empties the whole list instead of showing part of it.
     */
    private void initOnlinePlayers() {
        try {
            int len;
            // With 18 records and start 12, len is 6; with 15 records it is 3. If start is past
            // the end, len is negative, the array allocation throws and the catch empties the
            // list.
            if (pOnlineData.length - start > MAX_PLAYERS)
                len = MAX_PLAYERS;
            else
                len = pOnlineData.length - start;

            mPlayers = new OfflinePlayer[len];
            int idx = 0;
            for (int i = start; i < start + len; i++) {
                String[] pi = pOnlineData[i].split(",");
                int rank;
                // Each row gets rank i + 1, so ranks continue across pages. The exception is the
                // last record with field 7 equal to 1, which gets rank 0 and therefore shows '-'.
                if (Integer.parseInt(pi[7]) != 1 || i != pOnlineData.length - 1)
                    rank = i + 1;
                else
                    rank = 0;

                // This takes fields 0, 1, 2, 7, 4 and 6 of each record, in that order; fields 3
                // and 5 are not read.
                mPlayers[idx++] = new OfflinePlayer(pi[0], Integer.parseInt(pi[1]), Integer.parseInt(pi[2]), Integer.parseInt(pi[7]), Integer.parseInt(pi[4]), rank, Integer.parseInt(pi[6]));
            }
        } catch (Exception e) {
            mPlayers = new OfflinePlayer[0];
        }
    }

    public void loadPlayers() {
        SharedPreferences sp = Game.Instance.getPreferences(Context.MODE_PRIVATE);
        // Each player is stored as seven comma-separated fields ending in '#', in the order
        // savePlayers writes them.
        String splayers = sp.getString("offline_players", null);
        if (splayers == null || splayers.length() == 0) {
            mPlayers = new OfflinePlayer[0];
            return;
        }

        try {
            String[] pdata = splayers.split("#");
            mPlayers = new OfflinePlayer[pdata.length];
            int idx = 0;
            for (String pdatum : pdata) {
                // Record fields are read positionally in the same order savePlayers writes them,
                // so the two methods must change together.
                String[] pi = pdatum.split(",");
                mPlayers[idx++] = new OfflinePlayer(pi[0], Integer.parseInt(pi[1]), Integer.parseInt(pi[2]), Integer.parseInt(pi[3]), Integer.parseInt(pi[4]), Integer.parseInt(pi[5]), Integer.parseInt(pi[6]));
            }
        } catch (NumberFormatException e) {
            // One number that fails to parse discards every stored player rather than keeping part
            // of the list.
            mPlayers = new OfflinePlayer[0];
            e.printStackTrace();
        }
    }

    private void savePlayers() {
        SharedPreferences sp = Game.Instance.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        String splayers = "";
        for (OfflinePlayer p : mPlayers) {
            // For example, a record looks like "Ann,0,12,1,0,1,0#". The trailing '#' leaves an
            // empty last piece, and split drops it on load.
            splayers += String.format("%1$s,%2$s,%3$s,%4$s,%5$s,%6$s,%7$s#",
                    p.name, p.id, p.score, p.wins, p.loses, p.games, p.correct_answers);
        }
        e.putString("offline_players", splayers);
        // commit writes synchronously, so the data is stored before the rebuild that follows in
        // the callers.
        e.commit();
    }

    @Override
    public void draw(GL10 gl) {

        // A hidden list skips the plus marks and only runs the base drawing.
        if (!isVisible()) {
            super.draw(gl);
            return;
        }
        float sx = AngleSurfaceView.rScaleX;
        // PLUS
        synchronized (mSync) {
            for (int i = 0; i < mPlayerButtons.size(); i++) {
                // A plus mark is drawn just left of each name button whose player is in the
                // current game set.
                if (mGamePlayers.contains(mPlayers[i])) {
                    G.draw(gl, plus, mPlayerButtons.get(i).x - plus[2] * sx - 5 * sx, mPlayerButtons.get(i).y + 7 * sx, plus[2] * sx, -plus[3] * sx);
                }
            }
        }
        super.draw(gl);
    }

    private final Object mSync = new Object();

    @Override
    public void itemPressed(int id, SButton s) {
        switch (id) {
            case -1: // new PLAYER
                // The limit is checked before asking for a name, so the user isn't prompted for a
                // player that addPlayer would refuse.
                if (mPlayers.length >= MAX_PLAYERS) {
                    Game.Instance.showDialog(101, Game.r.getString(R.string.warning), Game.r.getString(R.string.no_more_players), 0);
                    return;
                }

                mUI.showKeyboard(Game.r.getString(R.string.player_enter_name), Game.r.getString(R.string.player_enter_caption), "", new ITextEntered() {
                    @Override
                    public void enterTextDone(String text) {
                        // A duplicate name reopens the same name prompt by re-entering case -1.
                        boolean done = addPlayer(text);
                        if (!done)
                            itemPressed(id, null);
                    }
                }, false);

                return;
            case -2: // DELETE PLAYER
                if (mSelectedPlayer != null) {
                    synchronized (mSync) {
                        // The new array is one shorter, which assumes mSelectedPlayer appears
                        // exactly once in mPlayers; it also comes off the game set so no plus mark
                        // points at a removed player.
                        OfflinePlayer[] newList = new OfflinePlayer[mPlayers.length - 1];
                        int nx = 0;
                        for (int i = 0; i < mPlayers.length; i++) {
                            if (mPlayers[i] != mSelectedPlayer)
                                newList[nx++] = mPlayers[i];
                        }
                        mPlayers = newList;
                        if (mGamePlayers.contains(mSelectedPlayer))
                            mGamePlayers.remove(mSelectedPlayer);
                        mSelectedPlayer = null;

                        savePlayers();
                        initControls();
                    }

                }
                return;
            case -3: // PLAY
                // Online, Play always hides the list and opens dialog 106; offline it needs two or
                // three chosen players.
                if (isOnline) {
                    hide();
                    Game.Instance.showDialog(106, "", "", 3);
                } else {
                    if (mGamePlayers.size() > 1) {
                        hide();
                        mUI.startRound(G.GameType.Offline, false, mGamePlayers);
                    }
                }

                return;
            case -4: // BACK
                hide();
                mUI.showMenu();
                return;
            case -5: // PREVIOUS (online)
                // For example, start 6 goes to 0, and start 0 goes to -6 and is clamped back to 0.
                start -= MAX_PLAYERS;
                if (start < 0)
                    start = 0;
                synchronized (mSync) {
                    initOnlinePlayers();
                    initControls();
                }
                return;
            case -6: // NEXT (online)
                // For example, start 12 goes to 18 and is clamped back to 12, so the last page
                // always starts at 12.
                start += MAX_PLAYERS;
                if (start > ONLINE_LIST_SIZE - MAX_PLAYERS)
                    start = ONLINE_LIST_SIZE - MAX_PLAYERS;
                synchronized (mSync) {
                    initOnlinePlayers();
                    initControls();
                }
                return;
            default:
                // Any other id is a row index, set as the name button's id in initControls; online
                // rows ignore taps.
                if (!isOnline) {
                    mSelectedPlayer = mPlayers[id];
                    for (int i = 0; i < mPlayerButtons.size(); i++)
                        mPlayerButtons.get(i).aText.color(0.7F, 0.7F, 0.7F, 1);
                    // Steps by four to match the four offline labels per row, resetting every row
                    // to grey before the tapped row turns green.
                    for (int i = 0; i < mListTrash.size(); i += 4) {
                        mListTrash.get(i).color(0.7F, 0.7F, 0.7F, 1);
                        mListTrash.get(i + 1).color(0.7F, 0.7F, 0.7F, 1);
                        mListTrash.get(i + 2).color(0.7F, 0.7F, 0.7F, 1);
                        mListTrash.get(i + 3).color(0.7F, 0.7F, 0.7F, 1);
                    }
                    s.aText.color(0, 1, 0, 1);
                    mListTrash.get(id * 4).color(0, 1, 0, 1);
                    mListTrash.get(id * 4 + 1).color(0, 1, 0, 1);
                    mListTrash.get(id * 4 + 2).color(0, 1, 0, 1);
                    mListTrash.get(id * 4 + 3).color(0, 1, 0, 1);

                    // Tapping toggles membership. A fourth pick replaces the most recently added
                    // player: with [A, B, C], tapping D gives [A, B, D].
                    if (mGamePlayers.contains(mSelectedPlayer))
                        mGamePlayers.remove(mSelectedPlayer);
                    else {
                        if (mGamePlayers.size() >= 3)
                            mGamePlayers.remove(mGamePlayers.size() - 1);
                        mGamePlayers.add(mSelectedPlayer);
                    }
                    checkButtons();
                }

                break;
        }
        // Only the row-tap branch reaches this line; every other case returns earlier.
        doDraw = true;
    }

    public SButton getSButton(int i) {
        return mToRender.get(i);
    }

    public void setSubMenus(int id, String[] names, int[] ids) {
        mSubMenuIds[id] = ids;
        mSubMenus[id] = names;
    }

    @Override
    public float getWidth() {
        return width * AngleSurfaceView.rScaleX;
    }

    @Override
    public float getHeight() {
        return height * AngleSurfaceView.rScaleY;
    }

    public void show() {
        // Resets the background alpha on each show, then adds the background before the list
        // itself; hide removes them in the reverse order.
        mMainMenuBG.bg_alpha = 0;
        mUI.addObject(mMainMenuBG);
        mUI.addObject(this);
    }

    public void hide() {
        mUI.removeObject(this);
        mUI.removeObject(mMainMenuBG);
    }

    public void addScore(String name, int scr) {
        // Adds the score to every player whose name matches ignoring case; the list is not
        // re-sorted, and it is saved even when nothing matched.
        for (int i = 0; i < mPlayers.length; i++) {
            if (mPlayers[i].name.equalsIgnoreCase(name)) {
                mPlayers[i].score += scr;
            }
        }
        savePlayers();
    }

    /**
     * Counts one game and one win or one loss for the matching player, then saves.
     */
    public void winLose(String name, boolean win) {
        // It saves even when no name matches; like addScore, it does not re-sort the list.
        for (int i = 0; i < mPlayers.length; i++) {
            if (mPlayers[i].name.equalsIgnoreCase(name)) {
                mPlayers[i].games++;
                mPlayers[i].wins += win ? 1 : 0;
                mPlayers[i].loses += win ? 0 : 1;
            }
        }
        savePlayers();
    }

}
