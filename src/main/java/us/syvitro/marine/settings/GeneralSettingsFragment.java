/*
 * Sets up the general settings screen, where the shake and flip threshold entries open pickers in
 * the hosting activity. setupPreferences fills both summaries from AppSettings. onPreferenceClick
 * casts the activity to BaseSettingsActivity and passes it the clicked Preference, so this
 * fragment must be hosted by that activity type or the cast throws.
 */
package us.syvitro.marine.settings;

import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;

import us.syvitro.activities.BaseSettingsActivity;
import us.syvitro.base.BasePreferenceFragment;
import us.syvitro.ellipse.R;
import us.syvitro.util.AppSettings;

public final class GeneralSettingsFragment extends BasePreferenceFragment implements Preference.OnPreferenceClickListener {
    private Preference shakeThresholdPref;
    private Preference flipThresholdPref;

    @Override
    protected void setupPreferences(PreferenceScreen root) {
        // Both entries are looked up through getPreferenceScreen() rather than the root parameter,
        // and each key must exist for the listener call to succeed.
        shakeThresholdPref = getPreferenceScreen().findPreference("shake_threshold");
        shakeThresholdPref.setOnPreferenceClickListener(this);

        flipThresholdPref = getPreferenceScreen().findPreference("flip_threshold");
        flipThresholdPref.setOnPreferenceClickListener(this);
        // The summaries show the current stored values, read through AppSettings when the screen is
        // set up.
        flipThresholdPref.setSummary("" + AppSettings.getInstance(getActivity()).getFlipThreshold());
        shakeThresholdPref.setSummary("" + AppSettings.getInstance(getActivity()).getShakeThreshold());
    }

    @Override
    protected int getTitleResId() {
        return R.string.general;
    }

    @Override
    protected int getPreferencesResId() {
        return R.xml.general_settings;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference == shakeThresholdPref) {
            ((BaseSettingsActivity) getActivity()).showShakeThresholdPicker(shakeThresholdPref);
            // Returning true marks the click as consumed, so no further default handling runs for
            // it.
            return true;
        }
        if (preference == flipThresholdPref) {
            ((BaseSettingsActivity) getActivity()).showFlipThresholdPicker(flipThresholdPref);
            return true;
        }
        return false;
    }
}
