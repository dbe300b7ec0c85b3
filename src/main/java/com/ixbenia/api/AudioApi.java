/*
 * Wraps the audio track endpoints. Factories build an instance from explicit settings, a
 * properties file or a map. Each method builds a tracks URL, sends it through the shared HTTP
 * client, and turns JSON replies into AudioTrack or AudioTrackSearchPage objects with
 * JsonToPojoParser. HTTP failures pass through mediaApiException, which this class overrides so
 * callers receive audio-specific exception types.
 */
package com.ixbenia.api;

import com.ixbenia.model.AudioTrack;
import com.ixbenia.model.AudioTrackSearchPage;
import com.ixbenia.util.json.JsonToPojoParser;

import java.io.FileNotFoundException;
import java.util.Map;

/**
 * The AudioApi class is the factory for API service thread for audio operations
 */
public class AudioApi extends MediaApi {

  /**
   * Shared body spec, so a single track and each track in a search page map assets and tags the
   * same way.
   */
  private String trackBodySpec = 
      "{assets: List<com.ixbenia.model.AudioTrackAsset>, tags: List<com.ixbenia.model.Tag>}";

  private String fullTrackSpec = "com.ixbenia.model.AudioTrack " + trackBodySpec;

  private String trackSearchSpec = "com.ixbenia.model.AudioTrackSearchPage "
      + "{page_info: com.ixbenia.model.SearchPageInfo, tracks: List<com.ixbenia.model.AudioTrack> " + trackBodySpec + "}";

  /*
   Constructors
   */

  protected AudioApi(Map params) {
    this(params, false);
  }

  protected AudioApi(Map params, boolean requireLibrary) {
    super(params, requireLibrary);
  }

  /*
   Factory Methods (do not hit server)
    */

  /**
   * Get an AudioApi thread associated with a library
   *
   * @return AudioApi  -  an API thread that is used to access / operate on individual audio tracks
   */
  public static AudioApi forLibrary(String baseUrl, String accountId,
                                    String libraryId, String licenseKey) {
    return new AudioApi(create_settings_hash(baseUrl, accountId, libraryId, licenseKey), true);
  }

  /**
   * Get an AudioApi service for an account. The methods in this class will not handle
   * library-level operations. Instead, this thread can be used for activities that
   * work on an account level.
   *
   * @return AudioApi  -  an API thread that works on an account level
   */
  public static AudioApi forAccount(String baseUrl, String accountId, String licenseKey) {
    return new AudioApi(create_settings_hash(baseUrl, accountId, null, licenseKey), false);
  }

  /**
   * Both the file and the map factories use the one-argument constructor, so no library is
   * required.
   */
  public static AudioApi fromSettingsFile(String propertiesFilepath) throws FileNotFoundException {
    return new AudioApi(settings_file_path_to_hash(propertiesFilepath));
  }

  public static AudioApi fromProps(Map props) {
    return new AudioApi(props);
  }

  /**
   * Get the metadata for a track, given its ID and desired format.
   *
   * @param id     Track ID (per API reference)
   * @param format one of "xml" or "json"
   * @return Track metadata as XML or JSON
   */
  public String getTrackMetadata(String id, String format) {
    // A null format throws before any request is sent. The reply is fetched from
    // tracks/<id>.<format> with view auth parameters.
    if (format == null)
      throw new VideoApiException("getTrackMetadata: you must provide a format (xml or json).");
    try {
      return getHttp().get(createUrl("tracks/" + id + "." + format), addViewAuthParam());
    } catch (HttpClientException e) {
      throw audioApiException(e);
    }
  }

  /**
   * Get the metadata for a track, given its ID.
   *
   * @param id ID for the asset
   * @return AudioTrack instance, maps the JSON to params and children.
   */
  public AudioTrack getTrackMetadata(String id) {
    return (AudioTrack)
        (new JsonToPojoParser(fullTrackSpec)).
            parse(getTrackMetadata(id, "json"));
  }


  /**
   * Create a feed of a track search. You could pass the result to a feed reader.
   */
  public String getTracksRssUrl(Map params) {
    // Only builds the search URL with format rss; no request is made.
    return createTrackSearchUrl(params, "rss");
  }

  /**
   * Search for tracks.
   *
   * @param params The search parameters
   * @param format json, xml, ids
   * @return search results
   */
  public String searchTracks(Map params, String format) {
    try {
      return getHttp().get(createTrackSearchUrl(params, format));
    } catch (HttpClientException e) {
      throw audioApiException(e);
    }
  }

  /**
   * Search for tracks.
   *
   * @param params The search parameters
   * @return search results
   */
  public AudioTrackSearchPage searchTracks(Map params) {
    return (AudioTrackSearchPage)
        (new JsonToPojoParser(trackSearchSpec).parseObject(searchTracks(params, "json")));
  }


  /**
   * Create a URL for track search.
   *
   * @param params
   * @param format
   * @return
   */
  protected String createTrackSearchUrl(Map params, String format) {
    return createSearchUrl("tracks", params, format);
  }

  /**
   * Used by the catch blocks; it delegates to the overridden mediaApiException below.
   */
  protected RuntimeException audioApiException(RuntimeException cause) {
    return mediaApiException(cause);
  }

  @Override
  protected RuntimeException mediaApiException(RuntimeException parent) {
    // The parent's result is thrown and caught again only so the catch clauses can sort it by
    // type. A media authentication failure becomes the audio auth type, and an AudioApiException
    // is returned as is. A result of none of these types escapes the throw, so this method throws
    // it rather than returning it.
    RuntimeException superResponse = super.mediaApiException(parent);
    try {
      throw superResponse;
    } catch (MediaApiAuthenticationFailedException e) {
      // specialize the exception so that API clients can catch it
      return new AudioApiAuthenticationFailedException(e);
    }
    catch (AudioApiException e) {
      // Already audio-specific, so it is returned unchanged rather than wrapped twice.
      return e;
    }
    catch(MediaApiException e) {
      // Any other media error is wrapped, keeping the original as its cause.
      return new AudioApiException(e);
    }
  }

}
