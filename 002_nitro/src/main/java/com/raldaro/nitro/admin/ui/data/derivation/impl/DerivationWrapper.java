/*
 * Lets an admin form edit a derivation definition's property name, unit, value type, comments and
 * calculations, each calculation wrapped in a DerivationCalculationWrapper. Given a definition,
 * construction copies its values into pending fields and builds one calculation wrapper per
 * calculation. update() validates and writes the pending values back, then runs each calculation
 * wrapper's update() and replaces the definition's calculation list with the results. Unit choices
 * are built on demand by reflecting over Unit's fields, narrowed to units the original units can
 * convert to. copy() makes a new definition through the service factory, copies the calculations
 * and wraps it.
 */
package com.raldaro.nitro.admin.ui.data.derivation.impl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.unit.Unit;
import com.raldaro.nitro.admin.ui.xwork.action.rule.RuleActionConstants;
import com.raldaro.nitro.service.rule.rule.Rule;
import com.raldaro.nitro.service.sl.interfaces.derivation.DerivationCalculationInterface;
import com.raldaro.nitro.service.sl.interfaces.derivation.DerivationCreateException;
import com.raldaro.nitro.service.sl.interfaces.derivation.DerivationInterface;
import com.raldaro.nitro.service.sl.interfaces.derivation.DerivationServiceInterface;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeSet;

public class DerivationWrapper {
    private static final LogCategory CAT = LogCategory.getInstance(DerivationWrapper.class);

    private Locale locale;
    /**
     * Parsed from the unit name in setOriginal: a name with a slash fills both parts, one without
     * a slash fills only the first.
     */
    private Unit originalUnit1 = null;
    private Unit originalUnit2 = null;

    private DerivationInterface original;

    /**
     * Option lists for the two unit parts, built on first use; null means not built yet.
     */
    private TreeSet<String> unitNameList1 = null;

    private TreeSet<String> unitNameList2 = null;

    private TreeSet<String> valueTypeList = new TreeSet<String>();

    private String originalPropertyName;
    private String newPropertyName;

    private String newUnitName;

    private String newValueType = "Metric";

    private String newComments;

    /**
     * Schedule id to name; calculation wrappers read it through getScheduleName.
     */
    private Map<String, String> scheduleMap;

    private String errorMsg;

    private boolean canRead;
    private boolean canWrite;
    private boolean canControl;
    /**
     * True only when the definition given at construction has a non-empty id; update() then leaves
     * the stored value type as it is.
     */
    private boolean isEditing = false;


    public DerivationWrapper(Map<String, String> scheduleList, TreeSet<String> vTypeList, Locale mLocale) {
        this(null, scheduleList, vTypeList, mLocale, true, true, true);
    }

    public DerivationWrapper(DerivationInterface org, Map<String, String> scheduleList, TreeSet<String> vTypeList, Locale mLocale) {
        this(org, scheduleList, vTypeList, mLocale, true, true, true);
    }


    /**
     * With a null definition, original stays null and no calculation wrappers exist; copy()
     * handles that case by returning a fresh empty wrapper.
     */
    public DerivationWrapper(DerivationInterface org, Map<String, String> scheduleList, TreeSet<String> vTypeList, Locale mLocale, boolean mCanRead, boolean mCanWrite, boolean mCanControl) {
        setLocale(mLocale);
        this.scheduleMap = scheduleList;
        this.canRead = mCanRead;
        this.canWrite = mCanWrite;
        this.canControl = mCanControl;

        // value type list
        setValueTypeList(vTypeList);

        if (org != null) {
            setOriginal(org);
            if (org.getId() != null && !org.getId().equals("")) {
                isEditing = true;
            }
        }
    }

    /**
     * Field initializers run before the constructor body, so this list already exists when the
     * constructor calls setOriginal.
     */
    private ArrayList<DerivationCalculationWrapper> calculationList = new ArrayList<DerivationCalculationWrapper>();

    public List<DerivationCalculationWrapper> getCalculationList() {
        return calculationList;
    }


