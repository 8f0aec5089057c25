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

	private final View anchor;

	public AnchoredDialog(View anchor) {
		super(anchor.getContext());
		this.anchor = anchor;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public void setDismissOnTouchOutside(boolean dismiss) {
		setCanceledOnTouchOutside(dismiss);
	}

	@Override
	public void show() {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.TOP | Gravity.START;
		params.x = location[0];
		params.y = location[1] + anchor.getHeight();
		getWindow().setAttributes(params);
		super.show();
	}
}
