/*
 * A bare LinearLayout subclass with a constructor for code; it sets no orientation or children
 * itself.
 */
package com.welretix.droid.views;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The content column of a ThemedActivity: the action bar, then the content.
 */
public class MainLayout extends LinearLayout {

	public MainLayout(Context context) {
		super(context);
	}
}
