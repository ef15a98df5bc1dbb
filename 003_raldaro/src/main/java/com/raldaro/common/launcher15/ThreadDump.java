package com.raldaro.common.launcher15;

import com.raldaro.common.launcher.ProcessInfo;
import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.CommonFileUtil;
import com.raldaro.common.util.QuestHome;
import com.raldaro.common.util.SysInfo;
import com.raldaro.common.util.SystemProperties;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.OperatingSystemMXBean;
import java.lang.management.RuntimeMXBean;
import java.lang.management.ThreadMXBean;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Produce a full stack and deadlock dump when needed. 
 */
public class ThreadDump
{
    private static final LogCategory CAT = LogCategory.getInstance(ThreadDump.class);

    // Fix strange thread groups that have no name
    private static final String NO_GROUP = "<no group>";

    /**
     * The time part uses hyphens, not colons, so the formatted date can be used in a file name,
     * for example "2010-03-01T14-05-09". SimpleDateFormat is not thread-safe, so every use below
     * is wrapped in synchronized(DATE_FORMAT).
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH-mm-ss");

    /**
     * Shared formatter with one fraction digit and grouping. It is used for megabyte values and
     * for CPU percentages.
     */
    private static final NumberFormat MEMORY_FORMAT = NumberFormat.getNumberInstance();
    static
    {
        MEMORY_FORMAT.setMaximumFractionDigits(1);
        MEMORY_FORMAT.setGroupingUsed(true);
    }

    private static final String INDENT = "    ";
    private static final String UNDERLINE = "------------------------------";


    /**
     * Dump the current Thread stacks and deadlocked threads,
     * if any, to a state file named "quest-thread-dump-DATE.txt".
     * 
     * @throws IOException
     * @see QuestHome#getStateFile(String)
     */
    public static void dumpStack() throws IOException
    {
        File file = null;
        // The lock is needed because the shared SimpleDateFormat keeps internal state while
        // formatting.
        synchronized(DATE_FORMAT)
        {
            file = QuestHome.getStateFile("quest-thread-dump-" + DATE_FORMAT.format(new Date()) + ".txt");
        }

        dumpStack(file);
    }

    /**
     * Dump the current Thread stacks and deadlocked threads to the given
     * file. 
     * 
     * @param filename The file that should receive the stack dump.
     * @throws IOException 
     */
    public static void dumpStack(String filename) throws IOException
    {
        dumpStack(new File(filename));
    }

    /**
     * Dump the current Thread stacks and deadlocked threads to the given
     * file. 
     * 
     * @param file The file that should receive the stack dump.
     * @throws IOException 
     */
    public static void dumpStack(File file) throws IOException
    {
        // createNewFile is used so that an existing dump is never overwritten. Two dumps within
        // the same second therefore fail on the second call.
        if (!file.createNewFile()) throw new IOException("Cannot write the stack dump file " + file + ", it already exists");

        // The native stack is fetched before any output is written. A null result makes the dump
        // fall back to the Java-side traces.
        String nativeStack = getNativeStack();

        // Use an in memory ByteArrayOutputStream for the thread dump so that if there is
        // an unexpected failure at least some output is generated. Otherwise with a file
        // you would always get a zero byte file because the file would open and close
        // but you would never get any of the expected content. 
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        PrintStream out = null;
        try
        {
            out = new PrintStream( byteStream );
            // Everything is rendered into memory first. A failure here propagates before anything
            // is written to the file, which has already been created and is left empty.
            dumpStack(out, nativeStack);
        }
        finally
        {
            // Clean up the byte output
            CommonFileUtil.close(out);
        }

        // Output the memory stream to the file
        try
        {
            out = new PrintStream( file );
            // The text is written to the file using the platform default encoding.
            out.print(byteStream.toString());
        }
        finally
        {
            CommonFileUtil.close(out);
        }
        // The same text is echoed to standard output as well as to the file.
        System.out.println(byteStream.toString());
        CAT.log("threadDumpWritten", file.getAbsolutePath());
    }

