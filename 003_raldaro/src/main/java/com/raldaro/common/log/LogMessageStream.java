package com.raldaro.common.log;

import com.raldaro.common.util.FakeThrowable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StreamCorruptedException;
import java.io.StringWriter;

/**
 * Static helpers that write and read one LogMessage at a time. Each message starts with a one-byte
 * tag: RawLogMessage gets a compact hand-written layout, and every other type uses ordinary object
 * serialization.
 */
class LogMessageStream
{
    // encoded flags for readLogMessage/writeLogMessage
    
    private static final byte RAW_LOG_MESSAGE = 1;
    private static final byte OTHER_LOG_MESSAGE = 2;
    
    // bit flags for optional fields
    
    private static final byte HAS_THREAD_NAME = (byte) 0x01;
    private static final byte HAS_SOURCE = (byte) 0x02;
    private static final byte HAS_THROWABLE = (byte) 0x04;
    /**
     * HAS_MESSAGE and HAS_LOCALIZED_MESSAGE reuse bits 0x01 and 0x02 because they live in a second
     * flags byte written once per throwable, not in the message flags byte.
     */
    private static final byte HAS_MESSAGE = (byte) 0x01;
    private static final byte HAS_LOCALIZED_MESSAGE = (byte) 0x02;
    
    /**
     * A char takes at most 3 bytes in writeUTF's encoding, so a 512-char chunk is at most 1536
     * bytes, well under the 65535-byte limit of a single writeUTF.
     */
    private static final int STRING_CHUNK_SIZE = 512;
    
    /**
     * Primary method for writing LogMessage-based objects to an ObjectOutputStream; works
     * in harmony with readLogMessage(). In other words:
     * 
     * <pre>writeLogMessage(output, targetLogMessage);</pre>
     * 
     * will cause
     * 
     * <pre>LogMessage message = readLogMessage(input);</pre>
     * 
     * to deserialize the LogMessage.
     * 
     * <p> Internally, this implementation uses special LogMessage-specific serialization code
     * for RawLogMessage instances. All other LogMessage instances are written using generic
     * object serialization, with their Throwable replaced by a FakeThrowable.
     * 
     * @param   out         the ObjectOutputStream to write to
     * @param   message     the LogMessage instance to write
     * @throws  IOException if an IO error occurs
     */
    
    protected static void writeLogMessage(ObjectOutputStream out, LogMessage message)
        throws IOException
    {
        // Subclasses of RawLogMessage also take this path, so they are read back as plain
        // RawLogMessage.
        if (message instanceof RawLogMessage)
        {
            out.writeByte(RAW_LOG_MESSAGE);
            writeRawLogMessage(out, (RawLogMessage)message);
        }
        else
        {
            out.writeByte(OTHER_LOG_MESSAGE);
            // replaceThrowable returns null for an unrecognised subclass, and in that case a null
            // object is written and readLogMessage returns null.
            out.writeObject(replaceThrowable(message));
        }
    }
    
    /**
     * Primary method for reading LogMessage-based objects from an ObjectInputStream; works
     * in harmony with writeLogMessage(). In other words:
     * 
     * <pre>writeLogMessage(output, targetLogMessage);</pre>
     * 
     * will cause
     * 
     * <pre>LogMessage message = readLogMessage(input);</pre>
     * 
     * to deserialize the LogMessage.
     * 
     * <p> Internally, this implementation uses special LogMessage-specific deserialization code
     * for RawLogMessage instances; all other LogMessage instances are read using generic
     * object deserialization.
     * 
     * @param   in  the ObjectInputStream to read from
     * @throws  IOException if an IO error occurs
     * @throws  ClassNotFoundException if a class referenced in the stream cannot be found
     */
    
    protected static LogMessage readLogMessage(ObjectInputStream in)
        throws IOException, ClassNotFoundException
    {
        // The tag byte must be one written by writeLogMessage; any other value means the stream is
        // out of step and is rejected.
        switch (in.readByte())
        {
            case RAW_LOG_MESSAGE:       return readRawLogMessage(in);
            case OTHER_LOG_MESSAGE:     return (LogMessage)in.readObject();
            default:                    throw new StreamCorruptedException();
        }
    }
    
    /**
     * Field order here must match readRawLogMessage exactly: timestamp, level, category, message,
     * flags, thread name, source, throwable. Category and message have no presence bit, so the
     * reader always expects both.
     */
    private static void writeRawLogMessage(ObjectOutputStream out, RawLogMessage msg)
        throws IOException
    {
        out.writeLong(msg.getTimestamp());
        out.writeInt(msg.getLevel().getLevel());
        
        writeString(out, msg.getCategory());
        writeString(out, msg.getMessage());
        
        String threadName = msg.getThreadName();
        String source = msg.getSource();
        Throwable throwable = msg.getThrowable();
        
        // The bits are distinct, so adding them is the same as OR-ing them. For example, a thread
        // name and a throwable with no source give 0x01 + 0x04 = 0x05.
        byte flags = (byte)((threadName != null ? HAS_THREAD_NAME : 0)
                          + (source != null ? HAS_SOURCE : 0)
                          + (throwable != null ? HAS_THROWABLE : 0));
        
        out.writeByte(flags);
        writeString(out, threadName);
        writeString(out, source);
        
        writeThrowable(out, throwable);
    }
    
