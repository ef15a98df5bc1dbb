/*
 * Writes launcher-related process facts as name: value lines via appendField. Outside the launcher
 * only the single Running in launcher: false line is written; otherwise the root, service and
 * daemon flags, process id, launcher, architecture, process title and each VM option follow.
 */
package com.raldaro.common.support.collectors;

import com.raldaro.common.launcher.ProcessInfo;
import com.raldaro.common.support.Logger;

import java.io.File;
import java.io.OutputStream;

public class LauncherCollector extends J2EECommonCodeCollector
{
    public void collect(OutputStream output, Logger logger) throws Exception
    {
        boolean launcherRunning = ProcessInfo.isRunningInLauncher();
        appendField(output, "Running in launcher", launcherRunning);

        if (launcherRunning) {
            appendField(output, "Is root", ProcessInfo.isRoot());
            appendField(output, "Is service", ProcessInfo.isRunningAsService());
            appendField(output, "Is daemon", ProcessInfo.isRunninAsDaemon());
            appendField(output, "PID", ProcessInfo.getPid());
            appendField(output, "Launcher", ProcessInfo.getLauncher());
            appendField(output, "OS Arch", ProcessInfo.getOsArch());
            appendField(output, "Process title", ProcessInfo.getProcessTitle());

            // Each VM option gets its own line, numbered from zero as VM Option 0, VM Option 1 and
            // so on.
            String[] vmargs = ProcessInfo.getVMOptions();
            for(int i = 0; i < vmargs.length; i++) {
                appendField(output, "VM Option " + i, vmargs[i]);
            }
        }

    }

    public boolean enabled()
    {
        return true;
    }

    public String getCollectorName()
    {
        return "J2EECommon Launcher data collector";
    }

    public String getSuggestedLocation()
    {
        return "common" + File.separator + "launcher.txt";
    }
}
