/*
 * Base runtime exception for media API failures, built from a message, a cause, or both; the API's
 * subclasses extend it.
 */
package com.ixbenia.api;

/**
 * <code>MediaApiException</code> class for handling media API errors.
 *
 */
@SuppressWarnings("serial")
public class MediaApiException extends RuntimeException {

  public MediaApiException(String message, Throwable cause) {
    super(message, cause);
  }

  public MediaApiException(Throwable cause) {
    super(cause);
  }

  public MediaApiException(String msg) {
    super(msg);
  }
}
