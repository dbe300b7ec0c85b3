/*
 * Exercises several utility classes: NumberFormatter's size, duration and date text, listener
 * handling in AbstractModel, the console line of Trace, the progress updates, cancelling and
 * throttling of FileUploadInputStream, and the dialog that SwingErrorHandler opens. The upload
 * tests read zero-filled files made in a TemporaryFolder through CountingStream, a subclass that
 * records each update and can cancel from inside it. Trace output is captured by traced, which
 * swaps System.out for a byte buffer while an action runs. The dialog test opens a real window and
 * looks for it among the open windows, so it needs a display.
 */
package com.ixbenia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JLabel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void numberFormatter() {
    // Sizes step by 1024, so 1536 * 1024 bytes is 1.5 MB.
    assertEquals("1.5 MB", NumberFormatter.formatDataSize(1536L * 1024));
    // One byte under 1024 MB stays in the MB unit, and its single decimal rounds up to 1024.0.
    assertEquals("1024.0 MB", NumberFormatter.formatDataSize(1024L * 1024 * 1024 - 1));
    assertEquals("2.0 GB", NumberFormatter.formatDataSize(2048L * 1024 * 1024));
    // 3723000 ms is 3723 s, that is 1 h 2 min 3 s.
    assertEquals("01:02:03", NumberFormatter.getDurationText(3723000));
    assertEquals("", NumberFormatter.getTimeRemainingText(null));
    // 59999 ms shows as 59 seconds, so the part under a second is dropped, not rounded.
    assertEquals("00:00:59", NumberFormatter.getTimeRemainingText(59999L));
    // A date from today shows only the time. Two days back, a day-month-year part follows after
    // on.
    assertTrue(NumberFormatter.formatDate(new Date()).matches("\\d\\d:\\d\\d:\\d\\d"));
    assertTrue(NumberFormatter.formatDate(new Date(new Date().getTime() - 2 * 86400000L))
        .matches("\\d\\d:\\d\\d:\\d\\d on \\d\\d-\\w+-\\d{4}"));
  }

  @Test
  public void modelListenersAreAddedFiredAndRemoved() {
    final List<Hashtable> calls = new ArrayList<Hashtable>();
    ModelDataChangedListener listener = new ModelDataChangedListener() {
      public void modelDataChanged(Hashtable params) {
        calls.add(params);
      }
      public void modelDataChanged() {
      }
    };
    AbstractModel model = new AbstractModel() {
    };
    model.addModelDataChangedListener(listener);
    Hashtable params = new Hashtable();
    model.fireModelDataChanged(params);
    model.fireModelDataChanged();
    model.removeModelDataChangedListener(listener);
    model.fireModelDataChanged();
    // Two calls, not three. The no-argument fire still reaches modelDataChanged(Hashtable),
    // passing null, and the fire after removal reaches nobody.
    assertEquals(2, calls.size());
    assertEquals(params, calls.get(0));
    assertEquals(null, calls.get(1));
  }

  @Test
  public void listenersMayChangeTheListWhileCalled() {
    final List<String> calls = new ArrayList<String>();
    final AbstractModel model = new AbstractModel() {
    };
    final ModelDataChangedListener added = new ModelDataChangedListener() {
      public void modelDataChanged(Hashtable params) {
        calls.add("added");
      }
      public void modelDataChanged() {
      }
    };
    // once removes itself and adds another listener while it is being called, so firing must
    // tolerate the list changing under it. The first fire must not reach added, and the second
    // reaches only added.
    ModelDataChangedListener once = new ModelDataChangedListener() {
      public void modelDataChanged(Hashtable params) {
        calls.add("once");
        model.removeModelDataChangedListener(this);
        model.addModelDataChangedListener(added);
      }
      public void modelDataChanged() {
      }
    };
    model.addModelDataChangedListener(once);
    model.fireModelDataChanged();
    model.fireModelDataChanged();
    assertEquals("[once, added]", calls.toString());
  }

  /**
   * System.out is restored in finally, so a failing action doesn't leave later output going into
   * the buffer. The autoflushing PrintStream makes the buffer hold each printed line.
   */
  private String traced(Runnable action) {
    PrintStream out = System.out;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    System.setOut(new PrintStream(bytes, true));
    try {
      action.run();
    } finally {
      System.setOut(out);
    }
    return bytes.toString();
  }

  @Test
  public void traceNamesTheCallingMethod() {
    String line = traced(new Runnable() {
      public void run() {
        Trace.thisMethod("hello");
      }
    });
    // The anonymous Runnable's class is UtilTest$N. The line names its run method with file and
    // line, then the message.
    assertTrue(line, line.matches("\\[trace\\] com\\.ixbenia\\.util\\.UtilTest\\$\\d\\.run\\(UtilTest\\.java:\\d+\\): hello\\s*"));
    String stack = traced(new Runnable() {
      public void run() {
        Trace.thisMethodAndStack();
      }
    });
    // In the stack form, frame 0 is the caller of thisMethodAndStack and frame 1 is that caller's
    // caller, here traced.
    assertTrue(stack, stack.startsWith("[trace] [0] com.ixbenia.util.UtilTest$"));
    assertTrue(stack, stack.contains("[trace] [1] com.ixbenia.util.UtilTest.traced("));
  }

  private class CountingStream extends FileUploadInputStream {
    List<Long> updates = new ArrayList<Long>();
    boolean cancelOnUpdate;

    CountingStream(File file, long bytesPerSec) throws IOException {
      super(file, bytesPerSec);
      // The frequency is in bytes, so a 25-byte file gives updates at 10, 20 and, at the end, 25.
      setUpdateFrequency(10);
    }

    /**
     * Cancelling from inside update lets a test stop the stream at a known point in its progress.
     */
    protected void update(long bytesRead) {
      updates.add(bytesRead);
      if (cancelOnUpdate) {
        requestCancel();
      }
    }
  }

  private File file(int size) throws IOException {
    File file = folder.newFile();
    Files.write(file.toPath(), new byte[size]);
    return file;
  }

  @Test
  public void uploadStreamUpdatesEveryNBytesAndAtTheEnd() throws IOException {
    CountingStream stream = new CountingStream(file(25), -1);
    while (stream.read() != -1) {
    }
    // Reading one byte at a time gives an update at each multiple of 10 and a last one at 25 when
    // the end is reached.
    assertEquals("[10, 20, 25]", stream.updates.toString());
    stream.close();
  }

  @Test
  public void uploadStreamCancelStopsReading() throws IOException {
    CountingStream stream = new CountingStream(file(25), -1);
    stream.cancelOnUpdate = true;
    try {
      // Reading all 15 bytes triggers an update, which asks to cancel. The same call then throws,
      // with the 15 bytes already counted.
      stream.read(new byte[15]);
      fail("read on after the cancel");
    } catch (FileUploadInputStream.InputStreamCancelledException expected) {
      assertEquals(15, stream.getBytesRead());
    }
  }

  @Test
  public void uploadStreamThrottlesAboveItsRate() throws IOException {
    // At 50 bytes per second, 100 bytes take two seconds' worth of budget, so the one-byte read
    // after that burst must be held back at least 200 ms.
    CountingStream stream = new CountingStream(file(100), 50);
    stream.read(new byte[100]);
    long start = System.currentTimeMillis();
    stream.read();
    assertTrue(System.currentTimeMillis() - start >= 200);
    stream.close();
  }

  /**
   * Searches the component tree depth first for a JLabel whose text matches exactly.
   */
  private static boolean showsText(Container container, String text) {
    for (Component child : container.getComponents()) {
      if (child instanceof JLabel && text.equals(((JLabel) child).getText())
          || child instanceof Container && showsText((Container) child, text)) {
        return true;
      }
    }
    return false;
  }

  @Test
  public void swingErrorHandlerShowsTheErrorDialog() {
    new SwingErrorHandler().handle(new IllegalStateException("boom"));
    // Any visible ErrorDialog among the open windows counts. It is disposed so it doesn't outlive
    // the test.
    for (Window window : Window.getWindows()) {
      if (window instanceof ErrorDialog && window.isVisible()) {
        assertTrue(showsText(window,
            "The application encountered an unexpected error.  Please email support to report it."));
        window.dispose();
        return;
      }
    }
    fail("no ErrorDialog shown");
  }
}
