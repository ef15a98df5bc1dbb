/*
 * Holds the state of a help window for editing a condition: whether it is hidden, the condition
 * text, the chosen topology type and function, and two topology selections. Registry variables
 * passed in are merged into a sorted set. Metric and property lists are not stored here but are
 * fetched from the parent SeverityRuleHelper on each call. Beyond the constructor supplying that
 * parent, the accessors need no particular call order.
 */
package com.raldaro.nitro.admin.ui.data.rule.impl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.data.common.scoping.TopologyInfo;
import com.raldaro.nitro.admin.ui.data.registry.impl.RegistryVariableComparator;
import com.raldaro.nitro.admin.ui.data.registry.impl.RegistryVariableInfoWrapper;

import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

/**
 * A helper class for only initiating window information for conditions.
 */
public class ConditionHelpHelper {
    private static final LogCategory CAT = LogCategory.getInstance(ConditionHelpHelper.class);

    /**
     * The window starts hidden until setIsHidden(false) is called.
     */
    private boolean isHidden = true;
    
    private String topologyType = null;

    private String function = null;
    
    private StringBuffer currentCondition = null;

    /**
     * Order and uniqueness come from RegistryVariableComparator, so a TreeSet keeps only one of
     * any two variables it ranks as equal.
     */
    private TreeSet<RegistryVariableInfoWrapper> sortedVariableList = 
            new TreeSet<RegistryVariableInfoWrapper>(new RegistryVariableComparator());
    
    private TopologyInfo currentTopologyInfo;
    
    private TopologyInfo propertyTopologyInfo;
    
    private SeverityRuleHelper mWrapper;
    

    public ConditionHelpHelper(SeverityRuleHelper parent, Locale locale) {
        this.mWrapper = parent;
        this.currentCondition = new StringBuffer();
    }
    

    public void setVariableList(Set<RegistryVariableInfoWrapper> variableList) {
        // Adds rather than replaces, so variables from earlier calls stay in the set.
        this.sortedVariableList.addAll(variableList);
    }
    
    /**
     * A null condition becomes an empty buffer, so getCondition never returns null;
     * setCondition(null) then getCondition() yields "".
     */
    public void setCondition(String condition) {
        if (condition != null) {
            currentCondition = new StringBuffer(condition);
        }
        else {
            currentCondition = new StringBuffer();
        }
    }
    
    public String getCondition() {
        return currentCondition.toString();
    }
    
    public String getTopologyType() {
        return topologyType;
    }
    
    public void setTopologyType(String topologyType) {
        this.topologyType = topologyType;
    }
    
    public boolean getIsHidden() {
        return isHidden;
    }

    public void setIsHidden(boolean isHidden) {
        this.isHidden = isHidden;
    }
    
    /**
     * Delegates to the parent each time, so the result reflects the parent's current metrics.
     */
    public TreeSet<String> getSortedMetricsList() {
        return this.mWrapper.getMetricsList();
    }
    
    public TreeSet<RegistryVariableInfoWrapper> getSortedVariableList() {
        return this.sortedVariableList;
    }
    
    public String getFunction() {
        // An unset function is reported as "" instead of null.
        if (function == null) {
            return "";
        }
        return function;
    }
    
    public void setFunction(String function) {
        this.function = function;
    }

    public Set<String> getSortedPropertyList() {
        return this.mWrapper.getTopologyProperties();
    }
    
    public TopologyInfo getCurrentTopologyInfo() {
        return currentTopologyInfo;
    }
    
    public void setCurrentTopologyInfo(TopologyInfo currentTopologyInfo) {
        this.currentTopologyInfo = currentTopologyInfo;
    }
    
    public TopologyInfo getPropertyTopologyInfo() {
        return propertyTopologyInfo;
    }
    
    public void setPropertyTopologyInfo(TopologyInfo propertyTopologyInfo) {
        this.propertyTopologyInfo = propertyTopologyInfo;
    }
}
