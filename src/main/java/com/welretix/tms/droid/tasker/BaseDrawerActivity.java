/*
 * Base activity that wraps the screen's content in a navigation drawer, keeps listeners for sync,
 * GPS, alerts and cache, and routes drawer choices to other activities, a resync or logout.
 * onCreate registers the listeners before super.onCreate and builds the drawer after it, and
 * onDestroy removes them after super.onDestroy. Starting a sync is split in two. startSync marks
 * TaskerApp's shared PrepFlags as preparing under its lock. resumePendingSync runs on each resume,
 * clears that mark and calls beginSync if a restart was requested. A syncInProgress flag in shared
 * preferences is written by setSyncInProgress and read by isSyncInProgress.
 */
package com.welretix.tms.droid.tasker;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.welretix.droid.views.ActionBarItem;
import com.welretix.droid.views.listener.ActionListener;
import com.welretix.tms.droid.tasker.alerts.AlertManager;
import com.welretix.tms.droid.tasker.alerts.AlertsActivity;
import com.welretix.tms.droid.tasker.popups.ConfirmDialog;
import com.welretix.tms.droid.tasker.gis.GpsStatusController;
import com.welretix.tms.droid.tasker.gis.MapLayersActivity;
import com.welretix.tms.droid.tasker.login.LoginActivity;
import com.welretix.tms.droid.tasker.management.AddLocationActivity;
import com.welretix.tms.droid.tasker.plnex.PlnexActivity;
import com.welretix.tms.droid.tasker.reports.ReportsActivity;
import com.welretix.tms.droid.tasker.settings.AdvancedMenu;
import com.welretix.tms.droid.tasker.settings.SettingsActivity;
import com.welretix.tms.droid.tasker.settings.SettingsActivity2;
import com.welretix.tms.droid.tasker.sync.SyncActivityHelper;
import app.base.LocationPermissionActivity;
import lib.common.app.data.cache.CacheManager;
import app.tabs.api.TabItemHost;
import app.tabs.ui.TabManagerView;
import app.core.flow.client.navigation.FlowNode;
import lib.common.model.ref.FlowRef;

