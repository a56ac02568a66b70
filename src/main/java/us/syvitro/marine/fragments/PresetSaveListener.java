/*
 * Handles the Done button of the save-preset dialog. It stores the equalizer fragment's current
 * seven band positions under the typed name, replacing any preset with that name, then shows a
 * confirmation and reloads the spinner's preset list.
 */
package us.syvitro.marine.fragments;

import android.widget.EditText;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import us.syvitro.ellipse.R;
import us.syvitro.marine.audio.EqualizerDatabase;
import us.syvitro.util.Toaster;

final class PresetSaveListener implements MaterialDialog.SingleButtonCallback {
    final EditText nameField;
    final EqualizerFragment fragment;

    PresetSaveListener(EqualizerFragment eqFragment, EditText nameField) {
        this.fragment = eqFragment;
        this.nameField = nameField;
    }

    @Override
    public final void onClick(MaterialDialog dialog,
                              DialogAction which) {
        // The name is used exactly as typed, with no trimming or check for empty input.
        final String presetName = nameField.getText().toString();
        // Deleting first means saving under an existing name replaces that preset rather than
        // adding a second entry.
        EqualizerDatabase.getInstance(fragment.activity).deletePreset(presetName);
        // These are the raw bar positions the band listeners record, so the stored preset can be
        // put straight back onto the bars.
        EqualizerDatabase.getInstance(fragment.activity).addPreset(presetName,
                fragment.bandLevel50Hz, fragment.bandLevel130Hz, fragment.bandLevel320Hz, fragment.bandLevel800Hz, fragment.bandLevel2kHz,
                fragment.bandLevel5kHz, fragment.bandLevel12_5kHz);
        Toaster.showMessageRes(fragment.activity, R.string.preset_saved, Toast.LENGTH_LONG);
        // Restarts the fragment's name loader, so the new preset appears in the spinner.
        fragment.loadPresetList();
    }
}
