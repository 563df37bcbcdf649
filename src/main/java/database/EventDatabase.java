package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import storage.StoredEntry;

/**
 * SQLite store of serialized events, oldest first. Past maxEntries the oldest entries are dropped.
 * batchSize is how many entries getEntries returns at most. cacheSize is SQLite's page cache.
 */
public class EventDatabase extends SQLiteOpenHelper {
    private static final String TABLE = "entries";

    private final int cacheSize;
    private volatile int maxEntries = Integer.MAX_VALUE;
    private volatile int batchSize = 100;

    public EventDatabase(Context context, String name, int cacheSize) {
        super(context, name + ".db", null, 1);
        this.cacheSize = cacheSize;
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        db.setMaxSqlCacheSize(Math.max(1, Math.min(cacheSize, SQLiteDatabase.MAX_SQL_CACHE_SIZE)));
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, payload BLOB NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public void setMaxEntries(int maxEntries) {
        this.maxEntries = maxEntries;
    }

    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }

    public synchronized void addEntry(byte[] payload) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("payload", payload);
        db.insert(TABLE, null, values);
        long count = count();
        if (count > maxEntries) {
            db.execSQL("DELETE FROM " + TABLE + " WHERE id IN (SELECT id FROM " + TABLE
                    + " ORDER BY id LIMIT ?)", new Object[]{count - maxEntries});
        }
    }

    public synchronized long count() {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE, null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        } finally {
            cursor.close();
        }
    }

    /** The oldest batchSize entries. */
    public synchronized List<StoredEntry> getEntries() {
        return query(String.valueOf(batchSize));
    }

    public synchronized List<StoredEntry> getAllEntries() {
        return query(null);
    }

    public synchronized void deleteEntries(List<StoredEntry> entries) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (StoredEntry entry : entries) {
                db.delete(TABLE, "id = ?", new String[]{String.valueOf(entry.getId())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void deleteAllEntries() {
        getWritableDatabase().delete(TABLE, null, null);
    }

    private List<StoredEntry> query(String limit) {
        List<StoredEntry> entries = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"id", "payload"},
                null, null, null, null, "id", limit);
        try {
            while (cursor.moveToNext()) {
                entries.add(new StoredEntry(cursor.getLong(0), cursor.getBlob(1)));
            }
        } finally {
            cursor.close();
        }
        return entries;
    }
}
