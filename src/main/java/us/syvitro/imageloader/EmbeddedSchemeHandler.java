package us.syvitro.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;

import java.io.File;

import us.syvitro.util.ArtworkLoader;

/**
 * Serves the embedded-art keys ("custom:;1;albumId;artist;album;path"): the picture stored in
 * the audio file's tag, else what ArtworkLoader finds for the key (the retriever's embedded
 * picture or the album's media store art).
 */
public final class EmbeddedSchemeHandler extends RequestHandler {

    private final Context context;

    public EmbeddedSchemeHandler(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean canHandleRequest(Request data) {
        return ArtworkKeys.typeOf(data) == 1;
    }

    @Override
    public Result load(Request request, int networkPolicy) {
        final String key = request.uri.toString();
        final String[] split = key.split(";");
        // Without a path field the key carries no file to read.
        Bitmap bitmap = split.length > 5 ? readTagArtwork(split[5]) : null;
        if (bitmap == null) {
            bitmap = ArtworkLoader.loadCustomArtwork(context, key);
        }
        return ArtworkKeys.toResult(bitmap);
    }

    /**
     * Null when the file can't be read or its tag holds no picture.
     */
    private static Bitmap readTagArtwork(String path) {
        try {
            final AudioFile audioFile = AudioFileIO.read(new File(path));
            final Tag tag = audioFile.getTag();
            if (tag == null) {
                return null;
            }
            final Artwork artwork = tag.getFirstArtwork();
            if (artwork == null || artwork.getBinaryData() == null) {
                return null;
            }
            final byte[] data = artwork.getBinaryData();
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }
}
