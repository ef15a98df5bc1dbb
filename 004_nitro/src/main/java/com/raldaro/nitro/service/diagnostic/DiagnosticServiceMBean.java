package com.raldaro.nitro.service.diagnostic;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;

import java.io.IOException;
import java.io.OutputStream;

import javax.management.ObjectName;

/**
 * Service for dumping diagnostic information about the state of running
 * processes.
 */
public interface DiagnosticServiceMBean extends AbstractNitrogenServiceMBean {

	/**
	 * Gets the maximum amount of depth of introspection.
	 * 
	 * @return max depth
	 */
	int getMaxDepth();

	/**
	 * Sets the maximum amount of depth of introspection.
	 * 
	 * @param maxDepth
	 *            max depth
	 */
	void setMaxDepth(int maxDepth);

	/**
	 * Gets the registry service.
	 * 
	 * @return registry service
	 */
	ObjectName getRegistryService();

	/**
	 * Sets the registry service.
	 * 
	 * @param registryService
	 *            the registry service
	 */
	void setRegistryService(ObjectName registryService);

	/**
	 * Loads the configuration.
	 * 
	 * @param fileName
	 *            the file where the config is located.
	 */
	void loadConfig(String fileName);

	/**
	 * Gets this instance.
	 * 
	 * @return this instance
	 */
	DiagnosticServiceMBean getInstance();

	/**
	 * Produces a snapshot into the given file name.
	 * 
	 * @param query
	 *            the query
	 * @param fileName
	 *            the file name
	 * @throws IOException
	 */
	void snapshot(ObjectName query, String fileName) throws IOException;

	/**
	 * Produces a snapshot as a string.
	 * 
	 * @param query
	 *            the query
	 * @return snapshot string
	 */
	String snapshot(ObjectName query);

	/**
	 * Produces a snapshot into the given output stream.
	 * 
	 * @param query
	 *            the query
	 * @param os
	 *            output stream
	 */
	void snapshot(ObjectName query, OutputStream os);

	/**
	 * Produces a full directory and file list of the FMS installation (think
	 * 'ls -lR' on *nux systems).
	 * 
	 * @param os
	 *            output stream
	 * @throws IOException
	 */
    void produceDirectoryListing(OutputStream os) throws IOException;
}
