/*
 * Single-line field whose text mirrors a MaskFormatter. onTextChanged turns each user edit into a
 * one-slot deleteAt or replaceAt and writes the formatter's text back. getOffsetForPosition and
 * onSelectionChanged keep the cursor on editable slots through the shared cursor, mappedCursor and
 * touchPending. setInputType switches between a phone keypad and a text keyboard according to the
 * slot under the cursor. setFormattedValidator must run before the field gains focus, since
 * onFocusChanged reads the formatter without a null check.
 */
package com.welretix.droid.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import app.util.MaskFormatter;

public class FormattedEditText extends EditTextTypeFaced {
	
	// Fields.
	private MaskFormatter formatter;
	/**
	 * Pending cursor target: whenever cursor differs from it, as after cursor is set to -1, the
	 * next onSelectionChanged moves the cursor here.
	 */
	private int mappedCursor = 0;
	private int cursor = 0;
	private int inputType = -1;
	/**
	 * Set by touches and cleared once a touched offset lands on an editable slot; only then may a
	 * selection change move the cursor somewhere new.
	 */
	private boolean touchPending = false;
	private int textColor = Color.BLACK;
	private ColorStateList defaultTintList;

	
//************************
//**   INTERNAL METHODS **
//************************

	// Sets the input type.
	private void setInputType() {
		if (formatter == null) return;
		
		int type;
		if (formatter.isDigitSlot(cursor)) type = InputType.TYPE_CLASS_PHONE;
		else type = InputType.TYPE_CLASS_TEXT;
		
		if (inputType != type) {
			inputType = type;
			setRawInputType(inputType);
			mappedCursor = cursor;
			// With cursor at -1 and mappedCursor holding the old position, the next
			// onSelectionChanged puts the cursor back where it was.
			cursor = -1;
			setSuperText(formatter.getText());
		}
	}

	// Sets the text, allows modification.
	private void setTextBypass(CharSequence text, BufferType type) {
		// Calls the inherited setText directly, skipping this class's override, so the text is not
		// passed through formatter.setValue.
		super.setText(text, type);
	}
	
	// Sets the inner text.
	private void setSuperText(CharSequence text) {
		setTextBypass(text, BufferType.EDITABLE);
	}
	
//*********************
//**   OVERLOADIBLE  **
//*********************

	// Only special slots are clickable.
	@Override
	public int getOffsetForPosition(float x, float y) {
		int offset = super.getOffsetForPosition(x, y);
		touchPending = true;
		// A touch on a fixed mask character keeps the cursor where it was.
		if (formatter != null && formatter.isEditable(offset)) return offset;
		else return cursor;
	}

	// Hide soft keyboard.
	@Override
	public void onEditorAction(int actionCode) {
	    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(getWindowToken(), 0);
	}

	// Highlights the field.
	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if (!focused) {
			// A complete value keeps its colours; an incomplete one turns the text and background
			// tint red until focus returns.
			if (formatter.isComplete()) return;
			
			super.setTextColor(Color.RED);
			setBackgroundTintList(ColorStateList.valueOf(Color.RED));
		}
		else {
			super.setTextColor(textColor);
			setBackgroundTintList(defaultTintList);
			setInputType();
			int pos = formatter.getText().length();
			cursor = pos;
			setSelection(pos, pos);
		}
		invalidate();
	}
	
	// Keys navigation disabled.
	@Override
	public boolean onKeyDown(int key, KeyEvent event) {
		switch (key) {
			case KeyEvent.KEYCODE_DPAD_DOWN:
	        case KeyEvent.KEYCODE_DPAD_UP:
	        case KeyEvent.KEYCODE_DPAD_LEFT:
	        case KeyEvent.KEYCODE_DPAD_RIGHT:
	        	// Arrow keys are not passed to the text view, so they never move the cursor.
	        	return false;
	        	
	        default:
	        	return super.onKeyDown(key, event);
		}
	}
	
	// Processes editable slots only.
	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		if (getText().length() == 0) {
			setSelection(0, 0);
			return;
		}
		
		// A pending target in mappedCursor wins first, then a touched editable offset; any other
		// selection, including a range, collapses back to cursor.
		if (mappedCursor != cursor) cursor = mappedCursor;
		else if (touchPending && formatter != null) {
			if (formatter.isEditable(selStart)) {
				mappedCursor = selStart;
				cursor = mappedCursor;
				touchPending = false;
			}
		}
		
		if (cursor > formatter.getText().length()) cursor = formatter.getText().length();
		super.onSelectionChanged(cursor, cursor);
		setSelection(cursor, cursor);
		setInputType();
	}
	
	// Keeps the integrity.
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (formatter == null) return;
		// The rewrite by setSuperText calls this method again with the formatter's own text, and
		// this check ends that round.
		if (formatter.getText().equals(s.toString())) return;
		
		int pos;
		if (count == 0) {
			pos = formatter.deleteAt(start);
			if (pos == -1) {
				mappedCursor = cursor;
				cursor = -1;
			}
			else {
				setSuperText(formatter.getText());
				mappedCursor = pos;
			}
		}
		else {
			// The inserted text starts after the replaced range. For example, start 3, before 0,
			// count 1 reads s[3..4). A replacement no longer than the text it replaces adds nothing.
			int changeStart = start + before;
			String ch = count > before ? s.subSequence(changeStart, (changeStart + count - before)).toString() : "";
			// Anything but exactly one new character, such as a paste, is undone by rewriting the
			// formatter's text.
			if (ch.length() != 1) {
				setSuperText(formatter.getText());
				return;
			}
			else {
				if (!formatter.replaceAt(ch, changeStart)) {
					mappedCursor = cursor;
					cursor = -1;
				}
				else {
					// After a successful insert the cursor moves to the slot nextSlot returns for
					// the formatter's position.
					mappedCursor = formatter.nextSlot(formatter.getPosition());
				}
			}
		}
		setSuperText(formatter.getText());
	}
	
	// Allows touch events.
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touchPending = true;
		return super.onTouchEvent(event);
	}
	
	// Select all disabled.
	@Override
	public void selectAll() {
		
	}

	
//******************
//**   PUBLIC     **
//******************
	
	// Constructor.
	public FormattedEditText(Context context, Typeface font) {
		super(context, font);
		
		setImeOptions(EditorInfo.IME_ACTION_DONE);
		setMaxLines(1);
		setSingleLine();
		setLines(1);
		setMinLines(1);
		// Captured before any red tint so that onFocusChanged can restore it.
		defaultTintList = getBackgroundTintList();
	}

	// Sets the formatter.
	public void setFormattedValidator(MaskFormatter formatter) {
		this.formatter = formatter;
		setTextBypass(formatter.getText(), BufferType.EDITABLE);
		setHint(formatter.getDefaultText());
	}
	
	// Sets the text.
	@Override
	public void setText(CharSequence text, BufferType type) {
		// Text set before a formatter exists clears the field. Text the formatter refuses leaves
		// its text in place, since an empty field would reach onTextChanged as a deletion.
		boolean accepted = false;
		
		if (formatter != null) {
			accepted = formatter.setValue(text.toString());
		}
		if (accepted) text = formatter.getText();
		else text = formatter != null ? formatter.getText() : "";
		setSuperText(text);
	}
	
	// Sets the color.
	@Override
	public void setTextColor(int color) {
		super.setTextColor(color);
		// Remembered so that regaining focus restores it after the red error colour, which is set
		// without this method.
		textColor = color;
	}

}
