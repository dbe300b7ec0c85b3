/*
 * Uploads a stream to a server over a UDT socket channel using a fixed little-endian exchange.
 * upload caps the stream's read rate, opens and binds the socket, and connects. It then sends the
 * auth signature with a length prefix and a 4-byte resume flag, reads back an 8-byte offset, and
 * streams the rest of the data in chunks. On success the channel stays open so that
 * waitForServerResponse can read the server's 4-byte verdict and then close it. Every failure
 * surfaces as a UDTClientException with a numeric code, after the stream and channel are closed.
 */
package com.ixbenia.api;

import com.barchart.udt.ExceptionUDT;
import com.barchart.udt.LingerUDT;
import com.barchart.udt.MonitorUDT;
import com.barchart.udt.OptionUDT;
import com.barchart.udt.SocketUDT;
import com.barchart.udt.nio.SocketChannelUDT;
import com.barchart.udt.nio.SelectorProviderUDT;
import com.ixbenia.util.FileUploadInputStream;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SocketChannel;

public class UDTClient {
	/**
	 * Client-side bandwidth cap; determineBW treats a negative value as no cap and defers to the
	 * server's value.
	 */
	private long maxBW;
	private SelectorProviderUDT provider = SelectorProviderUDT.STREAM;

	private SocketChannel clientChannel;
	private Socket client;
	private SocketUDT clientUDT;
	private MonitorUDT monitor;

	private ByteBuffer buffer;
	private byte[] _buffer;
	/**
	 * Set by upload before sendFile runs, because sendFile uses it as its loop count; calling
	 * sendFile alone leaves it at zero and sends no data.
	 */
	private int chunksToSend;

	/**
	 * Kept in a field so that closeAll can close the stream from any exit path.
	 */
	private InputStream _inputStream;

	public UDTClient(final long max_bw) {
		maxBW = max_bw;
	}

	/**
	 * uploadUrl holds host at [0], port at [1], server bandwidth in Mbit/s (or -1) at [2] and UDT
	 * send buffer size at [3]; inputStream must be a FileUploadInputStream, since it is cast to
	 * one to set its rate.
	 */
	public void upload(final String[] uploadUrl, final String authSig, final String filename,
			long contentLength, final InputStream inputStream,
			final FileUploadProgressListener listener, boolean resume) {
		_inputStream = inputStream;
		try {
			// Determine BandWidth
			// Convert to KBytes from Mbits for comparison
			long serverBWCap = Long.parseLong(uploadUrl[2].trim()) == -1 ? -1 : (Long
					.parseLong(uploadUrl[2].trim()) * 1000) / 8;

			trace("MAX BW: " + determineBW(serverBWCap));
			((FileUploadInputStream) inputStream).setBytesPerSec(determineBW(serverBWCap));

			// create UDT Client
			// set dest address and port
			createClient(Integer.parseInt(uploadUrl[3].trim()));
			connect(uploadUrl[0], Integer.parseInt(uploadUrl[1]));

			// send authSig
			sendAuthSig(authSig);

			// also need to send resume: int (1 = true, 0 = false)
			if (resume) {
				// Resume flag goes out as a 4-byte little-endian int, and the server answers with
				// the offset to continue from.
				sendCode(1);
			} else {
				sendCode(0);
			}

			// receive file offset
			long offset = recvOffset();
			trace("Offset: " + offset);

			// Example: contentLength 20000 and offset 0 give ceil(20000 / 8192) = 3 chunks of
			// 8192, 8192 and 3616 bytes.
			chunksToSend = (int) Math.ceil((contentLength - offset)
					/ ((double) BUFFERSIZE));
			trace("Sending " + chunksToSend + " chunks");

			// send file
			trace("Sending file: " + filename);
			sendFile(_inputStream, contentLength, offset);

			// closeAll(false) below closes only the input stream, leaving the channel open for
			// waitForServerResponse.
			trace("Data Upload Complete");

			// Close all
			closeAll(false);

		} catch (ExceptionUDT e) {
			// Native UDT errors are mapped to SOCK_ERR; the other two exception types are rethrown
			// unchanged after cleanup.
			closeAll(true);
			throw new UDTClientException(e.getMessage(), SOCK_ERR);
		} catch (FileUploadInputStream.InputStreamCancelledException | UDTClientException e) {
			closeAll(true);
			throw e;
		}
	}

