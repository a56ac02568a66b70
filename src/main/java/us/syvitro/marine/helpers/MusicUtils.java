/*
 * Gives screens static calls onto the bound playback service, so they never deal with binding or
 * RemoteException themselves. bindPlayback starts MusicService, then binds to it and returns a
 * PlaybackConnection token; unbindPlayback later takes that token back, and connect and disconnect
 * are aliases for the pair. Each queue call reaches open, which turns an action code into enqueue,
 * shuffleAll or open on the service. Each getter returns a fixed fallback when the service is null
 * or the call fails: false, 0, -1, null, an empty array or 1f. deleteIds handles each id in turn
 * across the media store, the queue, the favourites table and the file, then sends one refresh
 * broadcast and one toast.
 */
package us.syvitro.marine.helpers;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

import us.syvitro.db.FavoritesDb;
import us.syvitro.ellipse.R;
import us.syvitro.marine.service.MusicService;
import us.syvitro.marine.service.IMusicService;

/**
 * Static front-end to the bound playback service. Every call tolerates a null service (before the
 * bind or under another host) and swallows RemoteException, answering with a neutral value.
 */
public final class MusicUtils {

    /**
     * Tag for the warnings logged by the binding calls, open and deleteIds.
     */
    private static final String TAG = "MusicUtils";

    /** Action codes of the (ids, action, position) calls. */
    public static final int PLAY_NOW = 0;
    /**
     * PLAY_NEXT and ADD_TO_QUEUE are handed unchanged to service.enqueue as its action argument,
     * so these values must agree with what the service reads there.
     */
    public static final int PLAY_NEXT = 1;
    public static final int ADD_TO_QUEUE = 2;
    /**
     * SHUFFLE is routed to shuffleAll. PLAY_NOW and any code outside 0..3 fall to the default
     * branch of open.
     */
    public static final int SHUFFLE = 3;

    /**
     * The class has no instances; every member is static.
     */
    private MusicUtils() {
    }

    /** What bindPlayback/connect hand back, to be given to unbindPlayback/disconnect. */
    public static final class PlaybackConnection {
        /**
         * The wrapper that made the bind; unbinding must go through this same wrapper.
         */
        final ContextWrapper wrapper;
        final ServiceConnection connection;

        /**
         * Package-private, so only the binding code here creates tokens.
         */
        PlaybackConnection(ContextWrapper wrapper, ServiceConnection connection) {
            this.wrapper = wrapper;
            this.connection = connection;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Binding

    /**
     * Starts the service (so it outlives the screen) and binds to it. The extras of args go along
     * with the bind intent. Returns null if the bind fails.
     */
    public static PlaybackConnection bindPlayback(Context context, ServiceConnection connection, Intent args) {
        ContextWrapper wrapper = new ContextWrapper(context);
        // Only this bind intent carries the extras; the start intent below is a fresh one without
        // them.
        Intent intent = new Intent(wrapper, MusicService.class);
        // If args is null or has no extras, the bind intent stays plain.
        if (args != null && args.getExtras() != null) {
            intent.putExtras(args.getExtras());
        }
        try {
            // Starting comes before binding. If starting is refused, the exception is logged and
            // the bind still goes ahead.
            wrapper.startService(new Intent(wrapper, MusicService.class));
        } catch (IllegalStateException e) {
            // Not allowed from the background (Android 8+); binding alone still works.
            Log.w(TAG, "service not started", e);
        }
        // BIND_AUTO_CREATE creates the service if it is not running, so the bind works even when
        // the start above threw.
        if (wrapper.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            return new PlaybackConnection(wrapper, connection);
        }
        // A failed bind gives null, and unbindPlayback treats a null token as a no-op.
        return null;
    }

    /**
     * Unbinds through the wrapper and connection held in the token, not through the context
     * argument.
     */
    public static void unbindPlayback(Context context, PlaybackConnection token) {
        if (token == null) {
            return;
        }
        try {
            // unbindService throws IllegalArgumentException for a connection that is not
            // registered, for example when the same token is released twice. Here that is logged
            // and not rethrown.
            token.wrapper.unbindService(token.connection);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "not bound", e);
        }
    }

    /**
     * Same behaviour as bindPlayback, including the null return on failure.
     */
    public static PlaybackConnection connect(Context context, ServiceConnection connection, Intent args) {
        return bindPlayback(context, connection, args);
    }

