/*
 * Pairs an availability value with the time that Video.setSchedulings stores under it.
 */
package com.ixbenia.model;

public class VideoScheduling {

    private String availability;

    public String getAvailability()
    {
        return availability;
    }

    private String at;

    public String getTimeAt()
    {
        return at;
    }

}
