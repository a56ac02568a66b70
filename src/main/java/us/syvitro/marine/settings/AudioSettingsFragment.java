/*
 * Sets up the audio settings screen: it locks four playback options behind the pro check and opens
 * the audio focus screen as a nested page. setupPreferences reads the pro flag from AppSettings
 * each time the screen is set up. onPreferenceClick reacts only to the audio_focus entry.
 */
package us.syvitro.marine.settings;

import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;

import us.syvitro.base.BasePreferenceFragment;
import us.syvitro.ellipse.R;
import us.syvitro.util.AppSettings;

public final class AudioSettingsFragment extends BasePreferenceFragment implements Preference.OnPreferenceClickListener {

    private String audioFocusKey = "audio_focus";
    private Preference audioFocusPref;

    @Override
    protected void setupPreferences(PreferenceScreen root) {
        audioFocusPref = root.findPreference(audioFocusKey);
        audioFocusPref.setOnPreferenceClickListener(this);

        // The local names are crossed with their keys: cross_fade_songs_pref holds the cross_fade
        // entry and cross_fade_pref holds cross_fade_songs. Both are treated the same below.
        Preference cross_fade_songs_pref = root.findPreference("cross_fade");
        Preference cross_fade_pref = root.findPreference("cross_fade_songs");
        Preference cross_fade_duration_pref = root.findPreference("cross_fade_duration");
        Preference random_pref = root.findPreference("play_random");

        if (!AppSettings.getInstance(getActivity()).isProVersion()) {
            cross_fade_pref.setEnabled(false);
            cross_fade_duration_pref.setEnabled(false);
            random_pref.setEnabled(false);
            cross_fade_songs_pref.setEnabled(false);
            cross_fade_songs_pref.setSummary(R.string.buy_pro_version_for_feature);
            cross_fade_pref.setSummary(R.string.buy_pro_version_for_feature);
            cross_fade_duration_pref.setSummary(R.string.buy_pro_version_for_feature);
            random_pref.setSummary(R.string.buy_pro_version_for_feature);
        } else {
            cross_fade_songs_pref.setEnabled(true);
            cross_fade_pref.setEnabled(true);
            cross_fade_duration_pref.setEnabled(true);
            random_pref.setEnabled(true);
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.audio;
    }

    @Override
    protected int getPreferencesResId() {
        return R.xml.audio_settings;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference == audioFocusPref) {
            // The fragment in R.id.container is replaced and the transaction is added to the back
            // stack, so Back returns to this audio screen.
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new AudioFocusSettingsFragment())
                    .addToBackStack(null).commit();
        }
        return false;
    }

}
