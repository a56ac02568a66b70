/*
 * Builds the sleep-timer dialog from a TimeDurationPicker and a checkbox. When OK is pressed, it
 * passes the picker, the duration in ms and the checkbox state to the host activity, but only if
 * that activity implements OnDurationSetListener. Cancel, a zero duration or any other kind of
 * host does nothing. The picker and checkbox are built fresh each time the dialog is created.
 */
package us.syvitro.marine.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import us.syvitro.ellipse.R;

/**
 * Asks for the sleep-timer length. The host activity gets the choice through
 * OnDurationSetListener; "finish the current song" becomes its setStopTime flag.
 */
public class DurationPickerDialog extends DialogFragment {

    /** Implemented by the screen that starts the sleep timer. */
    public interface OnDurationSetListener {
        /**
         * When called from this dialog, durationMs is above zero and setStopTime is the state of
         * the finish-song checkbox.
         */
        void onDurationSet(TimeDurationPicker picker, long durationMs, boolean setStopTime);
    }

    public static DurationPickerDialog newInstance() {
        return new DurationPickerDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final TimeDurationPicker picker = new TimeDurationPicker(getActivity());
        // 30 * 60000 ms is 30 minutes, so the picker opens on 0 h 30 min.
        picker.setDuration(30 * 60000L);
        final CheckBox finishSong = new CheckBox(getActivity());
        finishSong.setText("Finish the current song");
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(picker);
        content.addView(finishSong);
        return new MaterialDialog.Builder(getActivity())
                .title(R.string.sleep_timer)
                .customView(content, false)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        long duration = picker.getDuration();
                        // A picker left on 0 h 0 min gives 0, and no call is made. getActivity()
                        // is null after detach, and instanceof is false for null, so that case is
                        // skipped too.
                        if (duration > 0 && getActivity() instanceof OnDurationSetListener) {
                            ((OnDurationSetListener) getActivity()).onDurationSet(picker, duration,
                                    finishSong.isChecked());
                        }
                    }
                })
                .build();
    }
}
