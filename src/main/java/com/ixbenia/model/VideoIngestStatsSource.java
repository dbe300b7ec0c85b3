/*
 * Publish count and duration for one publish type, held as wrappers that may be null.
 */
package com.ixbenia.model;

public class VideoIngestStatsSource {

	private String publishType;
	public String getPublishType() {
		return this.publishType;
	}

    private Integer publishes;
    public Integer getPublishes() {
        return this.publishes;
    }

    private Double duration;
    public Double getDuration() {
        return this.duration;
    }

}
