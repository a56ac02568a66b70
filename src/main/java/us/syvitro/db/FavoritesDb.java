/*
 * Stores per-song play counts, ratings, favourite flags and last-played times in one favourites
 * table. setFavorite reads the stored count and rating, optionally adds one play, and rewrites the
 * whole row through writeFavorite. writeFavorite keeps one row per song id by deleting any earlier
 * row before inserting. saveFavorite inserts a row for an unknown song or changes only the rating
 * of a known one. Ratings are stored as integers scaled by ten, so 3.5f is stored as 35 and read
 * back as 3.5f, while the lookup methods treat ids at or below -1 as absent.
 */
package us.syvitro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import us.syvitro.util.CursorUtils;

public final class FavoritesDb extends SQLiteOpenHelper {
	/**
	 * Shared helper, created lazily under the class lock in getInstance.
	 */
	private static FavoritesDb instance = null;

	/**
	 * Holder for the play count and rating that setFavorite reads before rewriting a row; the Long
	 * argument is unboxed, so passing null throws NullPointerException.
	 */
	public final class PlayStats {
		public long playCount;
		public float rating;

		public PlayStats(Long longValue, float rate) {
			playCount = longValue;
			rating = rate;
		}
	}

	private FavoritesDb(Context context) {
		// Changing this version number triggers onUpgrade, which wipes the table.
		super(context, "favorites.db", null, 7);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS favourites (songid LONG NOT NULL,songname TEXT NOT NULL,albumname TEXT NOT NULL,artistname TEXT NOT NULL,playcount LONG NOT NULL,duration LONG NOT NULL,path TEXT NOT NULL,album_id LONG NOT NULL, artist_id LONG NOT NULL, is_favourite INTEGER DEFAULT 0, timeplayed LONG NOT NULL, rating INTEGER DEFAULT 0);");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any schema version bump drops every stored play count, rating and favourite flag.
		db.execSQL("DROP TABLE IF EXISTS favourites");
		onCreate(db);
	}

	public static FavoritesDb getInstance(Context context) {
		synchronized (FavoritesDb.class) {
			// The application context is kept, so the singleton does not hold on to the caller's
			// Activity.
			if (instance == null) instance = new FavoritesDb(context.getApplicationContext());
			return instance;
		}
	}

	public final void saveFavorite(Long songid, String songName,
			String albumName, String artistName, long duration, long albumId,
			long artistId, String path, float rating) {
		// A null id or any null name makes the call a no-op.
		if (songid == null || songName == null || albumName == null
				|| artistName == null)
			return;
		// A new song starts unfavourited, with the play count getPlayCount finds, which is 0
		// because no row matched the id.
		if (findSongId(songid) == null) writeFavorite(songid, songName,
				albumName, artistName, duration, albumId, false, artistId, path,
				getPlayCount(songid), rating);
		else {
			// existing row: only the rating changes
			SQLiteDatabase database = getWritableDatabase();
			ContentValues values = new ContentValues(2);
			database.beginTransaction();
			values.put("songid", songid);
			// Scaled by ten and truncated, so 4.25f is stored as 42.
			values.put("rating", (int) (rating * 10));
			// songid is written back as its own value; every row with that id gets the new rating.
			database.update("favourites", values, "songid = ?",
					new String[] { String.valueOf(songid) });
			database.setTransactionSuccessful();
			database.endTransaction();
		}
	}

	public final void setFavorite(Long songid, String songName,
			String albumName, String artistName, long duration, long albumId,
			boolean isFavourite, long artistId, String path, boolean increment) {
		PlayStats info;
		if (songid == null || songName == null || albumName == null
				|| artistName == null)
			return;
		// Ids at or below -1 skip the lookup and start from zero plays and rating 0.
		if (songid <= -1L) info = new PlayStats(0L, 0.0f);
		else {
			SQLiteDatabase database = getReadableDatabase();
			String[] columns = { "songid", "playcount", "rating" };
			String[] selectionArgs = { String.valueOf(songid) };
			Cursor cursor = database.query(
					"favourites", columns, "songid=?", selectionArgs, null, null, null,
					null);
			if (cursor == null || !cursor.moveToFirst()) {
				if (cursor != null) cursor.close();
				info = new PlayStats(0L, 0.0f);
			} else {
				Long l = cursor.getLong(cursor.getColumnIndexOrThrow("playcount"));
				// Reverses the scale-by-ten storage: a stored 35 reads back as 3.5f.
				float rating = cursor.getInt(cursor.getColumnIndexOrThrow("rating")) / 10f;
				cursor.close();
				info = new PlayStats(l, rating);
			}
		}
		long timesPlayed = info.playCount;
		// A stored count of 4 is written as 5 when increment is true and stays 4 otherwise; the
		// names, flag and timestamp are rewritten either way.
		if (increment) timesPlayed++;
		writeFavorite(songid, songName, albumName, artistName, duration,
				albumId, isFavourite, artistId, path, timesPlayed, info.rating);
	}

