/*
 * Produces text diagnostic snapshots of the MBeans that match a JMX query. For each MBean it
 * prints the attributes exposed through the MBean server, then reflects over the raw fields of the
 * underlying resource object, and finally lets resources that implement DiagnosticListener append
 * their own text. Each value is either printed with toString or expanded recursively through
 * arrays, lists, maps and declared fields; mMaxDepth cuts the expansion off, and the class lists
 * and flags read in loadConfig steer it. The public snapshot overloads differ only in where the
 * output goes, and all of them funnel into the private snapshot, which isolates failures per
 * MBean. The service also adds a thread dump and a performance PDF report to its own snapshot,
 * lists the install directory, and on stop waits for its thread pool to drain.
 */
package com.raldaro.nitro.service.diagnostic;

import com.raldaro.common.config.Config;
import com.raldaro.common.config.InvalidConfigException;
import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.ClassList;
import com.raldaro.common.util.QuestHome;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.reporting.ReportStream;
import com.raldaro.nitro.service.reporting.ReportingServiceMBean;
import com.raldaro.nitro.service.sl.interfaces.reporting.ReportContext;
import com.raldaro.nitro.service.sl.interfaces.reporting.ReportDefinition;
import com.raldaro.nitro.service.sl.interfaces.reporting.ScheduledReport;
import com.raldaro.nitro.service.util.JmxHelper;
import com.raldaro.nitro.service.util.UtilityThreadPoolServiceMBean;
import com.raldaro.nitro.util.DebugUtils;
import com.raldaro.nitro.util.ServerHome;
import com.raldaro.wcf.core.timerange.impl.LastNTimeRange;

import java.io.ByteArrayOutputStream;
import java.io.CharArrayReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.commons.io.IOUtils;
import org.jboss.mx.server.registry.MBeanEntry;
import org.jboss.mx.util.ObjectNameFactory;

