/*
 * Supplies a fixed list of Unix commands, which collect passes to runCommands along with the
 * logger and output stream; subclasses build on it.
 */
package com.raldaro.common.support.collectors;

import com.raldaro.common.support.Logger;

import java.io.OutputStream;

public abstract class UnixCollector extends SystemCollector {
    /**
     * ulimit is run through /bin/sh -c because it is a shell builtin, not a standalone program.
     */
    private final String[][] mUnixCommands = new String[][]{
        { "uname", "-a" },
        { "uptime" },
        { "id" },
        { "/bin/sh", "-c", "ulimit -a" },
        { "env" },
        { "locale" },
        { "ps", "-ef" },
        { "cat", "/etc/hosts" },
        { "cat", "/etc/nsswitch.conf" },
        { "cat", "/etc/netsvc.conf" }
	};


	public void collect(OutputStream output, Logger logger) throws Exception {
        runCommands(mUnixCommands, logger, output);
    }

}
