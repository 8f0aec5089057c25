/*
 * Gives other classes one interface for application-wide state and navigation: build facts, an id
 * generator, the current AppSession, and callbacks that switch between the main screens.
 */
package app.session;

import app.util.IdGenerator;

import core.common.client.api.AppSession;

/**
 * Implemented by the Application: build facts, the current session and the screens the bottom tabs
 * open.
 */
public interface AppSessionHolder
{
    boolean isProduction();

    String getVersionName();

    /**
     * "iw" marks a test build; BaseApplication.isProduction reads it.
     */
    String getBuildType();

    void onRefresh();

    IdGenerator getIdGenerator();

    AppSession getSession();

    void openMap(boolean clearTop);

    void openTasks();

    void openAlerts();

    void openSettings();

    void onAddButtonClicked();
}
