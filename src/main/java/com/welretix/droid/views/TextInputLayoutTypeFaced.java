/*
 * A TextInputLayout that sets the roboto_regular font from the app's font resources when it is
 * inflated from a layout.
 */
package com.welretix.droid.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.welretix.tms.droid.tasker.FontResIds;

/**
 * TextInputLayout whose hint and error texts use roboto_regular.
 */
public class TextInputLayoutTypeFaced extends TextInputLayout {

	public TextInputLayoutTypeFaced(Context context, AttributeSet attrs) {
		super(context, attrs);
		// ResourcesCompat.getFont loads the font synchronously, so inflation waits for it.
		setTypeface(ResourcesCompat.getFont(context, FontResIds.roboto_regular));
	}
}
