package com.raldaro.nitro.service.persistence.action;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.action.api.ActionInvocationException;
import com.raldaro.nitro.service.action.api.ActionParameter;
import com.raldaro.nitro.service.action.api.ActionParameterMetaData;
import com.raldaro.nitro.service.action.api.SimpleActionParameterMetaData;
import com.raldaro.nitro.service.persistence.config.LifecyclePeriodComparator;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.Lifecycle;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.LifecyclePeriod;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.PersistencePolicy;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Action that enforces the lifecycle of a persistence policy on its data. Invoked with the policy
 * id and the current time, it walks the lifecycle periods in order of age: data older than the age
 * of a period with a granularity is rolled up to that granularity, one granularity-sized period at
 * a time; when the oldest period has no granularity (and is not the only one), data older than its
 * age is purged. Subclasses do the
 * rollup and the purge for their kind of policy.
 */
public abstract class RollupDataAction extends PersistenceAction implements RollupDataActionMBean
{
    private static final LogCategory CAT = LogCategory.getInstance(RollupDataAction.class);

    /** Parameter naming the id of the policy whose data is rolled up. */
    public static final String PARAM_POLICY = "policy_id";

    /** Parameter giving the time, as a Timestamp, that the periods' ages are measured from. */
    public static final String PARAM_CURRENT_TIMESTAMP = "current_timestamp";

    /**
     * Returns the policy with the id.
     *
     * @param policyId the policy id
     * @return the policy
     */
    protected abstract PersistencePolicy getPolicy(String policyId);

    /**
     * Rolls up the data of the policy whose end times fall in (periodStart, periodEnd].
     *
     * @return the number of rows purged by table, or null when nothing was done
     */
    protected abstract Map<String, Integer> rollupData(PersistencePolicy policy, long periodStart, long periodEnd);

    /**
     * Purges the data of the policy whose end times are at or before periodEnd.
     *
     * @return the number of rows purged by table, or null when nothing was done
     */
    protected abstract Map<String, Integer> purgeData(PersistencePolicy policy, long periodEnd);

    @Override
    public Collection<ActionParameterMetaData> getParametersMetadata()
    {
        Collection<ActionParameterMetaData> metaData = new ArrayList<ActionParameterMetaData>();
        metaData.add(new SimpleActionParameterMetaData(PARAM_POLICY, String.class, "Policy whose data is rolled up", true, null));
        metaData.add(new SimpleActionParameterMetaData(PARAM_CURRENT_TIMESTAMP, Timestamp.class, "Time the roll-up is measured from", true, null));
        return metaData;
    }

    @Override
    public void invoke(Map<String, ActionParameter> parameters) throws ActionInvocationException
    {
        ActionParameter policyParam = parameters.get(PARAM_POLICY);
        if (policyParam == null || policyParam.getValue() == null)
            throw new ActionInvocationException("Missing parameter " + PARAM_POLICY);
        String policyId = (String) policyParam.getValue();

        long currentTime = System.currentTimeMillis();
        ActionParameter timeParam = parameters.get(PARAM_CURRENT_TIMESTAMP);
        if (timeParam != null && timeParam.getValue() != null)
            currentTime = ((Date) timeParam.getValue()).getTime();

        try
        {
            PersistencePolicy policy = getPolicy(policyId);
            Lifecycle lifecycle = getLifecycle(policy.getLifecycleID());

            SortedSet<LifecyclePeriod> periods = new TreeSet<LifecyclePeriod>(new LifecyclePeriodComparator());
            periods.addAll(lifecycle.getPeriods());
            int index = 0;
            for (LifecyclePeriod period : periods)
            {
                boolean isFirst = (index == 0);
                boolean isLast = (++index == periods.size());
                long age = period.getAge();
                long granularity = period.getGranularity();
                if (granularity == Long.MAX_VALUE)
                {
                    // No granularity: the first period keeps the data as written, while a later
                    // (the last) period marks the purge age; what is older is deleted.
                    if (isLast && !isFirst && age != LifecyclePeriod.PURGE)
                        publish(policy, purgeData(policy, currentTime - age));
                }
                else if (granularity > 0)
                {
                    long periodEnd = ((currentTime - age) / granularity) * granularity;
                    long periodStart = periodEnd - granularity;
                    publish(policy, rollupData(policy, periodStart, periodEnd));
                }
            }
        }
        catch (RuntimeException e)
        {
            CAT.errorUnexpected("Failed to roll up the data of policy " + policyId, e);
            throw new ActionInvocationException("Failed to roll up the data of policy " + policyId, e);
        }
    }

    private void publish(PersistencePolicy policy, Map<String, Integer> numRowsPurged)
    {
        if (numRowsPurged != null && !numRowsPurged.isEmpty())
            publishRowsPurgedMetric(policy, numRowsPurged);
    }
}
