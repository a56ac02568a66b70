/*
 * Handles the NEVER button: it sets dontshowagain through the shared editor, committing
 * synchronously, then dismisses the dialog; a null editor skips the write but still dismisses.
 */
package us.syvitro;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import us.syvitro.util.DialogUtils;

final class PurchaseNeverListener implements DialogInterface.OnClickListener {
    final SharedPreferences.Editor editor;

    PurchaseNeverListener(SharedPreferences.Editor editor) {
        this.editor = editor;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (editor != null) {
            editor.putBoolean("dontshowagain", true);
            editor.commit();
        }
        DialogUtils.dismissSafely(dialog);
    }
}