public class DiagnosticService
    extends AbstractNitrogenService
    implements DiagnosticServiceMBean
{
    private final static LogCategory CAT = LogCategory.getInstance(DiagnosticService.class);
    private static final int VALUE_DUMP_DELAY_MILLIS = 1000;
    /**
     * Used only by the field dump in dumpMBean: with 3 retries and a 1000 ms delay, a resource
     * whose fields keep throwing is attempted four times, over about three seconds, before it is
     * given up.
     */
    private static final int VALUE_DUMP_MAX_RETRIES = 3;
    /**
     * Default patterns for values printed with toString instead of being expanded; they are handed
     * to ClassList as they stand and replaced wholesale if the config names ToStringClasses.
     */
    private static final List sToStringClassesDefault = Arrays.asList(new String[] {
            "+java.",
            "+javax.",
            "com.raldaro.nitro.service.util.MBeanRef",
            "com.raldaro.nitro.service.util.ServiceabilityMetricAccumulator",
            "com.raldaro.nitro.service.util.ServiceabilityMetricCounter",
    });
    /**
     * Default patterns that choose which classes in a resource's hierarchy get their declared
     * fields listed by dumpFields; superclasses of classes that do not match are still visited.
     */
    private static final List sInterestingClassesDefault = Arrays.asList(new String[] {
            "+com.raldaro.nitro.",
            "-/.",
    });

    private static final String[] CMD_WINDOWS_DIR_LIST = {"cmd.exe", "/C", "dir", "/S"};
    private static final String[] CMD_UNIX_DIR_LIST = {"ls", "-laR"};
    /**
     * Both lists are rebuilt on every loadConfig call, and the constructor calls loadConfig, so
     * they are set before any snapshot.
     */
    private ClassList mToStringClasses;
    private ClassList mInterestingClasses;
    /**
     * These three flags keep their current value when a later config omits the key, whereas the
     * class lists fall back to their defaults on every load.
     */
    private boolean mDumpFinalFields = true;
    private boolean mIntrospectMaps = true;
    private boolean mIntrospectLists = true;
    /**
     * Expansion limit: a value reached at a level below this is expanded, and any other value
     * prints as class@hash. With the default 0, every attribute and field value that is not a
     * toString class prints as class@hash, because such values are first printed at level 1.
     */
    private int mMaxDepth = 0;
    private ObjectName mRegistryService =
        ObjectNameFactory.create("JMImplementation:type=MBeanRegistry");
    /**
     * Used only in stopService, so it must be injected before the service stops.
     */
    private UtilityThreadPoolServiceMBean mThreadPool;
    /**
     * Must be set before generatePerformanceReport runs, because that method dereferences it
     * without a null check.
     */
    private ReportingServiceMBean mReportingService;

    public ReportingServiceMBean getReportingService()
    {
        return mReportingService;
    }

    public void setReportingService(ReportingServiceMBean reportingService)
    {
        this.mReportingService = reportingService;
    }

    public DiagnosticService()
    {
        // Builds the defaults from an empty configuration, so the class lists are populated before
        // the first snapshot.
        loadConfig(null);
    }

    /**
     * @see DiagnosticServiceMBean#getMaxDepth()
     */
    public int getMaxDepth()
    {
        return mMaxDepth;
    }

    /**
     * @see DiagnosticServiceMBean#setMaxDepth(int)
     */
    public void setMaxDepth(int maxDepth)
    {
        mMaxDepth = maxDepth;
    }

    /**
     * @see DiagnosticServiceMBean#getRegistryService()
     */
    public ObjectName getRegistryService()
    {
        return mRegistryService;
    }

    /**
     * @see DiagnosticServiceMBean#setRegistryService(javax.management.ObjectName)
     */
    public void setRegistryService(ObjectName registryService)
    {
        mRegistryService = registryService;
    }

    public void setThreadPool(UtilityThreadPoolServiceMBean threadPool)
    {
        this.mThreadPool = threadPool;
    }

    /**
     * @see DiagnosticServiceMBean#loadConfig(String)
     */
    public void loadConfig(String fileName)
    {
        Reader input = null;
        if ((fileName != null) && (fileName.trim().length() != 0)) {
            File file = new File(fileName);
            // Relative names are resolved against the server home, not the working directory.
            if (!file.isAbsolute()) {
                file = ServerHome.getFile(fileName);
            }
            try {
                input = new FileReader(file);
            } catch (FileNotFoundException ex) {
                // A missing file is only logged; loading continues with the empty fallback, so the
                // class lists revert to their defaults and the flags keep their values.
                CAT.errorUnexpected("Cannot load config file: " + fileName, ex);
            }
        }
        if (input == null) {
            // No file given or found: fall back to an empty configuration
            input = new CharArrayReader(new char[0]);
        }

        Config config;
        try {
            config = new Config("DiagnosticService", input, System.currentTimeMillis());
        } catch (InvalidConfigException ex) {
            CAT.errorUnexpected("Invalid config: " + ex, ex);
            throw new IllegalStateException(ex);
        }

        mToStringClasses = config.getClassList(
            "ToStringClasses", sToStringClassesDefault, false);
        mInterestingClasses = config.getClassList(
            "InterestingClasses", sInterestingClassesDefault, false);
        if (config.containsName("DumpFinalFields")) {
            mDumpFinalFields =
                config.getBooleanValue("DumpFinalFields");
        }
        if (config.containsName("IntrospectMaps")) {
            mIntrospectMaps = config.getBooleanValue("IntrospectMaps");
        }
        if (config.containsName("IntrospectLists")) {
            mIntrospectLists =
                config.getBooleanValue("IntrospectLists");
        }
    }

    /**
     * @see DiagnosticServiceMBean#getInstance()
     */
    public DiagnosticServiceMBean getInstance()
    {
        return this;
    }

    /**
     * @see DiagnosticServiceMBean#snapshot(javax.management.ObjectName, String)
     */
    public void snapshot(ObjectName query, String fileName)
        throws IOException
    {
        // A null or blank file name produces no output and no exception.
        if ((fileName == null) || (fileName.trim().length() == 0)) {
            return;
        }

        File file = new File(fileName);
        if (!file.isAbsolute()) {
            file = ServerHome.getFile(fileName);
        }
        // Opening the stream truncates any existing file of the same name.
        FileOutputStream fos = new FileOutputStream(file);
        PrintStream out = new PrintStream(fos);
        snapshot(query, out, mMaxDepth);
        out.close();
        fos.flush();
        fos.close();
    }

    /**
     * @see DiagnosticServiceMBean#snapshot(ObjectName)
     */
    public String snapshot(ObjectName query)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(bytes);
        snapshot(query, out, mMaxDepth);
        // Decoded with the platform default charset, which is the same one the PrintStream encoded
        // with.
        return bytes.toString();
    }

    /**
     * @see DiagnosticServiceMBean#snapshot(ObjectName, java.io.OutputStream)
     */
    public void snapshot(ObjectName query, OutputStream os)
    {
        // The caller owns os; it is neither flushed nor closed here.
        PrintStream out = new PrintStream(os);
        snapshot(query, out, mMaxDepth);
    }

    /**
     * A unit of work that dumpWithRetries reruns as a whole; T is the result handed back, and Void
     * is used when only the printed output matters.
     */
    interface IDumpTask<T>
    {
        public T dump();
    }

    /**
     * The snapshot action may be really difficult to accomplish sometimes as object are under heavy
     * modification.<br> Exceptions can be thrown by just traversing a classes structure and trying
     * to get values of values of fields.<br> We get around this by allowing 3 retries (in this
     * configuration) on the complete task.<br> If it goes past 3 retries, a message is appended to
     * the snapshot and the snapshot for this particular task is aborted.
     */
    private static <T> T dumpWithRetries(int maxRetries, int delayMillis, PrintStream out,
        IDumpTask<T> dumpTask)
        throws Exception
    {
        // i counts the failures so far, and the task runs for i = 0 to maxRetries, so a maxRetries
        // of 3 gives four attempts and three sleeps. Each attempt prints to out as it goes, so a
        // failed attempt leaves its partial output ahead of the retry's output.
        for (int i = 0; ; ++i) {
            try {
                return dumpTask.dump();
            } catch (Exception e) {
                if (i < maxRetries) {
                    CAT.ignoreException("Ignoring exception when dumping diagnostic snapshot", e);
                    try {
                        Thread.sleep(delayMillis);
                    } catch (InterruptedException ex) {
                        // An interrupted sleep only shortens the delay; the loop still retries.
                        CAT.ignoreException("Thread sleeping interrupted", ex);
                    }
                } else {
                    CAT.errorUnexpected("Still failing after retrying: " + e, e);
                    out.println("Critical error in diagnosticSnapshot: " + e);
                    // Returning null instead of throwing lets dumpMBean go on to the
                    // DiagnosticListener step.
                    return null;
                }
            }
        }
    }

    private void snapshot(ObjectName query, final PrintStream out, int maxDepth)
    {
        CAT.log("snapshotRun");
        // Fixed at 0: the MBean itself is level 0, so its attributes and fields start at level 1.
        final int level = 0;
        out.println("DIAGNOSTIC SNAPSHOT " + new Date());
        try {
            // Under the JMX queryNames contract, a null query matches every registered MBean.
            Set names = getServer().queryNames(query, null);
            final String prefix = "  ";
            try {
                for (Iterator it = names.iterator(); it.hasNext(); ) {
                    final ObjectName mbon = (ObjectName) it.next();
                    out.println("-- Starting at: " + new Date() + " --");
                    out.println("---- " + mbon);
                    try {
                        // Failures are caught per MBean so that one bad MBean does not stop the
                        // rest; the outer catches cover failures in iteration and anything else,
                        // including Errors.
                        this.dumpMBean(out, maxDepth, level, prefix, mbon);
                    } catch (Exception ex) {
                        CAT.errorUnexpected("Exception in snapshot: " + ex, ex);
                        out.println("Exception in snapshot: " + ex);
                    }
                    out.println("-- Finished at: " + new Date() + " --");
                    out.println();
                }
            } catch (Exception e) {
                CAT.errorUnexpected("Exception in snapshot: " + e, e);
                out.println("Exception in snapshot: " + e);
            }
        } catch (Throwable ex) {
            CAT.errorUnexpected("Exception in snapshot: " + ex, ex);
            out.println("Exception in snapshot: " + ex);
        }
    }

    private void dumpMBean(final PrintStream out, final int maxDepth, final int level,
        final String prefix, final ObjectName mbon)
        throws Exception
    {
        // Attributes are read through the MBean server first, so they appear even when the
        // resource instance cannot be resolved below.
        dumpJmxInfo(out, prefix, mbon, getServer(), level, maxDepth);
        MBeanEntry entry;
        try {
            // Resolves the object behind the MBean through the JBoss registry; if this fails, both
            // the field dump and the DiagnosticListener step are skipped.
            entry = JmxHelper.getMBeanEntry(getServer(), mbon);
        } catch (Exception ex) {
            out.println("Failed to resolve MBean: " + mbon + ": " + ex);
            ex.printStackTrace(out);
            return;
        }
        out.println(prefix + "Dumping fields for " + mbon);
        final Object obj = entry.getResourceInstance();
        if (obj != null) {
            dumpWithRetries(VALUE_DUMP_MAX_RETRIES, VALUE_DUMP_DELAY_MILLIS, out,
                new IDumpTask<Void>()
                {
                    public Void dump()
                    {
                        // Starts at the runtime class of the object; dumpFields then walks up the
                        // superclass chain.
                        dumpFields(out, prefix, obj, obj.getClass(), level, maxDepth);
                        return null;
                    }
                });
        } else {
            out.println(prefix + " NULL");
        }
        // instanceof is false for null, so a missing resource skips this step.
        if (obj instanceof DiagnosticListener) {
            out.println("Extra Info at :" + new Date());
            try {
                DiagnosticListener lsnr = (DiagnosticListener) obj;
                lsnr.diagnosticSnapshot(out);
            } catch (Exception ex) {
                CAT.errorUnexpected("Exception in diagnosticSnapshot: " + ex, ex);
                out.println("Exception in diagnosticSnapshot: " + ex);
            }
        }
    }

    private void dumpJmxInfo(PrintStream out, String prefix, ObjectName on, MBeanServer srv,
        int level, int maxDepth)
    {
        MBeanInfo mbi = null;
        try {
            // Any failure here, including a name that is no longer registered, is treated as
            // having no info.
            mbi = srv.getMBeanInfo(on);
        } catch (Exception ex) {
            CAT.ignoreException("Expected exception in snapshot", ex);
        }
        if (mbi == null) {
            out.println(prefix + "No MBeanInfo for " + on);
            return;
        }
        MBeanAttributeInfo[] mbais = mbi.getAttributes();
        if ((mbais == null) || (mbais.length == 0)) {
            out.println(prefix + "No MBean attributes for " + on);
            return;
        }
        out.println(prefix + "MBean attributes:");
        for (int i = 0; i < mbais.length; i++) {
            MBeanAttributeInfo mbai = mbais[i];
            // A null entry in the attribute array is skipped rather than failing the whole list.
            if (mbai == null) {
                continue;
            }
            out.print(prefix + "attr " + mbai.getName() + " = ");
            try {
                // A failing getter affects only its own line; the loop continues with the next
                // attribute.
                Object value = srv.getAttribute(on, mbai.getName());
                dumpValue(out, prefix + "   ", value, level + 1, maxDepth);
            } catch (Exception ex) {
                CAT.ignoreException("Expected exception in snapshot", ex);
                out.println("[exception: " + ex + "]");
            }
        }
    }

    private void dumpFields(PrintStream out, String prefix, Object obj, Class clazz, int level,
        int maxDepth)
    {
        if (obj == null) {
            out.println(prefix + " null");
            return;
        }
        // True only on the first call, where clazz is the runtime class; the superclass recursion
        // passes the parent class, so the header prints once per object.
        if (obj.getClass() == clazz) {
            out.println(prefix + "* " + obj.getClass().getName() + "@" +
                Integer.toHexString(System.identityHashCode(obj)));
        }
        // A class that does not match the list prints nothing of its own, but the recursion below
        // still reaches its superclasses, so ancestors that do match are listed.
        if (mInterestingClasses.isClassInList(clazz)) {
            out.println(prefix + "Fields: " + clazz.getName());
            Field[] fields = clazz.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];
                if (field.isSynthetic()) {
                    continue;
                }
                // Only synthetic fields and, when the flag is off, final fields are skipped;
                // static fields pass through and are read like instance fields.
                if (Modifier.isFinal(field.getModifiers()) && !mDumpFinalFields) {
                    continue;
                }
                // Needed to read private fields; without it field.get throws
                // IllegalAccessException for them.
                field.setAccessible(true);
                out.print(prefix + " fld [" + Modifier.toString(field.getModifiers()) + "] " +
                    field.getName() + " = ");
                try {
                    Object val = field.get(obj);
                    dumpValue(out, prefix + " ", val, level + 1, maxDepth);
                } catch (IllegalAccessException ex) {
                    CAT.ignoreException("Introspection exception: " + ex, ex);
                    out.println("[exception: " + ex + "]");
                }
            }
        }
        Class superClass = clazz.getSuperclass();
        if (superClass != null) {
            // Each step up the superclass chain adds a level, so inherited fields reach the depth
            // limit sooner. With a maxDepth of 3, fields of the runtime class print at level 1 and
            // expand, while fields two superclasses up sit at level 3 and print as class@hash.
            dumpFields(out, prefix, obj, superClass, level + 1, maxDepth);
        }
    }

    private boolean isToStringClass(Class clazz)
    {
        // The Map and List checks run first, so while introspection is on, these collections are
        // expanded even if the ToString list would match them; while it is off, they fall through
        // to that list.
        if (mIntrospectMaps && Map.class.isAssignableFrom(clazz)) {
            return false;
        } else if (mIntrospectLists && List.class.isAssignableFrom(clazz)) {
            return false;
        } else if (mToStringClasses.isClassInList(clazz)) {
            return true;
        }
        return false;
    }

    private void dumpValue(PrintStream out, String prefix, Object val, int level, int maxDepth)
    {
        if (val == null) {
            out.println("null");
            return;
        }
        Class clazz = val.getClass();
        if (isToStringClass(clazz)) {
            out.println(val.toString());
            return;
        }
        // Example with a maxDepth of 2: an attribute that holds a List is printed at level 1, so
        // it expands; its elements are at level 2 and print as class@hash unless they are toString
        // classes.
        if (level < maxDepth) {
            out.println("{");
            dumpComplexValue(out, prefix + " ", val, level, maxDepth);
            out.println(prefix + "}");
        } else {
            // The identity hash tells instances apart without calling a hashCode or toString that
            // may be overridden.
            out.println(val.getClass().getName() + "@" +
                Integer.toHexString(System.identityHashCode(val)));
        }
    }

    private void dumpComplexValue(PrintStream out, String prefix, Object val, int level,
        int maxDepth)
    {
        if (val == null) {
            out.println("null");
            return;
        }
        if (val instanceof Object[]) {
            // Reference arrays are cast here; primitive arrays such as int[] are read
            // reflectively in the next branch.
            dumpComplexValue(out, prefix, (Object[]) val, level, maxDepth);
        } else if (val.getClass().isArray()) {
            dumpPrimitiveArray(out, prefix, val, level, maxDepth);
        } else if (val instanceof Map) {
            dumpComplexValue(out, prefix, (Map) val, level, maxDepth);
        } else if (val instanceof List) {
            dumpComplexValue(out, prefix, (List) val, level, maxDepth);
        } else {
            // Any other object gets its fields dumped, class header included, at the same level it
            // arrived with.
            dumpFields(out, prefix, val, val.getClass(), level, maxDepth);
        }
    }

    private void dumpComplexValue(PrintStream out, String prefix, Object[] val, int level,
        int maxDepth)
    {
        // The length and runtime class print even when the elements are not expanded.
        out.println(prefix + " array length: " + val.length);
        out.println(prefix + " class: " + val.getClass().getName());
        if (level >= maxDepth) {
            return;
        }
        for (int i = 0; i < val.length; ++i) {
            Object o = val[i];
            out.print(prefix + " [" + i + "] = ");
            dumpValue(out, prefix + "   ", o, level + 1, maxDepth);
        }
    }

    private void dumpPrimitiveArray(PrintStream out, String prefix, Object val, int level,
        int maxDepth)
    {
        int length = Array.getLength(val);
        out.println(prefix + " array length: " + length);
        out.println(prefix + " class: " + val.getClass().getName());
        if (level >= maxDepth) {
            return;
        }
        for (int i = 0; i < length; ++i) {
            out.print(prefix + " [" + i + "] = ");
            // Array.get boxes each primitive element, so it reaches dumpValue as a wrapper object
            // and is handled like any other value.
            dumpValue(out, prefix + "   ", Array.get(val, i), level + 1, maxDepth);
        }
    }

    private void dumpComplexValue(PrintStream out, String prefix, List val, int level, int maxDepth)
    {
        out.println(prefix + " list length: " + val.size());
        if (level >= maxDepth) {
            return;
        }
        int i = 0;
        // The list's own iterator is used, so a list changed at the same time may throw; inside
        // the field dump, that makes dumpWithRetries restart the dump of the whole resource.
        for (Iterator it = val.iterator(); it.hasNext(); ) {
            Object o = it.next();
            out.print(prefix + " [" + (i++) + "] = ");
            dumpValue(out, prefix + "   ", o, level + 1, maxDepth);
        }
    }

    private void dumpComplexValue(PrintStream out, String prefix, Map map, int level, int maxDepth)
    {
        out.println(prefix + " map size: " + map.size());
        if (level >= maxDepth) {
            return;
        }
        // Each value is looked up again by its key; key and value both print at the next level,
        // and value lines carry a '>' marker in their prefix.
        for (Iterator it = map.keySet().iterator(); it.hasNext(); ) {
            Object key = it.next();
            out.print(prefix + " key = ");
            dumpValue(out, prefix + "   ", key, level + 1, maxDepth);
            Object val = map.get(key);
            out.print(prefix + " > value = ");
            dumpValue(out, prefix + " > ", val, level + 1, maxDepth);
        }
    }

    /**
     * @see com.raldaro.nitro.service.diagnostic.DiagnosticListener#diagnosticSnapshot(java.io.PrintStream)
     */
    @Override
    public void diagnosticSnapshot(PrintStream os)
    {
        // After the base service's output, appends a thread dump, thread utilization and a
        // performance report.
        super.diagnosticSnapshot(os);
        os.println();
        DebugUtils.produceThreadDump(os);
        DebugUtils.produceThreadUtilization(os);
        generatePerformanceReport(os);
        os.println();
    }

    public void generatePerformanceReport(PrintStream os)
    {
        File logDir = ServerHome.getFile("logs");
        // A seven-day range, passed below as the report's timeRange parameter.
        LastNTimeRange tr = new LastNTimeRange(LastNTimeRange.Unit.day, 7, -2L);
        ReportingServiceMBean rptSvc = mReportingService;
        rptSvc.listAvailableReports();
        // Only a null definition skips generation; a name that does not match is merely logged.
        ReportDefinition rptDef = rptSvc.getReportDefinition("WCF",
            "system:performance.33");
        if (rptDef == null) {
            CAT.debug("Cannot find the definition for performance report. Not generating report.");
        } else {
            if (!rptDef.getName().equals("Management Server Performance Summary")) {
                CAT.debug("Warning: The name of the performance report looks not quite right!");
            }
            ReportContext reportCtx = rptSvc.createReportContext(rptDef);
            ScheduledReport schedRpt = rptSvc.createScheduledReport(reportCtx);
            // The parameter is set on the scheduled report's context, which is the context
            // executed next.
            schedRpt.getReportContext().setParameter("timeRange", tr);
            ReportStream result = rptSvc.executeReport(schedRpt.getReportContext());
            if (result != null) {
                FileOutputStream fos = null;
                try {
                    // Overwrites any earlier PerfReport.pdf in the server's logs directory.
                    fos = new FileOutputStream(new File(logDir, "PerfReport.pdf"));
                    IOUtils.copy(result.getData(), fos);
                    // The notice reaches the snapshot only after the copy has finished without an
                    // IOException.
                    os.println();
                    os.println(
                        "A PDF version of the performance report is generated in FMSHOME/logs " +
                        "folder");
                    os.println();
                } catch (FileNotFoundException e) {
                    // Failures to create or write the file are logged and swallowed, so the
                    // surrounding snapshot still completes.
                    CAT.ignoreException("Error creating performance report file", e);
                } catch (IOException e) {
                    CAT.ignoreException("Error writing performance report file", e);
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            CAT.ignoreException("Error closing performance report file", e);
                        }
                    }
                }
            }
        }
        return;
    }

    /**
     * @see DiagnosticServiceMBean#produceDirectoryListing(OutputStream)
     */
    public void produceDirectoryListing(OutputStream os) throws IOException
    {
        PrintStream ps = new PrintStream(os);
        DirectoryLister dl = new DirectoryLister();
        // Walks the whole install tree, ending with the free and total space of its partition.
        File rootDir = QuestHome.getInstallDir();
        dl.list(rootDir, ps);
    }

    @Override
    protected void stopService() throws Exception
    {
        // Blocks until the pool's tasks have finished before the base class stops the service;
        // mThreadPool must have been set.
        mThreadPool.waitForAllTasksToComplete();
        super.stopService();
    }
}