public class BaseDrawerActivity extends LocationPermissionActivity
  implements NavigationView.OnNavigationItemSelectedListener
{

  /**
   * Created in onCreate. getSyncState reads isError and showingError from these two fields, so it
   * must not run before onCreate.
   */
  protected SyncActivityHelper syncHelper;

  protected GpsStatusController gpsStatus;

  protected AlertManager alertsManager;

  /**
   * Kept only so onDestroy can remove the same instance it registered.
   */
  private CacheManager cacheManager;

  /**
   * The app module whose active state makes logout ask for confirmation first.
   */
  private TabItemHost syncModule;

  private ActionListener displayListener = new ActionListener() {
    @Override
    public void onItemAction(ActionBarItem item, int actionBtnId) {
      // Any other action button id is ignored.
      if (actionBtnId == navHomeButtonId) {
        android.view.Display display = getWindow()
          .getWindowManager().getDefaultDisplay();
        Point bounds = new Point();

        display.getSize(bounds);
      }
    }
  };

  /**
   * The data the screen shows changed (a store's RefreshListener call, maybe off the UI thread):
   * the screen starts again.
   */
  public void onRefresh() {
    // runOnUiThread runs the restart at once when already on the main thread, and posts it there
    // otherwise.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        restartActivity();
      }
    });
  }

  public void restartActivity() {
    // recreate builds a new instance, so this instance's onDestroy removes its listeners and the
    // new onCreate registers fresh ones.
    recreate();
  }

  public void handleBackPress() {
    // Goes to the superclass directly because onBackPressed delegates here; calling onBackPressed
    // instead would recurse. Subclasses can override this method to change back behaviour.
    super.onBackPressed();
  }

  // 101: sync and GPS errors, 102: sync error, 103: GPS error, 100: no problem
  public int getSyncState() {
    // The combined case is tested first, so with both errors the result is 101, not 102. The
    // result is 104 when neither error shows but syncHelper.flagUnused is set.
    if (syncHelper.isError && gpsStatus.showingError) {
      return 101;
    } else if (syncHelper.isError) {
      return 102;
    } else if (gpsStatus.showingError) {
      return 103;
    } else if (syncHelper.flagUnused) {
      return 104;
    } else {
      return 100;
    }
  }

  public boolean isSyncInProgress() {
    // Uses the same file name and key as setSyncInProgress; a missing key reads as false.
    SharedPreferences persistent = getSharedPreferences(
      "com.welretix.tms.droid.tasker", Context.MODE_PRIVATE
    );
    return persistent.getBoolean("syncInProgress", false);
  }

  public boolean confirmLogout() {
    final TaskerApp app = (TaskerApp) getApplication();
    // When the sync module is active, a dialog asks first, and Cancel does nothing. Otherwise
    // services are released and login opens at once. The drawer's logout item runs the same steps.
    if (syncModule.getState().isActive()) {
      ConfirmDialog.showFull(
        this,
        StringIds.logout_confirm_title,
        StringIds.logout_confirm_text, StringIds.logout_confirm_button_text,
        StringIds.logout_cancel_button_text, new ConfirmDialog.ConfirmListener() {
          @Override
          public void onConfirm() {
            app.releaseServices();
            launchLoginScreen();
          }
          @Override
          public void onCanceled() {
          }
        }
      );
    } else {
      app.releaseServices();
      launchLoginScreen();
    }
    // Returns false on both paths, including before the dialog is answered.
    return (false);
  }

  protected void resumePendingSync() {
    TaskerApp.PrepFlags prepFlags;
    TaskerApp app;
    app = (TaskerApp) getApplication();
    prepFlags = app.getFlowState();
    // Locks the PrepFlags object that startSync also locks, so the check and the two clears happen
    // as one step. If preparing and restartRequested are both true, both end false and beginSync
    // is called. If preparing is false, nothing changes, even when restartRequested is set.
    synchronized (prepFlags) {
      if (prepFlags.preparing) {
        prepFlags.preparing = false;
        if (prepFlags.restartRequested) {
          prepFlags.restartRequested = false;
          beginSync();
        }
      }
    }
  }

  public void startSync() {
    TaskerApp.PrepFlags prepFlags;
    TaskerApp app;

    app = (TaskerApp) getApplication();
    prepFlags = app.getFlowState();
    synchronized (prepFlags) {
      // With no flow controller, a centred toast shows and the method returns before touching the
      // flags.
      if (TaskerApp.flowController == null) {
        Toast toast;
        toast = Toast.makeText(this, StringIds.sync_in_progress_alert, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        return;
      }
      prepFlags.setPreparing(true);
    }

    // Runs after the lock is released; only the preparing flag is set under the lock.
    TaskerApp.flowController.setListener(null);

    app.openFlowNode(new FlowNode(new FlowRef(".def.sRoot")), this);
  }

  @Override
  public void onBackPressed() {
    handleBackPress();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The listeners are created and added before super.onCreate. alertsManager stays null when
    // TaskerApp.alertsDisabled is set, and the null check below relies on that.
    addListener(syncHelper = new SyncActivityHelper());
    addListener(gpsStatus = new GpsStatusController());
    if (!TaskerApp.alertsDisabled) {
      addListener(alertsManager = new AlertManager());
    }

    TaskerApp app;
    app = (TaskerApp)getApplication();
    addListener(cacheManager = new CacheManager(app));
    syncModule = app.getAppModule();

    super.onCreate(savedInstanceState);
    if (alertsManager != null) {
      alertsManager.bindTabs(tabs);
    }
    // Runs after super.onCreate because setupDrawer moves the view that is already in the content
    // frame.
    setupDrawer(null);
  }

  /**
   * Puts the screen's content into a drawer layout whose start drawer is the navigation view
   * (nav_view) with the drawer menu, handled by onNavigationItemSelected. The drawer opens by a
   * swipe from the edge (every caller passes no toggle). Once built, later calls do nothing.
   */
  public void setupDrawer(View toggle) {
    if (findViewById(ViewIds.nav_view) != null) {
      return;
    }
    // Precondition: the content frame holds the screen's view as its first child. That view is
    // detached here and added again inside the drawer.
    ViewGroup window = findViewById(android.R.id.content);
    View content = window.getChildAt(0);
    window.removeView(content);
    DrawerLayout drawer = new DrawerLayout(this);
    // DrawerLayout treats the child without gravity as the main content and the Gravity.START
    // child as the sliding drawer, so the content goes in first at full size.
    drawer.addView(content, new DrawerLayout.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    NavigationView navigation = new NavigationView(this);
    navigation.setId(ViewIds.nav_view);
    navigation.inflateMenu(R.menu.drawer_menu);
    // Every path of onNavigationItemSelected returns false, so the menu falls back to this item's
    // Intent and opens ReportsActivity.
    navigation.getMenu().findItem(R.id.nav_reports).setIntent(new Intent(this, ReportsActivity.class));
    navigation.setNavigationItemSelectedListener(this);
    drawer.addView(navigation, new DrawerLayout.LayoutParams(
      ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
    window.addView(drawer);
  }

  /**
   * After the dialog that explains a denied permission: the app settings, where it can be allowed.
   */
  protected void retryAction() {
    openAppSettings();
  }

  @Override
  protected void onDestroy() {
    // Listeners are removed after super.onDestroy; the alerts listener is skipped by the same
    // static flag that skipped its creation.
    super.onDestroy();
    removeListener(cacheManager);
    removeListener(syncHelper);
    removeListener(gpsStatus);
    if (!TaskerApp.alertsDisabled) {
      removeListener(alertsManager);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Clears a pending prepare mark each time the screen comes back, and starts the sync if one
    // was requested.
    resumePendingSync();
    TabManagerView tabs;
    // The marked tab follows the concrete class, checked in order: SettingsActivity2 gives 5,
    // AlertsActivity 4, PlnexActivity 2, and anything else 1. A PlnexActivity screen therefore
    // marks tab 2.
    if ((tabs = this.tabs) != null) {
      tabs.setMarkedTab(
        this instanceof SettingsActivity2
        ? 5
        : (this instanceof AlertsActivity
            ? 4
            : (this instanceof PlnexActivity ? 2 : 1
            )
        )
      );
    }
  }

  public void clearAppData() {
    TaskerApp.getInstance().clearAppData();
  }

  public void beginSync() {
    TaskerApp app;
    app = (TaskerApp) getApplication();
    // The persisted flag is set before the app refresh starts; nothing in this method clears it.
    setSyncInProgress(true);
    app.onRefresh();
  }

  public void setSyncInProgress(boolean on) {
    SharedPreferences persistent;
    persistent = getSharedPreferences(
      "com.welretix.tms.droid.tasker", Context.MODE_PRIVATE
    );
    if (on) {
      // apply updates the in-memory preferences at once and writes to disk in the background, so
      // isSyncInProgress sees the new value right away.
      persistent.edit().putBoolean("syncInProgress", true).apply();
    } else {
      persistent.edit().putBoolean("syncInProgress", false).apply();
    }
  }

  protected void launchLoginScreen() {
    Intent loginScreen;
    loginScreen = new Intent(this, LoginActivity.class);
    // NEW_TASK with CLEAR_TASK starts login in a fresh task and clears earlier activities.
    // finishAffinity then also finishes this activity and those below it that share its affinity.
    loginScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    this.startActivityForResult(loginScreen, 1);
    this.finishAffinity();
  }

  public void openSettings() {
    startActivity(new Intent(this, SettingsActivity2.class));
  }

  public void restartApp() {
    ((TaskerApp) getApplication()).restart();
  }

  @Override
  public boolean onNavigationItemSelected(MenuItem item) {
    // Any RuntimeException is printed and rethrown, so it still reaches the caller.
    try {
      TaskerApp app;
      app = (TaskerApp) getApplication();

      int id;

      id = item.getItemId();

      // Settings, add location, advanced and map layers each open an activity; resync calls
      // beginSync; logout repeats confirmLogout's steps. Every path returns false, so
      // NavigationView does not show the item as selected.
      if (id == ViewIds.nav_settings) {
        startActivity(new Intent(this, SettingsActivity.class));
        return false;
      } else if (id == ViewIds.add_location) {
        startActivity(new Intent(this, AddLocationActivity.class));
        return false;
      } else if (id == ViewIds.nav_resync) {
        beginSync();
      } else if (id == ViewIds.nav_advanced) {
        startActivity(new Intent(this, AdvancedMenu.class));
        return false;
      } else if (id == ViewIds.nav_map_layers) {
        startActivity(new Intent(this, MapLayersActivity.class));
        return false;
      } else if (id == ViewIds.nav_logout) {

        if (syncModule.getState().isActive()) {
          ConfirmDialog.showFull(
            this,
            StringIds.logout_confirm_title, StringIds.logout_confirm_text,
            StringIds.logout_confirm_button_text,
            StringIds.logout_cancel_button_text,
            new ConfirmDialog.ConfirmListener() {
              @Override
              public void onConfirm() {
                app.releaseServices();
                launchLoginScreen();
              }
              @Override
              public void onCanceled() {
              }
            }
          );
        } else {
          app.releaseServices();
          launchLoginScreen();
        }
      }

      return false;

    }
    catch (RuntimeException r) {
      r.printStackTrace();
      throw r;
    }
  }

  public void registerDisplayListener() {
    // Nothing in this class calls this method; displayListener acts only after a subclass
    // registers it here.
    addMenuAction(displayListener);
  }

  @Override
  public void applyTheme() {
    // The theme comes from TaskerApp's action bar theme rather than a fixed style.
    super.setTheme(TaskerApp.getInstance().getActionBarTheme());
  }
}
