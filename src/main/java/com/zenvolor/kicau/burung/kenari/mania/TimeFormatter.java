/*
 * Turns a millisecond count into clock text with String.format for the current and total time
 * views.
 */
package com.zenvolor.kicau.burung.kenari.mania;

/**
 * Formats a player position or duration for the time views.
 */
final class TimeFormatter {

    private TimeFormatter() {
    }

    /**
     * Milliseconds as "m:ss", or "h:mm:ss" from one hour on. A negative time shows as 0:00.
     * Example: 83000 gives "1:23".
     */
    static String formatTime(int millis) {
        // Integer division drops partial seconds: 3725999 ms gives 3725 s, which is 1 h, 2 min and
        // 5 s, shown as 1:02:05.
        int totalSeconds = Math.max(millis, 0) / 1000;
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds / 60) % 60;
        int seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        }
        // Under an hour the minutes are not padded, so 59:59 is the longest two-part form.
        return String.format("%d:%02d", minutes, seconds);
    }
}
