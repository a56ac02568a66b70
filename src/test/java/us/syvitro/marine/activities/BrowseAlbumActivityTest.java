/*
 * Builds a small music library on disk, scans it into a test MediaStore, binds the music service
 * and opens BrowseAlbumActivity for the artist Ben Ortiz. The test drives the page through two
 * helpers: row finds a song row by its title, and header reads the header's count text together
 * with the first album of its strip. The steps run on one shared library, so each check depends on
 * what the earlier steps deleted, hid or queued. A second activity, opened without an artist id,
 * is then checked against the queue left by the earlier tap.
 */
package us.syvitro.marine.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import us.syvitro.ellipse.R;
import us.syvitro.marine.adapter.ArtistAlbumsAdapter;
import us.syvitro.marine.helpers.MusicUtils;
import us.syvitro.testing.TestMusic;
import us.syvitro.testing.Ui;

/** The artist page (J21): the artist's songs under the album strip and counts; a tapped song plays. */
@RunWith(RobolectricTestRunner.class)
public class BrowseAlbumActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void artistPageListsTheArtistsSongsAndPlaysATappedOne() throws Exception {
        File dir = new File(context.getFilesDir(), "Music");
        // The third file of the library is the one whose row is later found under the title Solo.
        File solo = TestMusic.makeLibrary(dir)[2];
        // Adds a second album, Afterglow, for the same artist, so the header has two albums and
        // three songs to count.
        TestMusic.song(new File(dir, "Later.mp3"), 3, "Later", "Ben Ortiz", "Afterglow", null, "Blues", "1", "2015", false);
        TestMusic.installMediaStore().scan(dir);
        // Binding the service is what lets activity.getPlayback() become non-null in the waits
        // below.
        Ui.bindMusicService(RuntimeEnvironment.getApplication());
        long songId;
        long artistId;
        // Looks the scanned file up by its _data path; the song id is checked against playback
        // later, and the artist id goes into the intent.
        try (Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "artist_id"}, "_data = ?", new String[]{solo.getPath()}, null)) {
            c.moveToFirst();
            songId = c.getLong(0);
            artistId = c.getLong(1);
        }

        final BrowseAlbumActivity activity = Robolectric.buildActivity(BrowseAlbumActivity.class,
                new Intent(context, BrowseAlbumActivity.class).putExtra("artist_id", artistId)
                        .putExtra("artist", "Ben Ortiz")).setup().get();
        final RecyclerView list = activity.findViewById(R.id.recyclerview_items);
        // Header plus "Evening", "Solo" and "Later".
        Ui.waitFor(() -> list.getAdapter().getItemCount() == 4 && activity.getPlayback() != null);
        // The header counts the artist's albums and songs; a new sort order reorders the albums.
        Ui.waitFor(() -> "2 Albums | 3 songs Afterglow".equals(header(list)));
        // With Z-A order, Quiet Roads moves ahead of Afterglow as the strip's first album, while
        // the counts stay the same.
        shadowOf(activity).clickMenuItem(R.id.menu_sort_by_za);
        Ui.waitFor(() -> "2 Albums | 3 songs Quiet Roads".equals(header(list)));
        // Deleting a song recounts them.
        row(list, "Evening").findViewById(R.id.optionbutton).performClick();
        // Picks delete from the row's popup; the song is removed only after the dialog's positive
        // button is pressed on the next line.
        Ui.clickPopupItem(activity, R.string.delete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Three songs minus the deleted Evening leaves 2; the album count stays 2 because Later
        // still holds Afterglow.
        Ui.waitFor(() -> "2 Albums | 2 songs Quiet Roads".equals(header(list)));

        // Hiding a song takes its own row off the page.
        row(list, "Later").findViewById(R.id.optionbutton).performClick();
        // Hiding takes effect at once, with no wait: header plus Solo makes 2 items.
        Ui.clickPopupItem(activity, R.string.add_to_blacklist);
        assertEquals(2, list.getAdapter().getItemCount());
        // Laying out the list binds the view holders, without which
        // findViewHolderForAdapterPosition would find nothing for position 1.
        Ui.layout(list);
        assertEquals("Solo", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.line_one))
                .getText().toString());

        row(list, "Solo").performClick();
        // Playback starts asynchronously, so the test waits for the playing id; a queue size of 1
        // then shows that only the tapped song was queued, not the whole list.
        Ui.waitFor(() -> MusicUtils.getAudioId(activity.getPlayback()) == songId);
        assertEquals(1, MusicUtils.getQueueSize(activity.getPlayback()));

        // Opened without an artist id, the header menu's play leaves the queue as it was.
        final BrowseAlbumActivity plain = Robolectric.buildActivity(BrowseAlbumActivity.class,
                new Intent(context, BrowseAlbumActivity.class)).setup().get();
        final RecyclerView all = plain.findViewById(R.id.recyclerview_items);
        // More than one item means at least one song row has loaded under the header.
        Ui.waitFor(() -> all.getAdapter().getItemCount() > 1);
        Ui.layout(all);
        // Position 0 is the header, and R.id.option is its own menu button, not a song row's.
        all.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.option).performClick();
        Ui.clickPopupItem(plain, R.id.play);
        // The queue still holds just the one song queued by the earlier tap on Solo.
        assertEquals(1, MusicUtils.getQueueSize(plain.getPlayback()));
    }

    private static android.view.View row(RecyclerView list, String title) {
        // Starts at 1 to skip the header; the loop has no end condition of its own, so the title
        // must be on the page.
        for (int row = 1; ; row++) {
            // Scrolling and then laying out makes sure the row at this position is bound before
            // its holder is read.
            list.scrollToPosition(row);
            Ui.layout(list);
            android.view.View view = list.findViewHolderForAdapterPosition(row).itemView;
            if (title.equals(((TextView) view.findViewById(R.id.line_one)).getText().toString())) return view;
        }
    }

    /** The header's counts and the first album of its strip. */
    private static String header(RecyclerView list) {
        Ui.layout(list);
        android.view.View header = list.findViewHolderForAdapterPosition(0).itemView;
        // The album strip may have no adapter or no items yet; then the text ends in "null", and
        // the waits keep polling.
        RecyclerView.Adapter albums = ((RecyclerView) header.findViewById(R.id.albumlist)).getAdapter();
        // For example, count text "2 Albums | 3 songs" plus a space plus the album Afterglow gives
        // the string the first wait expects.
        return ((TextView) header.findViewById(R.id.cur_artist)).getText() + " "
                + (albums == null || albums.getItemCount() == 0 ? null : ((ArtistAlbumsAdapter) albums).getItem(0).getAlbum());
    }
}
