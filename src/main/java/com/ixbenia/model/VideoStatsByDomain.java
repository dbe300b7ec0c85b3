/*
 * Video statistics counters from VideoStats, grouped under one domain name.
 */
package com.ixbenia.model;

public class VideoStatsByDomain extends VideoStats{
    private String name;

    public String getName() {
        return name;
    }
 
}
