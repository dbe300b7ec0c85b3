/*
 * Describes one screenshot's content type, width, height and size, plus the id of its video, which
 * is the only field with a setter.
 */
package com.ixbenia.model;

public class VideoScreenshot
{

	private String videoId;
	public void setVideoId(String videoId) { this.videoId = videoId; }
	public String getVideoId() { return this.videoId; }

	private String contentType;
	public String getContentType() { return this.contentType; }

	private Integer height;
	public Integer getHeight() { return this.height; }

	private Long size;
	public Long getSize() { return this.size; }

	private Integer width;
	public Integer getWidth() { return this.width; }

}
