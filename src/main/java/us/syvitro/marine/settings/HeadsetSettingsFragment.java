/*
 * Sets up the headset and Bluetooth settings screen. A connect-volume entry opens a picker in the
 * hosting BaseSettingsActivity, a start-on-connect checkbox starts or stops HeadphoneService, and
 * three press-action entries are locked without pro. The fields keep the entries found in
 * setupPreferences so that onPreferenceClick can match clicks by identity.
 */
package us.syvitro.marine.settings;

import android.content.Intent;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;

import us.syvitro.activities.BaseSettingsActivity;
import us.syvitro.base.BasePreferenceFragment;
import us.syvitro.ellipse.R;
import us.syvitro.marine.service.HeadphoneService;
import us.syvitro.util.AppSettings;

public final class HeadsetSettingsFragment extends BasePreferenceFragment implements Preference.OnPreferenceClickListener {
    private CheckBoxPreference startOnConnectPref;
    private Preference headsetVolumePref;

    @Override
    protected void setupPreferences(PreferenceScreen root) {
        headsetVolumePref = getPreferenceScreen().findPreference("headset_connect_volume");
        headsetVolumePref.setOnPreferenceClickListener(this);
        // The summary shows the stored connect volume as text, read once when the screen is set
        // up.
        headsetVolumePref.setSummary("" + AppSettings.getInstance(getActivity()).getHeadsetConnectVolume());

        startOnConnectPref = (CheckBoxPreference) root.findPreference("start_on_connect");
        startOnConnectPref.setOnPreferenceClickListener(this);

        Preference singlePressPref = root.findPreference("single_press");
        Preference doublePressPref = root.findPreference("double_press");
        Preference triplePressPref = root.findPreference("triple_press");
        // Without pro, the single, double and triple press entries are disabled and show the
        // buy-pro summary. The pro branch only re-enables them and leaves their summaries alone.
        if (!AppSettings.getInstance(getActivity()).isProVersion()) {
            singlePressPref.setEnabled(false);
            doublePressPref.setEnabled(false);
            triplePressPref.setEnabled(false);
            singlePressPref.setSummary(R.string.buy_pro_version_for_feature);
            triplePressPref.setSummary(R.string.buy_pro_version_for_feature);
            doublePressPref.setSummary(R.string.buy_pro_version_for_feature);
        } else {
            singlePressPref.setEnabled(true);
            doublePressPref.setEnabled(true);
            triplePressPref.setEnabled(true);
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.headset_bluetooth;
    }

    @Override
    protected int getPreferencesResId() {
        return R.xml.bluetooth_headset_setting;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference == headsetVolumePref) {
            ((BaseSettingsActivity) getActivity()).showHeadsetVolumePicker(headsetVolumePref);
            return true;
        }

        if (preference == startOnConnectPref) {
            // The preference library toggles the checkbox before calling the click listener, so
            // isChecked() is the new state. Checking starts HeadphoneService, unchecking stops it,
            // and each click sends one intent.
            if (startOnConnectPref.isChecked()) {
                getActivity().startService(new Intent(getActivity(), HeadphoneService.class));
            } else {
                getActivity().stopService(new Intent(getActivity(), HeadphoneService.class));
            }
        }
        // The checkbox path returns false and leaves the click unconsumed, unlike the volume
        // picker path above.
        return false;
    }

}
