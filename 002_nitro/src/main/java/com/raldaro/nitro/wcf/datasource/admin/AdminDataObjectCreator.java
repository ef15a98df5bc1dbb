/*
 * Static helpers that turn service-layer objects (schedules, rule firing filters, rule action
 * mappings, task statuses, license maps, observation keys, topology objects) into wrapper types or
 * plain values for the admin data source. They also map sentinel times and out-of-range numbers to
 * null. Every method is stateless apart from sEmbeddedId, which the static initializer fills once
 * at class load and isEmbeddedFoglamHostName reads afterwards. Services are looked up on each call
 * through AdminDataSourceHelper or ServiceLocatorFactory, so no service reference is cached here.
 */
package com.raldaro.nitro.wcf.datasource.admin;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.QuestHome;
import com.raldaro.nitro.admin.ui.data.rule.FiringStrategyWrapper;
import com.raldaro.nitro.admin.ui.data.rule.impl.FireConsecutive;
import com.raldaro.nitro.admin.ui.data.rule.impl.FireInstanceInTime;
import com.raldaro.nitro.admin.ui.data.rule.impl.FireNooM;
import com.raldaro.nitro.model.canonical.MetricSummary;
import com.raldaro.nitro.model.canonical.ObservationKey;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.sl.ServiceLocatorFactory;
import com.raldaro.nitro.service.sl.interfaces.ServiceLayerException;
import com.raldaro.nitro.service.sl.interfaces.installer.InstallerInfoSL;
import com.raldaro.nitro.service.sl.interfaces.persistence.TimeUnit;
import com.raldaro.nitro.service.sl.interfaces.rule.ActionMapping;
import com.raldaro.nitro.service.sl.interfaces.rule.FiringFilter;
import com.raldaro.nitro.service.sl.interfaces.rule.HitRateFiringFilter;
import com.raldaro.nitro.service.sl.interfaces.rule.InstantiationDelayFiringFilter;
import com.raldaro.nitro.service.sl.interfaces.rule.Rule;
import com.raldaro.nitro.service.sl.interfaces.rule.SeverityFamilyRule;
import com.raldaro.nitro.service.sl.interfaces.rule.SimpleRule;
import com.raldaro.nitro.service.sl.interfaces.rule.UnconditionalSeverity;
import com.raldaro.nitro.service.sl.interfaces.schedule.MonthlyRecurrenceScheduleInterface;
import com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleInfo;
import com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleInterface;
import com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleServiceInterface;
import com.raldaro.nitro.service.sl.interfaces.schedule.UnionScheduleInterface;
import com.raldaro.nitro.service.sl.interfaces.schedule.YearlyRecurrenceScheduleInterface;
import com.raldaro.nitro.service.sl.interfaces.security.ISecurityService;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.TaskStatus;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyServiceInterface;
import com.raldaro.nitro.wcf.type.DayOfWeekType;
import com.raldaro.nitro.wcf.type.MapEntry;
import com.raldaro.nitro.wcf.type.MonthType;
import com.raldaro.nitro.wcf.type.license.AgentLicense;
import com.raldaro.nitro.wcf.type.retention.TimeUnitWrapper;
import com.raldaro.nitro.wcf.type.rule.ActionInfo;
import com.raldaro.nitro.wcf.type.rule.ObservationKeyComparator;
import com.raldaro.nitro.wcf.type.rule.ObservationKeyWrapper;
import com.raldaro.nitro.wcf.type.schedule.MonthlyByDateSchedule;
import com.raldaro.nitro.wcf.type.schedule.MonthlyByWeekSchedule;
import com.raldaro.nitro.wcf.type.schedule.YearlyByDateSchedule;
import com.raldaro.nitro.wcf.type.schedule.YearlyByWeekSchedule;
import com.raldaro.nitro.wcf.type.taskmanager.TaskStatusWrapper;

