/*
 * Robolectric tests that open SettingsActivity, move between its preference screens by clicking
 * rows of the fragment in R.id.container, and check what each action stores, broadcasts or opens.
 * shown() reads the top fragment after each step, and tap() casts it to a preference screen. A
 * test may therefore only tap while such a screen is on top, and Back after each subscreen keeps
 * that true. Results are read back through AppSettings, the default SharedPreferences, a
 * LocalBroadcastManager receiver and the shadow's record of started activities.
 */
package us.syvitro.marine.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.TwoStatePreference;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.SeekBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import us.syvitro.base.ThemeFragment;
import us.syvitro.dialogs.ColorSelectorDialog;
import us.syvitro.ellipse.R;
import us.syvitro.marine.fragments.ThemeBackgroundFragment;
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
import us.syvitro.testing.Ui;
import us.syvitro.util.AppSettings;

/** Settings root and its screens, opened by tapping their rows (J27-J36). */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * JUnit makes a new test-class instance for each test method, so every test gets its own
     * activity. setup() takes it through create, start and resume, and it shows the settings root.
     */
    private final SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

    private Fragment shown() {
        // findFragmentById gives null when nothing sits in the container, so callers that cast or
        // call on the result fail here first.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps the row key of the screen on top and waits for what it opens. */
    private void tap(String key) throws Exception {
        ((PreferenceFragmentCompat) shown()).findPreference(key).performClick();
        // The lookup above fails on its cast if the top fragment is not a preference screen, such
        // as the theme background list, and on findPreference's null result for a key that screen
        // lacks.
        Ui.waitFor(() -> true);
    }

    @Test
    public void primaryColourPickedInTheThemeScreenIsStoredAndBroadcast() throws Exception {
        // A one-element array lets the anonymous receiver hand a value back to the test. 0 means
        // nothing has arrived yet, and the wait below is for it to change, so the picked colour
        // has to be non-zero.
        final int[] broadcast = {0};
        // Registered before any tap, so the broadcast caused by the pick cannot arrive unseen.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the "color" extra reads as 0 and so does not end the wait.
                broadcast[0] = intent.getIntExtra("color", 0);
            }
        }, new IntentFilter("theme_color_changed"));
        // The primary colour row lives on the theme screen, not the root, so that screen is opened
        // and checked first.
        tap("theme");
        assertTrue(shown() instanceof ThemeFragment);
        tap("primary_color");

        // Without pro the plain palette opens (not the pro one).
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("COLOR_SELECTOR");
        assertTrue(dialog instanceof ColorSelectorDialog);
        GridLayout grid = dialog.getDialog().findViewById(R.id.color_grid);
        // Child 2 is the third swatch, and the expected value below is item 2 of R.array.colors,
        // so the grid must follow the array's order.
        grid.getChildAt(2).performClick();
        Ui.waitFor(() -> broadcast[0] != 0);

        TypedArray colors = activity.getResources().obtainTypedArray(R.array.colors);
        int third = colors.getColor(2, 0);
        colors.recycle();
        assertEquals(third, broadcast[0]);
        assertEquals(third, AppSettings.getInstance(activity).getThemeColor());
        // The position is kept apart from the colour value and equals the clicked child index.
        assertEquals(2, AppSettings.getInstance(activity).getThemeColorPosition());
    }

    @Test
    public void themeBackgroundTappedIsSavedAndChecked() throws Exception {
        tap("theme");
        tap("theme_background");
        final ThemeBackgroundFragment backgrounds = (ThemeBackgroundFragment) shown();
        final RecyclerView list = backgrounds.getView().findViewById(R.id.songslist);
        // Position 1 is clicked below, so the wait needs an adapter holding at least two items.
        Ui.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        // findViewHolderForAdapterPosition returns null for positions without a laid-out view, so
        // the list is laid out before each lookup, here and again after the click.
        Ui.layout(list);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Ui.waitFor(() -> true);
        Ui.layout(list);

        // Saved under the raw key "theme_background_pos" with default 0, so a click that saved
        // nothing would read 0 and fail.
        assertEquals(1, AppSettings.getInstance(activity).getInt("theme_background_pos", 0));
        assertEquals(android.view.View.VISIBLE,
                list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_check).getVisibility());
        // Row 0 must show no mark, so the check moved to the tapped row instead of being added.
        assertEquals(android.view.View.GONE,
                list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_check).getVisibility());
    }

    @Test
    public void generalSwitchAndShakeSliderPersist() throws Exception {
        tap("general");
        TwoStatePreference shake = (TwoStatePreference) ((PreferenceFragmentCompat) shown()).findPreference("shake");
        // Clicking a TwoStatePreference flips and persists its checked state, so the test expects
        // the switch to start off.
        shake.performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("shake", false));

        tap("shake_threshold");
        DialogFragment slider = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SEEK_BAR_DIALOG");
        MaterialDialog dialog = (MaterialDialog) slider.getDialog();
        ((SeekBar) dialog.findViewById(R.id.seek_bar)).setProgress(125);
        // Progress 125 must come back as 12.5 in both the setting and the row summary, so the
        // slider counts tenths. 12.5 is exact in float, which allows the zero delta.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Ui.waitFor(() -> true);
        assertEquals(12.5f, AppSettings.getInstance(activity).getShakeThreshold(), 0f);
        assertEquals("12.5", ((PreferenceFragmentCompat) shown()).findPreference("shake_threshold").getSummary());
    }

    @Test
    public void everyRootEntryOpensItsScreenAndBackReturns() throws Exception {
        // Each pair holds a root row key and the exact fragment class that row must show; class
        // equality below rejects subclasses.
        Object[][] entries = {
                {"metadata", MetaDataSettingsFragment.class}, {"audio", AudioSettingsFragment.class},
                {"album_art", PlaceholderSettingsFragment.class}, {"now_playing", NowPlayingSettingsFragment.class},
                {"headset_bluetooth", HeadsetSettingsFragment.class}, {"display", DisplaySettingsFragment.class},
                {"about", AboutSettingsFragment.class}, {"remote", RemoteSettingsFragment.class},
                {"general", GeneralSettingsFragment.class}, {"faq", FaqFragment.class}};
        for (Object[] entry : entries) {
            tap((String) entry[0]);
            assertEquals(entry[1], shown().getClass());
            if (shown() instanceof AboutSettingsFragment) {
                assertEquals("0.1", ((PreferenceFragmentCompat) shown()).findPreference("version").getSummary());
            }
            // Back must bring back the root SettingsFragment before the next entry, because tap()
            // looks keys up on the screen on top.
            activity.onBackPressed();
            Ui.waitFor(() -> true);
            assertTrue(shown() instanceof SettingsActivity.SettingsFragment);
        }
        // These two rows start an activity instead of pushing a screen, so the root stays on top
        // and no Back is needed. Each getNextStartedActivity call consumes one recorded start.
        tap("excluded");
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("type", -1));
        tap("blacklist");
        Intent blacklist = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExcludedPathActivity.class.getName(), blacklist.getComponent().getClassName());
        // The two rows differ by the "type" extra: 1 for excluded, 0 for blacklist. The default of
        // -1 makes a missing extra fail.
        assertEquals(0, blacklist.getIntExtra("type", -1));
    }
}
