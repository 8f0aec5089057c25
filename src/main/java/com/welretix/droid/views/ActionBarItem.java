/*
 * Builds a fixed-size action bar button that reports taps to an ActionListener, passing itself and
 * its id.
 */
package com.welretix.droid.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.welretix.droid.views.listener.ActionListener;

/**
 * An icon of an action bar: a square button of iconSize pixels that reports its id to the
 * listener when tapped. Its badge is off until setDrawBadge(true).
 */
public class ActionBarItem extends BadgeImageButton {

	public ActionBarItem(Context context, final int id, int imageId, int pressedImageId, int iconSize, boolean dontSafeClick, final ActionListener listener) {
		super(context, imageId, pressedImageId, true);
		setId(id);
		// These params only take effect when the parent is a LinearLayout.
		setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
		setDontSafeClick(dontSafeClick);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// With a null listener, a tap has no effect.
				if (listener != null) {
					// The same id is also set as the view id, so the listener can compare it with
					// the id used at creation.
					listener.onItemAction(ActionBarItem.this, id);
				}
			}
		});
	}
}
