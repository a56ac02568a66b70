/*
 * Sends one implicit broadcast with the action net.jjc1138.android.scrobbler.action.MUSIC_STATUS
 * through the caller's Context. It reports whether music is playing and which track, with its
 * length in seconds, and keeps no state between calls.
 */
package us.syvitro.marine.broadcast;

import android.content.Context;
import android.content.Intent;

/**
 * Broadcast to be used with ScrobbleDroid App.
 *
 */
public final class ScrobblerBroadcast {
    public static void sendMusicStatus(Context context, boolean playing, String artist, String album, String track,
                                       int secs) {
        Intent intent = new Intent("net.jjc1138.android.scrobbler.action.MUSIC_STATUS");

        intent.putExtra("playing", playing);
        intent.putExtra("artist", artist);
        intent.putExtra("album", album);
        intent.putExtra("track", track);
        intent.putExtra("secs", secs);

        context.sendBroadcast(intent);
    }
}
