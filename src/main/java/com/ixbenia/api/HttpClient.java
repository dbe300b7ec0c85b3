/*
 * Sends HTTP requests through HttpURLConnection and returns the response body as a string. Every
 * path goes through createHttpConnection, which appends URL-encoded map parameters as a query
 * string, and then getInputStreamContents reads the reply. GET, PUT and DELETE share
 * getUrlContents. POST writes a body: form fields, a caller's stream, or a multipart file upload
 * with optional extra fields and progress callbacks. Failures after a connection exists become
 * HttpClientException carrying the response code, and a static flag shared by all instances turns
 * on tracing to standard output.
 */
package com.ixbenia.api;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <code>HttpClient</code> class for handling client requests
 *
 */
public class HttpClient {

  /**
   * Static, so switching tracing affects every HttpClient instance at once.
   */
  private static boolean traceOn = false;

  public static void setTraceOn(boolean traceOn) {
    HttpClient.traceOn = traceOn;
  }

  public static boolean isTraceOn() {
    return traceOn;
  }

  public String get(String url) throws HttpClientException {
    return get(url, new HashMap());
  }

  public String get(String url, Map params) throws HttpClientException {
    return getUrlContents(url, "GET", params);
  }

  public String put(String url, Map params) throws HttpClientException {
    return getUrlContents(url, "PUT", params);
  }

  public String delete(String url, Map params) throws HttpClientException {
    return getUrlContents(url, "DELETE", params);
  }

  public String post(String url, Map params) throws HttpClientException {
    // Here it's encoded as form fields.
    // To post as raw XML, use the other post method and your own content type:
    // post(url, "text/xml", new ByteArrayInputStream(...bytes...));

    String urlEncodedParams = createQueryString(params).replaceFirst("^\\?", "");
    // The leading "?" from createQueryString is cut off to form the body, so {a: "x y"} becomes
    // a=x+y. A null or empty map yields "", an empty body.
    return post(url, "application/x-www-form-urlencoded",
                new ByteArrayInputStream(urlEncodedParams.getBytes()));
  }

  public String post(String url, String contentType, InputStream content)
      throws HttpClientException {
    return post(url, null, contentType, content);
  }

  public String post(String url, Map params, String contentType, InputStream content)
      throws HttpClientException {
    trace("HttpClient.post: " + url);
    HttpURLConnection connection = null;
    try {
      // Here params, if any, go into the query string while content becomes the body. The body is
      // copied one byte at a time through buffers.
      connection = createHttpConnection(url, "POST", params);
      connection.setDoInput(true);
      connection.setDoOutput(true);
      connection.setUseCaches(false);
      connection.setRequestProperty("Content-Type", contentType);

      BufferedInputStream inputStream = new BufferedInputStream(content);
      BufferedOutputStream outputStream = new BufferedOutputStream(connection.getOutputStream());
      int octet;
      while ((octet = inputStream.read()) != -1) {
        outputStream.write(octet);
      }
      outputStream.flush();
      outputStream.close();

      return getInputStreamContents(connection.getInputStream());
    } catch (UnknownHostException unknownHost) {
        // UnknownHostException is caught before the general IOException, which it extends, so a
        // bad host carries no response code.
        throw new HttpClientException(unknownHost);
    } catch (IOException io) {
        // is there an exception to throw?
        if(connection == null){
            // The connection is null only if createHttpConnection failed, so there is no response
            // code to read.
            throw new RuntimeException(io);
        }
        try {
          // Reading the response code can itself fail, in which case that second error is thrown
          // as a RuntimeException.
          throw new HttpClientException(io, connection.getResponseCode());
        } catch (IOException io2) {
            throw new RuntimeException(io2);
        }
    }
  }


  /**
   * Not meant to be called directly. Will be called by the album/video/user classes when they post files to the service.
   * This method is used to POST a multipart upload of a file to the service.
   *
   * @param url         -  The API url that we will be posting to.
   * @param fieldName   -  The field name of the input element representing the file from the outside-in perspective
   * @param fileName    -  The file name of the file on the client machine
   * @param length      -  The number of bytes in the file.
   * @param inputStream -  An input stream to read to get the file's data.
   * @return the response from the api, essentially the asset id of the file
   * @throws HttpClientException
   */
  public String postMultipartFileUpload(String url, String fieldName, String fileName, int length,
                                        InputStream inputStream)
      throws HttpClientException {
    return postMultipartFileUpload(url, fieldName, fileName, length, inputStream, null);
  }

