package com.raldaro.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * A wrapper for a RandomAccessFile allowing reading from RandomAccessFile
 * to the limit specified (so that it looks like reading from the end of the actual stream).
 */
public class RandomAccessInputStream extends InputStream {

    /**
     * Reads start at the file's current pointer and advance it. Closing this stream does not close
     * mRAF; the caller keeps ownership.
     */
    private RandomAccessFile mRAF;
    /**
     * Bytes still allowed to be read. Once it reaches 0, reads report end of stream even if the
     * file holds more.
     */
    private long mBytes;

    public RandomAccessInputStream(RandomAccessFile raf, long bytes) {
        mRAF = raf;
        mBytes = bytes;
    }

    public int read() throws IOException {
        int out = -1;
        if (mBytes > 0) {
            out = mRAF.read();
            mBytes -= 1;
        }
        return out;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        int out = -1;
        if (mBytes > 0) {
            out = mRAF.read(b, off, Math.min((int)mBytes, len));
            // Only the count actually read is deducted. Example: with 10 left and 4 read, 6
            // remain.
            mBytes -= out;
        }
        return out;
    }
}
