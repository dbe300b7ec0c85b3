/*
 * Holds an id that only the constructor sets.
 */
package com.ixbenia.model;

public class VideoCompany {
	
	private String id;

	public VideoCompany(String id)
	{
		this.id = id;
	}

	public String getId()
	{
		return this.id;
	}

}
