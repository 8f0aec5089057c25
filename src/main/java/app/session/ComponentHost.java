/*
 * One interface for the user record, the values taken from it and the device's Bluetooth address;
 * in ServiceManager every getter derived from the user reads getUser() again.
 */
package app.session;

import platform.api.data.entity.User;

/**
 * The signed-in user's context and the services that depend on it (BaseApplication.getServices).
 */
public interface ComponentHost
{
    User getUser();

    boolean hasUser();

    /**
     * The signed-in user's id and device id (the login answer's), null when signed out.
     */
    String getUserId();

    String getDeviceId();

    String getUserName();

    String getUserPassword();

    /**
     * The device's Bluetooth address, which login sends; null when it can't be read.
     */
    String getBtAddress();
}
