/*
 * Application base that sets up server settings, logging and the app manager in onCreate, then
 * builds the service manager and id generator that later getters return. If that last step fails,
 * the error is only logged, and the fields stay null. startApp and stopApp flip the started flag
 * around the app manager's service start and stop, with onStart and onStop as subclass hooks. A
 * repeated call in the same state only logs a warning. It also supplies header keys chosen by
 * whether a user is signed in, and logs memory-trim events with readable level names.
 */
package app.base;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import app.helpers.AppInfo;
import app.modules.AppModule;
import app.resource.AppManager;
import app.resource.StringResources;
import app.services.ServiceManager;
import app.session.AppSessionHolder;
import app.session.ComponentHost;
import app.util.IdGenerator;
import app.util.IdGeneratorRegistry;
import app.util.LogHeaderProvider;
import app.util.LogTag;
import app.util.Logger;
import app.util.SystemStatus;

import lib.common.core.app.LocationProvider;

import com.welretix.droid.log.AndroidLogger;
import com.welretix.droid.settings.ServerSettings;

import support.DexInstaller;

import java.util.Vector;

public abstract class BaseApplication extends Application implements AppSessionHolder, LogHeaderProvider, AppInfoProvider
{

    /**
     * Set only after onStart returns in startApp, and cleared only after onStop in stopApp.
     */
    private boolean started = false;
    private ServiceManager services;
    private IdGenerator idGenerator;

    /**
     * Empty hook called from LocationPermissionActivity.onCreate right after registerActivity.
     */
    public void onLifecycleEvent(LocationPermissionActivity activity)
    {
    }

    /**
     * Called by LocationPermissionActivity on each create and resume.
     */
    public abstract void registerActivity(LocationPermissionActivity activity);

    protected abstract LogTag getLogTag();


    public abstract AppModule getAppModule();

    /**
     * The sync module (getAppModule), which screens bind to for the sync progress.
     */
    public AppModule getSyncManager()
    {
        return getAppModule();
    }

    /**
     * Starts what runs for the signed-in user, its first sync among them (after login).
     */
    public abstract void startServices();

    /**
     * The app's GPS service.
     */
    public abstract LocationProvider getLocationProvider();


    /**
     * Final, so subclasses extend start-up only through onInit.
     */
    public final void init()
    {
        Log.v(getTag(), "Initializing");

        onInit();

    }

    protected void onInit()
    {

    }

    public boolean isStarted()
    {
        return this.started;
    }

    public final void startApp()
    {
        if (this.started)
        {
            Log.w(getTag(), "Already started");
            return;
        }

        Log.v(getTag(), "Starting");

        // Services start before onStart, so the subclass hook runs with them already started. The
        // flag is set last, so if either call throws, the app stays marked not started.
        AppManager.getInstance().startServices();

        onStart();

        this.started = true;
    }

    protected void onStart()
    {

    }

    public final void stopApp()
    {
        if (!this.started)
        {
            Log.w(getTag(), "Already stopped");
            return;
        }

        Log.v(getTag(), "Stopping");

        if(AppManager.getInstance() != null)
        {
            AppManager.getInstance().stopServices();
        }



        onStop();

        this.started = false;
    }

    protected void onStop()
    {
    }

    @Override
    public boolean isProduction()
    {
        // Any build type other than this literal counts as production, including a null build
        // type.
        return !"iw".equals(this.getBuildType());
    }

    @Override
    public String getVersionName()
    {
        return AppInfo.getVersionName(this);
    }

    @Override
    public String getTag()
    {
        return this.getClass().getSimpleName();
    }

    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        // Done as soon as the base context is attached, before onCreate runs, so it is in place
        // ahead of anything onCreate reaches.
        DexInstaller.install(this);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        Log.v(getTag(), "onCreate");


        // Settings must be initialised first, because the log host and the log level are both read
        // from them before the logger is set up.
        ServerSettings.getInstance().init(this);
        String logHost = ServerSettings.getInstance().getString(StringResources.pref_log_url_id);
        int logLevel = LogHelper.getLogLevel(this);
        AndroidLogger.init(this, this.getTag(), logLevel, logHost, this);

