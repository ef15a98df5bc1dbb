package com.raldaro.nitro.extension.baseline;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A single stored baseline profile, identified by its tag, with stream access for reading and
 * writing.
 */
public interface BaselineProfile {
	
	/**
	 * Obtain the tag of this profile writer.
	 */
	String getTag();
	
	/**
	 * Opens the stream so that a profile can be read
	 */
	InputStream openInputStream() throws IOException;
	
	/** 
	 * Opens the stream so that the client can write a profile.
	 * Any existing data will be deleted by this operation
	 */
	OutputStream openOutputStream() throws IOException;
	
	/**
	 * Checks if this profile exists 
	 */
	boolean exists();
	
	/**
	 * Removes this profile
	 */
	boolean remove();
}
