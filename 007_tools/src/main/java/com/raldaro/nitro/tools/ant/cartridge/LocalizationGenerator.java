/*
 * Runs a Groovy script, loaded from the classpath under the name given at construction, to build a
 * localized properties file. The script gets three absolute paths as its arguments: the source
 * file, the override properties and the output properties. Any existing output file is deleted
 * before the script runs. A missing script, a failed compile, or a failed delete or close is
 * reported as the nested checked exception.
 */
package com.raldaro.nitro.tools.ant.cartridge;

import groovy.lang.GroovyShell;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.codehaus.groovy.control.CompilationFailedException;

public class LocalizationGenerator {
	private String mGeneratorGroovyScript;
	
	public LocalizationGenerator(String groovyScirpt) {
		mGeneratorGroovyScript = groovyScirpt;
	}
	
	public void localize(File topologyTypesFile, File overridePropertiesFile, File outputPropertiesFile) 
			throws LocalizationGeneratorInitializationException {
		
		// Pass in Parameters
		String args[] = new String[3]; 
		// The script reads these as args[0] to args[2], so their order is fixed.
		args[0] = topologyTypesFile.getAbsolutePath();
		args[1] = overridePropertiesFile.getAbsolutePath();
		args[2] = outputPropertiesFile.getAbsolutePath();
		
		// A new shell is made for each call, so no script bindings carry over between runs.
		GroovyShell groovyShell = new GroovyShell();
		
		// delete the output file
		if (outputPropertiesFile.exists() && (outputPropertiesFile.delete() == false)) 
			throw new LocalizationGeneratorInitializationException("Unable to delete existing output properties file: "
																  + outputPropertiesFile.getName());
		
		
		// Load and run the parser
		InputStream ris = getClass().getResourceAsStream("/" + mGeneratorGroovyScript); 
		
		// The leading slash resolves the name from the classpath root rather than from this
		// class's package.
		if (ris == null)
			throw new LocalizationGeneratorInitializationException("Can not find the generator script: " + mGeneratorGroovyScript);
		
		try 
		{
			// Only compilation failures are wrapped; runtime errors thrown by the script propagate
			// unchanged.
			groovyShell.run(ris, mGeneratorGroovyScript, args);
		}
		catch (CompilationFailedException cfe) {
			throw new LocalizationGeneratorInitializationException("Compilation Failed for Script: "
					   													+ mGeneratorGroovyScript + " Message: " + cfe.getMessage(), cfe);
		}
		finally {
			try 
			{
				ris.close();
			}
			catch (IOException ioe) 
			{
				// An exception thrown here inside finally replaces any exception already leaving
				// run.
				throw new LocalizationGeneratorInitializationException("IO Exception loading Script from Resource Stream.  Script:"
																		+ mGeneratorGroovyScript + " Message: " + ioe.getMessage(), ioe);
			}
		}
	}

	public static class LocalizationGeneratorInitializationException extends Exception {

		private static final long serialVersionUID = 2895136568626901887L;

		public LocalizationGeneratorInitializationException(String message, Throwable cause) {
			super(message, cause);
		}

		public LocalizationGeneratorInitializationException(String message) {
			super(message);
		}
	}
	
}
