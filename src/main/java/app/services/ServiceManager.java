/*
 * Reads the signed-in user back from a JSON string in the server settings on every call, so each
 * getter reflects the value stored at that moment and nothing is cached. Every getter derived from
 * the user returns null while no user is stored. release() first releases the session held by the
 * AppSessionHolder and then clears the stored user. The Bluetooth address comes from the default
 * adapter.
 */
package app.services;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import app.resource.StringResources;
import app.session.AppSessionHolder;
import app.session.ComponentHost;

import com.welretix.droid.settings.ServerSettings;

import platform.api.data.JsonOptions;
import platform.api.data.JsonParser;
import platform.api.data.JsonReader;
import platform.api.data.entity.User;

/**
 * The signed-in user and the services that run for it. Created by BaseApplication.onCreate. The
 * user is the one login stored in the pref_user_data setting; its password is the session key
 * the server gave at login.
 */
public class ServiceManager implements ComponentHost
{
    /**
     * This gives release() the session it must release.
     */
    private final AppSessionHolder holder;

    public ServiceManager(Context context, AppSessionHolder holder)
    {
        this.holder = holder;
    }

    /**
     * The stored user, or null when signed out.
     */
    @Override
    public User getUser()
    {
        String data = ServerSettings.getInstance().getString(StringResources.pref_user_data);
        // A new parser is built on each call, and the result is cast to User, so the stored JSON
        // must decode to one.
        return data == null ? null : (User) new JsonParser(new JsonReader(new JsonOptions())).parse(data);
    }

    @Override
    public boolean hasUser()
    {
        return getUser() != null;
    }

    @Override
    public String getUserId()
    {
        User user = getUser();
        return user == null ? null : user.getUserId();
    }

    @Override
    public String getDeviceId()
    {
        User user = getUser();
        return user == null ? null : user.getDeviceId();
    }

    @Override
    public String getUserName()
    {
        User user = getUser();
        return user == null ? null : user.getLogin();
    }

    @Override
    public String getUserPassword()
    {
        User user = getUser();
        return user == null ? null : user.getString("password");
    }

    @Override
    public String getBtAddress()
    {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try
        {
            // A device with no Bluetooth adapter gives null here.
            return adapter == null ? null : adapter.getAddress();
        }
        catch (SecurityException e)
        {
            // Android 12 and later ask for the Bluetooth permission, which the app doesn't request.
            return null;
        }
    }

    /**
     * Forgets the user and the session's data (logout).
     */
    public void release()
    {
        // The session's data goes first, then the stored user.
        holder.getSession().release();
        ServerSettings.getInstance().putString(StringResources.pref_user_data, null);
    }
}
