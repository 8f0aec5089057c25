/*
 * Shows a popup anchored to the sync icon with a message, a progress bar and a percentage. update
 * merges new values into the public fields, and refreshViews writes those fields to the views. The
 * error icon is chosen once, from the status given to the constructor, and stays for the dialog's
 * life.
 */
package com.welretix.tms.droid.tasker.sync;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import core.common.app.dialog.AnchoredDialog;

import com.welretix.droid.views.ImageViewButton;
import com.welretix.tms.droid.tasker.ViewIds;
import com.welretix.tms.droid.tasker.LayoutRes;

public class SyncDialog extends AnchoredDialog {

	public String messageText;
	private TextView messageView;
	public boolean indeterminate = true;
	public Integer progressValue, maxValue;
	private ProgressBar progressBar;
	private TextView percentageView;

	public SyncDialog(ImageViewButton anchorView, int status) {
		super(anchorView);
		setContentView(LayoutRes.sync_dialog_contents);
		progressBar = findViewById(ViewIds.syncProgressBar);
		messageView = findViewById(ViewIds.syncMessage);
		percentageView = findViewById(ViewIds.syncPercentage);
		ImageView errorIcon = findViewById(ViewIds.syncErrorIcon);
		// Status 1 or 2 shows the error icon; any other status hides it and frees its space.
		errorIcon.setVisibility(status == 1 || status == 2 ? View.VISIBLE : View.GONE);
		refreshViews();
		setDismissOnTouchOutside(true);
	}

	/**
	 * When indeterminate, the bar is hidden but keeps its space. Otherwise the percentage uses
	 * integer division: progress 3 of max 8 gives 300 / 8 = 37, shown as "37%". A null or zero max
	 * hides the percentage.
	 */
	private void refreshViews() {
		if (this.messageText != null) {
			messageView.setText(this.messageText);
		}
		if (this.indeterminate) {
			progressBar.setVisibility(View.INVISIBLE);
			progressBar.setIndeterminate(true);
		} else {
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setIndeterminate(false);
			if (this.maxValue != null) {
				progressBar.setMax(this.maxValue);
			}
			if (this.progressValue != null && this.maxValue != null && this.maxValue != 0) {
				percentageView.setVisibility(View.VISIBLE);
				int percentage = this.progressValue * 100 / this.maxValue;
				percentageView.setText(percentage + "%");
				progressBar.setProgress(this.progressValue);
				return;
			}
		}
		percentageView.setVisibility(View.GONE);
	}

	/**
	 * A null message keeps the old text. A null max with a progress value keeps the old max, and
	 * both null clear it. isComplete true makes the dialog indeterminate and drops the max. For
	 * example, after max 10, update(null, false, null, 5) shows 50%.
	 */
	public void update(String message, boolean isComplete, Integer max, Integer progress) {
		if (max != null) {
			this.maxValue = max;
		} else if (progress == null) {
			this.maxValue = null;
		}
		this.progressValue = progress;
		if (message != null) {
			this.messageText = message;
		}
		this.indeterminate = isComplete;
		if (indeterminate) {
			this.maxValue = null;
		}
		// This guard returns before refreshViews when the views were not found.
		if (progressBar == null) {
			return;
		}
		refreshViews();
	}
}
