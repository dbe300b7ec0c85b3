/*
 * Holds one page of audio track search results with its paging details.
 */
package com.ixbenia.model;

import java.util.List;

public class AudioTrackSearchPage {

	private SearchPageInfo pageInfo;
	public SearchPageInfo getPageInfo() { return this.pageInfo; }

	private List<AudioTrack> tracks;
	public List<AudioTrack> getTracks() { return this.tracks; }
	
}
