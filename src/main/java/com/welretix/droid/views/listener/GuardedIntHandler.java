package com.welretix.droid.views.listener;

import lib.common.app.util.ClickGuard;

/**
 * Forwards the call only when {@link ClickGuard} allows it.
 */
public abstract class GuardedIntHandler {

  protected abstract void onDispatch(int id);

  /**
   * When the guard refuses, the id is dropped without retry or notice.
   */
  public void dispatch(int id) {
    if (ClickGuard.isClickAllowed()) {
      onDispatch(id);
    }
  }

}
