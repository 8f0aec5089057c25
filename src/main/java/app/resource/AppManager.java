package app.resource;

import android.content.Context;
import android.location.LocationManager;

/**
 * Holds the app-wide services and starts and stops them with the app (BaseApplication.startApp and
 * stopApp).
 */
public class AppManager
{
    private static final AppManager instance = new AppManager();

    private Context context;

    public static AppManager getInstance()
    {
        return instance;
    }

    public void init(Context context)
    {
        this.context = context.getApplicationContext();
    }

    public void startServices()
    {
    }

    public void stopServices()
    {
    }

    public LocationManager getLocationService()
    {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
