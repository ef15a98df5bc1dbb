package com.raldaro.common.util;

import com.raldaro.common.launcher.ProcessInfo;
import com.raldaro.common.log.LogCategory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A collection of general system-wide utilities.
 */
public class SysInfo {

    /**
     * Holds the Class object for SysInfo, filled in lazily by the CAT initializer through
     * classForName.
     */
    static Class sysInfoClass;

    /**
     * CAT is initialized before the static block that sets javaVersionNumber, so that block can
     * log through it.
     */
    private static final LogCategory CAT = LogCategory.getInstance(sysInfoClass == null ? (sysInfoClass = classForName("com.raldaro.common.util.SysInfo")) : sysInfoClass);

    public static final int OS_FAMILY_UNKNOWN = 0;
    public static final int OS_FAMILY_WINDOWS = 1;
    public static final int OS_FAMILY_SUNOS = 2;
    public static final int OS_FAMILY_AIX = 3;
    public static final int OS_FAMILY_MAC_OSX = 5;
    public static final int OS_FAMILY_HPUX = 6;
    public static final int OS_FAMILY_LINUX = 7;

    public static final String OS_VERSION_WINDOWS_2000 = "5.0";
    public static final String OS_VERSION_WINDOWS_NT4 = "4.0";

    // 5.5.1 is Solaris 2.5.1
    // 5.6 is Solaris 2.6
    // 5.7 is Solaris 7
    // 5.8 is Solaris 8
    public static final String OS_VERSION_SOLARIS_7 = "5.7";
    public static final String OS_VERSION_SOLARIS_8 = "5.8";

    /**
     * Set once by the static block below and never changed afterwards.
     */
    private static int javaVersionNumber;

    static {
        try {
            // JAVA_1_0 is a compile-time constant, so it is inlined here even though it is
            // declared further down. The count starts at 10, and each class found adds one, so 16
            // means Java 1.6 or later.
            javaVersionNumber = SysInfo.JAVA_1_0;
            // Each class below first appeared in the next Java version; stop at the first missing one
            Class.forName("java.lang.Void");
            // A later version also passes every earlier probe, so the number only ever rises until
            // the first missing class.
            javaVersionNumber++;
            Class.forName("java.lang.ThreadLocal"); //only 1.2
            javaVersionNumber++;
            Class.forName("java.lang.StrictMath"); //only 1.3
            javaVersionNumber++;
            Class.forName("java.lang.CharSequence"); // only 1.4
            javaVersionNumber++;
            Class.forName("java.lang.Appendable"); // only 1.5
            javaVersionNumber++;
            Class.forName("java.util.ServiceLoader");      // only 1.6
            javaVersionNumber++;
        } catch (ClassNotFoundException cnfe) {
            // Reaching this is the normal outcome on an older JVM; javaVersionNumber keeps the
            // last value reached.
            CAT.ignoreException("This exception is expected as we determine the Java version", cnfe);
        }
    }

    public static final int JAVA_1_0 = 10;
    public static final int JAVA_1_1 = 11;
    public static final int JAVA_1_2 = 12;
    public static final int JAVA_1_3 = 13;
    public static final int JAVA_1_4 = 14;
    public static final int JAVA_1_5 = 15;
    public static final int JAVA_1_6 = 16;

    public static final int JVM_VENDOR_UNKNOWN = 0;
    public static final int JVM_VENDOR_SUN = 1;
    public static final int JVM_VENDOR_IBM = 2;
    public static final int JVM_VENDOR_BEA = 3;
    public static final int JVM_VENDOR_HP = 4;

    public static final int JVM_DATAMODEL_32_BITS = 32;
    public static final int JVM_DATAMODEL_32_BITS_DEFAULT = 1;
    public static final int JVM_DATAMODEL_64_BITS = 64;
    /**
     * 0 means not yet computed. getJVMDataModel never leaves it at 0 once it has run.
     */
    private static int mJVMDataModule = 0;

