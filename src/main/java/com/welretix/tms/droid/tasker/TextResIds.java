/*
 * Nine text resource ids held as hex literals, consecutive in alphabetical name order. A value
 * that no longer matches the build's id for its name makes lookups return other text or fail.
 */
package com.welretix.tms.droid.tasker;

public final class TextResIds {
  public static final int biobest_interval_minutes_ago = 0x7f100000;
  public static final int days_ago = 0x7f100001;
  public static final int interval_days_ago = 0x7f100002;
  public static final int interval_hours_ago = 0x7f100003;
  public static final int interval_minutes_ago = 0x7f100004;
  public static final int main_buttons_forms = 0x7f100005;
  public static final int main_buttons_new_tasks = 0x7f100006;
  public static final int main_buttons_plot_visits = 0x7f100007;
  public static final int nav_field_reports = 0x7f100008;
}
