/*
 * Keeps the form templates, the flows filled in on the device, their images and the queued items
 * in one database opened through Database. The flows, images and items rows carry a state column
 * holding a FlowState ordinal: new rows start as NOT_SENT, and count, markFlows, mark and query
 * filter or change rows by that ordinal. Templates are read through an in-memory map filled on the
 * first read of each name. A name with no row is cached as null as well. The map is emptied only
 * by clearCache, and saveTemplate never touches it, so a stored template is seen only after
 * clearCache.
 */
package com.welretix.tms.droid.tasker.flow.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.welretix.tms.droid.tasker.flow.SendStatusFlags.FlowState;

import java.util.HashMap;
import java.util.Map;

import lib.shared.data.db.Database;

/**
 * Local store of the form templates that sync downloads, of the flows filled in on the device with
 * their images, and of the queued items (task reports, new locations) waiting to be sent. Alerts
 * that sync downloads are kept in the same database, table "alerts".
 */
public class FlowStore {

	/**
	 * Table names for count, mark and query; they match the tables created in the constructor.
	 */
	public static final String FLOWS = "flows", IMAGES = "images", ITEMS = "items";

	private final Database database;
	private final Map<String, String> templateCache = new HashMap<String, String>();

	public FlowStore(Context context) {
		// Each string is a table name followed by its column list; of these, only flows, images
		// and items have the state column that the state methods use.
		database = new Database(context, "tasker.db", 1,
				"templates (name TEXT PRIMARY KEY, body TEXT)",
				"flows (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, data TEXT, state INTEGER, created INTEGER)",
				"images (_id INTEGER PRIMARY KEY AUTOINCREMENT, flow_id INTEGER, path TEXT, state INTEGER)",
				"items (_id INTEGER PRIMARY KEY AUTOINCREMENT, command TEXT, body TEXT, state INTEGER)",
				"alerts (_id INTEGER PRIMARY KEY, title TEXT, text TEXT, time INTEGER, read INTEGER)");
	}

	public Database getDatabase() {
		return database;
	}

	/**
	 * Counts the flows in any of the given states, or all flows when states is null.
	 */
	public int countFlows(FlowState... states) {
		return count(FLOWS, states);
	}

	public int countImages(FlowState... states) {
		return count(IMAGES, states);
	}

	public int countItems(FlowState... states) {
		return count(ITEMS, states);
	}

	/**
	 * A null states array counts every row; only an explicit null takes that path, since
	 * countFlows() with no arguments passes an empty array.
	 */
	private int count(String table, FlowState... states) {
		if (states == null) {
			return database.count(table, null);
		}
		// One placeholder per state: with NOT_SENT and one other state the clause is "state IN
		// (?,?)", and args holds their two ordinals as strings.
		StringBuilder where = new StringBuilder("state IN (");
		String[] args = new String[states.length];
		for (int i = 0; i < states.length; i++) {
			where.append(i == 0 ? "?" : ",?");
			// States are stored by ordinal, so reordering the FlowState constants changes the
			// meaning of rows already stored.
			args[i] = Integer.toString(states[i].ordinal());
		}
		return database.count(table, where.append(')').toString(), args);
	}

	/**
	 * Moves every flow in state from to state to.
	 */
	public int markFlows(FlowState to, FlowState from) {
		ContentValues values = new ContentValues();
		values.put("state", to.ordinal());
		// Changes every flow in the from state at once and returns the result of Database.update.
		return database.update(FLOWS, values, "state = ?", Integer.toString(from.ordinal()));
	}

	public void mark(String table, long id, FlowState state) {
		ContentValues values = new ContentValues();
		values.put("state", state.ordinal());
		// The id is the row's _id column.
		database.update(table, values, "_id = ?", Long.toString(id));
	}

	/**
	 * Rows of the given table (flows, images or items) in the given state, oldest first.
	 */
	public Cursor query(String table, FlowState state) {
		return database.query(table, "state = ?", Integer.toString(state.ordinal()));
	}

	public long saveFlow(String name, String data) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("data", data);
		values.put("state", FlowState.NOT_SENT.ordinal());
		// Creation time in epoch milliseconds.
		values.put("created", System.currentTimeMillis());
		return database.insert(FLOWS, values);
	}

	public long addImage(long flowId, String path) {
		ContentValues values = new ContentValues();
		values.put("flow_id", flowId);
		values.put("path", path);
		values.put("state", FlowState.NOT_SENT.ordinal());
		return database.insert(IMAGES, values);
	}

	/**
	 * Queues a request body (a task report, a new location) to be sent by the next sync.
	 */
	public long queueItem(String command, String body) {
		ContentValues values = new ContentValues();
		values.put("command", command);
		values.put("body", body);
		values.put("state", FlowState.NOT_SENT.ordinal());
		return database.insert(ITEMS, values);
	}

	/**
	 * Synchronized with clearCache, so a read never sees the map half cleared.
	 */
	public synchronized String getTemplate(String name) {
		// Uses containsKey rather than a null check, so a name with no row is cached as null and
		// not queried again until clearCache.
		if (!templateCache.containsKey(name)) {
			Cursor cursor = database.query("templates", "name = ?", name);
			try {
				// Reads column 1, which is body when the cursor has the table's columns in their
				// declared order (name, body).
				templateCache.put(name, cursor.moveToFirst() ? cursor.getString(1) : null);
			} finally {
				cursor.close();
			}
		}
		return templateCache.get(name);
	}

	public void saveTemplate(String name, String body) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("body", body);
		// Only the database is written, and any cached body for this name stays until clearCache.
		database.insert("templates", values);
	}

	/**
	 * Drops the templates read so far, so the next read sees what the last sync stored.
	 */
	public synchronized void clearCache() {
		templateCache.clear();
	}
}
