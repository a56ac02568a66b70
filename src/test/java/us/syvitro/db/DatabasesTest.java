/*
 * Tests the app's three SQLite stores, each reached through its helper's getInstance on the
 * Robolectric application context. The equalizer test saves, reads and deletes a named preset,
 * then writes and reads the single set of band levels. The favourites test drives play counts, the
 * favourite flag and the rating through FavoritesDb and checks the stored columns with raw SQL.
 * The album history test inserts a raw row and reads it back, including a column it never set.
 */
package us.syvitro.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import us.syvitro.marine.audio.EqualizerDatabase;

/** The three SQLite stores of the app, through their own helpers. */
@RunWith(RobolectricTestRunner.class)
public class DatabasesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void equalizerPresetsAndBandsAreSavedAndRead() {
        EqualizerDatabase db = EqualizerDatabase.getInstance(context);
        // The seven band values after the name come back as an int array in the same order.
        db.addPreset("Rock'n", 16, 18, 16, 17, 19, 20, 22);
        assertArrayEquals(new int[] {16, 18, 16, 17, 19, 20, 22}, db.getPreset("Rock'n"));
        // A name with no saved row is expected to give seven 16s, not null.
        assertArrayEquals(new int[] {16, 16, 16, 16, 16, 16, 16}, db.getPreset("unknown"));
        String[] names = db.getPresetNames(context);
        // "Custom" is expected at index 0, ahead of any saved preset name.
        assertEquals("Custom", names[0]);
        assertTrue(Arrays.asList(names).contains("Rock'n"));

        db.deletePreset("Rock'n");
        assertFalse(Arrays.asList(db.getPresetNames(context)).contains("Rock'n"));

        // Choosing update or insert by hasEqualizer lets the write succeed whether or not a band
        // row already exists.
        if (db.hasEqualizer()) db.updateEqualizer(1, 2, 3, 4, 5, 6, 7);
        else db.insertEqualizer(1, 2, 3, 4, 5, 6, 7);
        assertArrayEquals(new int[] {1, 2, 3, 4, 5, 6, 7}, db.getEqualizerBands());
    }

    @Test
    public void favouritesKeepPlayCountFlagAndRating() {
        FavoritesDb db = FavoritesDb.getInstance(context);
        long id = 4711L;
        // An id that was never played has no row, so findSongId gives null.
        assertNull(db.findSongId(id));
        db.setFavorite(id, "Song", "Album", "Artist", 1000L, 2L, false, 3L, "/music/a.mp3", true);
        // Each call whose last argument is true adds one play, so two calls give a count of 2. The
        // second call's true favourite flag is the one that sticks.
        db.setFavorite(id, "Song", "Album", "Artist", 1000L, 2L, true, 3L, "/music/a.mp3", true);
        assertEquals(2L, db.getPlayCount(id));
        assertTrue(db.isFavorite(id));
        assertEquals(Long.valueOf(id), db.findSongId(id));

        // The rating 3.5f is expected to be stored as the integer 35, ten times the given value.
        db.saveFavorite(id, "Song", "Album", "Artist", 1000L, 2L, 3L, "/music/a.mp3", 3.5f);
        // With the last argument false, this call clears the favourite flag but leaves the play
        // count at 2.
        db.setFavorite(id, "Song", "Album", "Artist", 1000L, 2L, false, 3L, "/music/a.mp3", false);
        assertFalse(db.isFavorite(id));
        assertEquals(2L, db.getPlayCount(id));
        Cursor c = db.getReadableDatabase().rawQuery(
                "SELECT rating, timeplayed FROM favourites WHERE songid = ?", new String[] {"4711"});
        assertTrue(c.moveToFirst());
        assertEquals(35, c.getInt(0));
        assertTrue(c.getLong(1) > 0);
        c.close();

        db.resetPlayCount(id);
        db.resetTimePlayed(id);
        assertEquals(0L, db.getPlayCount(id));
        // An id with no row reads as a play count of 0 rather than failing.
        assertEquals(0L, db.getPlayCount(-1L));
    }

    @Test
    public void albumHistoryStoresPlayedAlbums() {
        AlbumHistoryDb db = AlbumHistoryDb.getInstance(context);
        ContentValues row = new ContentValues();
        row.put("albumid", 9L);
        row.put("itemname", "Album");
        row.put("artistname", "Artist");
        row.put("albumsongcount", "3");
        row.put("path", "/music/a.mp3");
        row.put("timeplayed", 123L);
        // The row bypasses the helper's own methods, so only the columns put above are set.
        db.getWritableDatabase().insert("albumhistory", null, row);
        Cursor c = db.getReadableDatabase().query("albumhistory", new String[] {"itemname", "albumyear"},
                "albumid = ?", new String[] {"9"}, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("Album", c.getString(0));
        // albumyear was never put, so it reads as null.
        assertNull(c.getString(1));
        c.close();
    }
}
