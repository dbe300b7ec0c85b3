/*
 * Video statistics counters from VideoStats, grouped under one site name.
 */
package com.ixbenia.model;

public class VideoStatsBySite extends VideoStats{ 
    private String name;

    public String getName() {
        return name;
    }
}
