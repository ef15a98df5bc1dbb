package com.raldaro.nitro.service.sl.impl.rule;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.sl.interfaces.registry.PerformanceTimeTableInterface;
import com.raldaro.nitro.service.sl.interfaces.rule.RuleConfig;

/**
 * Whether one rule is enabled for one topology object. A config that is not configured (null
 * value) leaves the object to the rule's own state; RuleService.configure stores the value.
 */
public class RuleConfigBean implements RuleConfig {

    private final String mRuleId;
    private final TopologyObject mTopologyObject;
    private Boolean mEnabled;

    public RuleConfigBean(String ruleId, TopologyObject topologyObject, Boolean enabled) {
        mRuleId = ruleId;
        mTopologyObject = topologyObject;
        mEnabled = enabled;
    }

    /**
     * Id of the rule this config belongs to.
     */
    public String getRuleId() {
        return mRuleId;
    }

    public TopologyObject getTopologyObject() {
        return mTopologyObject;
    }

    public boolean isConfigured() {
        return mEnabled != null;
    }

    public Boolean getConfigedValue() {
        return mEnabled;
    }

    public void setConfigedValue(Boolean value) {
        mEnabled = value;
    }

    /**
     * Rule configs hold one value for all times, so there is no time table.
     */
    public PerformanceTimeTableInterface<Boolean> getPerformanceTimeTable() {
        return null;
    }

    public void resetConfig() {
        mEnabled = null;
    }

    public void setEnabled(Boolean value) {
        mEnabled = value;
    }

    public Boolean getEnabled() {
        return mEnabled;
    }
}
