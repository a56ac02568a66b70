/*
 * Binds the music service and opens EqualizerActivity through an ActivityController, so the test
 * can pause it and store its state. The first test adds a preset named Warm with seven band
 * levels, turns the equalizer on, picks Warm in the spinner, and checks the bars and the stored
 * bands. The second test switches to the second tab, turns the virtualizer on and sets its bar to
 * 600. It then checks the effect held by the bound service, and reopens the screen to find the
 * same strength on the bar.
 */
package us.syvitro.marine.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.audiofx.Virtualizer;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import us.syvitro.ellipse.R;
import us.syvitro.marine.audio.EqualizerDatabase;
import us.syvitro.marine.helpers.MusicUtils;
import us.syvitro.marine.service.MusicService;
import us.syvitro.testing.Ui;

/** The equalizer screen (J26): once bound to the player, a picked preset moves the bars and is kept. */
@RunWith(RobolectricTestRunner.class)
public class EqualizerActivityTest {

    @Test
    public void presetPickedOnTheEqualizerTabIsAppliedAndKept() throws Exception {
        // Seven levels, one for each band bar from 50 Hz to 12.5 kHz; the test checks the first
        // and the last bar.
        EqualizerDatabase.getInstance(RuntimeEnvironment.getApplication())
                .addPreset("Warm", 20, 19, 18, 16, 14, 13, 12);
        Ui.bindMusicService(RuntimeEnvironment.getApplication());
        ActivityController<EqualizerActivity> controller = Robolectric.buildActivity(EqualizerActivity.class).setup();
        final EqualizerActivity activity = controller.get();
        // The screen's controls are not there at once, so the test waits for the preset spinner
        // before reading any view.
        Ui.waitFor(() -> activity.findViewById(R.id.spn_select_preset) != null);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Two pages, where the second is the sound effects tab used by the next test.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(activity.getString(R.string.sound_effects), pager.getAdapter().getPageTitle(1));

        ((SwitchCompat) activity.findViewById(R.id.switch_eq)).setChecked(true);
        // Turning the switch on enables the equalizer in the bound playback service with no wait.
        assertTrue(MusicUtils.isEqualizerEnabled(activity.getPlayback()));
        final Spinner presets = activity.findViewById(R.id.spn_select_preset);
        // The presets load asynchronously; more than one entry means more than the first slot is
        // loaded.
        Ui.waitFor(() -> presets.getAdapter().getCount() > 1);
        // Finds Warm by name because its spinner position depends on the other presets.
        for (int i = 0; i < presets.getAdapter().getCount(); i++) {
            if ("Warm".equals(presets.getAdapter().getItem(i))) {
                presets.setSelection(i);
            }
        }
        // Selecting the preset moves the 50 Hz bar to 20 and the 12.5 kHz bar to 12, the first and
        // last of Warm's levels.
        Ui.waitFor(() -> ((SeekBar) activity.findViewById(R.id.equalizer50Hz)).getProgress() == 20);
        assertEquals(12, ((SeekBar) activity.findViewById(R.id.equalizer12_5kHz)).getProgress());

        // Pausing stores the bands; only the first seven stored values are compared with Warm's
        // levels.
        controller.pause();
        assertArrayEquals(new int[]{20, 19, 18, 16, 14, 13, 12},
                java.util.Arrays.copyOf(EqualizerDatabase.getInstance(activity).getEqualizerBands(), 7));
    }

    @Test
    public void virtualizerSwitchedOnTheSoundEffectsTabPlaysAtTheBarsStrength() throws Exception {
        // The returned service is kept so its Virtualizer effect can be read directly.
        MusicService player = Ui.bindMusicService(RuntimeEnvironment.getApplication());
        ActivityController<EqualizerActivity> controller = Robolectric.buildActivity(EqualizerActivity.class).setup();
        final EqualizerActivity activity = controller.get();
        Ui.waitFor(() -> activity.findViewById(R.id.switch_virtualizer) != null);
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        ((SwitchCompat) activity.findViewById(R.id.switch_virtualizer)).setChecked(true);
        ((SeekBar) activity.findViewById(R.id.virtualizer_seekbar)).setProgress(600);
        // The effect is enabled, and its rounded strength matches the bar's 600.
        Virtualizer virtualizer = player.getEffects().getVirtualizer();
        assertTrue(virtualizer.getEnabled());
        assertEquals(600, virtualizer.getRoundedStrength());

        // The strength is kept, and the bar shows it when the screen opens again.
        controller.pause();
        // A new screen opened after the pause reads the stored strength and shows it on its bar.
        final EqualizerActivity again = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
        Ui.waitFor(() -> ((SeekBar) again.findViewById(R.id.virtualizer_seekbar)).getProgress() == 600);
    }
}
