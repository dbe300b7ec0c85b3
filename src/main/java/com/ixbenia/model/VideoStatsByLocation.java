/*
 * Video statistics counters from VideoStats, grouped under a location with id and name.
 */
package com.ixbenia.model;

public class VideoStatsByLocation extends VideoStats{

    private String id, name;

    public String getId() {
        return id;
    }
    
    public String getName() {
        return name;
    }
    
}
