/*
 * Builds a drawer row made of a horizontal layout that holds one padded container with an image
 * button inside it. Tapping the container opens a confirmation dialog that shows the given title
 * and the current error text, with a single close action. The click listener reads the
 * errorDialogText field when the tap happens rather than the constructor argument, so text set
 * later through setErrorDialogText is what the dialog shows.
 */
package com.welretix.tms.droid.tasker.views;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.welretix.droid.views.ImageViewButton;
import com.welretix.tms.droid.tasker.DimenRes;
import com.welretix.tms.droid.tasker.StringIds;
import com.welretix.tms.droid.tasker.popups.ConfirmDialog;

import java.util.Locale;

public class DrawerItemView extends LinearLayout implements View.OnTouchListener, View.OnClickListener {
    ImageViewButton button;
    LinearLayout buttonContainer;
    Activity activity;
    String errorDialogText;
    LinearLayout rootLayout;


    public DrawerItemView(final Activity activity, int buttonRes, final String title, String error) {
        super(activity);
        // The activity must be stored before setDrawerItem runs, because setDrawerItem uses this
        // field as the context for the views it creates.
        this.activity = activity;
        this.errorDialogText = error;
        // This creates buttonContainer, so it has to run before
        // rootLayout.addView(buttonContainer) below, which would otherwise receive null.
        setDrawerItem(buttonRes);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
        this.rootLayout=new LinearLayout(activity);
        rootLayout.setBackgroundColor(Color.TRANSPARENT);
        rootLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        rootLayout.setOrientation(HORIZONTAL);
        rootLayout.addView(buttonContainer);
        // These params replace the ones set in setDrawerItem, so the weight of 1 given there no
        // longer applies.
        buttonContainer.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(rootLayout);

        buttonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both listener callbacks are empty, so closing the dialog only dismisses it.
                ConfirmDialog.showWithoutCancel(activity, title,  errorDialogText, StringIds.close, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {

                    }

                    @Override
                    public void onCanceled() {

                    }
                });
            }
        });
    }


    /**
     * Wraps the image button in a clickable LinearLayout. That container, not the button, is the
     * view the click listener is attached to.
     */
    private void setDrawerItem(int buttonRes) {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The dimensions are cast to int, so any fractional pixels are dropped. The container gets
        // unitPadding on the left and right, extraPadding on top and none at the bottom.
        final int unitPadding = (int) getResources().getDimension(DimenRes.min_padding);
        final int extraPadding = (int) getResources().getDimension(DimenRes.min_2dp_padding);
        buttonContainer = new LinearLayout(activity);
        buttonContainer.setClickable(true);
        params.weight = 1;
        buttonContainer.setLayoutParams(params);
        buttonContainer.setPadding(unitPadding, extraPadding, unitPadding, 0);
        button = new ImageViewButton(activity, buttonRes, -1);
        // The button is marked non-clickable so that the container is the view marked as the tap
        // target.
        button.setClickable(false);
        buttonContainer.addView(button);
    }

    @Override
    public void onClick(View v) {


    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    public void setErrorDialogText(String error){
        this.errorDialogText=error;
    }
}
