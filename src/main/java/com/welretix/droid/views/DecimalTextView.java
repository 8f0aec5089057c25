/*
 * Text view that swaps the locale decimal separator for an alternate one on the way in and back on
 * the way out. setText replaces only the first locale separator, and getTextInternal restores it
 * only when the alternate is ','. With a ',' locale, for example, "1,5" is shown and read back as
 * "1.5".
 */
package com.welretix.droid.views;

import android.content.Context;
import android.graphics.Typeface;

import app.util.DecimalFormatter;
import app.core.util.format.Separators;

public class DecimalTextView extends com.welretix.droid.views.TextViewTypeFaced {
	private char localeSeparator;
	private final char alternateSeparator;
	public DecimalTextView(Context context, Typeface font) {
		super(context, font);
		localeSeparator = DecimalFormatter.getDecimalSeparator(DecimalFormatter.getLocale());
		alternateSeparator = (localeSeparator == ',' || localeSeparator == Separators.DEFAULT_SEPARATOR)
			? '.' : ',';
	}
	public String getTextInternal() {
		String res = getText().toString();
		if(alternateSeparator != '.') res = res.replace(alternateSeparator, localeSeparator);
		return res;
	}
	@Override
	public void setText(CharSequence text, BufferType type) {
		for(int i = 0; i < text.length(); i++) {
			if(text.charAt(i) == localeSeparator) {
				text = (new StringBuilder())
				.append(text.subSequence(0, i))
				.append(alternateSeparator)
				.append((i + 1 < text.length()) ? 
						text.subSequence(i + 1, text.length()) : "")
				.toString();
				break;
			}
		}
		super.setText(text, type);
	}
}
