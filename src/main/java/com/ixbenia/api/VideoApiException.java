package com.ixbenia.api;

/**
 * <code>VideoApiException</code> class for handling video related API errors.
 *
 */
@SuppressWarnings("serial")
public class VideoApiException extends MediaApiException {

  public VideoApiException(String msg) {
    super("VideoApi: " + msg);
  }
}
