/*
 * Holds the screen state used while an existing derivation is edited, with the same unit-name
 * split, topology selection, calculation index and view flags as the create state. Unlike the
 * create state, the constructor does not build the expression helper, so getExpressionHelper
 * returns null until setVarNames is called. setDomainQueryBySelection turns the selected topology
 * type and object into a domain query on the calculation in focus. Replacing the scoped instances
 * also turns off strike-through in the base state.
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
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

public class EditDerivationState extends DerivationTestingState {
    /**
     * -1 stands for no selected calculation.
     */
    private int currentIndex = -1;
    private String METRIC = "Metric";
    private DerivationWrapper derivation;
    private Set<TopologyObjectWrapper> topologyObjectList;
    private String topologyType;
    private String topologyObject;
    private DerivationExpressionHelper expressionHelper;
    private String newUnitName1;
    private String newUnitName2;
    private boolean isSameTypeNameConfirmed = false;
    private boolean isSameDerivationNameConfirmed = false;
    private Set<ScheduleInfo> scheduleInfo = new TreeSet<ScheduleInfo>();
    private boolean openExprHelper = false;
    private boolean openRunQuery = false;
    private boolean isValidated = false;
    /**
     * Starts true here, whereas the create state starts it false.
     */
    private boolean isEditCalculation = true;
	/**
	 * Declared as a raw map, so neither the keys nor the values are type-checked.
	 */
	private HashMap scopedInstances = new HashMap(4);

    public EditDerivationState(DerivationWrapper wrapper, TreeSet<ScheduleInfo> sInfo, Locale mLocale) {
    	setLocale(mLocale);
    	setDerivation(wrapper);
        topologyObjectList = new TreeSet<TopologyObjectWrapper>();
        scheduleInfo = sInfo;
        // The unit name is split at its first slash, as in the create state; it is used without a
        // null check, so the wrapper must supply a non-null unit name.
        String unitName = wrapper.getNewUnitName();
        int slash = unitName.indexOf("/");
        if (slash == -1) {
            newUnitName1 = unitName;
        } else {
            newUnitName1 = unitName.substring(0, slash);
            newUnitName2 = unitName.substring(slash + 1);
        }
    }

    /**
     * The field is replaced only by a non-null, non-empty map; null or empty input clears the
     * current map in place instead. Either way, strike-through is then switched off.
     */
    public void setScopedInstances(HashMap objects) {
        if (objects != null && objects.size() > 0) {
            scopedInstances = objects;
        } else {
            scopedInstances.clear();
        }
        setStrikeThrough(false);
    }
    
    public void setTopologyObjectList(Set<TopologyObjectWrapper> topologyObjectList) {
        this.topologyObjectList = topologyObjectList;
    }
    
    public void setVarNames(Set<RegistryVariableInfoWrapper> varNames) {
        this.expressionHelper = new DerivationExpressionHelper(varNames, getLocale());
        this.expressionHelper.setCurrentMetricsName(derivation.getNewPropertyName());
    }
    
    public DerivationWrapper getDerivation() {
        return derivation;
    }

    
    public void setDerivation(DerivationWrapper wrapper) {
        this.derivation = wrapper;
    }

    
    public DerivationCalculationWrapper getCurrentCalculation() {
        if (currentIndex >= 0 && currentIndex < derivation.getCalculationList().size())
            return derivation.getCalculationList().get(currentIndex);
        else
            return null;
    }

    
    /**
     * Does nothing unless both a topology type and an object are selected and the current index
     * lies within the calculation list.
     */
    public void setDomainQueryBySelection() {
        if (topologyObject == null || topologyType == null) {

        }
        else {
        	if (currentIndex >= 0 && currentIndex < derivation.getCalculationList().size()) {
        		// The object is compared with the "all objects" label from the derivation label
        		// bundle for this state's locale, so the selection must carry that exact localized
        		// text. On a match the query is the type alone; otherwise type "Host" and object
        		// "h1" give "Host where uniqueId='h1'".
        		if (getTopologyObject().equals(ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.labels.derivation.DerivationLabels", getLocale()).getString("derivation_topologyselection_allobjects"))) {
        			getCurrentCalculation().setNewDomainQuery(getTopologyType());
        		} else {
        			getCurrentCalculation().setNewDomainQuery(getTopologyType() + " where uniqueId='"+getTopologyObject()+"'");
        		}
        	}
        }
    }
    
    public Set<TopologyObjectWrapper> getTopologyObjectList() {
        return topologyObjectList;
    }
    
    public String getTopologyObject() {
        if (topologyObject == null)
            return "";
        return topologyObject;
    }

    
    public void setTopologyObject(String topologyObject) {
        this.topologyObject = topologyObject;
    }
    
    public String getTopologyType() {
        if (topologyType == null)
            return "";
        return topologyType;
    }

    
    public void setTopologyType(String topologyType) {
        this.topologyType = topologyType;
    }

    

    
    /**
     * Same joining rule as in the create state: a value type other than "Metric" clears both
     * parts, and blank parts are left out together with the slash.
     */
    public void updateUnit() {
		if (newUnitName1 == null  || !getDerivation().getNewValueType().equalsIgnoreCase(METRIC))
			newUnitName1 = "";
		if (newUnitName2 == null  || !getDerivation().getNewValueType().equalsIgnoreCase(METRIC))
			newUnitName2 = "";
		if (newUnitName2.trim().equals("")) {
			getDerivation().setNewUnitName(newUnitName1);
		} else if (newUnitName1.trim().equals("")) {
			getDerivation().setNewUnitName(newUnitName2);
		} else {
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

    

    
    public boolean getIsSameDerivationNameConfirmed() {
        return this.isSameDerivationNameConfirmed;
    }
    
    public void setIsSameDerivationNameConfirmed(boolean isConfirmed) {
        this.isSameDerivationNameConfirmed = isConfirmed;
    }
    
    @Override
    public void resetAll() {
        // The expression-helper flag is cleared only after the base reset has run.
        super.resetAll();
        setShouldOpenExprHelper(false);
    }
    
    public boolean getShouldOpenExprHelper() {
        return openExprHelper;
    }
    
    public void setShouldOpenExprHelper(boolean openExprHelper) {
        this.openExprHelper = openExprHelper;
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
    
    public DerivationExpressionHelper getExpressionHelper() {
        return expressionHelper;
    }
    
    public boolean getHasSchedule() {
    	// A null set and an empty set both count as having no schedule.
    	if (scheduleInfo == null || scheduleInfo.size() == 0) {
    		return false;
    	} else {
    		return true;
    	}
    }
    
    public boolean getHasInstances() {
    	if (scopedInstances == null || scopedInstances.size() == 0) {
    		return false;
    	} else {
    		return true;
    	}
    }
    public HashMap getScopedInstances() {
        return scopedInstances;
    }

    public boolean getHasScopingQuery() {
        // Only -1 is treated as no selection here; any other index is expected to lie within the
        // calculation list, because the result of getCurrentCalculation is used directly.
        if (currentIndex == -1) {
            return false;
        }
        String currentDomainQuery = getCurrentCalculation().getNewDomainQuery();
        // A domain query that is null or only whitespace counts as no scoping query.
        if (currentDomainQuery == null || currentDomainQuery.trim().equals("")) {
            return false;
        } else {
            return true;
        }
    }

    public int getCurrentIndex() {
    	return this.currentIndex;
    }
    
    /**
     * No bounds check is made; setDomainQueryBySelection and getCurrentCalculation check the range
     * themselves.
     */
    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }
    
    public boolean getShouldOpenRunQuery() {
        return openRunQuery;
    }

    public void setShouldOpenRunQuery(boolean openRunQuery) {
        this.openRunQuery = openRunQuery;
    }
    
    public boolean getIsEditCalculation() {
        return this.isEditCalculation;
    }

    public void setIsEditCalculation(boolean isEditCalculation) {
        this.isEditCalculation = isEditCalculation;
    }
}
