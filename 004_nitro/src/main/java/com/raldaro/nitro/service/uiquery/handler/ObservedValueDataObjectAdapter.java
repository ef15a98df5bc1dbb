/*
 * Exposes one observed value as data object properties by looking up each property name in a
 * static table of evaluation functions, each reading from the adapter it is handed. Statistic
 * properties cast the value to MetricSummary and report NaN as null. Thresholds and baseline
 * bounds live on the adapter: they can be written through setPropertyValue, and while still null
 * they are filled lazily by the threshold or baseline handler, after which the adapter's own field
 * is read back. Severity walks the thresholds to find the interval containing the summary's
 * average and returns that interval's state. Other names read as null and cannot be written.
 */
package com.raldaro.nitro.service.uiquery.handler;

import com.raldaro.nitro.model.canonical.MetricSummary;
import com.raldaro.nitro.model.canonical.ObservedValue;
import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.service.sl.interfaces.topology.DataObjectAdapter;
import com.raldaro.nitro.service.topology.CoreSchemaConstants;
import com.raldaro.wcf.data.wcfdo.SpecificTimeRange;
import com.raldaro.wcf.data.wcfdo.Type;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter that provides DataObject access to the values of an ObservedValue.
 */
public class ObservedValueDataObjectAdapter implements DataObjectAdapter, CoreSchemaConstants
{
  /**
   * Filled once in the static block and only read afterwards; it is shared by every adapter, since
   * the functors hold no state and receive the adapter per call.
   */
  private static final Map<String, EvalFunctor> sEvalFunctors = new HashMap<String, EvalFunctor>(4);

