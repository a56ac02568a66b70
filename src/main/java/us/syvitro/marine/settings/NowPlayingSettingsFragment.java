/*
 * Sets up the now-playing settings screen. It locks six gesture and display entries behind the pro
 * check and keeps two album-art options in step with the chosen background style. setupPreferences
 * reads the style from AppSettings, and onPreferenceChange reads it from the pending value. Both
 * paths apply the same rule, so the two checkboxes stay consistent whether the screen is opened or
 * the style changes while it is shown. Only backgroundPref is registered with this listener.
 */
package us.syvitro.marine.settings;

import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;

import us.syvitro.base.BasePreferenceFragment;
import us.syvitro.ellipse.R;
import us.syvitro.util.AppUtils;
import us.syvitro.util.AppSettings;

public final class NowPlayingSettingsFragment extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener {
    /**
     * These three are kept as fields because onPreferenceChange updates them after setup.
     */
    private ListPreference backgroundPref;
    private CheckBoxPreference marginAlbumArtPref;
    private CheckBoxPreference albumArtBelowToolbarPref;

    @Override
    protected void setupPreferences(PreferenceScreen root) {
        Preference show_extra_info = root.findPreference("show_extra_info");
        Preference singlePressPref = root.findPreference("single_tap");
        Preference doublePressPref = root.findPreference("double_tap");
        Preference bottomSwipePref = root.findPreference("bottom_to_top");
        Preference topSwipePref = root.findPreference("top_to_bottom");
        Preference artistArtPref = root.findPreference("use_artist_image_playing_view");
        marginAlbumArtPref = (CheckBoxPreference) root.findPreference("margin_album_art");
        albumArtBelowToolbarPref = (CheckBoxPreference) root.findPreference("album_art_below_toolbar");
        backgroundPref = (ListPreference) root.findPreference("background");
        backgroundPref.setOnPreferenceChangeListener(this);

        if (!AppSettings.getInstance(getActivity()).isProVersion()) {
            // The same array drives both the disabling and the summary loop, so both steps cover
            // the same six entries. The pro branch enables them without restoring their summaries.
            Preference[] pros = new Preference[]{singlePressPref, doublePressPref, bottomSwipePref, topSwipePref, artistArtPref, show_extra_info};
            disablePreferences(pros);
            for (Preference pro : pros) {
                pro.setSummary(R.string.buy_pro_version_for_feature);
            }
        } else {
            enablePreferences(singlePressPref, doublePressPref, bottomSwipePref, topSwipePref, artistArtPref, show_extra_info);
        }

        // margin album art only applies to background style 1
        if (AppSettings.getInstance(getActivity()).getBackgroundStyle("ellipse") == 1) {
            // Style 1 enables margin_album_art and disables album_art_below_toolbar, and any other
            // style reverses the pair, so exactly one of them is enabled.
            marginAlbumArtPref.setEnabled(true);
            albumArtBelowToolbarPref.setEnabled(false);
        } else {
            // disable margin setting of album art
            marginAlbumArtPref.setEnabled(false);
            albumArtBelowToolbarPref.setEnabled(true);
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.now_playing;
    }

    @Override
    protected int getPreferencesResId() {
        return R.xml.now_playing_settings;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // This runs before the new value is stored, so the style is read from newValue rather than
        // from AppSettings.
        if (preference == backgroundPref) {
            // enable margin album art only for background style 1
            if (newValue instanceof String) {
                if (AppUtils.parseDuration((String) newValue, 0) == 1) {
                    marginAlbumArtPref.setEnabled(true);
                    // disable the album art display below the toolbar
                    albumArtBelowToolbarPref.setEnabled(false);
                } else {
                    marginAlbumArtPref.setEnabled(false);
                    albumArtBelowToolbarPref.setEnabled(true);
                }
            }
            // True accepts the new background value whether or not it was a String. The checkboxes
            // change only for a String, depending on whether AppUtils.parseDuration returns 1 for
            // it.
            return true;
        }
        return false;
    }
}
