/*
 * Presents one alarm as a read-only DataObject, answering property reads through a static table
 * that maps property names to small functors. getPropertyValue finds the functor for the
 * property's name and runs it against this adapter, so all instances share one table and differ
 * only in their own fields. Most functors read straight from the Alarm. Others consult the local
 * rule, the TopologyGraph injected through setGraph, or the alarm and incident services reached
 * through the service locator. Writes are rejected, and a property name with no functor yields
 * null.
 */
package com.raldaro.nitro.service.uiquery.handler;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.service.rule.rule.Rule;
import com.raldaro.nitro.service.sl.ServiceLocatorFactory;
import com.raldaro.nitro.service.sl.interfaces.ServiceLocator;
import com.raldaro.nitro.service.sl.interfaces.alarm.Alarm;
import com.raldaro.nitro.service.sl.interfaces.alarm.AlarmService;
import com.raldaro.nitro.service.sl.interfaces.incident.Incident;
import com.raldaro.nitro.service.sl.interfaces.incident.IncidentService;
import com.raldaro.nitro.service.sl.interfaces.topology.DataObjectAdapter;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyObjectNotFoundException;
import com.raldaro.nitro.service.sl.interfaces.uiquery.IUIQueryService;
import com.raldaro.nitro.service.topology.CoreSchemaConstants;
import com.raldaro.wcf.data.wcfdo.SpecificTimeRange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as an adapter for alarm elements within the UIQueryService. This class
 * utilizes the context (object, uniqueId, severity) to populate the DataObject.
 * 
 */
public class AlarmDataObjectAdapter implements DataObjectAdapter, TopologyGraph.Client, CoreSchemaConstants
{
	private static final LogCategory CAT = LogCategory.getInstance(AlarmDataObjectAdapter.class);

	/**
	 * Returned by ruleName when neither a local rule nor the alarm supplies a name.
	 */
	private static final String UNKNOWN_RULE_NAME = "Unknown Rule";

