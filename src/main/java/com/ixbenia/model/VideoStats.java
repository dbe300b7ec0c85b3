package com.ixbenia.model;

/** 
 * Common counters for video statistics; subclasses add the grouping key.
 */
public class VideoStats {
    private long hits, plays, downloads, bytesTransferred;
    
    public long getHits() {
        return hits;
    }
    
    public long getPlays() {
        return plays;
    }
    
    public long getDownloads() {
        return downloads;
    }
    
    public long getBytesTransferred() {
        return bytesTransferred;
    }
    
}
