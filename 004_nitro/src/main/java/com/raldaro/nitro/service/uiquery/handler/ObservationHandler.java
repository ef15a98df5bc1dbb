/*
 * Evaluates one object's observation properties through a UI query service, remembering per
 * property the time range last fetched so that repeated evaluations for that range skip the query.
 * The "latest" value is throttled by wall-clock time instead, at most one query per two-second
 * window. Calibration min and max share one cached range and one query that sets both. As a date
 * factory, the handler asks the query service for the earliest date.
 */
package com.raldaro.nitro.service.uiquery.handler;

import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.service.topology.provider.wcfsdo.DataObjectImpl;
import com.raldaro.nitro.service.uiquery.CalibrationData;
import com.raldaro.nitro.service.uiquery.UIQueryServiceMBean;
import com.raldaro.wcf.data.wcfdo.SpecificTimeRange;
import com.raldaro.wcf.datasource.wcfdo.Handler;

import java.util.Date;

/**
 * Handles evaluations against Observations.
 * @see #evaluate(com.raldaro.nitro.model.topology.DataObject, TopologyProperty, SpecificTimeRange)
 */
public class ObservationHandler implements Handler<DataObject, TopologyProperty>, DataObjectImpl.DateFactory
{
  /**
   * The check is strictly greater, so a call exactly 2000 ms after the last query still does not
   * query.
   */
  private static final long CUR_VAL_EXPIRE_TIME = 2000; // 2 seconds

  private static final String PROP_CALIBRATION_MIN = "calibratedMin";
  private static final String PROP_CALIBRATION_MAX = "calibratedMax";

  /**
   * Sentinel for "never fetched"; when no range is requested it is compared by reference, not by
   * value.
   */
  private static final SpecificTimeRange NULL_TIME_RANGE = new SpecificTimeRange(new Date(0), new Date(0), 0, 0);

  private UIQueryServiceMBean mQueryService;
  private Object mQueryContext;
  private String mUniqueID;
  private String mObservation;
  /**
   * A recorded null, as opposed to the sentinel, means a fetch was made with no range.
   */
  private SpecificTimeRange mHistoryTimeRange = NULL_TIME_RANGE;
  private SpecificTimeRange mPeriodTimeRange = NULL_TIME_RANGE;
  private SpecificTimeRange mCurrentTimeRange = NULL_TIME_RANGE;
  private SpecificTimeRange mCalibrationTimeRange = NULL_TIME_RANGE;
  private long mLatestEvalTime;

  public ObservationHandler(UIQueryServiceMBean queryService, Object queryContext, String uniqueID, String observation)
  {
    mQueryService = queryService;
    mQueryContext = queryContext;
    mUniqueID = uniqueID;
    mObservation = observation;
  }

  public String getResolvedName(DataObject dataObject, TopologyProperty property, SpecificTimeRange specificTimeRange)
  {
    return property.getName();
  }