	/**
	 * Filled once in the static block and only read afterwards. Keys must match property names
	 * exactly, including case, as in sourceID versus alarmId. The initial capacity of 4 is below
	 * the 24 entries, so the map grows while it is filled.
	 */
	private final static Map<String, EvalFunctor> sEvalFunctors = new HashMap<String, EvalFunctor>(4);
	static
	{
		// Returns the uniqueId given to the constructor, not the alarm's own ID; the alarmId entry
		// returns that instead.
		sEvalFunctors.put("uniqueId", new EvalFunctor()
		{
			public Object doEvaluation(AlarmDataObjectAdapter adapter, DataObject dataObject,
				TopologyProperty property, SpecificTimeRange specificTimeRange)
			{
				return adapter.getUniqueId();
			}
		});
		sEvalFunctors.put("sourceID", new EvalFunctor()
		{
			public Object doEvaluation(AlarmDataObjectAdapter adapter, DataObject dataObject,
				TopologyProperty property, SpecificTimeRange specificTimeRange)
			{
				return adapter.getAlarm().getSourceID();
			}
		});
		sEvalFunctors.put("topologyObject", new EvalFunctor()
		{
			public Object doEvaluation(AlarmDataObjectAdapter adapter, DataObject dataObject,
				TopologyProperty property, SpecificTimeRange specificTimeRange)
			{
				// When the adapter is attached to a graph, the graph's instance of the object is
				// preferred so the result is the one the graph holds. A detached adapter, or a
				// failed lookup, falls back to the object passed to the constructor.
				if (adapter.getGraph() != null)
				{
					try
					{
						return adapter.getGraph().getObject(adapter.getAlarm().getTopologyObjectID(), true);
					}
					catch (TopologyObjectNotFoundException tonfe)
					{
						// The missing object is logged as ignored and control drops to the
						// fallback below, so the caller never sees this exception.
						CAT.ignoreException("Topology Object not found for alarm " + adapter.getAlarm().getID(), tonfe);
					}
				}
				return adapter.getTopologyObject();
			}
		});
		sEvalFunctors.put("severity", new EvalFunctor()
		{
			public Object doEvaluation(AlarmDataObjectAdapter adapter, DataObject dataObject,
				TopologyProperty property, SpecificTimeRange specificTimeRange)
			{
				return adapter.getSeverity();
			}
		});
		sEvalFunctors.put("ruleId", new EvalFunctor()
		{
			public Object doEvaluation(AlarmDataObjectAdapter adapter, DataObject dataObject,
				TopologyProperty property, SpecificTimeRange specificTimeRange)
			{
				return adapter.getAlarm().getRuleID();
			}
		});
		sEvalFunctors.put("message", new EvalFunctor()
		{
			public Object doEvaluation(AlarmDataObjectAdapter adapter, DataObject dataObject,
				TopologyProperty property, SpecificTimeRange specificTimeRange)
			{
				return adapter.getAlarm().getMessage();
			}
		});
		sEvalFunctors.put("isCleared", new EvalFunctor()
		{
			public Object doEvaluation(AlarmDataObjectAdapter adapter, DataObject dataObject,
				TopologyProperty property, SpecificTimeRange specificTimeRange)
			{
				return adapter.getAlarm().getIsCleared();
			}
		});
		sEvalFunctors.put("isAcknowledged", new EvalFunctor()
		{
			public Object doEvaluation(AlarmDataObjectAdapter adapter, DataObject dataObject,
				TopologyProperty property, SpecificTimeRange specificTimeRange)
			{
				return adapter.getAlarm().getIsAcknowledged();
			}
		});
		sEvalFunctors.put("isAutoAcknowledged", new EvalFunctor()
		{
			public Object doEvaluation(AlarmDataObjectAdapter adapter, DataObject dataObject,
				TopologyProperty property, SpecificTimeRange specificTimeRange)
			{
				return adapter.getAlarm().isAutoAcknowledged();
			}
		});
		sEvalFunctors.put("createdTime", new EvalFunctor()
		{
			public Object doEvaluation(AlarmDataObjectAdapter adapter, DataObject dataObject,
				TopologyProperty property, SpecificTimeRange specificTimeRange)
			{
				return adapter.getAlarm().getCreatedTime();
			}
		});
		sEvalFunctors.put("clearedTime", new EvalFunctor()
		{
			public Object doEvaluation(AlarmDataObjectAdapter adapter, DataObject dataObject,
				TopologyProperty property, SpecificTimeRange specificTimeRange)
			{
				return adapter.getAlarm().getClearedTime();
			}
		});
		sEvalFunctors.put("clearedBy", new EvalFunctor()
		{
			public Object doEvaluation(AlarmDataObjectAdapter adapter, DataObject dataObject,
				TopologyProperty property, SpecificTimeRange specificTimeRange)
			{
				Alarm alarm = adapter.getAlarm();
				// A cleared alarm with no recorded user reports "system". An uncleared alarm
				// returns whatever getClearedBy gives, which may be null.
				if (alarm.getIsCleared() && alarm.getClearedBy() == null)
				{
					return "system";
				}
				return alarm.getClearedBy();
			}
		});
		sEvalFunctors.put("acknowledgedTime", new EvalFunctor()
		{
			public Object doEvaluation(AlarmDataObjectAdapter adapter, DataObject dataObject,
				TopologyProperty property, SpecificTimeRange specificTimeRange)
			{
				return adapter.getAlarm().getAcknowledgedTime();
			}
		});
		sEvalFunctors.put("acknowledgedBy", new EvalFunctor()
		{
			public Object doEvaluation(AlarmDataObjectAdapter adapter, DataObject dataObject,
				TopologyProperty property, SpecificTimeRange specificTimeRange)
			{
				return adapter.getAlarm().getAcknowledgedBy();
			}
		});
		sEvalFunctors.put("userDefinedData", new EvalFunctor()
		{
			public Object doEvaluation(AlarmDataObjectAdapter adapter, DataObject dataObject,
				TopologyProperty property, SpecificTimeRange specificTimeRange)
			{
				return adapter.getAlarm().getUserDefinedData();
			}
		});
		sEvalFunctors.put("originatingServerURL", new EvalFunctor()
		{
			public Object doEvaluation(AlarmDataObjectAdapter adapter, DataObject dataObject,
				TopologyProperty property, SpecificTimeRange specificTimeRange)
			{
				return adapter.getAlarm().getOriginatingServerURL();
			}
		});
		sEvalFunctors.put("duration", new EvalFunctor()
		{
			public Object doEvaluation(AlarmDataObjectAdapter adapter, DataObject dataObject,
				TopologyProperty property, SpecificTimeRange specificTimeRange)
			{
				Alarm alarm = adapter.getAlarm();
				long duration;
				// Duration is in whole seconds, truncated by integer division. For example,
				// created at 10:00:00.000 and cleared at 10:01:30.999 gives 90999 ms / 1000 = 90.
				// A cleared alarm needs a non-null cleared time here. An uncleared alarm is
				// measured against the current clock, so its value grows between reads.
				if (alarm.getIsCleared())
				{
					duration = (alarm.getClearedTime().getTime() - alarm.getCreatedTime().getTime()) / 1000L;
				}
				else
				{
					duration = (System.currentTimeMillis() - alarm.getCreatedTime().getTime()) / 1000L;
				}
				return duration;
			}
		});
		sEvalFunctors.put("sourceName", new EvalFunctor()
		{
			public Object doEvaluation(AlarmDataObjectAdapter adapter, DataObject dataObject,
				TopologyProperty property, SpecificTimeRange specificTimeRange)
			{
				String sourceName = adapter.getAlarm().getSourceName();
				// Without a source name, this falls back to the ruleName entry by going back
				// through getPropertyValue. That requires the data object's type to define a
				// ruleName property, since its result is cast and then used for the lookup.
				if (sourceName != null)
				{
					return sourceName;
				}
				else
				{
					return adapter.getPropertyValue(dataObject, (TopologyProperty) dataObject.getType().getProperty("ruleName"),
						specificTimeRange);
				}
			}
		});
		sEvalFunctors.put("chain", new EvalFunctor()
		{
			public Object doEvaluation(AlarmDataObjectAdapter adapter, DataObject dataObject,
				TopologyProperty property, SpecificTimeRange specificTimeRange)
			{
				// The chain is fetched from the alarm service on every read, with nothing cached.
				// Each alarm is wrapped as an "Alarm" data object, and the list is returned
				// unmodifiable, so callers cannot alter it.
				ServiceLocator sl = ServiceLocatorFactory.getLocator();
				AlarmService as = sl.getAlarmService();
				IUIQueryService uqs = sl.getUIQueryService();

				List<Alarm> alarms = as.getChain(adapter.getAlarm().getID());
				List<DataObject> dos = new ArrayList<DataObject>();
				for (Alarm alarm : alarms)
				{
					dos.add(uqs.wrapDataObject("Alarm", alarm));
				}
				return Collections.unmodifiableList(dos);
			}
		});
		sEvalFunctors.put("incidents", new EvalFunctor()
		{
			public Object doEvaluation(AlarmDataObjectAdapter adapter, DataObject dataObject,
				TopologyProperty property, SpecificTimeRange specificTimeRange)
			{
				ServiceLocator sl = ServiceLocatorFactory.getLocator();
				IncidentService is = sl.getIncidentService();
				IUIQueryService uqs = sl.getUIQueryService();

				// Same pattern as chain, but for incidents tied to this alarm, wrapped as
				// "Incident" data objects.
				List<Incident> incidents = is.getIncidentsByAlarm(adapter.getAlarm().getID());
				List<DataObject> dos = new ArrayList<DataObject>();
				for (Incident incident : incidents)
				{
					dos.add(uqs.wrapDataObject("Incident", incident));
				}
				return Collections.unmodifiableList(dos);
			}
		});
		sEvalFunctors.put("ruleName", new EvalFunctor()
		{
			public Object doEvaluation(AlarmDataObjectAdapter adapter, DataObject dataObject,
				TopologyProperty property, SpecificTimeRange specificTimeRange)
			{
				// Resolution order is the local rule's name, then the name stored on the alarm,
				// then UNKNOWN_RULE_NAME, so this entry never returns null.
				String ruleName = adapter.getRule() != null ? adapter.getRule().getName() : adapter.getAlarm()
					.getRuleName();
				if (ruleName == null)
				{
					ruleName = UNKNOWN_RULE_NAME;
				}
				return ruleName;
			}
		});
		sEvalFunctors.put("help", new EvalFunctor()
		{
			public Object doEvaluation(AlarmDataObjectAdapter adapter, DataObject dataObject,
				TopologyProperty property, SpecificTimeRange specificTimeRange)
			{
				// Help text is available only when a local rule was supplied; otherwise the value
				// is null.
				return adapter.getRule() != null ? adapter.getRule().getHelp() : null;
			}
		});
		sEvalFunctors.put("createdByLocalRule", new EvalFunctor()
		{
			public Object doEvaluation(AlarmDataObjectAdapter adapter, DataObject dataObject,
				TopologyProperty property, SpecificTimeRange specificTimeRange)
			{
				// True exactly when the constructor received a non-null rule.
				return adapter.getRule() != null;
			}
		});
		sEvalFunctors.put("alarmId", new EvalFunctor()
		{
			public Object doEvaluation(AlarmDataObjectAdapter adapter, DataObject dataObject,
				TopologyProperty property, SpecificTimeRange specificTimeRange)
			{
				return adapter.getAlarm().getID();
			}
		});
	}

