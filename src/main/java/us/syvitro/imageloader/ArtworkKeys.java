package us.syvitro.imageloader;

import android.graphics.Bitmap;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

/**
 * Reads the type of the app's "custom:;type;..." artwork keys (built by ArtworkUrlBuilder); each
 * request handler of this package serves some of the types.
 */
final class ArtworkKeys {

    private ArtworkKeys() {
    }

    /**
     * -1 for a key that is not a "custom:" key or has no numeric type.
     */
    static int typeOf(Request request) {
        if (request.uri == null || !"custom".equals(request.uri.getScheme())) {
            return -1;
        }
        final String[] split = request.uri.toString().split(";");
        if (split.length < 2) {
            return -1;
        }
        try {
            return Integer.parseInt(split[1]);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Picasso reports a null result as a failed load.
     */
    static RequestHandler.Result toResult(Bitmap bitmap) {
        return bitmap == null ? null : new RequestHandler.Result(bitmap, Picasso.LoadedFrom.DISK);
    }
}
