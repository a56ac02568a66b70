/*
 * getTitleResId and getPreferencesResId give the base class the screen's title and preference XML.
 * setupPreferences then binds three preferences by key, with this fragment as their click
 * listener. A click on either colour preference asks the hosting BaseSettingsActivity for a colour
 * dialog, picking the pro or plain palette from AppSettings. A click on the background preference
 * swaps ThemeBackgroundFragment into the activity's container.
 */
package us.syvitro.base;

import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;

import us.syvitro.activities.BaseSettingsActivity;
import us.syvitro.ellipse.R;
import us.syvitro.marine.fragments.ThemeBackgroundFragment;
import us.syvitro.util.AppSettings;

/**
 * Settings › Theme: base theme, primary and accent colour pickers and the theme background grid.
 * The pickers are the colour dialogs of BaseSettingsActivity; the host's onPrimaryColorChanged /
 * onAccentColorChanged store and apply the picked colour.
 */
public final class ThemeFragment extends BasePreferenceFragment implements Preference.OnPreferenceClickListener {

    /**
     * Kept so onPreferenceClick can tell the clicked preference apart by identity.
     */
    private Preference primaryColorPreference;
    private Preference accentColorPreference;
    private Preference backgroundPreference;

    @Override
    protected int getTitleResId() {
        return R.string.theme;
    }

    @Override
    protected int getPreferencesResId() {
        return R.xml.theme_settings;
    }

    @Override
    protected void setupPreferences(PreferenceScreen screen) {
        // findPreference returns null for a key that is not in theme_settings, and the next line
        // would then throw, so these keys must match the XML.
        primaryColorPreference = screen.findPreference("primary_color");
        primaryColorPreference.setOnPreferenceClickListener(this);
        accentColorPreference = screen.findPreference("accent_color_picker");
        accentColorPreference.setOnPreferenceClickListener(this);
        backgroundPreference = screen.findPreference("theme_background");
        backgroundPreference.setOnPreferenceClickListener(this);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The cast requires a BaseSettingsActivity host; any other host throws ClassCastException
        // here.
        final BaseSettingsActivity activity = (BaseSettingsActivity) getActivity();
        // 0 picks the primary colour, 1 the accent colour. Pro users get the larger palette.
        final boolean pro = AppSettings.getInstance(activity).isProVersion();
        if (preference == primaryColorPreference || preference == accentColorPreference) {
            final int which = preference == primaryColorPreference ? 0 : 1;
            if (pro) {
                activity.showProColorPicker(which, null);
            } else {
                activity.showColorPicker(which, null);
            }
        } else if (preference == backgroundPreference) {
            // addToBackStack lets Back return from the background grid to this screen.
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new ThemeBackgroundFragment())
                    .addToBackStack(null)
                    .commit();
        }
        // Returning false reports the click as unhandled, so the preference's own click handling
        // still runs.
        return false;
    }
}
