/*
 * Opens a SQLite database holding one albumhistory table of played albums, created on first open.
 * Callers reach it only through getInstance, which builds a single shared helper on the
 * application context.
 */
package us.syvitro.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class AlbumHistoryDb extends SQLiteOpenHelper {

	private static AlbumHistoryDb instance = null;

	private AlbumHistoryDb(Context context) {
		super(context, "albumhistory.db", null, 2);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS albumhistory (albumid LONG NOT NULL,itemname TEXT NOT NULL,artistname TEXT NOT NULL,albumsongcount TEXT NOT NULL,path TEXT NOT NULL,albumyear TEXT,timeplayed LONG NOT NULL);");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldver, int newver) {
		// Moving to a newer schema version discards every stored history row rather than migrating
		// it, then rebuilds the empty table.
		db.execSQL("DROP TABLE IF EXISTS albumhistory");
		onCreate(db);
	}

	public static final AlbumHistoryDb getInstance(Context context) {
		synchronized (AlbumHistoryDb.class) {
			if (AlbumHistoryDb.instance == null) {
				AlbumHistoryDb.instance = new AlbumHistoryDb(context.getApplicationContext());
			}
			return AlbumHistoryDb.instance;
		}
	}
}