    public static int getJavaVersionNumber() {
        return javaVersionNumber;
    }

    public static int getVMVendor() {
        // A missing java.vm.vendor property would make indexOf throw a NullPointerException.
        String vendor = SystemProperties.get("java.vm.vendor");
        if (vendor.indexOf("Sun Microsystems") != -1) {
            return JVM_VENDOR_SUN;
        } else if (vendor.indexOf("IBM Corporation") != -1) {
            return JVM_VENDOR_IBM;
        } else if (vendor.indexOf("BEA Systems") != -1) {
            return JVM_VENDOR_BEA;
        } else if (vendor.indexOf("Hewlett-Packard") != -1) {
            return JVM_VENDOR_HP;
        } else {
            return JVM_VENDOR_UNKNOWN;
        }
    }

    /**
     * Maps the canonical name from PlatformName to a family constant. Any name not listed here
     * gives OS_FAMILY_UNKNOWN.
     */
    public static int getOSFamily(String osName) {
        String canonicalName = PlatformName.getOSName(osName);
        if (canonicalName.equals("windows")) {
            return OS_FAMILY_WINDOWS;
        } else if (canonicalName.equals("solaris")) {
            return OS_FAMILY_SUNOS;
        } else if (canonicalName.equals("aix")) {
            return OS_FAMILY_AIX;
        } else if (canonicalName.equals("hpux")) {
            return OS_FAMILY_HPUX;
        } else if (canonicalName.equals("linux")) {
            return OS_FAMILY_LINUX;
        } else if (canonicalName.equals("macosx")) {
            return OS_FAMILY_MAC_OSX;
        } else {
            return OS_FAMILY_UNKNOWN;
        }
    }

    public static int getOSFamily() {
        return getOSFamily(SystemProperties.get("os.name"));
    }

    public static boolean isWindows() {
        return getOSFamily() == OS_FAMILY_WINDOWS;
    }

    /**
     * This is true for every non-Windows family, including OS_FAMILY_UNKNOWN.
     */
    public static boolean isUnix()
    {
        return !isWindows();
    }

    public static boolean isSunOS() {
        return getOSFamily() == OS_FAMILY_SUNOS;
    }

    public static boolean isSolaris() {
        return getOSFamily() == OS_FAMILY_SUNOS;
    }

    public static boolean isAIX() {
        return getOSFamily() == OS_FAMILY_AIX;
    }

    public static boolean isHPUX() {
        return getOSFamily() == OS_FAMILY_HPUX;
    }

    public static boolean isLinux() {
        return getOSFamily() == OS_FAMILY_LINUX;
    }

    public static boolean isMacOSX() {
        return getOSFamily() == OS_FAMILY_MAC_OSX;
    }

    public static String getOSVersion() {
        return SystemProperties.get("os.version");
    }

    public static String getOSName() {
        return PlatformName.getOSName();
    }

    public static String getOSArch() {
        return PlatformName.getArchName();
    }

    public static String getOSPatchLevel() {
        return SystemProperties.get("sun.os.patch.level");
    }

    public static String getJVMVendor() {
        return SystemProperties.get("java.vm.vendor");
    }

    public static String getJavaVersion() {
        return SystemProperties.get("java.version");
    }

    public static String getJVMName() {
        return SystemProperties.get("java.vm.name");
    }

    /**
     * The version of the Java virtual machine specified by the VM vendor.
     * The version is defined by the vendor of the virtual machine. Should not be confused with
     * the java version here {@link SysInfo#getJavaVersion}.
     * @return the JVM version defined by the vendor
     */
    public static String getVendorJVMVersion() {
        return SystemProperties.get("java.vm.version");
    }

    /**
     * The OS version must match exactly, so "5.0" matches but "5.01" does not.
     */
    public static boolean isWindows2000() {
        return isWindows() && SysInfo.getOSVersion().equals(OS_VERSION_WINDOWS_2000);
    }

