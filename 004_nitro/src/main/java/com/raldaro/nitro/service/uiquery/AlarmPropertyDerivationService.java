/*
 * Derives alarm-related properties of topology objects on request, sending each property name to a
 * method that fetches alarms from the UI query service for the object alone or for its whole
 * containment subtree. Those alarms are reduced to a highest severity, per-severity counts or a
 * time series of alarm state segments. Filters are registered by name and chosen per type through
 * an annotation on the type hierarchy, and they prune alarms as they are aggregated. The filter
 * name found for each type is cached, and a type-change notification drops that cache entry. The
 * prepare methods hand out visitors that let monitoring code sum counts or merge alarm sets, and
 * findImpactedObjects walks upward through parents to find which objects an alarm reaches.
 * startService must run before any filter lookup, because it loads the annotation type that lookup
 * reads.
 */
package com.raldaro.nitro.service.uiquery;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.IntegerHashMap;
import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.monitor.DynamicPropertyTopologyVisitor;
import com.raldaro.nitro.service.monitor.TopologyVisitor;
import com.raldaro.nitro.service.monitor.ValueAggregationFilter;
import com.raldaro.nitro.service.notificationbridge.LocalWrapperNotification;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyObjectNotFoundException;
import com.raldaro.nitro.service.topology.CoreSchemaConstants;
import com.raldaro.nitro.service.topology.TopologyService;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;
import com.raldaro.nitro.service.topology.TopologyTypeChangeNotification;
import com.raldaro.nitro.service.topology.provider.wcfsdo.DataObjectImpl;
import com.raldaro.nitro.service.topology.provider.wcfsdo.PropertyDerivationService;
import com.raldaro.nitro.service.util.TopologyHelper;
import com.raldaro.wcf.data.wcfdo.SpecificTimeRange;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.management.Notification;
import javax.management.NotificationListener;

