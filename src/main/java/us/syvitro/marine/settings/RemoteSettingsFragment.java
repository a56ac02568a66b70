/*
 * Sets up the remote settings screen, which holds the lock-screen, notification and widget
 * options, and locks seven of them behind the pro check read from AppSettings. No listeners are
 * registered, so the entries otherwise behave as R.xml.remote_settings declares them.
 */
package us.syvitro.marine.settings;

import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;

import us.syvitro.base.BasePreferenceFragment;
import us.syvitro.ellipse.R;
import us.syvitro.util.AppSettings;

public final class RemoteSettingsFragment extends BasePreferenceFragment {

    @Override
    protected void setupPreferences(PreferenceScreen root) {
        Preference showTotalTracks = root.findPreference("show_total_tracks");
        Preference artistImageLockScreen = root.findPreference("use_artist_image_lock_screen");
        Preference invertNotification = root.findPreference("invert_notification");
        Preference showPrevious_btn = root.findPreference("previous_track_button");
        Preference useArtistImageAppWidget = root.findPreference("use_artist_image_widget");
        // The blur_album_art_lock_screen key is held in the variable named
        // blurAlbumArtNotification.
        Preference blurAlbumArtNotification = root.findPreference("blur_album_art_lock_screen");
        Preference blurAlbumArtWidget = root.findPreference("blur_album_art_widget");
        // Without pro, each of the seven entries gets the buy-pro summary and is then disabled.
        // With pro, all seven are enabled but keep their XML summaries, since nothing here resets
        // them.
        if (!AppSettings.getInstance(getActivity()).isProVersion()) {
            showTotalTracks.setSummary(R.string.buy_pro_version_for_feature);
            artistImageLockScreen.setSummary(R.string.buy_pro_version_for_feature);
            invertNotification.setSummary(R.string.buy_pro_version_for_feature);
            showPrevious_btn.setSummary(R.string.buy_pro_version_for_feature);
            useArtistImageAppWidget.setSummary(R.string.buy_pro_version_for_feature);
            blurAlbumArtWidget.setSummary(R.string.buy_pro_version_for_feature);
            blurAlbumArtNotification.setSummary(R.string.buy_pro_version_for_feature);

            disablePreferences(showTotalTracks, artistImageLockScreen, invertNotification,
                    showPrevious_btn, useArtistImageAppWidget, blurAlbumArtNotification, blurAlbumArtWidget);
        } else {
            // The enable list names the same seven entries as the disable list, in a different
            // order, so none is left locked.
            enablePreferences(showTotalTracks, artistImageLockScreen, invertNotification, showPrevious_btn,
                    blurAlbumArtNotification, blurAlbumArtWidget, useArtistImageAppWidget);
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.remote;
    }

    @Override
    protected int getPreferencesResId() {
        return R.xml.remote_settings;
    }
}
