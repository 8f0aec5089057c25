/*
 * Shows a bar pinned to the bottom of a map frame, with one icon slot, one title slot and a row of
 * buttons. Items passed to show, showIcon or showText join a priority queue. Each slot holds its
 * winning item in the view's tag, and a lower priority value wins. A slot swaps its content with a
 * fade-out followed by a fade-in, and an item with no icon or title frees the slot instead.
 * updateVisibility fades the whole bar in or out based on the slot tags and the buttons row, and
 * remove falls back to the head of the queue.
 */
package com.welretix.tms.droid.tasker.gis.actionbar;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resource.util.BitmapUtils;
import app.resource.DimenIds;

import com.welretix.droid.views.ActionBarItem;
import com.welretix.droid.views.listener.ActionListener;
import com.welretix.droid.views.animation.AnimationLoader;
import com.welretix.droid.views.animation.AnimationEndListener;
import com.welretix.tms.droid.tasker.AnimResIds;
import com.welretix.tms.droid.tasker.DimenRes;
import com.welretix.tms.droid.tasker.LayoutRes;
import com.welretix.tms.droid.tasker.ViewIds;

import java.util.ArrayList;

public class MapBottomBar {
    private final FrameLayout bar;
    private final LinearLayout buttonsLayout;
    private final Context context;
    /**
     * Items offered so far, lowest priority value first; remove shows the head of this list once
     * the current item is dropped.
     */
    private final ArrayList<BottomBarItem> queue;
    /**
     * Set true when the bar fades in and false once its fade-out ends; updateVisibility itself
     * reads the view's visibility, not this flag.
     */
    public boolean shown = false;
    final ImageView titleIcon;
    final TextView titleView;

