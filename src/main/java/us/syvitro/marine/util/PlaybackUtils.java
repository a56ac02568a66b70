package us.syvitro.marine.util;

import android.os.RemoteException;

import us.syvitro.marine.service.IMusicService;

/**
 * Queue and track helpers for the loaders. A null service gives empty answers.
 */
public final class PlaybackUtils {

    private PlaybackUtils() {
    }

    /** The rating of the current track (a Float, 0 when unrated or unbound). */
    public static Object getRating(IMusicService service) {
        if (service != null) {
            try {
                return service.getRating();
            } catch (RemoteException ignored) {
            }
        }
        return 0f;
    }

    /** File path of the current track, null when nothing is loaded. */
    public static String getCurrentSongPath(IMusicService service) {
        if (service != null) {
            try {
                return service.getPath();
            } catch (RemoteException ignored) {
            }
        }
        return null;
    }

    /** The queue's ids in play order, never null. */
    public static long[] getPlaybackSongIds(IMusicService service) {
        if (service != null) {
            try {
                long[] ids = service.getQueue();
                if (ids != null) {
                    return ids;
                }
            } catch (RemoteException ignored) {
            }
        }
        return new long[0];
    }

    /** Removes every copy of id from the queue and returns how many went. */
    public static int removeSongFromPlayback(IMusicService service, long id, boolean notify) {
        if (service != null) {
            try {
                return service.removeTrack(id, notify);
            } catch (RemoteException ignored) {
            }
        }
        return 0;
    }
}
