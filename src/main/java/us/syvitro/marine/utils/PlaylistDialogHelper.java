/*
 * Builds Material dialogs whose callbacks write straight to the media provider's playlist and
 * playlist-member tables. Every add-to-playlist entry point reduces its input to an array of audio
 * ids and passes it to showAddToPlaylist. The chooser either opens the create dialog carrying
 * those ids or calls addTracks, and both routes append rows through insertMembers. Create and
 * rename share NameInput, which tells them apart by a negative playlist id. Provider errors are
 * logged and swallowed, and each completed action then calls notifyPlaylistChanged, so screens
 * reload even when nothing changed.
 */
package us.syvitro.marine.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

import us.syvitro.ellipse.R;
import us.syvitro.util.DialogUtils;
import us.syvitro.util.MediaQueries;

/**
 * Add-to-playlist chooser and the create, rename and delete playlist dialogs. Everything is
 * written to the media provider's playlist tables; screens are told through the
 * "Main1.UPDATE_PLAYLIST_INTENT" (playlist list) and "Main1.UPDATE_PLAYLIST_TRACK" (members)
 * broadcasts.
 */
public final class PlaylistDialogHelper {

    private static final String TAG = "PlaylistDialogHelper";

    private PlaylistDialogHelper() {
    }

    /** Called after a playlist was deleted from its own screen. */
    public interface OnDeleteListener {
        void onDeleted();
    }

    // ---------------------------------------------------------------------------------------
    // Add to playlist: one track, several tracks, an album, an artist

