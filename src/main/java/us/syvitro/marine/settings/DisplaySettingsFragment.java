/*
 * Sets up the display settings screen and opens a tab chooser dialog when choose_tab is clicked.
 * setupPreferences sets the enabled state of choose_tab and default_page. onPreferenceClick
 * matches the click by identity against the stored chooseTabPref field.
 */
package us.syvitro.marine.settings;

import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;

import us.syvitro.base.BasePreferenceFragment;
import us.syvitro.ellipse.R;
import us.syvitro.marine.dialog.ChooseTabDialog;
import us.syvitro.util.DialogUtils;

public final class DisplaySettingsFragment extends BasePreferenceFragment implements Preference.OnPreferenceClickListener {

    private Preference chooseTabPref;

    @Override
    protected void setupPreferences(PreferenceScreen root) {
        chooseTabPref = root.findPreference("choose_tab");
        chooseTabPref.setOnPreferenceClickListener(this);

        Preference defaultPage = root.findPreference("default_page");

        if ("ellipse".equalsIgnoreCase("pluto")) {
            defaultPage.setEnabled(false);
            chooseTabPref.setEnabled(false);
            defaultPage.setSummary(R.string.buy_pro_version_for_feature);
            chooseTabPref.setSummary(R.string.buy_pro_version_for_feature);
        } else {
            defaultPage.setEnabled(true);
            chooseTabPref.setEnabled(true);
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.display;
    }

    @Override
    protected int getPreferencesResId() {
        return R.xml.display_settings;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference == chooseTabPref) {
            ChooseTabDialog chooseTabDialog = new ChooseTabDialog();
            // A fresh ChooseTabDialog is made on every click and handed to showFragmentSafely with
            // the activity and the tag "Diag".
            DialogUtils.showFragmentSafely(getActivity(), chooseTabDialog, "Diag");
        }
        // Returning false leaves the click unconsumed, so the library's default handling
        // continues.
        return false;
    }

}
