/*
 * Declares three callbacks that take no arguments: onRightOpened, onLeftOpened and onClosed.
 */
package com.welretix.droid.views.listener;

public interface StateCallback {

  void onRightOpened();
  void onLeftOpened();
  void onClosed();

}
