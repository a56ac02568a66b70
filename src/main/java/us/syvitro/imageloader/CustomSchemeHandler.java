package us.syvitro.imageloader;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import us.syvitro.util.ArtworkLoader;

/**
 * Serves the artist image keys ("custom:;3;artistId;artistName": the cached or downloaded artist
 * picture, else a collage of the artist's albums) and the video thumbnail keys (type 7). The
 * other "custom:" types have their own handlers in this package.
 */
public final class CustomSchemeHandler extends RequestHandler {

    private final Context context;

    public CustomSchemeHandler(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean canHandleRequest(Request data) {
        final int type = ArtworkKeys.typeOf(data);
        return type == 3 || type == 7;
    }

    @Override
    public Result load(Request request, int networkPolicy) {
        final String key = request.uri.toString();
        Bitmap bitmap = null;
        if (ArtworkKeys.typeOf(request) == 3) {
            try {
                // Downloads only when the artist-image and network settings allow it.
                bitmap = ArtworkLoader.loadArtwork(context, key, false);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        if (bitmap == null) {
            bitmap = ArtworkLoader.loadCustomArtwork(context, key);
        }
        return ArtworkKeys.toResult(bitmap);
    }
}
