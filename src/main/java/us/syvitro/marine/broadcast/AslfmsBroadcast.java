/*
 * Packs one playback update into an implicit broadcast with the fixed action
 * com.adam.aslfms.notify.playstatechanged and sends it through the caller's Context. Each call
 * sends exactly one broadcast, and nothing is stored between calls.
 */
package us.syvitro.marine.broadcast;

import android.content.Context;
import android.content.Intent;

/**
 * Broadcast to be used with SimpleLastFM App.
 *
 */
public final class AslfmsBroadcast {

    /**
     * The state extra carries the int exactly as given, and sendPlayStateChanged does not check
     * that it is one of these four values.
     */
    public static int STATE_STOPPED = 0;
    public static int STATE_STARTED = 1;
    public static int STATE_RESUMED = 2;
    public static int STATE_PAUSED = 3;

    public static void sendPlayStateChanged(Context context, int state, String artist, String album, String track,
                                            int duration, String appPackage) {
        Intent intent = new Intent("com.adam.aslfms.notify.playstatechanged");

        intent.putExtra("state", state);
        // The app name is fixed, while the package comes from the caller, so a receiver sees
        // "Marine" whatever package is passed.
        intent.putExtra("app-name", "Marine");
        intent.putExtra("app-package", appPackage);
        intent.putExtra("artist", artist);
        intent.putExtra("album", album);
        intent.putExtra("track", track);
        intent.putExtra("duration", duration);

        context.sendBroadcast(intent);
    }

}
