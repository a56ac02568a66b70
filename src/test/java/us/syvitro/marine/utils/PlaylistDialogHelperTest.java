package us.syvitro.marine.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import us.syvitro.testing.TestMusic;

/** The playlist dialogs writing the media store stand-in's playlist tables. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistDialogHelperTest {
    private AppCompatActivity activity;
    private long morning;
    private long evening;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        File dir = new File(activity.getFilesDir(), "Music");
        TestMusic.makeLibrary(dir);
        TestMusic.installMediaStore().scan(dir);
        morning = songId("Morning");
        evening = songId("Evening");
    }

    private long songId(String title) {
        try (Cursor c = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "title = ?", new String[]{title}, null)) {
            assertTrue(c.moveToFirst());
            return c.getLong(0);
        }
    }

    private List<String> playlistNames() {
        List<String> names = new ArrayList<>();
        try (Cursor c = activity.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "name"}, null, null, null)) {
            while (c.moveToNext()) {
                names.add(c.getString(1));
            }
        }
        return names;
    }

    private long playlistId(String name) {
        try (Cursor c = activity.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "name = ?", new String[]{name}, null)) {
            assertTrue(c.moveToFirst());
            return c.getLong(0);
        }
    }

    private List<Long> members(long playlistId) {
        List<Long> ids = new ArrayList<>();
        try (Cursor c = activity.getContentResolver().query(
                MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                new String[]{"audio_id"}, null, null, "play_order")) {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
            }
        }
        return ids;
    }

    private static void typeAndConfirm(MaterialDialog dialog, String text) {
        dialog.show();
        if (text != null) {
            dialog.getInputEditText().setText(text);
        }
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void createsFillsRenamesAndDeletesAPlaylist() {
        typeAndConfirm((MaterialDialog) PlaylistDialogHelper.createDialog(activity), "Road trip");
        long id = playlistId("Road trip");

        PlaylistDialogHelper.addTracks(activity, new long[]{morning, evening}, id);
        PlaylistDialogHelper.removeTrack(activity, morning, id);
        PlaylistDialogHelper.addTracks(activity, new long[]{morning}, id);
        assertEquals(java.util.Arrays.asList(evening, morning), members(id));

        typeAndConfirm((MaterialDialog) PlaylistDialogHelper.renameDialog(activity, id, "Road trip"), "Night drive");
        assertEquals(java.util.Collections.singletonList("Night drive"), playlistNames());

        final boolean[] deleted = {false};
        typeAndConfirm((MaterialDialog) PlaylistDialogHelper.deletePlaylistDialog(activity, id, "Night drive",
                new PlaylistDialogHelper.OnDeleteListener() {
                    @Override
                    public void onDeleted() {
                        deleted[0] = true;
                    }
                }), null);
        assertTrue(deleted[0]);
        assertTrue(playlistNames().isEmpty());
    }

    @Test
    public void theChooserAddsToAnExistingPlaylistOrANewOne() {
        ContentValues values = new ContentValues();
        values.put("name", "Jazz");
        Uri jazz = activity.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        long jazzId = Long.parseLong(jazz.getLastPathSegment());

        // Entry 0 makes a new playlist, the existing ones follow by name.
        PlaylistDialogHelper.addToPlaylist(activity, new long[]{morning, evening});
        pick(1);
        assertEquals(java.util.Arrays.asList(morning, evening), members(jazzId));

        PlaylistDialogHelper.addSongToPlaylist(activity, evening);
        pick(0);
        typeAndConfirm((MaterialDialog) ShadowDialog.getLatestDialog(), "Blues");
        assertEquals(java.util.Collections.singletonList(evening), members(playlistId("Blues")));
    }

    private static void pick(int position) {
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog chooser = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = chooser.getRecyclerView();
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
