/*
 * Reports the stored bytes and average bytes for a period whose start and end dates are kept as
 * strings.
 */
package com.ixbenia.model;

public class StorageStats
{

	private String startDate;
	private String endDate;
	public String getStartDateAsString() { return this.startDate; }
	public String getEndDateAsString() { return this.endDate; }
	
	private long bytes;
	public long getBytes() { return this.bytes; }

	private long averageBytes;
	public long getAverageBytes() { return this.averageBytes; }

}