  public void evaluate(DataObject dataObject, TopologyProperty property, SpecificTimeRange specificTimeRange)
  {
    if ("uniqueId".equals(property.getName()) || "name".equals(property.getName()))
    {
      // no action
    }
    else if ("latest".equals(property.getName()))
    {
      // Poll at most once per CUR_VAL_EXPIRE_TIME.
      long currentTime = System.currentTimeMillis();
      // Example: a last query at 10,000 ms and a call at 11,500 give 1,500, so the property keeps
      // its earlier value; a call at 12,001 queries again. The requested range plays no part here.
      if ((currentTime - mLatestEvalTime) > CUR_VAL_EXPIRE_TIME)
      {
        DataObject val = mQueryService.getObservationLatest(mQueryContext, mUniqueID, mObservation, specificTimeRange);
        if (val != null)
        {
          dataObject.set(property, val);
        }
        else
        {
          dataObject.unset(property);
        }
        // Recorded only after a query, so skipped calls do not extend the window.
        mLatestEvalTime = currentTime;
      }
    }
    else
    {
      SpecificTimeRange evaluatedTimeRange = null;

      if (property.getName().equals("history"))
      {
        evaluatedTimeRange = mHistoryTimeRange;
      }
      else if (property.getName().equals("period"))
      {
        evaluatedTimeRange = mPeriodTimeRange;
      }
      else if (property.getName().equals("current"))
      {
        evaluatedTimeRange = mCurrentTimeRange;
      }
      else if (property.getName().equals(PROP_CALIBRATION_MIN) || property.getName().equals(PROP_CALIBRATION_MAX))
      {
        evaluatedTimeRange = mCalibrationTimeRange;
      }

      // With no requested range, a property is resolved once anything has been recorded for it;
      // with a range, only when start, end and granularity match the recorded one.
      boolean isResolved = (specificTimeRange == null && (evaluatedTimeRange != NULL_TIME_RANGE)) ||
          (specificTimeRange != null && equals(specificTimeRange, evaluatedTimeRange));

      if (!isResolved)
      {
        if (property.getName().equals("history"))
        {
          dataObject.setList(property, mQueryService.getObservationHistory(mQueryContext, mUniqueID, mObservation, specificTimeRange));
          // Recording the range, even null, marks history as fetched, so a later call with no
          // range is resolved.
          mHistoryTimeRange = specificTimeRange;
        }
        else if (property.getName().equals("period"))
        {
          dataObject.set(property, mQueryService.getObservationPeriod(mQueryContext, mUniqueID, mObservation, specificTimeRange));
          mPeriodTimeRange = specificTimeRange;
        }
        else if (property.getName().equals("current"))
        {
          DataObject current = mQueryService.getObservationCurrent(mQueryContext, mUniqueID, mObservation, specificTimeRange);
          if (current != null)
          {
            // Unlike history and period, current is set and unset per time range on the data
            // object.
            dataObject.set(property, current, specificTimeRange);
          }
          else
          {
            // No current value; unset the property for this time range.
            dataObject.unset(property, specificTimeRange);
          }

          mCurrentTimeRange = specificTimeRange;
        }
        else if (property.getName().equals(PROP_CALIBRATION_MIN) || property.getName().equals(PROP_CALIBRATION_MAX))
        {
          // The calibration is determined by a single query, so determine which property to
          // set based on the calibration data returned from the query.
          mCalibrationTimeRange = specificTimeRange;
          // The range is recorded before the query, so if the query throws, the next call for the
          // same range is treated as resolved.
          CalibrationData data = mQueryService.getObservationCalibration(mQueryContext, mUniqueID, mObservation, specificTimeRange);
          if (!Double.isNaN(data.getCalibratedMax()))
          {
            // A NaN bound leaves that property unchanged; both bounds are set by name, whichever
            // of the two was requested.
            dataObject.setDouble(PROP_CALIBRATION_MAX, data.getCalibratedMax());
          }
          if (!Double.isNaN(data.getCalibratedMin()))
          {
            dataObject.setDouble(PROP_CALIBRATION_MIN, data.getCalibratedMin());
          }
        }
      }
    }
  }

  /**
   * Ranges are equal when identical, or when start, end and granularity match; other values of the
   * range are ignored.
   */
  private static boolean equals(SpecificTimeRange range1, SpecificTimeRange range2)
  {
    if (range1 == range2)
    {
      return true;
    }
    else if (range1 == null || range2 == null)
    {
      return false;
    }
    else
    {
      return
          range1.getStart().equals(range2.getStart()) &&
              range1.getEnd().equals(range2.getEnd()) &&
              range1.getGranularity() == range2.getGranularity();
    }
  }

  /**
   * Asked of the query service on each call; nothing is cached here.
   */
  public Date getEarliestDate()
  {
    return mQueryService.getEarliestDate(mUniqueID, mObservation);
  }

}
