/*
 * Opens BrowseTrackActivity for an album page and for the most played list, and pins a home-screen
 * shortcut for an album. Before each test, scan writes the library files and loads them into a
 * test MediaStore. The helper ids looks up a file's song and album ids by path. rows waits for the
 * track list to reach an expected item count and lays it out, so that title can read the text of a
 * bound row. Every count includes the header at position 0.
 */
package us.syvitro.marine.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import us.syvitro.db.FavoritesDb;
import us.syvitro.ellipse.R;
import us.syvitro.testing.TestMusic;
import us.syvitro.testing.Ui;

/** The track list page (J22) for an album and for the "most played" list. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTrackActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The files come from makeLibrary in a fixed order: index 0 is a Harbour Lights song, and
     * index 2 is Solo on Quiet Roads.
     */
    private File[] files;

    @Before
    public void scan() throws Exception {
        File dir = new File(context.getFilesDir(), "Music");
        files = TestMusic.makeLibrary(dir);
        TestMusic.installMediaStore().scan(dir);
    }

    /** _id and album_id of the song file. */
    private long[] ids(File file) {
        // The file must have been scanned; otherwise moveToFirst finds no row and reading the
        // columns fails.
        try (Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "album_id"}, "_data = ?", new String[]{file.getPath()}, null)) {
            c.moveToFirst();
            return new long[]{c.getLong(0), c.getLong(1)};
        }
    }

    private static RecyclerView rows(BrowseTrackActivity activity, int count) throws Exception {
        final RecyclerView list = activity.findViewById(R.id.recyclerview_items);
        // The adapter can still be null while the page loads, so that case is checked before the
        // count.
        Ui.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        // Lays the list out so that holders exist for title to read.
        Ui.layout(list);
        return list;
    }

    private static String title(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.line_one))
                .getText().toString();
    }

    @Test
    public void albumPageListsItsSongsUnderTheHeader() throws Exception {
        BrowseTrackActivity activity = Robolectric.buildActivity(BrowseTrackActivity.class,
                new Intent(context, BrowseTrackActivity.class).putExtra("album_id", ids(files[0])[1])
                        .putExtra("album", "Harbour Lights").putExtra("artist", "Ada Lane")).setup().get();
        // Header plus two songs gives 3; the two titles are compared as a set because their order
        // is not part of the check.
        RecyclerView list = rows(activity, 3);
        assertEquals(new HashSet<>(Arrays.asList("Morning", "Evening")),
                new HashSet<>(Arrays.asList(title(list, 1), title(list, 2))));
    }

    @Test
    public void removeSongTakesItOffMostPlayed() throws Exception {
        long solo = ids(files[2])[0];
        FavoritesDb db = FavoritesDb.getInstance(context);
        // setFavorite is called twice for Solo before the page opens, so Solo has recorded plays
        // when the list is built.
        for (int i = 0; i < 2; i++) {
            db.setFavorite(solo, "Solo", "Quiet Roads", "Ben Ortiz", 9000, ids(files[2])[1], false, 0,
                    files[2].getPath(), true);
        }
        BrowseTrackActivity activity = Robolectric.buildActivity(BrowseTrackActivity.class,
                new Intent(context, BrowseTrackActivity.class).putExtra("playlist_id", -3L)
                        .putExtra("playlist", "Most played")).setup().get();
        // Two items: the header and Solo as the only listed song.
        RecyclerView list = rows(activity, 2);
        assertEquals("Solo", title(list, 1));

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.optionbutton).performClick();
        Ui.clickPopupItem(activity, R.string.remove_song);
        // Removing the song clears its play count and drops its row at once, leaving only the
        // header.
        assertEquals(0, db.getPlayCount(solo));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void addToHomeScreenPinsAShortcutThatReopensTheAlbum() throws Exception {
        // "Harbour Lights" has a cover; "Quiet Roads" has none and gets the app's icon.
        String[] albums = {"Harbour Lights", "Quiet Roads"};
        File[] songs = {files[0], files[2]};
        // Both albums use the same steps: Harbour Lights has two songs, so it has 3 items, and
        // Quiet Roads has one, so 3 - a gives 2 on the second pass.
        for (int a = 0; a < albums.length; a++) {
            long albumId = ids(songs[a])[1];
            BrowseTrackActivity activity = Robolectric.buildActivity(BrowseTrackActivity.class,
                    new Intent(context, BrowseTrackActivity.class).putExtra("album_id", albumId)
                            .putExtra("album", albums[a]).putExtra("artist", a == 0 ? "Ada Lane" : "Ben Ortiz"))
                    .setup().get();
            rows(activity, 3 - a);
            shadowOf(activity).clickMenuItem(R.id.menu_add_to_homescreen);
            // Picasso batches its results on its dispatcher thread for 200 ms of (paused) clock time.
            List<ShortcutInfo> pinned = context.getSystemService(ShortcutManager.class).getPinnedShortcuts();
            // Polls up to 200 times, sleeping 10 ms of real time and running the paused main
            // looper 50 ms ahead, until the pinned list grows past a. Pins add up across passes,
            // so the second album expects two.
            for (int i = 0; i < 200 && pinned.size() == a; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                pinned = context.getSystemService(ShortcutManager.class).getPinnedShortcuts();
            }
            assertEquals(a + 1, pinned.size());
            Intent intent = null;
            for (ShortcutInfo shortcut : pinned) {
                // Shortcut ids join the albums content type, a slash and the album id, which picks
                // out this album's shortcut among the pinned ones.
                if (shortcut.getId().equals(MediaStore.Audio.Albums.CONTENT_TYPE + "/" + albumId)) {
                    intent = shortcut.getIntent();
                }
            }
            // The shortcut's intent must reopen the track page with the same album id and name it
            // was created from.
            assertEquals(BrowseTrackActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(albumId, intent.getLongExtra("album_id", 0));
            assertEquals(albums[a], intent.getStringExtra("album"));
        }
    }
}
