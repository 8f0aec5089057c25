/*
 * Draws the round blue plus button that floats over the middle of the tab bar. After ImageButton's
 * own drawing, it paints a rounded fill, a border and a centered plus icon on top. Touch down and
 * move events force a redraw, so the fill follows the pressed state. The constructor fixes the
 * button's size at two thirds of the tab bar height and puts a margin on one side.
 */
package app.tabs.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import app.resource.DimenIds;
import app.resource.LogoRes;

@SuppressLint("AppCompatCustomView")
public class FloatingAddButton extends ImageButton {
    /**
     * The paint and the bounds rect are reused on every draw instead of being allocated per frame.
     */
    private final Paint paint = new Paint();
    private final RectF bounds = new RectF();
    private final Rect canvasBounds = new Rect();
    private Drawable icon;

    public FloatingAddButton(Context context, int margin, boolean reverse) {
        super(context);

        icon = context.getResources().getDrawable(LogoRes.ic_plus);
        setClickable(true);
        // With a 96 px bar the button is 64 x 64 px.
        int measure = getResources().getDimensionPixelSize(DimenIds.tabs_manager_height) * 2 / 3;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(measure, measure);
        // reverse puts the margin on the right edge instead of the left; TabManagerView passes its
        // right-to-left flag here.
        if (reverse) {
            layoutParams.setMargins(0, 0, margin, 0);
        } else {
            layoutParams.setMargins(margin, 0, 0, 0);
        }
        setLayoutParams(layoutParams);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.save();

        canvasBounds.set(0, 0, canvas.getWidth(), canvas.getHeight());
        bounds.set(0, 0, canvas.getWidth(), canvas.getHeight());
        // The corner radius is a quarter of the bar height, so a 96 px bar gives 24 px corners on
        // a 64 px button.
        int cornerRadius = getResources().getDimensionPixelSize(DimenIds.tabs_manager_height) / 4;

        paint.setStyle(Paint.Style.FILL);
        if (!isPressed()) {
            // While pressed, the fill uses the same darker blue as the border, so the border
            // blends into it.
            paint.setColor(Color.parseColor("#008ef4"));
        } else {
            paint.setColor(Color.parseColor("#0080dc"));
        }
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#0080dc"));
        paint.setStrokeWidth(getResources().getDimensionPixelSize(DimenIds.floating_button_border_width));
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);

        Rect iconBounds = new Rect();
        // The icon takes half the canvas and is offset by a quarter on each axis to center it: a
        // 64 px canvas gives a 32 px icon placed at 16,16.
        iconBounds.set(0, 0, canvas.getWidth() / 2, canvas.getHeight() / 2);
        iconBounds.offset(canvas.getWidth() / 4, canvas.getHeight() / 4);
        icon.setBounds(iconBounds);
        icon.draw(canvas);

        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Invalidating on down and move makes draw read isPressed again; super still handles the
        // click itself.
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            invalidate();
        }
        return super.onTouchEvent(event);
    }
}
