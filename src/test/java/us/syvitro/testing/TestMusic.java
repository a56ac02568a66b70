package us.syvitro.testing;

import android.content.pm.ProviderInfo;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;
import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import javax.imageio.ImageIO;

import us.syvitro.stubs.media.MediaStoreProvider;

/**
 * Short tagged audio files made at run time, and the media store stand-in that indexes them.
 */
public final class TestMusic {
    private TestMusic() {
    }

    /** The app's process-wide singletons, which would otherwise keep an earlier test's context. */
    private static final String[] SINGLETONS = {"us.syvitro.util.AppSettings", "us.syvitro.util.DisplayState",
            "us.syvitro.util.ArtworkLoader", "us.syvitro.util.ScreenUtils", "us.syvitro.db.FavoritesDb",
            "us.syvitro.db.AlbumHistoryDb", "us.syvitro.marine.audio.EqualizerDatabase",
            "us.syvitro.marine.image.ImageLoader", "us.syvitro.marine.blur.BlurManager"};

    /** Forgets the app's singletons, as a new process would. */
    public static void resetSingletons() throws ReflectiveOperationException {
        for (String name : SINGLETONS) {
            Class<?> type = Class.forName(name);
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /**
     * Registers the media store stand-in for authority "media" and returns it, after forgetting
     * the singletons of an earlier test.
     */
    public static MediaStoreProvider installMediaStore() {
        try {
            resetSingletons();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStoreProvider.AUTHORITY;
        info.exported = true;
        return Robolectric.buildContentProvider(MediaStoreProvider.class).create(info).get();
    }

    /**
     * Writes three tagged songs into dir: "Morning" (Ada Lane, track 1, 6 s, Jazz, with cover
     * art) and "Evening" (Ben Ortiz, track 2, 3 s, Blues) on the album "Harbour Lights" by Ada
     * Lane (2001), and "Solo" (Ben Ortiz, 9 s, Jazz) on "Quiet Roads" (2010).
     */
    public static File[] makeLibrary(File dir) throws Exception {
        dir.mkdirs();
        return new File[] {
                song(new File(dir, "01 Morning.mp3"), 6, "Morning", "Ada Lane", "Harbour Lights", "Ada Lane",
                        "Jazz", "1", "2001", true),
                song(new File(dir, "02 Evening.mp3"), 3, "Evening", "Ben Ortiz", "Harbour Lights", "Ada Lane",
                        "Blues", "2", "2001", false),
                song(new File(dir, "Solo.mp3"), 9, "Solo", "Ben Ortiz", "Quiet Roads", null,
                        "Jazz", "1", "2010", false),
        };
    }

    /**
     * A silent MP3 file (MPEG-1 layer III, 48 kHz, 32 kbit/s, mono: 96-byte frames of 24 ms) of
     * the given length in seconds, a multiple of 3 so that the frames add up to it exactly, with an
     * ID3 tag.
     */
    public static File song(File file, int seconds, String title, String artist, String album, String albumArtist,
            String genre, String track, String year, boolean withArt) throws Exception {
        int frames = seconds * 48000 / 1152;
        byte[] mp3 = new byte[frames * 96];
        for (int i = 0; i < frames; i++) {
            mp3[i * 96] = (byte) 0xFF;
            mp3[i * 96 + 1] = (byte) 0xFB;
            mp3[i * 96 + 2] = (byte) 0x14;
            mp3[i * 96 + 3] = (byte) 0xC0;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(mp3);
        }

        AudioFile audio = AudioFileIO.read(file);
        Tag tag = audio.getTagOrCreateAndSetDefault();
        tag.setField(FieldKey.TITLE, title);
        tag.setField(FieldKey.ARTIST, artist);
        tag.setField(FieldKey.ALBUM, album);
        if (albumArtist != null) {
            tag.setField(FieldKey.ALBUM_ARTIST, albumArtist);
        }
        tag.setField(FieldKey.GENRE, genre);
        tag.setField(FieldKey.TRACK, track);
        tag.setField(FieldKey.YEAR, year);
        if (withArt) {
            BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
            image.setRGB(0, 0, 0xff2060a0);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            Artwork art = ArtworkFactory.getNew();
            art.setBinaryData(png.toByteArray());
            art.setMimeType("image/png");
            art.setPictureType(3);
            tag.setField(art);
        }
        audio.commit();
        return file;
    }
}
