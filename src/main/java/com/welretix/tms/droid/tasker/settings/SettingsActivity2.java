/*
 * Runs the settings screen, which swaps three settings fragments in and out of one container.
 * Sync, GPS and alert listeners are registered before super.onCreate, the title row is built by
 * hand, and the main settings fragment is shown first. Sync and title-visibility events are passed
 * on to the fragment tagged "mainSettings" only when the fragment manager can find it. Three title
 * taps within the reset window open the advanced settings. A back press is offered first to a
 * fragment tagged "offlineMapLayers" if it implements BackConsumer.
 */
package com.welretix.tms.droid.tasker.settings;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.resource.StringResources;
import common.core.app.module.ModuleListeners;

import com.welretix.droid.views.TextViewTypeFaced;
import com.welretix.tms.droid.tasker.BaseDrawerActivity;
import com.welretix.tms.droid.tasker.ColorRes;
import com.welretix.tms.droid.tasker.DimenRes;
import com.welretix.tms.droid.tasker.LayoutRes;
import com.welretix.tms.droid.tasker.StringIds;
import com.welretix.tms.droid.tasker.TaskerApp;
import com.welretix.tms.droid.tasker.ViewIds;
import com.welretix.tms.droid.tasker.alerts.AlertManager;
import com.welretix.tms.droid.tasker.gis.GpsStatusController;
import com.welretix.tms.droid.tasker.gis.model.Grower;
import com.welretix.tms.droid.tasker.sync.SyncActivityHelper;

import java.util.Comparator;

public class SettingsActivity2 extends BaseDrawerActivity {

    private TextViewTypeFaced titleView;
    Fragment mainSettingsFragment;
    Fragment mapSettingsFragment;
    Fragment advancedSettingsFragment;
    Fragment currentFragment;
    boolean locationActive;
    boolean offlineMapLayersEnabled;
    /**
     * Counts title taps in the current window. It is zeroed by the delayed reset or when advanced
     * settings open.
     */
    int titleTapCount = 0;
    /**
     * True while a reset runnable is queued, so that repeated taps do not each post their own
     * reset.
     */
    boolean tapCountResetPending = false;
    private LinearLayout rootLayout;
    private LinearLayout titleLayout;


    protected AlertManager alertManager;

    protected GpsStatusController gpsStatusController;

    protected SyncActivityHelper syncActivityHelper;

    @Override
    public boolean usesThemedActionBar() {
        return false;
    }


    @Override
    public boolean usesTabs() {
        return true;
    }

    @Override
    public void onTitleVisibilityChanged(boolean titleVisible) {
        // Finding the fragment by tag returns null once another fragment has replaced it in the
        // container, so the event is dropped while main settings are not shown.
        SettingsFragment settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag("mainSettings");
        if (settingsFragment == null) {
            return;
        }
        settingsFragment.setGpsErrorVisible(titleVisible);
    }

    @Override
    public void setSyncStatus(String syncStatus) {
        // The base class gets the status first; the fragment copy is extra and is skipped when the
        // fragment is absent.
        super.setSyncStatus(syncStatus);

        SettingsFragment settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag("mainSettings");
        if (settingsFragment == null) {
            return;
        }
        settingsFragment.setSyncStatus(syncStatus);
    }

    @Override
    public void onSyncStateChanged(boolean isError, String errorText) {
        SettingsFragment settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag("mainSettings");
        if (settingsFragment == null) {
            return;
        }
        settingsFragment.setSyncErrorVisible(isError, errorText);
    }

