/*
 * Callback that receives an ActionBarItem together with an action button id.
 */
package com.welretix.droid.views.listener;

import com.welretix.droid.views.ActionBarItem;

public interface ActionListener {

  void onItemAction(ActionBarItem item, int actionBtnId);

}
