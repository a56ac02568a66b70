/*
 * Singleton SQLite helper that keeps three tables in Music.db: one row of seven equalizer band
 * steps, one row of four sound-effect values, and any number of named band presets. Every method
 * goes through one lazily opened writable database. Readers take the first row of a table and fall
 * back to defaults (16 per band, 0 per effect) when the table is empty or the query fails. updateX
 * rewrites every row, so after the first insertX while hasX reports none, a second insert would
 * only add a row the readers ignore.
 */
package us.syvitro.marine.audio;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.crashlytics.android.Crashlytics;

import us.syvitro.ellipse.R;

public final class EqualizerDatabase extends SQLiteOpenHelper {
    /**
     * Process-wide instance, created on the first getInstance call under a class lock.
     */
    private static EqualizerDatabase instance;
    /**
     * Writable handle opened on first use by getDatabase and closed only in finalize.
     */
    private SQLiteDatabase database;

    private EqualizerDatabase(final Context context) {
        // Schema version 3. Raising it runs onUpgrade, which discards all stored settings and
        // presets.
        super(context, "Music.db", null, 3);
    }

    public static EqualizerDatabase getInstance(Context context) {
        synchronized (EqualizerDatabase.class) {
            if (instance == null) {
                // Keeps the application context, so the singleton does not hold an activity.
                instance = new EqualizerDatabase(context.getApplicationContext());
            }
            return instance;
        }
    }

    /**
     * Synchronized on the instance, so concurrent callers share one getWritableDatabase result.
     */
    private SQLiteDatabase getDatabase() {
        synchronized (this) {
            if (database == null) {
                database = getWritableDatabase();
            }
            return database;
        }
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // Every value column is TEXT. The ints put by the insert and update methods are stored as
        // text and read back through Cursor.getInt.
        final String equalizerTable1 = buildCreateTable("EqualizerTable1",
                new String[]{"eq_50_hz", "eq_130_hz", "eq_320_hz", "eq_800_hz", "eq_2000_hz",
                        "eq_5000_hz", "eq_12500_hz"},
                new String[]{"TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT"});
        final String soundEffects1 = buildCreateTable("SoundEffectsTable1",
                new String[]{"eq_virtualizer", "eq_bass_boost", "eq_reverb", "eq_loudness"},
                new String[]{"TEXT", "TEXT",
                "TEXT", "TEXT"});
        final String equalizerPresets1 = buildCreateTable("EqualizerPresetsTable1",
                new String[]{"preset_name", "eq_50_hz", "eq_130_hz", "eq_320_hz", "eq_800_hz",
                        "eq_2000_hz", "eq_5000_hz", "eq_12500_hz"},
                new String[]{"TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT"});
        db.execSQL(equalizerTable1);
        db.execSQL(soundEffects1);
        db.execSQL(equalizerPresets1);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Drops all three tables before recreating them, so any upgrade loses stored bands,
        // effects and presets.
        db.execSQL("DROP TABLE IF EXISTS EqualizerTable1");
        db.execSQL("DROP TABLE IF EXISTS EqualizerPresetsTable1");
        db.execSQL("DROP TABLE IF EXISTS SoundEffectsTable1");
        onCreate(db);
    }

