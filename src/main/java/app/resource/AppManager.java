/*
 * One instance, made when the class loads, keeps the application context set by init and a
 * type-keyed map of service objects. registerService and getService are synchronized, so one lock
 * guards the map.
 */
package app.resource;

import android.content.Context;
import android.location.LocationManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the app-wide services and starts and stops them with the app (BaseApplication.startApp and
 * stopApp).
 */
public class AppManager {
    private static final AppManager instance = new AppManager();

    private Context context;
    private final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();

    public static AppManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Keeps the application context rather than the one passed, so an activity passed here is
        // not held.
        this.context = context.getApplicationContext();
    }

    public void startServices() {
    }

    public void stopServices() {
    }

    public Context getContext() {
        return context;
    }

    public LocationManager getLocationService() {
        // Needs init first, since context is null before it.
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Makes the object the one getService returns for the type.
     */
    public synchronized <T> void registerService(Class<T> type, T service) {
        // Registering the same type again replaces the earlier object.
        services.put(type, service);
    }

    /**
     * The object registered for the type, or null.
     */
    public synchronized <T> T getService(Class<T> type) {
        // Class.cast checks the stored object against the type.
        return type.cast(services.get(type));
    }
}
