package com.ixbenia.model;

import java.util.ArrayList;
import java.util.List;

/** 
 * A tag attached to a video, with its usage count.
 */
public class VideoTag {
    private String videoId, name, count;

    /**
     * Converts a list of VideoTag objects to a list of Strings containing the tag names.
     */
    public static List<String> collectNames(List<VideoTag> tags) {
        List<String> names = new ArrayList<String>();
        for (VideoTag tag : tags) {
            names.add(tag.getName());
        }
        return names;
    }
    
    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }
    
    public String getVideoId() {
        return videoId;
    }
    
    public String getName() {
        return name;
    }
    
    public long getCount() {
        try {
            return Long.parseLong(count);
        } catch (NumberFormatException e) {
            throw new RuntimeException(e);
        }
    }
}