    @Override
    protected void finalize() {
        // getDatabase opens the database if it was never used, so this can open it only to close
        // it. Failures are sent to Crashlytics.
        try {
            getDatabase().close();
            database = null;
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Builds an SQL CREATE statement with an integer _id key ahead of the given columns. For
     * example, table T with columns {a, b} and types {TEXT, TEXT} gives "CREATE TABLE IF NOT
     * EXISTS T(_id INTEGER PRIMARY KEY, a TEXT, b TEXT)". Arrays of different lengths give an
     * empty string.
     */
    private static String buildCreateTable(final String table, final String[] columns, final String[] types) {
        String result = "";
        if (columns.length == types.length) {
            String sql = "CREATE TABLE IF NOT EXISTS " + table + "(_id" + " INTEGER PRIMARY KEY, ";
            for (int i = 0; i < columns.length; ++i) {
                if (i == columns.length - 1) {
                    sql = sql + columns[i] + " " + types[i] + ")";
                } else {
                    sql = sql + columns[i] + " " + types[i] + ", ";
                }
            }
            result = sql;
        }
        return result;
    }

    public int[] getEqualizerBands() {
        Cursor query;
        final String[] columns = {"_id", "eq_50_hz", "eq_130_hz", "eq_320_hz", "eq_800_hz",
                "eq_2000_hz", "eq_5000_hz", "eq_12500_hz"};
        // The query is tried a second time after a failure. If both attempts fail, query is null
        // and the defaults below apply.
        try {
            query = getDatabase().query("EqualizerTable1", columns, null, null, null, null, null);
        } catch (Exception ex) {
            Crashlytics.logException(ex);
            try {
                query = getDatabase().query("EqualizerTable1", columns, null, null, null, null, null);
            } catch (Exception ex2) {
                Crashlytics.logException(ex2);
                query = null;
            }
        }
        final int[] array = new int[7];
        // Only the first row is read.
        if (query != null && query.getCount() != 0) {
            query.moveToFirst();
            array[0] = query.getInt(query.getColumnIndex("eq_50_hz"));
            array[1] = query.getInt(query.getColumnIndex("eq_130_hz"));
            array[2] = query.getInt(query.getColumnIndex("eq_320_hz"));
            array[3] = query.getInt(query.getColumnIndex("eq_800_hz"));
            array[4] = query.getInt(query.getColumnIndex("eq_2000_hz"));
            array[5] = query.getInt(query.getColumnIndex("eq_5000_hz"));
            array[6] = query.getInt(query.getColumnIndex("eq_12500_hz"));
            query.close();
        } else {
            // 16 is the flat step that applyEffects turns into 0 mB.
            array[0] = 16;
            array[1] = 16;
            array[2] = 16;
            array[3] = 16;
            array[4] = 16;
            array[5] = 16;
            array[6] = 16;
            if (query != null) {
                query.close();
            }
        }
        return array;
    }

    public int[] getSoundEffects() {
        Cursor query;
        // Projection order differs from the returned order. The array is filled by column name as
        // [0] bass boost, [1] reverb, [2] virtualizer, [3] loudness.
        final String[] columns = {"_id", "eq_bass_boost", "eq_reverb", "eq_virtualizer",
                "eq_loudness"};
        try {
            query = getDatabase().query("SoundEffectsTable1", columns, null, null, null, null, null);
        } catch (Exception ex) {
            Crashlytics.logException(ex);
            try {
                query = getDatabase().query("SoundEffectsTable1", columns, null, null, null, null, null);
            } catch (Exception ex2) {
                Crashlytics.logException(ex2);
                query = null;
            }
        }
        final int[] effects = new int[4];
        if (query != null && query.getCount() != 0) {
            query.moveToFirst();
            effects[0] = query.getInt(query.getColumnIndex("eq_bass_boost"));
            effects[1] = query.getInt(query.getColumnIndex("eq_reverb"));
            effects[2] = query.getInt(query.getColumnIndex("eq_virtualizer"));
            effects[3] = query.getInt(query.getColumnIndex("eq_loudness"));
            query.close();
            return effects;
        }
        // A failed query and an empty table both yield four zeros. The empty-table path also
        // closes the cursor.
        if (query == null) {
            return effects;
        }
        effects[0] = 0;
        effects[1] = 0;
        effects[2] = 0;
        effects[3] = 0;
        query.close();
        return effects;
    }

    /**
     * Adds a new row on each call, while readers see only the first row.
     */
    public void insertEqualizer(int eq50, final int eq130, final int eq320, final int eq800, final int eq2000, final int eq5000, final int eq12500) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("eq_50_hz", eq50);
        contentValues.put("eq_130_hz", eq130);
        contentValues.put("eq_320_hz", eq320);
        contentValues.put("eq_800_hz", eq800);
        contentValues.put("eq_2000_hz", eq2000);
        contentValues.put("eq_5000_hz", eq5000);
        contentValues.put("eq_12500_hz", eq12500);
        getDatabase().insert("EqualizerTable1", null, contentValues);
    }

    public void insertSoundEffects(int virtualizer, int bassBoost, int reverb, int loudness) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("eq_virtualizer", virtualizer);
        contentValues.put("eq_bass_boost", bassBoost);
        contentValues.put("eq_reverb", reverb);
        contentValues.put("eq_loudness", loudness);
        getDatabase().insert("SoundEffectsTable1", null, contentValues);
    }

    /**
     * True when EqualizerTable1 has at least one row. A null cursor counts as no row.
     */
    public boolean hasEqualizer() {
        final Cursor query = getDatabase().query("EqualizerTable1", new String[]{"_id"}, null, null, null, null, null);
        if (query != null) {
            if (query.getCount() > 0) {
                query.close();
                return true;
            } else {
                query.close();
                return false;
            }
        } else {
            return false;
        }
    }

