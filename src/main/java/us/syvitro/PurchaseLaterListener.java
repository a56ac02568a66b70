/*
 * Handles the Later button of the purchase dialog by lowering a launch counter instead of setting
 * the dontshowagain flag.
 */
package us.syvitro;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import us.syvitro.util.DialogUtils;

final class PurchaseLaterListener implements DialogInterface.OnClickListener {
    final Activity activity;
    final SharedPreferences.Editor editor;

    PurchaseLaterListener(Activity activity, SharedPreferences.Editor editor) {
        this.activity = activity;
        this.editor = editor;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final SharedPreferences prefs = activity.getSharedPreferences("apprater", 0);
        long launch = prefs.getLong("launch_count", 0);
        // The count is read from the apprater file and written through the editor it was given;
        // for example 10 becomes 6, and 0 becomes -4.
        launch = launch - 4;

        if (editor != null) {
            editor.putLong("launch_count", launch);
            editor.commit();
        }

        DialogUtils.dismissSafely(dialog);
    }
}