    /**
     * Same behaviour as unbindPlayback.
     */
    public static void disconnect(Context context, PlaybackConnection token) {
        unbindPlayback(context, token);
    }

    // ---------------------------------------------------------------------------------------
    // Opening and queueing: (service, ids, action, position); action 0 plays ids from position,
    // 1 puts them after the current track, 2 adds them at the end, 3 plays them shuffled.

    public static void open(IMusicService service, long[] ids, int action, int position) {
        // A null service, null ids or empty ids do nothing, so the service is never sent an empty
        // list.
        if (service == null || ids == null || ids.length == 0) {
            return;
        }
        try {
            // position is read only in the default branch. For example, action 1 with ids {5, 7}
            // becomes enqueue({5, 7}, 1), and position is ignored. Action 0, or an unknown code
            // such as 9, becomes open(ids, position).
            switch (action) {
                case PLAY_NEXT:
                    service.enqueue(ids, PLAY_NEXT);
                    break;
                case ADD_TO_QUEUE:
                    service.enqueue(ids, ADD_TO_QUEUE);
                    break;
                case SHUFFLE:
                    service.shuffleAll(ids);
                    break;
                default:
                    service.open(ids, position);
                    break;
            }
        } catch (RemoteException e) {
            // A failed call is only logged, and the caller gets no sign that it failed.
            Log.w(TAG, "open failed", e);
        }
    }

    /** Adds ids at the end of the queue. */
    public static void enqueue(IMusicService service, Activity activity, long[] ids) {
        // Passes 0 as position, which ADD_TO_QUEUE never reads.
        open(service, ids, ADD_TO_QUEUE, 0);
    }

    /**
     * playSongs and the eight methods after it pass their arguments unchanged to open. They
     * therefore share its rules for null service, empty ids and action codes.
     */
    public static void playSongs(IMusicService service, long[] ids, int action, int position) {
        open(service, ids, action, position);
    }

    public static void queueSongs(IMusicService service, long[] ids, int action, int position) {
        open(service, ids, action, position);
    }

    public static void queueTracks(IMusicService service, long[] ids, int action, int position) {
        open(service, ids, action, position);
    }

    public static void playTracks(IMusicService service, long[] ids, int action, int position) {
        open(service, ids, action, position);
    }

    public static void playOrEnqueue(IMusicService service, long[] ids, int action, int position) {
        open(service, ids, action, position);
    }

    public static void dispatchSongs(IMusicService service, long[] ids, int action, int position) {
        open(service, ids, action, position);
    }

    public static void executeAction(IMusicService service, long[] ids, int action, int position) {
        open(service, ids, action, position);
    }

    public static void playAll(IMusicService service, long[] ids, int action, int position) {
        open(service, ids, action, position);
    }

    public static void playIds(IMusicService service, long[] ids, int action, int position) {
        open(service, ids, action, position);
    }

    // ---------------------------------------------------------------------------------------
    // Transport

    public static boolean isPlaying(IMusicService service) {
        // Returns false when unbound or when the call fails, so a disconnected screen shows the
        // paused state.
        if (service != null) {
            try {
                return service.isPlaying();
            } catch (RemoteException ignored) {
            }
        }
        return false;
    }

    public static void play(IMusicService service) {
        if (service != null) {
            try {
                // Makes the same play(false) call that togglePlayback uses to resume.
                service.play(false);
            } catch (RemoteException ignored) {
            }
        }
    }

    public static void togglePlayback(IMusicService service) {
        if (service != null) {
            try {
                // Reading the state and acting on it are two separate service calls, and the
                // choice is made from the state at the moment of reading.
                if (service.isPlaying()) {
                    service.pause();
                } else {
                    service.play(false);
                }
            } catch (RemoteException ignored) {
            }
        }
    }

    public static void next(IMusicService service) {
        if (service != null) {
            try {
                service.next();
            } catch (RemoteException ignored) {
            }
        }
    }

    public static void previous(IMusicService service) {
        if (service != null) {
            try {
                service.prev();
            } catch (RemoteException ignored) {
            }
        }
    }

    /**
     * The position argument comes before the service here. The int is widened to long for seek,
     * and seek's returned value is dropped.
     */
    public static void seekTo(int position, IMusicService service) {
        if (service != null) {
            try {
                service.seek(position);
            } catch (RemoteException ignored) {
            }
        }
    }

