package us.syvitro.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.widget.Toast;

import us.syvitro.ellipse.R;

/**
 * Opens web pages in a Custom Tab (the browser falls back to a plain view of the URL when it does
 * not support Custom Tabs).
 */
public final class CustomTabsOpener {

    private CustomTabsOpener() {
    }

    /**
     * A toast tells when no app can open the URL.
     */
    public static void openCustomTab(Activity activity, String url) {
        try {
            new CustomTabsIntent.Builder().build().launchUrl(activity, Uri.parse(url));
        } catch (ActivityNotFoundException e) {
            Toaster.showMessageRes(activity, R.string.no_app_found, Toast.LENGTH_SHORT);
        }
    }
}
