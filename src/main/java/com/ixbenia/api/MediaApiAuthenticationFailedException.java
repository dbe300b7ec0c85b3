package com.ixbenia.api;

/**
 * Thrown when the service refuses the license key or a token is not a valid signature.
 */
@SuppressWarnings("serial")
public class MediaApiAuthenticationFailedException extends MediaApiException {

  public MediaApiAuthenticationFailedException(Throwable cause) {
    super(cause);
  }

  public MediaApiAuthenticationFailedException(String msg) {
    super(msg);
  }
}