    /** Playback position in ms. */
    public static int getPosition(IMusicService service) {
        if (service != null) {
            try {
                // Narrowing to int holds positions up to Integer.MAX_VALUE ms, about 24.8 days.
                // Returns 0 when unbound.
                return (int) service.position();
            } catch (RemoteException ignored) {
            }
        }
        return 0;
    }

    /**
     * Same as getPosition.
     */
    public static int getPlaybackPosition(IMusicService service) {
        return getPosition(service);
    }

    /** Duration of the current track in ms. */
    public static int getDuration(IMusicService service) {
        if (service != null) {
            try {
                // Same int narrowing as getPosition. When unbound this gives 0, so callers that
                // divide position by duration must check for 0 first.
                return (int) service.duration();
            } catch (RemoteException ignored) {
            }
        }
        return 0;
    }

    public static void setVolume(IMusicService service, float volume) {
        if (service != null) {
            try {
                service.setVolume(volume);
            } catch (RemoteException ignored) {
            }
        }
    }

    public static float getVolume(IMusicService service) {
        if (service != null) {
            try {
                return service.getVolume();
            } catch (RemoteException ignored) {
            }
        }
        // The fallback is 1f, not 0 as in most getters here.
        return 1f;
    }

    // ---------------------------------------------------------------------------------------
    // Queue and modes

    public static long[] getQueue(IMusicService service) {
        if (service != null) {
            try {
                return service.getQueue();
            } catch (RemoteException ignored) {
            }
        }
        // Returns an empty array instead of null, so callers can read length or loop without a
        // null check.
        return new long[0];
    }

    public static int getQueueSize(IMusicService service) {
        if (service != null) {
            try {
                return service.getQueueSize();
            } catch (RemoteException ignored) {
            }
        }
        return 0;
    }

    public static int getQueuePosition(IMusicService service) {
        if (service != null) {
            try {
                return service.getQueuePosition();
            } catch (RemoteException ignored) {
            }
        }
        // -1 is the fallback, which is never a valid queue index.
        return -1;
    }

    /** Returns the queue index of the playing track after the move. */
    public static int moveQueueItem(IMusicService service, int from, int to) {
        if (service != null) {
            try {
                // The returned value is the playing track's index after the move, which may change
                // when the moved entry passes it.
                return service.moveQueueItem(from, to);
            } catch (RemoteException ignored) {
            }
        }
        // -1 when unbound or when the call fails.
        return -1;
    }

    /** Removes the entry at position, or every copy of songId if that entry is another song. */
    public static void removeFromQueue(IMusicService service, long songId, int position) {
        if (service == null) {
            return;
        }
        try {
            // Reads the queue first to check that the entry at position still holds songId. For
            // example, with queue {4, 9, 4}, removeFromQueue(s, 4, 2) removes only index 2.
            // removeFromQueue(s, 4, 1) removes both 4s, because index 1 holds 9.
            long[] queue = service.getQueue();
            if (position >= 0 && position < queue.length && queue[position] == songId) {
                // A range with the same first and last index removes that single entry.
                service.removeTracks(position, position);
            } else {
                // notify true lets the service restart playback if the current track is removed,
                // and tells the queue screens.
                service.removeTrack(songId, true);
            }
        } catch (RemoteException ignored) {
        }
    }

    public static int getShuffleMode(IMusicService service) {
        if (service != null) {
            try {
                return service.getShuffleMode();
            } catch (RemoteException ignored) {
            }
        }
        // 0 when unbound; the service defines what each mode value means.
        return 0;
    }

    public static int getRepeatMode(IMusicService service) {
        if (service != null) {
            try {
                return service.getRepeatMode();
            } catch (RemoteException ignored) {
            }
        }
        // 0 when unbound, the same fallback used for shuffle mode.
        return 0;
    }

    // ---------------------------------------------------------------------------------------
    // Current track

    public static long getAudioId(IMusicService service) {
        if (service != null) {
            try {
                return service.getAudioId();
            } catch (RemoteException ignored) {
            }
        }
        // -1 when unbound; the aliases below return the same value.
        return -1;
    }

    /**
     * Same as getAudioId.
     */
    public static long getCurrentSongId(IMusicService service) {
        return getAudioId(service);
    }

    /**
     * Same as getAudioId.
     */
    public static long getCurrentAudioId(IMusicService service) {
        return getAudioId(service);
    }

