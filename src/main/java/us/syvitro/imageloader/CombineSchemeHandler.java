package us.syvitro.imageloader;

import android.content.Context;

import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import us.syvitro.util.ArtworkLoader;

/**
 * Serves the combined covers: the collage of a genre (type 4), a playlist (type 5) or a folder
 * (type 6), made from the covers of its songs.
 */
public final class CombineSchemeHandler extends RequestHandler {

    private final Context context;

    public CombineSchemeHandler(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean canHandleRequest(Request data) {
        final int type = ArtworkKeys.typeOf(data);
        return type == 4 || type == 5 || type == 6;
    }

    @Override
    public Result load(Request request, int networkPolicy) {
        return ArtworkKeys.toResult(ArtworkLoader.loadCustomArtwork(context, request.uri.toString()));
    }
}