  public String postMultipartFileUpload(String url, String fieldName, String fileName, int length,
                                        InputStream inputStream, FileUploadProgressListener listener, Map fields)
      throws HttpClientException {
    return postMultipartFileUpload(url, fieldName, fileName, "", length, inputStream, listener, fields);
  }

  public String postMultipartFileUpload(String url, String fieldName, String fileName, int length,
                                        InputStream inputStream, FileUploadProgressListener listener)
      throws HttpClientException {
    return postMultipartFileUpload(url, fieldName, fileName, "", length, inputStream, listener, null);
  }

  public String postMultipartFileUpload(String url, String fieldName, String fileName,
                                        String contentType, int length,
                                        InputStream inputStream, FileUploadProgressListener listener, Map<String, String> fields)
      throws HttpClientException {

    trace("HttpClient.postMultipartFileUpload: " + url);
    final String hyphens = "--";
    // The boundary is twenty hyphens plus the current time in hexadecimal. Each delimiter adds two
    // more hyphens in front, and the closing one adds two after.
    final String boundary = "--------------------" + Long.toString(System.currentTimeMillis(), 16);
    final String newline = "\r\n";
    // Separator written before each extra field: CRLF, delimiter, CRLF.
    final byte[] boundaryBytesBeforeHeader = (newline + hyphens + boundary + newline).getBytes();
    // Closing delimiter, written once after the file bytes and any fields.
    final byte[] boundaryBytesAfterContent = (newline + hyphens + boundary + hyphens + newline).getBytes();
    int additionalParamsSize = 0;
    final StringBuffer header = new StringBuffer();
    header.append(hyphens + boundary);
    header.append(newline);
    header.append("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\""
                  + fileName + "\"");
    header.append(newline);
    // An empty contentType falls back to application/octet-stream; a null one throws
    // NullPointerException here.
    header.append("Content-Type: " + (contentType.length() > 0 ? contentType : "application/octet-stream"));
    header.append(newline + newline);
    // boundaryBytesBeforeHeader separates the additional fields
    final String fieldFormat = "Content-Disposition: form-data; name=\"%1$s\"\r\n\r\n%2$s";
    // This first pass only measures the fields, so the body size is known before any byte is sent.
    // The second pass below must format them identically.
    if (fields != null) {
      final Iterator i = fields.entrySet().iterator();
      while (i.hasNext()) {
          final Map.Entry aField = (Map.Entry) i.next();
          final String formattedParam = String.format(fieldFormat, aField.getKey(), aField.getValue());
          additionalParamsSize += formattedParam.getBytes().length;
      }
    }
    final byte[] headerBytes = header.toString().getBytes();
    // Total body size is the header, the file length, one separator per field, the closing
    // delimiter and the formatted fields. It must equal the bytes actually written, because the
    // connection is put in fixed-length streaming mode.
    final int totalContentLength =
        headerBytes.length
        + length
        + (fields != null ? (boundaryBytesBeforeHeader.length*fields.size()) : 0)
        + boundaryBytesAfterContent.length
        + additionalParamsSize;

    HttpURLConnection connection = null;
    try {
      connection = createHttpConnection(url, "POST");
        // Fixed-length mode has to be set before getOutputStream opens the connection. It lets the
        // body stream out instead of being buffered whole in memory.
        connection.setFixedLengthStreamingMode(totalContentLength);
      connection.setDoInput(true);
      connection.setDoOutput(true);
      connection.setUseCaches(false);
      connection.setRequestProperty("Accept", "*/*");
      connection.setRequestProperty("Content-Type","multipart/form-data; boundary=" + boundary);
      connection.setRequestProperty("Connection", "KeepAlive");
      connection.setRequestProperty("Cache-Control", "no-cache");

      BufferedOutputStream outputStream = new BufferedOutputStream(connection.getOutputStream());


      outputStream.write(headerBytes, 0, headerBytes.length);
      int octet;
      // A null listener gives frequency 0, and the listener != null check below keeps that 0 out
      // of the modulo.
      int listenerFrequency = listener == null ? 0 : listener.getFileUploadProgressFrequencyInBytes();
      long bytesTransferred = 0;
      long bytesRemaining = length;
      boolean isCancelled = false;
      InputStream inputStreamtoUse = new BufferedInputStream(inputStream);
      while (!isCancelled && (octet = inputStreamtoUse.read()) != -1) {
        outputStream.write(octet);
        bytesTransferred++;
        bytesRemaining--;
        // Callbacks fire when the remaining count is a multiple of the frequency: length 1000 with
        // frequency 100 calls back at 900, 800 and so on down to 0 remaining. Cancellation is
        // checked only at those points.
        if (listener != null && bytesRemaining % listenerFrequency == 0) {
          listener.onFileUploadProgress(bytesTransferred, bytesRemaining);
          isCancelled = listener.isFileUploadCancelled();
        }
      }

      // On cancellation the extra fields and closing delimiter are not written. The body is then
      // shorter than the fixed length, so closing the stream throws and no response is read.
      if (!isCancelled) {
         //additional fields go in-between the file content and boundaryBytesAfterContent
          if(fields != null) {
              final Iterator i = fields.entrySet().iterator();
              while (i.hasNext()) {
                  final Map.Entry aField = (Map.Entry) i.next();
                  outputStream.write(boundaryBytesBeforeHeader, 0, boundaryBytesBeforeHeader.length);
                  final String formattedParam = String.format(fieldFormat, aField.getKey(), aField.getValue());
                  final byte[] formattedParamBytes = formattedParam.getBytes();
                  outputStream.write(formattedParamBytes, 0, formattedParamBytes.length);
              }
          }
        outputStream.write(boundaryBytesAfterContent, 0, boundaryBytesAfterContent.length);
      }
      inputStreamtoUse.close();
      outputStream.flush();
      outputStream.close();

      String responseText = getInputStreamContents(connection.getInputStream());
      // Removes every newline in the reply, since getInputStreamContents adds a line separator
      // after each line.
      return responseText.replace("\n", ""); // the service adds a trailing newline
    }
    catch(UnknownHostException unknownHost){
        throw new HttpClientException(unknownHost);
    }
    catch (IOException io) {
      // is there an exception to throw?
        if(connection == null){
            throw new RuntimeException(io);
        }
        try {
          throw new HttpClientException(io, connection.getResponseCode());
        } catch (IOException io2) {
            throw new RuntimeException(io2);
        }
    }
  }

