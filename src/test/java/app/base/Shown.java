package app.base;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.welretix.tms.droid.tasker.ViewIds;

/** Clicks as a user does: only a view that is shown on the screen. */
public final class Shown {

    public static boolean click(View view) {
        assertTrue(view + " is not shown", view.isShown());
        return view.performClick();
    }

    /** Taps the list's row at the position. */
    public static void clickItem(AdapterView<?> list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertTrue("row " + position + " is not shown", row != null && row.isShown());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** The first text view under root that shows the text, or null. */
    public static TextView find(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The clickable row under root that shows the text. */
    public static View row(View root, String text) {
        View view = find(root, text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Opens the screen's drawer, as a swipe from its edge does, and taps the item's row. */
    public static void clickDrawerItem(Activity screen, int itemId) {
        NavigationView navigation = screen.findViewById(ViewIds.nav_view);
        ((DrawerLayout) navigation.getParent()).openDrawer(navigation, false);
        shadowOf(Looper.getMainLooper()).idle();
        click(row(navigation, navigation.getMenu().findItem(itemId).getTitle().toString()));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