	/**
	 * Call only after a successful upload, since it reads from the still-open channel; it expects
	 * the int 1 and closes the stream and channel whether or not the read succeeds.
	 */
	public void waitForServerResponse() {
		int rsize = 0;
		int rs;
		ByteBuffer reply = ByteBuffer.allocate(4);
		reply.order(ByteOrder.LITTLE_ENDIAN);
		try {
			// A read may return fewer than 4 bytes, so the loop keeps reading until the buffer is
			// full.
			while (rsize < 4) {
				try {
					if ((rs = clientChannel.read(reply)) <= 0) {
						throw new UDTClientException("Unable to receive server response", RECV_ERR);
					}
				} catch (IOException e) {
					throw new UDTClientException("I/O Error Unable to receive server response",
							RECV_ERR);
				}
				rsize += rs;
			}

			// After the reads the position sits at 4, so it is reset to decode from the first
			// byte.
			reply.position(0);
			int response = reply.getInt();

			if (response != 1) {
				throw new UDTClientException("Should not error here", RECV_ERR);
			}
		} finally {
			// the server's response ends the exchange
			closeAll(true);
		}
	}

	/**
	 * Opens a stream-mode UDT channel, sets zero linger and a send buffer of sendBuf bytes, then
	 * binds to an ephemeral local port; the monitor is fetched here so sendFile's updateMonitor
	 * calls have stats to refresh.
	 */
	protected void createClient(int sendBuf) throws ExceptionUDT {
		try {
			clientChannel = provider.openSocketChannel();
		} catch (IOException e) {
			throw new UDTClientException("Unable to open up I/O Channel", SOCK_ERR);
		}
		client = clientChannel.socket();
		clientUDT = ((SocketChannelUDT) clientChannel).socketUDT();
		/* set options */
		clientUDT.setOption(OptionUDT.UDT_LINGER, new LingerUDT(0));
		clientUDT.setOption(OptionUDT.UDT_SNDBUF, sendBuf);

		trace("Max BandWidth: " + clientUDT.getOption(OptionUDT.UDT_MAXBW));
		monitor = clientUDT.monitor();

		// Port 0 lets the system choose a free local port.
		InetSocketAddress localSocketAddress = new InetSocketAddress(0);
		try {
			client.bind(localSocketAddress);
		} catch (IOException e) {
			throw new UDTClientException("Unable to bind client to address: "
					+ client.getLocalSocketAddress(), SOCK_ERR);
		}
		trace("Set up client with address: " + client.getLocalSocketAddress());
	}

	protected void connect(final String hostname, final int port) {
		final InetSocketAddress remoteSocketAddress = new InetSocketAddress(hostname, port);
		trace("Attempting to Connect to: " + remoteSocketAddress);

		try {
			clientChannel.connect(remoteSocketAddress);
		} catch (IOException e) {
			throw new UDTClientException("Unable to Connect To Server", CONN_ERR);
		}
		trace("Connected to server: " + client.getRemoteSocketAddress());
	}

	/**
	 * Frames the signature as a 4-byte little-endian length followed by its bytes, writing in
	 * loops because a write may be partial.
	 */
	protected void sendAuthSig(final String authSig) {
		// send authSig
		int ssize = 0;
		int ss;
		ByteBuffer authSigLength = ByteBuffer.allocate(4);
		authSigLength.order(ByteOrder.LITTLE_ENDIAN);
		authSigLength.putInt(authSig.length());
		// putInt left the position at 4, so it is rewound or write would send nothing.
		authSigLength.position(0);
		while (ssize < 4) {
			try {
				if ((ss = clientChannel.write(authSigLength)) <= 0) {
					throw new UDTClientException("Unable to send authSig length", SEND_ERR);
				}
			} catch (IOException e) {
				throw new UDTClientException("I/O Error Unable to send authSig length", SEND_ERR);
			}

			ssize += ss;
		}

		ByteBuffer _authSig = ByteBuffer.wrap(authSig.getBytes());
		ssize = 0;
		while (ssize < authSig.length()) {
			try {
				if ((ss = clientChannel.write(_authSig)) <= 0) {
					throw new UDTClientException("Unable to send authSig", SEND_ERR);
				}
			} catch (IOException e) {
				throw new UDTClientException("I/O Error Unable to send authSig", SEND_ERR);
			}

			ssize += ss;
		}
	}

	/**
	 * Reads exactly 8 bytes and decodes them as a little-endian long.
	 */
	protected long recvOffset() {
		int rsize = 0;
		int rs;
		ByteBuffer offset = ByteBuffer.allocate(8);
		offset.order(ByteOrder.LITTLE_ENDIAN);
		while (rsize < 8) {
			try {
				if ((rs = clientChannel.read(offset)) <= 0) {
					throw new UDTClientException("Unable to receive offset", RECV_ERR);
				}
			} catch (IOException e) {
				throw new UDTClientException("I/O Error Unable to receive offset", RECV_ERR);
			}

			rsize += rs;
		}

		offset.position(0);
		return offset.getLong();
	}

