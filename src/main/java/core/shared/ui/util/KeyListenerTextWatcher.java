/*
 * Routes text changes to a View.OnKeyListener, so one handler serves hardware and soft keyboards
 * alike.
 */
package core.shared.ui.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Reports each change of a field's text to a key listener, as a key-up of an unknown key: soft
 * keyboards change the text without sending key events.
 */
public class KeyListenerTextWatcher implements TextWatcher {

	private final EditText field;
	private final View.OnKeyListener listener;

	public KeyListenerTextWatcher(EditText field, View.OnKeyListener listener) {
		this.field = field;
		this.listener = listener;
	}

	/**
	 * Only the after-change hook is used; the other two stay empty.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The synthetic event carries no real key code, so the listener must read the field's text
		// rather than the key. Its return value is ignored, and a setText from code also fires
		// this.
		listener.onKey(field, KeyEvent.KEYCODE_UNKNOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_UNKNOWN));
	}
}
