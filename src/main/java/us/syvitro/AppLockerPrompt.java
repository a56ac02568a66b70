/*
 * Decides when to show a dialog offering to open the com.tools.applock app, using values kept in
 * the newapp shared preferences file. showOnLaunch counts calls and shows the dialog from the
 * third call on, while showIfNotDismissed shows it at once. Both go through showPrompt, and both
 * stop showing it for good once dontshowagain is true. YES and NO set that flag, LATER leaves it
 * unset, and the caller's callback hears whichever button was pressed.
 */
package us.syvitro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import us.syvitro.ellipse.R;
import us.syvitro.util.AppNavigator;
import us.syvitro.util.DialogUtils;

public final class AppLockerPrompt {
    /**
     * Meant to be called once per launch; each call that passes the flag check adds one to
     * launch_count.
     */
    public static void showOnLaunch(AppCompatActivity activity, String text, DialogUtils.ResultCallback callback) {
        SharedPreferences prefs = activity.getSharedPreferences("newapp", Context.MODE_PRIVATE);
        boolean dontshowagain = prefs.getBoolean("dontshowagain", false);

        if (dontshowagain) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();

        // A missing count reads as 0, so the first call stores 1, the second 2 and the third 3,
        // which is the first call to reach showPrompt.
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Records the time of the first counted call only once; later calls find a nonzero value
        // and leave it as it is.
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // The counters are written before the prompt is built, so they advance even when the
        // dialog is not shown.
        editor.apply();

        if (launch_count > 2) {
            showPrompt(activity, prefs, text, callback);
        }
    }

    /**
     * Skips the launch counting, so it neither reads nor changes launch_count.
     */
    public static void showIfNotDismissed(AppCompatActivity activity, String text, DialogUtils.ResultCallback callback) {
        SharedPreferences prefs = activity.getSharedPreferences("newapp", Context.MODE_PRIVATE);
        boolean dontshowagain = prefs.getBoolean("dontshowagain", false);

        if (dontshowagain) {
            return;
        }

        showPrompt(activity, prefs, text, callback);
    }

    @SuppressLint("CommitPrefEdits")
    private static void showPrompt(final AppCompatActivity activity, final SharedPreferences prefs, String text,
                                   final DialogUtils.ResultCallback callback) {
        // Not cancelable, so back presses and outside taps don't close it; each close goes through
        // the onAny handler below.
        final MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .title(R.string.menu_app_locker)
                .content(text)
                .icon(ContextCompat.getDrawable(activity, R.drawable.ic_launcher_app_locker))
                .cancelable(false)
                .positiveText("YES")
                .neutralText("LATER")
                .negativeText("NO")
                .onAny(new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public final void onClick(MaterialDialog dialog, DialogAction which) {
                        switch (which) {
                            case POSITIVE:
                                prefs.edit().putBoolean("dontshowagain", true).apply();
                                AppNavigator.openApp(activity, "com.tools.applock");
                                dialog.dismiss();
                                break;
                            case NEUTRAL:
                                dialog.dismiss();
                                break;
                            case NEGATIVE:
                                prefs.edit().putBoolean("dontshowagain", true).apply();
                                dialog.dismiss();
                                break;
                        }
                        // Runs after the switch, so the caller learns of every button, including
                        // LATER, which stores nothing.
                        callback.onResult(which);
                    }
                }).cancelable(false).build();

        DialogUtils.showDialogSafely(activity, dialog);
    }
}
