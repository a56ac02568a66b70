/*
 * Keeps the letter placeholder option usable only when AppUtils.isJellyBeanMr1() returns true;
 * otherwise the option is disabled and shows the requires_jellybean_MR1 summary. The rest of the
 * screen is left to AlbumArtPreferenceFragment.
 */
package us.syvitro.marine.settings;

import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;

import us.syvitro.base.AlbumArtPreferenceFragment;
import us.syvitro.ellipse.R;
import us.syvitro.util.AppUtils;

public final class PlaceholderSettingsFragment extends AlbumArtPreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void setupPreferences(PreferenceScreen root) {
        Preference placeholder = root.findPreference("letter_placeholder");
        if (!AppUtils.isJellyBeanMr1()) {
            placeholder.setEnabled(false);
            placeholder.setSummary(R.string.requires_jellybean_MR1);
        } else
            placeholder.setEnabled(true);
    }
}