    /** Shows the chooser: "new playlist" first, then the existing playlists by name. */
    public static void showAddToPlaylist(final Activity activity, final long[] ids) {
        // A null or empty selection opens no dialog, so an album or category that resolved to no
        // songs is silently ignored.
        if (activity == null || ids == null || ids.length == 0) {
            return;
        }
        final List<Long> playlistIds = new ArrayList<Long>();
        final List<String> names = new ArrayList<String>();
        // The "New playlist" entry sits at index 0 with the sentinel id -1, keeping names and
        // playlistIds index-aligned. For example, playlists A (id 7) and B (id 3) give names [New
        // playlist, A, B] and ids [-1, 7, 3]; tapping position 2 adds to playlist 3.
        names.add("New playlist");
        playlistIds.add(-1L);
        Cursor cursor = null;
        try {
            // Rows come back sorted by name; column 0 is the id and column 1 the name, matching
            // the reads below.
            cursor = activity.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME},
                    null, null, MediaStore.Audio.Playlists.NAME);
            while (cursor != null && cursor.moveToNext()) {
                playlistIds.add(cursor.getLong(0));
                names.add(cursor.getString(1));
            }
        } catch (Exception e) {
            // On a failed query only the "New playlist" entry remains, so the chooser still opens
            // and creating a playlist still works.
            Log.w(TAG, "playlists not read", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        DialogUtils.showDialogSafely(activity, new MaterialDialog.Builder(activity)
                .title(R.string.add_to_playlist)
                .items(names)
                .itemsCallback(new ChooserCallback(activity, ids, playlistIds))
                .negativeText(R.string.cancel)
                .build());
    }

    /**
     * Holds the ids and the id list from the moment the chooser was built, so a playlist created
     * elsewhere meanwhile is not offered.
     */
    private static final class ChooserCallback implements MaterialDialog.ListCallback {
        private final Activity activity;
        private final long[] ids;
        private final List<Long> playlistIds;

        ChooserCallback(Activity activity, long[] ids, List<Long> playlistIds) {
            this.activity = activity;
            this.ids = ids;
            this.playlistIds = playlistIds;
        }

        @Override
        public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
            // The create dialog receives the same ids, so the new playlist is filled as soon as it
            // is named.
            if (position == 0) {
                DialogUtils.showDialogSafely(activity, buildCreateDialog(activity, ids));
            } else {
                addTracks(activity, ids, playlistIds.get(position));
            }
        }
    }

    /**
     * This and the other single-id variants below wrap the id in a one-element array and behave
     * identically.
     */
    public static void showAddTrackToPlaylist(Activity activity, long id) {
        showAddToPlaylist(activity, new long[]{id});
    }

    public static void showAddToPlaylistDialog(Activity activity, long id) {
        showAddToPlaylist(activity, new long[]{id});
    }

    public static void showPlaylistDialog(Activity activity, long id) {
        showAddToPlaylist(activity, new long[]{id});
    }

    public static void addSongToPlaylist(Activity activity, long id) {
        showAddToPlaylist(activity, new long[]{id});
    }

    public static void addTrackToPlaylist(Activity activity, long id) {
        showAddToPlaylist(activity, new long[]{id});
    }

    /** A library row's collection: favourites, history, most played or a playlist. */
    public static void addToPlaylistDialog(Activity activity, long collectionId) {
        // The collection id is resolved to song ids by MediaQueries.getSongIdsByCategory; a null
        // or empty result opens nothing.
        showAddToPlaylist(activity, MediaQueries.getSongIdsByCategory(activity, collectionId));
    }

    public static void addToPlaylist(Activity activity, long id) {
        showAddToPlaylist(activity, new long[]{id});
    }

    public static void addToPlaylist(Activity activity, long[] ids) {
        showAddToPlaylist(activity, ids);
    }

    public static void addSongsToPlaylist(Activity activity, long[] ids) {
        showAddToPlaylist(activity, ids);
    }

    public static void addAllToPlaylist(Activity activity, long[] ids) {
        showAddToPlaylist(activity, ids);
    }

    public static void addTracksDialog(Activity activity, long[] ids) {
        showAddToPlaylist(activity, ids);
    }

    public static void showForSongs(Activity activity, long[] ids) {
        showAddToPlaylist(activity, ids);
    }

    public static void showForAlbum(Activity activity, long albumId) {
        // Album songs are resolved first; the dialog then works on that fixed array.
        showAddToPlaylist(activity, MediaQueries.getSongIdsByAlbum(activity, albumId));
    }

    public static void addAlbumToPlaylist(Activity activity, long albumId) {
        showForAlbum(activity, albumId);
    }

    public static void showAddArtistToPlaylist(Activity activity, long artistId) {
        showAddToPlaylist(activity, MediaQueries.getSongIdsByArtist(activity, artistId));
    }

    public static void addArtistToPlaylist(Activity activity, long artistId) {
        showAddArtistToPlaylist(activity, artistId);
    }

    /**
     * Appends ids to the playlist (after its last member) and says how many were added.
     */
    public static void addTracks(Activity activity, long[] ids, Long playlistId) {
        // An empty ids array passes this check, so the toast can report 0.
        if (activity == null || ids == null || playlistId == null) {
            return;
        }
        int added = insertMembers(activity.getContentResolver(), playlistId, ids);
        // The count is what bulkInsert reported, or 0 when the insert threw.
        Toast.makeText(activity, activity.getString(R.string.add_to_playlist) + ": " + added,
                Toast.LENGTH_SHORT).show();
        // Broadcasts even when nothing was added.
        notifyPlaylistChanged(activity);
    }

    private static int insertMembers(ContentResolver resolver, long playlistId, long[] ids) {
        // Member rows live under the playlist's own URI on the "external" volume.
        Uri members = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        int base = 0;
        Cursor cursor = null;
        try {
            // Sorting PLAY_ORDER descending puts the highest order in the first row, and base
            // becomes that value plus one so new rows follow the last member. For example, orders
            // 0, 1 and 4 give base 5, and three ids get orders 5, 6 and 7. An empty playlist or a
            // failed read leaves base at 0.
            cursor = resolver.query(members, new String[]{MediaStore.Audio.Playlists.Members.PLAY_ORDER},
                    null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER + " DESC");
            if (cursor != null && cursor.moveToFirst()) {
                base = cursor.getInt(0) + 1;
            }
        } catch (Exception e) {
            Log.w(TAG, "members not read", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        ContentValues[] rows = new ContentValues[ids.length];
        // Each id gets its own row in array order, so duplicate ids become separate members.
        for (int i = 0; i < ids.length; i++) {
            rows[i] = new ContentValues(2);
            rows[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, ids[i]);
            rows[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, base + i);
        }
        try {
            // Returns the provider's inserted-row count; any failure returns 0 instead of
            // propagating.
            return resolver.bulkInsert(members, rows);
        } catch (Exception e) {
            Log.w(TAG, "members not added", e);
            return 0;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Remove tracks

    public static void removeTrack(Activity activity, long trackId, Long playlistId) {
        // A null playlist id is ignored without any broadcast.
        if (activity == null || playlistId == null) {
            return;
        }
        try {
            // Matches on AUDIO_ID, so every copy of the track in the playlist is removed, not just
            // one position.
            activity.getContentResolver().delete(
                    MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                    MediaStore.Audio.Playlists.Members.AUDIO_ID + " = ?", new String[]{String.valueOf(trackId)});
        } catch (Exception e) {
            Log.w(TAG, "member not removed", e);
        }
        // Broadcasts whether or not the delete succeeded.
        notifyPlaylistChanged(activity);
    }

    public static void removeFromPlaylist(Activity activity, long trackId, Long playlistId) {
        removeTrack(activity, trackId, playlistId);
    }

    // ---------------------------------------------------------------------------------------
    // Create, rename, delete

    public static Dialog createDialog(Activity activity) {
        // Null ids means the new playlist starts empty.
        return buildCreateDialog(activity, null);
    }

    public static Dialog createNewPlaylistDialog(Activity activity) {
        return buildCreateDialog(activity, null);
    }

    /** Asks for a name and creates the playlist; ids (may be null) go into it. */
    static Dialog buildCreateDialog(final Activity activity, final long[] ids) {
        // Empty input is disallowed by the dialog, and the -1 id makes NameInput create instead of
        // rename.
        return new MaterialDialog.Builder(activity)
                .title("New playlist")
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                .input(null, null, false, new NameInput(activity, -1, ids))
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .build();
    }

    public static Dialog renameDialog(Activity activity, long playlistId, String name) {
        // The field is prefilled with the current name; the null ids mean a rename never adds
        // members.
        return new MaterialDialog.Builder(activity)
                .title("Rename playlist")
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                .input(null, name, false, new NameInput(activity, playlistId, null))
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .build();
    }

    public static Dialog renamePlaylistDialog(Activity activity, long playlistId, String name) {
        return renameDialog(activity, playlistId, name);
    }

    /** Creates (playlistId -1) or renames a playlist with the typed name. */
    private static final class NameInput implements MaterialDialog.InputCallback {
        private final Activity activity;
        private final long playlistId;
        private final long[] ids;

        NameInput(Activity activity, long playlistId, long[] ids) {
            this.activity = activity;
            this.playlistId = playlistId;
            this.ids = ids;
        }

        @Override
        public void onInput(MaterialDialog dialog, CharSequence input) {
            // A null input is treated as empty and the text is trimmed, so a name of only spaces
            // passes the dialog's empty check but is rejected here.
            String name = input == null ? "" : input.toString().trim();
            if (TextUtils.isEmpty(name)) {
                // Returns before any write and sends no broadcast.
                return;
            }
            ContentResolver resolver = activity.getContentResolver();
            ContentValues values = new ContentValues(1);
            values.put(MediaStore.Audio.Playlists.NAME, name);
            try {
                if (playlistId < 0) {
                    // The returned URI ends in the new row's id, parsed below to attach the ids; a
                    // null URI means no members are added.
                    Uri uri = resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
                    if (uri != null && ids != null && ids.length > 0) {
                        // A non-numeric last segment throws NumberFormatException, which the catch
                        // below logs like any other provider error.
                        insertMembers(resolver, Long.parseLong(uri.getLastPathSegment()), ids);
                    }
                } else {
                    // Renames by matching _ID; an id with no row updates nothing.
                    resolver.update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values,
                            MediaStore.Audio.Playlists._ID + " = ?", new String[]{String.valueOf(playlistId)});
                }
            } catch (Exception e) {
                Log.w(TAG, "playlist not saved", e);
            }
            // Sent after both a create and a rename, including a failed one.
            notifyPlaylistChanged(activity);
        }
    }

    public static Dialog deleteDialog(Activity activity, long playlistId, String name) {
        // No listener, so nothing is told after the delete beyond the broadcasts.
        return deletePlaylistDialog(activity, playlistId, name, null);
    }

    public static Dialog deletePlaylistDialog(Activity activity, long playlistId, String name) {
        return deletePlaylistDialog(activity, playlistId, name, null);
    }

    /**
     * The long-id overloads autobox into this Long parameter.
     */
    public static Dialog deletePlaylistDialog(final Activity activity, final Long playlistId, String name,
                                              final OnDeleteListener listener) {
        return new MaterialDialog.Builder(activity)
                .title("Delete playlist")
                .content(name == null ? "" : name)
                .positiveText(R.string.delete)
                .negativeText(R.string.cancel)
                .onPositive(new DeleteCallback(activity, playlistId, listener))
                .build();
    }

    private static final class DeleteCallback implements MaterialDialog.SingleButtonCallback {
        private final Activity activity;
        private final Long playlistId;
        private final OnDeleteListener listener;

        DeleteCallback(Activity activity, Long playlistId, OnDeleteListener listener) {
            this.activity = activity;
            this.playlistId = playlistId;
            this.listener = listener;
        }

        @Override
        public void onClick(MaterialDialog dialog, DialogAction which) {
            // A null id closes the dialog without deleting, broadcasting or calling the listener.
            if (playlistId == null) {
                return;
            }
            try {
                activity.getContentResolver().delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                        MediaStore.Audio.Playlists._ID + " = ?", new String[]{String.valueOf(playlistId)});
            } catch (Exception e) {
                Log.w(TAG, "playlist not deleted", e);
            }
            // The listener runs after the broadcasts and regardless of whether the delete
            // succeeded.
            notifyPlaylistChanged(activity);
            if (listener != null) {
                listener.onDeleted();
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // Refresh

    /** Tells the playlist list and the open playlist screens to reload. */
    public static void notifyPlaylistChanged(Context context) {
        // Both actions are sent every time, one for the playlist list and one for member lists,
        // since a change can affect either.
        context.sendBroadcast(new Intent("Main1.UPDATE_PLAYLIST_INTENT"));
        context.sendBroadcast(new Intent("Main1.UPDATE_PLAYLIST_TRACK"));
    }

    /**
     * Same as notifyPlaylistChanged.
     */
    public static void refreshPlaylists(Context context) {
        notifyPlaylistChanged(context);
    }
}
