/*
 * Sets per-item insets for a grid RecyclerView from each item's adapter position, using values
 * held in fields. Only the even right inset and the top inset have setters; the left inset and odd
 * right inset stay 0.
 */
package com.welretix.droid.views.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Insets alternate by the parity of the adapter position, and the top inset is skipped for the first
 * spanCount values.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

  private int spanCount;
  private int leftInset = 0;
  private int evenRightInset = 0;
  private int oddRightInset = 0;
  private int topInset = 0;

  /**
   * spanCount sets how many leading positions go without a top inset; in a grid with that many
   * columns, that is the first row.
   */
  public GridSpacingDecoration(int spanCount) {
    this.spanCount = spanCount;
  }

  public void setEvenRightInset(int inset) {
    evenRightInset = inset;
  }

  public void setTopInset(int inset) {
    topInset = inset;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    // Example with spanCount 3: position 4 is even, so it gets leftInset and evenRightInset, and 4
    // >= 3 adds topInset. Position 1 is odd, so it gets only oddRightInset at the sides and no
    // top. A view with no adapter position gives -1, whose remainder is -1, so it takes the odd
    // branch and gets no top inset.
    if (parent.getChildAdapterPosition(view) % 2 == 0) {
      outRect.left = leftInset;
      outRect.right = evenRightInset;
    } else {
      outRect.right = oddRightInset;
    }
    if (parent.getChildAdapterPosition(view) >= spanCount) {
      outRect.top = topInset;
    }
  }

}
