/*
 * Tests UDTClient uploads against a UdtUploadServerStub that stores what it receives in a
 * temporary folder, using 20000 seeded random bytes as the file. Each upload reads through a
 * CountingStream, which records the last progress value passed to update, can request a cancel
 * from inside update, and can cap how many bytes each read or skip returns. The tests cover a full
 * upload, resuming after a 12000-byte partial file, a rejected send buffer, and a cancel that
 * reaches the caller.
 */
package com.ixbenia.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ixbenia.util.FileUploadInputStream;

import stub.UdtUploadServerStub;

public class UDTClientTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private UdtUploadServerStub server;
  private File stored;
  private File upload;
  private byte[] content = new byte[20000];

  /** The caller's stream, counting what update reports and cancelling when asked to. */
  private static class CountingStream extends FileUploadInputStream {
    long lastUpdate;
    boolean cancelOnUpdate;
    /**
     * Integer.MAX_VALUE leaves reads and skips uncapped unless a test sets a smaller step.
     */
    int step = Integer.MAX_VALUE;

    CountingStream(File file) throws FileNotFoundException {
      super(file, -1);
      // Progress updates are asked for every 4096 bytes, which fixes the values the tests expect
      // in lastUpdate.
      setUpdateFrequency(4096);
    }

    /** Reads and skips at most step bytes at a time, as a stream may. */
    public int read(byte[] b) throws IOException {
      // Routing through the three-argument read makes the step cap apply to single-array reads as
      // well.
      return read(b, 0, b.length);
    }

    public int read(byte[] b, int off, int len) throws IOException {
      return super.read(b, off, Math.min(len, step));
    }

    public long skip(long n) throws IOException {
      return super.skip(Math.min(n, step));
    }

    protected void update(long bytesRead) {
      lastUpdate = bytesRead;
      if (cancelOnUpdate) {
        requestCancel();
      }
    }
  }

  @Before
  public void startServer() throws IOException {
    // Seed 7 gives the same content on every run.
    new Random(7).nextBytes(content);
    upload = folder.newFile("upload.bin");
    Files.write(upload.toPath(), content);
    // The stored file is named sig123, the same name passed to upload, inside the folder the stub
    // writes to.
    stored = new File(folder.newFolder("stored"), "sig123");
    server = new UdtUploadServerStub(0, stored.getParentFile());
    server.start();
  }

  @After
  public void stopServer() throws IOException {
    server.stop();
  }

  private void upload(CountingStream stream, boolean resume) {
    upload(stream, resume, "65536");
  }

  private void upload(CountingStream stream, boolean resume, String sendBuffer) {
    UDTClient client = new UDTClient(-1);
    // The options array passes the host, the stub's port, -1 and the send buffer size, all as
    // strings.
    client.upload(new String[] {"localhost", String.valueOf(server.getPort()), "-1", sendBuffer}, "sig123",
        "upload.bin", content.length, stream, null, resume);
    // waitForServerResponse is called before any assertion reads the stored file.
    client.waitForServerResponse();
  }

  @Test
  public void uploadsTheWholeFileAndReportsProgress() throws IOException {
    CountingStream stream = new CountingStream(upload);
    upload(stream, false);
    assertArrayEquals(content, Files.readAllBytes(stored.toPath()));
    // At 4096-byte steps through 20000 bytes the last report is 16384, the largest multiple of
    // 4096 that is not above 20000.
    assertEquals(16384, stream.lastUpdate);
  }

  @Test
  public void resumeSendsOnlyTheRest() throws IOException {
    FileOutputStream part = new FileOutputStream(stored);
    // The server already holds the first 12000 bytes, so a resumed upload has to send only bytes
    // 12000 to 19999.
    part.write(Arrays.copyOf(content, 12000));
    part.close();
    CountingStream stream = new CountingStream(upload);
    // With step 1000, each read and skip returns at most 1000 bytes, so the stored file matches
    // only if the client copes with short skips and short reads.
    stream.step = 1000;
    upload(stream, true);
    assertArrayEquals(content, Files.readAllBytes(stored.toPath()));
  }

  @Test
  public void udtErrorIsThrownToTheCaller() throws IOException {
    try {
      // A send buffer of -1 must surface from upload as UDTClientException.
      upload(new CountingStream(upload), false, "-1");
      fail("a send buffer of -1 was taken");
    } catch (UDTClientException expected) {
    }
  }

  @Test
  public void cancelRequestedInUpdateStopsTheUpload() throws IOException {
    CountingStream stream = new CountingStream(upload);
    stream.cancelOnUpdate = true;
    try {
      upload(stream, false);
      fail("the upload went on after the cancel");
    } catch (FileUploadInputStream.InputStreamCancelledException expected) {
      // The cancel asked for at the first update, 4096, does not stop the stream at once: a second
      // update at 8192 comes before InputStreamCancelledException reaches the caller.
      assertEquals(8192, stream.lastUpdate);
    }
  }
}
