/*
 * Base for the app's SQLite helpers, giving subclasses shared read and write helpers over the
 * helper's own database. Each write helper (insert, update, delete, clear) opens a transaction on
 * the writable database and marks it successful only when the platform call does not report -1, so
 * a failed or throwing statement is rolled back when the transaction ends. Query helpers return
 * the raw cursor to the caller, and serialize turns a Streamable into bytes for storage. A list of
 * refresh listeners is kept alongside; no write helper calls notifyListeners, so callers must do
 * it after changing data.
 */
package com.welretix.tms.droid.tasker.gis.properties;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import client.common.sync.api.RefreshListener;
import infra.base.io.Streamable;
import app.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public abstract class BaseDbHelper extends SQLiteOpenHelper {
    /**
     * Plain list with no duplicate check: registering the same listener twice makes it run twice
     * per notify, and unregister removes only one of those entries.
     */
    private ArrayList<RefreshListener> listeners = new ArrayList<RefreshListener>();

    public BaseDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    protected static boolean getBooleanColumn(Cursor cursor, String columnName, boolean defaultValue) {
        // Only exactly 1 reads as true, and any other stored number reads as false. SQL NULL
        // gives the default.
        int columnIndex = cursor.getColumnIndex(columnName);
        Integer columnValue = cursor.isNull(columnIndex) ? null : cursor.getInt(columnIndex);
        if (columnValue != null) {
            defaultValue = columnValue == 1;
        }
        return defaultValue;
    }

    /**
     * Returns null for SQL NULL rather than the empty string, so callers can tell a missing value
     * from a blank one.
     */
    protected static String getStringColumn(Cursor cursor, String column) {
        int columnIndex = cursor.getColumnIndex(column);
        if (!cursor.isNull(columnIndex)) {
            return cursor.getString(columnIndex);
        } else {
            return null;
        }
    }

    public void registerListener(RefreshListener listener) {
        listeners.add(listener);
    }

    /**
     * Returns the number of rows removed, which is 0 when nothing matches the selection; if delete
     * throws, the finally block ends the transaction without marking it successful, so nothing is
     * committed.
     */
    protected int deleteRows(String tableName, String selection, String[] predicate) {
        final SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        sqLiteDatabase.beginTransaction();
        int rowCount = 0;
        try {
            rowCount = sqLiteDatabase.delete(tableName, selection, predicate);
            if (rowCount == -1) {
                Logger.error(DbLogTags.DELETE, "Error deleting row for table: " + tableName + " with selection: " + selection);
            } else {
                sqLiteDatabase.setTransactionSuccessful();
            }
        } finally {
            sqLiteDatabase.endTransaction();
        }
        return rowCount;
    }

    /**
     * Null input gives null output. The object writes itself through a DataOutputStream into
     * memory; closing flushes it before the bytes are taken. Any IOException becomes a
     * RuntimeException with no cause attached.
     */
    protected byte[] serialize(Streamable object) {
        if(object == null) return null;

        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            object.writeTo(dos);

            dos.flush();
            dos.close();

            return bos.toByteArray();

        } catch (IOException e) {
            throw new RuntimeException();
        }
    }

    /**
     * Uses the readable database; the caller owns the returned cursor and must close it.
     */
    protected Cursor query(String tableName, String[] col, String selection, String[] predicate) {
        return queryWith(tableName, col, selection, predicate, getReadableDatabase());
    }

    /**
     * Takes the database as a parameter so a caller already inside a transaction can query on that
     * same handle; no grouping, having or ordering is applied.
     */
    protected Cursor queryWith(String tableName, String[] col, String selection, String[] predicate, SQLiteDatabase db) {
        return db.query(tableName, col, selection, predicate, null, null, null);
    }

    /**
     * CONFLICT_REPLACE removes any existing row that clashes on a unique or primary key and
     * inserts the new one, so this acts as an upsert; the result is the new row id, or -1 after
     * logging.
     */
    protected long insertRow(String table, ContentValues currentValues) {
        final SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        sqLiteDatabase.beginTransaction();
        long rowId = 0;
        try {
            rowId = sqLiteDatabase.insertWithOnConflict(table, null, currentValues,
                    SQLiteDatabase.CONFLICT_REPLACE);

            if (rowId == -1)
                Logger.error(DbLogTags.INSERT, "Error inserting for table: " + table);
            else
                sqLiteDatabase.setTransactionSuccessful();
        } finally {
            sqLiteDatabase.endTransaction();
        }
        return rowId;
    }

    /**
     * Calls listeners in registration order; a listener must not register or unregister during
     * onRefresh, since changing an ArrayList while iterating it throws
     * ConcurrentModificationException.
     */
    public void notifyListeners() {
        for (RefreshListener listener : listeners) {
            listener.onRefresh();
        }

    }

    public void unregisterListener(RefreshListener listener) {
        listeners.remove(listener);
    }

    /**
     * Deletes every row but keeps the table; a SQLException is logged and rethrown after the
     * transaction is rolled back.
     */
    protected void clearTable(String table) {
        final SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransaction();
            db.delete(table, null, null);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Logger.error(DbLogTags.DELETE_TABLES, "Error deleting tables", e);
            throw e;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Wraps updateWith in its own transaction and commits only when the update count is not -1.
     */
    protected int updateRows(final String pTableName, ContentValues contentValues, final String pWhereClause, final String[] pWhereArgs) {

        final SQLiteDatabase database = this.getWritableDatabase();

        int rowCount = 0;
        database.beginTransaction();
        try {
            rowCount = updateWith(pTableName, contentValues, pWhereClause, pWhereArgs, database);

            if (rowCount != -1)
                database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return rowCount;
    }

    /**
     * Opens no transaction of its own, so it can run inside one the caller already holds; it only
     * logs when the count is -1.
     */
    protected int updateWith(final String pTableName, ContentValues contentValues, final String pWhereClause, final String[] pWhereArgs, SQLiteDatabase database) {
        int rowCount = database.update(pTableName, contentValues, pWhereClause, pWhereArgs);

        if (rowCount == -1)
            Logger.error(DbLogTags.UPDATE, "Error updating row");
        return rowCount;
    }
}