	/**
	 * Replaces the song's row, stamping timeplayed with the current time in milliseconds; delete
	 * and insert share one transaction, so the replacement commits as a unit.
	 */
	private void writeFavorite(Long songid, String songName, String albumName, String artistName,
			long duration, long albumId, boolean isFavourite, long artistId, String path,
			long playCount, float rating) {
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues(12);
		database.beginTransaction();
		values.put("songid", songid);
		values.put("songname", songName);
		values.put("albumname", albumName);
		values.put("artistname", artistName);
		values.put("playcount", playCount);
		values.put("duration", duration);
		values.put("album_id", albumId);
		values.put("path", path);
		values.put("rating", (int) (rating * 10));
		values.put("artist_id", artistId);
		values.put("timeplayed", System.currentTimeMillis());
		values.put("is_favourite", isFavourite ? 1 : 0);
		// replace any existing row for this song
		database.delete("favourites", "songid = ?", new String[] { String.valueOf(songid) });
		database.insert("favourites", null, values);
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	/**
	 * Returns the stored songid when a row exists and null otherwise; negative ids and failures to
	 * open or query the database also give null.
	 */
	public final Long findSongId(Long songid) {
		Long songId = null;
		if (songid <= -1L) return songId;
		SQLiteDatabase database = null;
		try {
			database = this.getReadableDatabase();
		} catch (SQLException e) {
			e.printStackTrace();
			return songId;
		}
		String[] columns = { "songid", "songname", "albumname", "artistname", "playcount", "duration", "album_id" };
		String[] selectionArgs = { String.valueOf(songid) };
		Cursor cursor = null;
		try {
			cursor = database.query("favourites", columns, "songid=?", selectionArgs, null, null, null, null);
		} catch (SQLException e) {
			e.printStackTrace();
			return songId;
		}
		if (cursor == null || !cursor.moveToFirst()) {
			if (cursor != null) {
				cursor.close();
				return songId;
			}
			return songId;
		}
		Long id = cursor.getLong(cursor.getColumnIndexOrThrow("songid"));
		cursor.close();
		return id;
	}

	/**
	 * True only when a row exists and its is_favourite equals 1; missing rows, negative ids and
	 * open or query failures give false.
	 */
	public final boolean isFavorite(final Long songid) {
		if (songid <= -1L) return false;
		SQLiteDatabase database;
		try {
			database = this.getReadableDatabase();
		} catch (SQLException e) {
			return false;
		}
		String[] columns = { "songid", "is_favourite" };
		String[] selectionArgs = { String.valueOf(songid) };
		Cursor cursor = null;
		try {
			cursor = database.query("favourites", columns, "songid=?", selectionArgs, null, null, null, null);
		} catch (SQLiteException e) {
			return false;
		}
		if (cursor == null || !CursorUtils.moveToFirstSafe(cursor)) {
			if (cursor != null) {
				cursor.close();
				return false;
			}
			return false;
		}
		int value = cursor.getInt(cursor.getColumnIndexOrThrow("is_favourite"));
		cursor.close();
		return value == 1;
	}

	/**
	 * Zeroes playcount for rows with this id; when none exists nothing is written and no row is
	 * created.
	 */
	public final void resetPlayCount(long songid) {
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues(2);
		database.beginTransaction();
		values.put("songid", songid);
		values.put("playcount", 0);
		database.update("favourites", values, "songid = ?", new String[] { String
				.valueOf(songid) });
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	/**
	 * Sets timeplayed to 0 for rows with this id; a missing row stays missing.
	 */
	public final void resetTimePlayed(long songid) {
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues(2);
		database.beginTransaction();
		values.put("songid", songid);
		values.put("timeplayed", 0);
		database.update("favourites", values, "songid = ?", new String[] { String.valueOf(songid) });
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	public final long getPlayCount(final Long songid) {
		// Ids at or below -1, like ids with no row, count as never played.
		if (songid <= -1L) return 0;
		SQLiteDatabase cursor = getReadableDatabase();
		String[] columns = { "songid", "playcount" };
		String[] selectionArgs = { String.valueOf(songid) };
		Cursor query = cursor.query("favourites", columns, "songid=?",
				selectionArgs, null, null, null, null);
		if (query == null || !query.moveToFirst()) {
			if (query != null) query.close();
			return 0L;
		}
		long result = query.getLong(query.getColumnIndexOrThrow("playcount"));
		query.close();
		return result;
	}
}
