/*
 * An EditText base that applies either a font given in code or roboto_regular when it is inflated
 * from a layout.
 */
package com.welretix.droid.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.res.ResourcesCompat;

import com.welretix.tms.droid.tasker.FontResIds;

/**
 * EditText in the given font, or in roboto_regular when inflated from a layout.
 */
public class TypefaceEditTextBase extends AppCompatEditText {

	public TypefaceEditTextBase(Context context, Typeface font) {
		super(context);
		// A null font leaves the platform's default typeface.
		if (font != null) setTypeface(font);
	}

	public TypefaceEditTextBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Layout-inflated boxes always get roboto_regular, and this replaces any typeface set by
		// XML attributes.
		setTypeface(ResourcesCompat.getFont(context, FontResIds.roboto_regular));
	}
}
