/*
 * Base of the album and audio APIs. Holds the settings (base_url, account_id, library_id,
 * license_key), builds account or library URLs, and signs requests with view or update tokens.
 * Tokens are asked of the service with the license key and cached on disk by AuthToken until they
 * expire. Service errors are mapped by mediaApiException, which subclasses may specialize.
 */
package com.ixbenia.api;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public abstract class MediaApi {

  /**
   * How long a token fetched from the service is reused.
   */
  protected static final int TOKEN_DURATION_IN_MINUTES = 60;

  private static HttpClient http = new HttpClient();

  private Map settings;

  protected MediaApi(Map params, boolean requireLibrary) {
    if (requireLibrary && params.get("library_id") == null) {
      throw new MediaApiException("a library_id is required.");
    }
    settings = params;
  }

  protected static Map create_settings_hash(String baseUrl, String accountId, String libraryId,
                                            String licenseKey) {
    Map settings = new HashMap();
    settings.put("base_url", baseUrl);
    settings.put("account_id", accountId);
    if (libraryId != null) {
      settings.put("library_id", libraryId);
    }
    settings.put("license_key", licenseKey);
    return settings;
  }

  protected static Map settings_file_path_to_hash(String path) throws FileNotFoundException {
    Properties settings = new Properties();
    FileInputStream inputStream = new FileInputStream(path);
    try {
      settings.load(inputStream);
      inputStream.close();
    } catch (IOException io) {
      throw new MediaApiException(io);
    }
    return settings;
  }

  protected HttpClient getHttp() {
    return http;
  }

  protected String getAccountUrl() {
    return settings.get("base_url") + "/accounts/" + settings.get("account_id");
  }

  protected String createUrl(String relative) {
    Object libraryId = settings.get("library_id");
    return getAccountUrl() + (libraryId == null ? "" : "/libraries/" + libraryId) + "/" + relative;
  }

  protected String createSearchUrl(String type, Map params, String format) {
    Map query = new HashMap(params);
    query.putAll(addViewAuthParam());
    return createUrl(type + "." + format) + getHttp().createQueryString(query);
  }

  protected String authenticateForView() {
    return authenticate("view");
  }

  protected String authenticateForUpdate() {
    return authenticate("update");
  }

  /**
   * Returns the cached token of this kind while it is valid, else asks the service for a new one.
   */
  protected String authenticate(String kind) {
    String licenseKey = (String) settings.get("license_key");
    AuthToken token = new AuthToken(kind + "." + settings.get("account_id"), licenseKey);
    if (!token.isExpired()) {
      return token.getToken();
    }
    Map params = new HashMap();
    params.put("license_key", licenseKey);
    try {
      String reply = getHttp().get(getAccountUrl() + "/" + kind + "_token", params);
      return token.renew(reply, TOKEN_DURATION_IN_MINUTES);
    } catch (RuntimeException e) {
      throw mediaApiException(e);
    }
  }

  protected Map addViewAuthParam() {
    Map params = new HashMap();
    params.put("signature", authenticateForView());
    return params;
  }

  protected Map addUpdateAuthParam() {
    Map params = new HashMap();
    params.put("signature", authenticateForUpdate());
    return params;
  }

  /**
   * Maps a failure to the API's exception types: a refused request (401 or 403) is an
   * authentication failure, a MediaApiException stays as it is, anything else is wrapped.
   */
  protected RuntimeException mediaApiException(RuntimeException parent) {
    if (parent instanceof HttpClientException) {
      int responseCode = ((HttpClientException) parent).getResponseCode();
      if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED
          || responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
        return new MediaApiAuthenticationFailedException(parent);
      }
    }
    if (parent instanceof MediaApiException) {
      return parent;
    }
    return new MediaApiException(parent);
  }
}
