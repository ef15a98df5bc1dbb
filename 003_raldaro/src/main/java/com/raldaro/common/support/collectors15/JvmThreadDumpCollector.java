/*
 * Always-enabled collector that writes the stack dump from ThreadDump.dumpStack to the given
 * stream and suggests common/jvmthreaddump.txt as its location.
 */
package com.raldaro.common.support.collectors15;

import com.raldaro.common.launcher15.ThreadDump;
import com.raldaro.common.support.DataCollector;
import com.raldaro.common.support.Logger;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Collects VM thread dumps.
 */
public class JvmThreadDumpCollector implements DataCollector {

	public String getCollectorName() {
		return "Java VM Thread Dump";
	}

	public boolean enabled() {
		return true;
	}
	
	public String getSuggestedLocation() {
		// File.separator makes the suggested path use the host's own separator.
		return "common" + File.separator + "jvmthreaddump.txt";
	}
	
	public void collect(OutputStream output, Logger logger) throws Exception {
		PrintStream out = new PrintStream(output);
		ThreadDump.dumpStack(out);
	}

}
