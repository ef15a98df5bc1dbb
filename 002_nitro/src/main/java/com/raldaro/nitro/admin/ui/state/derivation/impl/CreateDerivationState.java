/*
 * Holds the screen state used while a new derivation is being built: the derivation wrapper, the
 * index of the calculation in focus, the chosen topology type and object, the unit name split into
 * two parts, and flags the view reads and sets. The constructor splits the wrapper's unit name at
 * its first slash, and updateUnit joins the two parts again and writes them back to the wrapper.
 * Edits to either part reach the derivation only after updateUnit runs. An expression helper is
 * built from the variable names and the locale and is given the derivation's property name;
 * setVarNames replaces it. A currentIndex of -1 means no calculation is selected, and lookups
 * return null or false for any index outside the calculation list.
 */
package com.raldaro.nitro.admin.ui.state.derivation.impl;

import com.raldaro.nitro.admin.ui.data.derivation.impl.DerivationCalculationWrapper;
import com.raldaro.nitro.admin.ui.data.derivation.impl.DerivationExpressionHelper;
import com.raldaro.nitro.admin.ui.data.derivation.impl.DerivationWrapper;
import com.raldaro.nitro.admin.ui.data.registry.impl.RegistryVariableInfoWrapper;
import com.raldaro.nitro.admin.ui.data.rule.impl.TopologyObjectWrapper;
import com.raldaro.nitro.admin.ui.data.schedule.impl.ScheduleInfo;
import com.raldaro.nitro.admin.ui.state.derivation.DerivationTestingState;

import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

public class CreateDerivationState extends DerivationTestingState {
    private String METRIC = "Metric";
    private DerivationWrapper derivation;
    /**
     * -1 stands for no selected calculation; any value outside the calculation list is handled the
     * same way by getCurrentCalculation.
     */
    private int currentIndex = -1;
    private Set<TopologyObjectWrapper> topologyObjectList;
    private String topologyType;
    private String topologyObject;
    private boolean isValidated = false;
    private DerivationExpressionHelper expressionHelper;
    private String newUnitName1;
    private String newUnitName2;
    private boolean isSameTypeNameConfirmed = false;
    private boolean isSameDerivationNameConfirmed = false;
    private boolean shouldFocus = false;
    /**
     * The constructor overwrites this with the caller's set, which may be null; getHasSchedule
     * treats null the same as empty.
     */
    private Set<ScheduleInfo> scheduleInfo = new TreeSet<ScheduleInfo>();
    private boolean openExprHelper = false;
    private boolean openRunQuery = false;
    private boolean shouldGoEdit = false;
    private boolean fromCopy = false;
    private boolean isEditCalculation = false;
    /**
     * Maps strings to strings, with an initial capacity of 4; setScopedInstances may replace it
     * with the caller's own map.
     */
    private HashMap<String, String> scopedInstances = new HashMap<String, String>(4);

    public CreateDerivationState(DerivationWrapper wrapper, Set<RegistryVariableInfoWrapper> varNames, TreeSet<ScheduleInfo> sInfo, Locale mLocale)
    {
    	// The locale must be set first, because the expression helper built below reads it through
    	// getLocale().
    	setLocale(mLocale);
        this.derivation = wrapper;
        this.scheduleInfo = sInfo;
        this.topologyObjectList = new TreeSet<TopologyObjectWrapper>();
        this.expressionHelper = new DerivationExpressionHelper(varNames, getLocale());
        // The helper's metrics name is set only when the property name is non-null, unlike
        // setVarNames, which passes it on even when it is null.
        if(wrapper.getNewPropertyName() != null){
        	this.expressionHelper.setCurrentMetricsName(wrapper.getNewPropertyName());
        }
        String unitName = wrapper.getNewUnitName();
        if (unitName != null) {
            // Only the first slash splits the name: "bytes/sec" gives "bytes" and "sec", and
            // "a/b/c" gives "a" and "b/c". A name with no slash goes wholly into the first part
            // and leaves the second null.
            int slash = unitName.indexOf("/");
            if (slash == -1) {
                newUnitName1 = unitName;
            }
            else {
                newUnitName1 = unitName.substring(0, slash);
                newUnitName2 = unitName.substring(slash + 1);
            }
        }
    }
    
    public DerivationWrapper getDerivation() {
        return derivation;
    }

    /**
     * Returns null when nothing is selected (index -1) or when the index is past the end of the
     * list, so callers must check for null.
     */
    public DerivationCalculationWrapper getCurrentCalculation() {
        if (currentIndex >= 0 && currentIndex < derivation.getCalculationList().size())
            return derivation.getCalculationList().get(currentIndex);
        else
            return null;
    }

    public void setDomainQueryBySelection() {
        if (topologyObject != null && topologyType != null) {
            return;
        }
    }

    public Set<TopologyObjectWrapper> getTopologyObjectList() {
        return topologyObjectList;
    }

    public void setTopologyObjectList(Set<TopologyObjectWrapper> topologyObjectList) {
        this.topologyObjectList = topologyObjectList;
    }

    public String getTopologyObject() {
        // A null selection is returned as an empty string, so the view never receives null.
        if (topologyObject == null) {
            return "";
        }
        return topologyObject;
    }

    public void setTopologyObject(String topologyObject) {
        this.topologyObject = topologyObject;
    }

    public String getTopologyType() {
        if (topologyType == null) {
            return "";
        }
        return topologyType;
    }

    public void setTopologyType(String topologyType) {
        this.topologyType = topologyType;
    }

    public DerivationExpressionHelper getExpressionHelper() {
        return expressionHelper;
    }