import java.io.File;
import java.net.URL;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class AdminDataObjectCreator {
    private static final LogCategory CAT = LogCategory.getInstance(AdminDataObjectCreator.class);

    /**
     * Holds "<name>#<id>" read from the embedded agent manager's config file, or stays null if the
     * initializer failed. For example, name "host1" and id "abc" give "host1#abc".
     */
    private static String sEmbeddedId = null;

    static {
        // Any exception in this block is caught and logged at debug level only, so a missing
        // install folder or config file never stops the class from loading.
        try {
            File fglAmFolder = QuestHome.getInstallFile("fglam");
            String flgAmFolderPath = fglAmFolder.getAbsolutePath();
            String configPath = FilenameUtils.concat(flgAmFolderPath, "state/default/config/fglam.config.xml");
            File configFile = new File(configPath);
            String config = FileUtils.readFileToString(configFile);
            // Plain text search, not XML parsing: the value runs from just after the first
            // "<config:name>" to the first "</config:name>". If a tag is missing, indexOf gives -1
            // and the substring bounds change or substring throws. A throw is caught below and
            // leaves sEmbeddedId null.
            String startMark = "<config:name>";
            int startIndex = config.indexOf(startMark);
            startIndex = startIndex + startMark.length();
            int endIndex = config.indexOf("</config:name>");
            String embeddedName = config.substring(startIndex, endIndex);
            startMark = "<config:id>";
            startIndex = config.indexOf(startMark);
            startIndex = startIndex + startMark.length();
            endIndex = config.indexOf("</config:id>");
            // Only assigned once both substrings succeed, so sEmbeddedId is never left half built.
            sEmbeddedId = embeddedName + "#" + config.substring(startIndex, endIndex);
        } catch (Exception e) {
            CAT.debug("Exception trying to find embedded fglam host name", e);
        }
    }

    /**
     * Despite the name, zero is rejected too: 5 gives 5, while 0, -3, null or a non-Integer all
     * give null.
     */
    private static Integer noNegative(Object o) {
        if (o instanceof Integer && ((Integer)o).intValue() > 0) {
            return (Integer)o;
        }
        return null;
    }

    /**
     * Case-sensitive exact match, so only "C" yields true; "c", null and any other status yield
     * false.
     */
    public static boolean isAskChangePwd(String status) {
        if (status == null) {
            return false;
        } else if (status.equals("C")) {
            return true;
        }
        return false;
    }

    /**
     * Returns false whenever the initializer could not read the config, because sEmbeddedId is
     * then null.
     */
    public static boolean isEmbeddedFoglamHostName(String hostId) {
        if (hostId == null || sEmbeddedId == null) {
            return false;
        } else if (sEmbeddedId.equals(hostId)) {
            return true;
        }
        return false;
    }

    /**
     * Builds up to two base URLs from system properties: http first unless https-only is set, then
     * https. The https-only property is trimmed and parsed with Boolean.parseBoolean, so only a
     * case-insensitive "true" turns http off.
     */
    public static List<String> getConsoleURLS() {

        String isHTTPSOnly = System.getProperty("server.console.httpsonly");
        String hostName = System.getProperty("foglight.node.name");
        String httpPort = System.getProperty("server.http.port");
        String httpsPort = System.getProperty("server.https.port");

        List<String> consoleURLs = new ArrayList<String>(2);
        boolean isHttpsOnly = Boolean.parseBoolean(isHTTPSOnly.trim());
        if (!isHttpsOnly) {
            consoleURLs.add("http://" + hostName + ":" + httpPort);
        }

        // When https-only is set, the https URL is added without further checks. Otherwise it is
        // added only if a URL can be built from the https port. A non-numeric port makes parseInt
        // throw, and then only the http URL is returned.
        boolean hasHttps = isHttpsOnly;
        if (!hasHttps) {
            try {
                // The URL object is built only as a check and then discarded; its string form is
                // not used.
                new URL("https", hostName , Integer.parseInt(httpsPort), "/");
                hasHttps = true;
            } catch (Exception e) {
                CAT.debug("Harmless exception", e);
            }
        }

        if (hasHttps) {
            consoleURLs.add("https://" + hostName + ":" + httpsPort);
        }
        return consoleURLs;
    }

    public static Integer dayOfMonthHandlerMethod(Object o) {
        return noNegative(o);
    }

    /**
     * Accepts -1 or 1 to 4. For example 3 passes, while 0, 5 or a non-Integer give null.
     */
    public static Integer weekOfMonthHandlerMethod(Object o) {
        if (o instanceof Integer) {
            int mValue = ((Integer)o).intValue();
            if (mValue == -1 || (mValue > 0 && mValue < 5)) {
                return (Integer)o;
            }
        }
        return null;
    }

    public static TimeUnitWrapper getTimeUnitWrapper(TimeUnit timeUnit) {
        return new TimeUnitWrapper(timeUnit);
    }

    /**
     * With read permission the schedule comes from getSchedule; without it, getByID is used and
     * its result is cast to ScheduleInfo. Both calls fetch the schedule service afresh.
     */
    public static ScheduleInfo getScheduleInfoFromId(String scheduleId) throws ServiceLayerException {
        if (hasReadPermission(scheduleId)) {
            return ((ScheduleServiceInterface)AdminDataSourceHelper.getService("scheduleService")).getSchedule(scheduleId);
        }
        return (ScheduleInfo)((ScheduleServiceInterface)AdminDataSourceHelper.getService("scheduleService")).getByID(scheduleId);
    }

    private static boolean hasReadPermission(String id) {
        return ((ISecurityService)AdminDataSourceHelper.getService("securityService")).checkObjectAccess(id, "read");
    }

    /**
     * Anything other than a union schedule yields an empty list. Monthly and yearly members are
     * split into by-week or by-date wrappers according to isUsingDaysOfWeek. Every other member
     * type is added unchanged, and the order of getSchedules is kept.
     */
    public static List<ScheduleInterface> getScheduleItems(ScheduleInterface union) {
        ArrayList<ScheduleInterface> returnList = new ArrayList<ScheduleInterface>();
        if (union instanceof UnionScheduleInterface) {
            for (ScheduleInterface si : ((UnionScheduleInterface)union).getSchedules()) {
                if (si instanceof MonthlyRecurrenceScheduleInterface) {
                    MonthlyRecurrenceScheduleInterface cScheduleItem = (MonthlyRecurrenceScheduleInterface)si;
                    if (cScheduleItem.isUsingDaysOfWeek()) {
                        returnList.add(new MonthlyByWeekSchedule(cScheduleItem));
                    } else {
                        returnList.add(new MonthlyByDateSchedule(cScheduleItem));
                    }
                } else if (si instanceof YearlyRecurrenceScheduleInterface) {
                    YearlyRecurrenceScheduleInterface cScheduleItem = (YearlyRecurrenceScheduleInterface)si;
                    if (cScheduleItem.isUsingDaysOfWeek()) {
                        returnList.add(new YearlyByWeekSchedule(cScheduleItem));
                    } else {
                        returnList.add(new YearlyByDateSchedule(cScheduleItem));
                    }
                } else {
                    returnList.add(si);
                }
            }

        }
        return returnList;

    }

    /**
     * Only a primitive int[] is read; an Integer[], a List or null gives an empty list. Each
     * element becomes one DayOfWeekType in array order.
     */
    public static List<DayOfWeekType> getDayOfWeekTypeList(Object myArray) {
        List<DayOfWeekType> returnList = new ArrayList<DayOfWeekType>();
        if (myArray != null && myArray instanceof int[]) {

            int[] daysOfWeek = (int[])myArray;
            if (daysOfWeek.length > 0) {
                for (int i = 0; i < daysOfWeek.length; i++) {
                    returnList.add(new DayOfWeekType(daysOfWeek[i]));
                }
            }
        }
        return returnList;
    }

    /**
     * Calendar months run from JANUARY (0) to DECEMBER (11), so 11 gives a MonthType and 12 or -1
     * gives null.
     */
    public static MonthType getMonthType(int value) {
        if (value >= Calendar.JANUARY && value <= Calendar.DECEMBER) {
            return new MonthType(value);
        }
        return null;
    }

    public static MonthType getDefaultMonthType(Object o) {
        // The argument is ignored. The value passed is Calendar.JANUARY - 1, which is -1 and so
        // lies outside the range getMonthType accepts.
        return new MonthType(Calendar.JANUARY-1);
    }

    public static List<DayOfWeekType> getDefaultDayOfWeekType(Object o) {
        List<DayOfWeekType> returnList = new ArrayList<DayOfWeekType>();
        // Calendar.SUNDAY is 1, so this single-element list holds a DayOfWeekType built from 0.
        returnList.add(new DayOfWeekType(Calendar.SUNDAY-1));
        return returnList;
    }

    public static List<TaskStatusWrapper> wrapTaskStatus(TaskStatus[] listOfTaskStatus) {
        if (listOfTaskStatus == null) {
            // A null array gives the shared immutable empty list, so callers must not add to it. A
            // non-null array, even an empty one, gives a new modifiable list.
            return Collections.EMPTY_LIST;
        }
        List<TaskStatusWrapper> returnList = new ArrayList<TaskStatusWrapper>(4);
        for (TaskStatus status : listOfTaskStatus) {
            returnList.add(wrapTaskStatus(status));
        }
        return returnList;
    }



    public static TaskStatusWrapper wrapTaskStatus(TaskStatus status) {
        return new TaskStatusWrapper(status);
    }

    /**
     * A null set gives null, not an empty list. Filters of any type other than the two handled
     * below are left out, and the list follows the set's iteration order.
     */
    public static List<FiringStrategyWrapper> wrapFiringStrategy(Set<FiringFilter> originalFilter) {
        if (originalFilter == null) {
            return null;
        }
        List<FiringStrategyWrapper> returnSet = new ArrayList<FiringStrategyWrapper>(4);
        for (FiringFilter filter : originalFilter) {
            if (filter instanceof InstantiationDelayFiringFilter) {
                returnSet.add(new FireInstanceInTime((InstantiationDelayFiringFilter)filter));
            } else if (filter instanceof HitRateFiringFilter) {
                HitRateFiringFilter currentFilter = (HitRateFiringFilter)filter;
                // Equal threshold and window means every sample in the window must hit. For
                // example, 3 of 3 becomes FireConsecutive, while 2 of 5 becomes FireNooM.
                if (currentFilter.getMonitoredHitThreshold() == currentFilter.getMonitorWindowSize()) {
                    returnSet.add(new FireConsecutive(currentFilter));
                } else {
                    returnSet.add(new FireNooM(currentFilter));
                }
            }
        }
        return returnSet;
    }

    /**
     * A Class argument reports its own simple name rather than "Class", so passing String.class or
     * a String both give "String". Null gives the empty string.
     */
    public static String getSimpleClassName(Object si) {
        Class c = null;
        if (si != null) {
            if (si instanceof Class) {
                c = (Class)si;
            } else {
                c = si.getClass();
            }
            return c.getSimpleName();
        }
        return "";
    }

    /**
     * Asks for the next included time after the current moment. A Long.MIN_VALUE or Long.MAX_VALUE
     * result becomes null through longToDate, as does any non-schedule argument.
     */
    public static Date getNextIncludedFromScheduleItem(Object si) {
        if (!(si instanceof ScheduleInterface)) {
            return null;
        }
        return longToDate(((ScheduleInterface)si).getNextIncludedTime(System.currentTimeMillis()));
    }

    /**
     * Long.MAX_VALUE is the only value counted as a purge; every other time, including
     * Long.MIN_VALUE, gives false.
     */
    public static boolean isPurge(long time) {
        if (time == Long.MAX_VALUE) {
            return true;
        }
        return false;
    }

    /**
     * Null gives null. Otherwise each map entry becomes one AgentLicense, in the map's iteration
     * order.
     */
    public static List<AgentLicense> getAgentLicenses(Map<String,Integer> agentMap) {
        if (agentMap == null) {
            return null;
        }
        List<AgentLicense> agentLicenses = new ArrayList<AgentLicense>();

        for (Map.Entry<String, Integer> agentL : agentMap.entrySet()) {
            agentLicenses.add(new AgentLicense(agentL));
        }
        return agentLicenses;
    }

    public static Date timestampToDate(Timestamp t) {
        if (t == null) {
            return null;
        }
        return longToDate(t.getTime());
    }

    /**
     * Both extreme long values act as sentinels and give null instead of a Date. All other values,
     * zero included, become a Date.
     */
    public static Date longToDate(long timeLength) {
        if (timeLength == Long.MIN_VALUE || timeLength == Long.MAX_VALUE) {
            return null;
        }
        return new Date(timeLength);
    }

    public static String getHashcodeString(Object si) {
        if (si != null) {
            return String.valueOf(((si.hashCode())));
        }
        return "";
    }

    /**
     * Returns the type's name, any other non-null object's toString, or null for null.
     */
    public static String getTopologyTypeName(Object obj) {
        if (obj instanceof TopologyType) {
            return ((TopologyType) obj).getName();
        }
        if (obj != null) {
            return obj.toString();
        }
        return null;
    }

    public static TopologyObject getObjectShell(Object obj) {
        // The topology service is looked up before the null check, so it is fetched even when the
        // result is null. It is used only for the TopologyType branch; any other object type gives
        // null.
        TopologyServiceInterface topologyService = ServiceLocatorFactory.getLocator().getTopologyService();
        if (obj == null ) {
            return null;
        }
        TopologyObject returnObject = null;
        if (obj instanceof TopologyObject) {
            returnObject = (TopologyObject) obj;
        } else if (obj instanceof TopologyType) {
            returnObject = topologyService.getObjectShell((TopologyType) obj);
        }
        return returnObject;
    }

    /**
     * Builds one ActionInfo per mapping, each tagged with the given severity code and the entering
     * flag. A null or empty set gives an empty list.
     */
    private static List<ActionInfo> getInfoFromMappings(Set<ActionMapping> mappings, int severity, boolean isEntering) {
        List<ActionInfo> returnList = new ArrayList<ActionInfo>(4);
        if (mappings != null && mappings.size() > 0 ) {
            for (ActionMapping mpp : mappings) {
                returnList.add(new ActionInfo(mpp, severity, isEntering) );
            }
        }
        return returnList;
    }

    /**
     * Output order is fixed: critical, fatal, warning, normal, undefined for severity-family
     * rules, or fire then undefined for simple rules. Within each level, exit actions come before
     * fire actions. Levels that are null add nothing, and any other rule type gives an empty list.
     */
    public static List<ActionInfo> getAllActionInfos(Rule rule) {
        List<ActionInfo> returnList = new ArrayList<ActionInfo>(4);
        if (rule instanceof SeverityFamilyRule) {
            SeverityFamilyRule severityRule = (SeverityFamilyRule)rule;

            // for critical
            UnconditionalSeverity unconditionalSeverity = severityRule.getCritical();
            if (unconditionalSeverity != null) {
                returnList.addAll(getInfoFromMappings(unconditionalSeverity.getExitActionMappings(), 3, false));
                returnList.addAll(getInfoFromMappings(unconditionalSeverity.getFireActionMappings(), 3, true));
            }

            unconditionalSeverity = severityRule.getFatal();
            if (unconditionalSeverity != null) {
                returnList.addAll(getInfoFromMappings(unconditionalSeverity.getExitActionMappings(), 4,false));
                returnList.addAll(getInfoFromMappings(unconditionalSeverity.getFireActionMappings(), 4,true));
            }

            unconditionalSeverity = severityRule.getWarning();
            if (unconditionalSeverity != null) {
                returnList.addAll(getInfoFromMappings(unconditionalSeverity.getExitActionMappings(), 2, false));
                returnList.addAll(getInfoFromMappings(unconditionalSeverity.getFireActionMappings(), 2, true));
            }

            unconditionalSeverity = severityRule.getNormal();
            if (unconditionalSeverity != null) {
                returnList.addAll(getInfoFromMappings(unconditionalSeverity.getExitActionMappings(),0,false));
                returnList.addAll(getInfoFromMappings(unconditionalSeverity.getFireActionMappings(), 0,true));
            }

            unconditionalSeverity = severityRule.getUndefined();
            if (unconditionalSeverity != null) {
                returnList.addAll(getInfoFromMappings(unconditionalSeverity.getExitActionMappings(), -1, false));
                returnList.addAll(getInfoFromMappings(unconditionalSeverity.getFireActionMappings(), -1,true));
            }

        } else if (rule instanceof SimpleRule) {
            SimpleRule simpleRule = (SimpleRule)rule;
            UnconditionalSeverity unconditionalSeverity = simpleRule.getFire();

            if (unconditionalSeverity != null) {
                // A simple rule's fire level is tagged with 1, a code no severity-family level
                // uses here.
                returnList.addAll(getInfoFromMappings(unconditionalSeverity.getExitActionMappings(), 1, false));
                returnList.addAll(getInfoFromMappings(unconditionalSeverity.getFireActionMappings(),  1,true));
            }
            unconditionalSeverity = simpleRule.getUndefined();
            if (unconditionalSeverity != null) {
                returnList.addAll(getInfoFromMappings(unconditionalSeverity.getExitActionMappings(), -1,false));
                returnList.addAll(getInfoFromMappings(unconditionalSeverity.getFireActionMappings(), -1,true));
            }
        }
        return returnList;
    }

    public static Boolean fromStringToBoolean(Object str) {
        // A non-String argument throws ClassCastException. A null gives false, as does any string
        // other than a case-insensitive "true".
        String strValue = (String)str;
        return Boolean.valueOf(strValue);
    }

    /**
     * Accepts a Map or a Collection whose elements are Map.Entry; any other type gives an empty
     * list. A collection holding non-entries fails with ClassCastException while it is being
     * iterated.
     */
    public static List<MapEntry> getMapEntry(Object mapset) {
        List<MapEntry> entries = new ArrayList<MapEntry>(4);
        if (mapset == null) {
            return entries;
        }
        if (mapset instanceof Collection) {
            Collection<Map.Entry> mset = (Collection<Map.Entry>)mapset;
            if (mset.size() > 0) {
                for (Map.Entry entry : mset) {
                    entries.add(new MapEntry(entry));
                }
            }
        } else if (mapset instanceof Map) {
            Map map = (Map)mapset;
            if (map.size() > 0) {
                for (Object entry : map.entrySet()) {
                    entries.add(new MapEntry((Map.Entry)entry));
                }
            }
        }
        return entries;
    }

    public static List<InstallerInfoSL> getAgentPackages(String installerId) {
        List<InstallerInfoSL> agentPackages = new ArrayList<InstallerInfoSL>(4);

        // Copies the service result into a new list, so callers can change it without touching the
        // service's collection.
        agentPackages.addAll(ServiceLocatorFactory.getLocator().getRemoteAgentManagementService().findAvailableAgentPackages(installerId));
        return agentPackages;
    }

    public static boolean isAnonymous(String anonymous) {
        if (anonymous == null) {
            return false;
        }
        // Exact, case-sensitive comparison with the literal "__anonymous__".
        return anonymous.equals("__anonymous__");
    }

    /**
     * Null or empty input gives the shared immutable empty list.
     */
    public static List<ObservationKeyWrapper> getObservationKeys(Set<ObservationKey> original) {
        if (original == null || original.size() == 0) {
            return (List<ObservationKeyWrapper>) Collections.EMPTY_LIST;
        }
        // The TreeSet sorts the wrappers with ObservationKeyComparator and drops any wrapper that
        // comparator ranks equal to one already present. The result can therefore be shorter than
        // the input set.
        TreeSet<ObservationKeyWrapper> mySet = new TreeSet<ObservationKeyWrapper>(new ObservationKeyComparator());
        List<ObservationKeyWrapper> returnList = new ArrayList<ObservationKeyWrapper>(4);
        for (ObservationKey k : original) {
            mySet.add(new ObservationKeyWrapper(k));
        }
        returnList.addAll(mySet);
        return returnList;
    }

    /**
     * Narrows to MetricSummary; null and every other type give null.
     */
    public static MetricSummary getDerivationResult(Object object) {
        if (object == null) {
            return null;
        }
        if (object instanceof MetricSummary) {
            return (MetricSummary)object;
        } else {
            return null;
        }

    }
}
