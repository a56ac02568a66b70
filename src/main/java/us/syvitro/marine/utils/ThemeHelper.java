package us.syvitro.marine.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ListView;

import us.syvitro.util.DisplayState;
import us.syvitro.util.AppSettings;

/**
 * Applies the theme colours and the theme background to bars and views.
 */
public final class ThemeHelper {

    private ThemeHelper() {
    }

    /**
     * The action bar, when there is one, takes the primary colour, or none under the transparent
     * theme. Under that theme the background view shows the chosen theme background; otherwise it
     * keeps its own.
     */
    public static void applyTheme(Activity activity, ActionBar actionBar, View background) {
        final boolean transparent = DeviceUtils.isTransparentTheme();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(transparent ? Color.TRANSPARENT
                    : DisplayState.getInstance().getPrimaryColor()));
        }
        if (background != null && transparent) {
            background.setBackgroundResource(AppSettings.getInstance(activity).getBackgroundResId(activity));
        }
    }

    /**
     * The drawer list shows the theme background under the transparent theme and keeps its own
     * otherwise.
     */
    public static void applyTheme(FragmentActivity activity, ListView listView) {
        if (listView != null && DeviceUtils.isTransparentTheme()) {
            listView.setBackgroundResource(AppSettings.getInstance(activity).getBackgroundResId(activity));
        }
    }

    public static void applyBackground(Activity activity, View view, int color) {
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }
}
