/*
 * Stand-in for an interstitial (full-screen exit) ad service, which the project has no SDK for:
 * it loads nothing, never has an ad ready and shows nothing.
 */
package us.syvitro.stubs.ads;

import android.app.Activity;
import android.content.Context;

public final class InterstitialAdService {

	public InterstitialAdService(Context context) {
	}

	public void load(Activity activity) {
	}

	public boolean isReady() {
		return false;
	}

	/**
	 * Would show the ready ad and run onClosed when it is closed. No ad is ever ready, so nothing is
	 * shown, onClosed never runs and the answer is false.
	 */
	public boolean show(Activity activity, Runnable onClosed) {
		return false;
	}

	public void release() {
	}
}