    public MapBottomBar(Activity activity, FrameLayout parent) {
        this.context = activity;
        this.bar = (FrameLayout) activity.getLayoutInflater().inflate(LayoutRes.map_bottom_action_bar, null);
        this.buttonsLayout = this.bar.findViewById(ViewIds.buttons_layout);
        FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, activity.getResources().getDimensionPixelSize(DimenRes.map_bottom_action_bar_height));
        lParams.gravity = Gravity.BOTTOM;
        // The bottom margin is two thirds of the tabs height less dpToPx(11.0F); integer division
        // drops the remainder, so a 100px tabs height gives 66 before the subtraction.
        lParams.setMargins(0, 0, 0, (activity.getResources().getDimensionPixelSize(DimenIds.tabs_manager_height) * 2) / 3 - BitmapUtils.dpToPx(11.0F));
        this.bar.setLayoutParams(lParams);
        // The bar stays hidden until updateVisibility shows it.
        this.bar.setVisibility(View.GONE);
        this.titleIcon = this.bar.findViewById(ViewIds.title_icon);
        this.titleView = this.bar.findViewById(ViewIds.bottom_title);
        parent.addView(this.bar);
        this.queue = new ArrayList<>();
    }

    // Keeps the queue ordered by ascending priority value
    private void insertSorted(BottomBarItem item) {
        // An item already queued keeps its place, so offering it again never duplicates it;
        // contains relies on the item's equals.
        if (!this.queue.contains(item)) {
            int i = 0;
            // Stepping past equal priorities puts a new item after earlier ones of the same
            // priority: inserting priority 2 into [1, 2, 3] gives [1, 2, new 2, 3].
            while (i < this.queue.size() && item.getPriority() >= this.queue.get(i).getPriority()) {
                i++;
            }
            this.queue.add(i, item);
        }
    }

    /**
     * Frees both slots, so the next show call takes them whatever its priority.
     */
    private void reset() {
        this.titleView.setTag(null);
        this.titleView.setText(null);
        this.titleIcon.setTag(null);
        this.titleIcon.setBackgroundResource(0);
    }

    /**
     * Queues the item and takes the icon slot when the slot is empty or the item's priority value
     * is not above the holder's; returns whether the slot changed so the caller refreshes
     * visibility.
     */
    private boolean showTopIcon(BottomBarItem item) {
        insertSorted(item);
        // Ties go to the newer item: a holder with priority 3 yields to priority 3 or lower, but
        // not to 4.
        if (this.titleIcon.getTag() == null || item.getPriority() <= ((BottomBarItem) this.titleIcon.getTag()).getPriority()) {
            this.titleIcon.clearAnimation();
            // The tag is set before the fade starts, so a later call compares against this item
            // even while the old icon is still fading out.
            this.titleIcon.setTag(item);
            this.titleIcon.startAnimation(new AnimationLoader(this.context, AnimResIds.anim_fade_out, new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation anim) {
                    // After the fade-out, an icon resource of 0 clears the background, then the
                    // slot is released and visibility is rechecked so an empty bar can hide.
                    MapBottomBar.this.titleIcon.setBackgroundResource(item.getIconRes());
                    if (item.getIconRes() != 0) {
                        MapBottomBar.this.titleIcon.startAnimation(AnimationUtils.loadAnimation(MapBottomBar.this.context, AnimResIds.anim_fade_in));
                        return;
                    }
                    MapBottomBar.this.titleIcon.setTag(null);
                    MapBottomBar.this.updateVisibility();
                }
            }).getAnimation());
            return true;
        }
        return false;
    }

    /**
     * Applies the same slot rule as showTopIcon to the title. With animate false, the text is set
     * at once and a null title still keeps the slot.
     */
    private boolean showTitle(BottomBarItem item, boolean animate) {
        insertSorted(item);
        if (this.titleView.getTag() == null || item.getPriority() <= ((BottomBarItem) this.titleView.getTag()).getPriority()) {
            this.titleView.clearAnimation();
            this.titleView.setTag(item);
            if (animate) {
                this.titleView.startAnimation(new AnimationLoader(this.context, AnimResIds.anim_fade_out, new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animation anim) {
                        MapBottomBar.this.titleView.setText(item.getTitle());
                        // A null title frees the slot after the fade, so an item can clear the
                        // text while staying queued.
                        if (item.getTitle() != null) {
                            MapBottomBar.this.titleView.startAnimation(AnimationUtils.loadAnimation(MapBottomBar.this.context, AnimResIds.anim_fade_in));
                            return;
                        }
                        MapBottomBar.this.titleView.setTag(null);
                        MapBottomBar.this.updateVisibility();
                    }
                }).getAnimation());
            } else {
                // Without animation the tag stays set, so this item holds the slot even with a
                // null title.
                this.titleView.setText(item.getTitle());
            }
            return true;
        }
        return false;
    }

    /**
     * Fades the bar in at once when anything needs it. Hiding waits until the fade-out ends before
     * setting GONE.
     */
    private void updateVisibility() {
        // The bar hides only when both slots are free and the buttons row is not visible.
        if (this.titleView.getTag() == null && this.titleIcon.getTag() == null && this.buttonsLayout.getVisibility() != View.VISIBLE) {
            // No second fade-out is started when the bar is already GONE.
            if (this.bar.getVisibility() != View.GONE) {
                this.bar.startAnimation(new AnimationLoader(this.context, AnimResIds.anim_fade_out, new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animation anim) {
                        MapBottomBar.this.bar.setVisibility(View.GONE);
                        MapBottomBar.this.shown = false;
                        // An item shown during the fade-out brings the bar back.
                        MapBottomBar.this.updateVisibility();
                    }
                }).getAnimation());
            }
        } else if (this.bar.getVisibility() != View.VISIBLE) {
            // Visibility is set before the fade-in starts, so a call made during the fade sees
            // VISIBLE and starts no second fade-in.
            this.bar.setVisibility(View.VISIBLE);
            this.bar.startAnimation(new AnimationLoader(this.context, AnimResIds.anim_fade_in).getAnimation());
            this.shown = true;
        }
    }

    /**
     * Appends a button to the row, making the row and the bar visible first. While the row is
     * visible, it keeps the bar from hiding even with both slots empty.
     */
    public ActionBarItem addButton(int id, int iconRes, int selectedIconRes, ActionListener actionListener) {
        int padding = this.context.getResources().getDimensionPixelSize(DimenRes.min_padding);
        if (this.buttonsLayout.getVisibility() != View.VISIBLE) {
            this.buttonsLayout.setVisibility(View.VISIBLE);
            updateVisibility();
        }
        int iconSize = this.context.getResources().getDimensionPixelSize(DimenRes.map_bottom_action_bar_half_height);
        LinearLayout itemLayout = new LinearLayout(this.context);
        ActionBarItem item = new ActionBarItem(this.context, id, iconRes, selectedIconRes, iconSize, false, actionListener);
        itemLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        itemLayout.setPadding(0, 0, padding, 0);
        itemLayout.setClipChildren(false);
        itemLayout.setClipToPadding(false);
        itemLayout.setTag(Integer.valueOf(id));
        itemLayout.addView(item);
        this.buttonsLayout.addView(itemLayout);
        return item;
    }

    public void centerTitle() {
        this.titleView.setGravity(Gravity.CENTER);
    }

    /**
     * Drops the item, clears both slots, then either shows the new queue head with animation or
     * lets the bar hide when the queue is empty. Removing an item that is not queued still resets
     * the slots and re-shows the head.
     */
    public void remove(BottomBarItem item) {
        this.queue.remove(item);
        int size = this.queue.size();
        reset();
        if (size > 0) {
            // Both slots were just freed, so the head takes them whatever its priority.
            show(this.queue.get(0));
        } else {
            updateVisibility();
        }
    }

    public void setBarColor(int color) {
        this.bar.findViewById(ViewIds.icon_and_text).setBackgroundColor(color);
    }

    public void setTitleColor(int color) {
        this.titleView.setTextColor(color);
    }

    /**
     * Each slot decides on its own, so an item can win the icon slot and lose the title slot when
     * another item holds the title.
     */
    public void show(BottomBarItem item) {
        showIcon(item);
        showText(item, true);
    }

    public void showIcon(BottomBarItem item) {
        if (showTopIcon(item)) {
            updateVisibility();
        }
    }

    public void showText(BottomBarItem item, boolean animate) {
        if (showTitle(item, animate)) {
            updateVisibility();
        }
    }
}
