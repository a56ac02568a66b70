/*
 * Stand-in for Android's media provider (authority "media", android.provider.MediaStore), which
 * the Robolectric host does not have: an SQLite database of the audio files that MediaScanner
 * indexes, answering the MediaStore.Audio Media, Albums, Artists, Artists.Albums, Genres,
 * Genres.Members, Playlists, Playlists.Members and Files URIs and
 * content://media/<volume>/audio/albumart, with the writes the app makes (playlists and their
 * members, Playlists.Members.moveItem, ringtone flags, album art rows, song rows). Like the
 * platform scanner it re-reads a file named by an ACTION_MEDIA_SCANNER_SCAN_FILE broadcast.
 * Register it with Robolectric for authority "media", then call scan(folder).
 */
package us.syvitro.stubs.media;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
	public static final String AUTHORITY = "media";

	/** Columns of a song row besides _id; the member views repeat them. */
	static final String[] AUDIO_COLUMNS = {
		"_data", "_display_name", "_size", "mime_type", "media_type", "title", "title_key",
		"artist", "artist_id", "artist_key", "album", "album_id", "album_key", "album_artist",
		"composer", "track", "year", "duration", "date_added", "date_modified", "is_music",
		"is_ringtone", "is_alarm", "is_notification", "is_podcast", "bookmark", "volume_name"
	};

	private static final int MEDIA = 1;
	private static final int MEDIA_ID = 2;
	private static final int ALBUMS = 3;
	private static final int ALBUM_ID = 4;
	private static final int ARTISTS = 5;
	private static final int ARTIST_ID = 6;
	private static final int ARTIST_ALBUMS = 7;
	private static final int GENRES = 8;
	private static final int GENRE_ID = 9;
	private static final int GENRE_MEMBERS = 10;
	private static final int PLAYLISTS = 11;
	private static final int PLAYLIST_ID = 12;
	private static final int PLAYLIST_MEMBERS = 13;
	private static final int PLAYLIST_MEMBER_ID = 14;
	private static final int ALBUMART = 15;
	private static final int ALBUMART_ID = 16;
	private static final int FILES = 17;
	private static final int FILE_ID = 18;

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		MATCHER.addURI(AUTHORITY, "*/audio/media", MEDIA);
		MATCHER.addURI(AUTHORITY, "*/audio/media/#", MEDIA_ID);
		MATCHER.addURI(AUTHORITY, "*/audio/albums", ALBUMS);
		MATCHER.addURI(AUTHORITY, "*/audio/albums/#", ALBUM_ID);
		MATCHER.addURI(AUTHORITY, "*/audio/artists", ARTISTS);
		MATCHER.addURI(AUTHORITY, "*/audio/artists/#", ARTIST_ID);
		MATCHER.addURI(AUTHORITY, "*/audio/artists/#/albums", ARTIST_ALBUMS);
		MATCHER.addURI(AUTHORITY, "*/audio/genres", GENRES);
		MATCHER.addURI(AUTHORITY, "*/audio/genres/#", GENRE_ID);
		MATCHER.addURI(AUTHORITY, "*/audio/genres/#/members", GENRE_MEMBERS);
		MATCHER.addURI(AUTHORITY, "*/audio/playlists", PLAYLISTS);
		MATCHER.addURI(AUTHORITY, "*/audio/playlists/#", PLAYLIST_ID);
		MATCHER.addURI(AUTHORITY, "*/audio/playlists/#/members", PLAYLIST_MEMBERS);
		MATCHER.addURI(AUTHORITY, "*/audio/playlists/#/members/#", PLAYLIST_MEMBER_ID);
		MATCHER.addURI(AUTHORITY, "*/audio/albumart", ALBUMART);
		MATCHER.addURI(AUTHORITY, "*/audio/albumart/#", ALBUMART_ID);
		MATCHER.addURI(AUTHORITY, "*/file", FILES);
		MATCHER.addURI(AUTHORITY, "*/file/#", FILE_ID);
	}

	private SQLiteOpenHelper helper;

	/** The platform scanner's answer to ACTION_MEDIA_SCANNER_SCAN_FILE: the file is read again. */
	private final BroadcastReceiver scanRequests = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String path = intent.getData() != null ? intent.getData().getPath() : null;
			if (path != null && new MediaScanner(MediaStoreProvider.this).scanFile(new File(path))) {
				notifyChange(Uri.parse("content://" + AUTHORITY + "/external"));
			}
		}
	};

	@Override
	public boolean onCreate() {
		helper = new Helper(getContext());
		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		filter.addDataScheme("file");
		getContext().registerReceiver(scanRequests, filter, Context.RECEIVER_EXPORTED);
		return true;
	}

	SQLiteDatabase db() {
		return helper.getWritableDatabase();
	}

	/**
	 * Indexes every audio file under dir (see MediaScanner) and returns how many were indexed.
	 */
	public int scan(File dir) {
		int count = new MediaScanner(this).scanFolder(dir);
		notifyChange(Uri.parse("content://" + AUTHORITY + "/external"));
		return count;
	}

	/** The table or view a URI reads, and the condition its path adds. */
	private static final class Target {
		String table;
		String where;
		final List<String> args = new ArrayList<String>();
	}

	private static Target target(Uri uri, int match) {
		Target t = new Target();
		List<String> seg = uri.getPathSegments();
		String id = uri.getLastPathSegment();
		switch (match) {
			case MEDIA_ID:
			case FILE_ID:
				t.where = "_id=?";
				t.args.add(id);
				// fall through
			case MEDIA:
			// The Files URIs read only the audio table here, so they list the indexed songs alone,
			// while on the platform the Files collection covers every indexed file, not just
			// audio.
			case FILES:
				t.table = "audio";
				break;
			case ALBUM_ID:
				t.where = "_id=?";
				t.args.add(id);
				// fall through
			case ALBUMS:
				t.table = "albums";
				break;
			case ARTIST_ID:
				t.where = "_id=?";
				t.args.add(id);
				// fall through
			case ARTISTS:
				t.table = "artists";
				break;
			case ARTIST_ALBUMS:
				// the albums holding songs of one artist, with that artist's song count per album
				t.table = "(SELECT v.*, count(m._id) AS numsongs_by_artist FROM albums v"
						+ " JOIN audio m ON m.album_id = v._id WHERE m.artist_id = ? GROUP BY v._id)";
				t.args.add(seg.get(3));
				break;
			case GENRE_ID:
				t.where = "_id=?";
				t.args.add(id);
				// fall through
			case GENRES:
				t.table = "genres";
				break;
			case GENRE_MEMBERS:
				t.table = "genre_members";
				t.where = "genre_id=?";
				t.args.add(seg.get(3));
				break;
			case PLAYLIST_ID:
				t.where = "_id=?";
				t.args.add(id);
				// fall through
			case PLAYLISTS:
				t.table = "audio_playlists";
				break;
			case PLAYLIST_MEMBER_ID:
				t.where = "playlist_id=? AND _id=?";
				t.args.add(seg.get(3));
				t.args.add(id);
				t.table = "playlist_members";
				break;
			case PLAYLIST_MEMBERS:
				t.where = "playlist_id=?";
				t.args.add(seg.get(3));
				t.table = "playlist_members";
				break;
			case ALBUMART_ID:
				t.where = "album_id=?";
				t.args.add(id);
				// fall through
			case ALBUMART:
				t.table = "album_art";
				break;
			default:
				return null;
		}
		return t;
	}

	/** The provider's own condition and the caller's, each in parentheses as MediaStore does. */
	private static String where(String own, String selection) {
		boolean hasSelection = selection != null && selection.length() > 0;
		if (own == null) {
			return hasSelection ? "(" + selection + ")" : null;
		}
		return hasSelection ? "(" + own + ") AND (" + selection + ")" : own;
	}

	private static String[] args(List<String> own, String[] selectionArgs) {
		List<String> all = new ArrayList<String>(own);
		if (selectionArgs != null) {
			all.addAll(Arrays.asList(selectionArgs));
		}
		return all.toArray(new String[0]);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Target t = target(uri, MATCHER.match(uri));
		if (t == null) {
			return null;
		}
		StringBuilder sql = new StringBuilder("SELECT ");
		if (projection == null || projection.length == 0) {
			sql.append('*');
		} else {
			for (int i = 0; i < projection.length; i++) {
				sql.append(i > 0 ? ", " : "").append(projection[i]);
			}
		}
		sql.append(" FROM ").append(t.table);
		String where = where(t.where, selection);
		if (where != null) {
			sql.append(" WHERE ").append(where);
		}
		if (sortOrder != null && sortOrder.length() > 0) {
			sql.append(" ORDER BY ").append(sortOrder);
		}
		Cursor cursor = db().rawQuery(sql.toString(), args(t.args, selectionArgs));
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		// Answers null for every URI, where the platform media provider returns a MIME type for
		// its audio URIs, such as a directory type for the song list and an item type for one
		// song.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = MATCHER.match(uri);
		SQLiteDatabase db = db();
		ContentValues v = values == null ? new ContentValues() : new ContentValues(values);
		Uri result;
		switch (match) {
			case PLAYLISTS: {
				long now = System.currentTimeMillis() / 1000;
				if (!v.containsKey("date_added")) {
					v.put("date_added", now);
				}
				if (!v.containsKey("date_modified")) {
					v.put("date_modified", now);
				}
				long id = db.insertOrThrow("audio_playlists", null, v);
				result = ContentUris.withAppendedId(uri, id);
				break;
			}
			case PLAYLIST_MEMBERS: {
				String playlistId = uri.getPathSegments().get(3);
				v.put("playlist_id", Long.parseLong(playlistId));
				if (!v.containsKey("play_order")) {
					// without an order the song goes to the end of the playlist
					Cursor c = db.rawQuery("SELECT ifnull(max(play_order) + 1, 0) FROM audio_playlists_map"
							+ " WHERE playlist_id=?", new String[]{playlistId});
					c.moveToFirst();
					v.put("play_order", c.getLong(0));
					c.close();
				}
				long id = db.insertOrThrow("audio_playlists_map", null, v);
				result = ContentUris.withAppendedId(uri, id);
				break;
			}
			case ALBUMART: {
				db.insertWithOnConflict("album_art", null, v, SQLiteDatabase.CONFLICT_REPLACE);
				result = ContentUris.withAppendedId(uri, v.getAsLong("album_id"));
				break;
			}
			default:
				// Only playlists, playlist members and album art rows can be inserted here; other
				// URIs that the platform provider accepts for inserts, such as new song rows under
				// audio/media, throw in this stub.
				throw new UnsupportedOperationException("Unknown or unsupported URL: " + uri);
		}
		notifyChange(uri);
		return result;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int match = MATCHER.match(uri);
		SQLiteDatabase db = db();
		int count;
		if (match == PLAYLIST_MEMBER_ID && "true".equals(uri.getQueryParameter("move"))) {
			// MediaStore.Audio.Playlists.Members.moveItem: the last segment is the position the
			// member is taken from and play_order the position it goes to.
			List<String> seg = uri.getPathSegments();
			count = moveMember(db, seg.get(3), Integer.parseInt(seg.get(5)), values.getAsInteger("play_order"));
		} else {
			Target t = target(uri, match);
			if (t == null || t.table.equals("albums") || t.table.equals("artists") || t.table.startsWith("(")
					|| t.table.equals("genre_members")) {
				throw new UnsupportedOperationException("Unknown or unsupported URL: " + uri);
			}
			String table = t.table.equals("playlist_members") ? "audio_playlists_map" : t.table;
			count = db.update(table, values, where(t.where, selection), args(t.args, selectionArgs));
		}
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}

	/** Moves the member at position from (in play order) to position to; returns the rows touched. */
	private static int moveMember(SQLiteDatabase db, String playlistId, int from, int to) {
		Cursor c = db.rawQuery("SELECT _id FROM audio_playlists_map WHERE playlist_id=? ORDER BY play_order, _id",
				new String[]{playlistId});
		List<Long> ids = new ArrayList<Long>();
		while (c.moveToNext()) {
			ids.add(c.getLong(0));
		}
		c.close();
		if (from == to || from < 0 || to < 0 || from >= ids.size() || to >= ids.size()) {
			return 0;
		}
		ids.add(to, ids.remove(from));
		db.beginTransaction();
		try {
			for (int i = 0; i < ids.size(); i++) {
				ContentValues v = new ContentValues();
				v.put("play_order", i);
				db.update("audio_playlists_map", v, "_id=?", new String[]{String.valueOf(ids.get(i))});
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return Math.abs(to - from) + 1;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int match = MATCHER.match(uri);
		Target t = target(uri, match);
		if (t == null || t.table.equals("albums") || t.table.equals("artists") || t.table.startsWith("(")
				|| t.table.equals("genre_members")) {
			throw new UnsupportedOperationException("Unknown or unsupported URL: " + uri);
		}
		SQLiteDatabase db = db();
		String table = t.table.equals("playlist_members") ? "audio_playlists_map" : t.table;
		int count;
		db.beginTransaction();
		try {
			count = db.delete(table, where(t.where, selection), args(t.args, selectionArgs));
			if (table.equals("audio")) {
				db.execSQL("DELETE FROM audio_playlists_map WHERE audio_id NOT IN (SELECT _id FROM audio)");
				db.execSQL("DELETE FROM audio_genres_map WHERE audio_id NOT IN (SELECT _id FROM audio)");
			} else if (table.equals("audio_playlists")) {
				db.execSQL("DELETE FROM audio_playlists_map WHERE playlist_id NOT IN (SELECT _id FROM audio_playlists)");
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		int match = MATCHER.match(uri);
		if (match != ALBUMART_ID && match != MEDIA_ID) {
			throw new FileNotFoundException("No files supported by provider at " + uri);
		}
		Cursor c = query(uri, new String[]{"_data"}, null, null, null);
		String path = c != null && c.moveToFirst() ? c.getString(0) : null;
		if (c != null) {
			c.close();
		}
		if (path == null) {
			throw new FileNotFoundException("No entry for " + uri);
		}
		return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
	}

	void notifyChange(Uri uri) {
		getContext().getContentResolver().notifyChange(uri, null);
	}

	private static final class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			super(context, "external.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE NOT NULL,"
					+ " _display_name TEXT, _size INTEGER, mime_type TEXT, media_type INTEGER NOT NULL DEFAULT 2,"
					+ " title TEXT, title_key TEXT, artist TEXT, artist_id INTEGER, artist_key TEXT,"
					+ " album TEXT, album_id INTEGER, album_key TEXT, album_artist TEXT, composer TEXT,"
					+ " track INTEGER, year INTEGER, duration INTEGER, date_added INTEGER, date_modified INTEGER,"
					+ " is_music INTEGER NOT NULL DEFAULT 1, is_ringtone INTEGER NOT NULL DEFAULT 0,"
					+ " is_alarm INTEGER NOT NULL DEFAULT 0, is_notification INTEGER NOT NULL DEFAULT 0,"
					+ " is_podcast INTEGER NOT NULL DEFAULT 0, bookmark INTEGER,"
					+ " volume_name TEXT NOT NULL DEFAULT 'external')");
			// grouping: album key plus album artist key (or folder), which tells albums of the same name apart
			db.execSQL("CREATE TABLE album_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, album TEXT, album_key TEXT,"
					+ " artist TEXT, artist_id INTEGER, artist_key TEXT, grouping TEXT UNIQUE NOT NULL)");
			db.execSQL("CREATE TABLE artist_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, artist TEXT,"
					+ " artist_key TEXT UNIQUE NOT NULL)");
			db.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE NOT NULL)");
			db.execSQL("CREATE TABLE audio_genres_map (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " audio_id INTEGER NOT NULL, genre_id INTEGER NOT NULL, UNIQUE (audio_id, genre_id))");
			db.execSQL("CREATE TABLE audio_playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, name TEXT,"
					+ " date_added INTEGER, date_modified INTEGER)");
			db.execSQL("CREATE TABLE audio_playlists_map (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " audio_id INTEGER NOT NULL, playlist_id INTEGER NOT NULL, play_order INTEGER NOT NULL)");
			db.execSQL("CREATE TABLE album_art (album_id INTEGER PRIMARY KEY, _data TEXT)");

			db.execSQL("CREATE VIEW albums AS SELECT a._id AS _id, a._id AS album_id, a.album AS album,"
					+ " a.album_key AS album_key, a.artist AS artist, a.artist_id AS artist_id,"
					+ " a.artist_key AS artist_key, count(m._id) AS numsongs, min(m.year) AS minyear,"
					+ " max(m.year) AS maxyear, art._data AS album_art"
					+ " FROM album_info a JOIN audio m ON m.album_id = a._id"
					+ " LEFT JOIN album_art art ON art.album_id = a._id GROUP BY a._id");
			db.execSQL("CREATE VIEW artists AS SELECT r._id AS _id, r._id AS artist_id, r.artist AS artist,"
					+ " r.artist_key AS artist_key, count(DISTINCT m.album_id) AS number_of_albums,"
					+ " count(m._id) AS number_of_tracks"
					+ " FROM artist_info r JOIN audio m ON m.artist_id = r._id GROUP BY r._id");
			StringBuilder cols = new StringBuilder();
			for (String column : AUDIO_COLUMNS) {
				cols.append(", m.").append(column).append(" AS ").append(column);
			}
			db.execSQL("CREATE VIEW genre_members AS SELECT m._id AS _id, m._id AS audio_id,"
					+ " g.genre_id AS genre_id" + cols + " FROM audio_genres_map g JOIN audio m ON m._id = g.audio_id");
			db.execSQL("CREATE VIEW playlist_members AS SELECT p._id AS _id, p.audio_id AS audio_id,"
					+ " p.playlist_id AS playlist_id, p.play_order AS play_order" + cols
					+ " FROM audio_playlists_map p JOIN audio m ON m._id = p.audio_id");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
