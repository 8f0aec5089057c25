/*
 * A TypefaceEditTextBase with one setter that flags the box through the view's activated state,
 * which state-list drawables and colors can style.
 */
package com.welretix.droid.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class EditTextTypeFaced extends TypefaceEditTextBase {

	public EditTextTypeFaced(Context context, Typeface font) {
		super(context, font);
	}

	public EditTextTypeFaced(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Marks the box as holding a query (its activated state).
	 */
	public void setActive(boolean active) {
		setActivated(active);
	}
}
