package com.ixbenia.api;

/**
 * <code>HttpClientException</code> class for failed HTTP requests, carrying the response code when
 * the server answered.
 */
@SuppressWarnings("serial")
public class HttpClientException extends RuntimeException {

  private int responseCode;

  public HttpClientException(Throwable cause) {
    super(cause);
  }

  public HttpClientException(Throwable cause, int responseCode) {
    super("HTTP response code " + responseCode + ", caused by " + cause.toString(), cause);
    this.responseCode = responseCode;
  }

  public int getResponseCode() {
    return responseCode;
  }
}