    public static boolean isWindowsNT4() {
        return isWindows() && SysInfo.getOSVersion().equals(OS_VERSION_WINDOWS_NT4);
    }

    /**
     * Builds a single summary line, for example "linux amd64 5.4, Java 1.6.0 (64 bit).". The
     * 32-bit default data model also prints "(32 bit)".
     */
    public static String getCanonicalSysInfo() {
        StringBuffer info = new StringBuffer();

        info.append(PlatformName.getOSName()).append(" ").append(PlatformName.getArchName()).append(" ").append(getOSVersion());
        info.append(", Java ");
        info.append(getJavaVersion());
        if (is64Bit()) {
            info.append(" (64 bit).");
        } else {
            info.append(" (32 bit).");
        }

        return info.toString();
    }

    public static String getVerboseSysInfo() {
        final StringBuffer info = new StringBuffer();
        info.append(SysInfo.getCanonicalSysInfo());
        info.append("\nJVM: ").append(SysInfo.getJVMVendor()).append(" ").append(SysInfo.getJVMName()).append(" ")
                .append(SysInfo.getVendorJVMVersion());
        info.append("\nCommon library version: 550-20090712-2200");
        info.append("\nHost name: ").append(SysInfo.getHostName());
        // Every non-Windows family, including an unknown one, gets the first line of uname -a.
        if (!isWindows()) {
            info.append("\n");
            appendUname(info);
        }
        if (isLinux()) {
            String distro = getOSDistribution();
            if (distro.length() > 0) {
                info.append("\nLinux release: ").append(distro);
            }
        }
        if (ProcessInfo.isRunningInLauncher()) {
            info.append("\nHost architecture: ").append(ProcessInfo.getOsArch());
            info.append("\nProcess ID: ").append(ProcessInfo.getPid());
            info.append("\nRunning as daemon: ").append(ProcessInfo.isRunninAsDaemon());
            info.append(", Running as service: ").append(ProcessInfo.isRunningAsService());
            final String[] vmargs = ProcessInfo.getVMOptions();
            info.append("\nVM Options:");
            for (int i = 0; i < vmargs.length; i++) {
                info.append("\n    ").append(vmargs[i]);
            }
        }
        return info.toString();
    }

    public static String getSysInfo()
    {
        final StringBuffer info = new StringBuffer();
        // Families with no case here produce "unknown system" instead of running uname.
        switch (getOSFamily()) {
            case OS_FAMILY_WINDOWS:
                info.append(getWindowsSysInfo());
                break;
            case OS_FAMILY_SUNOS:
            case OS_FAMILY_LINUX:
            case OS_FAMILY_AIX:
            case OS_FAMILY_HPUX:
            case OS_FAMILY_MAC_OSX:
                info.append(getUnixSysInfo());
                break;
            default:
                info.append("unknown system");
        }

        if (Debug.DEBUG) {
            info.append(" (hostname: ");
            info.append(SysInfo.getHostName());
            info.append(")");
        }
        return info.toString();
    }

    private static String getWindowsSysInfo()
    {
        return SystemProperties.get("os.name") + " " + SystemProperties.get("os.arch") + " " +
                SystemProperties.get("os.version");
    }

    /**
     * These paths are checked in order, and the first one that exists is used.
     */
    private static final String[] UNAMES = new String[] {
        "/bin/uname",
        "/usr/bin/uname"
    };

    private static String getUnixSysInfo()
    {
        StringBuffer data = new StringBuffer();

        appendUname(data);
        if (SysInfo.getOSFamily() == OS_FAMILY_LINUX) {
            String distro = getOSDistribution();
            if (distro.length() > 0) {
                data.append(". Linux release: ");
                data.append(distro);
            }
        }
        if (is64Bit()) {
            data.append(". 64-bit JVM");
        }
        return data.toString();
    }

