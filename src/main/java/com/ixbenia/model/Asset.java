/*
 * Describes one asset of a media item: size, duration, container, audio codec, audio bitrate and
 * status. Only the main-asset flag has a setter, and Media.getMainAsset returns the first asset
 * whose flag is set.
 */
package com.ixbenia.model;

public class Asset {

	private String id;
	public String getAssetId() { return this.id; }
	
	private boolean isMainAsset;
	public void setIsMainAsset(boolean b) { this.isMainAsset = b; }
	public boolean getIsMainAsset() { return this.isMainAsset; }
	
	private Double duration;
	public Double getDuration() { return this.duration; }
	
	private Long size;
	public Long getSize() { return this.size; }
	
	private String container;
	public String getContainer() { return this.container; }

	private Long audioBitrate;
	public Long getAudioBitrate() { return this.audioBitrate; }
	
	private String status;
	public String getStatus() { return this.status; }
	
	private String acodec;
	public String getAudioCodec() { return this.acodec; }

}
