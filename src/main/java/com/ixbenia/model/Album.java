package com.ixbenia.model;

import java.util.ArrayList;
import java.util.List;

public class Album extends Media
{

	private String guid;

	/**
	 * Collects ids of albums in albums list
	 * @param albums albums list [not null]
	 * @return albums id list
	 */
	public static List<String> collectAlbumIds(List<Album> albums)
	{
		List<String> ids = new ArrayList<String>();
		for (Album album : albums)
			ids.add(album.getAlbumId());
		return ids;
	}
	
	public String getAlbumId()
	{
		return guid;
	}

}
