/*
 * Lets the user pick a decimal threshold with a seek bar in a MaterialDialog. show stores the
 * callback and theme in fields, and puts the current value, the maximum and the title in the
 * arguments. onCreateDialog builds the dialog, maps the float range onto integer seek bar steps
 * and preselects the current value. Each change of progress updates the value label, and the
 * confirm button reports progress divided by 10 and then dismisses.
 */
package us.syvitro.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSeekBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import us.syvitro.ellipse.R;

public final class ThresholdDialog extends DialogFragment implements SeekBar.OnSeekBarChangeListener {
    private Callback callback;
    private AppCompatSeekBar seekBar;
    private TextView valueText;
    private Theme theme;

    @Override
    public final void onProgressChanged(SeekBar seekBar, int p, boolean fromUser) {
        // Shows the progress in tenths, e.g. 25 displays 2.5.
        valueText.setText(p / 10f + "");
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("title", "");

        MaterialDialog.Builder materialBuilder = new MaterialDialog.Builder(getActivity())
                .theme(theme)
                .autoDismiss(false)
                .customView(R.layout.seek_bar_dialog, false);

        // An empty, missing or null title falls back to the fixed text Threshold.
        if (!title.equalsIgnoreCase("")) {
            materialBuilder.title(title);
        } else {
            materialBuilder.title("Threshold");
        }

        materialBuilder.positiveText(R.string.seek_bar_confirm)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public final void onClick(MaterialDialog dialog, DialogAction action) {
                        if (callback != null) {
                            // Converts the progress back to the float scale, e.g. 37 gives 3.7.
                            callback.onThresholdSelected(seekBar.getProgress() / 10f);
                        }
                        dismiss();
                    }
                });

        MaterialDialog dialog = materialBuilder.build();

        seekBar = (AppCompatSeekBar) dialog.getCustomView().findViewById(R.id.seek_bar);
        valueText = (TextView) dialog.getCustomView().findViewById(R.id.seek_bar_value);
        // the seek bar works in steps of 0.1
        seekBar.setMax((int) (getArguments().getFloat("max", 0.0f) * 10f));
        // The listener is set before setProgress so a nonzero starting value reaches the label
        // through onProgressChanged. setMax runs first so the starting progress is limited to this
        // range and not the default one.
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setProgress((int) (getArguments().getFloat("preselect", 0f) * 10f));
        return dialog;
    }

    /**
     * The callback and theme live only in fields, not in the arguments.
     */
    public final void show(AppCompatActivity context, float currentThreshold, Callback callback, Theme theme, float maxThreshold, String title) {
        this.callback = callback;
        this.theme = theme;

        Bundle args = new Bundle();
        args.putFloat("preselect", currentThreshold);
        args.putFloat("max", maxThreshold);
        args.putString("title", title);
        setArguments(args);

        show(context.getSupportFragmentManager(), "SEEK_BAR_DIALOG");
    }

    public interface Callback {
        void onThresholdSelected(float newThreshold);
    }
}
