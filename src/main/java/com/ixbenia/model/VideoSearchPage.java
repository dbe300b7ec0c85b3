/*
 * Holds one page of video search results together with its paging information.
 */
package com.ixbenia.model;

import java.util.List;

public class VideoSearchPage {
    private List<Video> videos;
    private SearchPageInfo pageInfo;
    
    public SearchPageInfo getPageInfo() {
        return pageInfo;
    }
    public List<Video> getVideos() {
        return videos;
    }
}
