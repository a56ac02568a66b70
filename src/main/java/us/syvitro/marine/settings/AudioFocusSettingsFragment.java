/*
 * Shows the audio focus settings from R.xml.audio_focus_settings under the audio_focus title.
 * setupPreferences adds nothing, so the entries behave exactly as the XML declares them.
 */
package us.syvitro.marine.settings;

import android.support.v7.preference.PreferenceScreen;

import us.syvitro.base.BasePreferenceFragment;
import us.syvitro.ellipse.R;

public final class AudioFocusSettingsFragment extends BasePreferenceFragment {

    @Override
    protected void setupPreferences(PreferenceScreen root) {

    }

    @Override
    protected int getTitleResId() {
        return R.string.audio_focus;
    }

    @Override
    protected int getPreferencesResId() {
        return R.xml.audio_focus_settings;
    }

}
