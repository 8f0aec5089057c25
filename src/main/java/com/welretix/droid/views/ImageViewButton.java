/*
 * An ImageView that acts as a button: it swaps to a pressed image during a touch and filters
 * clicks through ClickGuard. The resting image id is kept in imageId so onTouchEvent can restore
 * it on release. Every listener that is set gets wrapped, and dontSafeClick is read at click time,
 * so changing it later also affects listeners already set.
 */
package com.welretix.droid.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import lib.common.app.util.ClickGuard;

/**
 * Image button: shows the pressed image while touched (when it has one) and lets clicks through
 * ClickGuard unless setDontSafeClick(true).
 */
@SuppressLint("AppCompatCustomView")
public class ImageViewButton extends ImageView {

	/**
	 * The resting image; setImageResource in onTouchEvent changes only the shown image, not this
	 * field.
	 */
	private int imageId;
	private int pressedImageId;
	private boolean dontSafeClick;

	/**
	 * pressedImageId -1 (or any value below 1) means no pressed image.
	 */
	public ImageViewButton(Context context, int imageId, int pressedImageId) {
		super(context);
		this.pressedImageId = pressedImageId;
		setImageId(imageId);
		setClickable(true);
	}

	/**
	 * From a layout: the image is android:src, with no pressed image.
	 */
	public ImageViewButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// -1 fails the pressedImageId > 0 test in onTouchEvent, so no swap happens.
		pressedImageId = -1;
		setClickable(true);
	}

	public void setIcons(int imageId, int pressedImageId) {
		this.pressedImageId = pressedImageId;
		setImageId(imageId);
	}

	/**
	 * Drops the tint.
	 */
	public void reset() {
		clearColorFilter();
	}

	public void setTintWithColorId(int colorRes) {
		setTint(getResources().getColor(colorRes));
	}

	public int getImageId() {
		return imageId;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
		setImageResource(imageId);
	}

	public void setTint(int color) {
		// SRC_IN keeps the image's alpha and replaces its colors with the given color, which makes
		// the icon a flat shape in that color.
		setColorFilter(color, PorterDuff.Mode.SRC_IN);
	}

	public void setDontSafeClick(boolean dontSafeClick) {
		this.dontSafeClick = dontSafeClick;
	}

	@Override
	public void setOnClickListener(final OnClickListener listener) {
		// A null listener clears the click handling instead of wrapping it.
		super.setOnClickListener(listener == null ? null : new OnClickListener() {
			@Override
			public void onClick(View view) {
				// With dontSafeClick set the guard is skipped; otherwise ClickGuard decides
				// whether this click passes.
				if (dontSafeClick || ClickGuard.isClickAllowed()) {
					listener.onClick(view);
				}
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A non-clickable button keeps its resting image when touched.
		if (pressedImageId > 0 && isClickable()) {
			int action = event.getActionMasked();
			if (action == MotionEvent.ACTION_DOWN) {
				setImageResource(pressedImageId);
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				setImageResource(imageId);
			}
		}
		// Calling super keeps the standard click detection, which fires the wrapped listener.
		return super.onTouchEvent(event);
	}
}
