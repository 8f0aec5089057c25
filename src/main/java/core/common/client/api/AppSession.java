/*
 * Holds the per-login state that screens and sync read. It wraps the user host, flow store and
 * task callback passed to open, keeps the last sync's outcome in memory, and keeps the last full
 * download time and a pending-owner name in shared preferences. open must run before any other
 * method, because every getter uses what it sets. Authentication combines a signed-in user with
 * the last error code, so a refused sync turns isAuthenticated false until setSyncError records a
 * new outcome. release and onLogin work together through the unsentOf preference to keep or drop
 * unsent rows across logins.
 */
package core.common.client.api;

import android.content.Context;
import android.content.SharedPreferences;

import client.common.sync.api.RefreshListener;
import client.common.sync.api.TaskCallback;

import com.welretix.tms.droid.tasker.flow.SendStatusFlags.FlowState;
import com.welretix.tms.droid.tasker.flow.store.FlowStore;

import app.session.ComponentHost;

import platform.api.data.entity.User;

/**
 * The current client session: what the screens show about the signed-in user's data and the
 * outcome of the last sync.
 */
public class AppSession {

    /** The error code of a sync the server refused the session for. */
    public static final int UNAUTHORIZED = 3075;

    private ComponentHost services;
    private FlowStore flowStore;
    private TaskCallback tasks;
    private SharedPreferences prefs;
    /**
     * The last sync's code, 0 after success; only UNAUTHORIZED affects isAuthenticated.
     */
    private int errorCode;
    private SyncError syncError;

    /**
     * Joins the session to the signed-in user and the stores it reports on.
     */
    public void open(Context context, ComponentHost services, FlowStore flowStore, TaskCallback tasks) {
        this.services = services;
        this.flowStore = flowStore;
        this.tasks = tasks;
        // These private preferences hold lastUpdate and unsentOf, which outlive this object and
        // the process.
        prefs = context.getSharedPreferences("com.welretix.tms.droid.tasker", Context.MODE_PRIVATE);
    }

    public int getTaskCount() {
        return tasks.getTaskCount();
    }

    public void addRefreshListener(RefreshListener listener) {
        tasks.addRefreshListener(listener);
    }

    public void removeRefreshListener(RefreshListener listener) {
        tasks.removeRefreshListener(listener);
    }

    /**
     * A user is signed in and the server did not refuse the session in the last sync.
     */
    public boolean isAuthenticated() {
        return services.hasUser() && errorCode != UNAUTHORIZED;
    }

    public boolean hasUnsentChanges() {
        // Counts flows and images only; queued items are reported separately by countPendingItems.
        return flowStore.countFlows(FlowState.NOT_SENT) + flowStore.countImages(FlowState.NOT_SENT) > 0;
    }

    /**
     * Queued items (task reports, new locations) not sent yet.
     */
    public int countPendingItems() {
        return flowStore.countItems(FlowState.NOT_SENT);
    }

    /**
     * When the user's data was last downloaded in full (ms), 0 if never.
     */
    public long getLastUpdate() {
        return prefs.getLong("lastUpdate", 0);
    }

    public void setLastUpdate(long time) {
        prefs.edit().putLong("lastUpdate", time).apply();
    }

    /**
     * Logout: drops what the user left unsent (flows, their images, queued items), so that the next
     * user's sync doesn't send it, and the time of the last sync, so that the next login waits for
     * its own. A session the server refused (which SyncActivityHelper signs out) keeps what waits
     * for the same user's next login; a second release, with no user left, keeps that user's name.
     */
    public void release() {
        // Three cases: an accepted session drops its unsent rows; a refused one whose user is
        // still present records that user's name; with no user, nothing is recorded and any
        // earlier name stays.
        if (isAuthenticated()) {
            dropUnsent();
        } else if (services.hasUser()) {
            prefs.edit().putString("unsentOf", getUserName()).apply();
        }
        // Reset in every case, so getLastUpdate reads 0 until the next full download.
        setLastUpdate(0);
    }

    /**
     * Login: what a refused session kept is dropped when another user logs in, so that it is not
     * sent under their account.
     */
    public void onLogin() {
        // With no stored owner, the default is the current name, so nothing is dropped. Example: a
        // refused session of user A leaves unsentOf set to A; user B then logs in, the names
        // differ, and the rows are dropped. If A logs in again, the rows are kept.
        if (!getUserName().equals(prefs.getString("unsentOf", getUserName()))) {
            dropUnsent();
        }
        // Cleared after every login, so a stored name never applies to a later login.
        prefs.edit().remove("unsentOf").apply();
    }

    private void dropUnsent() {
        for (String table : new String[] {FlowStore.FLOWS, FlowStore.IMAGES, FlowStore.ITEMS}) {
            // Rows are matched on the enum's ordinal as the stored state, so reordering FlowState
            // would change what is deleted. Rows in other states stay.
            flowStore.getDatabase().delete(table, "state = ?", Integer.toString(FlowState.NOT_SENT.ordinal()));
        }
    }

    /**
     * The outcome of the last sync: 0 and null when it succeeded.
     */
    public void setSyncError(int errorCode, SyncError syncError) {
        // Replaces both values. Passing 0 clears an UNAUTHORIZED refusal and restores
        // isAuthenticated while a user is signed in.
        this.errorCode = errorCode;
        this.syncError = syncError;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public SyncError getSyncError() {
        return syncError;
    }

    public boolean isLoginExpired() {
        // Compares the server's code text, not the display text, so the wording of the shown
        // message has no effect.
        return syncError != null && "LOGIN_EXPIRED".equals(syncError.getText());
    }

    public boolean isAccessRightsExpired() {
        return syncError != null && "NO_ACCESS_RIGHTS".equals(syncError.getText());
    }

    /**
     * The signed-in user's login name, or null.
     */
    public String getUserName() {
        return services.getUserName();
    }

    /**
     * The signed-in user's brand (the customer whose logo shows), or null.
     */
    public Long getBrandId() {
        User user = services.getUser();
        return user == null ? null : user.getBrandId();
    }
}
