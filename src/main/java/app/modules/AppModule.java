package app.modules;

import app.tabs.api.TabItemHost;

/**
 * The app's sync module, which the screens bind to for the sync state (BaseApplication.getAppModule).
 */
public interface AppModule extends TabItemHost
{
    /**
     * Reports a failed sync; only codes with bit 0x400 count as sync errors.
     */
    void handleError(int errorCode, String message);

    /**
     * Recounts what waits to be sent, after a send.
     */
    void syncFlows();
}
