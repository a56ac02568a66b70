package us.syvitro.marine.activities;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import us.syvitro.ellipse.R;
import us.syvitro.marine.helpers.MusicUtils;
import us.syvitro.testing.TestMusic;
import us.syvitro.testing.Ui;

/** The artist page (J21): the artist's songs under the album strip; a tapped song plays. */
@RunWith(RobolectricTestRunner.class)
public class BrowseAlbumActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void artistPageListsTheArtistsSongsAndPlaysATappedOne() throws Exception {
        File dir = new File(context.getFilesDir(), "Music");
        File solo = TestMusic.makeLibrary(dir)[2];
        TestMusic.installMediaStore().scan(dir);
        Ui.bindMusicService(RuntimeEnvironment.getApplication());
        long songId;
        long artistId;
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
        // Header plus "Evening" and "Solo".
        Ui.waitFor(() -> list.getAdapter().getItemCount() == 3 && activity.getPlayback() != null);
        Ui.layout(list);
        int row = "Solo".equals(((TextView) list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.line_one)).getText().toString()) ? 1 : 2;
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        Ui.waitFor(() -> MusicUtils.getAudioId(activity.getPlayback()) == songId);
        assertEquals(2, MusicUtils.getQueueSize(activity.getPlayback()));
    }
}
