/*
 * Builds a horizontal bar in code and keeps its parts: a row of start buttons, a weighted title, a
 * hidden search field with its own close item, and a row of end items. addItem keeps the end items
 * ordered by the int stored in each view's tag. showSearch and reset swap the title and items for
 * the search field and back again. The watcher and close listener passed to showSearch live in
 * fields so that reset can detach them. The close item's listener reads the close listener before
 * it calls reset, which clears it.
 */
package app.actionbar;

import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.ThemedActivity;
import app.resource.R;

import com.welretix.droid.views.ActionBarItem;
import com.welretix.droid.views.listener.ActionListener;

/**
 * The action bar of a ThemedActivity, drawn in its content: buttons at the start (menu, back,
 * cancel), the title, and the items at the end in their list order. The search field takes the
 * place of the title and items while it is shown.
 */
public class ActionBarManager
{
    private final ThemedActivity activity;
    private final LinearLayout bar;
    private final LinearLayout buttons;
    private final TextView title;
    private final EditText search;
    private final LinearLayout items;
    /**
     * Pixel size shared by every icon built here: buttons, items and the search close item alike.
     */
    private final int iconSize;
    private final ActionBarItem searchClose;
    /**
     * The watcher and close listener of the current search. Both are null outside search, so reset
     * removes exactly the watcher that showSearch added.
     */
    private TextWatcher searchWatcher;
    private View.OnClickListener searchCloseListener;

    public ActionBarManager(ThemedActivity activity)
    {
        this.activity = activity;
        iconSize = activity.getResources().getDimensionPixelSize(R.dimen.action_bar_icon_size);
        int padding = activity.getResources().getDimensionPixelSize(R.dimen.min_padding);

        bar = new LinearLayout(activity);
        // The bar fills the width and has the fixed action_bar_height.
        bar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, activity.getResources().getDimensionPixelSize(R.dimen.action_bar_height)));
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(padding, 0, padding, 0);
        bar.setBackgroundResource(R.color.colorPrimary);

        buttons = new LinearLayout(activity);
        title = new TextView(activity);
        title.setTextColor(activity.getResources().getColor(R.color.white));
        title.setTextSize(20);
        title.setSingleLine(true);
        title.setPadding(padding, 0, padding, 0);
        // Width 0 with weight 1 lets the title take all the width the buttons and items leave. The
        // search field uses the same params, so it takes that place when shown.
        title.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        search = new EditText(activity);
        search.setSingleLine(true);
        search.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        search.setVisibility(View.GONE);
        searchClose = new ActionBarItem(activity, View.NO_ID, R.drawable.action_bar_cancel, R.drawable.action_bar_cancel_clicked, iconSize, false, new ActionListener()
        {
            @Override
            public void onItemAction(ActionBarItem item, int id)
            {
                // Copies the listener first because reset sets searchCloseListener to null;
                // reading the field after reset would always find null.
                View.OnClickListener closeListener = searchCloseListener;
                reset();
                if (closeListener != null)
                {
                    closeListener.onClick(item);
                }
            }
        });
        searchClose.setVisibility(View.GONE);
        items = new LinearLayout(activity);

        // Child order sets the left-to-right layout: buttons, title, search field, its close item,
        // then items.
        bar.addView(buttons);
        bar.addView(title);
        bar.addView(search);
        bar.addView(searchClose);
        bar.addView(items);
    }

    public View getView()
    {
        return bar;
    }

    public void setTitle(CharSequence text)
    {
        title.setText(text);
    }

    public ActionBarItem addButton(int id, int iconRes, int pressedIconRes, ActionListener listener)
    {
        ActionBarItem item = new ActionBarItem(activity, id, iconRes, pressedIconRes, iconSize, false, listener);
        buttons.addView(item);
        return item;
    }

    /**
     * Items are kept sorted by listOrder; an item joins after those of the same order.
     */
    public ActionBarItem addItem(int id, int iconRes, int pressedIconRes, int listOrder, boolean dontSafeClick, ActionListener listener)
    {
        ActionBarItem item = new ActionBarItem(activity, id, iconRes, pressedIconRes, iconSize, dontSafeClick, listener);
        item.setTag(listOrder);
        // Walks past every item whose listOrder is not greater, so a new item lands after its
        // equals. Example: tags 1, 2, 2, 5 and listOrder 2 give index 3, between the second 2 and
        // the 5.
        int index = 0;
        while (index < items.getChildCount() && (Integer) items.getChildAt(index).getTag() <= listOrder)
        {
            index++;
        }
        items.addView(item, index);
        return item;
    }

    /**
     * Searches the whole bar, so a button's id counts as well as an item's.
     */
    public boolean hasItem(int id)
    {
        return bar.findViewById(id) != null;
    }

    public void hideItem(int id)
    {
        // Only hides the view. It stays in the bar, so hasItem still finds it and its id stays
        // taken.
        View item = bar.findViewById(id);
        if (item != null)
        {
            item.setVisibility(View.GONE);
        }
    }

    public void clearItems()
    {
        items.removeAllViews();
    }

    /**
     * Removes the buttons and the items; the title stays.
     */
    public void clear()
    {
        buttons.removeAllViews();
        items.removeAllViews();
    }

    public void show()
    {
        bar.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves search: the title and the items show again.
     */
    public void reset()
    {
        if (searchWatcher != null)
        {
            search.removeTextChangedListener(searchWatcher);
            searchWatcher = null;
        }
        searchCloseListener = null;
        // The text is emptied after the watcher is removed, so the old watcher does not hear the
        // field being cleared.
        search.setText("");
        search.setVisibility(View.GONE);
        searchClose.setVisibility(View.GONE);
        title.setVisibility(View.VISIBLE);
        items.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the search field in place of the title and items; it reports its text to textListener.
     * Its close button leaves search and tells closeListener.
     */
    public void showSearch(TextWatcher textListener, View.OnClickListener closeListener)
    {
        // Calls reset first so that a watcher from an earlier showSearch is removed rather than
        // kept alongside the new one.
        reset();
        title.setVisibility(View.GONE);
        items.setVisibility(View.GONE);
        search.setVisibility(View.VISIBLE);
        searchClose.setVisibility(View.VISIBLE);
        searchWatcher = textListener;
        searchCloseListener = closeListener;
        // Added after reset has emptied the field, so the watcher starts from empty text and hears
        // only new typing.
        search.addTextChangedListener(textListener);
        search.requestFocus();
    }
}
