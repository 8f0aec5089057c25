/*
 * Draws a dimming mask over the whole view with a clear central scan window outlined by four white
 * corner brackets, and reports whether a rectangle lies vertically near that window. The window
 * geometry is computed in draw whenever the canvas width changes, so isWithinBounds relies on
 * limits set by an earlier draw.
 */
package utils.mobile.integrations.camera.layers.scan.overlay;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.View;

import app.resource.util.BitmapUtils;

public class ScanFrameView extends View
{
    private final Paint maskPaint = new Paint();
    private final Paint cornerPaint;
    /**
     * Vertical band for isWithinBounds: 10% above the window top and 10% below its bottom, both
     * scaled from the view's top edge.
     */
    private int topLimit, bottomLimit;

    private Path maskPath;
    private Rect frameRect;
    private Path cornerPath;

    /**
     * Width the current layout was built for; 0 until the first draw, which forces the initial
     * layout.
     */
    private int viewWidth;

    public ScanFrameView(Context context)
    {
        super(context);

        maskPaint.setColor(Color.BLACK);
        maskPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        maskPaint.setAntiAlias(true);
        maskPaint.setAlpha(130);

        cornerPaint = new Paint();
        cornerPaint.setStrokeWidth(BitmapUtils.dpToPx(3));
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setAntiAlias(true);
        cornerPaint.setStrokeMiter(BitmapUtils.dpToPx(3));
        cornerPaint.setStrokeCap(Paint.Cap.ROUND);
        frameRect = new Rect();

        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * In portrait the window is 7/8 of the view width and 5/8 of that as height; in landscape it
     * is 8/10 of the width and 9/10 of the height; it is then centered. A 1080x1920 portrait view
     * gives 945x590 at left 67, top 665.
     */
    private void layoutFrame(int viewWidth, int viewHeight)
    {
        this.viewWidth = viewWidth;

        int width = viewWidth;
        int height = viewHeight;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            width = width * 7 / 8;
            height = width * 5 / 8;
        }
        else
        {
            height = height * 9 / 10;
            width = width * 8 / 10;
        }

        int left = (viewWidth - width)/2;
        int top = (viewHeight - height)/2;

        // even-odd fill leaves the frame area uncovered by the dark mask
        maskPath = new Path();
        maskPath.setFillType(Path.FillType.EVEN_ODD);
        maskPath.addRect(0, 0, viewWidth, viewHeight, Path.Direction.CW);
        maskPath.addRect(left, top, left + width, top + height, Path.Direction.CW);
        maskPath.close();

        frameRect.left = left;
        frameRect.top = top;
        frameRect.right = left + width;
        frameRect.bottom = top + height;


        // With top 665 and height 590, topLimit is 598 and bottomLimit is 1380 (1255 * 1.1
        // truncated).
        topLimit = (int) (top * 0.9F);
        bottomLimit = (int) ((top + height) * 1.1F);

        // Integer division happens before widening to float, so a height of 590 gives corner legs
        // of 147 pixels.
        float cornerSize = height / 4;

        cornerPath = new Path();
        // Each corner is its own subpath started with moveTo: one leg along the side and one along
        // the top or bottom edge, meeting at the window corner.
        cornerPath.moveTo(left, top + cornerSize);
        cornerPath.lineTo(left, top);
        cornerPath.lineTo(left + cornerSize, top);

        cornerPath.moveTo(left, top + height - cornerSize);
        cornerPath.lineTo(left, top + height);
        cornerPath.lineTo(left + cornerSize, top + height);

        cornerPath.moveTo(left + width, top + cornerSize);
        cornerPath.lineTo(left + width, top);
        cornerPath.lineTo(left + width - cornerSize, top);

        cornerPath.moveTo(left + width, top + height - cornerSize);
        cornerPath.lineTo(left + width, top + height);
        cornerPath.lineTo(left + width - cornerSize, top + height);
    }

    public boolean isWithinBounds(Rect rect)
    {
        // Only vertical position is tested, with strict comparisons, so a rect touching either
        // limit fails.
        return topLimit < rect.top && rect.bottom < bottomLimit;
    }

    @Override
    public void draw(Canvas canvas)
    {
        super.draw(canvas);

        // Layout is rebuilt only when the width differs, so a change in height alone keeps the old
        // geometry.
        if(viewWidth != canvas.getWidth())
        {
            layoutFrame(canvas.getWidth(), canvas.getHeight());
        }

        // The mask is drawn first and the corners on top of it.
        canvas.drawPath(maskPath, maskPaint);
        canvas.drawPath(cornerPath, cornerPaint);
    }
}
