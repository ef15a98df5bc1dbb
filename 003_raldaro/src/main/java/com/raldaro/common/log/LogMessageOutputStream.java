package com.raldaro.common.log;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * A stream which writes {@link LogMessage} objects to an ObjectOutputStream.
 */
public class LogMessageOutputStream {

    private final ObjectOutputStream mOut;

    /**
     * Constructs a log message output stream writing to the specified stream.
     * 
     * @param out
     *            the stream to write to.
     * @throws IOException
     *             if something goes wrong.
     */
    public LogMessageOutputStream(OutputStream out) throws IOException {
        // The ObjectOutputStream header is written here, so a reader has to open its stream only
        // after this constructor has run.
        mOut = new ObjectOutputStream(out);
    }

    /**
     * Writes a message to the underlying data stream.
     * 
     * @param msg
     *            the log message to write.
     * @throws IOException
     *             if something goes wrong.
     */
    public void writeLogMessage(LogMessage msg) throws IOException {
        LogMessageStream.writeLogMessage(mOut, msg);
    }

    /**
     * Closes the stream. Closing this stream closes the underlying stream.
     * 
     * @throws IOException
     *             if something goes wrong.
     */
    public void close() throws IOException {
        mOut.close();
    }
}
