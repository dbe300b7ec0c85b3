/*
 * Tests AuthToken's on-disk cache of service tokens. Each test's token name is suffixed with
 * System.nanoTime, so cache files left by other tests or earlier runs are not read. The tests
 * cover renewal and read-back by a new instance, zero start and duration without a file, the
 * 30-second early expiry, resetCache, dropping a corrupt file, signature validation, and the
 * constructor's argument checks.
 */
package com.ixbenia.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.FileWriter;
import java.io.IOException;

import org.junit.Test;

public class AuthTokenTest {

  private AuthToken token(String name) {
    return new AuthToken(name + System.nanoTime(), "key1");
  }

  @Test
  public void renewedTokenIsReadBackFromTheCacheFile() {
    AuthToken token = token("renew");
    assertTrue(token.isExpired());
    // renew trims the reply, so " abc123\n" is stored and returned as abc123.
    assertEquals("abc123", token.renew(" abc123\n", 60));
    AuthToken again = new AuthToken(token.getName(), "key1");
    assertEquals("abc123", again.getToken());
    assertEquals(60, again.getDuration());
    assertFalse(again.isExpired());
    // A token with the same name but a different license key finds no token in the cache.
    assertNull(new AuthToken(token.getName(), "key2").getToken());
  }

  @Test
  public void withoutACacheFileStartAndDurationAreZero() {
    AuthToken token = token("none");
    assertEquals(0, token.getStartTime());
    assertEquals(0, token.getDuration());
  }

  @Test
  public void tokenExpiresThirtySecondsBeforeItsDuration() {
    AuthToken token = token("expire");
    // With a 1-minute duration, a start 29 s ago leaves 31 s, more than the 30 s margin, so the
    // token is still valid.
    token.writeCache("abc123", 1, System.currentTimeMillis() - 29000);
    assertFalse(token.isExpired());
    token.writeCache("abc123", 1, System.currentTimeMillis() - 31000);
    // reset makes the instance forget what it has read, so isExpired rereads the second write,
    // which leaves only 29 s and is expired.
    token.reset();
    assertTrue(token.isExpired());
  }

  @Test
  public void resetCacheForgetsTheToken() {
    AuthToken token = token("reset");
    token.renew("abc123", 60);
    token.resetCache();
    AuthToken again = new AuthToken(token.getName(), "key1");
    assertNull(again.getToken());
    assertTrue(again.isExpired());
  }

  @Test
  public void unreadableCacheFileIsDropped() throws IOException {
    AuthToken token = token("bad");
    FileWriter writer = new FileWriter(token.getPath());
    writer.write("{not json");
    writer.close();
    assertNull(token.getToken());
    // An unparseable cache file yields a null token and is deleted.
    assertFalse(token.isCacheFilePresent());
  }

  @Test
  public void onlyLettersAndDigitsTogetherAreValid() {
    assertEquals("abc123", AuthToken.assertValid("abc123"));
    // Letters only, digits only, a hyphen and a lone blank are each rejected; a valid signature
    // needs both letters and digits and nothing else.
    for (String signature : new String[] {"abcdef", "123456", "abc-123", " "}) {
      try {
        AuthToken.assertValid(signature);
        fail(signature);
      } catch (MediaApiAuthenticationFailedException expected) {
      }
    }
  }

  @Test
  public void nameAndKeyAreRequired() {
    // An empty key, an empty name and a null key each raise MediaApiException.
    for (String[] args : new String[][] {{"name", ""}, {"", "key"}, {"name", null}}) {
      try {
        new AuthToken(args[0], args[1]);
        fail();
      } catch (MediaApiException expected) {
      }
    }
  }
}
