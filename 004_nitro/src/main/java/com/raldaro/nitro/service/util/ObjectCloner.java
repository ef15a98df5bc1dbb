package com.raldaro.nitro.service.util;

import com.raldaro.common.log.LogCategory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Copies and (de)serializes objects through Java serialization, optionally gzip-compressed.
 */
public class ObjectCloner {
    private static final LogCategory CAT = LogCategory.getInstance(ObjectCloner.class);

	// so that nobody can accidentally create an ObjectCloner object
	private ObjectCloner() {
	}

	/** 
	 * Duplicate the specified object (the object must implement Serializable)
	 */
	public static Object deepCopy(Object oldObj) {
		// A full round trip through bytes gives a deep copy; every reachable object must be
		// Serializable.
		try {
			// serialize and deserialize it
			return deserialize(serialize(oldObj, false), false);
		}
		catch (Exception e) {
            // Any failure is logged and null is returned, so callers must treat null as a failed
            // copy.
            CAT.errorUnexpected("Unable to copy object: " + e, e);
			return null;
		}
	}

	/**
	 * Serialize the given object into the given stream, resetting the
	 * stream first
	 */
	public static void serialize(ByteArrayOutputStream baos, Object obj, boolean shouldCompress)
		throws IOException {
		
		// Reset discards earlier content so a reused buffer holds only this object.
		baos.reset();
		
		OutputStream os = baos;
		if (shouldCompress) {
			// wrap the stream with one capable of compressing data
			os = new GZIPOutputStream(baos);
		}
		
		ObjectOutputStream oos = new ObjectOutputStream(os);

		try {
			// serialize the object
			oos.writeObject(obj);
		}
		finally {
			try {
				// Closing the object stream also finishes the gzip stream when one is used;
				// without it the compressed bytes would be incomplete.
				oos.flush();
				oos.close();
			}
			catch (IOException ioe) {
				// A close failure is only logged, but it can still leave compressed output
				// truncated.
				CAT.errorUnexpected("Error closing output stream", ioe);
			}
		}		
	}

	/** 
	 * Serialize the given object to a byte array
	 */
	public static byte[] serialize(Object obj, boolean shouldCompress)
		throws IOException {
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		// invoke the serialize with a new ByteArrayOutputStream
		serialize(baos, obj, shouldCompress);
		
		// Read only after serialize has closed the stream, so all bytes have been written.
		return baos.toByteArray();
	}
	
	/**
	 * Deserialize the object
	 */
	public static Object deserialize(byte[] value, boolean isCompressed)
		throws IOException, ClassNotFoundException {
		
		return deserialize(new ByteArrayInputStream(value), isCompressed);
	}
	
	/**
	 * Deserialize the object
	 */
	public static Object deserialize(InputStream is, boolean isCompressed)
		throws IOException, ClassNotFoundException {
	
		// wrap the input stream with a decompression stream, if necessary
		if (isCompressed) {
			is = new GZIPInputStream(is);
		}
		
		// deserialize it
		ObjectInputStream ois = new ObjectInputStream(is);
		
		try {
			// The isCompressed flag must match what was written; a mismatch fails when the stream
			// header is read.
			return ois.readObject();
		}
		finally {
			try {
				ois.close();
			}
			catch (IOException ioe) {
				CAT.errorUnexpected("Error closing input stream", ioe);
			}
		}
	}
}
