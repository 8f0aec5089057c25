/*
 * A white FrameLayout that sits on top of its sibling views, takes every tap itself and removes
 * itself from its parent when it is closed.
 */
package app.resource.widgets;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A panel laid over a screen's content, as the last child of its container, until it is closed.
 */
public class FloatingPanel extends FrameLayout {

    public FloatingPanel(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        // Touches stop here instead of reaching the views under the panel.
        setClickable(true);
    }

    /**
     * The panel must have a ViewGroup parent when this runs, because the parent is cast and asked
     * to remove the panel.
     */
    public void close() {
        ((ViewGroup) getParent()).removeView(this);
    }
}
