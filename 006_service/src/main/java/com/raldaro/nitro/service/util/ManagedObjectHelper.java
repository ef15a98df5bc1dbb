/*
 * Deep-copies a ManagedObject with an in-memory Java serialization round trip: the object is
 * written to a byte array and read back as a new graph.
 */
package com.raldaro.nitro.service.util;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.ManagedObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * <p>
 * Utility class.
 *
 */
public class ManagedObjectHelper {
    private static final LogCategory CAT = LogCategory.getInstance(ManagedObjectHelper.class);

    /**
     * Deep copy a <code>ManagedObject</code> object by serializing and deserializing it.
     */
    public static ManagedObject deepCopy(final ManagedObject obj) throws IOException {
        // Assertions run only when enabled; otherwise a non-serializable object fails in
        // writeObject with a NotSerializableException, which is an IOException.
        assert (obj instanceof Serializable);

        // Write.
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(byteBuffer);
        out.writeObject(obj);
        // Closing flushes the object stream's buffer, so toByteArray() below sees every byte
        // written.
        out.close();

        // Read the new object that was written.
        ByteArrayInputStream byteBufferIn = new ByteArrayInputStream(byteBuffer.toByteArray());
        ObjectInputStream in = new ObjectInputStream(byteBufferIn);
        try {
            return (ManagedObject)in.readObject();
        }
        catch (ClassNotFoundException e) {
            CAT.errorUnexpected("Cannot find the class for deep copying object", e);
            // The ClassNotFoundException is rethrown as an IOException carrying only its message,
            // so callers handle a single exception type.
            throw new IOException(e.getMessage());
        }
    }
}
