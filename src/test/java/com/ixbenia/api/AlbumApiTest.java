/*
 * Exercises AlbumApi against a MediaServiceStub that is started once per class on a free port with
 * license key key42. Before each test a new AlbumApi is made for a fresh account name, so albums
 * created in one test never show up in another test's searches. The tests cover album creation,
 * raw searches in json, xml and ids formats, typed search pages, page-by-page and album-by-album
 * iteration with early stop, and deletion with its 404 on repeat.
 */
package com.ixbenia.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ixbenia.model.Album;
import com.ixbenia.model.AlbumSearchPage;
import com.ixbenia.model.Tag;

import stub.MediaServiceStub;

public class AlbumApiTest {

  static final String KEY = "key42";
  static MediaServiceStub service;
  /**
   * Incremented before each test, so the accounts run albums0, albums1 and so on, keeping the
   * stub's album lists apart.
   */
  static int accounts;
  AlbumApi albums;

  @BeforeClass
  public static void startService() throws IOException {
    // Port 0 lets the system choose a free port, which baseUrl reads back through getPort.
    service = new MediaServiceStub(0, KEY, "stubs/tracks.json");
  }

  @AfterClass
  public static void stopService() {
    service.stop();
  }

  static String baseUrl() {
    return "http://localhost:" + service.getPort();
  }

  @Before
  public void newAccount() {
    albums = AlbumApi.forAccount(baseUrl(), "albums" + accounts++, KEY);
  }

  private String create(String title, String tags) {
    Map<String, String> params = new HashMap<String, String>();
    params.put("title", title);
    params.put("tags", tags);
    return albums.createAlbum(params);
  }

  /**
   * per_page is stored as an Integer, not a String, so the search calls must accept non-string
   * parameter values.
   */
  private Map perPage(int count) {
    Map params = new HashMap();
    params.put("per_page", count);
    return params;
  }

  @Test
  public void createAlbumReturnsTheNewAlbum() {
    String reply = create("Road Trip", "travel,summer");
    assertTrue(reply, reply.matches("(?s)<album>.*<title>Road Trip</title>.*<status>available</status>.*"));
    // A null parameter map gives an empty reply rather than an exception.
    assertEquals("", albums.createAlbum(null));
  }

  @Test
  public void searchAlbumsRaw() {
    create("Road Trip", "travel");
    create("Home", "family");
    Map params = new HashMap();
    params.put("title", "Road");
    assertTrue(albums.searchAlbums(params, "json").contains("\"title\":\"Road Trip\""));
    assertTrue(albums.searchAlbums(params, "xml").contains("<title>Road Trip</title>"));
    // The ids format puts one id per line, so the line count is the match count: one album for the
    // title filter Road, two with no filter.
    assertEquals(1, albums.searchAlbums(params, "ids").trim().split("\n").length);
    assertEquals(2, albums.searchAlbums(new HashMap(), "ids").trim().split("\n").length);
  }

  @Test
  public void searchAlbumsTyped() {
    create("Road Trip", "travel,summer");
    AlbumSearchPage page = albums.searchAlbums(new HashMap());
    assertEquals(1, page.getPageInfo().getTotalEntries());
    assertTrue(page.getPageInfo().getIsLastPage());
    Album album = page.getAlbums().get(0);
    assertEquals("Road Trip", album.getTitle());
    assertTrue(album.isAvailable());
    // Tags come back in the order they were given, so index 1 of "travel,summer" is summer.
    assertEquals("summer", ((Tag) album.getTags().get(1)).getName());
    assertEquals(32, album.getAlbumId().length());
  }

  @Test
  public void searchAlbumsEachPageWalksToTheLastPage() {
    for (int i = 0; i < 5; i++) {
      create("Album " + i, "");
    }
    final List<Integer> pages = new ArrayList<Integer>();
    Map params = perPage(2);
    albums.searchAlbumsEachPage(params, new AlbumApi.AlbumSearchPageAction() {
      public boolean processPage(AlbumSearchPage page) {
        pages.add(page.getPageInfo().getPageNumber());
        return true;
      }
    });
    // Five albums at two per page give pages 1, 2 and 3, the last holding a single album.
    assertEquals("[1, 2, 3]", pages.toString());
    // The page numbers must not leak into the caller's parameter map.
    assertFalse(params.containsKey("page"));
  }

  @Test
  public void searchAlbumsEachStopsWhenTheActionSaysSo() {
    for (int i = 0; i < 5; i++) {
      create("Album " + i, "");
    }
    final List<String> seen = new ArrayList<String>();
    albums.searchAlbumsEach(perPage(2), new AlbumApi.AlbumSearchAlbumAction() {
      public boolean processAlbum(Album album) {
        seen.add(album.getTitle());
        // Returning false after the third album stops the walk partway through page 2, so Album 3
        // and Album 4 are never passed in.
        return seen.size() < 3;
      }
    });
    assertEquals("[Album 0, Album 1, Album 2]", seen.toString());
  }

  @Test
  public void deleteAlbumRemovesIt() {
    create("Gone", "");
    String id = albums.searchAlbums(new HashMap(), "ids").trim();
    albums.deleteAlbum(id);
    // Once the only album is gone, the ids search returns the empty string, not a blank line.
    assertEquals("", albums.searchAlbums(new HashMap(), "ids"));
    try {
      albums.deleteAlbum(id);
      fail("deleted an unknown album");
    } catch (AlbumApiException expected) {
      // A repeat delete fails with an AlbumApiException whose direct cause is the
      // HttpClientException carrying 404.
      assertEquals(404, ((HttpClientException) expected.getCause()).getResponseCode());
    }
  }
}
