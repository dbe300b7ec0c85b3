/*
 * Built by AudioApi from a media-level authentication failure, which it wraps as its cause.
 */
package com.ixbenia.api;

/**
 * Wrapper around MediaApiAuthenticationFailedException
 */
public class AudioApiAuthenticationFailedException extends AudioApiException {

  public AudioApiAuthenticationFailedException(Throwable cause) {
    super(cause);
  }
}
