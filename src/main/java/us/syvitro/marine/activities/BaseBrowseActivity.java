/*
 * Gives browse screens an action bar and a status bar whose backgrounds start fully transparent
 * and can fade in. setupActionBar(ActionBar) builds two white drawables tinted with the primary
 * color and installs one on the action bar and one on the status bar tint manager.
 * setDrawableAlpha then changes both, so that setup must run first. Below Jelly Bean MR1, drawable
 * callbacks put each invalidated drawable back on its bar.
 */
package us.syvitro.marine.activities;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import us.syvitro.ellipse.R;
import us.syvitro.util.DisplayState;
import us.syvitro.util.AppSettings;

public class BaseBrowseActivity extends PlayQueueActivity {

	private Drawable actionBarBackground;
	private Drawable statusBarBackground;

	/**
	 * Last alpha passed to setDrawableAlpha, in the 0 to 255 range of Drawable.setAlpha; 0 until
	 * the first call.
	 */
	public int alpha = 0;

	/**
	 * Installed only below API 17. When an alpha change invalidates the drawable, it is set on the
	 * action bar again so the bar shows the change.
	 */
	private Drawable.Callback actionBarCallback = new Drawable.Callback() {
		@Override
		public void invalidateDrawable(Drawable who) {
			getSupportActionBar().setBackgroundDrawable(who);
		}

		@Override
		public void scheduleDrawable(Drawable who, Runnable what, long when) {
		}

		@Override
		public void unscheduleDrawable(Drawable who, Runnable what) {
		}
	};

	private Drawable.Callback statusBarCallback = new Drawable.Callback() {

		@Override
		public void invalidateDrawable(Drawable who) {
			// The tint manager is created here as well, in case invalidation happens before one
			// exists.
			if (tintManager == null) {
				tintManager = new SystemBarTintManager(BaseBrowseActivity.this);
			}
			tintManager.setStatusBarTintDrawable(who);
		}

		@Override
		public void scheduleDrawable(Drawable who, Runnable what, long when) {
		}

		@Override
		public void unscheduleDrawable(Drawable who, Runnable what) {
		}
	};

	/**
	 * Precondition: setupActionBar(ActionBar) has already run, because both drawables are null
	 * until then. Example: 128 makes both bars about half opaque.
	 */
	public final void setDrawableAlpha(int alpha) {
		actionBarBackground.setAlpha(alpha);
		statusBarBackground.setAlpha(alpha);
		this.alpha = alpha;// set the alpha
	}

	/**
	 * Installs the layout's R.id.toolbar as the action bar.
	 */
	protected void setupActionBar() {
		setUpToolbar();
	}

	/**
	 * Use this to set the actionbar and status bar, with a transition on their colors.
	 */
	public final void setupActionBar(ActionBar actionBar) {
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		if (tintManager == null) {
			tintManager = new SystemBarTintManager(this);
		}
		actionBarBackground = ContextCompat.getDrawable(this,
				R.drawable.white_background);
		statusBarBackground = ContextCompat.getDrawable(this,
				R.drawable.white_background);

		final int color = DisplayState.getInstance().getPrimaryColor();
		// MULTIPLY over a white drawable gives exactly the primary color, because multiplying by
		// full white leaves every channel of the color unchanged.
		final PorterDuffColorFilter filter = new PorterDuffColorFilter(color,
				PorterDuff.Mode.MULTIPLY);

		actionBarBackground.setColorFilter(filter);
		statusBarBackground.setColorFilter(filter);

		// Add a callback so that the background can be set via the action bar.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			actionBarBackground.setCallback(actionBarCallback);
			statusBarBackground.setCallback(statusBarCallback);
		}

		// Both bars start invisible; callers raise the alpha later through setDrawableAlpha.
		actionBarBackground.setAlpha(0);
		statusBarBackground.setAlpha(0);

		actionBar.setBackgroundDrawable(actionBarBackground);
		AppSettings.getInstance(this);
		AppSettings.refreshDefaults();
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintDrawable(statusBarBackground);
	}

}
