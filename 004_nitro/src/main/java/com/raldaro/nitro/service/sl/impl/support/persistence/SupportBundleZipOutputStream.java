/*
 * A ZIP output stream whose ordinary close does nothing, so code that closes the stream it writes
 * to cannot end the archive; only closeZipOutputStream finishes and closes it.
 */
package com.raldaro.nitro.service.sl.impl.support.persistence;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipOutputStream;

public class SupportBundleZipOutputStream extends ZipOutputStream {

    public SupportBundleZipOutputStream(OutputStream out) {
        super(out);
    }

    @Override
    public void close() throws IOException {
        // no-op: the stream is only closed through closeZipOutputStream()
    }

    public void closeZipOutputStream() throws IOException {
        super.close();
    }
}
