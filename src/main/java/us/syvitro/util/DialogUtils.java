package us.syvitro.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.WindowManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Locale;

import us.syvitro.ellipse.R;

/**
 * Shows dialogs, popup menus and dialog fragments only while the host activity can still show
 * windows, and adapts the app's own callbacks to material-dialogs and framework button callbacks.
 */
public final class DialogUtils {

    private static final String TAG = "DialogUtils";

    private DialogUtils() {
    }

    /**
     * A finishing or destroyed activity (or none at all) has no window to show anything on.
     */
    private static boolean canShow(Activity activity) {
        return activity != null && !activity.isFinishing()
                && !(AppUtils.isJellyBeanMr1() && activity.isDestroyed());
    }

    /**
     * Nothing is shown for a finishing or destroyed activity. A stale window token or an illegal
     * state while showing is only logged.
     */
    public static void showDialogSafely(Activity activity, Dialog dialog) {
        if (!canShow(activity)) {
            return;
        }
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException | IllegalStateException e) {
            Log.w(TAG, "dialog not shown", e);
        }
    }

    /**
     * @return true if the popup is showing; the caller wires the menu only then
     */
    public static boolean showPopupSafely(Activity activity, PopupMenu popupMenu) {
        if (!canShow(activity)) {
            return false;
        }
        try {
            popupMenu.show();
            return true;
        } catch (WindowManager.BadTokenException | IllegalStateException e) {
            Log.w(TAG, "popup not shown", e);
            return false;
        }
    }

    /**
     * A dialog fragment cannot be added once the activity has saved its state, so it is then
     * skipped.
     */
    public static void showFragmentSafely(FragmentActivity activity, DialogFragment fragment, String tag) {
        if (!canShow(activity)) {
            return;
        }
        FragmentManager manager = activity.getSupportFragmentManager();
        if (manager.isStateSaved()) {
            return;
        }
        fragment.show(manager, tag);
    }

    /**
     * Dismisses the fragment if it is still added, also after the activity saved its state.
     */
    public static void dismissFragmentSafely(DialogFragment fragment) {
        if (fragment.isAdded()) {
            fragment.dismissAllowingStateLoss();
        }
    }

    /**
     * A dialog whose window is already gone throws on dismiss; that is only logged.
     */
    public static void dismissSafely(DialogInterface dialog) {
        try {
            dialog.dismiss();
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "dialog not dismissed", e);
        }
    }

    /**
     * Asks whether name should be deleted from the device. The callback runs only for the
     * positive (delete) button; cancelling or dismissing the dialog reports nothing.
     */
    public static void showConfirmDialog(AppCompatActivity activity, String name, final ResultCallback callback) {
        String content = String.format(Locale.getDefault(),
                activity.getString(R.string.delete_summary), name);
        showDialogSafely(activity, new MaterialDialog.Builder(activity)
                .content(content)
                .positiveText(R.string.delete)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        callback.onResult(which);
                    }
                })
                .build());
    }

    /**
     * Result of a dialog, told by the button that closed it.
     */
    public interface ResultCallback {
        void onResult(DialogAction action);
    }

    /**
     * Receives the positive or negative button of a dialog built with the button adapters below.
     */
    public interface ButtonCallback {
        void onButton(DialogAction which);
    }

    /**
     * An action confirmed through a dialog's positive button.
     */
    public interface ActionCallback {
        void onAction();
    }

    /**
     * material-dialogs positive button: reports POSITIVE to the callback.
     */
    public static final class PositiveButtonCallback implements MaterialDialog.SingleButtonCallback {
        private final ButtonCallback callback;

        public PositiveButtonCallback(ButtonCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            callback.onButton(DialogAction.POSITIVE);
        }
    }

    /**
     * material-dialogs negative button: reports NEGATIVE to the callback.
     */
    public static final class NegativeButtonCallback implements MaterialDialog.SingleButtonCallback {
        private final ButtonCallback callback;

        public NegativeButtonCallback(ButtonCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            callback.onButton(DialogAction.NEGATIVE);
        }
    }

    /**
     * Framework (AlertDialog) positive button: reports POSITIVE to the callback.
     */
    public static final class PositiveClickListener implements DialogInterface.OnClickListener {
        private final ButtonCallback callback;

        public PositiveClickListener(ButtonCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            callback.onButton(DialogAction.POSITIVE);
        }
    }

    /**
     * Framework (AlertDialog) negative button: reports NEGATIVE to the callback.
     */
    public static final class NegativeClickListener implements DialogInterface.OnClickListener {
        private final ButtonCallback callback;

        public NegativeClickListener(ButtonCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            callback.onButton(DialogAction.NEGATIVE);
        }
    }

    /**
     * material-dialogs button callback that runs the action only when the positive button was
     * pressed; any other button just lets the dialog close.
     */
    public static final class ActionButtonCallback implements MaterialDialog.SingleButtonCallback {
        private final ActionCallback callback;

        public ActionButtonCallback(ActionCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            if (which == DialogAction.POSITIVE) {
                callback.onAction();
            }
        }
    }
}