    /**
     * A blank property name returns false with no message, and comments of 65536 or more
     * characters set errorMsg. Name, unit, value type (new definitions only) and comments are
     * written before the calculations are checked. A failing calculation therefore leaves them
     * written but the calculation list unchanged, and its message, possibly null, becomes this
     * wrapper's.
     */
    public boolean update() {
        errorMsg = null;

        if (getNewPropertyName() == null || getNewPropertyName().trim().equals("")) {
            return false;
        }

        if (getNewComments() != null && getNewComments().length() >= 65536) {
            errorMsg = ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.derivation.DerivationMessages", getLocale()).getString("validate.derivation.commentsize");
            return false;
        }

        original.setPropertyName(getNewPropertyName());

        original.setUnitName(getNewUnitName());

        if (!isEditing) {
            original.setValueType(getNewValueType());
        }

        original.setComments(getNewComments());

        // Rebuilt in wrapper order; the first failing calculation stops the loop before the list
        // is replaced.
        ArrayList<DerivationCalculationInterface> newList = new ArrayList<DerivationCalculationInterface>();
        for (DerivationCalculationWrapper wp : calculationList) {
            if (wp.update()) {
                newList.add(wp.getOriginal());
            } else {
                errorMsg = wp.getErrorMsg();
                return false;
            }
        }
        original.setCalculationList(newList);

        return true;
    }

    /**
     * Copies the definition's values into the pending fields and keeps originalPropertyName as the
     * name before any edit. Existing calculation wrappers are dropped, and one new wrapper is made
     * per calculation, each pointing back here for schedule names and locale.
     */
    private void setOriginal(DerivationInterface org) {
        this.original = org;
        this.newPropertyName = org.getPropertyName();
        this.originalPropertyName = org.getPropertyName();

        this.newUnitName = org.getUnitName();
        if (this.newUnitName != null) {
            // Splits at the first slash: "a/b" gives "a" and "b", and "a/b/c" gives "a" and "b/c".
            int slash = this.newUnitName.indexOf("/");

            if (slash == -1) {
                originalUnit1 = Unit.getUnit(this.newUnitName);
            } else {
                originalUnit1 = Unit.getUnit(this.newUnitName.substring(0, slash));
                originalUnit2 = Unit.getUnit(this.newUnitName.substring(slash + 1));
            }
        }

        this.newValueType = org.getValueType();

        this.newComments = org.getComments();

        if (calculationList == null) {
            calculationList = new ArrayList<DerivationCalculationWrapper>();
        } else {
            calculationList.clear();
        }

        if (org.getCalculationInfoList() != null) {
            for (DerivationCalculationInterface calc : org.getCalculationList()) {
                calculationList.add(new DerivationCalculationWrapper(calc, this));
            }
        }
    }

    /**
     * Adds newUnit's singular name when there is no original unit, or when the original unit can
     * convert to it; returns the same set so calls can be chained.
     */
    private static TreeSet<String> addCompatibleUnit(TreeSet<String> myList, Unit newUnit, Unit orgUnit) {
        boolean shouldAdd = true;

        if (orgUnit != null) {
            shouldAdd = orgUnit.canConvertTo(newUnit);
        }

        if (shouldAdd) {
            myList.add(newUnit.getSingularName());
        }

        return myList;
    }

    /**
     * Each list is narrowed to units compatible with its matching original unit, and is rebuilt
     * only if it is null or empty.
     */
    private void createUnitNameList() {
        unitNameList1 = createUnitNameListHelper(unitNameList1, originalUnit1);
        unitNameList2 = createUnitNameListHelper(unitNameList2, originalUnit2);
    }

    /**
     * Rebuilds both lists with no original unit, so every unit found is offered; copy() uses this
     * for the new wrapper.
     */
    private void resetUnitList() {
        unitNameList1 = null;
        unitNameList2 = null;

        unitNameList1 = createUnitNameListHelper(unitNameList1, null);
        unitNameList2 = createUnitNameListHelper(unitNameList2, null);
    }