        if(Logger.isInfoEnabled())
        {
            Logger.info(getLogTag(), AppInfo.getDeviceInfo());
            Logger.info(getLogTag(), "App.Version " + AppInfo.getVersionName(this));

            ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);

            int memoryClass = activityManager.getMemoryClass();

            int largeMemoryClass = activityManager.getLargeMemoryClass();

            // The heap limit in bytes is turned into whole megabytes. For example, 268435456 /
            // 1024 / 1024 = 256, and integer division drops any remainder.
            int maxMemoryMb = (int)(Runtime.getRuntime().maxMemory() / 1024 / 1024);

            Logger.info(getLogTag(), "Memory - Max: " + maxMemoryMb + " MB, Class: " + memoryClass + " MB, Large: " + largeMemoryClass + " MB");

        }

        AppManager.getInstance().init(this);

        // Failures are logged and swallowed, so services or idGenerator can stay null after onCreate.
        try
        {
            services = new ServiceManager(this, this);
            services.hasUser();
            idGenerator = IdGeneratorRegistry.getInstance().getGenerator(4);
        }
        catch(Exception e)
        {
            Logger.error(getLogTag(), e);
        }
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();

        String memStatus = SystemStatus.getMemoryStatus();

        Logger.info(LogTags.appLowMemory, "On Low Memory: " + memStatus);
    }

    @Override
    public void onTerminate()
    {
        Log.i(this.getTag(), "onTerminate - WOW! I've never seen this before!");
        super.onTerminate();
    }

    /**
     * Called when an activity receives a refresh intent.
     */
    @Override
    public abstract void onRefresh();


    /**
     * The server environment the app works against: its URL settings.
     */
    public ServerSettings getEnvironment()
    {
        return ServerSettings.getInstance();
    }

    @Override
    public ComponentHost getServices()
    {
        return services;
    }

    @Override
    public IdGenerator getIdGenerator() { return idGenerator; }

    @Override
    public Vector<String> getHeaderKeys()
    {
        Vector<String> headerKeys = new Vector<String>();

        String headerVal;

        // A signed-in user gives its name and password; otherwise the keys are the fixed name and
        // the version name. In both cases the vector holds two entries, name first.
        if(services.hasUser())
        {
            headerKeys.add(services.getUserName());
            headerVal = services.getUserPassword();
        }
        else
        {
            headerKeys.add("admin");
            headerVal = AppInfo.getVersionName(this);
        }
        headerKeys.add(headerVal);

        return headerKeys;
    }

    public void releaseServices()
    {
        services.release();
    }


    /**
     * Each case returns, so none falls through; any level not listed gives UNKNOWN_LEVEL.
     */
    private static String levelName(int level)
    {
        switch (level) {
            case TRIM_MEMORY_BACKGROUND:
                return "BACKGROUND";
            case TRIM_MEMORY_COMPLETE:
                return "COMPLETE";
            case TRIM_MEMORY_MODERATE:
                return "MODERATE";
            case TRIM_MEMORY_UI_HIDDEN:
                return "UI_HIDDEN";
            case TRIM_MEMORY_RUNNING_CRITICAL:
                return "RUNNING_CRITICAL";
            case TRIM_MEMORY_RUNNING_LOW:
                return "RUNNING_LOW";
            case TRIM_MEMORY_RUNNING_MODERATE:
                return "RUNNING_MODERATE";
        }
        return "UNKNOWN_LEVEL";
    }

    @Override
    public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);

        String memStatus = SystemStatus.getMemoryStatus();

        String levelName = levelName(level);

        // For example, level 80 (TRIM_MEMORY_COMPLETE) is logged as COMPLETE(80).
        Logger.info(LogTags.appLowMemory, "On Trim Memory, level: " + levelName + "(" + level + "), Mem Status: " + memStatus);
    }

}
