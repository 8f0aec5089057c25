package app.base;

import static org.junit.Assert.assertTrue;

import android.view.View;

/** Clicks as a user does: only a view that is shown on the screen. */
public final class Shown {

    public static boolean click(View view) {
        assertTrue(view + " is not shown", view.isShown());
        return view.performClick();
    }
}
