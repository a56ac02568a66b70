package us.syvitro.marine.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.preference.TwoStatePreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import us.syvitro.ellipse.R;

/**
 * Every preference screen, inflated by a PreferenceFragmentCompat on the app themes, holds the keys
 * the settings fragments look up, of the type they cast to or the value type Settings2 reads.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferenceScreensTest {

    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(getIntent().getIntExtra("theme", R.style.AppThemeLight));
            super.onCreate(savedInstanceState);
        }
    }

    public static class Screen extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(getArguments().getInt("xml"), rootKey);
        }
    }

    private static PreferenceScreen open(Host host, int xml) {
        Screen screen = new Screen();
        Bundle args = new Bundle();
        args.putInt("xml", xml);
        screen.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, screen).commitNow();
        return screen.getPreferenceScreen();
    }

    private static Preference find(PreferenceScreen screen, String key, Class<? extends Preference> type) {
        Preference preference = screen.findPreference(key);
        assertNotNull(key, preference);
        assertTrue(key + " is " + preference.getClass().getSimpleName(), type.isInstance(preference));
        return preference;
    }

    /** String settings: a list whose value starts at the default Settings2 uses. */
    private static void list(PreferenceScreen screen, String key, String codeDefault) {
        ListPreference preference = (ListPreference) find(screen, key, ListPreference.class);
        assertEquals(key, codeDefault, preference.getValue());
        assertTrue(key, preference.findIndexOfValue(codeDefault) >= 0);
    }

    private static void switches(PreferenceScreen screen, String... keys) {
        for (String key : keys) {
            find(screen, key, TwoStatePreference.class);
        }
    }

    private static void plain(PreferenceScreen screen, String... keys) {
        for (String key : keys) {
            find(screen, key, Preference.class);
        }
    }

    @Test
    public void everyScreenHoldsTheKeysItsFragmentLooksUp() {
        for (int theme : new int[]{R.style.AppThemeLight, R.style.AppThemeDark}) {
            Host host = Robolectric.buildActivity(Host.class,
                    new android.content.Intent().putExtra("theme", theme)).setup().get();
            // Settings2 writes these three as floats; a screen persisting them as text would crash.
            PreferenceManager.getDefaultSharedPreferences(host).edit().putFloat("shake_threshold", 9f)
                    .putFloat("flip_threshold", 11f).putFloat("headset_connect_volume", 0.5f).commit();

            PreferenceScreen root = open(host, R.xml.preferences);
            plain(root, "metadata", "audio", "album_art", "theme", "now_playing", "headset_bluetooth",
                    "display", "about", "remote", "blacklist", "excluded", "general", "faq");

            PreferenceScreen meta = open(host, R.xml.meta_data_settings);
            plain(meta, "delete_album_images", "delete_artist_images", "delete_all_images",
                    "get_scrobble_droid", "get_simple_last_fm");
            switches(meta, "show_top_rated");

            PreferenceScreen audio = open(host, R.xml.audio_settings);
            plain(audio, "audio_focus");
            switches(audio, "cross_fade", "cross_fade_songs", "play_random");
            list(audio, "cross_fade_duration", "1000");

            assertTrue(open(host, R.xml.audio_focus_settings).getPreferenceCount() > 0);

            switches(open(host, R.xml.album_art_settings), "letter_placeholder");

            PreferenceScreen nowPlaying = open(host, R.xml.now_playing_settings);
            switches(nowPlaying, "show_extra_info", "use_artist_image_playing_view");
            list(nowPlaying, "single_tap", "1");
            list(nowPlaying, "double_tap", "0");
            list(nowPlaying, "top_to_bottom", "2");
            list(nowPlaying, "bottom_to_top", "3");
            list(nowPlaying, "background", "0");
            find(nowPlaying, "margin_album_art", CheckBoxPreference.class);
            find(nowPlaying, "album_art_below_toolbar", CheckBoxPreference.class);

            PreferenceScreen headset = open(host, R.xml.bluetooth_headset_setting);
            assertFalse(find(headset, "headset_connect_volume", Preference.class).isPersistent());
            find(headset, "start_on_connect", CheckBoxPreference.class);
            list(headset, "single_press", "0");
            list(headset, "double_press", "1");
            list(headset, "triple_press", "2");

            PreferenceScreen display = open(host, R.xml.display_settings);
            plain(display, "choose_tab");
            list(display, "default_page", "7");

            plain(open(host, R.xml.about_settings), "author", "version", "join_beta_program",
                    "open source", "changelog", "translation", "joingp", "privacy_policy");

            switches(open(host, R.xml.remote_settings), "show_total_tracks", "use_artist_image_lock_screen",
                    "invert_notification", "previous_track_button", "use_artist_image_widget",
                    "blur_album_art_lock_screen", "blur_album_art_widget");

            PreferenceScreen general = open(host, R.xml.general_settings);
            assertFalse(find(general, "shake_threshold", Preference.class).isPersistent());
            assertFalse(find(general, "flip_threshold", Preference.class).isPersistent());
        }
    }
}
