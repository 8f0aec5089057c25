/*
 * Passes AdapterView item clicks to dispatchItemClick only while ClickGuard.isClickAllowed()
 * returns true, and drops the rest. onItemClick is final, so subclasses cannot bypass that check.
 */
package com.welretix.droid.views.listener;

import android.view.View;
import android.widget.AdapterView;

import lib.common.app.util.ClickGuard;

public abstract class GuardedItemClickListener
  implements AdapterView.OnItemClickListener
{

  public abstract void dispatchItemClick(
    AdapterView<?> parent, View view, int position, long id);

  @Override
  public final void onItemClick(
    AdapterView<?> parent, View view, int position, long id
  ) {
    if (ClickGuard.isClickAllowed()) {
      dispatchItemClick(parent, view, position, id);
    }
  }

}