    /**
     * Handy method to dump stack to the given output stream.
     * @param out
     * @throws IOException
     */
    public static void dumpStack(PrintStream out) throws IOException
    {
        String nativeStack = getNativeStack();
        dumpStack(out, nativeStack);
    }

    /**
     * Section order: header, launcher, OS and VM info, then stacks, deadlocks, thread CPU usage
     * and memory.
     */
    private static void dumpStack(PrintStream out, String nativeStack) throws IOException
    {
        out.println();
        out.print("Stack Dump genererated ");
        synchronized(DATE_FORMAT)
        {
            out.print(DATE_FORMAT.format(new Date()));
        }
        out.println();
        
        dumpLauncherInfo(out);
        dumpOsInfo(out);
        dumpVMInfo(out);

        out.println("Stack Dump");
        out.println(UNDERLINE);
        out.println();

        // The snapshot is taken even when a native stack exists, because the deadlock section
        // still receives it.
        Map<Thread, StackTraceElement[]> stack = Thread.getAllStackTraces();

        if (nativeStack != null)
        {
            out.println(nativeStack);
        }
        else
        {
            if (! ProcessInfo.isRunningInLauncher())
            {
                out.println(" -- Not running in a standard launcher, lock on monitor info not available --");
                out.println("");
            }

            out.println("  -- Lock and Monitor information not available --");
            out.println("");

            // Collect the threads by thread group so the output is easier to read.
            Map<String, List<ThreadInfo>> groups = new HashMap<String, List<ThreadInfo>>();

            // Threads are grouped by group name. Because the map is a HashMap, the order in which
            // groups are printed is unspecified.
            for (Map.Entry<Thread, StackTraceElement[]> entry : stack.entrySet())
            {
                Thread t = entry.getKey();
                // A thread that has terminated since the snapshot has no group
                ThreadGroup group = t.getThreadGroup();
                // A thread that has terminated returns a null group, and it is listed under
                // NO_GROUP.
                String groupName = group != null ? group.getName() : null;

                // Patch up thread groups with no group
                if (groupName == null) groupName = NO_GROUP;

                ThreadInfo info = new ThreadInfo();
                info.mThread = t;
                info.mTrace = entry.getValue();

                if (!groups.containsKey(groupName))
                {
                    List<ThreadInfo> list = new ArrayList<ThreadInfo>();
                    groups.put(groupName, list);
                }

                groups.get(groupName).add(info);
            }

            for (Map.Entry<String, List<ThreadInfo>> entry : groups.entrySet())
            {
                out.print("Thread Group: ");
                out.println(entry.getKey());
                out.println(UNDERLINE);

                for (ThreadInfo info : entry.getValue())
                {
                    dumpThreadTrace(info.mThread, info.mTrace, out);
                }
            }
        }
        dumpThreadDeadlocks(out, stack);
        dumpThreadUsage(out);
        dumpMemoryUsage(out);
    }

    private static void dumpLauncherInfo(PrintStream out)
    {
        out.println();
        out.println("Launcher Info:");
        out.println(UNDERLINE);
        if (ProcessInfo.isRunningInLauncher())
        {
            out.print(INDENT);
            out.print("Launcher: ");
            out.println(ProcessInfo.getLauncher());
            out.print(INDENT);
            out.print("Process ID: ");
            out.println(ProcessInfo.getPid());
            out.print(INDENT);
            out.print("Process Title: ");
            out.println(ProcessInfo.getProcessTitle());
            // Each VM option is printed on its own line with a double indent.
            String[] args = ProcessInfo.getVMOptions();
            out.print(INDENT);
            out.println("Process VM Args: ");
            for (int i = 0; i < args.length; i++)
            {
                out.print(INDENT);
                out.print(INDENT);
                out.println(args[i]);
            }
        }
        else
        {
            out.print(INDENT);
            out.println("(not running in a recognized launcher)");
        }
        out.println();
    }

