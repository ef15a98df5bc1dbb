package com.raldaro.common.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * A wrapper for a RandomAccessFile allowing writing using the starting position of the file
 * RandomAccessFile to begin writing from.
 */
public class RandomAccessOutputStream extends OutputStream {

    /**
     * Writes go to the file's current pointer, overwrite existing bytes and advance the pointer.
     * There is no length limit. Closing this stream leaves mRAF open.
     */
    private RandomAccessFile mRAF;

    public RandomAccessOutputStream(RandomAccessFile raf) {
        mRAF = raf;
    }

    public void write(int b) throws IOException {
        mRAF.write(b);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        mRAF.write(b, off, len);
    }
}
