package com.ixbenia.api;

/**
 * <code>FileUploadProgressListener</code> interface for uploading files.
 *
 */
public interface FileUploadProgressListener {
	
	/**
	 * Determines frequency of callback
	 * @return number of bytes to process between callbacks
	 */
	public int getFileUploadProgressFrequencyInBytes();
	
	
	/**
	 * Callback interval for progress report
	 * @param bytesUploaded
	 * @param bytesRemaning
	 */
	public void onFileUploadProgress(long bytesUploaded, long bytesRemaning);
	
	/**
	 * Determines if file upload has been cancelled by user
	 * @return
	 */
	public boolean isFileUploadCancelled();
	
}
