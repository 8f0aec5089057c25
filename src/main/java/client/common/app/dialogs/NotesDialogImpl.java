/*
 * Shows the notes in a padded TextView inside an AnchoredDialog, and one flag controls both ways
 * of closing by touch.
 */
package client.common.app.dialogs;

import android.view.View;
import android.widget.TextView;

import core.common.app.dialog.AnchoredDialog;

/**
 * The notes under the action-bar button that opened them.
 */
public class NotesDialogImpl extends AnchoredDialog implements NotesDialog, View.OnClickListener {

	/**
	 * onClick also reads this flag, so taps on the notes follow the same setting as taps beside
	 * them.
	 */
	private boolean closeOnTouch;

	public NotesDialogImpl(View anchor, String notes) {
		super(anchor);
		TextView text = new TextView(getContext());
		text.setText(notes);
		// The padding is 32 pixels on each side, not dp.
		text.setPadding(32, 32, 32, 32);
		text.setOnClickListener(this);
		setContentView(text);
	}

	/**
	 * With closeOnTouch, a touch on the notes or beside them closes the popup.
	 */
	@Override
	public void setCloseOnTouch(boolean closeOnTouch) {
		this.closeOnTouch = closeOnTouch;
		setDismissOnTouchOutside(closeOnTouch);
	}

	@Override
	public void onClick(View view) {
		if (closeOnTouch) {
			dismiss();
		}
	}
}
