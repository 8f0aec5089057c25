/*
 * An activity that builds a full-size FrameLayout in code, gives it a fixed view id, sets its
 * title and back action, and places an AdvancedSettingsFragment in it. The two overrides tell the
 * base class to use a themed action bar and no tabs.
 */
package com.welretix.tms.droid.tasker.settings;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.base.LocationPermissionActivity;

import com.welretix.tms.droid.tasker.StringIds;
import com.welretix.tms.droid.tasker.ViewIds;

/**
 * The drawer's advanced menu: the advanced settings (AdvancedSettingsFragment) on a screen of
 * their own.
 */
public class AdvancedMenu extends LocationPermissionActivity {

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
        // This id must match the container id that the fragment transaction below targets.
        container.setId(ViewIds.advanced_settings_layout);
        setContentView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setTitle(StringIds.lbl_menu_advanced);
        initBackAction();
        // Added only on first creation. After recreation the fragment manager restores the
        // existing fragment, and replacing it again would discard that restored instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                .replace(ViewIds.advanced_settings_layout, new AdvancedSettingsFragment()).commit();
        }
    }
}
