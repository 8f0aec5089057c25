/*
 * Holds one flag fixed at construction. isPlotsOnly is always its negation, so the AppSettings
 * view and isGreenhouseEnabled can never disagree.
 */
package app.user;

import common.core.data.settings.AppSettings;

/**
 * What the signed-in user works with: greenhouses too, when the catalogue the sync brought has
 * greenhouse types.
 */
public class UserInfo implements AppSettings {

    private final boolean greenhouseEnabled;

    public UserInfo(boolean greenhouseEnabled) {
        this.greenhouseEnabled = greenhouseEnabled;
    }

    public boolean isGreenhouseEnabled() {
        return greenhouseEnabled;
    }

    @Override
    public boolean isPlotsOnly() {
        return !greenhouseEnabled;
    }
}
