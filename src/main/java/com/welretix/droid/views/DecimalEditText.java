/*
 * Edit field for a signed decimal number. It installs itself as its only input filter, so each
 * insertion is checked character by character and the locale decimal separator is rewritten to an
 * alternate one. setText reformats parsable numbers to decimalPlaces digits, and getTextInternal
 * passes the shown text through DecimalFormatter.toInternal.
 */
package com.welretix.droid.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;

import app.util.DecimalFormatter;
import app.core.util.format.Separators;

public class DecimalEditText extends TypefaceEditTextBase implements InputFilter {
	
	private int decimalPlaces;
	private boolean allowDecimal;
	private char localeSeparator;
	private final char alternateSeparator;
	
	public DecimalEditText(Context context, Typeface font, 
			boolean allowDecimal, int decimals) {
		super(context, font);
		localeSeparator = DecimalFormatter.getDecimalSeparator(DecimalFormatter.getLocale());
		// The shown separator is '.' when the locale separator is ',' or the default one, and ','
		// for any other.
		alternateSeparator = (localeSeparator == ',' || localeSeparator == Separators.DEFAULT_SEPARATOR)
			? '.' : ',';
		decimalPlaces = 2;
		this.allowDecimal = allowDecimal;
		setFilters(new InputFilter[]{this});
		setFocusable(true);
		setFocusableInTouchMode(true);
		setRawInputType(InputType.TYPE_CLASS_PHONE);
		// A count of zero or less keeps the default of 2 decimal places.
		if(decimals > 0) this.decimalPlaces = decimals;
	}

	@Override
	public void addTextChangedListener(TextWatcher watcher) {
		super.addTextChangedListener(watcher);
	}
	
	@Override
	public CharSequence filter (CharSequence source, int start, int end, 
			Spanned dest, int dstart, int dend) {
		int index = 0; 
		while(index < source.length()) {
			char ch = source.charAt(index);
			if(ch == '-') {
				// A minus is kept only as the first character of the value: it is refused after
				// position 0, after another inserted character, or in front of an existing minus.
				if(dstart > 0 || index > 0 || (dend < dest.length() && dest.charAt(dend) == '-')) return "";
			}
			else if(ch == alternateSeparator || ch == localeSeparator) {
				// Returning "" drops the whole insertion, not only this character; a separator is
				// also refused as the very first character, for example ',' typed into an empty
				// field.
				if(!allowDecimal || (index == 0 && dstart == 0)) return "";
				
				// Check if the inserted text before it or the kept part of the value already has a
				// separator.
				for(int i = 0; i < index; i++) {
					if(source.charAt(i) == alternateSeparator || source.charAt(i) == localeSeparator) return "";
				}
				for(int i = 0; i < dest.length(); i++) {
					if(i >= dstart && i < dend) continue;
					char destCh = dest.charAt(i);
					if(destCh == alternateSeparator || destCh == localeSeparator) {
						return "";
					}
				}
				// Replace the symbol by alternate separator.
				if(ch == localeSeparator) {
					source = (new StringBuilder())
						.append(source.subSequence(0, index))
						.append(alternateSeparator)
						.append((index + 1 < source.length()) ? 
								source.subSequence(index + 1, source.length()) : "")
						.toString();
				}
			}
			else if(ch < '0' || ch > '9') return "";
			index++;
		}
        return source;
    }
	
	public String getTextInternal() {
		Editable text = super.getText();
		int textLength = text.length(); 
		String res = text.toString();
		if(textLength != 0) res = DecimalFormatter.toInternal(res);
		return res;
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		String value = text.toString();
		if(value.length() > 0) {
			try {
				// Double.parseDouble reads only '.' as a separator, so a value holding ',' or any
				// other unparsable text is shown unformatted.
				text = DecimalFormatter.formatNumber(Double.parseDouble(value), decimalPlaces);
			}
			catch(Throwable thr) {}
		}
		super.setText(text, type);
	}
}