	/**
	 * All fields except mGraph are final and set at construction; mGraph stays null until setGraph
	 * is called.
	 */
	private final Alarm mAlarm;
	private final String mUniqueId;
	private final TopologyObject mObject;
	private final TopologyObject mSeverity;
	private final Rule mRule;
	private TopologyGraph mGraph;

	/**
	 * Constructs a adapter data object.
	 * 
	 * @param alarm
	 *        the alarm. may not be null.
	 * @param uniqueId
	 *        the identifying uniqueId of this alarm. may not be null.
	 * @param obj
	 *        the topology object associated with this alarm. may not be null.
	 * @param rule
	 *        the rule that triggered the alarm, or null if the alarm was
	 *        triggered by some background process.
	 */
	public AlarmDataObjectAdapter(Alarm alarm, String uniqueId, TopologyObject obj, TopologyObject severity, Rule rule)
	{
		mAlarm = alarm;
		mUniqueId = uniqueId;
		mObject = obj;
		mSeverity = severity;
		mRule = rule;
	}

	/**
	 * Copy constructor.
	 * 
	 * @param orig
	 *        The original adapter from which to copy state.
	 */
	public AlarmDataObjectAdapter(AlarmDataObjectAdapter orig)
	{
		// Copies every final field by reference but not mGraph, so the copy starts detached until
		// setGraph is called.
		mAlarm = orig.mAlarm;
		mUniqueId = orig.mUniqueId;
		mObject = orig.mObject;
		mSeverity = orig.mSeverity;
		mRule = orig.mRule;
	}

