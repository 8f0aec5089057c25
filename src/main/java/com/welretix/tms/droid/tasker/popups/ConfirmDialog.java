/*
 * Shows a full-screen dialog without a window title, built from a layout with title, body,
 * complete and cancel views; the static helpers fill those views and show it at once. A tap on a
 * button, or a cancel such as Back, is reported to the ConfirmListener. After a button tap,
 * dismiss fades the layout out and closes the window only when the animation ends. The text
 * setters look views up by id, so they work only after the constructor's initLayout has set the
 * content view.
 */
package com.welretix.tms.droid.tasker.popups;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.util.Linkify;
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConfirmDialog extends Dialog implements View.OnClickListener,
		DialogInterface.OnCancelListener {
	/**
	 * Called without a null check in onCancel and onClick, so it must be non-null.
	 */
	private final ConfirmListener listener;

	/**
	 * onConfirm answers the complete button; onCanceled answers the cancel button and any cancel
	 * of the dialog.
	 */
	public interface ConfirmListener {
		void onConfirm();
		void onCanceled();
	}

	private void initLayout() {

		// Must come before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(DrawableRes.ic_transparent_bg_color);
		setCancelable(true);
		setOnCancelListener(this);
		setContentView(LayoutRes.confirm_dialog);

		View cancelButton = findViewById(ViewIds.cancel);
		cancelButton.setOnClickListener(this);
		View completeButton = findViewById(ViewIds.bt_complete);
		completeButton.setOnClickListener(this);
		
		// The window fills the screen with no margins, so the layout alone decides the visible
		// area and the transparent background shows the activity behind it.
		WindowManager.LayoutParams wmlp = getWindow().getAttributes();
	    wmlp.verticalMargin = 0.0F;
	    wmlp.horizontalMargin = 0.0F;
	    
		wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;
		
		wmlp.gravity = Gravity.CENTER;
		getWindow().setAttributes(wmlp);

	}

	public ConfirmDialog(Context context, ConfirmListener listener) {
		super(context);
		this.listener = listener;
		// Runs in the constructor so the setters called by the show helpers can find their views.
		initLayout();
	}

	public static ConfirmDialog showFull(Context c, int title, int message,
			int complete, int cancel, ConfirmListener listener) {
		ConfirmDialog dialog = new ConfirmDialog(c, listener);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setCompleteText(complete);
		dialog.setCancelText(cancel);
		dialog.show();

		return dialog;

	}

	public static ConfirmDialog showWithMessage(Context c, int title, int message,
			ConfirmListener listener) {
		ConfirmDialog dialog = new ConfirmDialog(c, listener);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.show();

		return dialog;
	}

	public static ConfirmDialog showWithMessageText(Context c, int titleId, String messageText,
			ConfirmListener listener) {
		ConfirmDialog dialog = new ConfirmDialog(c, listener);
		dialog.setTitle(titleId);
		dialog.setMessageText(messageText);
		dialog.show();

		return dialog;
	}

	/**
	 * The title and message are strings and the complete label is a resource id. With the cancel
	 * button hidden, only the complete button and a cancel remain.
	 */
	public static ConfirmDialog showWithoutCancel(Context c, String title, String message, int complete, ConfirmListener listener) {
		ConfirmDialog dialog = new ConfirmDialog(c, listener);
		dialog.setTitleText(title);
		dialog.setMessageText(message);
		dialog.setCompleteText(complete);
		dialog.hideCancelButton();
		dialog.show();

		return dialog;
	}

	public void hideCancelButton() {
		View cancelButton = findViewById(ViewIds.cancel);
		cancelButton.setVisibility(View.GONE);
	}

	/**
	 * Every match of linkPattern in the body becomes a link whose URL is always link, because the
	 * transform filter ignores the matched text. Call it after the message is set, since Linkify
	 * works on the current text.
	 */
	public void addLinks(String linkPattern, final String link) {
		Pattern pattern = Pattern.compile(linkPattern);
		final TextView messageText = findViewById(ViewIds.tf_dialog_body);
		Linkify.TransformFilter replaceInLink = new Linkify.TransformFilter() {
			@Override
			public String transformUrl(Matcher match, String url) {
				return link;
			}

		};

		Linkify.addLinks(messageText, pattern, link, null,  replaceInLink);
	}

	public void setCancelText(int text) {
		TextView cancel = findViewById(ViewIds.cancel);
		cancel.setText(text);
	}

	/**
	 * The window is closed only when the fade-out ends; meanwhile Back and the buttons no longer
	 * answer. dismissImmediately skips the animation.
	 */
	@Override
	public void dismiss() {
		// Turning off cancel and clearing both click listeners keeps a second tap during the fade
		// from calling the listener again.
		setCancelable(false);
		findViewById(ViewIds.cancel).setOnClickListener(null);
		findViewById(ViewIds.bt_complete).setOnClickListener(null);
		Animation animation = new AnimationLoader(getContext(), AnimResIds.activity_anim_fade_out, new AnimationEndListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				super.onAnimationEnd(animation);
				// Goes through super.dismiss, so this override is not entered again.
				dismissImmediately();
			}
		}).getAnimation();
		View mainLayout = findViewById(ViewIds.fragment_map_layers_settings_layout);
		mainLayout.startAnimation(animation);

	}

	public void setMessage(int message) {
		setMessageText(TaskerApp.getInstance().getResources().getString(message));
	}

	public void setMessageText(String message) {
		TextView messageView = findViewById(ViewIds.tf_dialog_body);
		messageView.setText(message);
	}

	public void setCompleteText(int text) {
		TextView completeButton = findViewById(ViewIds.bt_complete);
		completeButton.setText(text);
	}

	public void setCompleteTextString(String text) {
		TextView completeButton = findViewById(ViewIds.bt_complete);
		completeButton.setText(text);
	}

	public void setTitleText(String title) {
		TextView titleView = findViewById(ViewIds.tv_dialog_title);
		titleView.setText(title);
	}

	public void dismissImmediately(){
		super.dismiss();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Dialog.cancel then calls dismiss, so a cancel also runs the fade-out above.
		listener.onCanceled();
	}


	@Override
	public void onClick(View v) {
		// Clicks on any other view return without dismissing.
		if (v.getId() == ViewIds.cancel) {
			listener.onCanceled();
		} else if (v.getId() == ViewIds.bt_complete) {
			listener.onConfirm();
		} else {
			return;
		}

		// The listener runs before the fade starts, while the dialog is still on screen.
		dismiss();
	}

	@Override
	public void setTitle(int title) {
		setTitleText(TaskerApp.getInstance().getResources().getString(title));
	}

	@Override
	public void show() {
		// super.show comes first so the window and its views exist before the fade-in starts.
		super.show();
		Animation animation = new AnimationLoader(getContext(), AnimResIds.activity_anim_fade_in).getAnimation();
		View mainLayout = findViewById(ViewIds.fragment_map_layers_settings_layout);
		mainLayout.startAnimation(animation);

	}

}
