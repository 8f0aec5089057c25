/*
 * Shows a dismissible banner in the host activity's root frame with a message, an uppercased
 * action label and an optional close icon. Tapping the label opens a ConfirmDialog that shows the
 * given title and error message. create keeps one static banner and rebuilds it when the caller is
 * a different activity. show attaches the banner with a fade-in; hide fades it out, sets it GONE,
 * waits 100 ms on a background thread and then removes it on the UI thread. The banner's vertical
 * position is fixed once, at construction, by positionAboveTabs.
 */
package com.welretix.tms.droid.tasker.popups;

import android.app.Activity;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.core.resource.AnimIds;
import app.core.resource.ColorIds;
import app.resource.DimenIds;
import app.core.resource.DrawableIds;
import app.base.ThemedActivity;
import app.resource.util.BitmapUtils;

import com.welretix.droid.views.TextViewTypeFaced;
import com.welretix.droid.views.animation.AnimationEndListener;
import com.welretix.droid.views.animation.AnimationLoader;
import com.welretix.tms.droid.tasker.StringIds;

import java.util.Locale;

public class AlertMessageView extends LinearLayout {
    /**
     * Rounded inner row that holds the message, the action cell and, when requested, the close
     * cell; it is the only direct child of this view.
     */
    private LinearLayout container;
    private TextViewTypeFaced messageText;
    private TextViewTypeFaced actionText;
    private ImageView closeIcon;
    private LinearLayout actionContainer;
    private LinearLayout closeContainer;
    /**
     * Activity whose root frame receives the banner and whose UI thread removes it; create
     * compares it with the caller to decide whether the banner can be reused.
     */
    private ThemedActivity host;

    /**
     * Shared banner of one activity. create sets it and hide clears it, so at most one is handed
     * out at a time.
     */
    private static AlertMessageView instance;

    public AlertMessageView(final ThemedActivity activity, String message, String actionName, boolean showCloseButton, final String title, final String errorMessage) {
        super(activity);
        host = activity;

        // Must run before the addView calls below, because it creates messageText, actionContainer
        // and closeContainer; without it those calls would receive null.
        buildViews(message, actionName, showCloseButton);

        setBackgroundColor(Color.TRANSPARENT);
        setLayoutParams(new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.HORIZONTAL);

        container = new LinearLayout(activity);

        // The top-padding dimension is used for all four sides, so the rounded container sits
        // inset by the same amount on every edge.
        int padding = (int) getResources().getDimension(DimenIds.alert_message_view_padding_top);
        setPadding(padding, padding, padding, padding);
        container.setBackgroundColor(getResources().getColor(ColorIds.alert_message_view_background_color));

        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        container.setLayoutParams(containerParams);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_VERTICAL);
        container.setBackgroundResource(DrawableIds.rounded_alert_message_view_bg);

        addView(container);
        container.addView(messageText);
        container.addView(actionContainer);
        // The close cell is attached only on request, so without it the close icon's listeners
        // exist but can never be reached.
        if (showCloseButton)
            container.addView(closeContainer);
        // These sums equal the child weights set in buildViews: 3 + 2 + 1 = 6 with the close cell,
        // and 2 + 1 = 3 without it.
        if (showCloseButton)
            setWeightSum(6f);
        else
            setWeightSum(3f);
        positionAboveTabs();

