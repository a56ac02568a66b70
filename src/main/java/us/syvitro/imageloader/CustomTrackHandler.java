package us.syvitro.imageloader;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import us.syvitro.util.ArtworkLoader;
import us.syvitro.util.AppSettings;

/**
 * Serves a track's album artwork ("custom:;2;albumArtUri;artist;album"): the media store album
 * art and the cached or downloaded online cover, tried in the order the prefer-online setting
 * gives.
 */
public final class CustomTrackHandler extends RequestHandler {

    private final Context context;

    public CustomTrackHandler(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean canHandleRequest(Request data) {
        return ArtworkKeys.typeOf(data) == 2;
    }

    @Override
    public Result load(Request request, int networkPolicy) {
        final String key = request.uri.toString();
        Bitmap bitmap;
        if (AppSettings.getInstance(context).isPreferOnline()) {
            bitmap = loadOnline(key);
            if (bitmap == null) {
                bitmap = ArtworkLoader.loadCustomArtwork(context, key);
            }
        } else {
            bitmap = ArtworkLoader.loadCustomArtwork(context, key);
            if (bitmap == null) {
                bitmap = loadOnline(key);
            }
        }
        return ArtworkKeys.toResult(bitmap);
    }

    /**
     * The cached cover, or one downloaded when the artwork and network settings allow it.
     */
    private Bitmap loadOnline(String key) {
        try {
            return ArtworkLoader.loadArtwork(context, key, false);
        } catch (RuntimeException e) {
            // A key whose uri field has no numeric id names no cache file.
            e.printStackTrace();
            return null;
        }
    }
}