    private static RawLogMessage readRawLogMessage(ObjectInputStream in)
        throws IOException
    {
        long timestamp = in.readLong();
        // The level travels as its int value and is mapped back with LogLevel.valueOf(int).
        LogLevel logLevel = LogLevel.valueOf(in.readInt());
        
        String category = readString(in);
        String message = readString(in);
        
        byte flags = in.readByte();
        String threadName = readString(in, flags, HAS_THREAD_NAME);
        String source = readString(in, flags, HAS_SOURCE);
        
        Throwable throwable = readThrowable(in, flags, HAS_THROWABLE);
        
        return new RawLogMessage(timestamp, category, threadName,
                                 logLevel, message, throwable, source);
    }
    
    /**
     * Writes nothing for null, because the caller's flags byte already records absence. Otherwise
     * it writes the class name, the printed stack trace, its own flags byte, and then the message
     * texts. The exception class is never needed on the reading side.
     */
    private static void writeThrowable(ObjectOutputStream out, Throwable t)
        throws IOException
    {
        if (t == null)
            return;
        
        StringWriter stackTrace = new StringWriter();
        PrintWriter pw = new PrintWriter(stackTrace);
        t.printStackTrace(pw);
        pw.flush();
        
        writeString(out, t.getClass().getName());
        writeString(out, stackTrace.toString());
        
        String message = t.getMessage();
        String localizedMessage = t.getLocalizedMessage();
        
        byte flags = (byte)((message != null ? HAS_MESSAGE : 0)
                          + (localizedMessage != null ? HAS_LOCALIZED_MESSAGE : 0));
        out.writeByte(flags);
        
        writeString(out, message);
        writeString(out, localizedMessage);
    }
    
    private static Throwable readThrowable(ObjectInputStream in, byte flags, byte mask)
        throws IOException
    {
        if ((flags & mask) == 0)
            return null;
        
        String className = readString(in);
        String stackTrace = readString(in);
        
        // This replaces the caller's flags with the throwable's own flags byte, which governs only
        // the two message strings.
        flags = in.readByte();
        String message = readString(in, flags, HAS_MESSAGE);
        String localizedMessage = readString(in, flags, HAS_LOCALIZED_MESSAGE);
        
        // The throwable comes back as a FakeThrowable built from the recorded texts, never as the
        // original class.
        return new FakeThrowable(localizedMessage, message, stackTrace, className);
    }
    
    /**
     * Null writes nothing, so a nullable string must be paired with a presence bit. Layout: int
     * char count, then writeUTF chunks. For example, 1200 chars gives 1200, then chunks of 512,
     * 512 and 176. An empty string is a count of 0 with no chunks.
     */
    private static void writeString(ObjectOutputStream out, String s)
        throws IOException
    {
        if (s == null)
            return;
        
        // We break the string up into chunks to make sure we don't overflow the
        // maximum allowed length of a UTF-8 string, which is 64KB bytes. UTF-8
        // encodes characters as 1, 2, or 3 bytes, so choose the chunk size
        // accordingly.
        
        int length = s.length();
        out.writeInt(length);
        for (int i = 0; i < length; i += STRING_CHUNK_SIZE)
            out.writeUTF(s.substring(i, Math.min(i + STRING_CHUNK_SIZE, length)));
    }
    
    private static String readString(ObjectInputStream in)
        throws IOException
    {
        int length = in.readInt();
        StringBuffer sb = new StringBuffer(length);
        // Chunks are read until the char count is reached, so a count of 0 reads no chunk.
        while (sb.length() < length)
            sb.append(in.readUTF());
        return sb.toString();
    }
    
    private static String readString(ObjectInputStream in, byte flags, byte mask)
        throws IOException
    {
        if ((flags & mask) == 0)
            return null;
        
        return readString(in);
    }
    
    private static LogMessage replaceThrowable(LogMessage msg)
    {
        // Rebuild LocalizableLogMessages and RawLogMessages with their Throwable
        // replaced by a FakeThrowable instance, so that the original Throwable
        // itself is not serialized.
        
        Throwable t = msg.getThrowable();
        
        // A message with no throwable, or one already holding a FakeThrowable, is written
        // unchanged.
        if ((t == null) || (t instanceof FakeThrowable))
        {
            return msg;
        }
        else
        {
            if (msg instanceof LocalizableLogMessage)
            {
                LocalizableLogMessage llm = (LocalizableLogMessage)msg;
                return new LocalizableLogMessage(llm.getTimestamp(), llm.getCategory(),
                                                 llm.getThreadName(), llm.getToken(),
                                                 llm.getParams(),
                                                 new FakeThrowable(llm.getThrowable()),
                                                 llm.getSource());
            }
            else if (msg instanceof RawLogMessage)
            {
                RawLogMessage rlm = (RawLogMessage)msg;
                return new RawLogMessage(rlm.getTimestamp(), rlm.getCategory(),
                                         rlm.getThreadName(), rlm.getLevel(), rlm.getMessage(),
                                         new FakeThrowable(rlm.getThrowable()), rlm.getSource());
            }
            else
            {
                // this shouldn't happen
                InternalLog.error("Unknown subclass of LogMessage: "
                                  + msg.getClass().getName(), null);
                // Callers receive null here, and writeLogMessage then serializes null.
                return null;
            }
        }
    }
}
