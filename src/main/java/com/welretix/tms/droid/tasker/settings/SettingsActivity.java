/*
 * Hosts a SettingsScreenFragment in a full-size FrameLayout built in code, with the settings title
 * and the back action. The fragment is created here without arguments and added only on first
 * creation, so a recreated activity keeps the fragment the manager restored.
 */
package com.welretix.tms.droid.tasker.settings;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.base.LocationPermissionActivity;

import com.welretix.tms.droid.tasker.StringIds;
import com.welretix.tms.droid.tasker.ViewIds;

/**
 * Hosts a preference screen (SettingsScreenFragment): the one the "screen" extra names (the login
 * screen's hidden entry passes XmlResources.login_preferences), else the application's (getPreferencesRes).
 */
public class SettingsActivity extends LocationPermissionActivity {

    @Override
    public boolean usesThemedActionBar() {
        return true;
    }

    @Override
    public boolean usesTabs() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // Must match the container id that the fragment transaction below targets.
        container.setId(ViewIds.settings_container);
        setContentView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setTitle(StringIds.utils_menu_item_settings);
        initBackAction();
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                .replace(ViewIds.settings_container, new SettingsScreenFragment()).commit();
        }
    }
}
