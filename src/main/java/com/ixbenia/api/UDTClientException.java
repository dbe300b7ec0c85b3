/*
 * Unchecked exception that carries a numeric error code beside its message, so callers can tell
 * connection, receive, socket, send, read and close failures apart.
 */
package com.ixbenia.api;

@SuppressWarnings("serial")
public class UDTClientException extends RuntimeException {
	private int errorCode;

	public UDTClientException(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	// Error codes
	private final int CONN_ERR = 1;
	private final int RECV_ERR = 2;
	private final int SOCK_ERR = 3;
	private final int SEND_ERR = 4;
	private final int READ_ERR = 5;
	private final int CLOSE_ERR = 6;

}
