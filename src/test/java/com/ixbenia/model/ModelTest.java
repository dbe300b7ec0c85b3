/*
 * Checks model classes that JsonToPojoParser builds from JSON arrays, and the XML that
 * VideoImportEntry writes. The two parse helpers build a spec of the form
 * List<com.ixbenia.model.TYPE>, followed by an optional brace body that maps nested keys to their
 * classes, and return the parsed list. The tests cover the static id and name collectors, the
 * status and visibility checks of Video, its asset lookups, and the escaping and nesting rules of
 * toXml.
 */
package com.ixbenia.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.ixbenia.util.json.JsonToPojoParser;

public class ModelTest {

  private static List parse(String type, String json) {
    // An empty body means the spec names no nested fields.
    return parse(type, "", json);
  }

  private static List parse(String type, String body, String json) {
    return new JsonToPojoParser("List<com.ixbenia.model." + type + ">" + body).parseList(json);
  }

  @Test
  public void collectsIdsAndNames() {
    assertEquals(Arrays.asList("g1", "g2"), Album.collectAlbumIds(parse("Album", "[{\"guid\": \"g1\"}, {\"guid\": \"g2\"}]")));
    assertEquals(Arrays.asList("v1"), Video.collectVideoIds(parse("Video", "[{\"video_id\": \"v1\"}]")));
    // The second tag's count is the string x. Parsing accepts it, and the failure only comes when
    // getCount reads it.
    List<VideoTag> tags = parse("VideoTag", "[{\"name\": \"a\", \"count\": 3}, {\"name\": \"b\", \"count\": \"x\"}]");
    assertEquals(Arrays.asList("a", "b"), VideoTag.collectNames(tags));
    assertEquals(3, tags.get(0).getCount());
    try {
      tags.get(1).getCount();
      fail("a count that is no number");
    } catch (RuntimeException expected) {
    }
  }

  @Test
  public void mediaStatusAndAssets() {
    // The body maps assets to a list of VideoAsset, so the second video's asset array is built as
    // objects of that class.
    List<Video> videos = parse("Video", "{assets: List<com.ixbenia.model.VideoAsset>}", "[{\"status\": \"available\", \"hidden\": true},"
        + "{\"status\": \"trash\", \"hidden\": false, \"assets\": [{\"video_format_name\": \"mp4\"}]}]");
    assertTrue(videos.get(0).isAvailable());
    // A hidden video is not viewable even when it is available, and the trashed one below is not
    // viewable even though it isn't hidden.
    assertFalse(videos.get(0).isViewable());
    assertTrue(videos.get(1).isInTrash());
    assertFalse(videos.get(1).isViewable());
    // The only asset has format mp4, so there is no source asset: getSourceAsset gives null and
    // getMainAsset throws.
    assertNull(videos.get(1).getSourceAsset());
    try {
      videos.get(1).getMainAsset();
      fail("no asset is the main one");
    } catch (RuntimeException expected) {
      assertEquals("No main asset present.", expected.getMessage());
    }
  }

  @Test
  public void importEntryXmlEscapesValues() {
    VideoImportEntry entry = new VideoImportEntry();
    entry.setSrc("http://host/a.mp4?x=1&y=2");
    entry.setTitle("Tom & \"Jerry\" <1>");
    entry.setStillframe(2.5);
    entry.addTag("cats");
    entry.addTag("mice");
    // Removing mice leaves only cats, so the expected tags element holds one tag.
    entry.removeTag("mice");
    entry.setCustomData("color", "red's");
    entry.setiTunesData("author", "A<B");
    // Values are escaped for &, quotes, <, > and the apostrophe, and the iTunes data sits as
    // metadata inside customdata, after the custom fields.
    assertEquals("<entry><src>http://host/a.mp4?x=1&amp;y=2</src>"
        + "<title>Tom &amp; &quot;Jerry&quot; &lt;1&gt;</title><stillframe>2.5</stillframe>"
        + "<tags><tag>cats</tag></tags><customdata><color>red&apos;s</color>"
        + "<metadata><author>A&lt;B</author></metadata></customdata></entry>", entry.toXml());
    // With only src and iTunes data set, title, stillframe and tags are left out, but customdata
    // is still written to hold the metadata.
    entry = new VideoImportEntry();
    entry.setSrc("s");
    entry.setiTunesData("author", "A");
    assertEquals("<entry><src>s</src><customdata><metadata><author>A</author></metadata></customdata></entry>", entry.toXml());
  }
}
