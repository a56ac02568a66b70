/*
 * Creates playlists directly through the ContentResolver and opens PlaylistTrackActivity on them
 * with the id, name and song count as extras. The first test checks track order, that a touch drag
 * pauses Picasso's "picasso_tag" requests and resumes them afterwards, that a move made under A-Z
 * sorting leaves the stored order unchanged, and removal through the row popup. The second starts
 * from an empty playlist, follows the add-tracks button into AddTracksToPlaylistActivity, narrows
 * its list by search, and checks that a tap stores the song and updates the playlist page.
 */
package us.syvitro.marine.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import us.syvitro.ellipse.R;
import us.syvitro.marine.adapter.QueueAdapter;
import us.syvitro.marine.image.ImageLoader;
import us.syvitro.testing.TestMusic;
import us.syvitro.testing.Ui;
import us.syvitro.util.MediaQueries;

/** A playlist's page (J23) and its add-tracks screen (J24), on a media store playlist. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTrackActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();
    /**
     * Media store ids of the TestMusic files, in the order makeLibrary returned the files; set
     * fresh for each test by scan.
     */
    private long[] songs;

    @Before
    public void scan() throws Exception {
        File dir = new File(context.getFilesDir(), "Music");
        File[] files = TestMusic.makeLibrary(dir);
        TestMusic.installMediaStore().scan(dir);
        songs = new long[files.length];
        // Each file is found by its _data path, which assumes every file was scanned; an unscanned
        // one makes getLong fail on an empty cursor.
        for (int i = 0; i < files.length; i++) {
            try (Cursor c = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"},
                    "_data = ?", new String[]{files[i].getPath()}, null)) {
                c.moveToFirst();
                songs[i] = c.getLong(0);
            }
        }
    }

    /**
     * Inserts the playlist row, then one member row per id with play_order equal to its index, so
     * argument order is play order. For example, playlist("Road", songs[2], songs[0]) stores
     * songs[2] at 0 and songs[0] at 1. With no members, the playlist is empty.
     */
    private long playlist(String name, long... members) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, name);
        long id = ContentUris.parseId(resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values));
        for (int i = 0; i < members.length; i++) {
            values = new ContentValues();
            values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, members[i]);
            values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, i);
            resolver.insert(MediaStore.Audio.Playlists.Members.getContentUri("external", id), values);
        }
        return id;
    }

    /**
     * Counts the playlist's member rows as the media store now holds them, independent of what the
     * screen shows.
     */
    private int members(long playlistId) {
        try (Cursor c = resolver.query(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID}, null, null, null)) {
            return c.getCount();
        }
    }

    /**
     * The songs parameter hides the field of the same name and is passed only as the no_of_songs
     * extra.
     */
    private PlaylistTrackActivity open(long id, String name, int songs) {
        return Robolectric.buildActivity(PlaylistTrackActivity.class, new Intent(context, PlaylistTrackActivity.class)
                .putExtra("playlist_id", id).putExtra("playlist", name).putExtra("no_of_songs", songs)).setup().get();
    }

    @Test
    public void playlistShowsItsTracksAndRemovesOneFromIt() throws Exception {
        // Road plays songs[2] then songs[0]; the check below expects Solo, the title of songs[2],
        // in the first row.
        long road = playlist("Road", songs[2], songs[0]);
        PlaylistTrackActivity activity = open(road, "Road", 2);
        final RecyclerView list = activity.findViewById(R.id.recyclerview_items);
        Ui.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        Ui.layout(list);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Solo", ((TextView) first.findViewById(R.id.line_one)).getText().toString());

        // Artwork requests wait while the list is dragged and go on once it is idle again.
        java.lang.reflect.Field field = Picasso.class.getDeclaredField("dispatcher");
        field.setAccessible(true);
        Object dispatcher = field.get(ImageLoader.getInstance(activity).getPicasso());
        field = dispatcher.getClass().getDeclaredField("pausedTags");
        field.setAccessible(true);
        final java.util.Set<?> paused = (java.util.Set<?>) field.get(dispatcher);
        // Moving 200 pixels down within 10 ms of the press is taken as a drag, which should pause
        // loading under "picasso_tag".
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200, 300, 0));
        Ui.waitFor(() -> paused.contains("picasso_tag"));
        // Lifting the finger lets the list go idle, after which the tag must leave the paused set.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 200, 300, 0));
        Ui.waitFor(() -> !paused.contains("picasso_tag"));

        // Dragged while sorted by title, a row moves on screen only; the stored order stays.
        shadowOf(activity).clickMenuItem(R.id.menu_sort_by_az);
        Ui.waitFor(() -> "Morning".equals(title(list, 0)));
        // Moves the first row to position 1 on the QueueAdapter found inside the list's adapter
        // wrappers.
        WrapperAdapterUtils.findWrappedAdapter(list.getAdapter(), QueueAdapter.class).onMoveItem(0, 1);
        // The stored play order is still songs[2], songs[0] after the move.
        assertArrayEquals(new long[]{songs[2], songs[0]}, MediaQueries.getSongIdsByCategory(context, road));
        // Default order puts Solo back on top, matching play order.
        shadowOf(activity).clickMenuItem(R.id.menu_sort_by_default);
        Ui.waitFor(() -> "Solo".equals(title(list, 0)));

        // The row is fetched again because re-sorting can rebind the holders.
        first = list.findViewHolderForAdapterPosition(0).itemView;
        first.findViewById(R.id.optionbutton).performClick();
        Ui.clickPopupItem(activity, R.string.remove_from_playlist);
        // Removing one of the two tracks leaves one member row.
        assertEquals(1, members(road));
    }

    @Test
    public void emptyPlaylistOffersAddTracksWhereATapAddsTheSong() throws Exception {
        // With no members, the page shows the empty text and the add-tracks button.
        long road = playlist("Road");
        final PlaylistTrackActivity activity = open(road, "Road", 0);
        Ui.waitFor(() -> activity.findViewById(R.id.btn_add_tracks).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.no_tracks_found),
                ((TextView) activity.findViewById(R.id.empty)).getText().toString());
        activity.findViewById(R.id.btn_add_tracks).performClick();
        // The button starts AddTracksToPlaylistActivity; its intent is reused to build that screen
        // below, so it carries whatever extras the page put in.
        Intent addTracks = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddTracksToPlaylistActivity.class.getName(), addTracks.getComponent().getClassName());

        AddTracksToPlaylistActivity picker = Robolectric.buildActivity(AddTracksToPlaylistActivity.class, addTracks)
                .setup().get();
        final RecyclerView list = picker.findViewById(R.id.songs_list);
        // The picker first lists all three library songs.
        Ui.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        ((EditText) picker.findViewById(R.id.edt_search)).setText("Sol");
        // "Sol" narrows the picker's list to one song.
        Ui.waitFor(() -> list.getAdapter().getItemCount() == 1);
        Ui.layout(list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The tap writes the member row, possibly after a delay, so the test waits rather than
        // checking once.
        Ui.waitFor(() -> members(road) == 1);
        // The playlist page lists the new track through its drag and swipe wrappers.
        final RecyclerView tracks = activity.findViewById(R.id.recyclerview_items);
        // The playlist page, still alive behind the picker, reloads to show the one new track.
        Ui.waitFor(() -> tracks.getAdapter().getItemCount() == 1);
        assertFalse(tracks.getAdapter() instanceof QueueAdapter);
    }

    /**
     * Lays the list out first so the holder at position exists; throws if position is not bound
     * after layout.
     */
    private static String title(RecyclerView list, int position) {
        Ui.layout(list);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.line_one))
                .getText().toString();
    }
}
