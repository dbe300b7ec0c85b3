/*
 * Holds one page of album search results together with its paging details.
 */
package com.ixbenia.model;

import java.util.List;

public class AlbumSearchPage {

	private SearchPageInfo pageInfo;
	public SearchPageInfo getPageInfo() { return this.pageInfo; }

	private List<Album> albums;
	public List<Album> getAlbums() { return this.albums; }

}