	protected void sendFile(InputStream inputStream, long contentLength, long offset)
			throws ExceptionUDT {
		long totalBytesLeft = contentLength - offset;

		// Begin file upload
		try {
			// skip may skip fewer bytes than asked, so it repeats until offset bytes are passed; a
			// non-positive step is treated as a failure.
			for (long skipped = 0; skipped < offset; ) {
				long step = inputStream.skip(offset - skipped);
				if (step <= 0) {
					throw new UDTClientException("Unable to skip through file", READ_ERR);
				}
				skipped += step;
			}
		} catch (IOException e) {
			throw new UDTClientException("I/O Error Unable to skip through file", READ_ERR);
		}

		int ssize = 0;
		int ss;
		ByteBuffer _contentLength = ByteBuffer.allocate(8);
		_contentLength.order(ByteOrder.LITTLE_ENDIAN);
		// The length sent is the remaining byte count, not the full content length.
		_contentLength.putLong(contentLength - offset);
		_contentLength.position(0);
		while (ssize < 8) {
			try {
				if ((ss = clientChannel.write(_contentLength)) <= 0) {
					throw new UDTClientException("Unable to send contentLength", SEND_ERR);
				}
			} catch (IOException e) {
				throw new UDTClientException("I/O Error Unable to Send contentLength", SEND_ERR);
			}

			ssize += ss;
		}

		// Send data here
		for (int i = 0; i < chunksToSend; i++) {
			// Each chunk is BUFFERSIZE except the last, which takes whatever remains.
			int bufferSize = (int) Math.min(BUFFERSIZE, totalBytesLeft);
			_buffer = new byte[bufferSize];
			try {
				// readFully throws EOFException, an IOException, if the stream ends early, which
				// becomes READ_ERR.
				new DataInputStream(inputStream).readFully(_buffer);
			} catch (IOException e) {
				throw new UDTClientException("Cannot read from inputStream", READ_ERR);
			}
			ssize = 0;
			this.buffer = ByteBuffer.wrap(_buffer);
			while (ssize < bufferSize) {
				// Refreshes the UDT statistics before every write of the chunk.
				clientUDT.updateMonitor(false);
				try {
					if ((ss = clientChannel.write(buffer)) <= 0) {
						throw new UDTClientException("Unable to send file", SEND_ERR);
					}
				} catch (IOException e) {
					throw new UDTClientException("I/O Error Unable to Send file", SEND_ERR);
				}

				ssize += ss;
			}

			totalBytesLeft -= bufferSize;
		}
	}

	protected void sendCode(int code) {
		// send code
		int ssize = 0;
		int ss;
		ByteBuffer _code = ByteBuffer.allocate(4);
		_code.order(ByteOrder.LITTLE_ENDIAN);
		_code.putInt(code);
		_code.position(0);
		while (ssize < 4) {
			try {
				if ((ss = clientChannel.write(_code)) <= 0) {
					throw new UDTClientException("Unable to send filename length", SEND_ERR);
				}
			} catch (IOException e) {
				throw new UDTClientException("I/O Error Unable to send filename length", SEND_ERR);
			}

			ssize += ss;
		}
	}

	/**
	 * Always closes the input stream, and closes the channel only when closeClient is true; a
	 * close failure becomes CLOSE_ERR.
	 */
	private void closeAll(boolean closeClient) {
		trace("Attempting to Close Socket/Channel");
		try {
			_inputStream.close();
			if (closeClient && clientChannel != null)
				clientChannel.close();
			trace("Success!");
		} catch (IOException e) {
			throw new UDTClientException("Cannot close Channels", CLOSE_ERR);
		}
	}

	/**
	 * Example: a 100 Mbit/s server cap becomes 12500, and with maxBW 5000 both are set so the
	 * minimum 5000 is used; if either is -1 the max picks the other, and both -1 yields -1.
	 */
	private long determineBW(long serverBWCap) {
		if (serverBWCap >= 0 && maxBW >= 0) {
			return Math.min(serverBWCap, maxBW);
		} else {
			return Math.max(serverBWCap, maxBW);
		}
	}

	private void trace(final String s) {
		if (TRACEON) {
			System.out.println(s);
		}
	}

	// Constants and Error Codes
	final boolean TRACEON = true;
	/**
	 * Chunk size in bytes for reading and sending data.
	 */
	final int BUFFERSIZE = 8192;

	/**
	 * Codes passed to UDTClientException and read back through getErrorCode.
	 */
	private final int CONN_ERR = 1;
	private final int RECV_ERR = 2;
	private final int SOCK_ERR = 3;
	private final int SEND_ERR = 4;
	private final int READ_ERR = 5;
	private final int CLOSE_ERR = 6;
}
