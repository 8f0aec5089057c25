package app.services;

import android.content.Context;

import app.session.AppSessionHolder;
import app.session.ComponentHost;

/**
 * The signed-in user and the services that run for it. Created by BaseApplication.onCreate.
 */
public class ServiceManager implements ComponentHost
{
    private String userName;
    private String userPassword;

    public ServiceManager(Context context, AppSessionHolder holder)
    {
    }

    @Override
    public boolean hasUser()
    {
        return userName != null;
    }

    @Override
    public String getUserName()
    {
        return userName;
    }

    @Override
    public String getUserPassword()
    {
        return userPassword;
    }

    @Override
    public void release()
    {
        userName = null;
        userPassword = null;
    }
}
