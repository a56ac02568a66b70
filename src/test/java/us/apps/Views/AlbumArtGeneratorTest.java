package us.apps.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The letter placeholder shown for albums and artists without artwork. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumArtGeneratorTest {
    private final AlbumArtGenerator generator = new AlbumArtGenerator();

    private static int countPixels(Bitmap bitmap, int color) {
        int n = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == color) n++;
            }
        }
        return n;
    }

    @Test
    public void drawsTheNamesFirstLetterOnTheColourInAReadableShade() {
        int red = Color.rgb(180, 20, 20);
        Bitmap art = generator.generate("beatles", red, 120, 80);
        assertEquals(120, art.getWidth());
        assertEquals(80, art.getHeight());
        assertEquals(red, art.getPixel(0, 0));
        // White letter on a dark colour.
        assertTrue(countPixels(art, Color.WHITE) > 50);

        // Another letter gives another picture; the case of the name does not matter.
        assertFalse(art.sameAs(generator.generate("Oasis", red, 120, 80)));
        assertTrue(art.sameAs(generator.generate("Beatles", red, 120, 80)));

        // Black letter on a light colour.
        int yellow = Color.rgb(250, 240, 120);
        Bitmap light = generator.generate("abba", yellow, 80, 80);
        assertTrue(countPixels(light, Color.BLACK) > 50);
        assertEquals(0, countPixels(light, Color.WHITE));
    }

    @Test
    public void aMissingNameStillGetsALetter() {
        int blue = Color.rgb(20, 40, 160);
        Bitmap none = generator.generate(null, blue, 64, 64);
        assertTrue(countPixels(none, Color.WHITE) > 20);
        assertTrue(none.sameAs(generator.generate("", blue, 64, 64)));
    }
}