  static
  {
    sEvalFunctors.put("uniqueId", new EvalFunctor()
    {
      public Object doEvaluation(ObservedValueDataObjectAdapter adapter, DataObject dataObject, TopologyProperty property, SpecificTimeRange specificTimeRange)
      {
        return adapter.getUniqueId();
      }
    });
    sEvalFunctors.put("endTime", new EvalFunctor()
    {
      public Object doEvaluation(ObservedValueDataObjectAdapter adapter, DataObject dataObject, TopologyProperty property, SpecificTimeRange specificTimeRange)
      {
        return adapter.getValue().getEndTime();
      }
    });
    sEvalFunctors.put("startTime", new EvalFunctor()
    {
      public Object doEvaluation(ObservedValueDataObjectAdapter adapter, DataObject dataObject, TopologyProperty property, SpecificTimeRange specificTimeRange)
      {
        return adapter.getValue().getStartTime();
      }
    });
    sEvalFunctors.put("sampledPeriod", new EvalFunctor()
    {
      public Object doEvaluation(ObservedValueDataObjectAdapter adapter, DataObject dataObject, TopologyProperty property, SpecificTimeRange specificTimeRange)
      {
        return adapter.getValue().getSampledPeriod();
      }
    });
    // Count is returned as is, with no NaN mapping; like all statistic entries, it throws
    // ClassCastException when the value is not a MetricSummary.
    sEvalFunctors.put("count", new EvalFunctor()
    {
      public Object doEvaluation(ObservedValueDataObjectAdapter adapter, DataObject dataObject, TopologyProperty property, SpecificTimeRange specificTimeRange)
      {
        return ((MetricSummary)adapter.getValue().getValue()).getCount();
      }
    });
    sEvalFunctors.put("average", new EvalFunctor()
    {
      public Object doEvaluation(ObservedValueDataObjectAdapter adapter, DataObject dataObject, TopologyProperty property, SpecificTimeRange specificTimeRange)
      {
        // NaN becomes null so the statistic reads as absent; min, max, sum, standardDeviation and
        // sumSquares follow the same pattern.
        double val = ((MetricSummary)adapter.getValue().getValue()).getAvg();
        return !Double.isNaN(val) ? val : null;
      }
    });
    sEvalFunctors.put("min", new EvalFunctor()
    {
      public Object doEvaluation(ObservedValueDataObjectAdapter adapter, DataObject dataObject, TopologyProperty property, SpecificTimeRange specificTimeRange)
      {
        double val = ((MetricSummary)adapter.getValue().getValue()).getMin();
        return !Double.isNaN(val) ? val : null;
      }
    });
    sEvalFunctors.put("max", new EvalFunctor()
    {
      public Object doEvaluation(ObservedValueDataObjectAdapter adapter, DataObject dataObject, TopologyProperty property, SpecificTimeRange specificTimeRange)
      {
        double val = ((MetricSummary)adapter.getValue().getValue()).getMax();
        return !Double.isNaN(val) ? val : null;
      }
    });
    sEvalFunctors.put("sum", new EvalFunctor()
    {
      public Object doEvaluation(ObservedValueDataObjectAdapter adapter, DataObject dataObject, TopologyProperty property, SpecificTimeRange specificTimeRange)
      {
        double val = ((MetricSummary)adapter.getValue().getValue()).getSum();
        return !Double.isNaN(val) ? val : null;
      }
    });
    sEvalFunctors.put("standardDeviation", new EvalFunctor()
    {
      public Object doEvaluation(ObservedValueDataObjectAdapter adapter, DataObject dataObject, TopologyProperty property, SpecificTimeRange specificTimeRange)
      {
        double val = ((MetricSummary)adapter.getValue().getValue()).getStdDev();
        return !Double.isNaN(val) ? val : null;
      }
    });
    sEvalFunctors.put("sumSquares", new EvalFunctor()
    {
      public Object doEvaluation(ObservedValueDataObjectAdapter adapter, DataObject dataObject, TopologyProperty property, SpecificTimeRange specificTimeRange)
      {
        double val = ((MetricSummary)adapter.getValue().getValue()).getSumSquares();
        return !Double.isNaN(val) ? val : null;
      }
    });
    sEvalFunctors.put("value", new EvalFunctor()
    {
      public Object doEvaluation(ObservedValueDataObjectAdapter adapter, DataObject dataObject, TopologyProperty property, SpecificTimeRange specificTimeRange)
      {
        // The raw value is returned uncast, so this works for any value type, unlike the statistic
        // entries.
        return adapter.getValue().getValue();
      }
    });
    sEvalFunctors.put("thresholds", new EvalFunctor()
    {
      public Object doEvaluation(ObservedValueDataObjectAdapter adapter, DataObject dataObject, TopologyProperty property, SpecificTimeRange specificTimeRange)
      {
        // If the thresholds haven't been set, delegate to the handler if one is
        // available.
        if (adapter.getThresholdValues() == null && adapter.getThresholdHandler() != null)
        {
          // The handler receives the data object, not this adapter; the field is read again
          // afterwards, so only thresholds stored back on this adapter are seen.
          adapter.getThresholdHandler().evaluate(dataObject, property, specificTimeRange);
        }
        if (adapter.getThresholdValues() == null)
        {
          // If the handler didn't set the thresholds, avoid querying again by setting it to empty list.
          adapter.setThresholdValues(Collections.EMPTY_LIST);
        }
        // The list is never null after this, so the handler runs at most once per adapter unless
        // thresholds are set back to null through setPropertyValue.
        return adapter.getThresholdValues();
      }
    });
    sEvalFunctors.put("severity", new EvalFunctor()
    {
      public Object doEvaluation(ObservedValueDataObjectAdapter adapter, DataObject dataObject, TopologyProperty property, SpecificTimeRange specificTimeRange)
      {
        // Severity is computed on each read and not stored.
        return adapter.getSeverity(dataObject, specificTimeRange);
      }
    });
    sEvalFunctors.put("baselineMin", new EvalFunctor()
    {
      public Object doEvaluation(ObservedValueDataObjectAdapter adapter, DataObject dataObject, TopologyProperty property, SpecificTimeRange specificTimeRange)
      {
        // If the baseline min hasn't been set, delegate to the handler if one is
        // available.
        if (adapter.getBaselineMin() == null && adapter.getBaselineHandler() != null)
        {
          // Unlike thresholds, no placeholder is stored when the handler leaves the bound null, so
          // each later read calls the handler again.
          adapter.getBaselineHandler().evaluate(dataObject, property, specificTimeRange);
        }
        return adapter.getBaselineMin();
      }
    });
    sEvalFunctors.put("baselineMax", new EvalFunctor()
    {
      public Object doEvaluation(ObservedValueDataObjectAdapter adapter, DataObject dataObject, TopologyProperty property, SpecificTimeRange specificTimeRange)
      {
        // If the baseline max hasn't been set, delegate to the handler if one is
        // available.
        if (adapter.getBaselineMax() == null && adapter.getBaselineHandler() != null)
        {
          adapter.getBaselineHandler().evaluate(dataObject, property, specificTimeRange);
        }
        return adapter.getBaselineMax();
      }
    });
  }

  private final ObservedValue mValue;
  private final String mUniqueId;
  /**
   * Either handler may be null; the functors then skip delegation and return what is stored.
   */
  private final ThresholdHandler mThresholdHandler;
  private final BaselineHandler mBaselineHandler;
  // Used to determine the severity for a value.
  private List<DataObject> mThresholdValues;
  /**
   * Null means not yet known; a stored value is returned without consulting the baseline handler.
   */
  private Double mBaselineMin;
  private Double mBaselineMax;

  public ObservedValueDataObjectAdapter(ObservedValue value, String uniqueId, ThresholdHandler thresholdHandler, BaselineHandler baselineHandler)
  {
    mValue = value;
    mUniqueId = uniqueId;
    mThresholdHandler = thresholdHandler;
    mBaselineHandler = baselineHandler;
  }

