/*
 * Stores and serves a history of (uid, sector, data) records in an SQLite table. Its methods are
 * exposed to web-page JavaScript through the JavascriptInterface annotation. The constructor opens
 * the database once, preferring a writable handle and falling back to a read-only one, and every
 * exposed method reuses that shared handle. setHistory inserts a record, or for a repeat of an
 * existing triple refreshes its lastts. getHistory and sqlQuery build JSON array strings by hand
 * from cursor rows. Any schema version change drops and rebuilds the table, discarding its rows.
 */
package history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.webkit.JavascriptInterface;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class HistoryDatabaseHelper extends SQLiteOpenHelper {
    private final SQLiteDatabase database;

    public HistoryDatabaseHelper(Context context) {
        // Database file "database" at schema version 2; opening a file stored at a lower version
        // runs onUpgrade.
        super(context, "database", (SQLiteDatabase.CursorFactory) null, 2);
        SQLiteDatabase tmp;
        try {
            tmp = getWritableDatabase();
        } catch (SQLiteException e) {
            try {
                tmp = getReadableDatabase();
            } catch (SQLiteException e2) {
                // When both opens fail, both stack traces are printed and the shared handle is
                // left null.
                tmp = null;
                e.printStackTrace();
                e2.printStackTrace();
            }
        }
        this.database = tmp;
    }

    /**
     * An oldVersion of 0 means a fresh create with no table yet, so DROP runs only on upgrade, and
     * then every stored row is lost.
     */
    private void recreateTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion > 0) {
            db.execSQL("DROP TABLE history");
        }
        // ts and lastts default to the insert time in UTC; the table-level rule makes a plain
        // insert of a duplicate triple replace the old row.
        db.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY AUTOINCREMENT,ts DATETIME DEFAULT CURRENT_TIMESTAMP,lastts DATETIME DEFAULT CURRENT_TIMESTAMP,uid TEXT,sector INTEGER,data TEXT,UNIQUE (uid,sector,data) ON CONFLICT REPLACE);");
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onCreate(SQLiteDatabase db) {
        recreateTable(db, 0, 2);
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        recreateTable(db, oldVersion, newVersion);
    }

    @JavascriptInterface
    public void setHistory(String uid, String sector, String data) {
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("sector", sector);
        values.put("data", data);
        try {
            // The ABORT conflict mode given to the insert overrides the table's REPLACE rule, so a
            // duplicate triple throws instead of replacing the row, which keeps its _id and first
            // ts.
            this.database.insertWithOnConflict("history", null, values, SQLiteDatabase.CONFLICT_ABORT);
        } catch (SQLiteConstraintException e) {
            // On a duplicate only lastts moves, so ts records first sighting and lastts the
            // latest.
            this.database.execSQL("UPDATE history SET lastts=CURRENT_TIMESTAMP WHERE uid=? AND sector=? AND data=?", new Object[]{uid, sector, data});
        }
    }

    @JavascriptInterface
    public int clearHistory(String uid, String sector) {
        // "1" is an always-true base so each optional filter can be appended with " AND"; with uid
        // and sector both null every row is deleted. The return value is the deleted-row count.
        String whereClause = "1";
        List<String> whereArgs = new ArrayList<>();
        if (uid != null) {
            whereClause = "1 AND uid=?";
            whereArgs.add(uid);
        }
        if (sector != null) {
            whereClause = whereClause + " AND sector=?";
            whereArgs.add(sector);
        }
        return this.database.delete("history", whereClause, whereArgs.toArray(new String[0]));
    }

    @JavascriptInterface
    public int deleteHistory(int id) {
        String whereClause = "_id=" + id;
        return this.database.delete("history", whereClause, null);
    }

    @JavascriptInterface
    public String getHistory(String uid, String sector) {
        // datetime(..., 'localtime') converts the stored UTC timestamps to device local time.
        String[] columns = {"data", "sector", "uid", "datetime(ts, 'localtime')", "datetime(lastts, 'localtime')", "_id"};
        String whereClause = "1";
        List<String> whereArgs = new ArrayList<>();
        if (uid != null) {
            whereClause = "1 AND uid=?";
            whereArgs.add(uid);
        }
        if (sector != null) {
            whereClause = whereClause + " AND sector=?";
            whereArgs.add(sector);
        }
        // Rows are ordered by _id, that is, insertion order.
        Cursor cursor = this.database.query("history", columns, whereClause, whereArgs.toArray(new String[0]), null, null, "_id", null);
        String result = "[";
        if (cursor.moveToFirst()) {
            do {
                // data and uid are JSON-quoted, while sector and id go in unquoted as numbers;
                // e.g. data "ab", sector 3, uid "x", id 1 yields
                // {"data":"ab","sector":3,"uid":"x","ts":"…","lastts":"…","id":1}.
                result = result + "{\"data\":" + JSONObject.quote(String.valueOf(cursor.getString(0))) + ",\"sector\":" + cursor.getString(1) + ",\"uid\":" + JSONObject.quote(String.valueOf(cursor.getString(2))) + ",\"ts\":\"" + cursor.getString(3) + "\",\"lastts\":\"" + cursor.getString(4) + "\",\"id\":" + cursor.getString(5) + "}";
                // The comma goes between objects only; no rows gives "[]".
                if (!cursor.isLast()) {
                    result = result + ",";
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result + "]";
    }

    @JavascriptInterface
    public String sqlQuery(String query) {
        // Runs the caller's SQL text as given, with no bind arguments; each row becomes an object
        // keyed by column name, with every value as a quoted string and a SQL NULL becoming the
        // text "null".
        Cursor cursor = this.database.rawQuery(query, null);
        String result = "[";
        if (cursor.moveToFirst()) {
            do {
                result = result + "{";
                int count = cursor.getColumnCount();
                for (int i = 0; i < count; i++) {
                    result = result + JSONObject.quote(cursor.getColumnName(i)) + ":" + JSONObject.quote(String.valueOf(cursor.getString(i)));
                    if (i < count - 1) {
                        result = result + ",";
                    }
                }
                result = result + "}";
                if (!cursor.isLast()) {
                    result = result + ",";
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result + "]";
    }
}