    /**
     * Append the first line of the "uname -a" output to the buffer passed in.
     * @param data  The StringBuffer to append the uname to.
     */
    private static void appendUname(final StringBuffer data) {
        String uname = null;
        for (int i = 0; i < UNAMES.length; ++i) {
            if (new File(UNAMES[i]).exists()) {
                uname = UNAMES[i];
                break;
            }
        }
        // The method always appends something, so callers never get an empty section.
        if (uname == null) {
            CAT.debug("uname binary not found. How odd.");
            data.append("unknown Unix system (uname not found)");
        } else {
            final String[] command = new String[]{uname, "-a"};
            Process unameProc = null;
            BufferedReader in = null;
            try {
                unameProc = Runtime.getRuntime().exec(command);
                in = new BufferedReader(new InputStreamReader(unameProc.getInputStream()));
                // This appends only the first output line. If uname prints nothing, readLine
                // returns null and the text "null" is appended.
                data.append(in.readLine());
            } catch (IOException e) {
                CAT.debug("Unknown unix system", e);
                data.append("unknown Unix system");
            } finally {
                // The stream is closed before waitFor, so a process still writing output cannot
                // block that wait.
                CommonFileUtil.close(in);
                if (unameProc != null) {
                    try {
                        unameProc.waitFor();
                    } catch (InterruptedException inte) {
                        CAT.ignoreException("This exception is not fatal", inte);
                    }
                }
            }
        }
    }

