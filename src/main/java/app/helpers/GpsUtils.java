/*
 * Checks whether the device has GPS hardware and whether location is switched on.
 */
package app.helpers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

public class GpsUtils
{
    /**
     * True when the device has a GPS receiver.
     */
    public static boolean isSupported(Context context)
    {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
    }

    /**
     * True when the GPS or the network location provider is on.
     */
    public static boolean isLocationEnabled(LocationManager locationManager)
    {
        // Either provider is enough, so network location alone counts as enabled even with GPS
        // off.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
