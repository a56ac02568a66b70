/*
 * Stand-in for BannerAdView of a private ad library (com.common.admobadlib), which no registry here
 * serves: a plain empty view in the layout's banner slot. It shows no ad and loads nothing; every
 * call does nothing.
 */
package com.common.admobadlib;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BannerAdView extends FrameLayout {

	public BannerAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init() {
	}

	public void load(Activity activity, String bannerId, String fallbackId, boolean lightTheme, int color) {
	}

	public void pause() {
	}

	public void resume(Activity activity, String bannerId, String fallbackId, boolean lightTheme, int color) {
	}

	public void destroy() {
	}
}
