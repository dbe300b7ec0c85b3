/*
 * Keeps one authentication token in a JSON file in the system temp directory, named from the token
 * name and license key, so instances built with the same pair share it. The getters load the file
 * lazily whenever their field is null. renew validates a token, writes it with the current time,
 * then clears the fields so the next read comes from disk. isExpired compares elapsed time with
 * the stored duration.
 */
package com.ixbenia.api;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AuthToken handles access to the cached authentication token
 */

public class AuthToken {

  private String name, licenseKey;
  private String token;
  private Integer durationInMinutes;
  private Long startTime;
  private String tokenFileDir;

  public AuthToken(String name, String licenseKey) {
    this.name = name;
    this.licenseKey = licenseKey;
    tokenFileDir = System.getProperty("java.io.tmpdir");
    if (licenseKey == null || licenseKey.length() == 0) {
        throw new MediaApiException("licenseKey cannot be null or blank.");
    }
    if (name == null || name.length() == 0) {
        throw new MediaApiException("AuthToken: name cannot be null or blank.");
    }
  }

  public String getName() {
    return name;
  }

  public String getTokenFileDir() {
    return tokenFileDir;
  }

  public String getPath() {
    return getTokenFileDir() + "/video_api.java." + name + "." + this.licenseKey + ".json";
  }

  protected void loadCache() {
    // Clearing first means a missing or unreadable file leaves all three fields null rather than
    // holding stale values.
    reset();
    if (!isCacheFilePresent())
      return;
    boolean okay = true;
    try {
      String contents = readCacheFileContents();
      JSONObject props = new JSONObject(contents);
      token = props.getString("token");
      // resetCache stores the token as JSON null. It may read back as the string "null", which is
      // treated as no token.
      if ("null".equals(token))
        token = null;
      durationInMinutes = props.getInt("duration_in_minutes");
      startTime = props.getLong("start_time");
    } catch (Throwable t) {
      // got something, but it could not be parsed. It must be a bad file.
      File tokenFile = new File(getPath());
      // Any read or parse failure deletes the file, so the next load starts from an absent cache.
      tokenFile.delete();
      reset();
    }
  }

  protected String readCacheFileContents() {
    FileInputStream inputStream = null;
    try {
      inputStream = new FileInputStream(getPath());
    } catch (IOException fnf) {
      throw new RuntimeException(fnf);
    }

    StringBuffer builder = new StringBuffer();
    try {
      BufferedReader bufferedInput = new BufferedReader(new InputStreamReader(inputStream));
      String line = null;
      while ((line = bufferedInput.readLine()) != null) {
        builder.append(line);
      }
    } catch (Exception any) {
      throw new RuntimeException(any);
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException io) {
          throw new RuntimeException(io);
        }
      }
    }
    return builder.toString();
  }

  protected void writeCache(String token, int durationInMinutes, long startTime) {
    try {
      JSONObject json = new JSONObject();
      // A null token is written as JSON null, so the token key is always present when loadCache
      // reads it.
      json.put("token", token == null ? JSONObject.NULL : token);
      json.put("duration_in_minutes", durationInMinutes);
      json.put("start_time", startTime);
      writeFile(getPath(), json.toString());
    } catch (JSONException e) {
      throw new RuntimeException(e);
    }
  }

  protected void writeFile(String path, String contents) {
    FileWriter fileWriter = null;
    try {
      fileWriter = new FileWriter(path);
    } catch (IOException fnf) {
      throw new RuntimeException(fnf);
    }
    try {
      BufferedWriter out = new BufferedWriter(fileWriter);
      out.write(contents);
      out.close();
    } catch (IOException io) {
      throw new RuntimeException(io);
    }
    finally {
      if (fileWriter != null) {
        try {
          fileWriter.close();
        } catch (IOException iox) {
          throw new RuntimeException(iox);
        }
      }
    }
  }

  public String getToken() {
    if (null == token) {
      loadCache();
    }
    return token;
  }

  public long getStartTime() {
    if (null == startTime) {
      loadCache();
    }
    // No cached token leaves the field null; 0 is what resetCache stores for that case.
    return (startTime == null) ? 0 : startTime;
  }

  public int getDuration() {
    if (null == durationInMinutes) {
      loadCache();
    }
    return (durationInMinutes == null) ? 0 : durationInMinutes;
  }

  public boolean isExpired() {
    // Reading the token first also loads startTime from the cache, so the subtraction below uses
    // the cached start.
    if (getToken() == null)
      return true;
    long now = new Date().getTime();
    long elapsedMillis = now - startTime;
    // Adding 30 seconds before the whole-minute division makes the token count as expired once the
    // duration minus 30 seconds has passed. With 60 minutes, 59 min 30 s gives 3570 + 30 = 3600 s,
    // which is 60 minutes and expired; 59 min 29 s gives 59 minutes and is not expired.
    long elapsedSeconds = (elapsedMillis / 1000) + 30;
    long elapsedMinutes = elapsedSeconds / 60;
    return (elapsedMinutes >= getDuration());
  }

  public String renew(String token, int durationInMinutes) {
    // if token is legit, write cache file, reset & return
    writeCache(AuthToken.assertValid(token), durationInMinutes, new Date().getTime());
    // Clearing the fields forces getToken to reload, so the returned value is the one read back
    // from the file just written.
    reset();
    return getToken();
  }

  public static String assertValid(String signature) {
    // A null signature throws NullPointerException here. Surrounding whitespace is trimmed, and
    // the trimmed value is what is returned and stored.
    String stripped = signature.trim();
    if (stripped.length() == 0) {
      throw new MediaApiAuthenticationFailedException(stripped);
    }
    // if it does not contain a mix of only numbers and letters, then die
    boolean seenLetter = false, seenNumber = false, seenOther = false;
    for (int pos = 0; pos < stripped.length(); pos++) {
      char c = stripped.charAt(pos);
      seenLetter = seenLetter || Character.isLetter(c);
      seenNumber = seenNumber || Character.isDigit(c);
      seenOther = seenOther || (!Character.isLetter(c) && !Character.isDigit(c));
    }
    // Requires at least one letter, at least one digit and nothing else: "abc123" passes, while
    // "abcdef" or "abc-123" throw.
    if (seenLetter && seenNumber && !seenOther) {
      return stripped;
    } else {
      throw new MediaApiAuthenticationFailedException(stripped);
    }

  }

  protected void reset() {
    token = null;
    durationInMinutes = null;
    startTime = null;
  }

  public void resetCache() {
    writeCache(null, 0, 0);
  }

  public boolean isCacheFilePresent() {
    File cache = new File(getPath());
    return cache.exists();
  }

}
