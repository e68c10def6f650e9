/*
 * Serves one SQLite table, instances, with an id and a state column, through the ContentProvider
 * interface. Every query, insert, update and delete goes to that table whatever the uri's path,
 * and the caller's selection is passed straight through.
 */
package yo.alarm.lib.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The app's alarm content provider: alarm instance rows in SQLite.
 */
public class AlarmProvider extends ContentProvider {
    public static final String AUTHORITY = "yo.app.alarm";
    public static final Uri INSTANCES_URI = Uri.parse("content://" + AUTHORITY + "/instances");
    private static final String TABLE = "instances";
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // The database file is opened or created on the first getReadableDatabase or
        // getWritableDatabase call, not here; it is version 1, and onUpgrade changes nothing.
        this.helper = new SQLiteOpenHelper(this.getContext(), "alarms.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // alarm_state matches AlarmInstance.STATE and defaults to 0 when an insert leaves
                // it out.
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, alarm_state INTEGER NOT NULL DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return this.helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // The same directory type is returned for any uri.
        return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".instance";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 when the row could not be inserted, so the returned uri
        // then ends in -1.
        long id = this.helper.getWritableDatabase().insert(TABLE, null, values);
        return Uri.withAppendedPath(INSTANCES_URI, String.valueOf(id));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Returns the count of changed rows, 0 when the selection matches none.
        return this.helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return this.helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
    }
}