    /**
     * Retrieve the operating system distribution (applies to Linux)
     * @return the operating system
     */
    public static String getOSDistribution() {
        StringBuffer distro = new StringBuffer();
        if (SysInfo.getOSFamily() == OS_FAMILY_LINUX) {
            File etc = new File("/etc");
            File[] files = etc.listFiles(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    return name.endsWith("-release");
                }
            });
            boolean have_data = false;
            // listFiles returns null if /etc cannot be listed, and the null check then skips the
            // loop.
            for (int i = 0; files != null && i < files.length; ++i) {
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new FileReader(files[i]));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Ignore property-formatted lines
                        if (line.indexOf("=") == -1) {
                            // Lines are joined with single spaces across all files; have_data
                            // suppresses a leading space.
                            if (have_data) {
                                distro.append(" ");
                            } else {
                                have_data = true;
                            }
                            distro.append(line.trim());
                        }
                    }
                } catch (IOException ioe) {
                    CAT.ignoreException("Could not read " + files[i].getAbsolutePath(), ioe);
                } finally {
                    CommonFileUtil.close(reader);
                }
            }
        } else {
            // On non-Linux systems the result is simply os.name, which may be null in the text
            // "null" if the property is absent.
            distro.append(SystemProperties.get("os.name"));
        }
        return distro.toString();
    }

    /**
     * Creates an array suitable for passing in to Runtime.exec() from a Map containing the current environment variables.
     * Each element has the form "name=value".
     * @param map the Map containing the array elements to use to construct the String array
     * @see  Runtime#exec(String[], String[])
     * @return An array of Strings containing the current environment.
     */
    public static String[] getEnvironmentFromMap(Map map) {
        // The array is sized from map.size(), so the map must not change while this runs. Keys and
        // values are joined with String concatenation, so a null prints as "null".
        String[] result = new String[map.size()];
        Iterator it = map.entrySet().iterator();
        int i = 0;
        while (it.hasNext()) {
            Map.Entry e = (Map.Entry) it.next();
            result[i] = e.getKey() + "=" + e.getValue();
            ++i;
        }
        return result;
    }

    /**
     * Returns a Map containing the current environment.
     * @return A Map of Strings containing the current environment.
     * @see Map
     */
    public static Map getEnvironmentMap() {
        return loadEnvironment();
    }

    private static String localHostName = null;

    public static String getHostName() {
        // The host name is resolved on the first call and then reused. There is no
        // synchronization, so concurrent first calls may each resolve it.
        if (localHostName == null) {
            localHostName = HostUtils.getBestHostName();
        }
        return localHostName;
    }

    /**
     * Return the number of CPUs in the local machine.
     * @return the number of CPUs.
     */
    public static int getCPUCount() {
        // Below Java 1.4, Runtime.availableProcessors does not exist.
        if (getJavaVersionNumber() >= JAVA_1_4) {
            return getRuntimeCPUCount();
        } else {
            // assume 1!
            return 1;
        }
    }

    private static int getRuntimeCPUCount() {
        int value = 1;
        final Runtime runtime = Runtime.getRuntime();
        try {
            // The method is called through reflection so that this class also links on JVMs that
            // lack it. Any failure leaves the value at 1.
            Method counter = runtime.getClass().getMethod("availableProcessors", (Class[]) null);
            if (counter != null) {
                Integer count = (Integer) counter.invoke(runtime, (Object[]) null);
                value = count.intValue();
            }
        } catch (NoSuchMethodException nsme) {
            CAT.log("noAvailableProcessorsMethod", nsme);
        } catch (IllegalAccessException ile) {
            CAT.log("cannotCallAvailableProcessors", ile);
        } catch (InvocationTargetException ite) {
            CAT.log("cannotCallAvailableProcessors", ite);
        }
        return value;
    }

    /**
     * Gives the OS pointer size.
     * <p/>
     * Note: this is a potential quick but partial answer in case the OS or its data model
     * differ from the JVM data model.
     *
     * @return <code>true</code> if the OS seems 32-bit
     */
    public static boolean is32Bit() {
        int model = getJVMDataModel();
        // The 32-bit fallback value also counts as 32-bit here, so is32Bit and is64Bit never both
        // return true.
        return (model == JVM_DATAMODEL_32_BITS) || (model == JVM_DATAMODEL_32_BITS_DEFAULT);
    }

    /**
     * Gives the OS pointer size.
     * <p/>
     * Note: this is a potential quick but partial answer in case the OS or its data model
     * differ from the JVM data model.
     *
     * @return <code>true</code> if the OS seems 64-bit
     */
    public static boolean is64Bit() {
        return getJVMDataModel() == JVM_DATAMODEL_64_BITS;
    }

    /**
     * Gives the JVM pointer size.
     * <p/>
     * Note: the JVM size is likely to be the same as the OS on which it is running but some data models Vs OS
     * are possible. This is typically true for Solaris OS and data models allowed for Sun JVM. In
     * 32-bit (see {@link #JVM_DATAMODEL_32_BITS_DEFAULT}) OS and Sun JVM allow JVM 32-bit and JVM 64-bit.
     *
     * @return {@link #JVM_DATAMODEL_32_BITS_DEFAULT} or {@link #JVM_DATAMODEL_32_BITS}
     *         or {@link #JVM_DATAMODEL_64_BITS}
     */
    public static int getJVMDataModel() {
        // The result is cached after the first call. A property changed later has no effect.
        if (mJVMDataModule == 0) {
            // Allow JVM data model original override.
            String overrideProperty = "quest.agent.jvm.datamodel";
            String model = SystemProperties.get(overrideProperty);
            if (model == null) {
                model = SystemProperties.get("sun.arch.data.model");
            }

            if (model == null) {
                // IBM JVM
                model = SystemProperties.get("com.ibm.vm.bitmode");
            }

            // Values other than 32 or 64, such as "31", fall through to the default below.
            if (model != null) {
                try {
                    int m = Integer.parseInt(model);
                    if (m == 32) {
                        mJVMDataModule = JVM_DATAMODEL_32_BITS;
                    } else if (m == 64) {
                        mJVMDataModule = JVM_DATAMODEL_64_BITS;
                    }
                } catch (NumberFormatException nfe) {
                    CAT.ignoreException("Could not determine data model from '" + model + "'", nfe);
                }
            }

            if (mJVMDataModule == 0) {
                // Unknown data model - display a warning (property quest.agent.jvm.datamodel can be
                // used to override it) then asume a safe 32 bit data model.
                CAT.log("unknownDataModel", new String[]{overrideProperty, overrideProperty});
                // The stored fallback is 1, not 32, which lets callers tell a guessed model from a
                // detected one.
                mJVMDataModule = JVM_DATAMODEL_32_BITS_DEFAULT;
            }
        }
        return mJVMDataModule;
    }

    private SysInfo() {
        /* Cannot be instantiated */
    }

    /**
     * Parses a String of the form "name=value", splits it into two variables and adds it to <i>environment</i>.
     * It is possible to have the following outcomes from passing in an <i>env</i> String:
     * <dl>
     * <dt>env = null</dt><dd>NullPointerException thrown.</dd>
     * <dt>env = "fred"</dt><dd>name = fred, value = ""</dd>
     * <dt>env = "fred=bloggs"</dt><dd>name = fred, value = bloggs</dd>
     * <dt>env = "fred="</dt><dd>name = fred, value = ""</dd>
     * </dl>
     * @param environment The HashMap to which the name/value pair is added.
     * @param env The environment string to parse.
     */
    private static void addEnvironmentString(HashMap environment, String env) {
            String name;
            String value;

            // Given "A=b=c", this gives name "A" and value "b=c".
            int index = env.indexOf("=");
            if (index == -1) {
                // The name portion exists but the value does not.
                // Most likely the env parameter *is* the name
                name = env;
                value = "";
            } else {
                // Split at the first '='; the value may itself contain '='
                name = env.substring(0, index);
                value = env.substring(index + 1);
            }
            environment.put(name, value);
    }

    /**
     * Creates a HashMap containing the current environment.
     * This code discovers environment keys and values using the OS specific shell.
     * @return A HashMap containing the current environment variables.
     */
    private static Map loadEnvironment() {
        Process p;
        HashMap environment = new HashMap();

        BufferedReader in = null;
        try {
            // Kick off the process that gets us the environment variables.
            p = Runtime.getRuntime().exec(getEnvCommand());
            in = new BufferedReader(new InputStreamReader(p.getInputStream()));

            // Multi line environment variables make it necessary to identify where
            // each "name=value" pair begins and ends: a line without '=' continues
            // the previous variable.

            String line;

            // This buffer accumulates the current variable until the next line containing '='
            // begins a new one.
            StringBuffer variable = new StringBuffer();

            String lineSep = SystemProperties.get("line.separator");
            while ((line = in.readLine()) != null) {

                // Do we have at least one name=value pair?
                if (line.indexOf('=') == -1) {
                    // No, this line extends to an existing multiline
                    // variable. Preserve the newline
                    variable.append(lineSep);
                    variable.append(line);
                } else {
                    // We have at least one full variable entry.
                    if (variable.length() > 0) {
                        // ...Add the previous one to the map.
                        addEnvironmentString(environment, variable.toString());
                    }
                    // Start collecting the next variable.
                    variable = new StringBuffer(line);
                }
            }
            // We have the last line in the variable StringBuffer. We have to add it.
            addEnvironmentString(environment, variable.toString());
            try {
                // The process is awaited only after all output has been read, so a full pipe
                // cannot deadlock.
                p.waitFor();
            } catch (InterruptedException inte) {
                CAT.ignoreException("This exception is not fatal", inte);
            }
        } catch (IOException ioe)
        {
            // On failure, the variables parsed so far are still returned.
            CAT.errorUnexpected("Could not load environment", ioe);
        } finally {
            CommonFileUtil.close(in);
        }
        return environment;
    }

    /**
     * Returns the shell command appropriate for retrieving environment variables on this platform.
     * @return the command as an array of Strings.
     */
    private static String[] getEnvCommand() {
        if (isWindows()) {
            return new String[]{"cmd", "/c", "set"};

        } else {
            return new String[]{"/usr/bin/env"};
        }
    }

    /**
     * Converts the checked ClassNotFoundException so the lookup can run inside a field
     * initializer.
     */
    static Class classForName(final String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException notFound) {
            throw new NoClassDefFoundError(notFound.getMessage());
        }
    }

}
