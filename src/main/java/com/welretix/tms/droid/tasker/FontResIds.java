/*
 * Six font resource ids held as hex literals, consecutive in declaration order; each must equal
 * the build's id for its name.
 */
package com.welretix.tms.droid.tasker;

public final class FontResIds {
  public static final int font_roboto_light = 0x7f090000;
  public static final int font_roboto_medium = 0x7f090001;
  public static final int font_roboto_regular = 0x7f090002;
  public static final int roboto_light = 0x7f090003;
  public static final int roboto_medium = 0x7f090004;
  public static final int roboto_regular = 0x7f090005;
}
