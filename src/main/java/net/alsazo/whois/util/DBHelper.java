package net.alsazo.whois.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Lookup history in SQLite: each query is kept once, at the time it was last looked up.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "whois.db";
    private static final int DATABASE_VERSION = 1;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE history (id INTEGER PRIMARY KEY AUTOINCREMENT, query TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Moves the query to the top of the history.
     */
    public void addHistory(String query) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM history WHERE query = ?", new Object[] {query});
        db.execSQL("INSERT INTO history (query) VALUES (?)", new Object[] {query});
    }

    /**
     * Past queries, newest first.
     */
    public String[] getHistory() {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT query FROM history ORDER BY id DESC", null)) {
            String[] history = new String[cursor.getCount()];
            for (int i = 0; cursor.moveToNext(); i++) {
                history[i] = cursor.getString(0);
            }
            return history;
        }
    }

    /**
     * The newest query, or "" when there is no history.
     */
    public String getLastHistory() {
        String[] history = getHistory();
        return history.length > 0 ? history[0] : "";
    }

    public void clearHistory() {
        getWritableDatabase().execSQL("DELETE FROM history");
    }
}
