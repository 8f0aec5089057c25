/*
 * Callbacks for a sync result, for progress as total and current counts, and for an error code.
 */
package app.main.core.session.contract;

/**
 * What the sync engine reports to the screens.
 */
public interface ScreenContract {
    /**
     * result 1 is success.
     */
    void onSyncResult(int result, String message);

    void postProgress(int total, int current, String message);

    void postErrorCode(int errorCode);
}