	/**
	 * Gets the alarm.
	 * 
	 * @return the alarm. may not be null.
	 */
	public Alarm getAlarm()
	{
		return mAlarm;
	}

	public String getUniqueId()
	{
		return mUniqueId;
	}

	/**
	 * Gets the topology object.
	 * 
	 * @return the topology object. may not be null.
	 */
	public TopologyObject getTopologyObject()
	{
		return mObject;
	}

	/**
	 * Gets the severity.
	 * 
	 * @return the severity. may not be null.
	 */
	public TopologyObject getSeverity()
	{
		return mSeverity;
	}

	/**
	 * Gets the local rule that triggered this alarm.
	 * 
	 * @return the rule or null if this alarm was triggered by some background
	 *         process.
	 */
	public Rule getRule()
	{
		return mRule;
	}

	/**
	 * Gets the topology graph into which this alarm has been injected.
	 * 
	 * @return the topology graph, or null if the alarm is detached.
	 */
	public TopologyGraph getGraph()
	{
		return mGraph;
	}

	/**
	 * Sets the topology graph into which we have been injected.
	 * 
	 * @param graph
	 *        the topology graph.
	 */
	public void setGraph(TopologyGraph graph)
	{
		mGraph = graph;
	}

	/**
	 * Gets the value of a topology property of an alarm object.
	 * 
	 * @param object
	 *        the data object. may not be null.
	 * @param property
	 *        the topology property. may not be null.
	 * @param specificTimeRange
	 *        the desired time range.
	 * @return the value, which may be null.
	 */
	public Object getPropertyValue(DataObject object, TopologyProperty property, SpecificTimeRange specificTimeRange)
	{
		// The functor is chosen only by the property name; the property object itself is passed
		// through but ignored by every entry in the table.
		EvalFunctor functor = sEvalFunctors.get(property.getName());
		if (functor != null)
		{
			return functor.doEvaluation(this, object, property, specificTimeRange);
		}
		else
		{
			// An unrecognised name gives null rather than an error.
			return null;
		}
	}

	public void setPropertyValue(DataObject object, TopologyProperty property, SpecificTimeRange specificTimeRange,
		Object value)
	{
		// Always throws, which keeps the alarm view read-only.
		throw new UnsupportedOperationException();
	}

	/**
	 * The adapter is passed in explicitly because the functors live in a static table shared by
	 * all instances.
	 */
	private interface EvalFunctor
	{
		Object doEvaluation(AlarmDataObjectAdapter adapter, DataObject dataObject, TopologyProperty property,
			SpecificTimeRange specificTimeRange);
	}
}
