/*
 * Shows a collapsible column of item buttons over a map frame, with a collapse button that toggles
 * it. The collapsed flag, flipped only in toggleCollapsed, decides how new items appear and how
 * removed ones leave. Expanding and collapsing start a background thread that posts one item
 * animation to the UI thread every 100ms. A shared sequence counter stops an older thread from
 * starting more animations once a newer one begins. Other calls show or hide the whole container,
 * or filter items by the id stored in each item wrapper's tag.
 */
package com.welretix.tms.droid.tasker.gis.actionbar;

import android.app.Activity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.welretix.droid.views.ActionBarItem;
import com.welretix.droid.views.listener.ActionListener;
import com.welretix.droid.views.animation.AnimationLoader;
import com.welretix.droid.views.animation.AnimationEndListener;
import com.welretix.tms.droid.tasker.AnimResIds;
import com.welretix.tms.droid.tasker.DimenRes;
import com.welretix.tms.droid.tasker.DrawableRes;
import com.welretix.tms.droid.tasker.LayoutRes;
import com.welretix.tms.droid.tasker.ViewIds;

public class MapSideBar implements ActionListener {
    private final Activity activity;
    /**
     * Lives in the container, outside itemsLayout, so item loops, filters and removeItem never
     * touch it; toggleCollapsed swaps its icon.
     */
    ActionBarItem collapseButton;
    private final int collapseButtonId;
    /**
     * True means items are hidden. While it is true, createItem adds items invisibly and
     * removeItem drops them without animation.
     */
    private boolean collapsed;
    private final LinearLayout container;
    private final LinearLayout itemsLayout;
    /** Counts the item sequences; only the latest one starts its animations. */
    private int sequence;

    public MapSideBar(Activity activity, FrameLayout parent) {
        this.collapseButtonId = ViewIds.collapse_able_side_bar_button_id;
        this.activity = activity;
        this.container = (LinearLayout) activity.getLayoutInflater().inflate(LayoutRes.map_side_action_bar, null);
        parent.addView(this.container);
        this.itemsLayout = this.container.findViewById(ViewIds.side_action_bar_layout);
        // Position 0 puts the button first in the container, and this bar is its listener so
        // presses reach onItemAction.
        this.collapseButton = createItem(this.container, 0, this.collapseButtonId, DrawableRes.ic_dots_vertical, DrawableRes.ic_dots_vertical_selected, this);
        // createItem ran while collapsed was still false, so the collapse button got the slide-in
        // animation instead of being made invisible.
        this.collapsed = true;
        // The bar starts collapsed and hidden until show or makeVisible is called.
        this.container.setVisibility(View.INVISIBLE);
    }

    // The bar's items as they are now; read on the UI thread, before a sequence's thread starts.
    private View[] takeItems() {
        View[] children = new View[this.itemsLayout.getChildCount()];
        for (int i = 0; i < children.length; i++) {
            children[i] = this.itemsLayout.getChildAt(i);
        }
        return children;
    }

