/*
 * Checks the text of elapsed times shown for alerts: whole minutes below an hour, hours below a
 * day, otherwise days, and a future time shown as zero minutes.
 */
package com.welretix.tms.droid.tasker.alerts;

import static org.junit.Assert.assertEquals;

import com.welretix.tms.droid.tasker.TaskerApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlertTimeFormatterTest {

    private static String ago(long millis) {
        // Turns an age in milliseconds into a timestamp that far before the current clock, then
        // formats it against the clock read again inside the formatter.
        return AlertTimeFormatter.formatElapsed(TaskerApp.getInstance(), System.currentTimeMillis() - millis).toString();
    }

    @Test
    public void minutesUnderAnHourHoursUnderADayElseDays() {
        // Each case sits 30 seconds away from a unit boundary, so the few milliseconds between the
        // two clock reads cannot tip it. For example, hour - 30000 is 59.5 minutes and reads as
        // "59 minutes ago", so the value is cut down, not rounded.
        long minute = 60000, hour = 60 * minute, day = 24 * hour;
        assertEquals("1 minute ago", ago(minute + 30000));
        assertEquals("59 minutes ago", ago(hour - 30000));
        assertEquals("1 hour ago", ago(hour + 30000));
        assertEquals("23 hours ago", ago(day - 30000));
        assertEquals("1 day ago", ago(day + 30000));
        // Three days and one hour is still "3 days": the extra hour is dropped.
        assertEquals("3 days ago", ago(3 * day + hour));
        // A time ahead of the clock reads as just now.
        assertEquals("0 minutes ago", ago(-hour));
    }
}
