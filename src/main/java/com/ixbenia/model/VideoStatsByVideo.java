/*
 * Video statistics counters from VideoStats, grouped under one video id.
 */
package com.ixbenia.model;

public class VideoStatsByVideo extends VideoStats{
    private String id;
    
    public String getVideoId() {
        return id;
    }
    
}
