package com.raldaro.nitro.service.sl.interfaces.credentials.reader;

import com.raldaro.nitro.service.sl.interfaces.ForgeService;

import java.io.IOException;
import java.io.Reader;

/**
 * This is a generic interface for an object that can be used to load a
 * lockbox from some data repository but does not assume anything about where or how 
 * the data is serialized (as in this interface does <b>NOT</b> return a lockbox type explicitly).
 */
@ForgeService(name="CredentialReaderService")
public interface CredentialReaderService {
	
	/**
	 * Used to obtain a raw object (whatever base encoding is supported in the
	 * service implementation) from the referenced lockbox source.
	 * 
	 * @param source describes the location of a lockbox object
	 * @param password used to decrypt the contents of the lockbox
	 * @return the lockbox object specified by the <code>source</code> locator
	 * @throws IOException if the source cannot be read
	 */
	public Object readObject(Reader source, char[] password) throws IOException;
	

}
