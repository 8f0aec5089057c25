/*
 * Global click throttle: a single timestamp shared by every caller lets at most one click through
 * per 500 ms.
 */
package lib.common.app.util;

import android.os.SystemClock;

/**
 * Debounce shared by all guarded controls: one click is let through per interval.
 */
public class ClickGuard {

  private static final long INTERVAL_MS = 500;
  /**
   * Starting at -500 lets the very first click through even when uptime is still near zero.
   */
  private static long lastAllowed = -INTERVAL_MS;

  /**
   * False when the last allowed click was less than 500 ms ago; true otherwise, and that click
   * starts a new interval.
   */
  public static synchronized boolean isClickAllowed() {
    // Uptime is unaffected by changes to the wall clock.
    long now = SystemClock.uptimeMillis();
    if (now - lastAllowed < INTERVAL_MS) {
      return false;
    }
    lastAllowed = now;
    return true;
  }
}
