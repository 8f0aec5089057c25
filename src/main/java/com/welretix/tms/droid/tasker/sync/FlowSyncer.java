/*
 * Runs every sync job on one background HandlerThread, so jobs never overlap. start and sync only
 * set a queued flag and post a job; the job clears its flag, runs perform, and reports the outcome
 * on the main thread. perform uploads the unsent rows of three tables one request at a time,
 * marking each sent after a successful answer. A full sync then downloads each kind in KINDS order
 * into its store and records the update time. Any failure becomes a SyncException whose code is
 * stored in the session and passed to the module's handleError.
 */
package com.welretix.tms.droid.tasker.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Base64;

import com.welretix.droid.settings.ServerSettings;
import com.welretix.tms.droid.tasker.StringIds;
import com.welretix.tms.droid.tasker.TaskerApp;
import com.welretix.tms.droid.tasker.alerts.LogTags;
import com.welretix.tms.droid.tasker.flow.SendStatusFlags.FlowState;
import com.welretix.tms.droid.tasker.flow.store.FlowStore;
import com.welretix.tms.droid.tasker.gis.model.GisRepository;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.HashSet;
import java.util.Set;

import app.modules.AppModule;
import app.util.Logger;
import client.common.model.items.TaskItem;
import client.common.sync.api.TaskCallback;
import core.common.app.util.NetworkUtils;
import core.common.client.api.AppSession;
import core.common.client.api.SyncError;
import lib.common.utils.net.ApiClient;
import lib.common.utils.net.BaseRequest;
import platform.core.data.DataObject;
import platform.core.data.Response;

/**
 * The sync client. On its own thread it sends what waits on the device (flows, their images, queued
 * items such as task reports and new locations) and, for a full sync, downloads the user's data into
 * the stores, reporting progress and the outcome to the app module (the SyncManager).
 */
public class FlowSyncer {

	/** Error codes as the status side reads them: bit 0x400 marks a sync error. */
	public static final int SERVER_ERROR = 1024, NO_NETWORK = 3073, UNAUTHORIZED = AppSession.UNAUTHORIZED, TIMEOUT = 3076;

	/** What a full sync downloads, in order. */
	static final String[] KINDS = {"growers", "regions", "plots", "crop_seasons", "location_types", "properties",
			"paths", "tasks", "templates", "alerts"};

	private final TaskerApp app;
	private final Handler handler;
	/**
	 * Guarded by the object's monitor. The queued flags keep at most one waiting job of each kind,
	 * and running covers the job now executing.
	 */
	private boolean fullQueued, uploadQueued, running;
	/**
	 * Written by the worker thread after each job and read from other threads through isIdleFor.
	 */
	private volatile long lastEnd;

	public FlowSyncer(TaskerApp app) {
		this.app = app;
		HandlerThread thread = new HandlerThread("sync");
		thread.start();
		handler = new Handler(thread.getLooper());
	}

	/**
	 * Sends what waits to be sent, in the background; does nothing when nothing waits.
	 */
	public synchronized void start() {
		// A waiting full sync already uploads first, so an upload request is dropped while one is
		// queued. A job already running does not block a new request, because its flag was cleared
		// when it started.
		if (!uploadQueued && !fullQueued) {
			uploadQueued = true;
			post(false);
		}
	}

	/**
	 * Sends what waits and downloads the user's data, with progress.
	 */
	public synchronized void sync() {
		// A full sync is queued even while an upload job waits; the two then run one after the
		// other on the thread.
		if (!fullQueued) {
			fullQueued = true;
			post(true);
		}
	}

	public synchronized boolean isRunning() {
		return running || fullQueued || uploadQueued;
	}

	public boolean isSyncInProgress() {
		return isRunning();
	}

	/**
	 * Forgets when the data was last downloaded, so the next refresh downloads it in full.
	 */
	public void reset() {
		app.getSession().setLastUpdate(0);
	}

	/**
	 * The app's refresh: a full sync when the data is old or was reset, else sends what waits.
	 */
	public void startSync() {
		app.onRefresh();
	}