  public ObservedValue getValue()
  {
    return mValue;
  }

  public String getUniqueId()
  {
    return mUniqueId;
  }

  public ThresholdHandler getThresholdHandler()
  {
    return mThresholdHandler;
  }

  public BaselineHandler getBaselineHandler()
  {
    return mBaselineHandler;
  }

  public List<DataObject> getThresholdValues()
  {
    return mThresholdValues;
  }

  public void setThresholdValues(List<DataObject> thresholdValues)
  {
    mThresholdValues = thresholdValues;
  }

  public Double getBaselineMin()
  {
    return mBaselineMin;
  }

  public void setBaselineMin(Double baselineMin)
  {
    mBaselineMin = baselineMin;
  }

  public Double getBaselineMax()
  {
    return mBaselineMax;
  }

  public void setBaselineMax(Double baselineMax)
  {
    mBaselineMax = baselineMax;
  }

  /**
   * An unregistered name yields null rather than an exception, unlike a write, which throws.
   */
  public Object getPropertyValue(DataObject dataObject, TopologyProperty property, SpecificTimeRange specificTimeRange)
  {
    EvalFunctor functor = sEvalFunctors.get(property.getName());
    if (functor != null)
    {
      return functor.doEvaluation(this, dataObject, property, specificTimeRange);
    }
    return null;
  }

  public void setPropertyValue(DataObject dataObject, TopologyProperty property, SpecificTimeRange specificTimeRange, Object value)
  {
    String propertyName = property.getName();
    if ("thresholds".equals(propertyName))
    {
      // The list cast is unchecked, so a wrong element type surfaces only when the list is read,
      // while a non-Double baseline fails at once with ClassCastException.
      mThresholdValues = (List<DataObject>)value;
    }
    else if ("baselineMin".equals(propertyName))
    {
      mBaselineMin = (Double)value;
    }
    else if ("baselineMax".equals(propertyName))
    {
      mBaselineMax = (Double)value;
    }
    else
    {
      // The message names the property's containing type, which is cast to Type to read its name.
      throw new IllegalArgumentException("The " + ((Type)property.getContainingType()).getName() + "." + propertyName +
          " property can not be set.");
    }
  }

  /**
   * Walks the thresholds in list order; the early breaks rely on the intervals being ordered by
   * lower bound, and the first interval containing the average supplies the state. Example: with
   * [0,5) then [5,10], an average of 5 fails the first upper bound and matches the second,
   * returning its state.
   */
  private DataObject getSeverity(DataObject dataObject, SpecificTimeRange specificTimeRange)
  {
    // Only a metric summary has an average to compare, so other values, and a NaN average, give no
    // severity.
    if (!(mValue.getValue() instanceof MetricSummary)) return null;

    double avg = ((MetricSummary)mValue.getValue()).getAvg();
    if (Double.isNaN(avg))
    {
      return null;
    }

    // Reading through the functor table lets the threshold handler run if needed and guarantees a
    // non-null list, possibly empty.
    @SuppressWarnings({"unchecked"})
    List<DataObject> thresholdValues = (List<DataObject>)getPropertyValue(dataObject, (TopologyProperty)dataObject.getType().getProperty("thresholds"), specificTimeRange);
    for (DataObject thresholdValue : thresholdValues)
    {
      DataObject lowerBound = thresholdValue.getDataObject("lowerBound");
      double d = lowerBound.getDouble("value");
      if (avg < d)
      {
        // not in anything past this point
        break;
      }

      boolean exclusive = lowerBound.getBoolean("exclusive");
      // With [0,5) followed by (5,10], an average of exactly 5 matches neither interval and the
      // walk ends with null.
      if (avg == d && exclusive)
      {
        // in the previous threshold interval
        break;
      }

      DataObject upperBound = thresholdValue.getDataObject("upperBound");
      d = upperBound.getDouble("value");
      exclusive = upperBound.getBoolean("exclusive");
      // The upper bound's own exclusive flag decides whether an average equal to it matches.
      // With bounds [5, 10] not exclusive, an average of 10 matches.
      if (avg < d || (avg == d && !exclusive))
      {
        // found the real one!
        return (DataObject)thresholdValue.get("state");
      }
    }
    // Reached for an empty list, an average below the first lower bound, one in a gap between
    // intervals, or one above every interval.
    return null;
  }

  /**
   * Per-property read strategy; the adapter is passed in so one static table can serve every
   * instance.
   */
  private static interface EvalFunctor
  {
    public Object doEvaluation(ObservedValueDataObjectAdapter adapter, DataObject dataObject, TopologyProperty property, SpecificTimeRange specificTimeRange);
  }
}
