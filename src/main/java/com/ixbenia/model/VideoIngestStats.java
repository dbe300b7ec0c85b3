/*
 * Totals of uploaded and encoded assets for a period: asset counts and bytes as longs, durations
 * as doubles, and the start date and date as strings. Only getters are present, and nothing in the
 * class assigns the fields.
 */
package com.ixbenia.model;

public class VideoIngestStats {

	private String startDate;
	private String date;
	public String getStartDateAsString() {
	    return this.startDate;
	}
	public String getDateAsString() {
	    return this.date;
	}

	private long assetsEncoded;
	public long getAssetsEncoded() {
	    return this.assetsEncoded;
	}

	private long bytesUploaded;
	public long getBytesUploaded() {
	    return this.bytesUploaded;
	}

	private double durationUploaded;
	public double getDurationUploaded() {
	    return this.durationUploaded;
	}

	private double durationEncoded;
	public double getDurationEncoded() {
	    return this.durationEncoded;
	}

	private long bytesEncoded;
	public long getBytesEncoded() {
	    return this.bytesEncoded;
	}

	private long assetsUploaded;
	public long getAssetsUploaded() {
	    return this.assetsUploaded;
	}

}
