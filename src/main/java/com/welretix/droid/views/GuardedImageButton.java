/*
 * Image button that registers itself as its own click listener and forwards a click to the
 * caller's listener only when ClickGuard.isClickAllowed() returns true. A null listener removes
 * the registration entirely.
 */
package com.welretix.droid.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import lib.common.app.util.ClickGuard;

public class GuardedImageButton extends ImageButton implements View.OnClickListener {

//***********************
//**   OVERRIDABLE     **
//***********************
	// Clicking.
	@Override
	public void onClick(View view) {
		if(!ClickGuard.isClickAllowed()) return;
		clickListener.onClick(view);
	}
	
//***********************
//**   PUBLIC          **
//***********************

	private OnClickListener clickListener;
	@Override
	public void setOnClickListener(OnClickListener l) {
		clickListener = l;
		// Registers onClick only while there is a listener to forward to.
		if(l == null) super.setOnClickListener(null); 
		else super.setOnClickListener(this);
	}
		
//***********************
//**   CONSTRUCTOR     **
//***********************
	
	// Constructor.
	public GuardedImageButton(Context context) {
		super(context);
	}
}
