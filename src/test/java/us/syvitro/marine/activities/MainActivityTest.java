/*
 * Starts MainActivity with the package's launcher intent and checks the home library list, the
 * one-time seeding of equalizer presets, each navigation drawer row, the player panel and the
 * sleep timer. It relies on the inherited ScreenTestBase members: the app, the bound service, the
 * song ids and the wait and click helpers. openDrawer opens the drawer from the home button, lets
 * the animation finish and returns the drawer's ListView. clickRow then picks a row by its fixed
 * position, from 1 to 11. Every test starts the activity again, and the player tests first set up
 * the service's queue.
 */
package us.syvitro.marine.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import us.syvitro.ellipse.R;
import us.syvitro.marine.audio.EqualizerDatabase;
import us.syvitro.marine.dialog.DurationPickerDialog;
import us.syvitro.marine.fragments.MainAdFragment;
import us.syvitro.marine.fragments.PersonalizedFragment;
import us.syvitro.marine.helpers.MusicUtils;

/** The main screen started from the launcher: library home list, drawer, player panel, sleep timer. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ScreenTestBase {

    private MainActivity launch() throws InterruptedException {
        // The package manager's launch intent is the same intent the launcher would send.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(MainActivity.class, intent);
    }

    private ListView openDrawer(MainActivity activity) throws InterruptedException {
        shadowOf(activity).clickMenuItem(android.R.id.home);
        // The drawer slides open by animation, so animations are run before isDrawerOpen is
        // checked.
        animate(activity);
        assertTrue(activity.isDrawerOpen());
        Fragment drawer = activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        // The drawer fragment's root view is the ListView that clickRow works on.
        return (ListView) drawer.getView();
    }

    @Test
    public void opensOnTheLibraryListCountedFromTheMediaStoreAndSeedsThePresets() throws Exception {
        MainActivity activity = launch();

        Fragment content = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(content instanceof MainAdFragment);
        List<String> shown = texts(content.getView());
        // "All Music" header, All Songs (3), Folders (1: the one music folder), then the lists.
        int songs = shown.indexOf("All Songs");
        // Each count follows its label in the list of texts, for example "3" right after "All
        // Songs".
        assertEquals("3", shown.get(songs + 1));
        assertEquals("1", shown.get(shown.indexOf("Folders") + 1));
        assertTrue(shown.contains("PlayList"));

        // 16 presets seeded on the first start, after the "custom" slot.
        assertEquals(17, EqualizerDatabase.getInstance(app).getPresetNames(app).length);
        launch();
        assertEquals(17, EqualizerDatabase.getInstance(app).getPresetNames(app).length);
    }

    @Test
    public void drawerRowsOpenTheirScreensAndNowPlayingNeedsAQueue() throws Exception {
        MainActivity activity = launch();

        // With nothing queued, row 1 shows a toast instead of opening the player.
        clickRow(activity, openDrawer(activity), 1);
        assertEquals(activity.getString(R.string.nothing_is_playing_or_queued_play_songs_to_see_this),
                ShadowToast.getTextOfLatestToast());

        clickRow(activity, openDrawer(activity), 11);
        Intent excluded = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExcludedPathActivity.class.getName(), excluded.getComponent().getClassName());
        // Row 11 opens the excluded paths screen with type 2.
        assertEquals(2, excluded.getIntExtra("type", -1));

        // Personalized replaces the library list.
        clickRow(activity, openDrawer(activity), 3);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container)
                instanceof PersonalizedFragment);
        assertEquals(activity.getString(R.string.menu_personalized), activity.getSupportActionBar().getTitle());
        // Its "recently added" list holds the scanned songs, under its label and button.
        List<String> personalized = texts(activity.getSupportFragmentManager().findFragmentById(R.id.container).getView());
        // The list is used as the failure message, so a missed text shows what was actually on
        // screen.
        assertTrue(personalized.toString(), personalized.containsAll(java.util.Arrays.asList(
                activity.getString(R.string.playlist_last_added), activity.getString(R.string.more), "Solo")));
        // The recently played header shows once a song has been played.
        View home = activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        // The recently played header stays gone until a song has played; playing Solo and settling
        // makes it visible.
        assertEquals(View.GONE, home.findViewById(R.id.txt_recently_played).getVisibility());
        MusicUtils.playSongs(service, new long[]{idOf("Solo")}, 0, 0);
        settle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.txt_recently_played).getVisibility());
        // Row 2 brings back the library list.
        clickRow(activity, openDrawer(activity), 2);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MainAdFragment);

        // The other rows start their screens or another app: Get pro, Share app, Feedback.
        String[] started = {SettingsActivity.class.getName(), EqualizerActivity.class.getName(),
                "market://details?id=" + activity.getString(R.string.pro_package_name), Intent.ACTION_CHOOSER,
                "mailto:" + activity.getString(R.string.dev_email)};
        // Rows pair with started by index: row 4 opens SettingsActivity, 5 EqualizerActivity, 6
        // the store URI, 8 the share chooser and 10 the mailto address.
        int[] rows = {4, 5, 6, 8, 10};
        for (int i = 0; i < rows.length; i++) {
            clickRow(activity, openDrawer(activity), rows[i]);
            Intent next = shadowOf(activity).getNextStartedActivity();
            // An intent is named by its component class if it has one, else by its data URI, else
            // by its action.
            assertEquals(started[i], next.getComponent() != null ? next.getComponent().getClassName()
                    : next.getData() != null ? next.getData().toString() : next.getAction());
        }
        // Row 9 opens a rating dialog rather than starting an activity.
        clickRow(activity, openDrawer(activity), 9);
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog()
                instanceof com.codemybrainsout.ratingdialog.RatingDialog);
    }

    @Test
    public void panelShowsThePlayingSongAndItsQueueAndFollowsNext() throws Exception {
        // The queue is set before launch, so the panel opens showing the first song, with both
        // songs in its queue list.
        MusicUtils.playSongs(service, new long[]{idOf("Morning"), idOf("Evening")}, 0, 0);
        MainActivity activity = launch();

        assertEquals("Morning", ((TextView) activity.findViewById(R.id.songTitle)).getText().toString());
        assertEquals("Morning", ((TextView) activity.findViewById(R.id.mini_songTitle)).getText().toString());
        assertEquals("Ada Lane", ((TextView) activity.findViewById(R.id.mini_curr_artist)).getText().toString());
        RecyclerView queue = (RecyclerView) activity.findViewById(R.id.play_queue);
        assertEquals(2, queue.getAdapter().getItemCount());
        // The header colour lies behind the title, which the code colours to match it.
        View title = activity.findViewById(R.id.songTitle);
        View colour = activity.findViewById(R.id.player_header_bg);
        int[] at = new int[2];
        int[] bg = new int[2];
        title.getLocationInWindow(at);
        colour.getLocationInWindow(bg);
        // The colour view's vertical span must contain the title's, for example a background from
        // 100 to 300 around a title from 120 to 160.
        assertTrue(bg[1] <= at[1] && at[1] + title.getHeight() <= bg[1] + colour.getHeight());

        activity.findViewById(R.id.btnNext).performClick();
        settle();
        assertEquals("Evening", ((TextView) activity.findViewById(R.id.songTitle)).getText().toString());
        // Repeat, shuffle, previous and pause reach the service.
        for (int button : new int[]{R.id.btnRepeat, R.id.btnShuffle, R.id.btnPrevious, R.id.btnPlay}) {
            activity.findViewById(button).performClick();
        }
        settle();
        assertEquals(1, service.getRepeatMode());
        assertEquals(1, service.getShuffleMode());
        assertFalse(service.isPlaying());
        assertEquals("Morning", ((TextView) activity.findViewById(R.id.songTitle)).getText().toString());

        // Drawer row 1 now opens the full player.
        clickRow(activity, openDrawer(activity), 1);
        assertEquals(com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.EXPANDED,
                activity.slidingPanel.getPanelState());

        // A queue row's menu adds that song to a playlist.
        activity.findViewById(R.id.btnPlaylist).performClick();
        settle();
        queue.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.optionbutton).performClick();
        clickPopupItem(activity, activity.getString(R.string.add_to_playlist));
        pickInChooser("New playlist");
        typeIntoDialog("Later");
        assertEquals(java.util.Collections.singletonList(idOf("Morning")), playlistMembers("Later"));
    }

    @Test
    public void sleepTimerRowStartsTheServiceTimerWithThePickedDuration() throws Exception {
        MainActivity activity = launch();
        // No timer runs before the row is clicked.
        assertFalse(MusicUtils.isSleepTimerActive(service));

        clickRow(activity, openDrawer(activity), 7);
        // The picker is found by the fragment tag "Diag".
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Diag");
        assertTrue(picker instanceof DurationPickerDialog);
        ((MaterialDialog) picker.getDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        settle();

        assertTrue(MusicUtils.isSleepTimerActive(service));
        assertEquals(String.format(activity.getString(R.string.sleep_timer_set), "30 Minutes"),
                ShadowToast.getTextOfLatestToast());
    }
}
