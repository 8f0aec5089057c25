package com.welretix.tms.droid.tasker;

import app.base.BaseApplication;
import app.base.LocationPermissionActivity;
import app.modules.AppModule;
import app.util.LogTag;

import core.common.client.api.AppSession;

/**
 * The Application (named in the manifest). Its instance is set first in onCreate, before any
 * activity class is loaded, since several classes read getInstance() in static initialisers.
 */
public class TaskerApp extends BaseApplication {

    private static TaskerApp instance;

    private final AppSession session = new AppSession();
    private AppModule appModule;
    private LocationPermissionActivity currentActivity;

    public static TaskerApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
    }

    @Override
    public void registerActivity(LocationPermissionActivity activity) {
        currentActivity = activity;
    }

    /**
     * The activity registered last (on its create or resume), or null before any.
     */
    public LocationPermissionActivity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    protected LogTag getErrorCode() {
        return EventCodes.taskerOnCreate;
    }

    @Override
    public AppModule getAppModule() {
        return appModule;
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public String getBuildType() {
        return "release";
    }

    @Override
    public AppSession getSession() {
        return session;
    }

    @Override
    public void openMap(boolean clearTop) {
    }

    @Override
    public void openTasks() {
    }

    @Override
    public void openAlerts() {
    }

    @Override
    public void openSettings() {
    }

    @Override
    public void onAddButtonClicked() {
    }

    @Override
    public int getStatus() {
        return 0;
    }

    @Override
    public int getThemeRes() {
        return R.style.AppTheme;
    }

    @Override
    public int getThemeVersion() {
        return 1;
    }
}
