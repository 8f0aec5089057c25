/*
 * Builds a camera overlay that captures one preview frame as a still, lets the user keep or retake
 * it, and writes the kept photo as a JPEG to the path given in the host intent. attach must run
 * first, because it creates the root layout, the pinch-to-zoom handling and the capture bar. A
 * capture click only sets captureRequested; the next frame passed to analyze while no photo is
 * held is converted to a bitmap and handed to showPreview on the UI thread. The captured flag then
 * makes analyze ignore frames until retake clears it, while choose saves the image, releases the
 * bitmap and finishes the host.
 */
package utils.mobile.integrations.camera.layers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Size;
import android.view.Gravity;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.camera.core.CameraControl;
import androidx.camera.core.ImageProxy;

import app.resource.util.BitmapUtils;

import com.welretix.droid.views.ImageViewButton;
import com.welretix.droid.views.animation.AnimationEndListener;
import com.welretix.droid.views.animation.AnimationLoader;

import utils.mobile.integrations.camera.CameraHost;

import vision.R;
import vision.frame.FrameConverter;

import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoReviewPage extends BaseLayer implements View.OnClickListener
{
    private FrameLayout root;
    private LinearLayout bottomBar;
    private LinearLayout retakeBar;
    private LinearLayout chooseBar;
    private LinearLayout previewContainer;
    private ImageView previewImage;
    /**
     * Destination file for the kept photo, read from the host intent's imageFilePath extra in
     * attach.
     */
    private String imagePath;
    /**
     * The still currently on screen; it is recycled on choose or at the end of the retake fade, so
     * it must not be used after either.
     */
    private Bitmap bitmap;

    private ScaleGestureDetector scaleDetector;
    private ImageViewButton captureButton;
    /**
     * Assigned in onCameraBound; ZoomListener drives the camera's linear zoom through it.
     */
    private CameraControl controller;

    /**
     * Pixel size of the mid_padding dimension, used as the inset on every bar, so each bar is
     * padding + 60dp button + padding tall.
     */
    private int padding;
    private ImageProxy frame;
    /**
     * True while a still is shown; analyze skips frames until retake resets it.
     */
    private boolean captured = false;
    /**
     * Set by the capture button and consumed by the next analyze call made while captured is
     * false.
     */
    private boolean captureRequested = false;
    /**
     * Linear zoom ratio, kept between 0 and 1 by ZoomListener.
     */
    private float zoomLevel = 0;

    /**
     * Views are built on the first call only and reused afterwards, so the image view keeps the
     * root size measured at that first capture.
     */
    private void showPreview(Bitmap preview)
    {
        if(retakeBar == null)
        {
            final int buttonSize = BitmapUtils.dpToPx(40);
            final int actionButtonSize = BitmapUtils.dpToPx(60);
            final int rowHeight = padding + actionButtonSize + padding;

            ImageViewButton retakeButton = new ImageViewButton(host.getActivity(), R.drawable.retake_photo, R.drawable.retake_photo_pressed);
            retakeButton.setLayoutParams(new ViewGroup.LayoutParams(buttonSize, buttonSize));
            retakeButton.setOnClickListener(this);

            retakeBar = new LinearLayout(host.getActivity());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, rowHeight);
            params.gravity = Gravity.BOTTOM;
            retakeBar.setLayoutParams(params);
            retakeBar.setPadding(padding, padding, padding, padding);
            retakeBar.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            retakeBar.addView(retakeButton);

            ImageViewButton chooseButton = new ImageViewButton(host.getActivity(), R.drawable.choose_photo, R.drawable.choose_photo_pressed);
            chooseButton.setOnClickListener(this);
            chooseButton.setLayoutParams(new ViewGroup.LayoutParams(actionButtonSize, actionButtonSize));

            chooseBar = new LinearLayout(host.getActivity());
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, rowHeight);
            params.gravity = Gravity.BOTTOM;
            chooseBar.setLayoutParams(params);
            chooseBar.setPadding(padding, padding, padding, padding);
            chooseBar.setGravity(Gravity.CENTER);
            chooseBar.addView(chooseButton);

            previewContainer = new LinearLayout(host.getActivity());
            previewContainer.setLayoutParams(new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            previewContainer.setBackgroundColor(Color.BLACK);

            previewImage = new ImageView(host.getActivity());
            previewImage.setLayoutParams(new ViewGroup.LayoutParams(root.getWidth(), root.getHeight()));
            previewContainer.addView(previewImage);

            // Index 0 puts the black preview behind the capture bar and the two bars added after
            // it.
            root.addView(previewContainer, 0);
            root.addView(retakeBar);
            root.addView(chooseBar);
        }

        // Kept so choose and retake save or recycle the same bitmap that is displayed.
        bitmap = preview;
        previewImage.setImageBitmap(preview);
        retakeBar.setVisibility(View.VISIBLE);
        chooseBar.setVisibility(View.VISIBLE);
        previewContainer.setVisibility(View.VISIBLE);

        retakeBar.startAnimation(new AnimationLoader(host.getActivity(), R.anim.anim_fade_in).getAnimation());
        chooseBar.startAnimation(new AnimationLoader(host.getActivity(), R.anim.anim_fade_in).getAnimation());
        previewContainer.startAnimation(new AnimationLoader(host.getActivity(), R.anim.anim_fade_in).getAnimation());
        // The capture button is set to GONE only when its fade-out finishes, leaving retake and
        // choose as the visible controls.
        captureButton.startAnimation(new AnimationLoader(host.getActivity(), R.anim.anim_fade_out, new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                captureButton.setVisibility(View.GONE);
            }
        }).getAnimation());
    }


    @Override
    public void onCameraBound()
    {
        controller = host.getCameraControl();
    }

    @Override
    public Size getPreviewSize()
    {
        // A fixed 1920x1080 size is requested whatever the display size.
        return new Size(1920, 1080);
    }

    @Override
    public void release()
    {
        super.release();
    }

    @Override
    public boolean analyze(ImageProxy frame)
    {
        if(!captured)
        {
            this.frame = frame;

            if (captureRequested)
            {

                // Conversion runs on the calling thread; only the view work is posted, since views
                // may be touched only on the UI thread.
                final Bitmap bitmap = FrameConverter.toBitmap(frame);
                host.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showPreview(bitmap);
                    }
                });

                // Clearing the request and setting captured right after posting means one frame
                // per capture click becomes a preview.
                captureRequested = false;
                captured = true;
            }
        }

        return false;
    }

    @Override
    public void attach(CameraHost host)
    {
        super.attach(host);

        int padding = host.getActivity().getResources().getDimensionPixelSize(R.dimen.mid_padding);
        imagePath = host.getIntent().getStringExtra("imageFilePath");
        this.padding = padding;

        root = new FrameLayout(host.getActivity());
        root.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        host.getContainer().addView(root);

        // Pinches anywhere on the root feed ZoomListener; returning true makes the root consume
        // every touch it receives.
        scaleDetector = new ScaleGestureDetector(host.getActivity(), new ZoomListener());

        root.setOnTouchListener((view, motionEvent) -> {
            scaleDetector.onTouchEvent(motionEvent);
            return true;
        });

        bottomBar = new LinearLayout(host.getActivity());

        int buttonSize = BitmapUtils.dpToPx(60);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                padding + buttonSize + padding);

        params.gravity = Gravity.BOTTOM;
        bottomBar.setLayoutParams(params);
        bottomBar.setPadding(padding, padding, padding, padding);
        bottomBar.setGravity(Gravity.CENTER);
        // Semi-transparent black (alpha 145 of 255) behind the capture button.
        bottomBar.setBackgroundColor(Color.argb(145, 0, 0, 0));

        captureButton = new ImageViewButton(host.getActivity(), R.drawable.rounded_white_bg, R.drawable.rounded_white_bg_pressed);
        captureButton.setLayoutParams(new ViewGroup.LayoutParams(buttonSize, buttonSize));
        captureButton.setOnClickListener(this);
        bottomBar.addView(captureButton);

        root.addView(bottomBar);
    }

    @Override
    public int getZIndex()
    {
        return 1;
    }

    @Override
    public void onClick(View view)
    {
        // The three buttons are told apart by getImageId(), compared with the drawable ids they
        // were created with.
        ImageViewButton button = (ImageViewButton) view;
        if(button.getImageId() == R.drawable.rounded_white_bg)
        {
            captureRequested = true;
        }
        else if(button.getImageId() == R.drawable.choose_photo)
        {
            try
            {
                // Saved at JPEG quality 100; the image view is cleared before recycling so it
                // never draws a recycled bitmap.
                FileOutputStream fileOutputStream = new FileOutputStream(imagePath);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.close();

                previewImage.setImageBitmap(null);
                bitmap.recycle();
                System.gc();
            }
            catch (IOException e)
            {
                // A write failure is rethrown unchecked, so finishWithResult is not reached.
                throw new RuntimeException("Couldn't save image file", e);
            }

            // Returns RESULT_OK with the same intent that carried the file path.
            host.finishWithResult(Activity.RESULT_OK, host.getIntent());
        }
        else if(button.getImageId() == R.drawable.retake_photo)
        {
            // Lets analyze take the next requested frame; the bitmap is recycled only after the
            // preview fade-out ends, so it stays drawable during the fade.
            captured = false;

            captureButton.setVisibility(View.VISIBLE);
            captureButton.startAnimation(new AnimationLoader(host.getActivity(), R.anim.anim_fade_in).getAnimation());
            previewContainer.startAnimation(new AnimationLoader(host.getActivity(), R.anim.anim_fade_out, new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    previewContainer.setVisibility(View.GONE);
                    previewImage.setImageBitmap(null);
                    bitmap.recycle();
                    System.gc();
                }
            }).getAnimation());

            retakeBar.startAnimation(new AnimationLoader(host.getActivity(), R.anim.anim_fade_out, new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    retakeBar.setVisibility(View.GONE);
                }
            }).getAnimation());

            chooseBar.startAnimation(new AnimationLoader(host.getActivity(), R.anim.anim_fade_out, new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    chooseBar.setVisibility(View.GONE);
                }
            }).getAnimation());
        }
    }


    /**
     * Turns pinches into fixed steps: each scale event moves zoomLevel by 0.01, up when the factor
     * exceeds 1 and down otherwise, whatever the factor's size. Starting from 0, 100 zoom-in
     * events reach the clamp at 1.
     */
    private class ZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
            if(detector.getScaleFactor() > 1)
            {
                zoomLevel += 0.01;
                if(zoomLevel > 1)
                    zoomLevel = 1;
            }
            else
            {
                zoomLevel -= 0.01;
                if(zoomLevel < 0)
                    zoomLevel = 0;
            }

            controller.setLinearZoom(zoomLevel);

            return true;
        }
    }
}
