/*
 * Positions a title-less Dialog at its anchor's bottom-left corner each time it is shown.
 */
package core.common.app.dialog;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * A drop-down dialog shown just below its anchor view (an action-bar icon).
 */
public class AnchoredDialog extends Dialog {

	/** The theme of the anchor's context. */
	public static final int DEFAULT_STYLE = 0;

	private final View anchor;

	public AnchoredDialog(View anchor) {
		this(anchor, DEFAULT_STYLE);
	}

	public AnchoredDialog(View anchor, int themeResId) {
		super(anchor.getContext(), themeResId);
		this.anchor = anchor;
		// Window features must be requested before any content is set, which is why this happens
		// in the constructor.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public void setDismissOnTouchOutside(boolean dismiss) {
		setCanceledOnTouchOutside(dismiss);
	}

	@Override
	public void show() {
		// The anchor's screen position is read at show time, so the anchor must be laid out, and
		// moves between shows are followed. Example: an anchor at (40, 100) with height 48 puts
		// the dialog's top-left corner at (40, 148).
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// TOP|START makes x and y offsets from the top-left corner instead of from the centre.
		params.gravity = Gravity.TOP | Gravity.START;
		params.x = location[0];
		params.y = location[1] + anchor.getHeight();
		getWindow().setAttributes(params);
		super.show();
	}
}
