/*
 * Checks AudioApi against a MediaServiceStub that serves tracks from stubs/tracks.json, with one
 * AudioApi for account acme shared by every test. The tests cover typed and raw track metadata,
 * the exceptions for a missing format and an unknown track, typed and ids searches, and fetching
 * the RSS feed URL.
 */
package com.ixbenia.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ixbenia.model.AudioTrack;
import com.ixbenia.model.AudioTrackSearchPage;

import stub.MediaServiceStub;

public class AudioApiTest {

  static MediaServiceStub service;
  static AudioApi audio;

  @BeforeClass
  public static void startService() throws IOException {
    service = new MediaServiceStub(0, "key42", "stubs/tracks.json");
    audio = AudioApi.forAccount("http://localhost:" + service.getPort(), "acme", "key42");
  }

  @AfterClass
  public static void stopService() {
    service.stop();
  }

  @Test
  public void getTrackMetadataTyped() {
    AudioTrack track = audio.getTrackMetadata("t1");
    assertEquals("Morning Song", track.getTitle());
    assertEquals(2, track.getAssets().size());
    assertEquals("a1", track.getMainAsset().getAssetId());
    // The bitrate is a Long, so it is compared with Long.valueOf rather than an int literal.
    assertEquals(Long.valueOf(128), track.getMainAsset().getAudioBitrate());
    assertEquals("piano", track.getTags().get(1).getName());
  }

  @Test
  public void getTrackMetadataRawAndErrors() {
    assertTrue(audio.getTrackMetadata("t2", "xml").contains("<track_id>t2</track_id>"));
    try {
      // A null format is rejected with a VideoApiException, whose message carries the "VideoApi: "
      // prefix that its constructor adds.
      audio.getTrackMetadata("t1", null);
      fail("no format");
    } catch (VideoApiException expected) {
      assertTrue(expected.getMessage().startsWith("VideoApi: "));
    }
    try {
      audio.getTrackMetadata("t9", "json");
      fail("unknown track");
    } catch (AudioApiException expected) {
      // For an unknown track the 404 sits two causes down: AudioApiException wraps another
      // exception that wraps the HttpClientException.
      assertEquals(404, ((HttpClientException) expected.getCause().getCause()).getResponseCode());
    }
  }

  @Test
  public void searchTracks() {
    Map params = new HashMap();
    params.put("title", "Night");
    AudioTrackSearchPage page = audio.searchTracks(params);
    assertEquals(1, page.getPageInfo().getTotalEntries());
    assertEquals("t2", page.getTracks().get(0).getTrackId());
    assertEquals("electronic", page.getTracks().get(0).getTags().get(0).getName());
    // The ids format lists every track with a trailing newline after each, t1 before t2.
    assertEquals("t1\nt2\n", audio.searchTracks(new HashMap(), "ids"));
  }

  @Test
  public void tracksRssUrlGivesAFeed() {
    // The RSS URL is fetched with a plain HttpClient, and the feed must escape the & in the second
    // track's description as &amp;.
    String feed = new HttpClient().get(audio.getTracksRssUrl(new HashMap()));
    assertTrue(feed, feed.matches("(?s).*<rss version=\"2.0\">.*<item><title>Morning Song</title>.*"
        + "<item><title>Night Drive</title><description>Synths &amp; bass</description>.*"));
  }
}