    public boolean hasSoundEffects() {
        final Cursor query = getDatabase().query("SoundEffectsTable1", new String[]{"_id"}, null, null, null, null, null);
        if (query != null) {
            if (query.getCount() > 0) {
                query.close();
                return true;
            } else {
                query.close();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * No where clause, so every row of EqualizerTable1 receives these values.
     */
    public void updateEqualizer(int eq50, final int eq130, final int eq320, final int eq800, final int eq2000, final int eq5000, final int eq12500) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("eq_50_hz", eq50);
        contentValues.put("eq_130_hz", eq130);
        contentValues.put("eq_320_hz", eq320);
        contentValues.put("eq_800_hz", eq800);
        contentValues.put("eq_2000_hz", eq2000);
        contentValues.put("eq_5000_hz", eq5000);
        contentValues.put("eq_12500_hz", eq12500);
        getDatabase().update("EqualizerTable1", contentValues, null, null);
    }

    public void updateSoundEffects(int virtualizer, int bassBoost, int reverb, int loudness) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("eq_virtualizer", virtualizer);
        contentValues.put("eq_bass_boost", bassBoost);
        contentValues.put("eq_reverb", reverb);
        contentValues.put("eq_loudness", loudness);
        getDatabase().update("SoundEffectsTable1", contentValues, null, null);
    }

    /**
     * Names are not unique. Adding an existing name creates a second row, and getPreset reads
     * whichever matching row the query returns first.
     */
    public void addPreset(String presetName, int eq50, int eq130, int eq320, int eq800, int eq2000,
                             int eq5000, int eq12500) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("preset_name", presetName);
        contentValues.put("eq_50_hz", eq50);
        contentValues.put("eq_130_hz", eq130);
        contentValues.put("eq_320_hz", eq320);
        contentValues.put("eq_800_hz", eq800);
        contentValues.put("eq_2000_hz", eq2000);
        contentValues.put("eq_5000_hz", eq5000);
        contentValues.put("eq_12500_hz", eq12500);
        getDatabase().insert("EqualizerPresetsTable1", null, contentValues);
    }

    /**
     * Looks up the name through a bound parameter and reads the first match. Every band is 16 when
     * no preset has that name.
     */
    public int[] getPreset(String presetName) {
        Cursor query = null;
        final String[] columns = {"_id", "eq_50_hz", "eq_130_hz", "eq_320_hz", "eq_800_hz",
                "eq_2000_hz", "eq_5000_hz", "eq_12500_hz"};
        final String selection = "preset_name = ?";
        final String[] selectionArgs = {presetName};
        query = getDatabase().query("EqualizerPresetsTable1", columns, selection, selectionArgs, null, null, null);
        final int[] array = new int[7];
        if (query == null) {
            array[0] = 16;
            array[1] = 16;
            array[2] = 16;
            array[3] = 16;
            array[4] = 16;
            array[5] = 16;
            array[6] = 16;
            return array;
        }
        if (query.getCount() != 0) {
            query.moveToFirst();
            array[0] = query.getInt(query.getColumnIndex("eq_50_hz"));
            array[1] = query.getInt(query.getColumnIndex("eq_130_hz"));
            array[2] = query.getInt(query.getColumnIndex("eq_320_hz"));
            array[3] = query.getInt(query.getColumnIndex("eq_800_hz"));
            array[4] = query.getInt(query.getColumnIndex("eq_2000_hz"));
            array[5] = query.getInt(query.getColumnIndex("eq_5000_hz"));
            array[6] = query.getInt(query.getColumnIndex("eq_12500_hz"));
        } else {
            array[0] = 16;
            array[1] = 16;
            array[2] = 16;
            array[3] = 16;
            array[4] = 16;
            array[5] = 16;
            array[6] = 16;
        }
        query.close();
        return array;
    }

    /**
     * The caller owns the returned cursor and must close it. The result is null if the query
     * throws.
     */
    public Cursor getPresetCursor() {
        Cursor rawQuery;
        try {
            rawQuery = getDatabase().rawQuery("SELECT * FROM EqualizerPresetsTable1", null);
        } catch (Exception ex) {
            Crashlytics.logException(ex);
            rawQuery = null;
        }
        return rawQuery;
    }

    /**
     * Slot 0 holds the localized R.string.custom label and the preset names follow in cursor
     * order, so two stored presets give a three-element array. A null cursor gives an empty array.
     */
    public String[] getPresetNames(final Context context) {
        final Cursor rawQuery = getDatabase().rawQuery("SELECT * FROM EqualizerPresetsTable1", null);
        if (rawQuery != null) {
            int i = 1;
            final String[] array = new String[rawQuery.getCount() + 1];
            array[0] = context.getString(R.string.custom);
            while (rawQuery.moveToNext()) {
                array[i] = rawQuery.getString(rawQuery.getColumnIndex("preset_name"));
                ++i;
            }
            rawQuery.close();
            return array;
        }
        return new String[0];
    }


    public void deletePreset(final String presetName) {
        // Single quotes are doubled to form the SQL literal, so Rock'n becomes 'Rock''n'. Every
        // row with that name is deleted.
        final String where = "preset_name = '" + presetName.replace("'", "''") + "'";
        getDatabase().delete("EqualizerPresetsTable1", where, null);
    }
}
