/*
 * Audio errors. The message-only form prefixes "AudioApi: " and the message-and-cause form appends
 * the cause's toString text.
 */
package com.ixbenia.api;

/**
 * <code>AudioApiException</code> class for handling audio related API errors.
 *
 */
public class AudioApiException extends MediaApiException {

  public AudioApiException(String message, Throwable cause) {
    super(message+", caused by "+cause.toString(),cause);
  }
  
  public AudioApiException(Throwable cause) {
    super(cause);
  }
  
  public AudioApiException(String msg) {
    super("AudioApi: " +msg);
  }
}
