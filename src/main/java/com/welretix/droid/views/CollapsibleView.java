/*
 * A vertical LinearLayout whose title toggles the visibility of its content. The children come
 * from the layout XML, so the title's listener is attached only once inflation has finished.
 */
package com.welretix.droid.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resource.R;

/**
 * A titled section of a form, inflated from a layout whose header is the TextView @id/title and
 * whose fields sit in @id/main_layout. Tapping the title hides or shows the fields.
 */
public class CollapsibleView extends LinearLayout {

	public CollapsibleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// onFinishInflate is the first point at which the children exist, so the inflated layout
		// must contain R.id.title.
		findViewById(R.id.title).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The content view is looked up on each tap rather than kept in a field.
				View content = findViewById(R.id.main_layout);
				// GONE rather than INVISIBLE, so the collapsed fields take up no space.
				content.setVisibility(content.getVisibility() == VISIBLE ? GONE : VISIBLE);
			}
		});
	}

	/**
	 * Works only once the title view exists, that is after inflation.
	 */
	public void setTitle(int titleId) {
		((TextView) findViewById(R.id.title)).setText(titleId);
	}

	public void setTitle(String title) {
		((TextView) findViewById(R.id.title)).setText(title);
	}
}
