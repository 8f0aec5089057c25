/*
 * Builds the bottom tab bar: a white row of five equally weighted slots (map, tasks, an empty
 * middle slot, alerts, settings), with a floating add button placed over the middle on the first
 * draw. Tab ids 1, 2, 4 and 5 follow those slot positions. selectedTabId is static, so the last
 * tapped tab carries over to any new bar, and the constructor restores its highlight through
 * setMarkedTab. A session refresh listener keeps the task badge in step with the session's task
 * count until release removes it. Label visibility is recomputed on every later draw and after
 * each badge change, by comparing each label's measured width with tabOffset.
 */
package app.tabs.ui;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import app.resource.DimenIds;
import app.resource.LogoRes;
import app.resource.StringResources;

import core.common.client.api.AppSession;
import app.session.AppSessionHolder;
import client.common.sync.api.RefreshListener;

import java.util.Locale;

public class TabManagerView extends FrameLayout {
    /**
     * Stays true until the first draw has measured the width; while it is true, tabOffset is unset
     * and updateTabWidths does nothing.
     */
    boolean firstDraw = true;
    Activity activity;
    /**
     * Widest label, in pixels, that still lets labels show: a fifth of the bar width plus the tab
     * padding, set on the first draw.
     */
    int tabOffset;
    TabItemView homeTab, taskTab, notificationsTab, settingsTab, emptyTab;
    private final LinearLayout tabRow;
    private final boolean rightToLeft;
    private final RefreshListener refreshListener;
    /**
     * Static, so every TabManagerView shares it and it survives a new bar; only the four click
     * listeners write it, never setMarkedTab.
     */
    static int selectedTabId = 1;

    public TabManagerView(Activity context) {
        super(context);

        activity = context;
        // The application must implement AppSessionHolder, or this cast throws.
        AppSession session = ((AppSessionHolder) context.getApplication()).getSession();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            rightToLeft = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
        } else {
            rightToLeft = false;
        }
        int managerMeasure = this.getResources().getDimensionPixelSize(DimenIds.tabs_manager_height);

