package com.raldaro.nitro.util;

import com.raldaro.common.log.LogCategory;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Utility class to access some debug information from the JVM.
 *
 */
public class DebugUtils {

    private static final LogCategory CAT = LogCategory.getInstance(DebugUtils.class);

    private static final ThreadMXBean tmx = ManagementFactory.getThreadMXBean();

    /**
     * Produce a thread dump as a string object
     *
     * @return string rep. of thread dump
     */
    public static String produceThreadDump() {
        StringBuilder buf = new StringBuilder();
        produceThreadDump(buf);
        return buf.toString();
    }

    /**
     * Produce thread dump as a StringBuilder
     *
     * @param buf where to write the thread dump
     */
    public static void produceThreadDump(StringBuilder buf) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);
        produceThreadDump(ps);
        ps.flush();
        ps.close();
        buf.append(baos.toString());
    }

    /**
     * Write a thread dump of all live threads, marking deadlocked ones.
     *
     * @param os where to write the thread dump
     */
    public static void produceThreadDump(PrintStream os) {
        // Returns null, not an empty array, when no threads are deadlocked.
        long[] ids = tmx.findDeadlockedThreads();  // if it's null no deadlocks
        // Sized to the deadlock count so the common no-deadlock case allocates an empty set.
        Set<Long> deadids = new HashSet<Long>(ids == null ? 0 : ids.length);
        if (ids != null) {
            for (long id : ids) {
                deadids.add(new Long(id));
            }
        }
        os.println("------------------- Begin Thread Dump --------------------");
        Map<Thread, StackTraceElement[]> st = Thread.getAllStackTraces();
        for (Map.Entry<Thread, StackTraceElement[]> entry : st.entrySet()) {
            Thread t = entry.getKey();
            StackTraceElement[] trace = entry.getValue();
            os.print("\"" + t.getName() + "\" ");
            os.print(t.isDaemon() ? "daemon" : "");
            os.print(" prio=" + t.getPriority());
            os.print(" Thread id=" + t.getId() + " ");
            os.print(t.getState());
            // Marks threads found in the deadlock set taken before the stack snapshot, so a thread
            // may be flagged from a slightly earlier state.
            if (deadids.contains(t.getId())) {
                os.print(" DEADLOCK");
            }
            os.print("\n");
            for (StackTraceElement line : trace) {
                os.print("\t" + line + "\n");
            }
            os.print("\n");
        }
        os.println("------------------- End Thread Dump ----------------------");
    }

    /**
     * A simple class to use for holding thread info with utilization.  It's a
     * utility class only for use with produceThreadUtilization
     *
     */
    private static class ThreadUtilization {
        private ThreadInfo info;
        /**
         * Stays -1 when CPU time can't be read; the report prints that as "n/a".
         */
        private long utilization = -1;

        /**
         * Constructor
         *
         * @param id thread id
         */
        ThreadUtilization(long id) throws UnsupportedOperationException {
            // fetch the info for the thread - depeneding on how old thread is, this may not fetch it
            info = tmx.getThreadInfo(id);
            // getThreadCpuTime returns nanoseconds; dividing by 1000000 gives milliseconds, e.g.
            // 2500000000 ns becomes 2500 ms. A thread that has died returns -1, which integer
            // division turns into 0.
            try {
                // cpu time is reported in nanoseconds
                utilization = tmx.getThreadCpuTime(id) / 1000000L;
            } catch (UnsupportedOperationException e) {
                CAT.debug("can't determine thread utilization", e);
            }
        }

        public String getThreadName() {
            // getThreadInfo returns null for a thread that has ended since its id was listed, so
            // such a thread is reported under a placeholder name.
            return info == null ? "<terminated>" : info.getThreadName();
        }

        public long getUtilization() {
            return utilization;
        }

    }

    /**
     * Produce thread utilization data
     *
     * @param os where to pipe output
     */
    public static void produceThreadUtilization(PrintStream os) {
        os.println("------------------- Begin Thread Utilization --------------------");
        // When timing was off, this call only switches it on and reports; thread figures appear
        // from the next call, since earlier CPU use wasn't being measured.
        if (tmx.isThreadCpuTimeEnabled() == false) {
            try {
                tmx.setThreadCpuTimeEnabled(true);
            } catch (UnsupportedOperationException e) {
                CAT.ignoreException("can't enable thread utilization tracking", e);
                CAT.debug("can't enable thread utilization tracking");
            }
            // now check again
            if (tmx.isThreadCpuTimeEnabled() == false) {
                os.println("thread cpu timing is not supported");
            } else {
                os.println("thread cpu timing enabled");
            }
        } else {
            // headings
            String col1 = "Thread Name";
            String col2 = "CPU (milliseconds)";

            long[] tids = tmx.getAllThreadIds();  // get all threads in use
            ThreadUtilization[] utils = new ThreadUtilization[tids.length];
            int col1len = col1.length();
            for (int i = 0; i < tids.length; i++) {
                utils[i] = new ThreadUtilization(tids[i]);
                col1len = Math.max(col1len, utils[i].getThreadName().length());
            }

            // sort utils based on their relative utilization time descending
            Arrays.sort(utils, new Comparator<ThreadUtilization>() {
                public int compare(ThreadUtilization left, ThreadUtilization right) {
                    // Right before left gives descending order, so the busiest threads come first
                    // and -1 entries sort last.
                    return Long.compare(right.utilization, left.utilization);
                }

            });

            // print the headings first
            os.print(col1);
            // Pads to col1len plus one space, so the widest name is still followed by at least one
            // space.
            for (int f = 0; f <= col1len - col1.length(); f++) {
                os.print(' ');
            }
            os.println(col2);
            // now iterate through each thread and get info like name and utilization
            for (int i = 0; i < utils.length; i++) {
                String name = utils[i].getThreadName();
                long utilms = utils[i].getUtilization();
                os.print(name);
                // Same padding rule as the heading, so values line up under the CPU column.
                for (int f = 0; f <= col1len - name.length(); f++) {
                    os.print(' ');
                }
                os.println(utilms >= 0 ? utilms : "n/a");
            }
        }
        os.println("------------------- End Thread Utilization ----------------------");
    }

}
