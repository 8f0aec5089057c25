/*
 * Activity base that passes its create, pause, resume and new-intent events on to registered
 * listeners. A listener exception is logged rather than propagated, and the activity registers
 * itself with the application on create and resume. It also drives location access:
 * requestLocationPermission checks the fine-location permission, then whether location is enabled,
 * and reports to a stored callback. The runtime-permission result, the dialog answers and the
 * return from location settings all feed back into that same callback. A static flag limits the
 * explanation dialog to one showing per process.
 */
package app.base;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.helpers.DialogHelper;
import app.helpers.GpsUtils;
import app.intents.IntentUtils;
import app.resource.AppManager;
import app.resource.StringResources;
import app.session.AppSessionHolder;
import app.util.Logger;

import com.welretix.droid.settings.ServerSettings;

import java.util.ArrayList;

public class LocationPermissionActivity extends ThemedActivity implements DialogHelper.DialogCallback
{

    public interface LocationCallback
    {
        void onPermissionGranted();

        void onPermissionDenied();
    }

    /**
     * Created lazily by addListener and set back to null by removeListener once empty, so every
     * loop checks for null first.
     */
    protected ArrayList<ActivityListener> listeners;

    /**
     * Static and only ever set to true, so after any instance shows the explanation dialog, later
     * requests without permission just return false.
     */
    private static boolean locationPermissionRequested = false;

    private LocationCallback permissionCallback;

    /**
     * Settings key that records whether the last denial was permanent; it is written only when
     * permission is denied.
     */
    private static final int locationAskedKey = StringResources.pref_permission_location_asked_id;

    @Override
    protected void onPause()
    {
        super.onPause();
        try
        {
            if (listeners != null)
            {
                // A listener exception ends the loop, so the listeners after it miss this event.
                for (ActivityListener al : listeners)
                {
                    al.onActivityPause(this);
                }
            }
        }
        catch (Exception e)
        {
            Logger.error(LogTags.basePause, e);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        ((BaseApplication) getApplication()).registerActivity(this);

        try
        {
            if (listeners != null)
            {
                for (ActivityListener al : listeners)
                {
                    al.onActivityResume(this);
                }
            }
        }
        catch (Exception e)
        {
            Logger.error(LogTags.baseResume, e);
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // A refresh intent makes the application refresh before the listeners see the intent.
        if (IntentUtils.isRefreshIntent(this, intent))
        {
            ((AppSessionHolder) getApplication()).onRefresh();
        }

        try
        {
            if (listeners != null)
            {
                for (ActivityListener al : listeners)
                {
                    al.onActivityNewIntent(this, intent);
                }
            }
        }
        catch (Exception e)
        {
            Logger.error(LogTags.baseNewIntent, e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ((BaseApplication) getApplication()).registerActivity(this);
        ((BaseApplication) getApplication()).onLifecycleEvent(this);

        try
        {
            if (listeners != null)
            {
                for (ActivityListener al : listeners)
                {
                    al.onActivityCreate(this, savedInstanceState);

                    // onThemedCreate follows onActivityCreate for each listener only when the
                    // themed action bar is used. This class returns false, so a subclass must
                    // override usesThemedActionBar to get it.
                    if (usesThemedActionBar())
                    {
                        al.onThemedCreate(this);
                    }
                }
            }
        }
        catch (Exception e)
        {
            Logger.error(LogTags.baseCreate, e);
        }
    }

    /**
     * Returns true only when permission is granted and location is on, calling
     * onPermissionGranted. The other false paths call onPermissionDenied, either at once or from
     * the dialog's OK button, except when the explanation was already shown, which returns false
     * with no callback.
     */
    public boolean requestLocationPermission(LocationCallback permissionCallback)
    {
        // Stored so that later results from the permission prompt, the dialogs and settings reach
        // the same callback. A null callback is allowed and silences them.
        this.permissionCallback = permissionCallback;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            if (!locationPermissionRequested)
            {
                locationPermissionRequested = true;

                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setTitle(StringResources.location_permission_required);
                builder.setMessage(StringResources.location_permission_explanation);

                builder.setPositiveButton(StringResources.utils_button_ok_text, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        ServerSettings settings = ServerSettings.getInstance();

                        // After a permanent denial the system prompt no longer appears, so dialog
                        // 2 offers the app settings screen instead.
                        boolean previouslyAsked = settings.getBoolean(locationAskedKey);

                        if (previouslyAsked)
                        {
                            DialogHelper.showDialog(LocationPermissionActivity.this, 2, StringResources.utils_dialog_gps_title, StringResources.utils_dialog_gps_allow_text, false);
                        }
                        else
                        {
                            ActivityCompat.requestPermissions(LocationPermissionActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 4);
                        }

                        // Denied is reported right after the OK tap even while a system prompt is
                        // pending. A later grant re-enters requestLocationPermission through
                        // onRequestPermissionsResult.
                        if (permissionCallback != null)
                        {
                            permissionCallback.onPermissionDenied();
                        }

                    }
                });

                builder.show();
            }

            return false;
        }

        // Permission alone is not enough: device location must also be on, otherwise dialog 3
        // offers the location settings screen.
        boolean locationEnabled = GpsUtils.isLocationEnabled(AppManager.getInstance().getLocationService());

        if (!locationEnabled)
        {
            DialogHelper.showDialog(this, 3, StringResources.utils_dialog_gps_title, StringResources.utils_dialog_gps_enable_text, false);
            if (permissionCallback != null)
            {
                permissionCallback.onPermissionDenied();
            }

            return false;
        }

        if (permissionCallback != null)
        {
            permissionCallback.onPermissionGranted();
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 4 matches the requestPermissions call above. An empty result array, as given for a
        // cancelled request, is ignored.
        if (requestCode == 4)
        {
            if (grantResults.length > 0)
            {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    if (permissionCallback != null)
                    {
                        // Running the request again now passes the permission check and goes on to
                        // the location-enabled check.
                        requestLocationPermission(permissionCallback);
                    }
                }
                else
                {
                    // After a denial, shouldShowRequestPermissionRationale returns false only for
                    // a permanent one. Storing that makes the next OK tap send the user to app
                    // settings.
                    boolean neverAskAgain = !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);

                    ServerSettings.getInstance().putBoolean(locationAskedKey, neverAskAgain);

                    if (permissionCallback != null)
                    {
                        permissionCallback.onPermissionDenied();
                    }
                    Logger.warn(LogTags.cancelLocation, "User Denied the Location Permission");
                }
            }
        }
    }

