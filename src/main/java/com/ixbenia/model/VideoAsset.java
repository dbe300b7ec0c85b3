/*
 * Adds video details to Asset: frame rate, horizontal and vertical resolution, codec, bitrate, and
 * the format name that Video.getSourceAsset matches against. The codec is the only field with a
 * setter, named setVcodec.
 */
package com.ixbenia.model;

import org.json.JSONObject;

public class VideoAsset extends Asset
{

	private String videoFormatName;
	public String getVideoFormatName() { return this.videoFormatName; }

	private Double frameRate;
	public Double getFrameRate() { return this.frameRate; }
	
	private Integer hresolution;
	public Integer getResolutionHorizontal() { return this.hresolution; }
	
	private Integer vresolution;
	public Integer getResolutionVertical() { return this.vresolution; }

	private String videoCodec;
	public void setVcodec(String vcodec) { this.videoCodec = vcodec; }
	public String getVideoCodec() { return this.videoCodec; }

	private Integer videoBitrate;
	public Integer getVideoBitrate() { return this.videoBitrate; }
	
	@SuppressWarnings("unused")
	private JSONObject detailedStatus;

}
