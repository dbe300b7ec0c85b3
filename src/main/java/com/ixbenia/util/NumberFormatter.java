/*
 * Static helpers that turn byte counts, millisecond durations and dates into short display
 * strings. Two SimpleDateFormat instances are created once and shared by every call.
 */
package com.ixbenia.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NumberFormatter {
    
    private static DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    private static DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");

    public static String roundToNearestTenth(double n) {
        return String.format("%.1f", n);
    }
    
    private static final long MB = 1024L * 1024L;
    private static final long GB = MB * 1024L;
    
    /**
     * Picks the unit at 1 GiB: 1610612736 bytes gives "1.5 GB" and 524288 gives "0.5 MB", with the
     * decimal separator set by the default locale.
     */
    public static String formatDataSize(long bytes) {
        return bytes >= GB ? gigabytesToNearestTenth(bytes) : megabytesToNearestTenth(bytes);
    }

    protected static String gigabytesToNearestTenth(long bytes) {
        return roundToNearestTenth((double)bytes / (double)GB) + " GB";
    }
        
    protected static String megabytesToNearestTenth(long bytes) {
        return roundToNearestTenth((double)bytes / (double)MB) + " MB";
    }
        
    public static String getTimeRemainingText(Long timeRemaining) {
        return timeRemaining == null ? "" : getDurationText(timeRemaining);
    }

    /**
     * Splits into whole hours, minutes and seconds, dropping milliseconds: 3725000 ms is 62
     * minutes, so "01:02:05", and hours do not wrap at 24.
     */
    public static String getDurationText(long milliseconds) {
        long seconds, minutes, hours, totalMinutes;
        totalMinutes = milliseconds / 60 / 1000;
        hours = totalMinutes / 60;
        minutes = totalMinutes % 60;
        seconds = (milliseconds % (60 * 1000)/ 1000);
        return String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds); 
    }

    
    /**
     * Adds the date only when the moment is more than 24 hours in the past, so future dates show
     * the time alone.
     */
    public static String formatDate(Date date) {
        return timeFormat.format(date)
                + (new Date().getTime() - date.getTime() > 1000 * 60 * 60 * 24 ? " on " + dateFormat.format(date) : "");
    }

    
    
}