    /**
     * A positive answer opens app settings for dialog 2, or location settings with request code 1
     * for dialog 3. Other dialog ids are ignored.
     */
    @Override
    public void onDialogResult(int dialogId, int resultCode)
    {
        switch (dialogId)
        {
            case 2:
            {
                if (resultCode == Activity.RESULT_OK)
                {
                    openAppSettings();
                }

                break;
            }
            case 3:
            {
                if (resultCode == Activity.RESULT_OK)
                {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 1);
                }
                else
                {
                    if (permissionCallback != null)
                    {
                        permissionCallback.onPermissionDenied();
                    }
                    Logger.warn(LogTags.cancelLocation, "User Cancelled Location Settings to Enable Location");
                }

                break;
            }
        }
    }

    protected void openAppSettings()
    {
        Intent intent = new Intent();

        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

        Uri uri = Uri.fromParts("package", getPackageName(), null);

        intent.setData(uri);

        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Must equal the request code used to open location settings in onDialogResult.
        final int locationSettingsRequest = 1;

        if (requestCode == locationSettingsRequest)
        {
            // The outcome is judged by reading the location state again; resultCode is not used.
            boolean locationEnabled = GpsUtils.isLocationEnabled(AppManager.getInstance().getLocationService());

            if (locationEnabled)
            {
                if (permissionCallback != null)
                {
                    permissionCallback.onPermissionGranted();
                }
            }
            else
            {
                if (permissionCallback != null)
                {
                    permissionCallback.onPermissionDenied();
                }
            }
        }
    }

    @Override
    public boolean usesThemedActionBar()
    {
        // Defaults are no themed action bar but with tabs; ThemedActivity.onCreate reads both to
        // build the layout.
        return false;
    }

    @Override
    public boolean usesTabs()
    {
        return true;
    }

    /**
     * Duplicates are allowed, so a listener added twice receives each event twice.
     */
    public void addListener(ActivityListener al)
    {
        if (listeners == null)
        {
            listeners = new ArrayList<ActivityListener>();
        }
        listeners.add(al);
    }

    /**
     * Removes one occurrence, and an emptied list is dropped to null so the loops skip it.
     */
    public void removeListener(ActivityListener al)
    {
        if (listeners != null)
        {
            listeners.remove(al);
            if (listeners != null)
            {
                if (listeners.size() == 0)
                {
                    listeners = null;
                }
            }
        }
    }

    @Override
    public void invalidateOptionsMenu()
    {
        // ThemedActivity's override does nothing, so the platform menu is not rebuilt. Listeners
        // are notified on the UI thread instead.
        super.invalidateOptionsMenu();

        if (listeners != null)
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // The last listener may have been removed before this runs.
                    if (listeners != null)
                    {
                        for (ActivityListener al : listeners)
                        {
                            al.onOptionsMenuChanged();
                        }
                    }
                }
            });
        }
    }
}
