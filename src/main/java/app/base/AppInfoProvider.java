/*
 * Exposes the app's theme and preference resources, tag and services.
 */
package app.base;

import app.session.ComponentHost;

public interface AppInfoProvider
{
    int getPreferencesRes();

    ComponentHost getServices();

    String getTag();

    int getThemeRes();

    int getThemeVersion();


}
