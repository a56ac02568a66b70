/*
 * Stand-in for Android's media scanner, which the Robolectric host does not have: indexes the audio
 * files of a folder into MediaStoreProvider's tables, reading their tags and duration with
 * jaudiotagger. Albums, artists and genres get their ids here; their counts come from the songs.
 */
package us.syvitro.stubs.media;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.provider.MediaStore;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.reference.GenreTypes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class MediaScanner {
	private static final String UNKNOWN = "<unknown>";
	private static final Pattern LEADING_NUMBER = Pattern.compile("^\\s*(\\d+)");
	private static final Pattern GENRE_NUMBER = Pattern.compile("^\\(?(\\d+)\\)?$");

	private final MediaStoreProvider provider;

	MediaScanner(MediaStoreProvider provider) {
		this.provider = provider;
	}

	/**
	 * Indexes every file under dir that jaudiotagger can read, in path order, and drops the rows of
	 * files under dir that are gone. Returns the number of files indexed.
	 */
	int scanFolder(File dir) {
		List<File> files = new ArrayList<File>();
		collect(dir, files);
		int count = 0;
		for (File file : files) {
			if (scanFile(file)) {
				count++;
			}
		}
		SQLiteDatabase db = provider.db();
		Cursor c = db.query("audio", new String[]{"_id", "_data"}, "_data LIKE ?",
				new String[]{dir.getAbsolutePath() + File.separator + "%"}, null, null, null);
		while (c.moveToNext()) {
			if (!new File(c.getString(1)).exists()) {
				db.delete("audio", "_id=?", new String[]{c.getString(0)});
				db.delete("audio_playlists_map", "audio_id=?", new String[]{c.getString(0)});
				db.delete("audio_genres_map", "audio_id=?", new String[]{c.getString(0)});
			}
		}
		c.close();
		return count;
	}

	private static void collect(File dir, List<File> out) {
		File[] entries = dir.listFiles();
		if (entries == null) {
			return;
		}
		Arrays.sort(entries);
		for (File entry : entries) {
			if (entry.isDirectory()) {
				collect(entry, out);
			} else if (!entry.isHidden()) {
				out.add(entry);
			}
		}
	}

	/** Adds or refreshes the row of one file; false when it isn't audio jaudiotagger reads. */
	boolean scanFile(File file) {
		AudioFile audio;
		try {
			audio = AudioFileIO.read(file);
		} catch (Exception e) {
			return false;
		}
		Tag tag = audio.getTag();
		String path = file.getAbsolutePath();
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		String extension = dot >= 0 ? name.substring(dot + 1).toLowerCase(Locale.ROOT) : "";

		String title = text(tag, FieldKey.TITLE);
		if (title == null) {
			title = dot > 0 ? name.substring(0, dot) : name;
		}
		String artist = text(tag, FieldKey.ARTIST);
		if (artist == null) {
			artist = UNKNOWN;
		}
		String albumArtist = text(tag, FieldKey.ALBUM_ARTIST);
		String album = text(tag, FieldKey.ALBUM);
		String folder = file.getParentFile() != null ? file.getParentFile().getName() : "";
		if (album == null) {
			// like the platform scanner, an untagged album is named after its folder
			album = folder.length() > 0 ? folder : UNKNOWN;
		}
		Integer track = number(text(tag, FieldKey.TRACK));
		Integer disc = number(text(tag, FieldKey.DISC_NO));
		if (track != null && disc != null) {
			track = disc * 1000 + track;
		}
		Integer year = number(text(tag, FieldKey.YEAR));
		String genre = genreName(text(tag, FieldKey.GENRE));

		SQLiteDatabase db = provider.db();
		db.beginTransaction();
		try {
			long artistId = artistId(db, artist);
			String albumOwner = albumArtist != null ? albumArtist : artist;
			String grouping = MediaStore.Audio.keyFor(album) + "\u0000"
					+ (albumArtist != null ? MediaStore.Audio.keyFor(albumArtist) : file.getParent());
			long albumId = albumId(db, album, albumOwner, grouping);

			ContentValues v = new ContentValues();
			v.put("_data", path);
			v.put("_display_name", name);
			v.put("_size", file.length());
			v.put("mime_type", mimeType(extension));
			v.put("title", title);
			v.put("title_key", MediaStore.Audio.keyFor(title));
			v.put("artist", artist);
			v.put("artist_id", artistId);
			v.put("artist_key", MediaStore.Audio.keyFor(artist));
			v.put("album", album);
			v.put("album_id", albumId);
			v.put("album_key", MediaStore.Audio.keyFor(album));
			v.put("album_artist", albumArtist);
			v.put("composer", text(tag, FieldKey.COMPOSER));
			v.put("track", track);
			v.put("year", year);
			v.put("duration", Math.round(audio.getAudioHeader().getPreciseTrackLength() * 1000));
			v.put("date_modified", file.lastModified() / 1000);

			long audioId;
			Cursor c = db.query("audio", new String[]{"_id"}, "_data=?", new String[]{path}, null, null, null);
			if (c.moveToFirst()) {
				audioId = c.getLong(0);
				db.update("audio", v, "_id=?", new String[]{String.valueOf(audioId)});
			} else {
				v.put("date_added", System.currentTimeMillis() / 1000);
				audioId = db.insertOrThrow("audio", null, v);
			}
			c.close();

			db.delete("audio_genres_map", "audio_id=?", new String[]{String.valueOf(audioId)});
			if (genre != null) {
				ContentValues g = new ContentValues();
				g.put("audio_id", audioId);
				g.put("genre_id", genreId(db, genre));
				db.insertOrThrow("audio_genres_map", null, g);
			}

			Artwork artwork = tag != null ? tag.getFirstArtwork() : null;
			if (artwork != null && artwork.getBinaryData() != null) {
				saveArt(db, albumId, artwork.getBinaryData());
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return true;
	}

	private static String text(Tag tag, FieldKey key) {
		if (tag == null) {
			return null;
		}
		try {
			String value = tag.getFirst(key);
			return value == null || value.trim().length() == 0 ? null : value.trim();
		} catch (Exception e) {
			return null;
		}
	}

	/** The leading number of a tag such as "3/12" or "2001-05-01". */
	private static Integer number(String text) {
		if (text == null) {
			return null;
		}
		Matcher m = LEADING_NUMBER.matcher(text);
		return m.find() ? Integer.valueOf(m.group(1)) : null;
	}

	/** ID3v1 genre numbers, "17" or "(17)", become their names. */
	private static String genreName(String genre) {
		if (genre == null) {
			return null;
		}
		Matcher m = GENRE_NUMBER.matcher(genre);
		if (m.matches()) {
			String name = GenreTypes.getInstanceOf().getValueForId(Integer.parseInt(m.group(1)));
			if (name != null) {
				return name;
			}
		}
		return genre;
	}

	private static String mimeType(String extension) {
		if (extension.equals("mp3")) {
			return "audio/mpeg";
		} else if (extension.equals("m4a") || extension.equals("mp4") || extension.equals("aac")) {
			return "audio/mp4";
		} else if (extension.equals("wav")) {
			return "audio/x-wav";
		} else if (extension.equals("wma")) {
			return "audio/x-ms-wma";
		}
		return "audio/" + extension;
	}

	private static long artistId(SQLiteDatabase db, String artist) {
		String key = MediaStore.Audio.keyFor(artist);
		Cursor c = db.query("artist_info", new String[]{"_id"}, "artist_key=?", new String[]{key}, null, null, null);
		try {
			if (c.moveToFirst()) {
				return c.getLong(0);
			}
		} finally {
			c.close();
		}
		ContentValues v = new ContentValues();
		v.put("artist", artist);
		v.put("artist_key", key);
		return db.insertOrThrow("artist_info", null, v);
	}

	private static long albumId(SQLiteDatabase db, String album, String artist, String grouping) {
		Cursor c = db.query("album_info", new String[]{"_id"}, "grouping=?", new String[]{grouping}, null, null, null);
		try {
			if (c.moveToFirst()) {
				return c.getLong(0);
			}
		} finally {
			c.close();
		}
		ContentValues v = new ContentValues();
		v.put("album", album);
		v.put("album_key", MediaStore.Audio.keyFor(album));
		v.put("artist", artist);
		v.put("artist_id", artistId(db, artist));
		v.put("artist_key", MediaStore.Audio.keyFor(artist));
		v.put("grouping", grouping);
		return db.insertOrThrow("album_info", null, v);
	}

	private static long genreId(SQLiteDatabase db, String genre) {
		Cursor c = db.query("genres", new String[]{"_id"}, "name=?", new String[]{genre}, null, null, null);
		try {
			if (c.moveToFirst()) {
				return c.getLong(0);
			}
		} finally {
			c.close();
		}
		ContentValues v = new ContentValues();
		v.put("name", genre);
		return db.insertOrThrow("genres", null, v);
	}

	/**
	 * Writes embedded art to albumthumbs/<album id> on external storage, where the app's own tag
	 * editor puts album art too, unless the album already has an art row.
	 */
	private static void saveArt(SQLiteDatabase db, long albumId, byte[] data) {
		Cursor c = db.query("album_art", new String[]{"_data"}, "album_id=?",
				new String[]{String.valueOf(albumId)}, null, null, null);
		boolean present = c.moveToFirst() && c.getString(0) != null && new File(c.getString(0)).exists();
		c.close();
		if (present) {
			return;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "albumthumbs");
		File out = new File(dir, String.valueOf(albumId));
		try {
			if (!dir.isDirectory() && !dir.mkdirs()) {
				return;
			}
			FileOutputStream stream = new FileOutputStream(out);
			try {
				stream.write(data);
			} finally {
				stream.close();
			}
		} catch (IOException e) {
			return;
		}
		ContentValues v = new ContentValues();
		v.put("album_id", albumId);
		v.put("_data", out.getAbsolutePath());
		db.insertWithOnConflict("album_art", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