  public void downloadFile(String url, Map params, String localFileName)
      throws HttpClientException, FileNotFoundException {
    downloadFile(url, params, localFileName, null);
  }

  public void downloadFile(String url, Map params, String localFileName, FileDownloadProgressListener listener)
      throws HttpClientException, FileNotFoundException {
      trace("downloadFile: " + url);
    HttpURLConnection connection;
    int listenerFrequency = listener == null ? 0 : listener.getFileDownloadProgressFrequencyInBytes();
    try {
      // The file bytes are read from a connection to the URL with params in its query string.
      connection = createHttpConnection(url, "GET", params);
      BufferedInputStream inputStream = new BufferedInputStream(connection.getInputStream());
      BufferedOutputStream outputStream;
      try {
        outputStream = new BufferedOutputStream(new FileOutputStream(localFileName), 1024);
      } catch (IOException e) {
        inputStream.close();
        throw e;
      }
      int octet;
      try {
        long bytesTransferred = 0;
        // The remaining count is the same connection's reported content length.
        long bytesRemaining = connection.getContentLength();
        boolean isCancelled = false;
        while (!isCancelled && (octet = inputStream.read()) != -1) {
          outputStream.write(octet);
          bytesTransferred++;
          bytesRemaining--;
          // Same multiple-of-frequency rule as uploads, and cancellation is checked at the same
          // points.
          if (listener != null && bytesRemaining % listenerFrequency == 0) {
            listener.onFileDownloadProgress(bytesTransferred, bytesRemaining);
            isCancelled = listener.isFileDownloadCancelled();
          }
        }
      } finally {
        // Flushes and closes the local file and the input stream even when the copy fails.
        outputStream.flush();
        outputStream.close();
        inputStream.close();
      }
    } catch (UnknownHostException e) {
        throw new HttpClientException(e);
    } catch (IOException e) {
      throw new HttpClientException(e);
    }
  }

