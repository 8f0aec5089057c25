/*
 * Wraps a FrameLayout so that a listener can watch touch gestures on it without consuming them. A
 * listener of null turns the reporting off.
 */
package com.welretix.droid.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A frame that tells its listener when a touch on it (or on any child) starts and ends, without
 * taking the touch from the children.
 */
public class FrameLayoutTouchWrapper extends FrameLayout {

	public interface TouchListener {
		void onTouchStart();

		void onTouchEnd();
	}

	private TouchListener touchListener;

	public FrameLayoutTouchWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTouchWrapperListener(TouchListener listener) {
		touchListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// dispatchTouchEvent sees every event before the children and onTouchEvent do, and the
		// event is always passed on unchanged.
		if (touchListener != null) {
			// getActionMasked drops the pointer index, so a second finger (ACTION_POINTER_DOWN)
			// does not count as a new start.
			int action = event.getActionMasked();
			if (action == MotionEvent.ACTION_DOWN) {
				touchListener.onTouchStart();
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				touchListener.onTouchEnd();
			}
		}
		return super.dispatchTouchEvent(event);
	}
}
