/*
 * Presents the playback queue as a cursor whose rows follow queue order while their data comes
 * from one media-store query. requerySongs fetches the queue's song ids, queries all of them at
 * once sorted by id, records the result ids in cursorIds, and removes queue entries the store no
 * longer has. onMove maps each queue position to a row of that query by binary search, and the
 * column getters then read whatever row it selected. This state is rebuilt only by construction
 * and requery.
 */
package us.syvitro.marine.loader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Audio.Media;

import java.util.Arrays;

import us.syvitro.marine.service.PlaybackProvider;
import us.syvitro.marine.util.PlaybackUtils;
import us.syvitro.util.CursorUtils;
import us.syvitro.util.MediaQueries;

@SuppressLint("NewApi")
public final class SongIdCursor extends AbstractCursor {
	/**
	 * Queue song ids in playback order; an id may repeat, and each repeat counts as its own row.
	 */
	private long[] songIds;
	/**
	 * Ids of the query rows in row order, ascending because the query sorts by _ID, which
	 * binarySearch requires.
	 */
	private long[] cursorIds;
	private static final String[] COLUMNS = new String[]{
		BaseColumns._ID,
		AudioColumns.TITLE,
		AudioColumns.ARTIST,
		AudioColumns.ALBUM,
		AudioColumns.DURATION,
		AudioColumns.ALBUM_ID,
		AudioColumns.ARTIST_ID,
		AudioColumns.DATA
	};

	private static final String[] MINIMAL_COLUMNS = new String[]{
		BaseColumns._ID,
		AudioColumns.TITLE,
		AudioColumns.DATA
	};

	private int lastPosition;

	private int size;

	private Cursor cursor;

	private final Context context;

	private PlaybackProvider service;

	public SongIdCursor(final Context context, PlaybackProvider service) {
		this.context = context;
		this.service = service;
		requerySongs();
	}

	@Override
	public final int getCount() {
		return size;
	}

	@Override
	public final boolean onMove(int oldPosition, int newPosition) {
		if (oldPosition == newPosition) {
			return true;
		}

		// Example: queue [42, 7, 19] gives query rows 7, 19, 42, so cursorIds is [7, 19, 42], and
		// moving to position 0 looks up 42 and lands on row 2.
		if ((songIds != null) && (cursorIds != null) && (newPosition < songIds.length)) {
			long songId = songIds[newPosition];
			int newCursorPos = Arrays.binarySearch(cursorIds, songId);
			cursor.moveToPosition(newCursorPos);
			lastPosition = newPosition;
			return true;
		}
		return false;
	}

	@Override
	public final String getString(int column) {
		try {
			return cursor.getString(column);
		} catch (Exception e) {
			// A failed read signals observers through onChange and returns an empty string in
			// place of the value; getInt and getLong follow the same pattern with 0.
			onChange(true);
		}
		return "";
	}

	@Override
	public final short getShort(int column) {
		return cursor.getShort(column);
	}

	@Override
	public final int getInt(int column) {
		try {
			return cursor.getInt(column);
		} catch (Exception e) {
			onChange(true);
		}
		return 0;
	}

	@Override
	public final long getLong(int column) {
		try {
			return cursor.getLong(column);
		} catch (Exception e) {
			onChange(true);
		}
		return 0;
	}

	@Override
	public final float getFloat(int column) {
		return cursor.getFloat(column);
	}

	@Override
	public final double getDouble(int column) {
		return cursor.getDouble(column);
	}

	@Override
	public final int getType(int column) {
		return cursor.getType(column);
	}


	@Override
	public final boolean isNull(int column) {
		return cursor.isNull(column);
	}

	@Override
	public final String[] getColumnNames() {
		// These are the same names used as the query projection, so name lookups on this cursor
		// match the underlying column order.
		return COLUMNS;
	}

	@Override
	public final void deactivate() {
		if (cursor != null)
			cursor.deactivate();
	}

	@Override
	public final boolean requery() {
		requerySongs();
		return true;
	}

	@Override
	public final void close() {
		try {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		} catch (Exception localException) {

		}
		super.close();
	}

	private void requerySongs() {
		if (cursor != null) cursor.close();
		cursor = null;

		songIds = PlaybackUtils.getPlaybackSongIds(service.getPlayback());
		size = songIds.length;
		// An empty queue leaves no cursor and a count of 0, with no query made.
		if (0 == size) {
			return;
		}
		StringBuilder where = new StringBuilder();
		where.append("_id IN (");

		for (int i = 0; i < size; i++) {
			where.append(songIds[i]);
			if (i < size - 1) {
				where.append(",");
			}
		}

		where.append(")");
		// The filter takes a form such as "_id IN (42,7,19)", so one query returns each queued
		// song once, however often it is queued.
		cursor = MediaQueries.queryMedia(context, Media.EXTERNAL_CONTENT_URI, COLUMNS, where.toString(), null, AudioColumns._ID);
		// No cursor from the query means a count of 0.
		if (cursor == null) {
			size = 0;
			return;
		}
		final int numResults = cursor.getCount();
		cursorIds = new long[numResults];
		cursor.moveToFirst();
		final int colidx = cursor.getColumnIndexOrThrow(AudioColumns._ID);
		for (int i = 0; i < numResults; ++i) {
			cursorIds[i] = CursorUtils.getLongOrZero(cursor, colidx);
			cursor.moveToNext();
		}
		cursor.moveToFirst();
		lastPosition = -1;

		// Drop queued ids that are no longer in the media store
		int removed = 0;
		// Each queued id missing from the sorted result is removed from playback, and the counts
		// returned by removeSongFromPlayback are summed.
		for (int i = songIds.length - 1; i >= 0; i--) {
			long trackId = songIds[i];
			int crsridx = Arrays.binarySearch(cursorIds, trackId);
			if (crsridx < 0) {
				removed += PlaybackUtils.removeSongFromPlayback(service.getPlayback(), trackId, false);
			}
		}
		// After removals the queue is fetched again so that songIds and size match playback.
		if (removed > 0) {
			songIds = PlaybackUtils.getPlaybackSongIds(service.getPlayback());
			size = songIds.length;
			if (0 == size)
				cursorIds = null;
		}
	}
}
