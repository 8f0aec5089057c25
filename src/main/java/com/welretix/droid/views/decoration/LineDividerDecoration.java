/*
 * Draws a 1dp anti-aliased line under each child laid out in a RecyclerView, plus one at the top
 * of the first child, and reserves the line's height below every item. The bottom line is drawn
 * inside that reserved strip. drawDividers runs in both onDraw and onDrawOver, so each line is
 * painted once beneath the items and again above them.
 */
package com.welretix.droid.views.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class LineDividerDecoration extends RecyclerView.ItemDecoration {

  private Paint paint;
  private final Rect bounds = new Rect();

  public LineDividerDecoration(Context ctx, int color) {
    paint = new Paint();
    paint.setColor(color);

    // The stroke is 1dp: 1px at density 1.0, 3px at density 3.0.
    float width = TypedValue.applyDimension(
      TypedValue.COMPLEX_UNIT_DIP, 1, ctx.getResources().getDisplayMetrics()
    );
    paint.setStrokeWidth(width);
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.STROKE);
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    // Reserves the stroke width, truncated to whole pixels, as a bottom inset: 1dp at density 1.5
    // is 1.5px, giving a 1px strip.
    outRect.set(0, 0, 0, (int) paint.getStrokeWidth());
  }

  private void drawDividers(Canvas c, RecyclerView parent) {
    int left, right;
    if (parent.getClipToPadding()) {
      left = parent.getPaddingLeft();
      right = parent.getWidth() - parent.getPaddingRight();
    } else {
      left = 0;
      right = parent.getWidth();
    }
    // This is the same truncated value as in getItemOffsets, so the line is raised by exactly the
    // reserved height. With a 3px stroke and bounds.bottom at 300, the line is drawn at y 297.
    int strokeWidth = (int) paint.getStrokeWidth();

    int childCount = parent.getChildCount();
    for (int i = 0; i < childCount; i++) {
      final View child = parent.getChildAt(i);
      // The bounds include the reserved bottom inset and the margins, so bounds.bottom is the
      // lower edge of that strip.
      parent.getDecoratedBoundsWithMargins(child, bounds);
      c.drawLine(
        left, bounds.bottom - strokeWidth,
        right, bounds.bottom - strokeWidth, paint
      );
      // Only the first attached child also gets a line along its top edge, and no space is
      // reserved for that one.
      if (i == 0) {
        // line at the top also
        c.drawLine(left, bounds.top, right, bounds.top, paint);
      }
    }
  }

  @Override
  public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
    super.onDrawOver(canvas, parent, state);
    drawDividers(canvas, parent);
  }

  @Override
  public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
    super.onDraw(c, parent, state);
    drawDividers(c, parent);
  }

}