public class AlarmPropertyDerivationService extends AbstractNitrogenService implements
        AlarmPropertyDerivationServiceMBean, CoreSchemaConstants, NotificationListener
{
    private static final LogCategory CAT = LogCategory.getInstance(AlarmPropertyDerivationService.class);
    
    public static final String EXPR_TYPE_ALARM = "Alarm";
    
    /**
     * Sentinel stored in the per-type cache when neither a type nor any of its supertypes carries
     * a filter annotation, so the supertype walk is not repeated for that type.
     */
    private static final String NO_ALARM_FILTER = "No Alarm Filter";
    
    /**
     * Assigned in startService and null before it; volatile so threads calling getInstance see the
     * started instance.
     */
    private static volatile AlarmPropertyDerivationServiceMBean sInstance;
    
    public static AlarmPropertyDerivationServiceMBean getInstance()
    {
        return sInstance;
    }

    private TopologyService mTopologyService;
    
    private UIQueryService mUiQueryService;
    
    /**
     * Registered filters keyed by filter name; a concurrent map because registration and lookups
     * can happen on different threads.
     */
    private final Map<String,AlarmFilter> mFilters = new ConcurrentHashMap<String,AlarmFilter>(4);
    
    /**
     * Maps each topology type to the filter name found on it or its nearest annotated supertype,
     * or to NO_ALARM_FILTER; an entry is removed when a type-change notification names that type.
     */
    private final ConcurrentMap<TopologyType,String> mAlarmFiltersByType = new ConcurrentHashMap<TopologyType,String>(4);

    /**
     * Length in milliseconds of the window used when no time range is given; it is subtracted from
     * the current time in getAggregateAlarms, AggregateAlarmsVisitor and filterAlarmState.
     */
    private long mDefaultTimerangePeriod;

    /**
     * Granularity handed to the default SpecificTimeRange built in those same places.
     */
    private long mDefaultTimerangeGranularity;

    /**
     * Type whose annotation value on a topology type names the alarm filter for objects of that
     * type; loaded in startService.
     */
    private TopologyType mAlarmFilterAnnotation;
    
    public void setTopologyService(TopologyService topologyService)
    {
        mTopologyService = topologyService;
    }
    
    public void setUiQueryService(UIQueryService uiQueryService)
    {
        mUiQueryService = uiQueryService;
    }
    
    public void setPropertyDerivationService(PropertyDerivationService propertyDerivationService)
    {
        // Only registers this service as a handler; the derivation service itself is not kept.
        propertyDerivationService.addHandler(this);
    }
    
    public long getDefaultTimerangePeriod()
    {
        return mDefaultTimerangePeriod;
    }
    
    public void setDefaultTimerangePeriod(long defaultTimerangePeriod)
    {
        mDefaultTimerangePeriod = defaultTimerangePeriod;
    }
    
    public long getDefaultTimerangeGranularity()
    {
        return mDefaultTimerangeGranularity;
    }
    
    public void setDefaultTimerangeGranularity(long defaultTimerangeGranularity)
    {
        mDefaultTimerangeGranularity = defaultTimerangeGranularity;
    }
    
    @Override
    protected void startService() throws Exception
    {
        sInstance = this;
        // Null filter and handback, so every topology notification reaches handleNotification.
        mTopologyService.addNotificationListener(this, null, null);
        mAlarmFilterAnnotation = mTopologyService.getType("AlarmFilter");
    }

    @Override
    protected void stopService() throws Exception
    {
        mTopologyService.removeNotificationListener(this);
    }

    public void handleNotification(Notification notification, Object handback)
    {
        // Wrapped notifications are unwrapped first, so a type change that arrives locally wrapped
        // still clears the cache.
        if (notification instanceof LocalWrapperNotification)
        {
            notification = ((LocalWrapperNotification)notification).getWrapNotification();
        }
        if (notification instanceof TopologyTypeChangeNotification)
        {
            // Drops the cached filter name so the next getFilter call reads the type's annotations
            // again; every other notification is ignored.
            mAlarmFiltersByType.remove(((TopologyTypeChangeNotification)notification).getTopologyType());
        }
    }
    
    public void registerAlarmFilter(AlarmFilter filter)
    {
        // Keyed by name, so a second filter with the same name replaces the first.
        mFilters.put(filter.getFilterName(), filter);
    }
    
    public void deregisterAlarmFilter(AlarmFilter filter)
    {
        // Removes whatever filter is stored under this name, even if it is a different instance.
        mFilters.remove(filter.getFilterName());
    }
    
    public String getExpressionType()
    {
        return EXPR_TYPE_ALARM;
    }
    
    public Object performDerivation(TopologyObject obj, TopologyProperty prop, SpecificTimeRange timeRange, String expression)
    {
        // The property name alone selects the derivation; the severity count variants pass the
        // fixed values 2, 3 and 4 to one shared counter, and names not listed here yield null.
        String propName = prop.getName();
        if("alarms".equals(propName))
        {
            return deriveAlarmsProperty(obj, timeRange);
        }
        else if("aggregateAlarms".equals(propName))
        {
            return deriveAggregateAlarmsProperty(obj, timeRange);
        }
        else if("localState".equals(propName))
        {
            return deriveLocalStateProperty(obj, timeRange);
        }
        else if("aggregateState".equals(propName))
        {
            return deriveAggregateStateProperty(obj, timeRange);
        }
        else if("localStateSeverity".equals(propName))
        {
            return deriveLocalStateSeverityProperty(obj, timeRange);
        }
        else if("aggregateStateSeverity".equals(propName))
        {
            return deriveAggregateStateSeverityProperty(obj, timeRange);
        }
        else if("aggregateAlarmState".equals(propName))
        {
            return deriveAggregateAlarmStateProperty(obj, prop, timeRange);
        }
        else if("alarmWarningCount".equals(propName))
        {
            return deriveAlarmCountProperty(obj, 2, timeRange);
        }
        else if("alarmCriticalCount".equals(propName))
        {
            return deriveAlarmCountProperty(obj, 3, timeRange);
        }
        else if("alarmFatalCount".equals(propName))
        {
            return deriveAlarmCountProperty(obj, 4, timeRange);
        }
        else if("alarmTotalCount".equals(propName))
        {
            return deriveAlarmTotalCountProperty(obj, timeRange);
        }
        else if("alarmAggregateTotalCount".equals(propName))
        {
            return deriveAlarmAggregateTotalCountProperty(obj, timeRange);
        }
        else if("alarmAggregateWarningCount".equals(propName))
        {
            return deriveAlarmAggregateCountProperty(obj, 2, timeRange);
        }
        else if("alarmAggregateCriticalCount".equals(propName))
        {
            return deriveAlarmAggregateCountProperty(obj, 3, timeRange);
        }
        else if("alarmAggregateFatalCount".equals(propName))
        {
            return deriveAlarmAggregateCountProperty(obj, 4, timeRange);
        }
        else
        {
            return null;
        }
    }

    private List<DataObject> deriveAlarmsProperty(TopologyObject obj, SpecificTimeRange timeRange)
    {
        // Only the object's own alarms; the range is passed through as given, null included.
        return mUiQueryService.getAlarms(obj.getUniqueId(), timeRange);
    }
    
    private List<DataObject> deriveAggregateAlarmsProperty(TopologyObject obj, SpecificTimeRange timeRange)
    {
        // Walks the containment subtree below obj, collecting alarms that pass the filters of
        // every filtered ancestor on the path.
        AggregateAlarmVisitor visitor = new AggregateAlarmVisitor(timeRange);
        TopologyHelper.traverseContainment(obj, visitor);
        return visitor.getAggregatAlarms();
    }
    
    private int deriveLocalStateProperty(TopologyObject obj, SpecificTimeRange timeRange)
    {
        List<DataObject> alarms = mUiQueryService.getAlarms(obj.getUniqueId(), timeRange);
        // Local state is the highest severity among the object's own alarms that are still open at
        // the end of the range.
        return calculateState(alarms, getEffectiveTime(timeRange));
    }
    
    private int deriveAggregateStateProperty(TopologyObject obj, SpecificTimeRange timeRange)
    {
        // Reads the object's aggregateAlarms property with a range that is never null, instead of
        // running the visitor directly.
        List<DataObject> aggregateAlarms = getAggregateAlarms(obj, timeRange);
        return calculateState(aggregateAlarms, getEffectiveTime(timeRange));
    }

    private List<DataObject> getAggregateAlarms(TopologyObject obj, SpecificTimeRange timeRange)
    {
        // A null range becomes the default period ending now; for example, with a period of
        // 3600000 and a current time T, the range is [T-3600000, T].
        if (timeRange == null)
        {
            final long currentTime = System.currentTimeMillis();
            timeRange = new SpecificTimeRange(new Date(currentTime - mDefaultTimerangePeriod), new Date(currentTime), mDefaultTimerangeGranularity, 0);
        }

        return obj.getList("aggregateAlarms", timeRange);
    }
    
    private long getEffectiveTime(SpecificTimeRange timeRange)
    {
        // The instant at which an alarm must still be open to count; with no range it is the
        // current time.
        return timeRange != null 
                ? timeRange.getEnd().getTime() 
                : System.currentTimeMillis();
    }
    
    /**
     * Takes the maximum severity over alarms open at effectiveTime and reports anything below 2 as
     * 0. For example, open severities 1 and 3 give 3, a single 1 gives 0, and an empty list gives
     * 0.
     */
    private int calculateState(List<DataObject> alarms, long effectiveTime)
    {
        int state = 0;
        for(DataObject alarm : alarms)
        {
            if(isEffective(alarm, effectiveTime))
            {
                state = Math.max(state, alarm.getInt("severity/value"));
            }
        }
        return state < 2 ? 
                0 : state;
    }
    
    private TopologyObject deriveLocalStateSeverityProperty(TopologyObject obj, SpecificTimeRange timeRange)
    {
        // Converts the numeric state into the AlarmSeverity enumeration object registered under
        // that integer.
        IntegerHashMap enumObjs = mUiQueryService.getEnumerationObjects("AlarmSeverity"); 
        int state = deriveLocalStateProperty(obj, timeRange);
        return (TopologyObject)enumObjs.get(state);
    }
    
    private TopologyObject deriveAggregateStateSeverityProperty(TopologyObject obj, SpecificTimeRange timeRange)
    {
        // Same lookup as the local variant, applied to the aggregate state.
        IntegerHashMap enumObjs = mUiQueryService.getEnumerationObjects("AlarmSeverity"); 
        int state = deriveAggregateStateProperty(obj, timeRange);
        return (TopologyObject)enumObjs.get(state);
    }
    
    private DataObject deriveAggregateAlarmStateProperty(TopologyObject obj, TopologyProperty prop, SpecificTimeRange timeRange)
    {
        List<DataObject> aggregateAlarms = getAggregateAlarms(obj, timeRange);
        DataObject obs = produceAlarmStateObservation(obj, aggregateAlarms, timeRange);
        ((DataObjectImpl)obs).setContainer(obj, prop);
        // The observation was attached to obj under prop just before it is returned.
        return obs;
    }
    
    /**
     * Builds an AlarmStateObservation whose history is a chain of AlarmStateValue segments, each
     * holding a start, an end and a severity enumeration value. It sweeps the alarms in creation
     * order and in clearance order together, keeping a count per severity, and starts a new
     * segment whenever the highest severity with a positive count changes. Afterwards it trims and
     * pads the chain to the range, sets latest and current, and, when the range has a granularity,
     * resamples the chain into fixed slices.
     */
    protected DataObject produceAlarmStateObservation(TopologyObject obj, List<DataObject> aggregateAlarms, SpecificTimeRange timeRange)
    {
        final TopologyServiceMBean topSvc = mTopologyService;
        TopologyType obsType = topSvc.getType("AlarmStateObservation");
        TopologyType valueType = topSvc.getType("AlarmStateValue");
        DataObject obs = getDataObject(obsType);
        // Carries no index suffix; only the history values get indexed ids.
        obs.setUniqueId(constructAlarmStateUniqueId(obj, null));
        List<DataObject> history = obs.getList("history");
        // Severity enumeration objects keyed by their integer value; -1 is used below and 0
        // supplies the state for padding segments.
        IntegerHashMap enumObjs = mUiQueryService.getEnumerationObjects("AlarmSeverity");

        // Copy the alarms so they can be sorted by creation and by cleared times
        List<DataObject> alarmsByCreation = new ArrayList<DataObject>(aggregateAlarms);

        // Remove alarms that have an "undefined" severity
        TopologyObject undefinedSeverity = (TopologyObject) enumObjs.get(-1);
        Iterator<DataObject> iter = alarmsByCreation.iterator();
        while (iter.hasNext())
        {
            DataObject alarm = iter.next();
            // Compares against the alarm's severity object itself, not its numeric value.
            if (undefinedSeverity.equals(alarm.get("severity")))
            {
                iter.remove();
            }
        }

        // Sort by creation time
        Collections.sort(alarmsByCreation, new Comparator<DataObject>() {
            // Ascending by createdTime; a creation date is required here, since getTime is called
            // on it directly.
            public int compare(DataObject o1, DataObject o2)
            {
                // Order by creation time.
                long create1 = o1.getDate("createdTime").getTime();
                long create2 = o2.getDate("createdTime").getTime();
                return create1 < create2 ? -1 : create1 == create2 ? 0 : 1;
            }
        });

        // Sort by cleared time instead of creation time
        List<DataObject> alarmsByCleared = new ArrayList<DataObject>(alarmsByCreation);
        // Copied from the creation-ordered list and sorted stably, so alarms cleared at the same
        // instant stay in creation order.
        Collections.sort(alarmsByCleared, new Comparator<DataObject>() {
            public int compare(DataObject o1, DataObject o2)
            {
                Date cleared1 = o1.getDate("clearedTime");
                Date cleared2 = o2.getDate("clearedTime");
                // Still-open alarms have a null cleared date and sort last through compareDates.
                return compareDates(cleared1, cleared2);
            }
        });

        // Create StateValue objects for each transition in alarm state
        long endTime = timeRange == null ? System.currentTimeMillis() : timeRange.getEnd().getTime();
        // With no range the window is the hour before now: 1000 * 60 * 60 = 3600000 ms.
        long startTime = timeRange == null ? endTime - (1000 * 60 * 60) : timeRange.getStart().getTime();
        int idxCreated = 0;
        int idxCleared = 0;
        // One counter per severity value, indexed directly by that value, so severities must lie
        // between 0 and 4.
        int[] severityCounts = new int[5];
        int currentState = 0;
        DataObject previousValue = null;
        // Merge loop: each pass consumes the earlier of the next creation and the next clearance,
        // so counts reflect the alarms open at each event time.
        while (idxCreated < alarmsByCreation.size() || idxCleared < alarmsByCleared.size())
        {
            Date nextCreation = idxCreated < alarmsByCreation.size() ? alarmsByCreation.get(idxCreated).getDate("createdTime") : TopologyType.END_OF_TIME;
            // Open alarms give null here, which compareDates ranks after every real date, so
            // pending creations are consumed before them.
            Date nextCleared = alarmsByCleared.get(idxCleared).getDate("clearedTime");
            Date date = null;

            // A creation and a clearance at the same instant are both applied in one pass, so no
            // short-lived intermediate state is recorded.
            int comparison = compareDates(nextCreation, nextCleared);
            if (comparison <= 0)
            {
                if (idxCreated < alarmsByCreation.size())
                {
                    // Put alarms in a "bucket" based on severity and increment the count in that bucket
                    severityCounts[alarmsByCreation.get(idxCreated).getDataObject("severity").getInt("value")]++;
                    // Guarded because the END_OF_TIME placeholder can win the comparison when no
                    // creations remain.
                    idxCreated++;
                }
                date = nextCreation;
            }
            if (comparison >= 0)
            {
                // Remove alarms from their "bucket" based on severity and decrement the count in that bucket
                severityCounts[alarmsByCleared.get(idxCleared).getDataObject("severity").getInt("value")]--;
                idxCleared++;
                date = nextCleared;
            }
            // The sweep stops at the first event after endTime or with no date, which leaves
            // still-open alarms counted in the final state.
            if (date == null || date.getTime() > endTime)
            {
                break;
            }

            // Generate a new history value if the state has changed
            int newState = getSeverity(severityCounts);
            // For example, counts [0,0,1,2,0] give state 3; the state becomes 2 once both
            // severity-3 alarms clear.
            if (newState != currentState)
            {
                DataObject value = getDataObject(valueType);

                // Set the start time for this new state and set the end time for the previous state.
                Timestamp time = new Timestamp(date.getTime());
                // The same timestamp closes the previous segment and opens this one, so segments
                // meet with no gap.
                value.set("startTime", time);
                if (previousValue != null)
                {
                    previousValue.set("endTime", time);
                }
                history.add(value);
                value.set("value", enumObjs.get(newState));
                previousValue = value;
                currentState = newState;
            }
        }

        // Fill-in start and end times of first and last value
        if (!history.isEmpty())
        {
            // Remove any values that ended before the start time
            while (!history.isEmpty())
            {
                // The last segment never receives an end time in the sweep, so this loop stops on
                // it at the latest and cannot empty the history.
                Date transitionTime = history.get(0).getDate("endTime");
                // Segments are in time order, so the first one that ends at or after startTime
                // ends the trimming.
                if (transitionTime == null || transitionTime.getTime() >= startTime)
                {
                    break;
                }
                history.remove(0);
            }

            // If the first value starts after the start time, insert a "normal" value
            DataObject val = history.get(0);
            Timestamp time = (Timestamp) val.get("startTime");
            // A first segment that began before startTime is clipped to it, and a later one gets a
            // leading state-0 segment. For example, with start 1000 and a first segment at 1500,
            // the inserted segment is [1000,1500].
            if (time.getTime() < startTime)
            {
                val.set("startTime", new Timestamp(startTime));
            }
            else if (time.getTime() > startTime)
            {
                history.add(0, createAlarmStateValue(valueType, new Timestamp(startTime), time, enumObjs.get(0)));
            }

            // If the last value ends before the end time, insert a "normal" value
            val = history.get(history.size() - 1);
            time = (Timestamp) val.get("endTime");
            // A null end means the last state was still in force, so it is closed at endTime.
            if (time == null)
            {
                val.set("endTime", new Timestamp(endTime));
            }
            else if (time.getTime() < endTime)
            {
                history.add(createAlarmStateValue(valueType, time, new Timestamp(endTime), enumObjs.get(0)));
            }
        }
        else
        {
            // If there is no history, create a new history entry with the "normal" state spanning the entire length
            history.add(createAlarmStateValue(valueType, new Timestamp(startTime), new Timestamp(endTime), enumObjs.get(0)));
            // Gives the single default segment the same id the renumbering loop below would give
            // it.
            history.get(0).setUniqueId(constructAlarmStateUniqueId(obj, 0));
        }
        
        // Now fix up uniqueIds for history values (doing the endpoints above may have changed them.)
        for (int i = 0; i < history.size(); i++)
        {
            // Ids are rebuilt by position because inserting a leading segment shifts every index;
            // for example, the old /0 becomes /1.
            DataObject historyVal = history.get(i);
            historyVal.setUniqueId(constructAlarmStateUniqueId(obj, i));
        }

        // Set latest and current values; current is approximated using latest.
        DataObject latestValue = history.get(history.size() - 1);
        // Separate copies of the last segment so latest and current can each carry their own id.
        DataObject latest = createAlarmStateValue(valueType, (Timestamp)latestValue.get("startTime"), (Timestamp)latestValue.get("endTime"), latestValue.getDataObject("value"));
        latest.setUniqueId("/observations/" + obj.getUniqueId() + "/" + "aggregateAlarmState" + "/" + "latest");
        obs.set("latest", latest);
        
        DataObject current = createAlarmStateValue(valueType, (Timestamp)latestValue.get("startTime"), (Timestamp)latestValue.get("endTime"), latestValue.getDataObject("value"));
        obs.set("current", current);
        current.setUniqueId("/observations/" + obj.getUniqueId() + "/" + "aggregateAlarmState" + "/current");

        // If there is a non-zero granularity, split the history up into buckets of that length.
        if (timeRange != null && timeRange.getGranularity() > 0)
        {
            // Only a caller-supplied range with positive granularity triggers resampling; the raw
            // history is replaced by the slices.
            obs.set("history", splitIntoTimeslices(obs, timeRange));
        }

        return obs;
    }

    /**
     * Resamples the raw history of obs into slices of the range's granularity, each holding the
     * highest severity of the raw segments that overlap it. The slice count is rounded up: start
     * 0, end 25 and granularity 10 give 2 remainder 5, so 3 slices [0,10], [10,20] and [20,25]. It
     * reads the raw history from obs, so it must run before that history is replaced.
     */
    private List<DataObject> splitIntoTimeslices(DataObject obs, SpecificTimeRange timeRange)
    {
        long startTime = timeRange.getStart().getTime();
        long endTime = timeRange.getEnd().getTime();
        long granularity = timeRange.getGranularity();
        TopologyServiceMBean topSvc = mTopologyService;
        TopologyType valueType = topSvc.getType("AlarmStateValue");
        long numTimeslices = (endTime - startTime) / granularity;
        if (((endTime - startTime) % granularity) != 0)
        {
            ++numTimeslices;
        }
        List<DataObject> timeslices = new ArrayList<DataObject>((int)numTimeslices);
        long timesliceStart = startTime;
        DataObject previousValue = null;
        // The slices are chained like the raw history: each slice's start closes the slice before
        // it.
        for (int i = 0; i < numTimeslices; ++i)
        {
            DataObject value = getDataObject(valueType);
            Timestamp time = new Timestamp(timesliceStart);
            value.set("startTime", time);
            if (previousValue != null)
            {
                previousValue.set("endTime", time);
            }
            timeslices.add(i, value);
            previousValue = value;
            timesliceStart += granularity;
        }
        // The final slice ends exactly at endTime, so a remainder yields a shorter last slice.
        timeslices.get(timeslices.size() - 1).set("endTime", new Timestamp(endTime));
        List<DataObject> history = obs.getList("history");
        // The index is shared across slices and never reset, so the raw segments are scanned once,
        // in order.
        int idx = 0;
        for (DataObject timeslice : timeslices)
        {
            DataObject maxValue = null;
            DataObject histVal = history.get(idx);
            // Find the max alarm severity for this timeslice, iterating over the segments in the raw
            // history.
            while (true)
            {
                // Strict overlap: a segment that only touches the slice at an endpoint does not
                // contribute.
                if (histVal.getDate("startTime").before(timeslice.getDate("endTime")) && histVal.getDate("endTime").after(timeslice.getDate("startTime")))
                {
                    // Compares the numeric values of the severity objects but keeps the object
                    // itself; a slice with no overlapping segment gets null.
                    if (maxValue == null || maxValue.getInt("value") < histVal.getDataObject("value").getInt("value"))
                    {
                        maxValue = histVal.getDataObject("value");
                    }
                }

                // Determine if we are at the last raw history segment for this time slice
                if (timeslice.getDate("endTime").after(histVal.getDate("endTime")) && idx < history.size() + 1)
                {
                    // Not yet the last one.  Move on to the next raw history value.
                    ++idx;
                    // Advances only when the slice ends after the current segment, so a segment
                    // crossing a slice boundary stays current for the next slice.
                    histVal = history.get(idx);
                }
                else
                {
                    // The raw history segment ends at the time expected by the end of the timeslice.
                    break;
                }
            }
            timeslice.set("value", maxValue);
        }
        return timeslices;
    }

    private DataObject getDataObject(TopologyType type)
    {
        // Every object created here gets the same fixed data source type and id, which
        // filterAlarmState also passes to its query context.
        DataObjectImpl objImpl = (DataObjectImpl)mTopologyService.createDataObject(type);
        objImpl.setDataSourceType("foglight-5");
        objImpl.setDataSourceId("foglight-5");
        return objImpl;
    }

    /**
     * Scans from the highest severity down and returns the first index with a positive count.
     * Index 0 is never tested, so all-zero or negative counts give 0.
     */
    private int getSeverity(int[] severityCounts)
    {
        for (int i = severityCounts.length - 1; i > 0; --i)
        {
            if (severityCounts[i] > 0)
            {
                return i;
            }
        }
        return 0;
    }

    /**
     * Orders dates ascending, but null and the epoch both rank after every other date and equal
     * each other. For example, compareDates(null, d) is 1 for any non-epoch d, and
     * compareDates(null, null) is 0.
     */
    private int compareDates(Date d1, Date d2)
    {
        // Null dates (and the epoch) sort after all other dates.
        final long timestamp1 = d1 != null ? d1.getTime() : 0L;
        final long timestamp2 = d2 != null ? d2.getTime() : 0L;
        if (timestamp1 == 0L)
        {
            return timestamp2 == 0L ? 0 : 1;
        }
        
        if (timestamp2 == 0L)
        {
            return -1;
        }
        
        // Normal collation
        return timestamp1 < timestamp2 ? -1 : timestamp1 == timestamp2 ? 0 : 1;
    }

    private DataObject createAlarmStateValue(TopologyType valueType, Timestamp startTime, Timestamp endTime, Object severity)
    {
        // Creates the value through getDataObject so it carries the shared data source settings.
        DataObject value = getDataObject(valueType);
        value.set("startTime", startTime);
        value.set("endTime", endTime);
        value.set("value", severity);
        return value;
    }

    private String constructAlarmStateUniqueId(TopologyObject obj, Integer index)
    {
        // For an object id abc and index 2 the result is /observations/abc/aggregateAlarmState/2;
        // a null index leaves off the last part.
        StringBuilder buf = new StringBuilder();
        buf.append("/").append("observations").append("/")
                               .append(obj.getUniqueId()).append("/")
                               .append("aggregateAlarmState");
        if (index != null)
        {
            buf.append("/").append(index);
        }
        return buf.toString();
    }

    private boolean isEffective(DataObject alarm, long effectiveTime)
    {
        // The creation check runs only when assertions are enabled; the result depends only on the
        // cleared time.
        assert alarm.getDate("createdTime").getTime() <= effectiveTime;
        Date clearedTime = alarm.getDate("clearedTime");
        // An alarm cleared exactly at effectiveTime no longer counts as in effect.
        return clearedTime == null || clearedTime.getTime() > effectiveTime;
    }
    
    private int deriveAlarmTotalCountProperty(TopologyObject obj, SpecificTimeRange timeRange)
    {
        List<DataObject> alarms = mUiQueryService.getAlarms(obj.getUniqueId(), timeRange);
        return countAlarms(alarms, getEffectiveTime(timeRange));
    }
    
    private int deriveAlarmAggregateTotalCountProperty(TopologyObject obj, SpecificTimeRange timeRange)
    {
        List<DataObject> aggregateAlarms = getAggregateAlarms(obj, timeRange);
        return countAlarms(aggregateAlarms, getEffectiveTime(timeRange));
    }
    
    private int countAlarms(List<DataObject> alarms, long effectiveTime)
    {
        int count = 0;
        for(DataObject alarm : alarms)
        {
            // Severities below 2 are not counted, which matches calculateState reporting them as
            // state 0.
            int alarmSeverity = alarm.getInt("severity/value");
            if(alarmSeverity >= 2
            && isEffective(alarm, effectiveTime))
            {
                count += 1;
            }
        }
        return count;
    }
    
    private int deriveAlarmCountProperty(TopologyObject obj, int severity, SpecificTimeRange timeRange)
    {
        List<DataObject> alarms = mUiQueryService.getAlarms(obj.getUniqueId(), timeRange);
        return countSeverity(alarms, severity, getEffectiveTime(timeRange));
    }
    
    private int deriveAlarmAggregateCountProperty(TopologyObject obj, int severity, SpecificTimeRange timeRange)
    {
        List<DataObject> aggregateAlarms = getAggregateAlarms(obj, timeRange);
        return countSeverity(aggregateAlarms, severity, getEffectiveTime(timeRange));
    }

    private int countSeverity(List<DataObject> alarms, int severity, long effectiveTime)
    {
        int count = 0;
        for(DataObject alarm : alarms)
        {
            // Exact match only; for example, alarmCriticalCount counts alarms whose severity value
            // is 3.
            int alarmSeverity = alarm.getInt("severity/value");
            if(alarmSeverity == severity
            && isEffective(alarm, effectiveTime))
            {
                count += 1;
            }
        }
        return count;
    }
    
    /**
     * Resolves the filter for an object's type: it uses the cached name when present, otherwise
     * the first annotation value found walking from the type through its supertypes, and it caches
     * that name or the sentinel. It returns null when there is no name or no filter is registered
     * under it.
     */
    private AlarmFilter getFilter(TopologyObject topObj)
    {
        TopologyType type = topObj.getTopologyType();
        String alarmFilterName = mAlarmFiltersByType.get(type);
        if (alarmFilterName == null)
        {
            TopologyType superType = type;
            
            //if the topology for this object has changed (TopologyTypeChangeNotification has been fired for an object)
            //this cache will be cleared so we will not accidently pick up and return a stale alarm filter
            while (alarmFilterName == null && superType != null)
            {
                // The walk stops at the nearest type that has an annotation value, so a subtype's
                // filter overrides its supertype's.
                alarmFilterName = (String) superType.getAnnotationValue(mAlarmFilterAnnotation);
                superType = (TopologyType) superType.getSuperType();
            }
            if (alarmFilterName == null)
            {
                alarmFilterName = NO_ALARM_FILTER;
            }
            // Only the name is cached, so filters registered or replaced later are picked up on
            // the next lookup.
            mAlarmFiltersByType.put(type, alarmFilterName);
        }
        // Resolved by name on every call; the sentinel maps to null.
        return alarmFilterName != NO_ALARM_FILTER ? mFilters.get(alarmFilterName) : null;
    }

    private boolean isAlarmIncluded(TopologyObject topObj, DataObject alarm, AlarmFilter alarmFilter)
    {
        // A filter that throws counts as including the alarm, and the failure is logged once under
        // one key with the type name.
        try { return alarmFilter.isAlarmIncluded(topObj, alarm); }
        catch (RuntimeException e)
        {
            CAT.logOnce("alarmFilterFailed", new Object[]{topObj.getTopologyType().getName()}, e);
            return true;
        }
    }

    /**
     * Pairs a filter with the object whose type declared it, so the filter is always evaluated
     * against that object rather than against the object that owns the alarm.
     */
    private class TopologyObjectAlarmFilter
    {
        final TopologyObject mObject;
        
        final AlarmFilter mFilter;
        
        public TopologyObjectAlarmFilter(TopologyObject obj, AlarmFilter filter)
        {
            mObject = obj;
            mFilter = filter;
        }
        
        public TopologyObject getObject()
        {
            return mObject;
        }
        
        public AlarmFilter getFilter()
        {
            return mFilter;
        }
    }
    
    /**
     * Containment visitor that keeps a stack of the filters of filtered objects on the current
     * path and keeps each alarm of a visited object only if every stacked filter includes it.
     * Alarms are stored by unique id, so an alarm reached through several objects appears once.
     * Without a range it covers the hour before now.
     */
    private class AggregateAlarmVisitor implements TopologyHelper.Visitor
    {
        final long mStartTime;
        
        final long mEndTime;
        
        final Map<String,DataObject> mAlarms = new HashMap<String,DataObject>(4);
        
        final UIQueryServiceMBean mUIQuerySvc = mUiQueryService;

        final List<TopologyObjectAlarmFilter> mFilters = new ArrayList<TopologyObjectAlarmFilter>();
        
        public AggregateAlarmVisitor(SpecificTimeRange timeRange)
        {
            if (timeRange != null)
            {
                mStartTime = timeRange.getStart().getTime();
                mEndTime = timeRange.getEnd().getTime();
            }
            else
            {
                mEndTime = System.currentTimeMillis();
                mStartTime = mEndTime - (1000 * 60 * 60); // By default, 1 hour span.
            }
        }
        
        public boolean visit(TopologyObject topObj)
        {
            // Keep a stack of filters that correlates to the current level in the hierarchy
            AlarmFilter filter = getFilter(topObj);
            // Pushed before checking this object's own alarms, so an object's own filter also
            // applies to them.
            if (filter != null)
            {
                mFilters.add(new TopologyObjectAlarmFilter(topObj, filter));
            }

            // Fetched by start and end times, so the range's granularity plays no part here.
            List<DataObject> alarms = mUiQueryService.getAlarms(topObj.getUniqueId(), mStartTime, mEndTime);
            for(DataObject alarm : alarms)
            {
                // Check the alarm against all the filters
                boolean showAlarm = true;
                // Filters are applied outermost ancestor first, and the loop stops at the first
                // one that excludes the alarm.
                if (mFilters.size() > 0)
                {
                    int i = 0;
                    while (i < mFilters.size() && showAlarm)
                    {
                        TopologyObjectAlarmFilter alarmFilter = mFilters.get(i);
                        showAlarm = isAlarmIncluded(alarmFilter.mObject, alarm, alarmFilter.mFilter);
                        ++i;
                    }
                }
                if (showAlarm)
                {
                    mAlarms.put(alarm.getUniqueId(), alarm);
                }
            }
            return true;
        }
        
        public void leaveObject(TopologyObject topObj)
        {
            // Remove any filters that were added during visit() on the way up the hierarchy.
            int numFilters = mFilters.size();
            // Pops only when the top entry belongs to this object, because visit pushes only for
            // objects that have a filter; this relies on leaveObject running in reverse order of
            // visit.
            if (numFilters > 0 && mFilters.get(numFilters - 1).getObject().equals(topObj))
            {
                mFilters.remove(numFilters - 1);
            }
        }

        public List<DataObject> getAggregatAlarms()
        {
            if(mAlarms.size() > 0)
            {
                // Returns a new list each time; with no alarms it returns the shared immutable
                // empty list.
                return new ArrayList<DataObject>(mAlarms.values());
            }
            else
            {
                return Collections.emptyList();
            }
        }
    }

    public TopologyVisitor<Set<DataObject>> prepareAggregateAlarmsVisitor()
    {
        // A new visitor each time, so its window ends at the moment it is prepared.
        return new AggregateAlarmsVisitor(); 
    }
    
    /**
     * Visitor for monitoring code in which each object contributes its alarms from the default
     * window as a set, and the sets are merged by union. Its filter step applies only the object's
     * own type filter.
     */
    private class AggregateAlarmsVisitor implements DynamicPropertyTopologyVisitor<Set<DataObject>>, ValueAggregationFilter<Set<DataObject>>
    {
        private UIQueryServiceMBean mUIQuerySvc;

        private long mStartTime;
        
        private long mEndTime;
        
        private SpecificTimeRange mTimeRange;
        
        public AggregateAlarmsVisitor()
        {
            mUIQuerySvc = mUiQueryService;
            mEndTime = System.currentTimeMillis();
            // The window ends at construction time and spans the configured default period, in
            // milliseconds.
            mStartTime = mEndTime - mDefaultTimerangePeriod;
            mTimeRange = new SpecificTimeRange(new Date(mStartTime), new Date(mEndTime), mDefaultTimerangeGranularity, 0);
        }
        
        public Set<DataObject> visit(TopologyObject obj)
        {
            List<DataObject> alarms = mUIQuerySvc.getAlarms(obj.getUniqueId(), mStartTime, mEndTime);
            
            // Gives null rather than an empty set when the object has no alarms.
            return alarms.isEmpty() ? null : new HashSet<DataObject>(alarms);
        }

        public Set<DataObject> accumulate(Set<DataObject> curVal, Set<DataObject> newVal)
        {
            if (curVal == null)
            {
                curVal = new HashSet<DataObject>(4);
            }
            // A null curVal starts a fresh mutable set; duplicates collapse by set equality.
            curVal.addAll(newVal);
            return curVal;
        }

        public Set<DataObject> getDefaultValue()
        {
            return Collections.emptySet();
        }

        public SpecificTimeRange getTimeRange()
        {
            return mTimeRange;
        }
        
        public Set<DataObject> filter(TopologyObject obj, Set<DataObject> alarms)
        {
            AlarmFilter filter = getFilter(obj);
            if (filter != null)
            {
                Set<DataObject> filteredAlarms = new HashSet<DataObject>(4);
                for (DataObject alarm : alarms)
                {
                    if (isAlarmIncluded(obj, alarm, filter))
                    {
                        filteredAlarms.add(alarm);
                    }
                }
                // Gives null when the filter removes every alarm; alarms pass through untouched
                // when the type has no filter.
                return filteredAlarms.size() > 0 ? filteredAlarms : null;
            }
            return alarms;
        }
    }

    /**
     * Builds an anonymous alarm state data object for obj, counting only aggregate alarms that
     * every container's filter includes. It reloads containers by id and skips any that are gone,
     * then reloads obj and falls back to the given instance when it is gone. It then derives the
     * aggregate state and the four counts and stores copies of the surviving alarms.
     */
    public DataObject filterAlarmState(List<TopologyObject> containers, TopologyObject obj, SpecificTimeRange timeRange)
    {
        TopologyType alarmStateType = mTopologyService.getType("CatalystAlarmState");
        DataObject alarmState = mTopologyService.createAnonymousDataObject(alarmStateType);
        alarmState.set("topologyObject", obj);
        List<TopologyObjectAlarmFilter> filters = new ArrayList<TopologyObjectAlarmFilter>();
        for (TopologyObject container : containers)
        {
            try
            {
                // The fresh instance ensures the filter lookup sees the container's current type.
                container = mTopologyService.getObject(container.getUniqueId());
            }
            catch (TopologyObjectNotFoundException tonfe)
            {
                // Specified container is no longer available.  Just skip it and continue.
                CAT.ignoreException("Specified container no longer exists.", tonfe);
                continue;
            }

            AlarmFilter filter = getFilter(container);
            if (filter != null)
            {
                filters.add(new TopologyObjectAlarmFilter(container, filter));
            }
        }
        try
        {
            obj = mTopologyService.getObject(obj.getUniqueId());
        }
        catch (TopologyObjectNotFoundException tonfe)
        {
            // Specified object is no longer available.  Continue with the given instance.
            CAT.ignoreException("Specified object no longer exists.", tonfe);
        }
        // Only the containers' filters are applied to this list below, not obj's own filter.
        List<DataObject> alarms = obj.getList("aggregateAlarms", timeRange);
        List<DataObject> filteredAlarms = new ArrayList<DataObject>(alarms.size());
        for (DataObject alarm : alarms)
        {
            boolean isIncluded = true;
            // Any one excluding filter drops the alarm.
            for (TopologyObjectAlarmFilter objFilter : filters)
            {
                if (!isAlarmIncluded(objFilter.getObject(), alarm, objFilter.getFilter()))
                {
                    isIncluded = false;
                    break;
                }
            }
            if (isIncluded)
            {
                filteredAlarms.add(alarm);
            }
        }
        // The state and all four counts use this one instant, so they agree with each other.
        long effectiveTime = getEffectiveTime(timeRange);
        alarmState.set("aggregateState", calculateState(filteredAlarms, effectiveTime));
        alarmState.setInt("alarmAggregateWarningCount", countSeverity(filteredAlarms, 2, effectiveTime));
        alarmState.setInt("alarmAggregateCriticalCount", countSeverity(filteredAlarms, 3, effectiveTime));
        alarmState.setInt("alarmAggregateFatalCount", countSeverity(filteredAlarms, 4, effectiveTime));
        alarmState.setInt("alarmAggregateTotalCount", countAlarms(filteredAlarms, effectiveTime));
        // Copies are made only for a non-empty list; an empty list is stored as it is.
        if (!filteredAlarms.isEmpty())
        {
            // Without a range, the configured default period ending at the effective time is used.
            SpecificTimeRange ctxRange = timeRange != null ? timeRange
                    : new SpecificTimeRange(new Date(effectiveTime - mDefaultTimerangePeriod), new Date(effectiveTime), mDefaultTimerangeGranularity, 0);
            // The granularity is cast to int, so values beyond int range would wrap.
            UIQueryService.QueryContext ctx = mUiQueryService.createQueryContext(ctxRange.getStart(), ctxRange.getEnd(), (int)ctxRange.getGranularity(),
                            "", null, "foglight-5", "foglight-5");
            filteredAlarms = mUiQueryService.copyObjects(ctx, filteredAlarms);
        }
        alarmState.set("aggregateAlarms", filteredAlarms);
        return alarmState;
    }

    public TopologyVisitor<Integer> prepareWarningAlarmCountVisitor()
    {
        // Each of these visitors reads one aggregate count property per object and sums the
        // results.
        return new AlarmCountVisitor("alarmAggregateWarningCount");
    }

    public TopologyVisitor<Integer> prepareCriticalAlarmCountVisitor()
    {
        return new AlarmCountVisitor("alarmAggregateCriticalCount");
    }

    public TopologyVisitor<Integer> prepareFatalAlarmCountVisitor()
    {
        return new AlarmCountVisitor("alarmAggregateFatalCount");
    }

    private class AlarmCountVisitor implements TopologyVisitor<Integer>
    {
        String mProperty;
        
        AlarmCountVisitor(String property)
        {
            mProperty = property;
        }
        
        public Integer visit(TopologyObject obj)
        {
            // Takes whatever value the object holds for the property at visit time.
            return (Integer)obj.get(mProperty);
        }

        public Integer accumulate(Integer curVal, Integer newVal)
        {
            // A null curVal counts as 0, while newVal is unboxed and must be non-null; for
            // example, 2 then 3 gives 5.
            return (curVal != null ? curVal : 0) + newVal;
        }

        public Integer getDefaultValue()
        {
            return 0;
        }
    }

    /**
     * Starting at the alarm's topology object, walks upward through all parents and collects the
     * objects the alarm reaches. A branch stops at any object whose filter excludes the alarm.
     * Objects are collected when their type is assignable to one of objectTypes, or always when
     * objectTypes is null.
     */
    public Set<TopologyObject> findImpactedObjects(Set<TopologyType> objectTypes, DataObject alarm)
    {
        Set<TopologyObject> impactedObjects = new HashSet<TopologyObject>(4);
        TopologyObject topObj = (TopologyObject)alarm.get("topologyObject");
        findImpactedObjects(objectTypes, alarm, impactedObjects, topObj, new ArrayList<TopologyObject>());
        return impactedObjects;
    }

    /**
     * The path holds only the chain from the start object to topObj; an ancestor reachable by two
     * routes is visited on each, and the set keeps it once.
     */
    private void findImpactedObjects(Set<TopologyType> objectTypes, DataObject alarm, Set<TopologyObject> impactedObjects,
                                     TopologyObject topObj, List<TopologyObject> path)
    {
        // Skip objects already on the current path to prevent loops in the parent graph.
        if (path.contains(topObj))
        {
            return;
        }
        // Apply the filter for this topology instance, if it has one.
        AlarmFilter filter = getFilter(topObj);
        // An excluding filter also blocks every ancestor above this object on this route.
        if (filter != null)
        {
            if (!isAlarmIncluded(topObj, alarm, filter))
            {
                return;
            }
        }
        // Null means every reached object counts; an empty set adds nothing, but the walk still
        // continues upward.
        if (objectTypes != null)
        {
            for (TopologyType type : objectTypes)
            {
                // Assignability means objects of subtypes of a listed type are included too.
                if (type.isAssignableFrom(topObj.getTopologyType()))
                {
                    impactedObjects.add(topObj);
                    break;
                }
            }
        }
        else
        {
            impactedObjects.add(topObj);
        }
        // Pushed before recursing and popped afterwards, so loop detection covers only the current
        // chain.
        path.add(topObj);
        // Parents are taken from the topology service, so the walk follows all parent links, not
        // only containment.
        for (TopologyObject parent : mTopologyService.getAllParents(topObj))
        {
            findImpactedObjects(objectTypes, alarm, impactedObjects, parent, path);
        }
        path.remove(path.size() - 1);
    }
}