    // Animates the items out one after another, starting with the last one
    private void hideItems() {
        // The items are taken here, on the UI thread. The thread only spaces the animations 100ms
        // apart; each animation start is posted to the UI thread.
        final View[] children = takeItems();
        // Bumping the counter makes any earlier sequence's pending posts do nothing, since they
        // compare against the value they captured.
        final int current = ++this.sequence;
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The last item goes first: with three items, the third starts at once, the second
                // about 100ms later and the first about 200ms later.
                for (int i = children.length - 1; i > -1; i--) {
                    View child = children[i];
                    // The item's height is read on this thread when the animation is built; the
                    // item slides up by its own height while fading.
                    TranslateAnimation translate = new TranslateAnimation(0.0F, 0.0F, 0.0F, -child.getHeight());
                    AlphaAnimation alpha = new AlphaAnimation(1.0F, 0.0F);
                    AnimationSet set = new AnimationSet(true);
                    set.addAnimation(translate);
                    set.addAnimation(alpha);
                    // Each item runs for 130ms and items start 100ms apart, so neighbouring
                    // animations overlap by about 30ms.
                    set.setDuration(130);
                    // An animation without fillAfter leaves the view as it was when it ends, so
                    // the item is made INVISIBLE here once it finishes.
                    set.setAnimationListener(new AnimationEndListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            child.setVisibility(View.INVISIBLE);
                        }
                    });
                    MapSideBar.this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A stale sequence skips the start, so its set never runs and its end
                            // listener never hides the item.
                            if (current == MapSideBar.this.sequence) {
                                child.startAnimation(set);
                            }
                        }
                    });
                    try {
                        // An interruption only cuts that pause short; the loop goes on with the
                        // next item.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    // Animates the items in one after another, starting with the first one
    private void showItems() {
        // The items are taken once, on the UI thread, so items added during the loop are not
        // animated here.
        final View[] children = takeItems();
        final int current = ++this.sequence;
        new Thread() {
            @Override
            public void run() {
                super.run();
                for (int i = 0; i < children.length; i++) {
                    View child = children[i];
                    // Each item drops in from its own height above while fading in.
                    TranslateAnimation translate = new TranslateAnimation(0.0F, 0.0F, -child.getHeight(), 0.0F);
                    AlphaAnimation alpha = new AlphaAnimation(0.0F, 1.0F);
                    AnimationSet set = new AnimationSet(true);
                    set.addAnimation(translate);
                    set.addAnimation(alpha);
                    set.setDuration(130);
                    MapSideBar.this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked on the UI thread, where sequence is written, so a toggle
                            // made before this post runs cancels it and leaves the item as it was.
                            if (current != MapSideBar.this.sequence) {
                                return;
                            }
                            // The item becomes visible together with its animation start, so it is
                            // not seen before its fade begins.
                            child.startAnimation(set);
                            child.setVisibility(View.VISIBLE);
                        }
                    });
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    @Override
    public void onItemAction(ActionBarItem item, int action) {
        // Only an action equal to the collapse button's id toggles the bar; any other action is
        // ignored.
        if (action == this.collapseButtonId) {
            toggleCollapsed();
        }
    }

    public ActionBarItem addItemAt(int position, int id, int iconRes, int selectedIconRes, ActionListener actionListener) {
        // A position past the end is clamped to an append. A negative position is passed on
        // unchanged, and createItem treats -1 as append.
        if (position > this.itemsLayout.getChildCount()) {
            position = this.itemsLayout.getChildCount();
        }
        return createItem(this.itemsLayout, position, id, iconRes, selectedIconRes, actionListener);
    }

    public ActionBarItem addItem(int id, int iconRes, int selectedIconRes, ActionListener actionListener) {
        return createItem(this.itemsLayout, -1, id, iconRes, selectedIconRes, actionListener);
    }

    /**
     * Wraps an ActionBarItem in a padded LinearLayout tagged with its id and adds it to the layout
     * at the position, or at the end for -1. Returns the inner item, not the wrapper.
     */
    public ActionBarItem createItem(LinearLayout layout, int position, int id, int iconRes, int selectedIconRes, ActionListener actionListener) {
        int iconSize = this.activity.getResources().getDimensionPixelSize(DimenRes.medium_icon_size);
        int padding = this.activity.getResources().getDimensionPixelSize(DimenRes.min_padding);
        LinearLayout itemLayout = new LinearLayout(this.activity);
        ActionBarItem item = new ActionBarItem(this.activity, id, iconRes, selectedIconRes, iconSize, false, actionListener);
        itemLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        itemLayout.setPadding(padding, padding, padding, padding);
        itemLayout.setClipChildren(false);
        itemLayout.setClipToPadding(false);
        itemLayout.addView(item);
        itemLayout.setTag(Integer.valueOf(id));
        // While collapsed, a new item stays invisible until the next expand shows it; when
        // expanded, it slides in from the right at once.
        if (this.collapsed) {
            itemLayout.setVisibility(View.INVISIBLE);
        } else {
            itemLayout.startAnimation(new AnimationLoader(this.activity, AnimResIds.slide_in_from_right).getAnimation());
        }
        if (position != -1) {
            layout.addView(itemLayout, position);
        } else {
            layout.addView(itemLayout);
        }
        return item;
    }

    /**
     * Does nothing while the container is not visible. A null array collapses the bar and fades
     * the whole container out. Otherwise each item whose id is not listed fades out and ends GONE.
     * Listed items are left as they are, so an item hidden earlier is not brought back.
     */
    public void setVisibleItems(int[] items) {
        if (this.container.getVisibility() != View.VISIBLE) {
            return;
        }
        if (items == null) {
            if (!this.collapsed) {
                toggleCollapsed();
            }
            this.container.startAnimation(new AnimationLoader(this.activity, AnimResIds.fade_and_slide_out_to_top, new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    MapSideBar.this.container.setVisibility(View.INVISIBLE);
                }
            }).getAnimation());
            return;
        }
        int cnt = this.itemsLayout.getChildCount();
        for (int j = 0; j < cnt; j++) {
            View child = this.itemsLayout.getChildAt(j);
            // Each child is a wrapper from createItem, so its tag holds the Integer id.
            int id = ((Integer) child.getTag()).intValue();
            boolean found = false;
            // A linear scan per child: n items and m ids take up to n×m comparisons.
            for (int i : items) {
                if (i == id) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                child.startAnimation(new AnimationLoader(this.activity, AnimResIds.fade_and_slide_out_to_top, new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        child.setVisibility(View.GONE);
                    }
                }).getAnimation());
            }
        }
    }

    /**
     * Keeps only the listed items; a null filter shows every item again.
     */
    public void setFilter(int[] items) {
        // A null filter goes to showAllItems and never reaches setVisibleItems' null case, so this
        // path does not hide the container.
        if (items == null) {
            showAllItems();
        } else {
            setVisibleItems(items);
        }
    }

    /**
     * Shows the item with the id as selected and every other item as not.
     */
    public void select(int id) {
        for (int j = 0; j < this.itemsLayout.getChildCount(); j++) {
            // The wrapper's first child is the ActionBarItem added by createItem, and its selected
            // state follows the wrapper's tag id.
            LinearLayout child = (LinearLayout) this.itemsLayout.getChildAt(j);
            child.getChildAt(0).setSelected(((Integer) child.getTag()).intValue() == id);
        }
    }

    /**
     * Hides at once with no animation and then collapses, so the items' fade-outs play while the
     * container is already INVISIBLE. The bar starts collapsed the next time it is shown.
     */
    public void hide() {
        if (this.container.getVisibility() != View.VISIBLE) {
            return;
        }
        this.container.setVisibility(View.INVISIBLE);
        setCollapsed(true);
    }

    public void removeItem(int id) {
        int i = 0;
        // Each child with a matching id is handled. While collapsed, the view is removed at once.
        // While expanded, it slides out to the right and leaves the layout when the slide ends.
        while (i < this.itemsLayout.getChildCount()) {
            if (((Integer) this.itemsLayout.getChildAt(i).getTag()).intValue() == id) {
                LinearLayout child = (LinearLayout) this.itemsLayout.getChildAt(i);
                if (this.collapsed) {
                    this.itemsLayout.removeView(child);
                } else {
                    child.startAnimation(new AnimationLoader(this.activity, AnimResIds.slide_out_to_right, new AnimationEndListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            MapSideBar.this.itemsLayout.removeView(child);
                        }
                    }).getAnimation());
                }
            }
            i++;
        }
    }

    /**
     * Toggles only on a real change, so passing the current state leaves the icon and items alone.
     */
    public void setCollapsed(boolean collapsed) {
        if (this.collapsed != collapsed) {
            toggleCollapsed();
        }
    }

    public void setPaddingTop(int top) {
        this.container.setPadding(this.container.getPaddingLeft(), top, this.container.getPaddingRight(), this.container.getPaddingBottom());
    }

    /**
     * Moves the container by setting its Y directly; its layout params are not changed.
     */
    public void setTop(int y) {
        this.container.setY(y);
    }

    /**
     * Brings back items hidden by a filter or by collapsing, with a slide-in from the right. Items
     * already visible are not animated again, and the collapsed flag is not changed.
     */
    public void showAllItems() {
        int count = this.itemsLayout.getChildCount();
        for (int j = 0; j < count; j++) {
            View child = this.itemsLayout.getChildAt(j);
            if (child.getVisibility() != View.VISIBLE) {
                child.setVisibility(View.VISIBLE);
                child.startAnimation(new AnimationLoader(this.activity, AnimResIds.slide_in_from_right, null).getAnimation());
            }
        }
    }

    /**
     * Fades and slides the container in from the top. The collapsed state and items are left as
     * they are, and makeVisible does the same without animation.
     */
    public void show() {
        if (this.container.getVisibility() != View.VISIBLE) {
            this.container.startAnimation(new AnimationLoader(this.activity, AnimResIds.fade_and_slide_in_from_top, null).getAnimation());
            this.container.setVisibility(View.VISIBLE);
        }
    }

    public void makeVisible() {
        if (this.container.getVisibility() != View.VISIBLE) {
            this.container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pending item animations are cleared first, and an earlier sequence still running starts no
     * more, so the new sequence starts cleanly. With no items, collapsed is left as it is and only
     * the button icon is refreshed.
     */
    public void toggleCollapsed() {
        int cnt = this.itemsLayout.getChildCount();
        if (cnt > 0) {
            for (int i = 0; i < cnt; i++) {
                this.itemsLayout.getChildAt(i).clearAnimation();
            }
            if (this.collapsed) {
                this.collapsed = false;
                showItems();
            } else {
                this.collapsed = true;
                hideItems();
            }
        }
        // The icon follows the flag after any flip: dots when collapsed, cancel when expanded.
        int icon;
        if (this.collapsed) {
            icon = DrawableRes.ic_dots_vertical;
        } else {
            icon = DrawableRes.ic_cancel;
        }
        this.collapseButton.setImageResource(icon);
    }
}