	private void post(final boolean full) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (FlowSyncer.this) {
					// The flag is cleared as the job starts, so a request made during this run
					// queues another job instead of being dropped.
					if (full) fullQueued = false; else uploadQueued = false;
					running = true;
				}
				try {
					perform(full);
				} finally {
					synchronized (FlowSyncer.this) {
						running = false;
					}
				}
			}
		});
	}

	private void perform(boolean full) {
		AppModule module = app.getAppModule();
		AppSession session = app.getSession();
		FlowStore store = app.getFlowStore();
		// An upload-only job with nothing NOT_SENT returns before the network check, so it reports
		// no result and leaves lastEnd unchanged.
		if (!full && store.countFlows(FlowState.NOT_SENT) + store.countImages(FlowState.NOT_SENT)
				+ store.countItems(FlowState.NOT_SENT) == 0) {
			return;
		}
		SyncException error = null;
		try {
			if (!NetworkUtils.isConnected(app)) {
				throw new SyncException(NO_NETWORK, null, app.getString(StringIds.err_connectAndWaitForSyncToComplete));
			}
			// One step for the upload plus one per kind, so 10 kinds give 11 steps. Step 0 is
			// posted before the upload, and step i+1 before kind i.
			int steps = KINDS.length + 1;
			if (full) module.postProgress(steps, 0, app.getString(StringIds.main_sync_data));
			upload(store);
			if (full) {
				for (int i = 0; i < KINDS.length; i++) {
					module.postProgress(steps, i + 1, app.getString(KINDS[i].equals("templates")
							? StringIds.sync_requesting_screens : StringIds.main_sync_data));
					download(KINDS[i]);
				}
				// Set only after every kind has downloaded; a failure partway through leaves the
				// previous time in place.
				session.setLastUpdate(System.currentTimeMillis());
			}
			// Reached only when no exception was thrown, so it clears any earlier sync error.
			session.setSyncError(0, null);
		} catch (SyncException e) {
			Logger.error(LogTags.SYNC, e.getMessage(), e);
			// Only SyncException is caught here. A runtime exception from a store leaves perform
			// without reporting an outcome, although post's finally still clears running.
			session.setSyncError(e.code, new SyncError(e.serverCode, e.getMessage()));
			error = e;
		}
		// The request is cleared before the outcome is reported, so a refresh that the report
		// causes does not sync again.
		lastEnd = System.currentTimeMillis();
		if (full) {
			app.getSharedPreferences("com.welretix.tms.droid.tasker", Context.MODE_PRIVATE)
					.edit().putBoolean("syncInProgress", false).apply();
		}
		// The outcome is reported on the main thread, since handleError may update the screen.
		final SyncException failure = error;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Exactly one callback runs per reported job: handleError on failure, onSyncResult
				// after a full sync, syncFlows after an upload-only job.
				if (failure != null) {
					module.handleError(failure.code, failure.getMessage());
				} else if (full) {
					module.onSyncResult(1, null);
				} else {
					module.syncFlows();
				}
			}
		});
	}

	/**
	 * True when no sync is running or queued and the last one ended at least millis ago.
	 */
	public synchronized boolean isIdleFor(long millis) {
		// lastEnd starts at 0, so before any job has finished only the running check matters.
		return !isRunning() && System.currentTimeMillis() - lastEnd >= millis;
	}

	/**
	 * Sends each unsent flow, image and item and marks it sent once the server took it.
	 */
	private void upload(FlowStore store) throws SyncException {
		// Flows go before images, and images before items; each row is sent in its own request.
		String[] tables = {FlowStore.FLOWS, FlowStore.IMAGES, FlowStore.ITEMS};
		for (String table : tables) {
			Cursor c = store.query(table, FlowState.NOT_SENT);
			try {
				while (c.moveToNext()) {
					// The action is the table name with its last character removed.
					BaseRequest request = request(table.substring(0, table.length() - 1));
					if (table.equals(FlowStore.IMAGES)) {
						File file = new File(c.getString(c.getColumnIndexOrThrow("path")));
						request.addParam("name", file.getName());
						request.addParam("flow", c.getString(c.getColumnIndexOrThrow("flow_id")));
						// The whole image file is read into memory and Base64-encoded without line
						// breaks before the request is sent.
						request.addParam("data", Base64.encodeToString(read(file), Base64.NO_WRAP));
					} else {
						boolean flow = table.equals(FlowStore.FLOWS);
						request.addParam("name", c.getString(c.getColumnIndexOrThrow(flow ? "name" : "command")));
						request.addParam("data", c.getString(c.getColumnIndexOrThrow(flow ? "data" : "body")));
					}
					send(request);
					// A row is marked sent only after send returned a success answer. A failure
					// stops the loop: this row and later ones stay NOT_SENT for the next run,
					// while rows already sent stay marked.
					store.mark(table, c.getLong(c.getColumnIndexOrThrow("_id")), FlowState.SENT);
				}
			} finally {
				c.close();
			}
		}
	}

	/**
	 * Downloads one kind of data into its store.
	 */
	private void download(String kind) throws SyncException {
		BaseRequest request = request("download");
		request.addParam("kind", kind);
		JSONObject answer = send(request);
		JSONArray rows = answer.optJSONArray("rows");
		try {
			if (kind.equals("tasks")) {
				Response<DataObject> response = new Response<DataObject>();
				for (int i = 0; i < rows.length(); i++) {
					// The task rows go to the task store as one Response, so it receives the whole
					// download at once.
					response.add(new TaskItem(rows.getJSONObject(i)));
				}
				((TaskCallback) app.getTaskStore()).onSync(response);
			} else if (kind.equals("templates")) {
				FlowStore store = app.getFlowStore();
				for (int i = 0; i < rows.length(); i++) {
					store.saveTemplate(rows.getJSONObject(i).getString("name"), rows.getJSONObject(i).getString("body"));
				}
				// Runs after all templates are saved, so later reads do not return earlier cached
				// templates.
				store.clearCache();
			} else if (kind.equals("alerts")) {
				saveAlerts(rows);
			} else {
				((GisRepository) app.getRepository()).replaceAll(kind, rows);
			}
		} catch (JSONException e) {
			// A malformed row becomes a SERVER_ERROR with the parser's message, and rows stored
			// before it stay stored.
			throw new SyncException(SERVER_ERROR, null, e.getMessage());
		}
	}

	/**
	 * Replaces the stored alerts with the downloaded ones; an alert read before stays read.
	 */
	private void saveAlerts(JSONArray rows) throws JSONException {
		lib.shared.data.db.Database db = app.getFlowStore().getDatabase();
		Set<Long> read = new HashSet<Long>();
		// Collects the ids of read alerts, taken from column 0, before the table is emptied.
		Cursor c = db.query("alerts", "read = ?", "1");
		try {
			while (c.moveToNext()) read.add(c.getLong(0));
		} finally {
			c.close();
		}
		// A null selection deletes every alert row.
		db.delete("alerts", null);
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			ContentValues values = new ContentValues();
			values.put("_id", row.getLong("id"));
			values.put("title", row.optString("title"));
			values.put("text", row.optString("text"));
			values.put("time", row.optLong("time"));
			// Read state carries over by id: alert 4, read before and downloaded again, stays
			// read, while ids not seen before start unread.
			values.put("read", read.contains(row.getLong("id")) ? 1 : 0);
			db.insert("alerts", values);
		}
	}

	/**
	 * A request for the sync URL carrying the action and the user's login and session key.
	 */
	private BaseRequest request(String action) {
		BaseRequest request = new BaseRequest(ServerSettings.getInstance().getUrl(StringIds.pref_url_data_sync_id));
		request.addParam("action", action);
		request.addParam("un", app.getServices().getUserName());
		request.addParam("pw", app.getServices().getUserPassword());
		return request;
	}

	/**
	 * Posts the request; an answer whose success is false becomes an error with the server's code.
	 */
	private JSONObject send(BaseRequest request) throws SyncException {
		String text;
		try {
			// Timeouts are told apart from other IO errors so that the TIMEOUT code reaches the
			// status side.
			text = ApiClient.post(request.getUrl(), request.toString());
		} catch (SocketTimeoutException e) {
			throw new SyncException(TIMEOUT, null, app.getString(StringIds.err_serverCommunicationError));
		} catch (IOException e) {
			throw new SyncException(SERVER_ERROR, null, app.getString(StringIds.err_serverCommunicationError));
		}
		try {
			JSONObject answer = new JSONObject(text);
			// An answer without a success field counts as a failure.
			if (answer.optBoolean("success")) {
				return answer;
			}
			String error = answer.optString("error");
			// Two server codes map to UNAUTHORIZED with their own messages; any other code, even
			// an empty one, becomes a SERVER_ERROR whose message is the server's code.
			if (error.equals("LOGIN_EXPIRED")) {
				throw new SyncException(UNAUTHORIZED, error, app.getString(StringIds.err_loginExpired));
			} else if (error.equals("NO_ACCESS_RIGHTS")) {
				throw new SyncException(UNAUTHORIZED, error, app.getString(StringIds.err_expiredAccessRights));
			}
			throw new SyncException(SERVER_ERROR, error, error);
		} catch (JSONException e) {
			throw new SyncException(SERVER_ERROR, null, app.getString(StringIds.err_serverCommunicationError));
		}
	}

	private static byte[] read(File file) throws SyncException {
		try {
			InputStream in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// Copies the file in 8 KB chunks until read no longer returns a positive count.
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			throw new SyncException(SERVER_ERROR, null, e.getMessage());
		}
	}

	/**
	 * code is what the session and handleError receive. serverCode holds the server's error text,
	 * or null for failures raised on the device.
	 */
	static class SyncException extends Exception {
		final int code;
		final String serverCode;

		SyncException(int code, String serverCode, String message) {
			super(message);
			this.code = code;
			this.serverCode = serverCode;
		}
	}
}
