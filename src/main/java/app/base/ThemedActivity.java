/*
 * Activity base that builds its own view tree: a transparent root frame holding a vertical main
 * layout, plus a bottom tab bar when usesTabs is true. When usesThemedActionBar is true, an action
 * bar becomes the main layout's first child. The setContentView overloads do not replace the
 * window content; they swap the main layout's content child, so the action bar stays. On the first
 * draw, the root frame sizes the main layout and places the tabs, then draws again. The theme
 * comes from the application, and a static theme version lets onStart spot a change and show a
 * dialog whose OK button calls onThemeChanged.
 */
package app.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.actionbar.ActionBarManager;
import app.resource.AnimationRes;
import app.resource.LogoRes;
import app.resource.StringResources;
import app.resource.ViewIds;
import app.tabs.ui.TabManagerView;
import app.util.Logger;

import com.welretix.droid.views.ActionBarItem;
import com.welretix.droid.views.MainLayout;
import com.welretix.droid.views.listener.ActionListener;

public abstract class ThemedActivity extends AppCompatActivity
{
    /**
     * Null when usesTabs is false; setMarkedTab touches it only when usesTabs is true.
     */
    public TabManagerView tabs;

    protected FrameLayout rootFrame;
    protected LinearLayout mainLayout;

    /**
     * rootHeight is measured on the first draw; tabsHeight is read when the tab bar is created.
     */
    int rootHeight;
    int tabsHeight;

    // For consistency sake, actionBar IS used by the inheriting activity (just like tabs)
    protected ActionBarManager actionBar;

    public final int navHomeButtonId = ViewIds.nav_home_button;
    public final int backButtonId = ViewIds.themed_activity_back_button;
    public final int cancelButtonId = ViewIds.themed_activity_cancel_button;
    public final int searchButtonId = ViewIds.search_button_id;

    /**
     * Static, so it is shared by all instances. applyTheme sets it and onStart compares against
     * it, so a change made while another activity was in front is caught on the next onStart.
     */
    private static int themeVersion;

    /**
     * Static, so the last status set by any activity is visible to all of them.
     */
    public static String syncStatus;

    public interface ThemeChangeListener
    {
        void onThemeChanged();
    }

