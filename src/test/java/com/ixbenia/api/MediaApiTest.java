/*
 * Tests MediaApi's shared behaviour through AlbumApi and AudioApi against one MediaServiceStub
 * with key key42. The tests cover URL building from the factories and from a properties file,
 * reuse of a cached token until it expires, refusal of a wrong license key, and how failures map
 * to the album and audio exception types.
 */
package com.ixbenia.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stub.MediaServiceStub;

public class MediaApiTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  static MediaServiceStub service;
  static String baseUrl;

  @BeforeClass
  public static void startService() throws IOException {
    service = new MediaServiceStub(0, "key42", "stubs/tracks.json");
    baseUrl = "http://localhost:" + service.getPort();
  }

  @AfterClass
  public static void stopService() {
    service.stop();
  }

  @Test
  public void settingsFromFactoriesAndFiles() throws IOException {
    // With a library the path gains /libraries/l after the account; without one, as for the audio
    // API below, the relative part follows the account directly.
    assertEquals("http://h/accounts/a/libraries/l/albums.xml",
        AlbumApi.forLibrary("http://h", "a", "l", "k").createUrl("albums.xml"));
    assertEquals("http://h/accounts/a/tracks.rss", AudioApi.forAccount("http://h", "a", "k").createUrl("tracks.rss"));
    try {
      // A null library on forLibrary is rejected by MediaApi's requireLibrary check.
      AlbumApi.forLibrary("http://h", "a", null, "k");
      fail("a library API without a library");
    } catch (MediaApiException expected) {
    }
    File settings = folder.newFile("media.properties");
    FileWriter writer = new FileWriter(settings);
    // The property keys are the same ones create_settings_hash uses, so a file and the factories
    // give equivalent settings.
    writer.write("base_url=" + baseUrl + "\naccount_id=acme\nlibrary_id=lib1\nlicense_key=key42\n");
    writer.close();
    AudioApi audio = AudioApi.fromSettingsFile(settings.getPath());
    assertEquals(baseUrl + "/accounts/acme/libraries/lib1/tracks/t1.json", audio.createUrl("tracks/t1.json"));
    // An empty ids reply shows that the file's license key authenticated and that the library path
    // was served.
    assertEquals("", audio.searchTracks(new HashMap(), "ids"));
  }

  @Test
  public void cachedTokenIsReusedUntilItExpires() {
    // Seeds the view-token cache for account reuse; the name view.reuse matches the kind + "." +
    // account_id name that authenticate builds.
    AuthToken token = new AuthToken("view.reuse", "key42");
    token.renew("abc123", 60);
    AlbumApi albums = AlbumApi.forAccount(baseUrl, "reuse", "key42");
    try {
      albums.searchAlbums(new HashMap(), "ids");
      fail("the cached token was not sent");
    } catch (AlbumApiException expected) {
      // The stub refuses abc123 with 401, which proves the cached token was sent instead of a
      // fresh one being fetched; the failure surfaces as AlbumApiException with the
      // HttpClientException as its direct cause.
      assertEquals(401, ((HttpClientException) expected.getCause()).getResponseCode());
    }
    // A duration of 0 leaves the cached token already expired, so the next search fetches a new
    // token from the stub, and that token starts with view.
    token.renew("abc123", 0);
    assertEquals("", albums.searchAlbums(new HashMap(), "ids"));
    assertTrue(new AuthToken("view.reuse", "key42").getToken().startsWith("view"));
  }

  @Test
  public void wrongLicenseKeyFailsAuthentication() {
    AudioApi audio = AudioApi.forAccount(baseUrl, "acme", "wrong1");
    AlbumApi albums = AlbumApi.forAccount(baseUrl, "acme", "wrong1");
    try {
      audio.searchTracks(new HashMap());
      fail();
    } catch (AudioApiAuthenticationFailedException expected) {
    }
    try {
      audio.getTrackMetadata("t1");
      fail();
    } catch (AudioApiAuthenticationFailedException expected) {
    }
    try {
      // An album call with a wrong key raises the generic MediaApiAuthenticationFailedException,
      // while the audio calls above raise their own AudioApiAuthenticationFailedException.
      albums.createAlbum(new HashMap<String, String>());
      fail();
    } catch (MediaApiAuthenticationFailedException expected) {
    }
  }

  @Test
  public void audioErrorMapping() {
    AudioApi audio = AudioApi.forAccount(baseUrl, "acme", "key42");
    IOException io = new IOException("refused");
    // audioApiException turns a 403 into the audio authentication failure.
    assertTrue(audio.audioApiException(new HttpClientException(io, 403)) instanceof AudioApiAuthenticationFailedException);
    RuntimeException serverError = audio.audioApiException(new HttpClientException(io, 500));
    // A 500 becomes a plain AudioApiException, with the HttpClientException two causes down.
    assertEquals(AudioApiException.class, serverError.getClass());
    assertEquals(HttpClientException.class, serverError.getCause().getCause().getClass());
    AudioApiException audioError = new AudioApiException("x");
    // An exception that is already an AudioApiException passes through mediaApiException
    // unchanged.
    assertSame(audioError, audio.mediaApiException(audioError));
    assertTrue(AlbumApi.forAccount(baseUrl, "acme", "key42").mediaApiException(new HttpClientException(io, 401))
        instanceof MediaApiAuthenticationFailedException);
  }
}
