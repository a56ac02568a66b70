package us.syvitro.marine.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import us.syvitro.ellipse.R;
import us.syvitro.marine.activities.BrowseAlbumActivity;
import us.syvitro.marine.activities.BrowseTrackActivity;
import us.syvitro.marine.activities.EqualizerActivity;
import us.syvitro.util.Toaster;

/**
 * Starts activities, showing a message instead of crashing when nothing handles the intent.
 */
public final class ActivityLauncher {

    private ActivityLauncher() {
    }

    /**
     * When no activity handles the intent, the string messageRes is shown as a toast.
     */
    public static void startActivitySafely(Activity activity, Intent intent, int messageRes) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toaster.showMessageRes(activity, messageRes, Toast.LENGTH_SHORT);
        }
    }

    public static void startActivitySafely(Activity activity, Intent intent) {
        startActivitySafely(activity, intent, R.string.no_app_found);
    }

    /**
     * Opens the app's equalizer screen.
     */
    public static void launchEqualizer(Activity activity) {
        startActivitySafely(activity, new Intent(activity, EqualizerActivity.class), R.string.no_app_found);
    }

    /**
     * The songs of an album, with the extras BrowseTrackActivity reads.
     */
    public static void openAlbum(Activity activity, String albumName, String artistName, long albumId) {
        final Intent intent = new Intent(activity, BrowseTrackActivity.class);
        intent.putExtra("album_id", albumId);
        intent.putExtra("album", albumName);
        intent.putExtra("artist", artistName);
        startActivitySafely(activity, intent, R.string.no_app_found);
    }

    /**
     * The albums of an artist, with the extras BrowseAlbumActivity reads.
     */
    public static void openArtist(Activity activity, String artistName, long artistId) {
        final Intent intent = new Intent(activity, BrowseAlbumActivity.class);
        intent.putExtra("artist_id", artistId);
        intent.putExtra("artist", artistName);
        startActivitySafely(activity, intent, R.string.no_app_found);
    }
}
