/*
 * Holds the editable values of one registry variable for the admin UI. The constructor sorts the
 * variable's values with RegistryValueComparator and wraps each one in a RegistryValueWrapper. It
 * keeps valueList (the wrappers) and originalList (the underlying values) side by side, and
 * prepares a blank wrapper, newValue, for the next addition. addNewValue and deleteSelected change
 * both lists together, while update edits one wrapper in place. selectedItems carries list
 * positions, as strings, from the UI to deleteSelected.
 */
package com.raldaro.nitro.admin.ui.data.registry.impl;

import com.raldaro.nitro.admin.ui.data.schedule.impl.ScheduleInfo;
import com.raldaro.nitro.admin.ui.xwork.action.registry.RegistryActionConstants;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryValueInterface;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryVariableInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

public class RegistryValueHelper {
    
    private List<RegistryValueWrapper> valueList;

    private List<String> selectedItems = new ArrayList<>();
    
    private List<RegistryValueInterface> originalList;
    
    private RegistryValueWrapper newValue;
    
    private RegistryVariableInterface factory;
    
    @SuppressWarnings("unchecked")
	private Class valueClass;
    
    private Collection<ScheduleInfo> schedules;
    
    private Locale locale;

    public RegistryValueHelper(Collection<ScheduleInfo> mSchedules, RegistryVariableInterface mFactory,
            Locale mLocale) {
        setLocale(mLocale);
        originalList = mFactory.getRegistryValues();
        schedules = mSchedules;
        valueClass = mFactory.getValueClass();
        factory = mFactory;
        valueList = new ArrayList<RegistryValueWrapper>();
        if (originalList != null) {

             // The TreeSet orders the values and also drops any value the comparator ranks equal
             // to one already added, so valueList can hold fewer entries than originalList.
             Set<RegistryValueInterface> sortedSet = new TreeSet<RegistryValueInterface>(
                     new RegistryValueComparator());
             sortedSet.addAll(mFactory.getRegistryValues());
             
             Iterator<RegistryValueInterface> it = sortedSet.iterator();
             RegistryValueInterface content = null;
             while (it.hasNext()) {
                 content = it.next();
                 valueList.add(new RegistryValueWrapper(content, schedules, valueClass, getLocale()));
             }
        }
        // This blank wrapper is built from the variable itself, not from an existing value.
        // addNewValue fills it in and replaces it after a successful add.
        newValue = new RegistryValueWrapper(schedules, mFactory, getLocale());
    }
    
    public List<RegistryValueWrapper> getValueList() {
        return valueList;
    }

    public int getSize() {
        if (valueList == null) {
            return 0;
        }
        return valueList.size();
    }

    public List<String> getSelectedItems() {
        return selectedItems;
    }
    
    public void setSelectedItems(List<String> selectedItems) {
        this.selectedItems = selectedItems;
    }
    
    /**
     * Returns a RegistryActionConstants reason code. Empty input and a clashing scope are rejected
     * before anything is written.
     */
    protected int addNewValue() {
        if ((getNewValue().getNewValue() == null)
            || (getNewValue().getNewValue().trim().equals(""))) {
            
            return RegistryActionConstants.REASONCODE_VALUEEMPTY;
        }
        
        //check to see if value for same type/topology object/topology vm
        //already exist
        for (RegistryValueWrapper wp : valueList) {
            // A new value may not share its type, topology object or topology VM scope with a
            // value already in the list.
            if (wp.isSameScope(newValue)) {
                return RegistryActionConstants.REASONCODE_SCOPEEXISTS;
            }
        }
        
        boolean resultUpdateTopology = newValue.updateTopology();
        
        //call value setter
        int reasonCode = newValue.update();
        if (resultUpdateTopology && (reasonCode == RegistryActionConstants.REASONCODE_SUCCESS)) {
            valueList.add(newValue);
            // originalList is null here when the variable had no values at construction.
            if (originalList == null) {
                originalList = new ArrayList<RegistryValueInterface>();
            }
            originalList.add(newValue.getOriginal());
            // A fresh blank wrapper stops the form from editing the value that was just added.
            newValue = new RegistryValueWrapper(schedules, factory, getLocale());
            return RegistryActionConstants.REASONCODE_SUCCESS;
        }
        
        if (!resultUpdateTopology) {
            return RegistryActionConstants.REASONCODE_UNKNOWNREASON;
        }
        
        return reasonCode;
    }

    public RegistryValueWrapper getNewValue() {
        return newValue;
    }

    public List<RegistryValueInterface> getOriginalList() {
        return originalList;
    }
    
    public void deleteSelected() {
        // Removal works on a copy while the wrappers are looked up in the unchanged valueList, so
        // each index keeps its original position. For selectedItems "0" and "2", the first and
        // third wrappers are removed, not the first and fourth.
        List<RegistryValueWrapper> tmpList = new ArrayList<RegistryValueWrapper>(valueList);
        for (String index : selectedItems) {
            tmpList.remove(valueList.get(Integer.parseInt(index)));
        }

        valueList = tmpList;
        
        //clean up originalList based on valueList
        originalList.clear();
        for (RegistryValueWrapper wp : valueList) {
            originalList.add(wp.getOriginal());
        }
    }
    
    public int update(int index) {
        // Sets shouldUpdateDefault to true. The index is a position in valueList.
        return update(index, true);
    }
    
    public int update(int index, boolean shouldUpdateDefault) {
        return valueList.get(index).update(shouldUpdateDefault);
    }

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

}
