/*
 * Attaches baseline minimum and maximum values to a list of metric data objects, fetching them
 * from a baseline engine in one batch. setValues must be called before any evaluation of
 * baselineMin or baselineMax. The first such evaluation builds one holder per value from its
 * startTime, endTime and sampledPeriod dates, hands the list to the accessor, and writes the
 * results back by position. Later evaluations return at once, because the resolved flag is set
 * even after a failed retrieval.
 */
package com.raldaro.nitro.service.uiquery.handler;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.extension.baseline.data.BaselineDataHolder;
import com.raldaro.nitro.extension.baseline.engine.BaselineDataAccessor;
import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.service.baseline.BaselineAccessorWrapper;
import com.raldaro.nitro.service.topology.CoreSchemaConstants;
import com.raldaro.wcf.data.wcfdo.SpecificTimeRange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaselineHandler implements CoreSchemaConstants
{
	private static final LogCategory CAT = LogCategory.getInstance(BaselineHandler.class);

	private final BaselineAccessorWrapper<BaselineDataAccessor> mBaselineDataAccessor;
	private final TopologyObject mTopologyObject;
	private final String mObservationName;

	private List<DataObject> mMetricValues;
	/**
	 * Read and written only inside the synchronized populateBaselineValues, so concurrent
	 * evaluations resolve at most once.
	 */
	private boolean mIsResolved;

	public BaselineHandler(BaselineAccessorWrapper<BaselineDataAccessor> dataAccessor, TopologyObject topologyObject,
		String observationName)
	{
		mBaselineDataAccessor = dataAccessor;
		mTopologyObject = topologyObject;
		mObservationName = observationName;
	}

	public void setValues(List<DataObject> values)
	{
		mMetricValues = values;
	}

	public void evaluate(DataObject dataObject, TopologyProperty property, SpecificTimeRange specificTimeRange)
	{
		// The arguments only decide whether to run; results are written into every value passed to
		// setValues, not just into dataObject.
		if ("baselineMin".equals(property.getName()) || "baselineMax".equals(property.getName()))
		{
			populateBaselineValues();
		}
	}

	// Resolves the baseline min/max for all values once; later calls return immediately.
	private synchronized void populateBaselineValues()
	{
		if (mIsResolved)
		{
			return;
		}
		// Evaluating a baseline property before setValues is a usage error and throws immediately,
		// without setting the resolved flag.
		if (mMetricValues == null)
		{
			throw new IllegalStateException("No values have been specified.");
		}
		try
		{
			List<BaselineDataHolder> list = new ArrayList<BaselineDataHolder>(mMetricValues.size());
			for (DataObject value : mMetricValues)
			{
				long start = value.getDate("startTime").getTime();
				long end = value.getDate("endTime").getTime();
				long sample = value.getDate("sampledPeriod").getTime();
				list.add(new BaselineDataHolderImpl(start, end, sample));
			}
			// Wrapping keeps the accessor from changing the list. Its order matches mMetricValues,
			// which the write-back loop below relies on.
			list = Collections.unmodifiableList(list);

			mBaselineDataAccessor.getAccessor().retrieveBaselineData(list);

			int idx = 0;
			// idx pairs the i-th value with the i-th holder; for example, the first value receives
			// holder 0's min and max.
			for (DataObject value : mMetricValues)
			{
				BaselineDataHolderImpl bv = (BaselineDataHolderImpl) list.get(idx++);
				value.set("baselineMin", bv.getBaselineMin());
				value.set("baselineMax", bv.getBaselineMax());
			}
		}
		catch (Exception ex)
		{
			// Failures are logged with the topology object, observation name and engine name, not
			// rethrown, so the values keep whatever baselines were set before the error.
			CAT.log("retrieveBaselineDataFailed", new Object[] { mTopologyObject, mObservationName,
				mBaselineDataAccessor.getEngineName() }, ex);
		}
		// Set on success and on failure alike, so a failed retrieval is not retried by later
		// evaluations.
		mIsResolved = true;
	}

	/**
	 * Min and max stay at 0.0 unless the accessor calls the setters.
	 */
	private static class BaselineDataHolderImpl implements BaselineDataHolder
	{
		private final long mPeriodStart;
		private final long mPeriodEnd;
		private final long mSamplePeriod;
		private double mBaselineMin;
		private double mBaselineMax;

		public BaselineDataHolderImpl(long periodStart, long periodEnd, long samplePeriod)
		{
			mPeriodStart = periodStart;
			mPeriodEnd = periodEnd;
			mSamplePeriod = samplePeriod;
		}

		@Override
		public void setBaselineMax(double value)
		{
			mBaselineMax = value;
		}

		@Override
		public void setBaselineMin(double value)
		{
			mBaselineMin = value;
		}

		public double getBaselineMax()
		{
			return mBaselineMax;
		}

		public double getBaselineMin()
		{
			return mBaselineMin;
		}

		@Override
		public long getPeriodStart()
		{
			return mPeriodStart;
		}

		@Override
		public long getPeriodEnd()
		{
			return mPeriodEnd;
		}

		@Override
		public long getSampledPeriod()
		{
			return mSamplePeriod;
		}
	}
}