    /**
     * Dump the peak thread count and, if CPU timing is supported and enabled,
     * the CPU time used by each thread.
     * 
     * @param out
     */
    private static void dumpThreadUsage(PrintStream out)
    {
        out.println();
        out.println("Thread Usage:");
        out.println(UNDERLINE);

        ThreadMXBean threadBean = ManagementFactory.getThreadMXBean();
        if (threadBean == null)
        {
            out.println("\tCould not access ThreadMXBean to check for thread usage.");
            return;
        }
        out.print(INDENT);
        out.print("Peek thread count: ");
        out.println(threadBean.getPeakThreadCount());

        // Per-thread CPU times are listed only when the VM both supports and has enabled this
        // measurement.
        if (threadBean.isThreadCpuTimeSupported() && threadBean.isThreadCpuTimeEnabled())
        {
            long[] ids = threadBean.getAllThreadIds();
            long totalTime = 0;
            Map<String, Long> threadCPU = new TreeMap<String, Long>();

            for (int i = 0; i < ids.length; i++)
            {
                long threadCpuTime = threadBean.getThreadCpuTime(ids[i]);
                java.lang.management.ThreadInfo info = threadBean.getThreadInfo(ids[i], 0);
                // A value of -1 means the thread is no longer alive or has no measurement, and a
                // null info means it ended since its id was listed, so it is left out of both the
                // total and the list.
                if (threadCpuTime != -1 && info != null)
                {
                    totalTime += threadCpuTime;
                    // The map is keyed by thread name and sorted alphabetically. A later thread
                    // with the same name replaces the earlier entry, while its time still counts
                    // toward the total.
                    threadCPU.put(info.getThreadName(), threadCpuTime);
                }
            }

            out.println();
            out.print(INDENT);
            out.println("Per thread CPU Times (active threads only):");
            out.print(INDENT);
            out.println(UNDERLINE);
            for (Map.Entry<String, Long> entry : threadCPU.entrySet())
            {
                out.print(INDENT + INDENT);
                out.print(entry.getKey());
                out.print(": ");
                out.print(entry.getValue());
                out.print(" ns (");
                // The percentage is this thread's share of the summed time. For example, 2,000,000
                // ns out of 8,000,000 ns prints 25%.
                double percent = (entry.getValue().doubleValue() / ((double) totalTime)) * 100;
                out.print(MEMORY_FORMAT.format(percent));
                out.println("%)");
            }
        }
        else
        {
            out.print(INDENT);
            out.println("** Thread CPU timing is not supported/enabled **");
        }
        out.println();
    }

    /**
     * @param mem
     * @return The value expressed in megabytes (Mb) as a string with a single
     * digit of precision.
     */
    private static String getMemInMeg(long mem)
    {
        // The value is divided by 1,048,576. For example, 1,572,864 bytes prints "1.5 Mb", using
        // the locale's separators.
        double val = mem / (1024d*1024d);
        return MEMORY_FORMAT.format(val)+" Mb";
    }


    private static void dumpThreadTrace(Thread t, StackTraceElement[] trace, PrintStream out) throws IOException
    {
        out.print(INDENT);
        out.print("Thread: ");
        out.print(t.getName());
        if (t.isDaemon()) out.print(", daemon");
        out.print( ", id=");
        out.print( t.getId());
        out.print( ", priority=");
        out.print( t.getPriority());
        out.print( ", state=");
        out.print( t.getState());
        out.print( ", thread group=");
        // The group is read once into g. The null check guards threads that have terminated since
        // the snapshot.
        ThreadGroup g = t.getThreadGroup();
        if (g != null )
        {
            out.print(t.getThreadGroup().getName());
        } else
        {
            out.print(NO_GROUP);
        }
        out.println();

        // An empty trace prints only the header line.
        for (int i = 0; i < trace.length; i++)
        {
            StackTraceElement element = trace[i];
            out.print(INDENT + INDENT);
            out.println(element.toString());
        }
        out.println();
    }

