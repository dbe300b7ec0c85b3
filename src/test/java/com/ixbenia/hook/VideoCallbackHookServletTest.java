/*
 * Starts an embedded Jetty server on a port the system picks, serves the web application from
 * src/main/webapp on it, and sends GET requests to its /hook path, checking the JSON that comes
 * back. Each request goes through call, which always sends vid v1 and title T ahead of the test's
 * own pairs. assertEcho then checks that the reply names the expected method and carries those two
 * fields back. The tests cover the actions create, update, delete, error and test, the
 * asset_action branch of update, the reply's content type, and the server error for a missing or
 * unknown action. The server and its URL are static, set once before all tests and stopped after
 * them.
 */
package com.ixbenia.hook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jetty.server.NetworkConnector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ixbenia.api.HttpClient;
import com.ixbenia.api.HttpClientException;

public class VideoCallbackHookServletTest {

  static Server server;
  static String url;

  @BeforeClass
  public static void startJetty() throws Exception {
    server = new Server(0);
    server.setHandler(new WebAppContext("src/main/webapp", "/"));
    server.start();
    // The port is only known once the server has started, so it is read back from the first
    // connector rather than taken from the 0 given to the constructor.
    url = "http://localhost:" + ((NetworkConnector) server.getConnectors()[0]).getLocalPort() + "/hook";
  }

  @AfterClass
  public static void stopJetty() throws Exception {
    server.stop();
  }

  private static JSONObject call(String... pairs) {
    // A LinkedHashMap keeps the query parameters in insertion order. A pair whose key is vid or
    // title replaces the default.
    Map params = new LinkedHashMap();
    params.put("vid", "v1");
    params.put("title", "T");
    // Pairs are read two at a time, so an odd count fails at pairs[i + 1] with
    // ArrayIndexOutOfBoundsException.
    for (int i = 0; i < pairs.length; i += 2) {
      params.put(pairs[i], pairs[i + 1]);
    }
    return new JSONObject(new HttpClient().get(url, params));
  }

  private static void assertEcho(String method, JSONObject json) {
    assertEquals(method, json.getString("method"));
    assertEquals("v1", json.getString("vid"));
    assertEquals("T", json.getString("title"));
  }

  @Test
  public void createEchoesTheCustomFields() {
    JSONObject json = call("action", "create", "color", "red");
    assertEcho("createVideo", json);
    assertEquals("red", json.getString("color"));
  }

  @Test
  public void updateReachesTheVideoOrAssetMethod() {
    JSONObject json = call("action", "update", "status", "available", "size", "big");
    assertEcho("updateVideo", json);
    assertEquals("available", json.getString("status"));
    assertEquals("big", json.getString("size"));
    // With asset_action set, the expected method is the asset action plus Asset (create gives
    // createAsset) instead of updateVideo.
    for (String assetAction : new String[] {"create", "update", "delete"}) {
      json = call("action", "update", "asset_action", assetAction, "asset_id", "a1", "video_format_name", "mp4");
      assertEcho(assetAction + "Asset", json);
      assertEquals("a1", json.getString("asset_id"));
      assertEquals("mp4", json.getString("video_format_name"));
    }
  }

  @Test
  public void deleteErrorAndTest() {
    assertEcho("deleteVideo", call("action", "delete"));
    JSONObject json = call("action", "error", "error_id", "e7", "error_message", "bad source");
    assertEcho("error", json);
    assertEquals("e7", json.getString("error_id"));
    assertEquals("bad source", json.getString("error_message"));
    assertEcho("test", call("action", "test"));
  }

  @Test
  public void echoIsServedAsJson() throws Exception {
    // A plain URLConnection is used so the Content-Type header can be read. The title is an
    // encoded <b> tag, and the reply must still be application/json.
    assertEquals("application/json", new URL(url + "?action=test&title=%3Cb%3E").openConnection().getContentType());
  }

  @Test
  public void missingOrUnknownActionIsAServerError() {
    // The empty array sends only the default vid and title, so there is no action; rename is an
    // action the servlet doesn't know.
    for (String[] params : new String[][] {{}, {"action", "rename"}}) {
      try {
        call(params);
        // The message carries the pair count, 0 or 2, to tell the two cases apart.
        fail("answered " + params.length);
      } catch (HttpClientException expected) {
        // A 500 reply is expected to reach the test as an HttpClientException that holds the
        // status code.
        assertEquals(500, expected.getResponseCode());
      }
    }
  }
}
