/*
 * Windows collector that is enabled only on Windows hosts and reports its OS name as Windows. It
 * passes its fixed command list to runCommands along with the logger and output stream.
 */
package com.raldaro.common.support.collectors;

import com.raldaro.common.support.Logger;
import com.raldaro.common.util.SysInfo;

import java.io.OutputStream;

/**
 * Collects Windows-specific data.
 */
public class WindowsCollector extends SystemCollector {

	/**
	 * set is a cmd builtin and %SystemRoot% is expanded only by cmd, so both of those entries run
	 * through cmd /c.
	 */
	private final String[][] mWindowsCommands = new String[][] {
			{ "ipconfig", "/all" },
			{ "cmd", "/c", "set" },
			{ "systeminfo" },
			{ "tasklist", "/V" },
			{ "sc", "queryex", "type=", "service", "state=", "all" },
			{ "cmd", "/c", "cscript", "%SystemRoot%\\system32\\eventquery.vbs",
					"/l", "application", "/l", "system", "/v", "/r", "20",
					"/fo", "list" }
	};

	@Override
	protected String getOSName() {
		return "Windows";
	}

	@Override
	public boolean enabled() {
		return SysInfo.isWindows();
	}

	@Override
	public void collect(OutputStream output, Logger logger) throws Exception {
		runCommands(mWindowsCommands, logger, output);
	}

}
