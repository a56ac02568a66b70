package us.syvitro.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.graphics.Palette;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import javax.imageio.ImageIO;

import artworkservice.ArtworkServiceStub;
import us.syvitro.marine.image.ImageLoader;
import us.syvitro.marine.model.TransitionHolder;
import us.syvitro.model.Song;
import us.syvitro.testing.TestMusic;
import us.syvitro.util.ArtworkLoader;
import us.syvitro.util.ArtworkUrlBuilder;
import us.syvitro.util.MediaQueries;

/** Artwork keys built for songs, served through the app's Picasso handlers and the artwork service. */
@RunWith(RobolectricTestRunner.class)
public class ArtworkPipelineTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void scanLibrary() throws Exception {
        File dir = new File(context.getFilesDir(), "Music");
        TestMusic.makeLibrary(dir);
        // The later lookups by title depend on all three songs being present.
        assertEquals(3, TestMusic.installMediaStore().scan(dir));
        // The image loader is a process-wide singleton; each test has a new application.
        Field instance = ImageLoader.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Setting the static field to null drops the instance held over from an earlier test's
        // application.
        instance.set(null, null);
    }

    /**
     * Linear search by exact title; a missing title fails the test with that title as the message.
     */
    private Song song(String title) {
        for (Song song : MediaQueries.getAllSongs(context)) {
            if (song.getTitle().equals(title)) return song;
        }
        throw new AssertionError(title);
    }

    @Test
    public void embeddedArtReachesAPicassoTargetThroughTheCustomScheme() throws Exception {
        // One-element arrays let the anonymous target's callbacks hand results back to the test
        // method.
        final Bitmap[] loaded = new Bitmap[1];
        final boolean[] failed = new boolean[1];
        PaletteTransform.BitmapPaletteTarget target = new PaletteTransform.BitmapPaletteTarget() {
            @Override
            protected void onPaletteReady(Bitmap bitmap, Palette.Swatch swatch) {
                loaded[0] = bitmap;
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                failed[0] = true;
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        ImageLoader.getInstance(context).loadIntoTarget(target, ArtworkUrlBuilder.buildSongArtworkUrl(true, song("Morning")));
        // Up to 200 rounds, each sleeping 10 ms for Picasso's worker and then running 50 ms of
        // main-looper time, ending early on success or failure.
        for (int i = 0; i < 200 && loaded[0] == null && !failed[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertFalse(failed[0]);
        assertNotNull(loaded[0]);
        // The embedded art is expected to be 8 pixels wide, which tells it apart from the 16-pixel
        // service cover below.
        assertEquals(8, loaded[0].getWidth());

        // The now-playing background cross-fades to a blurred copy of it.
        TransitionHolder holder = (TransitionHolder) new us.syvitro.marine.loader.ArtworkLoader(context, null, loaded[0])
                .loadInBackground();
        // Two layers: the cross-fade from the old background to the blurred copy.
        assertEquals(2, holder.transition.getNumberOfLayers());
    }

    @Test
    public void downloadArtFindsTheAlbumCoverOnTheArtworkService() throws Exception {
        File covers = new File(context.getCacheDir(), "covers");
        covers.mkdirs();
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png",
                new File(covers, "Ada Lane - Harbour Lights.png"));
        ArtworkServiceStub service = ArtworkServiceStub.start(covers, 0);
        try {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("artwork_service_url", service.getBaseUrl()).commit();
            // The tag editor's "download art" key for a song.
            Song morning = song("Morning");
            Bitmap cover = ArtworkLoader.loadArtwork(context, ArtworkUrlBuilder.buildArtistArtworkUrl(
                    morning.getFilePath(), morning.getAlbumName(), morning.getArtistName()), true);
            assertNotNull(cover);
            // A width of 16 shows the bitmap came from the served file and not from the song's
            // embedded 8-pixel art.
            assertEquals(16, cover.getWidth());

            Song solo = song("Solo");
            // No cover file matches Solo's artist and album, so the download is expected to give
            // null.
            assertNull(ArtworkLoader.loadArtwork(context, ArtworkUrlBuilder.buildArtistArtworkUrl(
                    solo.getFilePath(), solo.getAlbumName(), solo.getArtistName()), true));
        } finally {
            // In finally, so the stub stops even when an assertion fails.
            service.stop();
        }
    }
}
