/*
 * A media item whose assets are AudioTrackAsset, identified by a track id.
 */
package com.ixbenia.model;

public class AudioTrack extends Media<AudioTrackAsset> {

	private String trackId;
	public String getTrackId() { return this.trackId; }
	
}
