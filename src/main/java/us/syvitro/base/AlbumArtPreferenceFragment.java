package us.syvitro.base;

import android.support.v7.preference.PreferenceScreen;

import us.syvitro.ellipse.R;

/**
 * Fixed album art resource and title. Subclasses only set up the screen.
 */
public abstract class AlbumArtPreferenceFragment extends com.takisoft.fix.support.v7.preference.b_2 {
    @Override
    public final void a() {
        addPreferencesFromResource(R.xml.album_art_settings);

        getActivity().setTitle(R.string.album_art);

        setupPreferences(getPreferenceScreen());
    }

    protected abstract void setupPreferences(PreferenceScreen screen);
}
