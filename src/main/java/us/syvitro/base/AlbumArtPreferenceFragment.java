/*
 * Fills a preference screen from the album art settings XML, sets the activity title to the album
 * art string, then passes the inflated screen to the subclass hook that wires up its preferences.
 */
package us.syvitro.base;

import android.os.Bundle;
import android.support.v7.preference.PreferenceScreen;

import us.syvitro.ellipse.R;

public abstract class AlbumArtPreferenceFragment extends android.support.v7.preference.PreferenceFragmentCompat {
    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.album_art_settings);

        getActivity().setTitle(R.string.album_art);

        setupPreferences(getPreferenceScreen());
    }

    protected abstract void setupPreferences(PreferenceScreen screen);
}
