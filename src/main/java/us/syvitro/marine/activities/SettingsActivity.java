/*
 * Hosts the settings screens. It saves colours chosen in the picker to AppSettings and applies
 * them to this screen, to dialog styling and, through local broadcasts, to other listeners. On
 * creation it places SettingsFragment in the container. SettingsFragment looks up thirteen
 * preferences by key and registers itself on each. A click either replaces the container with a
 * child settings fragment on the back stack, or starts ExcludedPathActivity with a type extra.
 * Theme and accent callbacks each store a position and a colour before applying them.
 */
package us.syvitro.marine.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;

import com.afollestad.materialdialogs.internal.ThemeSingleton;
import com.afollestad.materialdialogs.util.DialogUtils;

import us.syvitro.AppResources;
import us.syvitro.base.BasePreferenceFragment;
import us.syvitro.base.ThemeFragment;
import us.syvitro.ellipse.R;
import us.syvitro.marine.settings.AboutSettingsFragment;
import us.syvitro.marine.settings.AudioSettingsFragment;
import us.syvitro.marine.settings.DisplaySettingsFragment;
import us.syvitro.marine.settings.FaqFragment;
import us.syvitro.marine.settings.GeneralSettingsFragment;
import us.syvitro.marine.settings.HeadsetSettingsFragment;
import us.syvitro.marine.settings.MetaDataSettingsFragment;
import us.syvitro.marine.settings.NowPlayingSettingsFragment;
import us.syvitro.marine.settings.PlaceholderSettingsFragment;
import us.syvitro.marine.settings.RemoteSettingsFragment;
import us.syvitro.marine.utils.ActivityLauncher;
import us.syvitro.marine.utils.DeviceUtils;
import us.syvitro.marine.utils.ThemeHelper;
import us.syvitro.util.AppNavigator;
import us.syvitro.util.DisplayState;
import us.syvitro.util.FragmentUtils;
import us.syvitro.util.AppSettings;