    /**
     * Returns the given set unchanged unless it is null or empty. Otherwise it reads each field of
     * Unit whose type is a Unit, with get(null) as for a static field, and keeps the names
     * compatible with o. The names are sorted because the result is a TreeSet.
     */
    public static TreeSet<String> createUnitNameListHelper(TreeSet<String> unitNameList, Unit o) {
        if (unitNameList == null || unitNameList.size() == 0) {
            try {
                unitNameList = new TreeSet<String>();
                Field[] unitFields = Unit.class.getDeclaredFields();

                Field f;

                Class fieldClass;

                for (int fn = 0; fn < unitFields.length; fn++) {
                    f = unitFields[fn];
                    fieldClass = f.getType();

                    if (fieldClass != null && Unit.class.isAssignableFrom(fieldClass)) {
                        Unit myUnit = (Unit) f.get(null);
                        if (myUnit != null) {
                            unitNameList = DerivationWrapper.addCompatibleUnit(unitNameList, myUnit, o);
                        }
                    }


                }

            } catch (Exception e) {
                // Any exception, for example from reading a field that get(null) cannot access,
                // discards the partial set. The set is then rebuilt from this fixed list of units
                // with the same compatibility filter.
                CAT.debug("Exception trying to get units", e);
                unitNameList = new TreeSet<String>();

                unitNameList = addCompatibleUnit(unitNameList, Unit.COUNT, o);

                unitNameList = addCompatibleUnit(unitNameList, Unit.TRILLIONTH, o);
                unitNameList = addCompatibleUnit(unitNameList, Unit.BILLIONTH, o);
                unitNameList = addCompatibleUnit(unitNameList, Unit.MILLIONTH, o);
                unitNameList = addCompatibleUnit(unitNameList, Unit.THOUSANDTH, o);

                unitNameList = addCompatibleUnit(unitNameList, Unit.THOUSAND, o);
                unitNameList = addCompatibleUnit(unitNameList, Unit.MILLION, o);
                unitNameList = addCompatibleUnit(unitNameList, Unit.BILLION, o);
                unitNameList = addCompatibleUnit(unitNameList, Unit.TRILLION, o);

                unitNameList = addCompatibleUnit(unitNameList, Unit.PERCENT, o);

                unitNameList = addCompatibleUnit(unitNameList, Unit.SECOND, o);
                unitNameList = addCompatibleUnit(unitNameList, Unit.NANOSECOND, o);
                unitNameList = addCompatibleUnit(unitNameList, Unit.MICROSECOND, o);
                unitNameList = addCompatibleUnit(unitNameList, Unit.MILLISECOND, o);
                unitNameList = addCompatibleUnit(unitNameList, Unit.MINUTE, o);
                unitNameList = addCompatibleUnit(unitNameList, Unit.HOUR, o);
                unitNameList = addCompatibleUnit(unitNameList, Unit.DAY, o);
                unitNameList = addCompatibleUnit(unitNameList, Unit.YEAR, o);
                unitNameList = addCompatibleUnit(unitNameList, Unit.MONTH, o);

                unitNameList = addCompatibleUnit(unitNameList, Unit.BYTE, o);
                unitNameList = addCompatibleUnit(unitNameList, Unit.BIT, o);
                unitNameList = addCompatibleUnit(unitNameList, Unit.KILOBYTE, o);
                unitNameList = addCompatibleUnit(unitNameList, Unit.MEGABYTE, o);
                unitNameList = addCompatibleUnit(unitNameList, Unit.GIGABYTE, o);
                unitNameList = addCompatibleUnit(unitNameList, Unit.TERABYTE, o);
                unitNameList = addCompatibleUnit(unitNameList, Unit.PETABYTE, o);
                unitNameList = addCompatibleUnit(unitNameList, Unit.EXABYTE, o);

                unitNameList = addCompatibleUnit(unitNameList, Unit.CELSIUS, o);

                unitNameList = addCompatibleUnit(unitNameList, Unit.REVOLUTIONS, o);
            }
        }
        return unitNameList;
    }

    /**
     * Building either list builds both.
     */
    public TreeSet<String> getUnitNameList1() {
        if (unitNameList1 == null) {
            createUnitNameList();
        }
        return unitNameList1;
    }

    public TreeSet<String> getUnitNameList2() {
        if (unitNameList2 == null) {
            createUnitNameList();
        }
        return unitNameList2;
    }

    public String getNewComments() {
        return newComments;
    }

    public void setNewComments(String newComments) {
        this.newComments = newComments;
    }

    public String getNewPropertyName() {
        return newPropertyName;
    }

    public void setNewPropertyName(String newPropertyName) {
        this.newPropertyName = newPropertyName;
    }

    public String getNewUnitName() {
        if (newUnitName == null) {
            return "";
        }

        return newUnitName;
    }

    public void setNewUnitName(String newUnitName) {
        this.newUnitName = newUnitName;
    }


    /**
     * A null value type is replaced by "Metric" and returned as such.
     */
    public String getNewValueType() {
        if (newValueType == null) {
            newValueType = "Metric";
        }
        return newValueType;
    }

    public void setNewValueType(String newValueType) {
        this.newValueType = newValueType;
    }

    public DerivationInterface getOriginal() {
        return original;
    }


    /**
     * Adds "Metric" when the set is empty, so the form always has at least one choice.
     */
    public TreeSet<String> getValueTypeList() {

        if (valueTypeList.size() == 0) {
            valueTypeList.add("Metric");
        }


        return valueTypeList;

    }

    private void setValueTypeList(TreeSet<String> mList) {
        valueTypeList = mList;
    }


    /**
     * Needs a wrapped definition; with none, this throws NullPointerException.
     */
    public String getId() {
        return original.getId();
    }