    public static class ThemeChangeDialog extends DialogFragment
    {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setPositiveButton(StringResources.utils_button_ok_text, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    // User clicked OK button
                    Activity act = getActivity();

                    // Activities that do not implement ThemeChangeListener just close the dialog.
                    if (act instanceof ThemeChangeListener)
                    {
                        ((ThemeChangeListener) act).onThemeChanged();
                    }
                }
            });

            builder.setCancelable(false);

            builder.setTitle(StringResources.theme_change_dialog_title);
            builder.setMessage(StringResources.theme_change_dialog_text);

            // Create the AlertDialog object and return it
            return builder.create();
        }
    }

    private void showThemeChangeDialog()
    {
        DialogFragment dialog = new ThemeChangeDialog();

        dialog.show(getFragmentManager(), "ThemeAlertDialog");
    }

    private void addActionBar()
    {
        // Look at the "mainLayout" definition in onCreate of this class...
        // The action bar is injected as the first View of the mainLayout
        actionBar = new ActionBarManager(this);
        // Index 0 keeps the bar above any content added before or after it.
        mainLayout.addView(actionBar.getView(), 0);
    }

    private void attachContent(View v, ViewGroup.LayoutParams params)
    {
        // With an action bar the content sits at index 1, so only that child is replaced; without
        // one, every child is cleared. For example, bar plus old content gives 2 children, 2 > 1,
        // and index 1 is removed.
        if (mainLayout.getChildCount() > (usesThemedActionBar() ? 1 : 0))
        {
            if (usesThemedActionBar())
            {
                mainLayout.removeViewAt(1);
            }
            else
            {
                mainLayout.removeAllViews();
            }
        }
        if (params == null)
        {
            // Appended at the end, which is index 1 with an action bar and index 0 without one.
            mainLayout.addView(v, mainLayout.getChildCount());
        }
        else
        {
            mainLayout.addView(v, mainLayout.getChildCount(), params);
        }
    }

    public final int getVisibleHeight()
    {
        Rect r = new Rect();

        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

        // The visible frame includes the action bar, so its height is taken off when the bar
        // exists. The tab bar height is not taken off.
        int offset = usesThemedActionBar() ? actionBar.getView().getHeight() : 0;

        return r.height() - offset;
    }

    public FrameLayout getRootFrame()
    {
        return rootFrame;
    }

    public abstract boolean usesTabs();

    public abstract boolean usesThemedActionBar();


    public void onSyncStateChanged(boolean isError, String errorText)
    {
    }

    public void setSyncStatus(String status)
    {
        SharedPreferences prefs = getSharedPreferences("com.welretix.tms.droid.tasker", Context.MODE_PRIVATE);
        // The sync flag is cleared whenever a sync status is set.
        prefs.edit().putBoolean("syncInProgress", false).apply();
        syncStatus = status;
    }

    public void onTitleVisibilityChanged(boolean visible)
    {

    }

    public void setMarkedTab(int tabId)
    {
        if (usesTabs())
        {
            tabs.setMarkedTab(tabId);
        }
    }

    /**
     * This helper and those below use actionBar, which exists only when usesThemedActionBar is
     * true.
     */
    public final ActionBarItem addMenuAction(ActionListener onActionListener)
    {
        return actionBar.addButton(navHomeButtonId, LogoRes.action_bar_menu, LogoRes.action_bar_menu_clicked, onActionListener);
    }

    public final ActionBarItem addBackAction(ActionListener onActionListener)
    {
        // With no listener given, a default one calls onBackPressed when the back button fires.
        if (onActionListener == null)
        {
            onActionListener = new ActionListener()
            {
                @Override
                public void onItemAction(ActionBarItem item, int actionBtnId)
                {
                    if (actionBtnId == backButtonId)
                    {
                        onBackPressed();
                    }
                }
            };
        }

        return actionBar.addButton(backButtonId, LogoRes.action_bar_back, LogoRes.action_bar_back_clicked, onActionListener);
    }

    public final void initBackAction()
    {
        if (usesThemedActionBar())
        {
            addBackAction(null);
        }
    }

    public final ActionBarItem addCancelAction(ActionListener onActionListener)
    {
        return actionBar.addButton(cancelButtonId, LogoRes.action_bar_cancel, LogoRes.action_bar_cancel_clicked, onActionListener);
    }

    public final void addSearchAction(final TextWatcher textListener, final View.OnClickListener closeListener)
    {
        // Added only once: later calls find the item and keep the first listeners.
        if (!actionBar.hasItem(searchButtonId))
        {
            addActionItem(searchButtonId, LogoRes.action_bar_search, -1, Integer.MAX_VALUE, new ActionListener()
            {
                public void onItemAction(ActionBarItem item, int actionBtnId)
                {
                    showSearch(textListener, closeListener);
                }
            });
        }
    }

    public void hideActionItem(int itemId)
    {
        actionBar.hideItem(itemId);
    }

    public final void clearActionBarItems()
    {
        actionBar.clearItems();
    }

    public final void hideSearchAction()
    {
        actionBar.hideItem(searchButtonId);
    }

    public final void showActionBar()
    {
        actionBar.show();
    }

    public final void resetActionBar()
    {
        actionBar.reset();
    }

    public final void showSearch(TextWatcher textListener, View.OnClickListener closeListener)
    {
        actionBar.showSearch(textListener, closeListener);
    }

    public final ActionBarItem addActionItem(int itemId, int iconRes, int pressedIconRes, int listOrder, ActionListener onActionListener)
    {
        return actionBar.addItem(itemId, iconRes, pressedIconRes, listOrder, true, onActionListener);
    }

    public final void clearActionBar()
    {
        actionBar.clear();
    }

    /**
     * LocationPermissionActivity calls this through super and then notifies its own listeners.
     */
    @Override
    public void invalidateOptionsMenu()
    {
        // Intentionally does nothing
    }

    /**
     * Called in onCreate before the views are built, so they take this theme. It also stores the
     * version that onStart compares against.
     */
    protected void applyTheme()
    {
        AppInfoProvider ai = LogHelper.getApp(this);

        int themeRes = ai.getThemeRes();

        themeVersion = ai.getThemeVersion();

        setTheme(themeRes);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        applyTheme();

        overridePendingTransition(AnimationRes.activity_anim_activity_in, AnimationRes.activity_anim_activity_out);

        // This will the root view... In our case we need to host
        // more than one view. So a FrameLayout will do.
        rootFrame = new FrameLayout(this)
        {
            // The first draw only sizes and places views and draws nothing; invalidate then
            // schedules the real draw.
            boolean firstDraw = true;

            @Override
            public void draw(Canvas canvas)
            {
                if (firstDraw)
                {
                    firstDraw = false;

                    rootHeight = rootFrame.getHeight();

                    // bars is the height the main layout gives up to the tab bar; without tabs it
                    // is 0 and the main layout fills the root. For example, root 1920 and bars 160
                    // give a main layout 1760 high.
                    int bars = 0;
                    if (usesTabs())
                    {
                        try
                        {
                            bars = tabs.getTabsHeight();

                            LayoutParams tabsParams = new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, tabsHeight);
                            tabs.setLayoutParams(tabsParams);

                            // Pins the tab bar to the bottom of the root frame. For example, root
                            // 1920 and tabs 160 place it at y 1760.
                            tabs.setY(rootHeight - tabsHeight);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            Log.e("CrashReport", "ThemedActivity.onCreate().draw() crashed on trying to access TabsManager: " + e.getMessage() + "\nAttempting to recreate the activity.");
                            Logger.error(LogTags.themedCreate, "ThemedActivity.onCreate().draw() crashed on trying to access TabsManager: " + e.getMessage() + "\nAttempting to recreate the activity.");
                            // If getTabsHeight threw, bars is still 0, so the main layout below
                            // gets the full root height.
                            recreate();
                        }

                    }

                    LayoutParams mainParams = new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, rootHeight - bars);
                    mainLayout.setLayoutParams(mainParams);

                    invalidate();
                }
                else
                {
                    super.draw(canvas);
                }
            }
        };

        LinearLayout.LayoutParams backParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        rootFrame.setLayoutParams(backParams);

        rootFrame.setBackgroundColor(Color.TRANSPARENT);

        // The main layout will contain two child views:
        // View 1 is the action bar...
        // View 2 is the inflated contentView
        mainLayout = new MainLayout(this);

        mainLayout.setId(ViewIds.main_layout);

        mainLayout.setOrientation(LinearLayout.VERTICAL);

        mainLayout.setBackgroundColor(Color.TRANSPARENT);

        // Added before the tabs, so the tab bar, as the later child of the frame, draws on top.
        rootFrame.addView(mainLayout);

        if (usesTabs())
        {
            try
            {
                tabs = new TabManagerView(this);

                // Read here and used on the first draw to size and place the tab bar.
                tabsHeight = tabs.getTabManagerHeight();

                tabs.setBackgroundColor(Color.TRANSPARENT);

                rootFrame.addView(tabs);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Log.e("CrashReport", "ThemedActivity.onCreate() crashed on initialising TabsManager: " + e.getMessage() + "\nAttempting to recreate the activity.");
                Logger.error(LogTags.themedCreate, "ThemedActivity.onCreate() crashed on initialising TabsManager: " + e.getMessage() + "\nAttempting to recreate the activity.");
                recreate();
            }
        }

        // super is called because this class's setContentView overloads only swap the main
        // layout's content.
        super.setContentView(rootFrame);

        if (usesThemedActionBar())
        {
            // Added at the end of onCreate, so a subclass calling setContentView after
            // super.onCreate gets its content at index 1.
            addActionBar();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (tabs != null)
        {
            // tabs is null when tabs are not used.
            tabs.release();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Sets the back animations used when this activity is left.
        overridePendingTransition(AnimationRes.activity_anim_activity_in_back, AnimationRes.activity_anim_activity_out_back);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Only activities that can handle a theme change check the version. The static version is
        // updated first, so the dialog appears once per change.
        if (this instanceof ThemeChangeListener)
        {
            AppInfoProvider ai = LogHelper.getApp(this);
            int version = ai.getThemeVersion();

            if (themeVersion != version)
            {
                themeVersion = version;

                int themeRes = ai.getThemeRes();

                if (themeRes != themeVersion)
                {
                    showThemeChangeDialog();
                }
            }
        }
    }

    /**
     * Replaces the whole window content, bypassing the root frame and the main layout.
     */
    public final void setSuperContentView(View v)
    {
        super.setContentView(v);
    }

    @Override
    public void setContentView(int layoutResID)
    {
        // Inflated with no parent, so the root's layout attributes are not applied; attachContent
        // adds the view with default params.
        View v = getLayoutInflater().inflate(layoutResID, null);

        attachContent(v, null);
    }

    @Override
    public void setContentView(View v)
    {
        attachContent(v, null);
    }

    @Override
    public void setContentView(View v, ViewGroup.LayoutParams params)
    {
        attachContent(v, params);
    }

    @Override
    public final void setTitle(CharSequence title)
    {
        super.setTitle(title);

        // Mirrored into the themed action bar when present. Both overloads are final, so the two
        // titles stay in step.
        if (usesThemedActionBar())
        {
            actionBar.setTitle(title);
        }
    }

    @Override
    public final void setTitle(int titleId)
    {
        super.setTitle(titleId);

        if (usesThemedActionBar())
        {
            actionBar.setTitle(getResources().getString(titleId));
        }
    }
}
