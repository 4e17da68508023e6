// Stand-in for the ad networks (ads are not rebuilt): a plain banner view in the main layout that
// is shown and hidden. hasKeyAd is the purchase check of the ad-free key: it answers unpaid.
package com.obnevo.svoyaigra;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class AdModule {
	public static boolean hasKeyAd = false;
	/** The network in use; 0 is this stand-in's banner (17 and 7 are networks with their own exit ads). */
	public static int useAdNetwork = 0;

	private final Handler mMain = new Handler(Looper.getMainLooper());
	private final View mBanner;

	public AdModule(Game game, View banner) {
		mBanner = banner;
	}

	public void showAd() {
		mMain.post(() -> mBanner.setVisibility(View.VISIBLE));
	}

	public void showAdLater(int seconds) {
		mMain.postDelayed(() -> mBanner.setVisibility(View.VISIBLE), seconds * 1000L);
	}

	public void hideAdMainThread() {
		mMain.removeCallbacksAndMessages(null);
		mMain.post(() -> mBanner.setVisibility(View.GONE));
	}

	/** The banner sits at the top of the screen when up, else at the bottom. */
	public void moveUp(boolean up) {
		mMain.post(() -> {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mBanner.getLayoutParams();
			lp.gravity = up ? Gravity.TOP : Gravity.BOTTOM;
			mBanner.setLayoutParams(lp);
		});
	}
}