    /**
     * Dump all of the memory we can find, but if we can't find at least the MemoryMXBean then
     * just fall back. The MXBean's give us some more detail, especially about the non-heap memory.
     * 
     * @param out
     */
    private static void dumpMemoryUsage(PrintStream out)
    {
        MemoryMXBean memoryBean = ManagementFactory.getMemoryMXBean();
        if (memoryBean == null)
        {
            out.println("\tCould not access MemoryMXBean to report memory usage, falling back to basics.");
            // The formatter is reset to one fraction digit, the same setting made in the static
            // initializer.
            MEMORY_FORMAT.setMaximumFractionDigits(1);
            out.println("Basic Memory Usage");
            out.println(UNDERLINE);
            out.println(" Free Memory: "+getMemInMeg(Runtime.getRuntime().freeMemory()));
            // Used memory is allocated heap minus free heap. For example, 256 MB total minus 100
            // MB free gives 156.0 Mb.
            out.println(" Used Memory: "+getMemInMeg(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()));
            out.println("Total Memory: "+getMemInMeg(Runtime.getRuntime().totalMemory()));
            out.println("  Max Memory: "+getMemInMeg(Runtime.getRuntime().maxMemory()));
            out.println();
            return;
        }

        out.println("VM Memory Usage Summary");
        out.println(UNDERLINE);

        out.print("        Heap: ");
        out.println(memoryBean.getHeapMemoryUsage().toString());
        out.print("    Non Heap: ");
        out.println(memoryBean.getNonHeapMemoryUsage().toString());
        out.print("    Pending Finalization Count: ");
        out.println(memoryBean.getObjectPendingFinalizationCount());

        out.println("\n");
        out.println("VM Memory Pools");
        out.println(UNDERLINE);

        List<MemoryPoolMXBean> pools = ManagementFactory.getMemoryPoolMXBeans();
        for (MemoryPoolMXBean pool : pools)
        {
            out.print(INDENT);
            out.print(pool.getName());
            out.print(": ");
            out.println(pool.getUsage());
        }
    }

    /**
     * Uses threadBean.findMonitorDeadlockedThreads to dump out the deadlocked thread info.
     * 
     * @param out
     * @param stack
     */
    private static void dumpThreadDeadlocks(PrintStream out, Map<Thread, StackTraceElement[]> stack)
    {
        out.println();
        out.println("Deadlocked Threads:");
        out.println(UNDERLINE);

        ThreadMXBean threadBean = ManagementFactory.getThreadMXBean();
        if (threadBean == null)
        {
            out.println("\tCould not access ThreadMXBean to check for deadlocks.");
            return;
        }

        long[] deadlocked = null;
        try
        {
            // This can be refused by a security manager. In that case the reason and trace are
            // written into the dump, and the rest of the dump continues.
            deadlocked = threadBean.findMonitorDeadlockedThreads();
        }
        catch (SecurityException se)
        {
            out.println("Could not check deadlocked threads: "+se.getMessage());
            se.printStackTrace(out);
            return;
        }

        // The bean returns null when no thread is deadlocked. An empty array is handled the same
        // way.
        if (deadlocked == null || deadlocked.length == 0)
        {
            out.println("\tno deadlocked threads detected.");
        }
        else
        {
        	// Only the thread ids are available here, so just print them out.
        	for (int i=0; i<deadlocked.length; i++)
        	{
        		out.println("\tThread with ID "+deadlocked[i]+" is marked as deadlocked");
        	}
        }

        out.println("");
    }

