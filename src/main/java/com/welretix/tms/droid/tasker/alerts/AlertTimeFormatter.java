/*
 * Turns a past time in milliseconds into a localized plural phrase from the string resources.
 */
package com.welretix.tms.droid.tasker.alerts;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateUtils;

import com.welretix.tms.droid.tasker.TextResIds;

/**
 * How long ago something happened, in whole minutes under an hour, hours under a day, else days.
 */
public class AlertTimeFormatter {

    public static CharSequence formatElapsed(Context context, long time) {
        // Whole minutes, rounded down; a time in the future gives 0 minutes rather than a negative
        // count.
        long minutes = Math.max(0, (System.currentTimeMillis() - time) / DateUtils.MINUTE_IN_MILLIS);
        Resources res = context.getResources();
        // Example: 90 minutes ago gives the hours form with 1, and 3000 minutes gives 3000 / 1440
        // = 2 days.
        if (minutes < 60) {
            return res.getQuantityString(TextResIds.interval_minutes_ago, (int) minutes, minutes);
        }
        if (minutes < 24 * 60) {
            return res.getQuantityString(TextResIds.interval_hours_ago, (int) (minutes / 60), minutes / 60);
        }
        return res.getQuantityString(TextResIds.interval_days_ago, (int) (minutes / (24 * 60)), minutes / (24 * 60));
    }
}
