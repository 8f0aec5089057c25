/*
 * Gives every item in a RecyclerView the same top inset, set in dp and turned into pixels once in
 * the constructor.
 */
package com.welretix.droid.views.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class TopOffsetDecoration extends RecyclerView.ItemDecoration {

  private final Rect offsetRect;

  public TopOffsetDecoration(Context ctx, int offset) {
      // The cast truncates: 5dp at density 1.5 is 7.5px, which becomes 7.
      int px = (int) TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        offset,
        ctx.getResources().getDisplayMetrics()
      );
      offsetRect = new Rect(0, px, 0, 0);
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    // Copies the stored rect into the one RecyclerView passes, so layout never changes the stored
    // rect itself.
    outRect.set(offsetRect);
  }

}
