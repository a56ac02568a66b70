/*
 * Opens ExcludedPathActivity with a type extra: 0 gives the hidden songs list and 1 the excluded
 * folders list, as their titles show. Each test first stores an entry through AppSettings and
 * opens the screen. It then calls removeFirst, which waits for the expected rows, checks their
 * path text in order, taps the first row's close icon and waits for one row fewer. Last, it reads
 * AppSettings again to see that the removal was stored.
 */
package us.syvitro.marine.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

import us.syvitro.ellipse.R;
import us.syvitro.model.Song;
import us.syvitro.testing.TestMusic;
import us.syvitro.testing.Ui;
import us.syvitro.util.MediaQueries;
import us.syvitro.util.AppSettings;

/** The hidden songs and excluded folders lists (J35, after J8 and J18). */
@RunWith(RobolectricTestRunner.class)
public class ExcludedPathActivityTest {

    private static ExcludedPathActivity open(int type) {
        return Robolectric.buildActivity(ExcludedPathActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ExcludedPathActivity.class).putExtra("type", type))
                .setup().get();
    }

    /** Waits for the list, checks its rows and taps the (shown) close icon of the first. */
    private static void removeFirst(ExcludedPathActivity activity, String... rows) throws Exception {
        final RecyclerView list = activity.findViewById(R.id.songslist);
        // The number of expected rows given by the caller is also the count the list must reach
        // before checking.
        Ui.waitFor(() -> list.getAdapter().getItemCount() == rows.length);
        Ui.layout(list);
        for (int i = 0; i < rows.length; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(rows[i], ((TextView) row.findViewById(R.id.path)).getText().toString());
        }
        android.widget.ImageView close = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_close);
        // The close icon must have an image, not just a click target.
        assertNotNull(close.getDrawable());
        close.performClick();
        Ui.waitFor(() -> list.getAdapter().getItemCount() == rows.length - 1);
    }

    @Test
    public void hiddenSongIsListedAndUnhidden() throws Exception {
        // A plain Activity is used as the Context for files and settings before the screen under
        // test exists.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        File dir = new File(host.getFilesDir(), "Music");
        TestMusic.makeLibrary(dir);
        TestMusic.installMediaStore().scan(dir);
        Song solo = MediaQueries.getSongByPath(host, new File(dir, "Solo.mp3").getPath());
        // Hides Solo through AppSettings; its row on the hidden list shows the path returned by
        // getArtworkPath.
        AppSettings.ignoreSong(solo, host, false);

        ExcludedPathActivity activity = open(0);
        assertEquals(activity.getString(R.string.hidden_songs), activity.getTitle().toString());
        removeFirst(activity, solo.getArtworkPath());
        // After unhiding, the stored id string is empty and the screen shows its empty view.
        assertEquals("", AppSettings.getIgnoredSongIds(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void excludedFolderIsListedAndIncludedAgain() throws Exception {
        AppSettings.excludePath("/sdcard/Podcasts", RuntimeEnvironment.getApplication());
        // The folders are listed in the order they were added, so removing the first leaves only
        // Ringtones.
        AppSettings.excludePath("/sdcard/Ringtones", RuntimeEnvironment.getApplication());

        ExcludedPathActivity activity = open(1);
        assertEquals(activity.getString(R.string.excluded_folders), activity.getTitle().toString());
        removeFirst(activity, "/sdcard/Podcasts", "/sdcard/Ringtones");
        assertEquals(Arrays.asList("/sdcard/Ringtones"), AppSettings.getExcludedPaths(activity));
    }
}
