/*
 * Stand-in for Fabric Crashlytics, which no registry here serves: the calls the app makes,
 * written to the Android log instead of a crash-report server.
 */
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {
	private static final String TAG = "Crashlytics";

	private Crashlytics() {
	}

	public static void log(String message) {
		Log.i(TAG, String.valueOf(message));
	}

	public static void logException(Throwable throwable) {
		Log.w(TAG, "logged exception", throwable);
	}
}
