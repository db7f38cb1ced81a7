/*
 * Keeps a set of package names in a one-column SQLite table, schema version 1, whose only column
 * is the primary key, so each name is stored at most once. insertLockedApp ignores a duplicate
 * instead of failing, deleteLockedApp removes a name if present, and isAppLocked reports whether a
 * row for the name exists. Every call asks the helper for its database on demand, and the object
 * holds no other state.
 */
package com.mivitra.securephoto.vault.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The package names of the apps that the app lock guards.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "applock.db";
    private static final String TABLE = "locked_apps";
    private static final String PACKAGE = "package_name";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (" + PACKAGE + " TEXT PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertLockedApp(String packageName) {
        ContentValues values = new ContentValues();
        values.put(PACKAGE, packageName);
        // CONFLICT_IGNORE turns a second insert of the same name into a no-op, so locking an app
        // twice leaves one row.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void deleteLockedApp(String packageName) {
        getWritableDatabase().delete(TABLE, PACKAGE + "=?", new String[]{packageName});
    }

    public boolean isAppLocked(String packageName) {
        try (Cursor cursor = getReadableDatabase().query(TABLE, null, PACKAGE + "=?", new String[]{packageName},
                null, null, null)) {
            // The primary key limits the count to 0 or 1, and the cursor is closed by
            // try-with-resources even if getCount throws.
            return cursor.getCount() > 0;
        }
    }
}
