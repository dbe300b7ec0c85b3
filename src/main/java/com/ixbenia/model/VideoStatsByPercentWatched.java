/*
 * Viewing figures for one percentage of a video watched; unlike its siblings it does not extend
 * VideoStats.
 */
package com.ixbenia.model;

public class VideoStatsByPercentWatched {
    private int percentWatched, percentOfWatches, fallOff;
    
    public int getPercentWatched() {
        return percentWatched;
    }
    
    public int getPercentOfWatches() {
        return percentOfWatches;
    }
    
    public int getFallOff() {
        return fallOff;
    }
}
