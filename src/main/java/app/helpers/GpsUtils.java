package app.helpers;

import android.location.LocationManager;

public class GpsUtils
{
    /**
     * True when the GPS or the network location provider is on.
     */
    public static boolean isLocationEnabled(LocationManager locationManager)
    {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