    public static String getTrackName(IMusicService service) {
        if (service != null) {
            try {
                return service.getTrackName();
            } catch (RemoteException ignored) {
            }
        }
        // The string getters return null when unbound, so callers must handle null before showing
        // the text.
        return null;
    }

    public static String getArtistName(IMusicService service) {
        if (service != null) {
            try {
                return service.getArtistName();
            } catch (RemoteException ignored) {
            }
        }
        return null;
    }

    public static long getArtistId(IMusicService service) {
        if (service != null) {
            try {
                return service.getArtistId();
            } catch (RemoteException ignored) {
            }
        }
        // -1 when unbound, the same fallback as the other id getters.
        return -1;
    }

    public static String getAlbumName(IMusicService service) {
        if (service != null) {
            try {
                return service.getAlbumName();
            } catch (RemoteException ignored) {
            }
        }
        return null;
    }

    public static long getAlbumId(IMusicService service) {
        if (service != null) {
            try {
                return service.getAlbumId();
            } catch (RemoteException ignored) {
            }
        }
        return -1;
    }

    public static String getTrackPath(IMusicService service) {
        if (service != null) {
            try {
                // Passes on the service's getPath value under the name getTrackPath.
                return service.getPath();
            } catch (RemoteException ignored) {
            }
        }
        return null;
    }

