/*
 * Checks how JsonToPojoParser turns a type spec and a JSON string into model objects. A spec is a
 * class name or List<class name>, optionally followed by a brace body that maps JSON keys to the
 * spec of their values, and these bodies can nest. The tests cover number conversion, main-asset
 * lookup, lists that end up as maps, null values, nested specs, list specs, and the
 * ParserException cases for bad specs, unknown classes and values that don't fit.
 */
package com.ixbenia.util.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.ixbenia.model.AudioTrack;
import com.ixbenia.model.AudioTrackSearchPage;
import com.ixbenia.model.Video;

public class JsonToPojoParserTest {

  /**
   * The body maps the JSON keys assets and tags to lists of AudioTrackAsset and Tag.
   */
  private static final String TRACK_SPEC = "com.ixbenia.model.AudioTrack "
      + "{assets: List<com.ixbenia.model.AudioTrackAsset>, tags: List<com.ixbenia.model.Tag>}";

  @Test
  public void parsesATrackWithAssetsAndTags() {
    AudioTrack track = (AudioTrack) new JsonToPojoParser(TRACK_SPEC).parse("{\"track_id\": \"t1\", "
        + "\"title\": \"Song\", \"duration\": 240, \"hits_count\": 12, \"hidden\": null, \"assets\": ["
        + "{\"id\": \"a0\", \"is_main_asset\": false, \"size\": 10},"
        + "{\"id\": \"a1\", \"is_main_asset\": true, \"size\": 3000000000, \"audio_bitrate\": 128}],"
        + "\"tags\": [{\"name\": \"calm\"}, {\"name\": \"piano\"}]}");
    assertEquals("t1", track.getTrackId());
    assertEquals("Song", track.getTitle());
    // The integer 240 comes back as a Double and 12 as a Long, so each number is converted to the
    // type of its getter.
    assertEquals(Double.valueOf(240), track.getDuration());
    assertEquals(Long.valueOf(12), track.getHitsCount());
    assertEquals(2, track.getAssets().size());
    // a1 is the asset whose is_main_asset is true, and its JSON key id is read back through
    // getAssetId.
    assertEquals("a1", track.getMainAsset().getAssetId());
    // 3000000000 is beyond int range, so the size has to arrive as a Long without overflow.
    assertEquals(Long.valueOf(3000000000L), track.getMainAsset().getSize());
    assertEquals(Long.valueOf(128), track.getMainAsset().getAudioBitrate());
    assertEquals("piano", track.getTags().get(1).getName());
  }

  @Test
  public void parsesAVideoThroughItsSetters() {
    Video video = (Video) new JsonToPojoParser("com.ixbenia.model.Video {assets: List<com.ixbenia.model.VideoAsset>, "
        + "custom_fields: List<com.ixbenia.model.VideoCustomField>, schedulings: List<com.ixbenia.model.VideoScheduling>}")
        .parseObject("{\"video_id\": \"v1\", \"status\": \"available\", \"hidden\": false,"
        + "\"custom_fields\": [{\"name\": \"color\", \"value\": \"red\"}],"
        + "\"schedulings\": [{\"availability\": \"public\", \"at\": \"2026-01-01\"}],"
        + "\"assets\": [{\"id\": \"s\", \"video_format_name\": \"source\", \"vcodec\": \"h264\", \"frame_rate\": 25.5}]}");
    assertEquals("v1", video.getVideoId());
    // The custom field and scheduling arrays are read back as maps, keyed by name and by
    // availability.
    assertEquals("red", video.getCustomFields().get("color"));
    assertEquals("2026-01-01", video.getSchedulings().get("public"));
    // The asset with format source is the source asset, and its vcodec key is read through
    // getVideoCodec.
    assertEquals("h264", video.getSourceAsset().getVideoCodec());
    assertEquals(Double.valueOf(25.5), video.getSourceAsset().getFrameRate());
    // Available and not hidden makes the video viewable.
    assertTrue(video.isViewable());
  }

  @Test
  public void nestedSpecKeepsItsSiblingsAndNullsSkipTheirSpec() {
    AudioTrackSearchPage page = (AudioTrackSearchPage) new JsonToPojoParser("com.ixbenia.model.AudioTrackSearchPage "
        + "{tracks: List<com.ixbenia.model.AudioTrack> {tags: List<com.ixbenia.model.Tag>}, page_info: com.ixbenia.model.SearchPageInfo}")
        .parse("{\"tracks\": [{\"tags\": null}], \"page_info\": {\"page_number\": 2}}");
    // tracks carries its own nested body, and page_info after it must still be parsed with its own
    // class.
    assertEquals(2, page.getPageInfo().getPageNumber());
    // A null tags value gives an empty list rather than null, and the Tag spec for it is skipped.
    assertEquals(0, page.getTracks().get(0).getTags().size());
  }

  @Test
  public void parsesAListSpec() {
    // An empty object still becomes a Tag, so both elements are counted.
    assertEquals(2, new JsonToPojoParser("List<com.ixbenia.model.Tag>").parseList("[{\"name\": \"a\"}, {}]").size());
  }

  @Test
  public void refusesBadSpecsAndMismatchedValues() {
    // In turn: an unknown class, a body left open, a string for a numeric field, an array for an
    // object spec, and an object for a list spec. Each must fail with ParserException.
    String[][] cases = {
        {"com.ixbenia.model.NoSuchModel", "{}"},
        {"com.ixbenia.model.Tag {name", "{}"},
        {"com.ixbenia.model.AudioTrack", "{\"duration\": \"long\"}"},
        {"com.ixbenia.model.AudioTrack", "[]"},
        {"List<com.ixbenia.model.Tag>", "{}"},
    };
    for (String[] c : cases) {
      try {
        new JsonToPojoParser(c[0]).parse(c[1]);
        fail("parsed " + c[1] + " with " + c[0]);
      } catch (ParserException expected) {
      }
    }
  }

  @Test
  public void parseObjectAndParseListCheckTheSpecKind() {
    try {
      new JsonToPojoParser("com.ixbenia.model.Tag").parseList("[]");
      fail("parseList on an object spec");
    } catch (ParserException expected) {
      // Only the message for parseList on an object spec names parseList, which tells the two
      // wrong calls apart.
      assertTrue(expected.getMessage().contains("parseList"));
    }
    try {
      new JsonToPojoParser("List<com.ixbenia.model.Tag>").parseObject("{}");
      fail("parseObject on a list spec");
    } catch (ParserException expected) {
      assertFalse(expected.getMessage().contains("parseList"));
    }
  }
}