public class SettingsActivity extends BaseMusicSettingsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setUpToolbar();
        // The toolbar must be set up before its colour is applied, and both colours are in place
        // before the first fragment is shown.
        setActionBarColor(DisplayState.getInstance().getPrimaryColor());

        applyPrimaryColor(DisplayState.getInstance().getPrimaryColor());
        FragmentUtils.replaceFragment(this, new SettingsFragment());
    }

    @Override
    protected final void onPrimaryColorChanged(int backgroundColor, int position) {

        // The position and colour are saved before any UI change, so views that read AppSettings
        // during the updates below already see the new values.
        AppSettings.getInstance(this).setThemeColorPosition(position);
        AppSettings.getInstance(this).setThemeColor(backgroundColor);
        setActionBarColor(backgroundColor);
        // Without the transparent theme, the system bars take the colour, and an intent named
        // "theme_color_changed" carrying it under "color" goes to the LocalBroadcastManager.
        // Otherwise, only this screen's background and tint change.
        if (!DeviceUtils.isTransparentTheme()) {
            applyPrimaryColor(backgroundColor);
            applyNavigationBarColor(backgroundColor);
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("theme_color_changed")
                    .putExtra("color", backgroundColor));
        } else {
            ThemeHelper.applyBackground(this, findViewById(R.id.background), backgroundColor);
            applyPrimaryColor(backgroundColor);
        }
    }

    /**
     * Saves the accent position and colour. It then builds the dialog library's positive, neutral
     * and negative action-text colour lists and its widget colour from that accent. The
     * "accent_color_changed" broadcast with "color" is sent whatever the theme.
     */
    @Override
    protected final void onAccentColorChanged(int dialogAccentColor, int position) {
        AppSettings.getInstance(this).setAccentColorPosition(position);
        AppSettings.getInstance(this).setAccentColor(dialogAccentColor);

        ThemeSingleton.get().positiveColor = DialogUtils.getActionTextStateList(this, dialogAccentColor);
        ThemeSingleton.get().neutralColor = DialogUtils.getActionTextStateList(this, dialogAccentColor);
        ThemeSingleton.get().negativeColor = DialogUtils.getActionTextStateList(this, dialogAccentColor);
        ThemeSingleton.get().widgetColor = dialogAccentColor;

        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("accent_color_changed")
                .putExtra("color", dialogAccentColor));
    }

    @Override
    protected final void onPickerReset() {
        // Opens the app whose package name is the pro_package_name string resource, through
        // AppNavigator.
        AppNavigator.openApp(this, getString(R.string.pro_package_name));
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Lists the top-level settings entries. Its fields point to the Preference objects looked up
     * in setupPreferences, and clicks are matched to them by reference.
     */
    public static final class SettingsFragment extends BasePreferenceFragment implements Preference.OnPreferenceClickListener {

        private Preference metadataPreference;
        private Preference audioPreference;
        private Preference albumArtPreference;
        private Preference themePreference;
        private Preference nowPlayingPreference;
        private Preference headsetPreference;
        private Preference displayPreference;
        private Preference aboutPreference;
        private Preference remotePreference;
        private Preference excludedPreference;
        private Preference blacklistPreference;
        private Preference generalPreference;
        private Preference faqPreference;

        /**
         * The only preference key kept in a field; setupPreferences uses it to find the general
         * entry.
         */
        private String generalKey = "general";

        @Override
        protected final int getTitleResId() {
            return R.string.menu_setting;
        }

        @Override
        public final boolean onPreferenceClick(final Preference preference) {
            // Each branch compares by reference against the objects stored in setupPreferences, so
            // it must have run before any click arrives.
            if (preference == metadataPreference) {
                showFragment(new MetaDataSettingsFragment());
            } else if (preference == audioPreference) {
                showFragment(new AudioSettingsFragment());
            } else if (preference == faqPreference) {
                showFragment(new FaqFragment());
            } else if (preference == albumArtPreference) {
                showFragment(new PlaceholderSettingsFragment());
            } else if (preference == themePreference) {
                showFragment(new ThemeFragment());
            } else if (preference == nowPlayingPreference) {
                showFragment(new NowPlayingSettingsFragment());
            } else if (preference == generalPreference) {
                showFragment(new GeneralSettingsFragment());
            } else if (preference == headsetPreference) {
                showFragment(new HeadsetSettingsFragment());
            } else if (preference == displayPreference) {
                showFragment(new DisplaySettingsFragment());
            } else if (preference == aboutPreference) {
                showFragment(new AboutSettingsFragment());
            } else if (preference == remotePreference) {
                showFragment(new RemoteSettingsFragment());
            } else if (preference == excludedPreference) {
                // The excluded entry passes type 1 and the blacklist entry passes type 0, so
                // ExcludedPathActivity tells them apart only by this extra.
                final Intent intent = new Intent(getActivity(), ExcludedPathActivity.class).putExtra("type", 1);
                ActivityLauncher.startActivitySafely(getActivity(), intent, R.string.no_app_found);
            } else if (preference == blacklistPreference) {
                final Intent intent = new Intent(getActivity(), ExcludedPathActivity.class).putExtra("type", 0);
                ActivityLauncher.startActivitySafely(getActivity(), intent, R.string.no_app_found);
            }
            // Returns false for every preference, including the ones handled above.
            return false;
        }


        private void showFragment(final Fragment fragment) {
            final FragmentActivity activity = getActivity();

            // No transaction is attempted once the activity is finishing.
            if (activity.isFinishing()) return;

            // The fragment replaces the container and goes on the back stack, so Back returns to
            // this list. If commit throws, for example after the state has been saved, the same
            // transaction is retried with commitAllowingStateLoss. If that also fails, the stack
            // trace is printed and nothing is shown.
            try {
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, fragment)
                        .addToBackStack(null)
                        .commit();
            } catch (Exception e1) {

                try {
                    activity.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, fragment)
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }

        @Override
        protected final void setupPreferences(final PreferenceScreen pref) {
            metadataPreference = pref.findPreference("metadata");
            metadataPreference.setOnPreferenceClickListener(this);

            audioPreference = pref.findPreference("audio");
            audioPreference.setOnPreferenceClickListener(this);

            albumArtPreference = pref.findPreference("album_art");
            albumArtPreference.setOnPreferenceClickListener(this);

            themePreference = pref.findPreference("theme");
            themePreference.setOnPreferenceClickListener(this);

            nowPlayingPreference = pref.findPreference("now_playing");
            nowPlayingPreference.setOnPreferenceClickListener(this);

            headsetPreference = pref.findPreference("headset_bluetooth");
            headsetPreference.setOnPreferenceClickListener(this);

            displayPreference = pref.findPreference("display");
            displayPreference.setOnPreferenceClickListener(this);

            aboutPreference = pref.findPreference("about");
            aboutPreference.setOnPreferenceClickListener(this);

            remotePreference = pref.findPreference("remote");
            remotePreference.setOnPreferenceClickListener(this);

            blacklistPreference = pref.findPreference("blacklist");
            blacklistPreference.setOnPreferenceClickListener(this);

            excludedPreference = pref.findPreference("excluded");
            excludedPreference.setOnPreferenceClickListener(this);

            generalPreference = pref.findPreference(generalKey);
            generalPreference.setOnPreferenceClickListener(this);

            faqPreference = pref.findPreference("faq");
            faqPreference.setOnPreferenceClickListener(this);
        }

        @Override
        protected final int getPreferencesResId() {
            return R.xml.preferences;
        }
    }

    @Override
    public final int getTaskIconRes() {
        return R.drawable.ic_launcher_music_player;
    }

}
