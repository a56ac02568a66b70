package us.syvitro.loaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.List;

import us.syvitro.loader.AsyncLoader;
import us.syvitro.model.Song;
import us.syvitro.util.MediaQueries;
import us.syvitro.util.AppSettings;

/**
 * The library in the order songs were added, newest first: the cursor behind built-in list -2
 * (queryLibrary) and the loader of that list.
 */
public final class MediaCursors extends AsyncLoader<List<Song>> {

	/**
	 * Columns 0 to 4 are read by index (id, title, artist, album, duration), the others by name.
	 */
	private static final String[] LIBRARY_COLUMNS = new String[]{
		MediaStore.Audio.Media._ID,
		MediaStore.Audio.Media.TITLE,
		MediaStore.Audio.Media.ARTIST,
		MediaStore.Audio.Media.ALBUM,
		MediaStore.Audio.Media.DURATION,
		MediaStore.Audio.Media.DATA,
		MediaStore.Audio.Media.ALBUM_ID,
		MediaStore.Audio.Media.ARTIST_ID
	};

	public MediaCursors(Context context) {
		super(context);
	}

	@Override
	public final List<Song> loadInBackground() {
		return MediaQueries.getSongsByCategory(getContext(), -2L);
	}

	public static Cursor queryLibrary(Context context) {
		return queryLibrary(context, LIBRARY_COLUMNS);
	}

	/**
	 * Returns null when the query fails. Non-music files are left out unless the settings show
	 * them.
	 */
	public static Cursor queryLibrary(Context context, String[] projection) {
		String selection = null;
		String[] selectionArgs = null;
		if (!AppSettings.getInstance(context).isShowAllAudio()) {
			selection = MediaStore.Audio.Media.IS_MUSIC + " = ?";
			selectionArgs = new String[]{"1"};
		}
		return MediaQueries.queryMedia(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
				selection, selectionArgs, MediaStore.Audio.Media.DATE_ADDED + " DESC");
	}
}
