/*
 * Ingest counts for one container: assets encoded and uploaded, and encoded and uploaded
 * durations, all as wrapper types that may be null.
 */
package com.ixbenia.model;

public class VideoIngestStatsBreakdown {

	private String container;
	public String getContainer() {
		return container;
	}

	private Integer assetsEncoded;
	public Integer getAssetsEncoded() {
		return assetsEncoded;
	}

	private Integer assetsUploaded;
	public Integer getAssetsUploaded() {
		return assetsUploaded;
	}

	private Double durationEncoded;
	public Double getDurationEncoded() {
		return durationEncoded;
	}

	private Double durationUploaded;
	public Double getDurationUploaded() {
		return durationUploaded;
	}

}