        tabRow = new LinearLayout(context);
        tabRow.setOrientation(LinearLayout.HORIZONTAL);
        // The row takes the lower two thirds of the bar. With a 96 px bar it is 64 px tall, and
        // setY(32) moves it down so its bottom meets the bar's, leaving the top third for the
        // floating button to rise above it.
        int tabsMeasure = managerMeasure * 2 / 3;
        tabRow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tabsMeasure));
        tabRow.setBackgroundColor(Color.WHITE);
        tabRow.setY(tabsMeasure / 2);
        tabRow.setClipChildren(false);

        // Clipping is off here and on the row so badges and the raised button can draw outside
        // their parents' bounds.
        setClipChildren(false);
        setClipToPadding(false);
        tabRow.setClipToPadding(false);

        addView(tabRow);

        homeTab = new TabItemView(context, context.getString(StringResources.lbl_menu_map), LogoRes.ic_tabs_row_map);
        taskTab = new TabItemView(context, context.getString(StringResources.lbl_menu_tasks), LogoRes.ic_tabs_row_tasks);
        // The empty slot has no label or icon, so its constructor returns early. It only keeps the
        // middle fifth free under the floating button and is never given selection or label calls,
        // which would need its missing views.
        emptyTab = new TabItemView(context, null, -1);
        notificationsTab = new TabItemView(context, context.getString(StringResources.alerts_alerts_title), LogoRes.ic_tabs_row_notifications);
        settingsTab = new TabItemView(context, context.getString(StringResources.utils_menu_item_settings), LogoRes.ic_tabs_row_settings);

        tabRow.setWeightSum(tabRow.getChildCount());
        tabRow.addView(homeTab);
        tabRow.addView(taskTab);
        tabRow.addView(emptyTab);
        tabRow.addView(notificationsTab);
        tabRow.addView(settingsTab);

        // The initial badge reflects the count at construction; a zero or negative count shows the
        // plain icon, and later changes arrive through the refresh listener.
        int taskCount = session.getTaskCount();
        if (taskCount > 0) {
            setTasksBadge(true, Integer.toString(taskCount));
        } else {
            setTasksBadge(false, Integer.toString(taskCount));
        }

        // Kept in a field so release can remove the same instance. setTasksBadge posts to the UI
        // thread, so onRefresh does not itself need to run on it.
        refreshListener = new RefreshListener() {
            @Override
            public void onRefresh() {
                int taskCount = session.getTaskCount();
                setTasksBadge(taskCount > 0, Integer.toString(taskCount));
            }
        };
        session.addRefreshListener(refreshListener);

        // Restores the highlight of the tab last tapped in any bar; on first load that is 1, the
        // map tab.
        setMarkedTab(selectedTabId);
        // Each click handler does nothing when its tab is already selected, so repeated taps do
        // not reopen the screen. Otherwise it moves the highlight, opens the screen through the
        // application and records the id.
        homeTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!homeTab.isSelected()) {
                    homeTab.setTabItemSelected(true);
                    notificationsTab.setTabItemSelected(false);
                    settingsTab.setTabItemSelected(false);
                    taskTab.setTabItemSelected(false);
                    ((AppSessionHolder) context.getApplication()).openMap(false);
                    selectedTabId = 1;
                }
            }
        });
        taskTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!taskTab.isSelected()) {
                    homeTab.setTabItemSelected(false);
                    notificationsTab.setTabItemSelected(false);
                    settingsTab.setTabItemSelected(false);
                    taskTab.setTabItemSelected(true);
                    ((AppSessionHolder) context.getApplication()).openTasks();
                    selectedTabId = 2;
                }
            }
        });
        notificationsTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!notificationsTab.isSelected()) {
                    homeTab.setTabItemSelected(false);
                    notificationsTab.setTabItemSelected(true);
                    settingsTab.setTabItemSelected(false);
                    taskTab.setTabItemSelected(false);
                    ((AppSessionHolder) context.getApplication()).openAlerts();
                    selectedTabId = 4;
                }
            }
        });
        settingsTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!settingsTab.isSelected()) {
                    homeTab.setTabItemSelected(false);
                    notificationsTab.setTabItemSelected(false);
                    settingsTab.setTabItemSelected(true);
                    taskTab.setTabItemSelected(false);
                    ((AppSessionHolder) context.getApplication()).openSettings();
                    selectedTabId = 5;
                }
            }
        });
    }

    /**
     * Called when the screen is destroyed: stops the session's refreshes, which would otherwise keep
     * this bar and its activity alive and updating.
     */
    public void release() {
        ((AppSessionHolder) activity.getApplication()).getSession().removeRefreshListener(refreshListener);
    }

    /**
     * Its work runs through runOnUiThread, so the refresh listener may call it.
     * setNumbersBadgeImage(true) creates badgeButton, so the two lines after it find it non-null.
     */
    public void setTasksBadge(boolean showBadge, final String text) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (showBadge) {
                    taskTab.setNumbersBadgeImage(true);
                    taskTab.badgeButton.setDrawBadge(true);
                    taskTab.badgeButton.setBadgeText(text);
                } else {
                    taskTab.setNumbersBadgeImage(false);
                }
                updateTabWidths();
            }
        });
    }

    /**
     * Labels appear on all four tabs only when none of the four label widths exceeds tabOffset;
     * one long label hides them all. For example, with tabOffset 224, widths 180, 200, 230 and 150
     * hide every label.
     */
    public void updateTabWidths() {
        // Before the first draw tabOffset is still 0; the later draw passes do the same label
        // check anyway.
        if (firstDraw) return;
        boolean labelsShown;
        if (
            !homeTab.isTextWiderThan(tabOffset) &&
            !taskTab.isTextWiderThan(tabOffset) &&
            !notificationsTab.isTextWiderThan(tabOffset) &&
            !settingsTab.isTextWiderThan(tabOffset)
        ) {
            homeTab.setLabelShown(labelsShown = true);
        } else {
            homeTab.setLabelShown(labelsShown = false);
        }
        taskTab.setLabelShown(labelsShown);
        notificationsTab.setLabelShown(labelsShown);
        settingsTab.setLabelShown(labelsShown);
    }

    /**
     * Unlike setTasksBadge, it does not post to the UI thread, so callers must already be on it.
     */
    public void setNotificationsBadge(boolean showBadge, String text) {
        if (showBadge) {
            notificationsTab.setNumbersBadgeImage(true);
            notificationsTab.badgeButton.setDrawBadge(true);
            notificationsTab.badgeButton.setBadgeText(text);
        } else {
            notificationsTab.setNumbersBadgeImage(false);
        }
        updateTabWidths();
    }

    @Override
    public void draw(Canvas canvas) {
        // The first pass only adds the floating add button, once the view width is known.
        if (firstDraw) {
            firstDraw = false;
            // The margin centers the button, which is two thirds of the bar height wide: with
            // width 1080 and bar 96 the margin is 540 - 32 = 508, so the 64 px button spans 508 to
            // 572, centered on 540.
            int margin = getWidth() / 2 - getResources().getDimensionPixelSize(DimenIds.tabs_manager_height) / 3;
            // For example, with width 1080 and padding 8 the offset is 216 + 8 = 224.
            tabOffset = getWidth() / 5 + getResources().getDimensionPixelSize(DimenIds.tabs_padding);
            ImageButton button = new FloatingAddButton(getContext(), margin, rightToLeft);
            addView(button);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((AppSessionHolder) activity.getApplication()).onAddButtonClicked();
                }
            });
            // This pass draws nothing; invalidate schedules the next draw, which lays out the
            // labels and calls super.draw.
            invalidate();
            return;
        }
        // Runs on every later draw, so setLabelShown replaces each tab's layout params on each
        // frame.
        boolean labelsShown = false;
        if (
            !homeTab.isTextWiderThan(tabOffset) &&
            !taskTab.isTextWiderThan(tabOffset) &&
            !notificationsTab.isTextWiderThan(tabOffset) &&
            !settingsTab.isTextWiderThan(tabOffset)
        ) {
            homeTab.setLabelShown(labelsShown = true);
        } else {
            homeTab.setLabelShown(labelsShown);
        }
        taskTab.setLabelShown(labelsShown);
        notificationsTab.setLabelShown(labelsShown);
        settingsTab.setLabelShown(labelsShown);
        super.draw(canvas);
    }

    public int getTabManagerHeight() {
        return this.getResources().getDimensionPixelSize(DimenIds.tabs_manager_height);
    }

    /**
     * Float math truncated back to int gives the same value as the constructor's integer
     * managerMeasure * 2 / 3; for example, 100 gives 66 both ways.
     */
    public int getTabsHeight() {
        return (int)(this.getResources().getDimensionPixelSize(DimenIds.tabs_manager_height) * 2.0F / 3.0F);
    }

    /**
     * Only changes the highlight. It neither opens a screen nor updates selectedTabId. Unknown
     * ids clear all four tabs.
     */
    public void setMarkedTab(int tabId) {
        switch (tabId) {
            case 1:
                homeTab.setTabItemSelected(true);
                taskTab.setTabItemSelected(false);
                notificationsTab.setTabItemSelected(false);
                settingsTab.setTabItemSelected(false);
                break;
            case 2:
                taskTab.setTabItemSelected(true);
                homeTab.setTabItemSelected(false);
                notificationsTab.setTabItemSelected(false);
                settingsTab.setTabItemSelected(false);
                break;
            case 4:
                notificationsTab.setTabItemSelected(true);
                homeTab.setTabItemSelected(false);
                taskTab.setTabItemSelected(false);
                settingsTab.setTabItemSelected(false);
                break;
            case 5:
                settingsTab.setTabItemSelected(true);
                homeTab.setTabItemSelected(false);
                taskTab.setTabItemSelected(false);
                notificationsTab.setTabItemSelected(false);
                break;
            default:
                homeTab.setTabItemSelected(false);
                taskTab.setTabItemSelected(false);
                notificationsTab.setTabItemSelected(false);
                settingsTab.setTabItemSelected(false);
        }
    }

    /**
     * Acts as a tap by running that tab's click listener. Unknown ids, including 3, do nothing.
     */
    public void setSelectedTabById(int tabId) {
        TabItemView tabView;
        switch (tabId) {
            case 1:
                tabView = homeTab;
                break;
            case 2:
                tabView = taskTab;
                break;
            case 4:
                tabView = notificationsTab;
                break;
            case 5:
                tabView = settingsTab;
                break;
            default:
                return;
        }
        // callOnClick runs the listener even if the tab is already selected; the listener then
        // returns without doing anything.
        tabView.callOnClick();
    }

    /**
     * Toggles the dot badge on the settings tab's plain icon only; the numbers badge button is
     * left untouched.
     */
    public void settingsTabIconShowError(boolean showError) {
        com.welretix.droid.views.BadgeImageButton badge;
        if (showError) {
            badge = settingsTab.badgeView;
            badge.setDrawBadge(true);
        } else {
            badge = settingsTab.badgeView;
            badge.setDrawBadge(false);
        }
    }
}
