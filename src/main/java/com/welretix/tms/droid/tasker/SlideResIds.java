/*
 * Two fixed literal resource ids, for slide_left and slide_right.
 */
package com.welretix.tms.droid.tasker;

public final class SlideResIds {
  public static final int slide_left = 0x7f150000;
  public static final int slide_right = 0x7f150001;
}
