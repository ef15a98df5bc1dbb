/*
 * Runs a Groovy script loaded from the classpath in a new GroovyShell and passes it three absolute
 * file paths as arguments. Any existing output file is deleted first. A missing script, a failed
 * delete, a compilation failure or a failing stream close is reported as the nested checked
 * exception. Construct with the script's resource name, then call localize.
 */
package com.raldaro.nitro.tools.ant.cartridge;

import groovy.lang.GroovyShell;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.codehaus.groovy.control.CompilationFailedException;

/**
 * Executes the groovy script that localizes resources, loaded from the classpath.  This will catch
 * compilation errors in the groovy shell and present them as checked exceptions appropriately.
 *
 */
public class LocalizationGenerator {

	/**
	 * Resource name resolved from the classpath root, because a slash is prepended at lookup:
	 * "gen.groovy" is looked up as "/gen.groovy".
	 */
	private String mGeneratorGroovyScript;
	
	
	public LocalizationGenerator(String groovyScirpt)
	{
		this.mGeneratorGroovyScript = groovyScirpt;
	}
	
	
	public void localize(File topologyTypesFile, File overridePropertiesFile, File outputPropertiesFile)  throws LocalizationGeneratorInitializationException
	{
        // The script receives its arguments in this order: topology types, override properties,
        // output properties.
        String[] args = {
                topologyTypesFile.getAbsolutePath(),
                overridePropertiesFile.getAbsolutePath(),
                outputPropertiesFile.getAbsolutePath()};
		
		GroovyShell groovyShell = new GroovyShell();

		// A file that cannot be deleted stops the call before the script is even looked up.
		if (outputPropertiesFile.exists())
		{
			if (outputPropertiesFile.delete() == false)
			{
				throw new LocalizationGeneratorInitializationException("Unable to delete existing output properties file: " + outputPropertiesFile.getName());
				
			}
		}
		
		InputStream ris = this.getClass().getResourceAsStream("/" + mGeneratorGroovyScript);
		if (ris == null)
		{
			throw new LocalizationGeneratorInitializationException("Can not find the generator script: " + mGeneratorGroovyScript);
		}
		else
		{
		    try
		    {
	    	   // The resource name also serves as the script's file name in the shell. Runtime
	    	   // exceptions thrown by the script itself are not wrapped and propagate unchanged.
	    	   groovyShell.run(new InputStreamReader(ris), this.mGeneratorGroovyScript, args); 				    	   
		    }
		    catch (CompilationFailedException cfe)
		    {
		    	throw new LocalizationGeneratorInitializationException("Compilation Failed for Script: " + mGeneratorGroovyScript + " Message: " + cfe.getMessage(), cfe);
		    }
		    finally
		    {
		    	try
		    	{
                    ris.close();
		    	}
		    	catch (IOException ioe)
		    	{
		    		// Throwing here replaces any exception already propagating from the run call.
		    		throw new LocalizationGeneratorInitializationException("IO Exception loading Script from Resource Stream.  Script:" + mGeneratorGroovyScript + " Message: " + ioe.getMessage(), ioe);
		    	}
		    }
		}
	}
	
	
	public static class LocalizationGeneratorInitializationException extends Exception
	{
		private static final long serialVersionUID = 2895136568626901887L;

		public LocalizationGeneratorInitializationException(String message, Throwable cause)
		{
			super(message, cause);
		}
		
		public LocalizationGeneratorInitializationException(String message)
		{
			super(message);
		}
	}
	
}
