package com.ixbenia.util;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An Input stream that reads a file, calling update(n) at intervals
 * of n bytes.  The desired interval may be set with setUpdateFrequency(x),
 * provided before the update(n) method is called for the first time.
 *
 */
public abstract class FileUploadInputStream extends FileInputStream {

    public static class InputStreamCancelledException extends RuntimeException {
        public InputStreamCancelledException() {
            super("Upload cancelled.");
        }
    }
    
    private long updateFrequency = 10 * 1000; // only call update every 10k bytes
    private long bytesRead, skippedBytes;
    private long bytesSinceLastUpdate = 0;
    private boolean cancelRequested;
    private final long startTime = System.currentTimeMillis();
    @SuppressWarnings("unused")
    private long totalSleepTime = 0L;
    private static final long SLEEP_DURATION_MS = 200L; // if we stray above bps, how long to sleep?
    /** bytes per sec throttle. This is a rough control. A negative value means unthrottled */
    private long bps;

    public FileUploadInputStream(File file, long bytesPersec) throws FileNotFoundException {
        super(file); bps = bytesPersec;
    }
    
    public FileUploadInputStream(FileDescriptor fdObj, int bytesPersec) {
        super(fdObj); bps = bytesPersec;
    }
    
    public FileUploadInputStream(String name, int bytesPersec) throws FileNotFoundException {
        super(name);  bps = bytesPersec;
    }

    public long getUpdateFrequency() {
        return updateFrequency;
    }
    
    public void setUpdateFrequency(long f) {
        updateFrequency = f;
    }

    protected abstract void update(long bytesRead);
    
    /**
     * Updates the number of bytes read and calls the update()
     * method if enough bytes have been read.  Also checks for
     * cancel requests.  This should be called for any read()
     * method. 
     * @param result the result of the read() or skip() call
     * @param inc the number of bytes read if result != -1
     * @return result
     * @throws IOException if closing the stream on cancel fails
     */
    protected long incBytesRead(long result, long inc) throws IOException {
        if(result != -1) {
            bytesRead = bytesRead + inc;
            bytesSinceLastUpdate = bytesSinceLastUpdate + inc;    
        }
        if(result == -1 || bytesSinceLastUpdate >= updateFrequency) {
            bytesSinceLastUpdate = 0;
            update(getBytesRead());
        }

        if(isCancelRequested()) {
            this.close();
            throw new InputStreamCancelledException();
        }
        return result;
    }

    public long getBytesRead() {
        return bytesRead;
    }

    public boolean isCancelRequested() {
        return cancelRequested;
    }
    
    public void requestCancel() {
        cancelRequested = true;
    }
    
    @Override
    public int read() throws IOException {
        throttle();
        int data = super.read();
        return (int) incBytesRead(data, 1);
    }

    @Override
    public int read(byte[] b) throws IOException {
        throttle();
        int count = super.read(b);
        return (int) incBytesRead(count, count);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        throttle();
        int count = super.read(b, off, len);
        return (int) incBytesRead(count, count);
    }

    /**
     * Skips bytes, counting them as read and recording them as skipped bytes.
     */
    @Override
    public long skip(long n) throws IOException {
        long count = super.skip(n);
        skippedBytes += count;
        return incBytesRead(count, count);
    }

    /**
     * Sleeps for a while if we are over our bps limit
     * @throws IOException if the sleep is interrupted
     */
    private void throttle() throws IOException {
        if(bps < 0) return; // not throttled
        if(getBytesPerSec() > bps) {
            try {
                Thread.sleep(SLEEP_DURATION_MS);
                totalSleepTime += SLEEP_DURATION_MS;
            } catch (InterruptedException e) {
                throw new IOException("Thread aborted", e);
            }
        }
    }

    /**
     * Return the number of bytes uploaded per second.
     *
     * @return bytes per sec.
     */
    public long getBytesPerSec() {
        long elapsed = (System.currentTimeMillis() - startTime ) / 1000 ; // seconds
        if(elapsed == 0) return bytesRead - skippedBytes;
        return (bytesRead - skippedBytes) / elapsed;
    }

    /**
     * reset the bps limit for this stream
     *
     * @param _bps
     */
    public void setBytesPerSec(long _bps) {
        this.bps = _bps;
    }
}
