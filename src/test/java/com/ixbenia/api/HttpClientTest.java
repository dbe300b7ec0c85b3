/*
 * Tests HttpClient against an in-process HttpServer on a free port whose handler echoes the
 * request method, raw query and body, and records the Content-Type and body for the assertions.
 * The /file path serves the 1000-byte array only when the query is exactly sig=s1 and answers 403
 * otherwise; /missing answers 404. The tests cover query encoding, tracing, form and stream posts,
 * multipart uploads with progress and cancel, downloads with progress and cancel, and exceptions
 * that carry the response code.
 */
package com.ixbenia.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class HttpClientTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private HttpServer server;
  private String url;
  private HttpClient http = new HttpClient();
  /**
   * Filled in startServer with (byte) i, so a byte's value depends on its offset and any misplaced
   * or missing data shows up in the array comparisons.
   */
  private byte[] file = new byte[1000];
  private String contentType;
  private byte[] body;
  /**
   * Counted by the handler so the download test can check that only one request is made.
   */
  private int requests;

  @Before
  public void startServer() throws IOException {
    for (int i = 0; i < file.length; i++) {
      file[i] = (byte) i;
    }
    server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
    // Answers the method, the query and the body; /file needs sig=s1 and /missing is not found.
    server.createContext("/", new HttpHandler() {
      public void handle(HttpExchange exchange) throws IOException {
        requests++;
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        body = readAll(exchange.getRequestBody());
        byte[] reply = path.equals("/file") ? file
            : (exchange.getRequestMethod() + " " + query + " " + new String(body) + "\n").getBytes();
        // /missing wins first with 404; /file with any query other than exactly sig=s1 gets 403;
        // every other request gets 200.
        int code = path.equals("/missing") ? 404 : path.equals("/file") && !"sig=s1".equals(query) ? 403 : 200;
        // For error codes a length of -1 tells HttpServer that no body follows.
        exchange.sendResponseHeaders(code, code == 200 ? reply.length : -1);
        OutputStream out = exchange.getResponseBody();
        out.write(code == 200 ? reply : new byte[0]);
        out.close();
      }
    });
    server.start();
    url = "http://localhost:" + server.getAddress().getPort();
  }

  @After
  public void stopServer() {
    server.stop(0);
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    for (int b; (b = in.read()) != -1; ) {
      bytes.write(b);
    }
    return bytes.toByteArray();
  }

  /**
   * A LinkedHashMap keeps the pairs in insertion order, so the expected query strings have a fixed
   * order.
   */
  private static Map params(String... pairs) {
    Map params = new LinkedHashMap();
    for (int i = 0; i < pairs.length; i += 2) {
      params.put(pairs[i], pairs[i + 1]);
    }
    return params;
  }

  @Test
  public void methodsSendTheirQueryParameters() {
    // A space is encoded as + and a null value is sent as the text null; a call without parameters
    // sends no query, which the handler prints as null.
    assertEquals("GET a=x+y&b=null \n", http.get(url + "/q", params("a", "x y", "b", null)));
    assertEquals("GET null \n", http.get(url + "/q"));
    assertEquals("PUT a=1 \n", http.put(url + "/q", params("a", "1")));
    assertEquals("DELETE a=1 \n", http.delete(url + "/q", params("a", "1")));
    // createQueryString adds the leading ?, encodes é as its UTF-8 bytes %C3%A9 and & as %26, and
    // returns the empty string for a null map.
    assertEquals("?a=x+y&%C3%A9=%26", http.createQueryString(params("a", "x y", "\u00e9", "&")));
    assertEquals("", http.createQueryString(null));
  }

  @Test
  public void tracingPrintsTheUrls() {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // System.out is swapped before tracing is turned on, so the trace goes into printed; the
    // finally block turns the static flag off and restores System.out even if the request fails.
    System.setOut(new PrintStream(printed, true));
    HttpClient.setTraceOn(true);
    try {
      new HttpClient().get(url + "/q", params("a", "1"));
    } finally {
      HttpClient.setTraceOn(false);
      System.setOut(out);
    }
    assertTrue(printed.toString().contains("HttpClient.createUrl: fullUrl=" + url + "/q?a=1"));
  }

  @Test
  public void postsFormFieldsAndStreams() {
    // A form post puts its fields in a url-encoded body and sends no query.
    assertEquals("POST null a=1&b=x+y\n", http.post(url + "/q", params("a", "1", "b", "x y")));
    assertEquals("application/x-www-form-urlencoded", contentType);
    // With a stream, the parameters go in the query, the stream becomes the body, and the given
    // content type is sent.
    assertEquals("POST n=2 <x/>\n", http.post(url + "/q", params("n", "2"), "text/xml",
        new ByteArrayInputStream("<x/>".getBytes())));
    assertEquals("text/xml", contentType);
    assertEquals("POST null \n", http.post(url + "/q", new HashMap()));
  }

  /**
   * Serves as both the upload and the download listener, logging done/remaining every 250 bytes
   * and reporting cancelled whenever cancel is set.
   */
  private static class Progress implements FileUploadProgressListener, FileDownloadProgressListener {
    List<String> calls = new ArrayList<String>();
    boolean cancel;

    public int getFileUploadProgressFrequencyInBytes() {
      return 250;
    }

    public void onFileUploadProgress(long done, long remaining) {
      calls.add(done + "/" + remaining);
    }

    public boolean isFileUploadCancelled() {
      return cancel;
    }

    public int getFileDownloadProgressFrequencyInBytes() {
      return 250;
    }

    public void onFileDownloadProgress(long done, long remaining) {
      calls.add(done + "/" + remaining);
    }

    public boolean isFileDownloadCancelled() {
      return cancel;
    }
  }

  @Test
  public void multipartUploadSendsHeaderFileFieldsAndBoundary() {
    Progress progress = new Progress();
    String reply = http.postMultipartFileUpload(url + "/up", "file", "a.bin", "", file.length,
        new ByteArrayInputStream(file), progress, params("title", "T"));
    // 1000 bytes at 250-byte steps give four reports, and in each one done plus remaining is 1000.
    assertEquals("[250/750, 500/500, 750/250, 1000/0]", progress.calls.toString());
    // The boundary is taken from the multipart Content-Type header; the 9 skips the text
    // "boundary=".
    String boundary = contentType.substring(contentType.indexOf("boundary=") + 9);
    String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.bin\"\r\n"
        + "Content-Type: application/octet-stream\r\n\r\n";
    String tail = "\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"title\"\r\n\r\nT"
        + "\r\n--" + boundary + "--\r\n";
    // The body's length must equal head, file and tail exactly: file part first, then the title
    // field, then the closing boundary with its two trailing dashes.
    assertEquals(head.length() + file.length + tail.length(), body.length);
    assertEquals(head, new String(body, 0, head.length()));
    byte[] sent = new byte[file.length];
    System.arraycopy(body, head.length(), sent, 0, file.length);
    assertArrayEquals(file, sent);
    assertEquals(tail, new String(body, head.length() + file.length, tail.length()));
    assertTrue(reply.startsWith("POST null --" + boundary));
    assertTrue(!reply.contains("\n"));
  }

  @Test
  public void multipartHeaderIsCountedInBytes() {
    // The filename é.bin contains a character that takes two bytes in UTF-8; the header must still
    // arrive whole, which holds only if its length is counted in bytes rather than characters.
    http.postMultipartFileUpload(url + "/up", "file", "\u00e9.bin", 3, new ByteArrayInputStream(new byte[3]));
    assertTrue(new String(body).contains("filename=\"\u00e9.bin\"\r\nContent-Type: application/octet-stream\r\n\r\n"));
  }

  @Test
  public void cancelledUploadDoesNotComplete() {
    Progress progress = new Progress();
    progress.cancel = true;
    try {
      // Cancel is already set, so the upload stops after the first 250-byte report and throws a
      // RuntimeException instead of returning a reply.
      http.postMultipartFileUpload(url + "/up", "file", "a.bin", file.length, new ByteArrayInputStream(file), progress);
      fail("a cancelled upload completed");
    } catch (RuntimeException expected) {
      assertEquals("[250/750]", progress.calls.toString());
    }
  }

  @Test
  public void downloadFollowsItsParameters() throws IOException {
    File local = new File(folder.getRoot(), "down.bin");
    Progress progress = new Progress();
    http.downloadFile(url + "/file", params("sig", "s1"), local.getPath(), progress);
    assertArrayEquals(file, Files.readAllBytes(local.toPath()));
    assertEquals("[250/750, 500/500, 750/250, 1000/0]", progress.calls.toString());
    // A single request shows that the download sends its parameters, including the sig=s1 that
    // /file requires, with the download itself.
    assertEquals(1, requests);
  }

  @Test
  public void cancelledDownloadStopsEarly() throws IOException {
    File local = new File(folder.getRoot(), "down.bin");
    Progress progress = new Progress();
    progress.cancel = true;
    http.downloadFile(url + "/file", params("sig", "s1"), local.getPath(), progress);
    // The cancel takes effect after the first 250-byte chunk, leaving a 250-byte partial file and
    // one progress report.
    assertEquals(250, local.length());
    assertEquals("[250/750]", progress.calls.toString());
  }

  @Test
  public void failuresCarryTheResponseCode() {
    try {
      http.get(url + "/missing");
      fail();
    } catch (HttpClientException expected) {
      assertEquals(404, expected.getResponseCode());
    }
    try {
      // A host in the reserved .invalid domain never resolves; both this failure and a URL without
      // a scheme surface as HttpClientException.
      http.get("http://no-such-host.invalid/");
      fail();
    } catch (HttpClientException expected) {
    }
    try {
      http.get("no-scheme");
      fail();
    } catch (HttpClientException expected) {
    }
  }
}
