/*
 * Shows a full-screen help dialog with a title, a body and a close button; the static helpers take
 * the texts as resource ids or strings and show it at once. The close button runs dismiss, which
 * fades the layout out and closes the window only when the animation ends. There is no listener,
 * so closing reports nothing back.
 */
package com.welretix.tms.droid.tasker.popups;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.TextView;

import com.welretix.droid.views.animation.AnimationEndListener;
import com.welretix.droid.views.animation.AnimationLoader;
import com.welretix.tms.droid.tasker.AnimResIds;
import com.welretix.tms.droid.tasker.DrawableRes;
import com.welretix.tms.droid.tasker.LayoutRes;
import com.welretix.tms.droid.tasker.TaskerApp;
import com.welretix.tms.droid.tasker.ViewIds;

public class HelpDialog extends Dialog implements View.OnClickListener {


	private void initLayout() {

		// Must come before setContentView; it also leaves the layout's own title view as the only
		// visible title.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(DrawableRes.ic_transparent_bg_color);
		// Back cancels the dialog, and Dialog.cancel calls dismiss, so it also fades out.
		setCancelable(true);
		setContentView(LayoutRes.help_dialog);

		View closeButton = findViewById(ViewIds.close);
		closeButton.setOnClickListener(this);
		
		WindowManager.LayoutParams wmlp = getWindow().getAttributes();
	    wmlp.verticalMargin = 0.0F;
	    wmlp.horizontalMargin = 0.0F;
	    
		wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;
		
		wmlp.gravity = Gravity.CENTER;
		getWindow().setAttributes(wmlp);

	}

	public HelpDialog(Context context) {
		super(context);

		initLayout();
	}

	public  static HelpDialog showWithMessageId(Context c, int title, int message) {
		HelpDialog dialog = new HelpDialog(c);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.show();

		return dialog;
	}

	public  static HelpDialog showWithMessageText(Context c, int title, String messageText) {
		HelpDialog dialog = new HelpDialog(c);
		dialog.setTitle(title);
		dialog.setMessageText(messageText);
		dialog.show();

		return dialog;
	}

	public static HelpDialog showWithTitle(Context c, String title, String message) {
		HelpDialog dialog = new HelpDialog(c);
		dialog.setTitleText(title);
		dialog.setMessageText(message);
		dialog.show();

		return dialog;
	}

	public void setMessage(int message) {
		setMessageText(TaskerApp.getInstance().getResources().getString(message));
	}

	/**
	 * SPANNABLE keeps the spans of the given text and lets them be changed after it is set.
	 */
	public void setMessageSpannable(CharSequence message) {
		TextView messageView = findViewById(ViewIds.tf_dialog_body);
		messageView.setText(message, TextView.BufferType.SPANNABLE);
	}

	public void setMessageText(String message) {
		TextView messageView = findViewById(ViewIds.tf_dialog_body);
		messageView.setText(message);
	}

	@Override
	public void dismiss() {
		View mainLayout = findViewById(ViewIds.fragment_map_layers_settings_layout);
		// At the end of the fade, dismissImmediately calls super.dismiss, so this override is not
		// entered again.
		Animation animation = new AnimationLoader(getContext(), AnimResIds.activity_anim_fade_out, new AnimationEndListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				super.onAnimationEnd(animation);
				dismissImmediately();
			}
		}).getAnimation();
		mainLayout.startAnimation(animation);
	}

	public void setTitleText(String title) {
		TextView header = findViewById(ViewIds.tv_dialog_title);
		header.setText(title);
	}

	public void dismissImmediately(){
		super.dismiss();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ViewIds.close) {
			dismiss();
		}
	}

	@Override
	public void setTitle(int title) {
		// The string is resolved through the application's resources, not the dialog's context.
		setTitleText(TaskerApp.getInstance().getResources().getString(title));
	}

	/**
	 * Writes into the layout's title view, because the window title was removed in initLayout.
	 */
	@Override
	public void setTitle(CharSequence title) {
		TextView titleView = findViewById(ViewIds.tv_dialog_title);
		titleView.setText(title);
	}

	@Override
	public void show() {
		// super.show first, so the views exist before the fade-in starts.
		super.show();
		Animation animation = new AnimationLoader(getContext(), AnimResIds.activity_anim_fade_in).getAnimation();
		View mainLayout = findViewById(ViewIds.fragment_map_layers_settings_layout);
		mainLayout.startAnimation(animation);

	}

}
