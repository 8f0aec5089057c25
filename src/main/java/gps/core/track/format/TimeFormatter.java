/*
 * Formats a millisecond duration as colon-separated hours, minutes and seconds, using only the
 * parts the caller asks for.
 */
package gps.core.track.format;

/**
 * Durations as clock-like text.
 */
public class TimeFormatter {

    /**
     * Joins the chosen parts with ':' and two digits after the first, e.g. 3 725 000 ms gives "1:02"
     * with hours and minutes and "1:02:05" with seconds too.
     */
    public static String formatDuration(long millis, boolean hours, boolean minutes, boolean seconds) {
        // Negative input counts as zero, and leftover milliseconds are dropped, so 1 999 ms is one
        // second.
        long totalSeconds = Math.max(0, millis) / 1000;
        StringBuilder text = new StringBuilder();
        // Each part is the whole duration in its own unit; wrapping by 60 later keeps only the
        // remainder, so with minutes first 3725 s reads "62:05".
        long[] parts = {totalSeconds / 3600, totalSeconds / 60, totalSeconds};
        boolean[] shown = {hours, minutes, seconds};
        // Hours can only come first, so their unit is never used.
        long[] units = {Long.MAX_VALUE, 60, 60};
        for (int i = 0; i < 3; i++) {
            if (!shown[i]) {
                continue;
            }
            // The first part shown carries everything above it; the others wrap.
            long value = text.length() == 0 ? parts[i] : parts[i] % units[i];
            if (text.length() > 0) {
                text.append(value < 10 ? ":0" : ":");
            }
            text.append(value);
        }
        // With no part chosen the result is empty.
        return text.toString();
    }
}
