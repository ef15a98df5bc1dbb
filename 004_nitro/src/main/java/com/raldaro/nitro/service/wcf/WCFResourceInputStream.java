/*
 * Gives read access to a stored WCF resource. The constructor loads the resource row by its
 * composite id in one short Hibernate session and wraps the gzip-compressed bytes, held in memory,
 * in a decoder. Every read, skip, mark, reset, available and close call is passed straight to that
 * inner stream, so the session is already closed when reading starts.
 */
package com.raldaro.nitro.service.wcf;

import com.raldaro.common.log.LogCategory;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;

/**
 * An open input stream that allows to read content of an existing WCF resource.
 */
public class WCFResourceInputStream extends InputStream
{
    private static final LogCategory CAT = LogCategory.getInstance(WCFResourceInputStream.class);
    /**
     * Gzip decoder over the resource's full compressed bytes. It is set once by the constructor
     * and is the target of every delegated call.
     */
    private InputStream mBinaryStream;

    public WCFResourceInputStream(SessionFactory sessionFactory, String group, String name) throws IOException
    {
        Session session = sessionFactory.openSession();
        try
        {
            // The whole compressed content is loaded into memory and decompressed while reading.
            Query query = session.createQuery("from " + WCFResource.class.getName() + " where id = ?");
            // The row is looked up by the composite form of the id, so group g and name n are
            // queried as g:n.
            query.setString(0, new WCFResourceID(group, name).getCompositId());
            WCFResource res = (WCFResource)query.uniqueResult();
            // A missing row gives a FileNotFoundException. Since it is not a HibernateException,
            // it skips the catch below and reaches the caller without being logged.
            if (res == null)
                throw new FileNotFoundException("WCFResource " + group + ":" + name + "not found.");
            mBinaryStream = new GZIPInputStream(new ByteArrayInputStream(res.getData()));
        }
        catch (HibernateException e)
        {
            CAT.errorUnexpected("Cannot create input stream for WCF resource " + group + " " + name, e);
            throw new IOException(e.getMessage());
        }
        finally
        {
            // Closing here is possible because the data was already copied into memory above;
            // later reads never touch the database.
            session.close();
        }
    }

    public int read() throws IOException
    {
        return mBinaryStream.read();
    }

    public int available() throws IOException
    {
        return mBinaryStream.available();
    }

    public void close() throws IOException
    {
        mBinaryStream.close();
    }

    public synchronized void mark(int readlimit)
    {
        mBinaryStream.mark(readlimit);
    }

    /**
     * GZIPInputStream inherits a markSupported that returns false, so mark has no effect and reset
     * fails with an IOException.
     */
    public boolean markSupported()
    {
        return mBinaryStream.markSupported();
    }

    public int read(byte b[]) throws IOException
    {
        return mBinaryStream.read(b);
    }

    public int read(byte b[], int off, int len) throws IOException
    {
        return mBinaryStream.read(b, off, len);
    }

    public synchronized void reset() throws IOException
    {
        mBinaryStream.reset();
    }

    public long skip(long n) throws IOException
    {
        return mBinaryStream.skip(n);
    }
}
