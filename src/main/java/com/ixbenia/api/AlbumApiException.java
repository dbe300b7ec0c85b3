/*
 * Album errors. The message-only form prefixes "AlbumApi: " and the message-and-cause form appends
 * the cause's toString text.
 */
package com.ixbenia.api;

/**
 * <code>AlbumApiException</code> class for handling album related API errors.
 *
 */
public class AlbumApiException extends MediaApiException {

  private static final long serialVersionUID = 2122833730714958821L;

  public AlbumApiException(String message, Throwable cause) {
    super(message+", caused by "+cause.toString(),cause);
  }
  
  public AlbumApiException(Throwable cause) {
    super(cause);
  }
  
  public AlbumApiException(String msg) {
    super("AlbumApi: " +msg);
  }
}
