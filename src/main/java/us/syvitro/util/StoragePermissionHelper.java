/*
 * Checks the external-storage write permission and, when it is missing, shows a non-cancelable
 * dialog whose buttons request it, open the app's settings page, or deny and finish the activity.
 * Before Marshmallow both checks treat the permission as granted. checkStoragePermission returns
 * true only when it is already granted, after calling onPermissionGranted. Every other path
 * returns false at once, and the outcome arrives later through the dialog buttons, the system
 * request with code 2, or onPermissionDenied. A finishing or destroyed host gets no dialog.
 */
package us.syvitro.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import us.syvitro.ellipse.R;
import us.syvitro.activities.BaseActivity;
import us.syvitro.utils.permissions.Permission;

public final class StoragePermissionHelper {

	/**
	 * Check for a permission granted
	 * @param context context that uses it
	 * @param permission permission to check
	 * @return true if granted, in other cases false
	 */
	public static boolean hasPermission(Context context, Permission permission) {
		// Below Marshmallow this returns true without asking the system.
		return !AppUtils.isMarshmallow() || ContextCompat.checkSelfPermission(context, permission.toString()) == PackageManager.PERMISSION_GRANTED;
	}
	/**
	 * Checks the storage permission and shows a dialog asking for it if it is missing
	 * @return true if the permission is already granted, otherwise false
	 */
	public boolean checkStoragePermission(final AppCompatActivity host, final boolean secondTime, final BaseActivity.PermissionCallback callback) {
		boolean granted = !AppUtils.isMarshmallow() || ((ContextCompat.checkSelfPermission(host, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED));

		if (granted) {
			if (callback != null) { callback.onPermissionGranted(); }
			return true;
		} else {
			// isDestroyed exists only from API 17, hence the version guard; a dead host gets
			// neither a dialog nor a callback.
			if (host.isFinishing() || (AppUtils.isJellyBeanMr1() && host.isDestroyed()) ) { return false; }

			final int titleRes = R.string.storage_permission_title;
			final String message = host.getString(R.string.storage_permission_message);
			final int yesRes = R.string.storage_permission_grant;
			final int noRes = R.string.storage_permission_deny;

			final DialogUtils.ButtonCallback buttonCallback = new DialogUtils.ButtonCallback() {
				@Override
				public void onButton(DialogAction which) {
					switch (which) {
						case POSITIVE:
							// Asked before and the system won't show the request again: send the user to the app settings
							if (secondTime && !ActivityCompat.shouldShowRequestPermissionRationale(host, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								Toaster.showMessageRes(host, R.string.storage_permission_settings_hint, Toast.LENGTH_LONG);
								Activity activity = host;
								final String packageName = activity.getPackageName();
								// When isGingerbread holds, the standard application-details
								// screen opens for this package; otherwise InstalledAppDetails
								// starts directly, with the extra keyed "pkg" on SDK 8 and the
								// longer name on other versions.
								if (AppUtils.isGingerbread())
									activity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + packageName)));
								else {
									final int androidVersion = Build.VERSION.SDK_INT;
									final Intent intent = new Intent();
									final String pkgName = (androidVersion == 8) ? "pkg" : "com.android.settings.ApplicationPkgName";
									intent.setAction(Intent.ACTION_VIEW);
									intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
									intent.putExtra(pkgName, packageName);
									activity.startActivity(intent);
								}
								// The callback hears denied now, even though the user may still
								// grant the permission in settings.
								if (callback != null) {
									callback.onPermissionDenied();
								}
							} else {

								// Request code 2 identifies this request in the activity's
								// permission result; no callback is called on this path.
								ActivityCompat.requestPermissions(host, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
							}
							break;
						case NEGATIVE:
							if (callback != null) { callback.onPermissionDenied(); }
							// After onPermissionDenied the host activity is finished.
							host.finish();
							break;
					}
				}
			};

			//Show phone dialog to request the permission
			MaterialDialog.Builder builder = new MaterialDialog.Builder(host);

			if (titleRes != 0) builder.title(titleRes);


			if (!host.isFinishing()) {
				try {
					final int posColour = ContextCompat.getColor(host, R.color.primary_green);
					// The dialog theme follows the saved base theme: a value of 1 gives dark, any
					// other value light.
					DialogUtils.showDialogSafely(host, builder.content(message)
									.theme(AppPreferences.getInstance(host).loadBaseTheme("0") == 1 ? com.afollestad.materialdialogs.Theme.DARK : com.afollestad.materialdialogs.Theme.LIGHT)
									.cancelable(false)
									.positiveText(yesRes)
									.positiveColor(posColour)
									.onPositive(new DialogUtils.PositiveButtonCallback(buttonCallback))
									.negativeText(noRes)
									.negativeColor(posColour)
									.onNegative(new DialogUtils.NegativeButtonCallback(buttonCallback)).build());
				} catch (final IllegalArgumentException ignored) {
					// Fall back to a framework dialog

					Dialog dialog = new AlertDialog.Builder(host)
									.setTitle(titleRes)
									.setMessage(message)
									.setCancelable(false)
									.setPositiveButton(yesRes, new DialogUtils.PositiveClickListener(buttonCallback))
									.setNegativeButton(noRes, new DialogUtils.NegativeClickListener(buttonCallback))
									.create();

					// The AlertDialog's context is a wrapper around the host, so unwrapping it
					// reaches the activity to check that it is not finishing before show().
					Context dContext = ((ContextWrapper) dialog.getContext()).getBaseContext();
					if (dContext instanceof Activity) {
						if (((Activity) dContext).isFinishing()) return false;
					}

					dialog.show();

				}

			}
			// Both dialogs report only through the button callback, so the permission is not
			// granted yet when this returns.
			return false;
		}
	}
}
