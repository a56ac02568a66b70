package us.syvitro.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import us.syvitro.ellipse.R;

/**
 * Opens store listings of other apps and hands feedback to an e-mail app.
 */
public final class AppNavigator {

    private AppNavigator() {
    }

    /**
     * Opens the store listing of packageName: the store app if one is installed, otherwise the
     * listing's web page. A toast tells when neither can be opened.
     */
    public static void openApp(Activity activity, String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            } catch (ActivityNotFoundException e2) {
                Toaster.showMessageRes(activity, R.string.no_app_found, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Starts an e-mail to recipient with the given subject and text. A toast tells when no
     * e-mail app is installed.
     */
    public static void sendFeedback(Activity activity, String text, String recipient, String subject) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + recipient));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toaster.showMessageRes(activity, R.string.no_app_found, Toast.LENGTH_SHORT);
        }
    }
}
