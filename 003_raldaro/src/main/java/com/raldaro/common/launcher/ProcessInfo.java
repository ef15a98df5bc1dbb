package com.raldaro.common.launcher;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.List;

/**
 * Facts about the running process. A start launcher describes itself to the VM through system
 * properties: <code>raldaro.launcher</code> (its name; set only when the process runs in a
 * launcher), <code>raldaro.launcher.title</code>, <code>raldaro.launcher.service</code> and
 * <code>raldaro.launcher.daemon</code> ("true" when run as a Windows service or Unix daemon).
 */
public final class ProcessInfo {

    private static final String LAUNCHER_PROPERTY = "raldaro.launcher";

    private ProcessInfo() {
    }

    public static boolean isRunningInLauncher() {
        return getLauncher() != null;
    }

    /**
     * @return the name of the launcher, or null if the process was not started by one.
     */
    public static String getLauncher() {
        String launcher = System.getProperty(LAUNCHER_PROPERTY);
        return (launcher == null || launcher.trim().length() == 0) ? null : launcher.trim();
    }

    public static String getProcessTitle() {
        String title = System.getProperty(LAUNCHER_PROPERTY + ".title");
        return title != null ? title : getLauncher();
    }

    public static boolean isRunningAsService() {
        return Boolean.getBoolean(LAUNCHER_PROPERTY + ".service");
    }

    public static boolean isRunninAsDaemon() {
        return Boolean.getBoolean(LAUNCHER_PROPERTY + ".daemon");
    }

    /**
     * @return the operating system process id, or -1 if it cannot be found.
     */
    public static long getPid() {
        String name = ManagementFactory.getRuntimeMXBean().getName();
        int at = name.indexOf('@');
        try {
            return Long.parseLong(at > 0 ? name.substring(0, at) : name);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static String getOsArch() {
        return System.getProperty("os.arch");
    }

    /**
     * @return true if the process runs as the superuser.
     */
    public static boolean isRoot() {
        return "root".equals(System.getProperty("user.name"));
    }

    /**
     * @return the options given to the VM.
     */
    public static String[] getVMOptions() {
        RuntimeMXBean runtime = ManagementFactory.getRuntimeMXBean();
        List<String> args = runtime.getInputArguments();
        return args.toArray(new String[args.size()]);
    }
}