    /**
     * True when at least one calculation exists.
     */
    public boolean getEnableAdd() {
        if (getDerivation().getCalculationList().size() > 0) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * When the value type is not "Metric" (compared without regard to case), both parts are
     * cleared, so the stored unit name becomes "". Otherwise "bytes" and "sec" give "bytes/sec",
     * and "" and "sec" give "sec". The parts are tested for blankness after trimming but are
     * stored as entered.
     */
    public void updateUnit() {
        if (newUnitName1 == null || !getDerivation().getNewValueType().equalsIgnoreCase(METRIC)) {
            newUnitName1 = "";
        }
        if (newUnitName2 == null || !getDerivation().getNewValueType().equalsIgnoreCase(METRIC)) {
            newUnitName2 = "";
        }
        // A blank second part stores the first part on its own, which may itself be "", so a
        // single-part unit is written back without a slash.
        if (newUnitName2.trim().equals("")) {
            getDerivation().setNewUnitName(newUnitName1);
        }
        else if (newUnitName1.trim().equals("")) {
            getDerivation().setNewUnitName(newUnitName2);
        }
        else {
            getDerivation().setNewUnitName(newUnitName1 + "/" + newUnitName2);
        }
    }

    public String getNewUnitName1() {
        if (newUnitName1 == null) {
            return "";
        }
        return newUnitName1;
    }

    public void setNewUnitName1(String newUnitName1) {
        this.newUnitName1 = newUnitName1;
    }

    public String getNewUnitName2() {
        if (newUnitName2 == null) {
            return "";
        }
        return newUnitName2;
    }

    public void setNewUnitName2(String newUnitName2) {
        this.newUnitName2 = newUnitName2;
    }

    public boolean getIsSameTypeNameConfirmed() {
        return this.isSameTypeNameConfirmed;
    }

    public void setIsSameTypeNameConfirmed(boolean isConfirmed) {
        this.isSameTypeNameConfirmed = isConfirmed;
    }

    public boolean getShouldFocus() {
        return shouldFocus;
    }

    public void setShouldFocus(boolean shouldFocus) {
        this.shouldFocus = shouldFocus;
    }

    public boolean getIsSameDerivationNameConfirmed() {
        return this.isSameDerivationNameConfirmed;
    }

    public void setIsSameDerivationNameConfirmed(boolean isConfirmed) {
        this.isSameDerivationNameConfirmed = isConfirmed;
    }

    /**
     * Clears the expression-helper flag after the base reset, so the helper dialog does not reopen
     * after a reset.
     */
    @Override
	public void resetAll() {
        super.resetAll();
        setShouldOpenExprHelper(false);
    }

    public boolean getShouldOpenExprHelper() {
        return openExprHelper;
    }

    public void setShouldOpenExprHelper(boolean openExprHelper) {
        this.openExprHelper = openExprHelper;
    }

    public boolean getShouldGoEdit() {
        return this.shouldGoEdit;
    }

    public void setShouldGoEdit(boolean shouldGoEdit) {
        this.shouldGoEdit = shouldGoEdit;
    }

    public boolean getIsValidated() {
        return isValidated;
    }

    public void setIsValidated(boolean isValidated) {
        this.isValidated = isValidated;
    }

    public Set<ScheduleInfo> getScheduleInfo() {
        return scheduleInfo;
    }

    public boolean getHasSchedule() {
    	// A null set and an empty set both count as having no schedule.
    	if (scheduleInfo == null || scheduleInfo.size() == 0) {
    		return false;
    	} else {
    		return true;
    	}
    }

    public boolean getFromCopy() {
        return fromCopy;
    }

    public void setFromCopy(boolean fromCopy) {
        this.fromCopy = fromCopy;
    }

    /**
     * A non-null map replaces the field by reference, so later changes to the caller's map show up
     * here. Null instead empties the current map in place.
     */
    public void setScopedInstances(HashMap<String, String> mMap) {
        if (mMap != null) {
            scopedInstances = mMap;
        } else {
            scopedInstances.clear();
        }
    }

    public boolean getHasInstances() {
    	if (scopedInstances == null || scopedInstances.size() == 0) {
    		return false;
    	} else {
    		return true;
    	}
    }

    public HashMap<String, String> getScopedInstances() {
        return scopedInstances;
    }

    public boolean getHasScopingQuery() {
        // The index and the list are checked before getCurrentCalculation is called, so its null
        // result is never dereferenced here. A domain query that is null or only whitespace counts
        // as no scoping query.
        if (currentIndex < 0 || derivation.getCalculationList() == null || currentIndex >= derivation.getCalculationList().size()) {
            return false;
        }
        String currentDomainQuery = getCurrentCalculation().getNewDomainQuery();
        if (currentDomainQuery == null || currentDomainQuery.trim().equals("")) {
            return false;
        } else {
            return true;
        }
    }
    
    public boolean getShouldOpenRunQuery() {
        return openRunQuery;
    }

    public void setShouldOpenRunQuery(boolean openRunQuery) {
        this.openRunQuery = openRunQuery;
    }

    /**
     * No bounds check is made; an index outside the list makes getCurrentCalculation return null
     * and getHasScopingQuery return false.
     */
    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }
    
    /**
     * A new helper replaces the old one, so nothing set on the previous helper carries over; the
     * derivation's property name is applied again.
     */
    public void setVarNames(Set<RegistryVariableInfoWrapper> varNames) {
        this.expressionHelper = new DerivationExpressionHelper(varNames, getLocale());
        this.expressionHelper.setCurrentMetricsName(derivation.getNewPropertyName());
    }
    
    public boolean getIsEditCalculation() {
        return this.isEditCalculation;
    }

    public void setIsEditCalculation(boolean isEditCalculation) {
        this.isEditCalculation = isEditCalculation;
    }
}