    /** 
     * Dump out the VM version info
     * @param out
     */
    private static void dumpVMInfo(PrintStream out)
    {
    	out.println("VM Info");
    	out.println(UNDERLINE);
    	RuntimeMXBean mbean = ManagementFactory.getRuntimeMXBean();
    	// When the runtime bean is unavailable, only vendor and version system properties are
    	// printed.
    	if (mbean != null)
    	{
            out.print(INDENT);
            out.print("VM Name: ");
            out.println(mbean.getVmName());
            out.print(INDENT);
            out.print("VM Vendor: ");
            out.println(mbean.getVmVendor());
            out.print(INDENT);
            out.print("VM Version: ");
            out.print(SystemProperties.get("java.version"));
            out.print(" (");
            out.print(mbean.getVmVersion());
            out.println(")");
            out.print(INDENT);
            out.print("VM Uptime: ");
            // Uptime is printed as the raw millisecond count.
            out.println( mbean.getUptime() );
    	}
    	else
    	{
        	// Fall back to the system properties.
            out.print(INDENT);
            out.print(SystemProperties.get("java.vendor"));
            out.print(" ");
            out.print(SystemProperties.get("java.version"));
            out.print(" (");
            out.print(SystemProperties.get("java.vm.version"));
            out.println( ")" );
    	}
    	out.println();
    }

    /**
     * Dump out the OS version and stats.
     * @param out
     */
    private static void dumpOsInfo(PrintStream out)
    {
    	out.println("OS Info");
    	out.println(UNDERLINE);
    	OperatingSystemMXBean mbean = ManagementFactory.getOperatingSystemMXBean();

    	if (mbean != null)
    	{
            out.print(INDENT);
            out.print("OS Name: ");
            out.println(mbean.getName());
            out.print(INDENT);
            out.print("OS Version: ");
            out.println(mbean.getVersion());
            out.print(INDENT);
            out.print("OS Arch: ");
            out.println(mbean.getArch());
            out.print(INDENT);
            out.print("Available CPU Count: ");
            out.println(mbean.getAvailableProcessors());
    	}
    	else
    	{
        	// Fall back to the system properties.
            out.print(INDENT);
            out.print(SystemProperties.get("os.name"));
            out.print(" ");
            out.print(SystemProperties.get("os.version"));
            out.print(" (");
            out.print(SystemProperties.get("os.arch"));
            out.println( ")" );
    	}
    	out.println();
    }

    /**
     * This holder pairs a thread with its stack snapshot so that grouping does not lose the
     * association.
     */
    private static final class ThreadInfo
    {
        private Thread mThread;
        private StackTraceElement[] mTrace;
    }

    /*
     * Return the native stack trace, if available. Otherwise return null
     * so the stack will be fetched from java.
     */
    private static String getNativeStack()
    {
        // The native call is chosen by VM vendor, then OS, then Java version number. Only the
        // first matching call is made.
        String result = null;
        try
        {
            // Call the native methods to get thread dump if possible.
            // Vendor 2 is the IBM VM; version 16 is Java 6.
            if (SysInfo.getVMVendor() == 2)
            {
                result = getIBMNativeThreadDump();
            }
            else
            {
                if (SysInfo.isUnix())
                {
                    result = getUnixNativeThreadDump();
                }
                else
                {
                    // The version number is compared as the SysInfo number, not as a string.
                    if (SysInfo.getJavaVersionNumber() >= 16)
                    {
                        result = getWindowsJava6NativeThreadDump();
                    }
                    else
                    {
                        result = getWindowsJava5NativeThreadDump();
                    }
                }
            }            
        }
        catch (UnsatisfiedLinkError e)
        {
            // The native library is not available.
            CAT.log("noNativeStackDump", e);
        }
        catch(Exception e)
        {
            // Any other failure is logged, and null is returned so the Java traces are used
            // instead.
            CAT.errorUnexpected("Could not obtain a thread dump from the native VM. Lock and monitor information will not be available.", e);
        }

        // The result is null when no native dump was obtained, whether from a missing library, an
        // error, or a native call returning null.
        return result;
    }

    /**
     * Return the IBM VM specific stack trace. 
     */
    private static native String getIBMNativeThreadDump();

    /**
     * Get thread dump on Unix-based platform
     */
    private static native String getUnixNativeThreadDump();

    /**
     * Return the JDK 1.6 specific stack trace.
     */
    private static native String getWindowsJava6NativeThreadDump();

    /**
     * Return the JDK 1.5 specific stack trace. 
     */
    private static native String getWindowsJava5NativeThreadDump();

}
