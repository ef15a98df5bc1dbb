package com.raldaro.nitro.service.util;

import com.raldaro.common.log.LogCategory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * This is a simple class that will allow cloning of various Java objects in fast and reliable manner.
 * Primarily it will be used for cloning {@link Date} objects since their cloning using the
 * {@link Object#clone()} method is uncertain and may lead to unwanted results.
 */
public class ObjectCloner
{
    /**
     * Logger for this class.
     */
    private static final LogCategory CAT = LogCategory.getInstance(ObjectCloner.class);

    /**
     * Utility classes should have a private constructor.
     */
    private ObjectCloner()
    {
    }

    /**
     * Clones (copies) a {@link Date} object and returns the exact copy of the passed in date.
     * If parameter given is NULL, NULL is auto-returned.
     *
     * @param original original date to copy from
     * @return clone - exact copy of the date given
     */
    public static final Date clone(Date original)
    {
        return original == null ? null : new Date(original.getTime());
    }

    /**
     * Clones (copies) an array of integers by cloning it's elements
     * and creating a new array to hold this clones.
     *
     * @param original original int array to copy
     * @return clone - exact copy of each element of the passed in array
     */
    public static final int[] clone(int[] original)
    {
        // Direct clone can be used with a primitive - not Object!
        return original == null ? null : original.clone();
    }

    /**
     * Returns a copy (deep) of the given old object. The object must implement the marker interface Serializable. If
     * an error occurs while cloning the object, it is logged and NULL value is returned!
     *
     * @param oldObj The object to copy. Must implement Serializable.
     * @return A copy of the given object, null if there was an error for any reason.
     */
    public static Object deepCopy(Object oldObj)
    {
        try
        {
            // This is a round trip through uncompressed Java serialization. It needs the whole
            // object graph to be Serializable. Any failure, including a null-capable mismatch,
            // yields null rather than an exception.
            return deserialize(serialize(oldObj, false), false);
        }
        catch (Exception e)
        {
            CAT.errorUnexpected("Unable to copy object: " + e, e);
            return null;
        }

    }


    
    
    /**
     * Serialize an object into the given byte stream, replacing its contents.
     */
    public static void serialize(ByteArrayOutputStream baos, Object obj, boolean shouldCompress)
         throws IOException
    {
        // Reset lets a caller reuse one buffer. Any previous contents are discarded before
        // writing.
        baos.reset();
        OutputStream os = (shouldCompress) ? new BufferedOutputStream(new GZIPOutputStream(baos))
                                           : baos;
        ObjectOutputStream oos = new ObjectOutputStream(os);
        
        try
        {
            // perform serialization
            oos.writeObject(obj);
        } finally
        {
            try
            {
                // Closing matters when compressing, because the GZIP trailer is only written on
                // close. Without it the bytes cannot be read back. A close failure is logged, not
                // thrown, so the caller may receive truncated data.
                oos.flush();
                oos.close();
            }
            catch (IOException ioe)
            {
                CAT.errorUnexpected("Error closing output stream", ioe);
            }
        }
    }

    public static byte[] serialize(Object obj, boolean shouldCompress)
        throws IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        serialize(baos, obj, shouldCompress);
        
        // This is read after serialize has closed the stream, so compressed output is complete.
        return baos.toByteArray();
    }

    
    /**
     * Deserialize an object from a byte array.  This operation must be
     * the inverse as used to serialize to a byte array.
     * 
     * @param value the byte array
     * @param isCompressed true if the byte array is compressed, false if raw
     * @return the deserialized object
     */
    public static Object deserialize(byte value[], boolean isCompressed)
        throws IOException, ClassNotFoundException
    {
        return deserialize(new ByteArrayInputStream(value), isCompressed);
    }


    /**
     * Deserialize an object from an InputStream.  This operation must be
     * the inverse as used to serialize to a byte array.
     * @param is the input stream
     * @param isCompressed a flag of whether the input stream's data 
     *        has been compressed or not
     * @return the deserialized object
     */
    public static Object deserialize(InputStream is, boolean isCompressed)
            throws IOException, ClassNotFoundException
    {
        // The flag must match the one used to serialize. Reading GZIP data as raw, or raw data as
        // GZIP, fails with an IOException.
        if (isCompressed)
        {
            is = new BufferedInputStream(new GZIPInputStream(is));
        }
        ObjectInputStream ois = new ObjectInputStream(is);
        try
        {
            // perform deserialization
            return ois.readObject();
        }
        finally
        {
            try
            {
                // Closing also closes the caller's stream. A close failure is logged so that it
                // cannot hide the object that was already read.
                ois.close();
            }
            catch (IOException ioe)
            {
                CAT.errorUnexpected("Error closing input stream", ioe);
            }
        }
    }
}