    /**
     * Create a DerivationWrapper around a copy of this wrapper's derivation, named copyName.
     *
     * @param factory a factory for creating the derivation and its calculations
     * @param copyName the property name of the copy
     * @return a DerivationWrapper around the copied derivation
     * @throws DerivationCreateException
     */
    public DerivationWrapper copy(DerivationServiceInterface factory, String copyName) throws DerivationCreateException {
        // With nothing wrapped, returns an empty wrapper sharing this wrapper's schedule map and
        // value type list. Otherwise the copy takes the wrapped definition's stored values, not
        // the pending edits, and gets copyName as its property name.
        if (original == null) {
            return new DerivationWrapper(scheduleMap, getValueTypeList(), getLocale());
        } else {
            DerivationInterface newOg = factory.createDerivationDefinition();
            newOg.setComments(original.getComments());
            newOg.setCalculationList(copyCalculationList(original.getCalculationList(), factory));
            newOg.setPropertyName(copyName);
            newOg.setUnitName(original.getUnitName());
            newOg.setValueType(original.getValueType());

            DerivationWrapper returnWrapper = new DerivationWrapper(newOg, scheduleMap, getValueTypeList(), getLocale());
            // The copy's unit lists are rebuilt without compatibility filtering, so every unit is
            // offered for it.
            returnWrapper.resetUnitList();
            return returnWrapper;
        }
    }


    /**
     * Creates one new calculation per original through the factory and copies trigger settings,
     * query, expression and description; a null list gives an empty list. A trigger type outside
     * the three checked leaves the new calculation's trigger as the factory created it.
     */
    private List<DerivationCalculationInterface> copyCalculationList(List<? extends DerivationCalculationInterface> orgList, DerivationServiceInterface factory) {
        ArrayList<DerivationCalculationInterface> cloneList = new ArrayList<DerivationCalculationInterface>();
        if (orgList != null) {
            for (DerivationCalculationInterface originalInterface : orgList) {
                DerivationCalculationInterface newInterface = factory.createDerivationCalculation();
                Rule.TriggerType tt = originalInterface.getTriggerType();
                if (tt == Rule.TriggerType.DATA_DRIVEN) {
                    newInterface.setDataDriven();
                } else if (tt == Rule.TriggerType.SCHEDULE_DRIVEN) {
                    newInterface.setScheduleDriven(originalInterface.getTriggeringScheduleId(), originalInterface.getScheduleTriggerTiming(), originalInterface.isTriggerWithoutData());
                } else if (tt == Rule.TriggerType.TIME_DRIVEN) {
                    newInterface.setTimeDriven(originalInterface.getFiringInterval(), originalInterface.isTriggerWithoutData());
                }

                newInterface.setDomainQuery(originalInterface.getDomainQuery());
                newInterface.setExpressionText(originalInterface.getExpressionText());
                newInterface.setDescription(originalInterface.getDescription());

                cloneList.add(newInterface);
            }
        }

        return cloneList;
    }

    public String getOriginalPropertyName() {
        return originalPropertyName;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public void setCanRead(boolean canRead) {
        this.canRead = canRead;
    }

    public boolean getCanRead() {
        return canRead;
    }

    public void setCanWrite(boolean canWrite) {
        this.canWrite = canWrite;
    }

    public boolean getCanWrite() {
        return canWrite;
    }

    public void setCanControl(boolean canC) {
        this.canControl = canC;
    }

    public boolean getCanControl() {
        return canControl;
    }

    public String getCartridgeName() {
        if (original.getCartridgeName() == null) {
            return "";
        }
        return original.getCartridgeName();
    }

    public String getCartridgeVersion() {
        if (original.getCartridgeVersion() == null) {
            return "";
        }
        return original.getCartridgeVersion();
    }

    /**
     * A null id returns null. An unknown id also gives null, and so does a RuntimeException from
     * the lookup, such as one from a null map, which is logged at debug level first.
     */
    public String getScheduleName(String scheduleId) {
        if (scheduleId == null) {
            return null;
        }
        try {
            return scheduleMap.get(scheduleId);
        } catch (RuntimeException e) {
            CAT.debug("can not find the schedule", e);
            return null;
        }
    }

    public Map<String, String> getScheduleMap() {
        return scheduleMap;
    }

    public Date getLastChanged() {
        return original.getLastChanged();
    }

    /**
     * Formats with the locale's date formatter from RuleActionConstants; needs a wrapped
     * definition.
     */
    public String getLastChangedString() {
        return RuleActionConstants.getDateFormatter(getLocale()).format(getLastChanged());
    }

}
