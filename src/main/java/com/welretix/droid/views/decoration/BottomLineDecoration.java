/*
 * Draws a line at the bottom edge of each child currently laid out in a RecyclerView, plus one at
 * the top edge of the first child, after the children have drawn. It reserves no space for the
 * lines, so each one lies over the edge of the item content.
 */
package com.welretix.droid.views.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BottomLineDecoration extends RecyclerView.ItemDecoration {

  private Paint paint;
  private final Rect bounds = new Rect();

  public BottomLineDecoration(Context ctx, int color) {
    paint = new Paint();
    paint.setColor(color);

    // The stroke is 1dp wide, 2px at density 2.0.
    float width = TypedValue.applyDimension(
      TypedValue.COMPLEX_UNIT_DIP, 1, ctx.getResources().getDisplayMetrics()
    );
    paint.setStrokeWidth(width);
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    // Zero on every side, so this decoration leaves item layout unchanged.
    outRect.set(0, 0, 0, 0);
  }

  private void drawDividers(Canvas c, RecyclerView parent) {
    int left, right;
    // With clipToPadding the lines span only the area inside the horizontal padding; without it
    // they run the full width of the list.
    if (parent.getClipToPadding()) {
      left = parent.getPaddingLeft();
      right = parent.getWidth() - parent.getPaddingRight();
    } else {
      left = 0;
      right = parent.getWidth();
    }
    int childCount = parent.getChildCount();
    for (int i = 0; i < childCount; i++) {
      final View child = parent.getChildAt(i);
      // The bounds include other decorations' insets and the child's margins, so the line sits at
      // the bottom of the child's whole slot.
      parent.getDecoratedBoundsWithMargins(child, bounds);
      c.drawLine(left, bounds.bottom, right, bounds.bottom, paint);
      // Index 0 is the first attached child, which after a scroll need not be adapter position 0.
      if (i == 0) {
        // line at the top also
        c.drawLine(left, bounds.top, right, bounds.top, paint);
      }
    }
  }

  @Override
  public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
    super.onDrawOver(canvas, parent, state);
    // onDrawOver runs after the children draw, so the lines appear above item content.
    drawDividers(canvas, parent);
  }

}