    public static String getArtworkId(IMusicService service) {
        if (service != null) {
            try {
                // The artwork id is a string, not a long like the other ids, and it is null when
                // unbound.
                return service.getArtworkId();
            } catch (RemoteException ignored) {
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------
    // Favourites and sleep timer

    public static boolean isFavorite(IMusicService service) {
        if (service != null) {
            try {
                return service.isFavorite();
            } catch (RemoteException ignored) {
            }
        }
        // Returns false when unbound, so the favourite mark shows as off.
        return false;
    }

    public static void toggleFavorite(IMusicService service) {
        if (service != null) {
            try {
                // Flips the state without reading it first; call isFavorite afterwards to learn
                // the new value.
                service.toggleFavorite();
            } catch (RemoteException ignored) {
            }
        }
    }

    public static boolean isSleepTimerActive(IMusicService service) {
        if (service != null) {
            try {
                return service.isSleepTimerActive();
            } catch (RemoteException ignored) {
            }
        }
        // Returns false when unbound or when the call fails.
        return false;
    }

    // ---------------------------------------------------------------------------------------
    // Effects

    public static int getAudioSession(IMusicService service) {
        if (service != null) {
            try {
                return service.getAudioSessionId();
            } catch (RemoteException ignored) {
            }
        }
        // Returns 0 when unbound or when the call fails.
        return 0;
    }

    public static boolean isEqualizerEnabled(IMusicService service) {
        if (service != null) {
            try {
                return service.isEqualizerEnabled();
            } catch (RemoteException ignored) {
            }
        }
        // The effect flags all return false when unbound, so effect switches show as off.
        return false;
    }

    public static void setEqualizerEnabled(IMusicService service, boolean enabled) {
        if (service != null) {
            try {
                service.setEqualizerEnabled(enabled);
            } catch (RemoteException ignored) {
            }
        }
    }

    /** The equalizer band covering milliHz, -1 without an equalizer. */
    public static int getBand(IMusicService service, int milliHz) {
        if (service != null) {
            try {
                // Returns -1 both when the service has no equalizer and when it is unbound or the
                // call fails.
                return service.getBand(milliHz);
            } catch (RemoteException ignored) {
            }
        }
        return -1;
    }

    public static void setBandLevel(IMusicService service, short band, int levelMb) {
        if (service != null) {
            try {
                // band and levelMb are passed through without checks; the service must handle
                // out-of-range values.
                service.setBandLevel(band, levelMb);
            } catch (RemoteException ignored) {
            }
        }
    }

    public static void setReverbPreset(IMusicService service, short preset) {
        if (service != null) {
            try {
                service.setReverbPreset(preset);
            } catch (RemoteException ignored) {
            }
        }
    }

    public static boolean isBassBoostEnabled(IMusicService service) {
        if (service != null) {
            try {
                return service.isBassBoostEnabled();
            } catch (RemoteException ignored) {
            }
        }
        return false;
    }

    public static boolean isLoudnessEnabled(IMusicService service) {
        if (service != null) {
            try {
                return service.isLoudnessEnabled();
            } catch (RemoteException ignored) {
            }
        }
        return false;
    }

    public static boolean isVirtualizerEnabled(IMusicService service) {
        if (service != null) {
            try {
                return service.isVirtualizerEnabled();
            } catch (RemoteException ignored) {
            }
        }
        return false;
    }

    public static boolean isReverbEnabled(IMusicService service) {
        if (service != null) {
            try {
                return service.isReverbEnabled();
            } catch (RemoteException ignored) {
            }
        }
        return false;
    }

    // ---------------------------------------------------------------------------------------
    // Preferences the running service applies

    public static void applySetting(IMusicService service, String key, boolean value) {
        if (service != null) {
            try {
                // The four applySetting overloads are chosen by the static type of value. For
                // example, applySetting(s, "k", 5) goes to applyIntSetting, and applySetting(s,
                // "k", 5f) goes to applyFloatSetting.
                service.applyBooleanSetting(key, value);
            } catch (RemoteException ignored) {
            }
        }
    }

    public static void applySetting(IMusicService service, String key, String value) {
        if (service != null) {
            try {
                service.applyStringSetting(key, value);
            } catch (RemoteException ignored) {
            }
        }
    }

    public static void applySetting(IMusicService service, String key, int value) {
        if (service != null) {
            try {
                service.applyIntSetting(key, value);
            } catch (RemoteException ignored) {
            }
        }
    }

    public static void applySetting(IMusicService service, String key, float value) {
        if (service != null) {
            try {
                service.applyFloatSetting(key, value);
            } catch (RemoteException ignored) {
            }
        }
    }

    public static void savePreference(IMusicService service, String key, int value) {
        // Sends the value to the running service through the int overload.
        applySetting(service, key, value);
    }

    // ---------------------------------------------------------------------------------------
    // Deleting songs

    /**
     * Deletes the songs' files and media-store rows, drops them from the queue and the play
     * statistics, and tells the library screens to reload.
     */
    public static void deleteIds(IMusicService service, Activity activity, long[] ids) {
        // A null activity or empty ids return before any broadcast or toast. A null service does
        // not stop the deletion; only the queue step is skipped.
        if (activity == null || ids == null || ids.length == 0) {
            return;
        }
        ContentResolver resolver = activity.getContentResolver();
        int deleted = 0;
        for (long id : ids) {
            // The same one-element args array serves the media-store query, the favourites delete
            // and the media-store delete.
            String[] args = {String.valueOf(id)};
            String path = null;
            Cursor cursor = null;
            try {
                cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        new String[]{"_id", "_data"}, "_id = ?", args, null);
                if (cursor != null && cursor.moveToFirst()) {
                    path = cursor.getString(1);
                }
            } catch (Exception e) {
                // If the query fails or finds no row, path stays null. The file step is then
                // skipped and the id is not counted, but the queue and row deletes still run.
                Log.w(TAG, "no row for " + id, e);
            } finally {
                if (cursor != null) {
                    // Closed in finally, so the cursor is released even when the query throws
                    // after opening it.
                    cursor.close();
                }
            }
            if (service != null) {
                try {
                    // Removes every copy from the queue before the rows and the file are deleted.
                    service.removeTrack(id, true);
                } catch (RemoteException ignored) {
                }
            }
            try {
                // Both deletes share one try block, so if the favourites delete throws, the
                // media-store row for that id is not deleted.
                FavoritesDb.getInstance(activity).getWritableDatabase().delete("favourites", "songid = ?", args);
                resolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_id = ?", args);
            } catch (Exception e) {
                Log.w(TAG, "row not deleted for " + id, e);
            }
            if (path != null) {
                File file = new File(path);
                // A file that is already gone counts as deleted. For example, with three ids, one
                // without a media-store row and one whose delete fails, the toast reads "1/3
                // deleted".
                if (!file.exists() || file.delete()) {
                    deleted++;
                }
            }
        }
        // The refresh broadcast is sent whatever the count, even when nothing was deleted.
        activity.sendBroadcast(new Intent("MusicService.REFRESH"));
        // The total shown is ids.length, so duplicate ids are counted once per occurrence.
        Toast.makeText(activity, deleted + "/" + ids.length + " deleted", Toast.LENGTH_SHORT).show();
    }

    public static void deleteSongs(IMusicService service, Activity activity, long[] ids) {
        // Same as deleteIds.
        deleteIds(service, activity, ids);
    }

    public static void deleteTracks(IMusicService service, Activity activity, long[] ids) {
        // Same as deleteIds.
        deleteIds(service, activity, ids);
    }
}
