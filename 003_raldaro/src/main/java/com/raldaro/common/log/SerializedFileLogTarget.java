package com.raldaro.common.log;

import com.raldaro.common.util.CountingOutputStream;
import com.raldaro.common.util.Debug;
import com.raldaro.common.util.RandomAccessOutputStream;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.zip.DeflaterOutputStream;

/**
 * FileLogTarget that writes log messages to a binary file as a sequence of
 * blocks, each of which is optionally compressed.
 */

public class SerializedFileLogTarget extends FileLogTarget
{
    public static final String NAME = "SERIALIZED_FILE";
    public static final String FILENAME_SUFFIX = ".pslog";

    /**
     * This is the first long of the file. Only PASLOG_0003 is written by this class.
     */
    public static final long PASLOG_0001 = 5782994983733100545L;
    public static final long PASLOG_0002 = 5782994983733100546L;
    public static final long PASLOG_0003 = 5782994983733100547L;

    public static final int FILE_HEADER_SIZE_0001 = 12;
    /**
     * 12 bytes are the long signature plus the int block count, and 1 more is the compress flag.
     */
    public static final int FILE_HEADER_SIZE_0002 = 12 + 1;
    public static final int FILE_HEADER_SIZE_0003 = 12 + 1;

    /**
     * The block count sits right after the 8-byte signature, and the compress flag follows the
     * 4-byte count.
     */
    public static final int BLOCK_COUNT_POS = 8;
    public static final int COMPRESS_BLOCKS_POS = 12;
    
    public static final int BLOCK_HEADER_SIZE = 8;

    public static final int MAX_MESSAGES_PER_BLOCK = 100;

    /**
     * This is 0x100000 = 1,048,576 bytes of counted output, measured after compression when it is
     * on. It is checked after each message, so a block can overrun by one message.
     */
    private static final long MAX_BLOCK_SIZE = 0x100000;
    
    private boolean mCompressBlocks = true;

    private RandomAccessFile mRAF;
    private CountingOutputStream mCountingStream;
    private LogMessageOutputStream mMessageOutput;
    
    private int mBlockCount;
    private int mMessageCount;
    
    private long mBlockStartPos;

    public SerializedFileLogTarget(LogLevel threshold, String filenamePrefix)
    {
        super(threshold, filenamePrefix, FILENAME_SUFFIX);
    }

    public String getName()
    {
        return NAME;
    }
    
    public synchronized boolean isCompressBlocks()
    {
        return mCompressBlocks;
    }
    
    public synchronized void setCompressBlocks(boolean compressBlocks)
    {
        mCompressBlocks = compressBlocks;
    }

    public long getFileSize()
    {
        // Bytes still buffered inside the deflater are not counted yet, so this can lag the final
        // size.
        return mBlockStartPos + BLOCK_HEADER_SIZE + getCurrentBlockSize();
    }

    protected void openImpl(File file)
        throws IOException
    {
        mRAF = new RandomAccessFile(file, "rw");
        // Any existing content is discarded.
        mRAF.setLength(0);

        // write file header
        
        // FILE HEADER:
        //   long = signature (PASLOG_0003)
        //   int = block count
        //   boolean = compress blocks
        
        mRAF.writeLong(PASLOG_0003);
        // The count stays -1 until closeImpl rewrites it; a file that was never closed keeps -1.
        mRAF.writeInt(-1);
        // Each block re-reads the setting in startNewBlock, but the header records only the value
        // at open.
        mRAF.writeBoolean(isCompressBlocks());

        mBlockCount = 0;

        startNewBlock();
    }

    protected void writeImpl(LogMessage message)
    {
        try
        {
            mMessageOutput.writeLogMessage(message);
            ++mMessageCount;

            // If the block is big enough, or has enough messages in it,
            // or is the result of an error (which means we might crash soon),
            // finish it and start a new one
            
            if ((mMessageCount >= MAX_MESSAGES_PER_BLOCK)
                || (getCurrentBlockSize() >= MAX_BLOCK_SIZE)
                || message.getLevel().isGreaterThanOrEqualTo(LogLevel.ERROR))
            {
                finishCurrentBlock();
                startNewBlock();
            }
        }
        catch (IOException e)
        {
            internalLogError("Could not write to file: " + getFile(), e);
        }
    }

    protected void flushImpl()
    {
        // nothing to do; data is written out when a block is finished
    }
    
    public void closeImpl()
        throws IOException
    {
        if (mRAF != null)
        {
            // A new block is always started after one finishes, so close normally finishes a final
            // block, which may hold 0 messages.
            if (mMessageOutput != null)
                finishCurrentBlock();

            mRAF.seek(BLOCK_COUNT_POS);
            mRAF.writeInt(mBlockCount);

            mRAF.close();
            mRAF = null;
        }
    }

    private void startNewBlock()
        throws IOException
    {
        if (Debug.DEBUG_LEVEL >= 3)
            internalLogDebug("Starting block #" + mBlockCount);

        mBlockStartPos = mRAF.getFilePointer();
        
        // BLOCK HEADER:
        //   int = byte size of block
        //   int = number of messages in block
        
        mRAF.writeInt(-1);      // byte size of block; filled in later
        mRAF.writeInt(-1);      // number of messages in block; filled in later

        OutputStream output = new RandomAccessOutputStream(mRAF);
        mCountingStream = new CountingOutputStream(output);
        output = mCountingStream;
        
        // BLOCK
        //   compressed/plain data
        
        if (isCompressBlocks())
            output = new DeflaterOutputStream(output);
        
        mMessageOutput = new LogMessageOutputStream(output);
        
        mMessageCount = 0;
    }
    
    private void finishCurrentBlock()
        throws IOException
    {
        if (Debug.DEBUG_LEVEL >= 3)
            internalLogDebug("Finishing block #" + mBlockCount);
        
        // Closing flushes the deflater's remaining output. It must come before reading the file
        // pointer and the counted size.
        mMessageOutput.close();
        
        long bufferEndPos = mRAF.getFilePointer();
        long bufferSize = getCurrentBlockSize();
        
        mRAF.seek(mBlockStartPos);
        
        // BLOCK HEADER:
        //   int = byte size of block
        //   int = number of messages in block
        
        mRAF.writeInt((int)bufferSize);
        mRAF.writeInt(mMessageCount);
        
        // reset to end of buffer
        
        mRAF.seek(bufferEndPos);
        
        ++mBlockCount;
        
        mMessageOutput = null;
        mCountingStream = null;
    }
    
    private long getCurrentBlockSize()
    {
        return mCountingStream.getBytesWritten();
    }
}