  public String createQueryString(Map params) {
    // Null or empty maps give "", so callers can append the result to any URL unchanged.
    if (params == null || params.keySet().size() == 0){
      return "";
    }
    
    List keys = new ArrayList(params.keySet());
    StringBuffer query = new StringBuffer("?");
    for (int index = 0; index < keys.size(); index++) {
      if (index != 0) { query.append("&");}
      String key = String.valueOf(keys.get(index));
      // Keys and values pass through String.valueOf, so a null value is sent as the text "null".
      // Both are UTF-8 URL-encoded and joined in keySet order, so {a: "1", b: "x y"} may give
      // ?a=1&b=x+y.
      String value = String.valueOf(params.get(key));
      try {
        query.append(URLEncoder.encode(key, "utf-8") + "=" + URLEncoder.encode(value, "utf-8"));
      } catch (UnsupportedEncodingException use) {
        throw new RuntimeException(use);
      }
    }
    return query.toString();
  }

  protected String getUrlContents(String url, String requestMethod, Map params)
      throws HttpClientException {
    HttpURLConnection connection = null;
    try {
      connection = createHttpConnection(url, requestMethod, params);
      trace("HttpClient.getUrlContents: " + url);
      // PUT sends no body, so an explicit zero Content-Length is set. Params travel in the query
      // string for every method here.
      if (requestMethod.equals("PUT")) {
        // calling methods shouldn't have to care
        connection.setRequestProperty("Content-Length", "0");
      }
      String result = getInputStreamContents(connection.getInputStream());
      trace("HttpClient.getUrlContents result: " + result);
      return result;
    } catch (UnknownHostException unknownHost) {
        throw new HttpClientException(unknownHost);
    } catch (IOException io) {
      // is there an exception to throw?
        if(connection == null){
            throw new RuntimeException(io);
        }
        try {
          throw new HttpClientException(io, connection.getResponseCode());
        } catch (IOException io2) {
            throw new RuntimeException(io2);
        }
    }
  }

  protected HttpURLConnection createHttpConnection(String urlString, String requestMethod)
      throws IOException {
    return createHttpConnection(urlString, requestMethod, new HashMap());
  }

  protected HttpURLConnection createHttpConnection(String urlString, String requestMethod, Map params)
      throws IOException {
    URL url = createUrl(urlString, params);
    // openConnection does not contact the server; the request goes out later, when a stream or
    // response value is read.
    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
    connection.setRequestMethod(requestMethod);
    return connection;
  }

  protected URL createUrl(String url) {
    return createUrl(url, null);
  }

  protected URL createUrl(String url, Map params) {
    try {
      String fullUrl = url + createQueryString(params);
      trace("HttpClient.createUrl: fullUrl=" + fullUrl);
      return new URL(fullUrl);
    } catch (MalformedURLException mue) {
        // A malformed address becomes HttpClientException, so callers see one exception type for
        // URL and transport errors.
        throw new HttpClientException(mue);
    }
  }

  protected String getInputStreamContents(InputStream inputStream) throws IOException {
    StringBuilder builder = new StringBuilder();
    BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
    String line = null;
    try {
      while ((line = in.readLine()) != null) {
        builder.append(line);
        // A platform line separator follows every line, including the last, so non-empty results
        // end with one.
        builder.append(System.getProperty("line.separator"));
      }
    } finally {
      // Closing the reader also closes the connection's input stream, even if reading fails.
      in.close();
    }
    return builder.toString();
  }

  protected void trace(String msg) {
    if (isTraceOn())
      System.out.println(msg);
  }
}
