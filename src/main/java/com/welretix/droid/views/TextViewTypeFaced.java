/*
 * A TextView that takes its font as a Typeface, a res/font name, or a string resource holding that
 * name. All of these lead to the Typeface constructor, while inflation from a layout always uses
 * roboto_regular.
 */
package com.welretix.droid.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import com.welretix.tms.droid.tasker.FontResIds;

/**
 * TextView in one of the app's fonts: given, named (the name of a res/font file, or a string
 * resource holding it), or roboto_regular when inflated from a layout.
 */
public class TextViewTypeFaced extends AppCompatTextView {

	public TextViewTypeFaced(Context context, Typeface font) {
		super(context);
		// A null font keeps the default typeface, which is what an unknown font name leads to.
		if (font != null) setTypeface(font);
	}

	public TextViewTypeFaced(Context context, String fontName) {
		this(context, getFont(context, fontName));
	}

	public TextViewTypeFaced(Context context, int fontNameRes) {
		// The string resource's value is looked up as a font name, for example "roboto_regular"
		// resolves to R.font.roboto_regular.
		this(context, context.getString(fontNameRes));
	}

	public TextViewTypeFaced(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(ResourcesCompat.getFont(context, FontResIds.roboto_regular));
	}

	// The font of that name in res/font, or null when there is none.
	private static Typeface getFont(Context context, String fontName) {
		// getIdentifier returns 0 when no font has that name, and a null name skips the lookup by
		// using 0 directly.
		int id = fontName == null ? 0
				: context.getResources().getIdentifier(fontName, "font", context.getPackageName());
		return id == 0 ? null : ResourcesCompat.getFont(context, id);
	}
}
