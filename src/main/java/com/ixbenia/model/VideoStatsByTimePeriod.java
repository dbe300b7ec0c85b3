/*
 * VideoStats counters for one period; the start and end dates stay unparsed strings.
 */
package com.ixbenia.model;

public class VideoStatsByTimePeriod extends VideoStats{
    
    private String startDate, endDate;
    
    public String getStartDateAsString() {
        return startDate;
    }
    
    public String getEndDateAsString() {
        return endDate;
    }
}
