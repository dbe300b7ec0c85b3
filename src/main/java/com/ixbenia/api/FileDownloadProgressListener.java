package com.ixbenia.api;

/**
 * <code>FileDownloadProgressListener</code> interface for downloading asset files
 *
 */
public interface FileDownloadProgressListener {
	
	/**
	 * Determines frequency of callback
	 * @return number of bytes to process between callbacks
	 */
	public int getFileDownloadProgressFrequencyInBytes();
	
	
	/**
	 * Callback interval for progress report
	 * @param bytesDownloaded
	 * @param bytesRemaning
	 */
	public void onFileDownloadProgress(long bytesDownloaded, long bytesRemaning);
	
	/**
	 * Determines if file download has been cancelled by user
	 * @return
	 */
	public boolean isFileDownloadCancelled();

}