    @Override
    public void onBackPressed() {
        //let the offline map layers fragment consume the back press first
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("offlineMapLayers");
        // The back press is consumed only when the fragment exists, implements BackConsumer and
        // returns true. In every other case the base activity handles it.
        if (fragment != null && fragment instanceof BackConsumer && ((BackConsumer) fragment).consumesBack()) {

        } else {
            super.onBackPressed();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // These listeners are added before super.onCreate, so they are already attached while the
        // base activity's creation runs.
        syncActivityHelper = new SyncActivityHelper();
        this.addListener(syncActivityHelper);

        gpsStatusController = new GpsStatusController();
        this.addListener(gpsStatusController);

        // In crop scanner builds alertManager stays null, which is why the bindTabs call below is
        // guarded.
        if (TaskerApp.cropScannerBuild) {

        } else {
            alertManager = new AlertManager();
            this.addListener(alertManager);

        }


        TaskerApp app = (TaskerApp) this.getApplication();
        this.addListener(new ModuleListeners.ApplicationModule(app));
        app.getAppModule();

        // These fragment instances are created once per activity creation and reused every time
        // showFragment swaps them in.
        mainSettingsFragment = new SettingsFragment();
        mapSettingsFragment = new MapLayersSettingsFragment();
        advancedSettingsFragment = new AdvancedSettingsFragment();

        super.onCreate(savedInstanceState);
        if (alertManager != null) {
            // tabs is only available after super.onCreate, so this call has to come after it.
            alertManager.bindTabs(tabs);
        }

        int padding;
        Resources r = getResources();

        setContentView(LayoutRes.activity_settings2);

        this.rootLayout = this.findViewById(ViewIds.settings_root_layout);
        this.rootLayout.setOrientation(LinearLayout.VERTICAL);

        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        this.rootLayout.setLayoutParams(params);
        this.rootLayout.setBackgroundColor(r.getColor(ColorRes.mbg_500));

        // For example, a min_padding of 8px gives the title 16px left, 24px top and 8px right and
        // bottom padding.
        padding = r.getDimensionPixelSize(DimenRes.min_padding);

        this.titleLayout = this.findViewById(ViewIds.settings_layout_title);

        this.titleView = new TextViewTypeFaced(this, StringResources.roboto_medium);
        this.titleView.setText(r.getString(StringIds.utils_menu_item_settings));
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimensionPixelSize(DimenRes.small_text_12));
        this.titleView.setPadding(padding * 2, padding * 3, padding, padding);
        this.titleView.setGravity(Gravity.LEFT | Gravity.TOP);
        this.titleView.setTextColor(r.getColor(ColorRes.gray_1000));

        this.titleLayout.addView(this.titleView);

        this.titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored while advanced settings are current, so further taps cannot
                // replace that fragment again.
                if (!(currentFragment instanceof AdvancedSettingsFragment)) {
                    handleTitleTap();
                }

            }
        });


        showFragment(this.mainSettingsFragment, "mainSettings");

        // Both flags are read once here and are not refreshed anywhere else in this class.
        if (TaskerApp.getInstance().isLocationActive()) {
            locationActive = true;
        } else {
            locationActive = false;
        }

        if (TaskerApp.getInstance().isOfflineMapLayersEnabled()) {
            offlineMapLayersEnabled = true;
        } else {
            offlineMapLayersEnabled = false;
        }


        this.resumePendingSync();
    }

    public Fragment getMainSettingsFragment() {
        return mainSettingsFragment;
    }

    /**
     * Index 0 is locationActive, index 1 is offlineMapLayersEnabled.
     */
    public boolean[] getFeatureFlags() {

        // A new array is built on each call, so a caller that changes it does not change these
        // fields.
        boolean[] flags = new boolean[2];
        flags[0] = locationActive;
        flags[1] = offlineMapLayersEnabled;


        return flags;

    }

    public Fragment getMapSettingsFragment() {
        return mapSettingsFragment;
    }

    /**
     * The name becomes the fragment's tag, which the lookups for "mainSettings" and
     * "offlineMapLayers" rely on. currentFragment is set right away, even though commit only
     * schedules the replace.
     */
    public void showFragment(Fragment fragment, String name) {

        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();


        transaction.replace(ViewIds.fragment_map_layers_settings_layout, fragment, name);
        transaction.commit();

        currentFragment = fragment;
    }

    /**
     * Trace: tap 1 raises the count from 0 to 1 and posts a reset, and tap 2 raises it to 2. Tap 3
     * sees 2, opens advanced settings and zeroes the count, then the increment leaves it at 1 and
     * a fresh reset is posted. The earlier reset is still queued and will clear the count too.
     */
    public void handleTitleTap() {

        //the third tap on the title opens the advanced settings
        if (titleTapCount >= 2) {
            titleTapCount = 0;
            showFragment(advancedSettingsFragment, "advancedSettings");
            tapCountResetPending = false;

        }

        titleTapCount++;

        //schedule a reset of the tap counter
        if (!tapCountResetPending) {

            // postDelayed returns true only if the runnable was queued, so the flag is set only
            // when a reset is really pending. The runnable runs on the main thread, the same
            // thread as the clicks.
            tapCountResetPending = new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Clears the count 2000 ms after posting, so slow taps never add up to three;
                    // the next tap opens a new window.
                    titleTapCount = 0;
                    tapCountResetPending = false;
                }
            }, 2000);
        }

    }

    public static class EntryNameComparator implements Comparator<Grower> {

        @Override
        public int compare(Grower grower, Grower other) {
            // Growers are ordered by the natural String order of their name field, which is
            // case-sensitive. A null name on the first grower throws NullPointerException.
            return grower.name.compareTo(other.name);
        }

        @Override
        public boolean equals(Object other) {
            return false;
        }

    }
}
