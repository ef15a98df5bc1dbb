/*
 * Collects the data for a WCF resource in memory, gzip-compressing it as it is written, and stores
 * it only when close is called. close finishes the compression, saves the bytes under the group
 * and name in one transaction, and tells the persistence manager about the update. Unless the
 * manager is importing, close then asks it for a developer export. Nothing reaches the database
 * through write or flush.
 */
package com.raldaro.nitro.service.wcf;

import com.raldaro.common.log.LogCategory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.GZIPOutputStream;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;

/**
 * An open output stream on which the data for new rsource will be written on
 */
public class WCFResourceOutputStream extends OutputStream
{
    private static final LogCategory CAT = LogCategory.getInstance(WCFResourceOutputStream.class);
    private String mGroup;
    private String mName;
    /**
     * Receives the compressed bytes; its whole content becomes the stored resource data.
     */
    private ByteArrayOutputStream mBinaryStream;
    private GZIPOutputStream mZipStream;
    private WCFPersistenceManagerService mWcfPersistenceManager;
    /**
     * Makes close do its work once. getAndSet lets only the first caller, even across threads,
     * store the data, and later calls return at once.
     */
    private AtomicBoolean mClosed;

    public WCFResourceOutputStream(WCFPersistenceManagerService wcfPersistenceManager, String group, String name) throws IOException
    {
        mWcfPersistenceManager = wcfPersistenceManager;
        this.mGroup = group;
        // Backslashes become slashes, so a name given as a\b.xml is stored as a/b.xml.
        this.mName = name.replace('\\', '/');

        mBinaryStream = new ByteArrayOutputStream();
        mZipStream = new GZIPOutputStream(mBinaryStream);
        mClosed = new AtomicBoolean(false);
    }

    /**
     * Flushes contents into database
     */
    public void close() throws IOException
    {
        if (!mClosed.getAndSet(true))
        {
            // Closing the gzip stream writes its trailer into the buffer. The bytes must be taken
            // after this, or the stored data would be incomplete gzip that the input stream could
            // not read.
            mZipStream.close();

            SessionFactory sessionFactory = mWcfPersistenceManager.getSessionFactory();
            Session session = sessionFactory.openSession();
            Transaction tx = null;
            try
            {
                tx = session.beginTransaction();
                // saveOrUpdate inserts a new row, or replaces the data of an existing row with the
                // same group and name.
                session.saveOrUpdate(new WCFResource(mGroup, mName, mBinaryStream.toByteArray()));
                tx.commit();
                // Clearing tx tells the finally block that the commit succeeded, so it rolls back
                // only after a failure.
                tx = null;
                // send the notification right away to help others keep in sync with the database changes
                mWcfPersistenceManager.sendResourceUpdatedNotification(mGroup, mName);
            }
            catch (HibernateException e)
            {
                CAT.errorUnexpected(e.getMessage(),e);
                throw new IOException(e.getMessage());
            }
            finally
            {
                if (tx != null)
                {
                    tx.rollback();
                }
                session.close();
            }

            /* If we are importing, don't export the resource. */
            if (mWcfPersistenceManager.importing == false)
            {
                mWcfPersistenceManager.developerExport(mGroup, mName);
            }
        }
    }

    public void flush() throws IOException
    {
        // Only pushes pending compressed data into the memory buffer; nothing is written to the
        // database here.
        mZipStream.flush();
    }

    public void write(byte[] b) throws IOException
    {
        mZipStream.write(b);
    }

    public void write(byte[] b, int off, int len) throws IOException
    {
        mZipStream.write(b, off, len);
    }

    public void write(int b) throws IOException
    {
        mZipStream.write(b);
    }

}
