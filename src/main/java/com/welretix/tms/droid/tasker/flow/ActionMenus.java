/*
 * Builds a vertical list of buttons, one per ToolbarItem, inside a focusable PopupWindow anchored
 * to the top end of the activity's window. The items, the offset and the activity are kept in
 * static fields so that reload can build the same pop-up again. Only one pop-up exists at a time.
 */
package com.welretix.tms.droid.tasker.flow;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import common.core.android.ui.toolbar.ToolbarItem;

/**
 * The pop-up of a flow screen's extra toolbar commands, shown at the top of the screen's layout.
 */
public class ActionMenus {

	private static PopupWindow popup;
	private static ToolbarItem[] shownItems;
	private static int shownTop;
	private static FlowActivity shownActivity;

	public static void show(ToolbarItem[] items, int layoutTop, final FlowActivity activity) {
		// Any pop-up still open is dismissed first, so show never stacks two.
		if (popup != null) popup.dismiss();
		shownItems = items;
		shownTop = layoutTop;
		shownActivity = activity;
		LinearLayout list = new LinearLayout(activity);
		list.setOrientation(LinearLayout.VERTICAL);
		for (final ToolbarItem item : items) {
			Button button = new Button(activity);
			button.setText(item.title);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The pop-up closes before the activity handles the item.
					popup.dismiss();
					activity.onToolbarItemSelected(item);
				}
			});
			list.addView(button);
		}
		popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.END, 0, layoutTop);
	}

	/** Shows the open pop-up again, built anew. */
	public static void reload() {
		if (popup != null && popup.isShowing()) show(shownItems, shownTop, shownActivity);
	}
}
