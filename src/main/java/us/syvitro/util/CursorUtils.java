/*
 * Each reader tests the column index before it touches the cursor, so a -1 index from a failed
 * column lookup never reaches the Cursor getters; moveToFirstSafe turns a thrown runtime error
 * into false.
 */
package us.syvitro.util;

import android.database.Cursor;

/**
 * Null-safe cursor readers: a missing column (index -1) or a null value reads as 0 or "".
 */
public final class CursorUtils {

	private CursorUtils() {
	}

	public static int getIntOrZero(Cursor cursor, int column) {
		return column < 0 || cursor.isNull(column) ? 0 : cursor.getInt(column);
	}

	public static long getLongOrZero(Cursor cursor, int column) {
		return column < 0 || cursor.isNull(column) ? 0L : cursor.getLong(column);
	}

	public static String getStringOrEmpty(Cursor cursor, int column) {
		// A null from getString also reads as empty text.
		String value = column < 0 ? null : cursor.getString(column);
		return value == null ? "" : value;
	}

	public static boolean moveToFirstSafe(Cursor cursor) {
		try {
			return cursor.moveToFirst();
		} catch (RuntimeException e) {
			// A runtime error while moving, such as from a closed cursor, gives false, as an empty
			// cursor does.
			return false;
		}
	}
}
