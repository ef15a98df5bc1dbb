/*
 * Runs a Groovy script, loaded from the root of the classpath, that writes topology localization
 * properties from a topology types file and an override properties file. One shared instance is
 * created lazily. localize removes any old output file before it runs the script with the three
 * absolute paths as arguments. Compilation failures, a failed delete and errors closing the script
 * stream are reported through the checked nested exception.
 */
package com.raldaro.nitro.tools.ant.cartridge;

import groovy.lang.GroovyShell;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.codehaus.groovy.control.CompilationFailedException;

public class TopologyLocalizationGenerator
{
	private static TopologyLocalizationGenerator topologyLocalizationGenerator = null;
	
	private static final String scriptFile = "generate_topology_localization.groovy";
	
	private TopologyLocalizationGenerator()
	{		
	}
	
	public static TopologyLocalizationGenerator getTopologyLocalizationGenerator()
	{
		// Created on the first request; later calls return the same instance.
		if (topologyLocalizationGenerator == null)
			topologyLocalizationGenerator = new TopologyLocalizationGenerator();
		
		return topologyLocalizationGenerator;
	}
	
	public void localize(File topologyTypesFile, File overridePropertiesFile, File outputPropertiesFile)
		throws TopologyLocalizationGeneratorInitializationException
	{
		// The script receives its arguments in this order: topology types file, override
		// properties file, output file.
		String[] args = new String[]
		                            {
										topologyTypesFile.getAbsolutePath(),
										overridePropertiesFile.getAbsolutePath(),
										outputPropertiesFile.getAbsolutePath()
		                            };
		
		GroovyShell groovyShell = new GroovyShell();
		
		// A leftover output file is deleted first; if deletion fails, localize stops before the
		// script runs.
		if (outputPropertiesFile.exists())
			if (!outputPropertiesFile.delete())
				throw new TopologyLocalizationGeneratorInitializationException("Unable to delete existing output properties file: " + outputPropertiesFile.getName());
		
	    // Get the script from the classpath root.
	    InputStream ris = getClass().getResourceAsStream("/"+scriptFile);
		try
		{
	    	// Load and run the script.
			groovyShell.run(ris,scriptFile,args);
		}
		catch (CompilationFailedException cfe)
		{
			// Only compile errors are wrapped here; other exceptions thrown by the running script
			// pass through unchanged.
			throw new TopologyLocalizationGeneratorInitializationException("Compilation Failed for Script: " + scriptFile + " Message: " + cfe.getMessage(), cfe);
		}
		finally
	    {
	    	try
	    	{
	    		ris.close();
	    	}
	    	catch (IOException ioe)
	    	{
	    		throw new TopologyLocalizationGeneratorInitializationException("IO Exception loading Script from Resource Stream.  Script:" + scriptFile + " Message: " + ioe.getMessage(), ioe);
	    	}
	    }
	}
	
	public static class TopologyLocalizationGeneratorInitializationException extends Exception
	{
		private static final long serialVersionUID = 2895136568626901887L;

		public TopologyLocalizationGeneratorInitializationException(String message, Throwable cause)
		{
			super(message,cause);
		}
		
		public TopologyLocalizationGeneratorInitializationException(String message)
		{
			super(message);
		}
	}
}
