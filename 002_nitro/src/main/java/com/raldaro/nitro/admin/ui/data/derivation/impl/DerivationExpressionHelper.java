/*
 * Keeps the state of an expression help panel: registry variables, a help option number, function
 * details keyed by name, the selected function name and a current metrics name. getFunctionList
 * returns the function details sorted. If nothing is selected yet, that call also selects the
 * first entry, and getFunctionInfo then looks up the details for the selection.
 */
package com.raldaro.nitro.admin.ui.data.derivation.impl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.data.registry.impl.RegistryVariableInfoWrapper;
import com.raldaro.nitro.admin.ui.data.rule.impl.GroovyFunctionInfo;

import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

public class DerivationExpressionHelper {
    private static final LogCategory CAT = LogCategory.getInstance(DerivationExpressionHelper.class);
    private Set<RegistryVariableInfoWrapper> variableNames;
    private int helpOption = 1;
    /**
     * Keyed by function name; getFunctionInfo reads the selected name from here.
     */
    private HashMap<String, GroovyFunctionInfo> functionList = new HashMap<String, GroovyFunctionInfo>(4);
    private String function = null;
    private String currentMetricsName;

    public DerivationExpressionHelper(Set<RegistryVariableInfoWrapper> varNames, Locale locale) {
        this.variableNames = varNames;
    }

    public Set<RegistryVariableInfoWrapper> getVariableNames() {
        return variableNames;
    }

    public void setVariableNames(Set<RegistryVariableInfoWrapper> variableNames) {
        this.variableNames = variableNames;
    }

    public int getHelpOption() {
        return helpOption;
    }

    public void setHelpOption(int helpOption) {
        this.helpOption = helpOption;
    }

    /**
     * Builds a new sorted set on each call, ordered by the comparator a GroovyFunctionInfo
     * instance supplies. When no function is selected and the set is non-empty, it also selects
     * the first entry as a side effect.
     */
    public TreeSet<GroovyFunctionInfo> getFunctionList() {
        TreeSet<GroovyFunctionInfo> mySet = new TreeSet<GroovyFunctionInfo>(new GroovyFunctionInfo());
        mySet.addAll(functionList.values());

        // default the selected function to the first one in sort order
        if (function == null && !mySet.isEmpty()) {
            function = mySet.first().getFunctionName();
        }

        return mySet;
    }

    public String getFunction() {
        if (function == null) {
            return "";
        }

        return function;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    /**
     * getFunction never returns null, so only a blank selection yields an empty
     * GroovyFunctionInfo; a name absent from functionList yields null.
     */
    public GroovyFunctionInfo getFunctionInfo() {
        if (getFunction() == null || getFunction().trim().equals("")) {
            return new GroovyFunctionInfo();
        }

        return functionList.get(getFunction());
    }

    public String getCurrentMetricsName() {
        return currentMetricsName;
    }

    public void setCurrentMetricsName(String currentMetricsName) {
        this.currentMetricsName = currentMetricsName;
    }
}
