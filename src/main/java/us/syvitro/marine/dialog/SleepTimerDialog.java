/*
 * Reads the sleep timer's remaining time from the music service once, when the dialog is built,
 * and shows it as hours and minutes. The positive button asks the service to cancel the timer. The
 * service is found through the host activity as a PlaybackProvider. The text does not refresh
 * while the dialog is open.
 */
package us.syvitro.marine.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Locale;

import us.syvitro.ellipse.R;
import us.syvitro.marine.service.IMusicService;
import us.syvitro.marine.service.PlaybackProvider;

/**
 * Shown while a sleep timer runs: the time left, and a button that cancels the timer.
 */
public class SleepTimerDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        long remaining = 0;
        IMusicService service = getService();
        if (service != null) {
            try {
                remaining = service.getSleepTimerRemaining();
            } catch (RemoteException ignored) {
            }
        }
        // Rounds up to whole minutes. For example, 90,000 ms gives (90000 + 59999) / 60000 = 2,
        // shown as 0:02, and 3,600,000 ms gives 60, shown as 1:00.
        long minutes = (remaining + 59999) / 60000;
        // Zero, which includes a missing service or a RemoteException, shows the end-of-song text.
        String content = remaining > 0
                ? String.format(Locale.getDefault(), "%d:%02d left", minutes / 60, minutes % 60)
                : "Stops at the end of the current song";
        return new MaterialDialog.Builder(getActivity())
                .title(R.string.sleep_timer)
                .content(content)
                .positiveText("Cancel timer")
                .negativeText(R.string.done)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The service is looked up again when the button is clicked, not reused
                        // from when the dialog was built.
                        IMusicService service = getService();
                        if (service != null) {
                            try {
                                service.cancelSleepTimer();
                            } catch (RemoteException ignored) {
                            }
                        }
                    }
                })
                .build();
    }

    /**
     * Null when the fragment is detached or its host is not a PlaybackProvider. Both callers check
     * the result for null.
     */
    private IMusicService getService() {
        if (getActivity() instanceof PlaybackProvider) {
            return ((PlaybackProvider) getActivity()).getPlayback();
        }
        return null;
    }
}
