/*
 * Builds and shows a non-cancelable purchase dialog whose three buttons share one editor on the
 * app_purchase preferences file, with each button handled by its own listener class.
 */
package us.syvitro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;

import us.syvitro.util.DialogUtils;

public final class PurchaseDialog {
    /**
     * Read by PurchaseBuyListener when Buy Now is pressed; showPurchaseDialog overwrites this
     * default with the resource value each time, before any button can be clicked.
     */
    static String packageName = "com.example.musicplayer.pro";

    private static String appName = "Ghost Music Player";

    @SuppressLint("CommitPrefEdits")
    public static void showPurchaseDialog(Activity activity) {

        final SharedPreferences.Editor editor = activity.getSharedPreferences("app_purchase", 0).edit();

        packageName = activity.getString(AppResources.DialogStrings.pro_package_name);

        appName = activity.getString(AppResources.DialogStrings.app_name);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // appName fills the title and is passed as the format argument of the purchase message.
        builder.setMessage(activity.getString(AppResources.DialogStrings.purchase_message, appName))
                .setTitle("Purchase " + appName + " Pro")
                .setIcon(activity.getApplicationInfo().icon)
                .setCancelable(false)
                .setPositiveButton("Buy Now", new PurchaseBuyListener(editor, activity))
                .setNeutralButton("Later", new PurchaseLaterListener(activity, editor))
                .setNegativeButton("NEVER", new PurchaseNeverListener(editor));

        DialogUtils.showDialogSafely(activity, builder.create());
    }
}