        // Both callbacks of the dialog are empty, so the dialog only shows the title and
        // errorMessage until its single button or Back closes it.
        actionText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmDialog.showWithoutCancel(activity,  title, errorMessage, StringIds.close, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void onCanceled() {
                    }
                });
            }
        });
        closeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        // Swaps to the pressed drawable on ACTION_DOWN and back to the white one on ACTION_UP,
        // then hides. Returning true consumes every event, so the view's own click handling does
        // not run for these touches.
        closeIcon.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    closeIcon.setImageResource(DrawableIds.ic_close_alert_blue);
                else if (event.getAction() == MotionEvent.ACTION_UP) {
                    closeIcon.setImageResource(DrawableIds.ic_close_white);
                    hide();
                }
                return true;
            }
        });
    }

    /**
     * If a banner already exists for this activity it is returned unchanged, and the new message,
     * action, title and flag are ignored. One of another activity is hidden, and a new one built.
     */
    public static AlertMessageView create(final ThemedActivity activity, String message, String actionName, boolean showCloseButton, final String title, final String errorMessage) {

        // hide sets instance to null synchronously, before its fade-out ends, which is why the
        // null check right after sees null and builds a banner for the new activity.
        if (instance != null && instance.host != activity)
            instance.hide();
        if (instance == null)
            instance = new AlertMessageView(activity, message, actionName, showCloseButton,  title,  errorMessage);

        // The banner is not attached yet; the caller must call show to add it to the root frame.
        return instance;
    }

    /**
     * Returns null before the first create and after any hide.
     */
    public static AlertMessageView getInstance() {
        return instance;
    }

    public void hide() {
        // When the fade-out ends, the banner is set GONE first and removed from the root frame 100
        // ms later. The removal is posted back to the UI thread because the sleep runs on a
        // separate thread.
        Animation hideAnimation = new AnimationLoader(host, AnimIds.anim_fade_out, new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(GONE);
                Thread animationStopDelayThread = new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            // An interrupted wait only prints the trace; the removal is still
                            // posted.
                            e.printStackTrace();
                        }

                        host.runOnUiThread(()-> {
                            host.getRootFrame().removeView(AlertMessageView.this);
                        });
                    }
                };                animationStopDelayThread.start();
            }
        }).getAnimation();
        startAnimation(hideAnimation);
        // Cleared right away rather than after the removal, so a create during the fade builds a
        // fresh banner while this one is still fading out.
        instance = null;
    }

    /**
     * Weights depend on the flag: message 3, action 2 and close 1 with the close button, or
     * message 2 and action 1 without it.
     */
    public void buildViews(String message, String actionName, boolean showCloseButton) {
        int padding = (int) getResources().getDimension(DimenIds.alert_message_view_padding_top);

        messageText = new TextViewTypeFaced(host, BitmapUtils.getTypeface());
        LinearLayout.LayoutParams messageTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (showCloseButton)
            messageTextParams.weight = 3f;
        else
            messageTextParams.weight = 2f;
        // Half the padding on each side separates the text from the container edges and from the
        // action cell.
        messageTextParams.setMargins(padding / 2 , 0, padding/2, 0);
        messageText.setLayoutParams(messageTextParams);
        actionContainer = new LinearLayout(host);
        LinearLayout.LayoutParams actionContainerParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (showCloseButton)
            actionContainerParams.weight = 2f;
        else
            actionContainerParams.weight = 1f;
        actionContainer.setLayoutParams(actionContainerParams);
        actionContainer.setGravity(Gravity.RIGHT);
        actionText = new TextViewTypeFaced(host, BitmapUtils.getTypeface());
        closeContainer = new LinearLayout(host);
        // A 20 dp square cell. The same params object is passed to the icon below, so the CENTER
        // gravity set afterwards applies to both.
        LinearLayout.LayoutParams closeContainerParams = new LinearLayout.LayoutParams(BitmapUtils.dpToPx( 20), BitmapUtils.dpToPx( 20));
        closeContainerParams.weight = 1f;
        closeContainer.setLayoutParams(closeContainerParams);
        closeIcon = new ImageView(host);
        closeIcon.setImageResource(DrawableIds.ic_close_white);
        closeContainerParams.gravity = Gravity.CENTER;
        closeIcon.setLayoutParams(closeContainerParams);
        messageText.setText(message);
        messageText.setTextColor(Color.parseColor("#FF8A65"));
        messageText.setTextSize( BitmapUtils.dpToPx( 6));
        messageText.setPadding( padding /2, 0, padding, 0);
        messageText.setClickable(false);


        // actionName must be non-null because it is uppercased here using the default locale.
        actionText.setText(actionName.toUpperCase(Locale.getDefault()));
        actionText.setTextColor(getResources().getColor(ColorIds.white));
        actionText.setTextSize( BitmapUtils.dpToPx( 4.5f));
        actionText.setPadding(0,  BitmapUtils.dpToPx( 6),padding , BitmapUtils.dpToPx( 6));
        actionText.setClickable(true);
        actionContainer.addView(actionText);
        closeIcon.setClickable(true);
        closeContainer.addView(closeIcon);
    }

    /**
     * Y = screen height − status bar − two thirds of the tab height − the tab height. For example,
     * a height of 1920, a status bar of 72 and tabs of 150 give 1920 − 72 − 100 − 150 = 1598.
     */
    public void positionAboveTabs() {
        int tabHeight = getResources().getDimensionPixelSize(DimenIds.tabs_manager_height);
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        // The system status-bar dimension is looked up by name; if it is not found the id is 0 and
        // the status-bar height stays 0.
        int resourceId = host.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;
        if (resourceId > 0)
            statusBarHeight = host.getResources().getDimensionPixelSize(resourceId);
        setY(height - statusBarHeight - (int)((tabHeight * 2.0f)/3.0f) - tabHeight);

    }

    /**
     * Removing first lets a repeated show re-add the banner without a duplicate-parent error, and
     * makes it the last child of the root frame.
     */
    public void show(){
        host.getRootFrame().removeView(this);
        host.getRootFrame().addView(this);
        startAnimation(new AnimationLoader(host, AnimIds.anim_fade_in).getAnimation());
    }

}
