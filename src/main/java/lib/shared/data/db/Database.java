/*
 * SQLiteOpenHelper that creates its tables from the given statements and, on a version change,
 * drops and recreates them all, losing the stored rows. It adds thin insert, update, delete, query
 * and count helpers and a begin/commit transaction wrapper. cleanUp closes any transactions left
 * open on the calling thread.
 */
package lib.shared.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite database built from a list of table statements. A schema change drops and rebuilds the
 * tables, since everything kept here can be downloaded or was sent already.
 */
public class Database extends SQLiteOpenHelper {

	/**
	 * Each entry is "name (columns...)"; the text before the first '(' must be the table name,
	 * because onUpgrade relies on it.
	 */
	private final String[] tables;

	public Database(Context context, String name, int version, String... tables) {
		super(context, name, null, version);
		this.tables = tables;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String table : tables) {
			// Each entry gets "CREATE TABLE" put in front of it, so the entries hold only the name
			// and column definitions.
			db.execSQL("CREATE TABLE " + table);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (String table : tables) {
			// An entry without '(' makes indexOf return -1, and substring then throws.
			db.execSQL("DROP TABLE IF EXISTS " + table.substring(0, table.indexOf('(')).trim());
		}
		onCreate(db);
	}

	/**
	 * Each call returns a new wrapper around the same writable database.
	 */
	public Transaction getTransaction() {
		return new Transaction(getWritableDatabase());
	}

	/**
	 * Ends a transaction that was begun on this thread and never committed, keeping its changes.
	 */
	public void cleanUp() {
		SQLiteDatabase db = getWritableDatabase();
		// Nested transactions are closed one level per pass, each marked successful, until none
		// remain.
		while (db.inTransaction()) {
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}

	public long insert(String table, ContentValues values) {
		// A row that clashes on a unique key replaces the existing one; the result is the row id,
		// or -1 on error.
		return getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public int update(String table, ContentValues values, String where, String... args) {
		return getWritableDatabase().update(table, values, where, args);
	}

	public int delete(String table, String where, String... args) {
		return getWritableDatabase().delete(table, where, args);
	}

	public Cursor query(String table, String where, String... args) {
		// Returns all columns; the caller must close the cursor.
		return getReadableDatabase().query(table, null, where, args, null, null, null);
	}

	public int count(String table, String where, String... args) {
		Cursor cursor = getReadableDatabase().query(table, new String[] {"COUNT(*)"}, where, args, null, null, null);
		try {
			// Zero if the query returns no row.
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	public static class Transaction {
		private final SQLiteDatabase db;

		Transaction(SQLiteDatabase db) {
			this.db = db;
		}

		/**
		 * Must be paired with commit on the same thread; a transaction never committed stays open
		 * until cleanUp.
		 */
		public void begin() {
			db.beginTransaction();
		}

		/**
		 * Marks the transaction successful and then ends it, so the changes are kept.
		 */
		public void commit() {
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}
}
