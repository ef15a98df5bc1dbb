package com.raldaro.common.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Passes bytes on to another stream and counts them.
 */
public class CountingOutputStream extends FilterOutputStream {

    private long mBytesWritten = 0;

    public CountingOutputStream(OutputStream out) {
        super(out);
    }

    public void write(int b) throws IOException {
        out.write(b);
        mBytesWritten++;
    }

    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
        mBytesWritten += len;
    }

    /**
     * @return the number of bytes written through this stream.
     */
    public long getBytesWritten() {
        return mBytesWritten;
    }
}
