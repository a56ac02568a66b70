/*
 * Handles the Buy Now button of the purchase dialog: it marks the prompt as never to show again,
 * opens the app named by PurchaseDialog.packageName, then dismisses the dialog.
 */
package us.syvitro;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import us.syvitro.util.AppNavigator;
import us.syvitro.util.DialogUtils;

final class PurchaseBuyListener implements DialogInterface.OnClickListener {
    final SharedPreferences.Editor editor;
    final Activity activity;

    PurchaseBuyListener(SharedPreferences.Editor editor, Activity activity) {
        this.editor = editor;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (editor != null) {
            editor.putBoolean("dontshowagain", true);
            // commit writes synchronously, so the flag is stored before the other app is opened.
            editor.commit();
        }

        AppNavigator.openApp(activity, PurchaseDialog.packageName);
        DialogUtils.dismissSafely(dialog);
    }
}
