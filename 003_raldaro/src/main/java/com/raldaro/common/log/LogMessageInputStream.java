package com.raldaro.common.log;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

/**
 * A stream which reads {@link LogMessage} objects from an ObjectInputStream.
 */
public class LogMessageInputStream {

    /**
     * Wraps a single ObjectInputStream so that its header is read only once; the stream must come
     * from a LogMessageOutputStream.
     */
    private final ObjectInputStream mIn;

    /**
     * Constructs a log message input stream reading from the specified stream.
     * 
     * @param in the stream to read from.
     * @throws IOException if something goes wrong.
     */
    public LogMessageInputStream(InputStream in) throws IOException {
        mIn = new ObjectInputStream(in);
    }

    /**
     * Reads a log message from the stream.
     * 
     * @return the log message.
     * @throws IOException if something goes wrong.
     * @throws ClassNotFoundException if something goes wrong.
     */
    public LogMessage readLogMessage() throws IOException, ClassNotFoundException {
        return LogMessageStream.readLogMessage(mIn);
    }

    /**
     * Closes the stream. Closing this stream closes the underlying stream.
     * 
     * @throws IOException if something goes wrong.
     */
    public void close() throws IOException {
        mIn.close();
    }
}
