package app.modules;

import app.tabs.api.TabItemHost;

/**
 * The app's sync module, which the screens bind to for the sync state (BaseApplication.getAppModule).
 */
public interface AppModule extends TabItemHost
{
}
