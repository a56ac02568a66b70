/*
 * Template for preference screens: subclasses supply the XML resource and a title.
 * onCreatePreferences inflates the XML, applies the title and then calls setupPreferences with the
 * screen. The static helpers switch the enabled state of any number of preferences in one call.
 */
package us.syvitro.base;

import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;

public abstract class BasePreferenceFragment extends android.support.v7.preference.PreferenceFragmentCompat {

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(getPreferencesResId());

        int titleResId = getTitleResId();
        // A title resource of 0 means no title, and the activity keeps its current one.
        if (titleResId != 0) {
            getActivity().setTitle(titleResId);
        }

        setupPreferences(getPreferenceScreen());
    }

    protected static void enablePreferences(Preference... preferences) {
        for (Preference preference : preferences) {
            preference.setEnabled(true);
        }
    }

    protected static void disablePreferences(Preference... preferences) {
        for (Preference preference : preferences) {
            preference.setEnabled(false);
        }
    }

    protected abstract void setupPreferences(PreferenceScreen screen);

    protected abstract int getTitleResId();

    protected abstract int getPreferencesResId();
}
