package com.raldaro.nitro.service.topology.provider.wcfsdo;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.unit.Unit;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.util.TopologyHelper;
import com.raldaro.wcf.data.wcfdo.DataObject;
import com.raldaro.wcf.data.wcfdo.Type;
import com.raldaro.wcf.datasource.units.UnitGroup;
import com.raldaro.wcf.datasource.wcfdo.PropertyImpl;
import com.raldaro.wcf.datasource.wcfdo.Units;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Topology property metadata; annotations are gathered while mutable and applied once in
 * freezeConfiguration.
 */
public class TopologyPropertyImpl extends PropertyImpl implements TopologyProperty {
    private static final LogCategory CAT = LogCategory.getInstance(TopologyPropertyImpl.class);

    private long mPropertyID;

    private int mPropertyNameId;

    /**
     * A human readable description of this topology
     * property.
     */
    private final String mDescription;

    /**
     * The flag that indicates that this is an identity
     * property on the containing entity.
     */
    private final boolean mIsIdentity;

    /**
     * The type of this property.
     */
    private TopologyType mType;

    /**
     * The default value of this property as a String.
     */
    private String mDefaultValueLiteral;

    /**
     * The annotations (if any) on this property.
     */
    private Map<TopologyType, Object> mAnnotationVals;

    /**
     * This flag indicates if this property provides
     * intrinsically time sensitive information.
     */
    private boolean mIsTimeRangeSensitive;

    /**
     * This flag indicates if this property is derived.
     */
    private boolean mIsDerived;

    private boolean mIsCoreTopologyObjectProperty;

    /**
     * The units name to use when the server returns this property as
     * a {@code ValueObject}.
     */
    private String mDisplayUnitName;


    public TopologyPropertyImpl(String name, String description, TopologyTypeImpl containingType,
                                TopologyType type, boolean isMany, boolean isContainment, boolean isIdentity,
                                String defaultVal, String unitName) {
        super();

        setName(name);
        setType(type);
        setMany(isMany);
        setContainment(isContainment);

        mDefaultValueLiteral = defaultVal;

        setContainingType(containingType);

        mDescription = description;
        mIsIdentity = isIdentity;

        // normalize the unit name
        if (unitName != null) {
            // Unit names are normalized to the name token of the known unit; an unknown name is
            // logged and dropped, leaving the property without units.
            Unit pasUnit = Unit.getUnit(unitName);
            if (pasUnit != null) {
                unitName = pasUnit.getNameToken();

            } else {
                CAT.log("invalidUnitName", new Object[]
                        {
                                containingType.getName(),
                                name,
                                unitName
                        });
                unitName = null;
            }
        }

        setUnitName(unitName);

        // make annotations value map.
        mAnnotationVals = new HashMap<TopologyType, Object>(4);
    }

    public long getPropertyID() {
        return this.mPropertyID;
    }

    public void setPropertyID(long id) {
        this.mPropertyID = id;
    }

    public int getPropertyNameId() {
        return mPropertyNameId;
    }

    public void setPropertyNameId(int propertyNameId) {
        mPropertyNameId = propertyNameId;
    }

    public TopologyType getTopologyType() {
        return (TopologyType) getType();
    }

    /* (non-Javadoc)
     * @see com.raldaro.nitro.service.topology.TopologyAttribute#getDescription()
     */
    public String getDescription() {
        return mDescription;
    }

    /* (non-Javadoc)
     * @see com.raldaro.nitro.service.topology.TopologyAttribute#getIdentity()
     */
    public boolean isIdentity() {
        return mIsIdentity;
    }

    /* (non-Javadoc)
     * @see com.raldaro.nitro.service.topology.TopologyAttribute#getDefaultValueLiteral()
     */
    public String getDefaultValueLiteral() {
        return mDefaultValueLiteral;
    }

    /* (non-Javadoc)
     * @see com.raldaro.nitro.model.topology.TopologyAttribute#getValueType()
     */
    @Override
	public Type getValueType() {
        return mType;
    }

    public Type getType() {
        return mType;
    }

    public void setType(Type type) {
        mType = (TopologyType) type;
    }

    /**
     * Returns the {@code DataObject} for unit metadata.
     * <p>
     * The unit name provided directly from TopologyType must be mapped to
     * a PAS level unit and then mapped again to a WCF level unit. The base
     * PAS Unit is of course directly available via the unitName.
     *
     * @return a DataObject representation of the unit metadata.
     */
    public DataObject getUnit() {
        // Without a unit name there is no unit metadata and null is returned.
        if (unitName == null || unitName.length() == 0) {
            return null;
        } else {
            DataObject unitObj = null;
            try {
                unitObj = getUnitDataObject();
            } catch (IllegalArgumentException iae) {
                // unit is neither known nor configured.  Attempt to dynamically configure it
                CAT.ignoreException("Unit is not configured.  Attempting to create dynamically...", iae);
                // Creation is serialized across all properties so two threads do not add the same
                // unit group or unit twice; the lookup is retried after creation.
                synchronized (TopologyPropertyImpl.class) {
                    createUnit(((Type) getContainingType()).getNamespace(), getUnitName());
                }
                unitObj = getUnitDataObject();
            }

            return unitObj;
        }
    }

    private DataObject getUnitDataObject() {
        Units units = Units.getUnits(((Type) getContainingType()).getNamespace());
        // The units may not be available. In this case, punt.
        if (units != null) {
            // The lookup uses the display unit name, so it depends on freezeConfiguration having
            // run.
            com.raldaro.wcf.datasource.units.Unit unit = units.getUnit(mDisplayUnitName);
            if (unit == null) {
                throw new IllegalArgumentException("Unit: '" + unitName + "' is not a known unit.");
            }
            return units.getUnitDataObject(unit);
        }
        // Returns null when no units are registered for the namespace.
        return null;
    }

    /**
     * Create <code>Unit</code> if it isn't already configured.
     */
    protected void createUnit(String namespace, String unitName) {
        Units units = Units.getUnits(namespace);

        // unknown unit names are logged once and ignored
        Unit pasUnit = Unit.getUnit(unitName);
        if (pasUnit == null) {
            CAT.logOnce("unknownUnit", new Object[]{unitName});
            return;
        }
        Unit baseUnit = pasUnit;
        double multiplier = 1.0;
        // Walks up to the base unit, multiplying scales; a unit with scale 1000 whose base has
        // scale 60 over a root gives a multiplier of 60000.
        while (!baseUnit.getBaseUnit().equals(baseUnit)) {
            multiplier *= baseUnit.getScale();
            baseUnit = baseUnit.getBaseUnit();
        }

        String displayBaseUnit = convertToDisplayUnits(baseUnit.getNameToken());
        com.raldaro.wcf.datasource.units.Unit wcfBaseUnit = units.getUnit(displayBaseUnit);
        UnitGroup unitGroup;
        // With no matching base unit yet, a new group is made with the base as its unit at
        // multiplier 1.
        if (wcfBaseUnit == null) {
            unitGroup = new UnitGroup(displayBaseUnit, displayBaseUnit);
            units.addUnitGroup(unitGroup);
            com.raldaro.wcf.datasource.units.Unit unit =
                    new com.raldaro.wcf.datasource.units.Unit(displayBaseUnit,
                            convertAbbrevToDisplayUnits(baseUnit.getAbbreviation()),
                            convertToDisplayUnits(baseUnit.getSingularName()),
                            convertToDisplayUnits(baseUnit.getPluralName()), null, null, null,
                            null, null, unitGroup, 1d);
            units.addUnit(unit);
            if (pasUnit.equals(baseUnit)) {
                // the unit was not found and this unit is the pasUnit...  nothing further needed.
                return;
            }
        } else {
            unitGroup = wcfBaseUnit.getUnitGroup();
            // An existing base unit may itself be scaled, so its multiplier is folded into the new
            // unit's.
            multiplier *= wcfBaseUnit.getMultiplier();
        }

        String displayUnit = convertToDisplayUnits(pasUnit.getNameToken());
        com.raldaro.wcf.datasource.units.Unit unit =
                new com.raldaro.wcf.datasource.units.Unit(displayUnit,
                        convertAbbrevToDisplayUnits(pasUnit.getAbbreviation()),
                        convertToDisplayUnits(pasUnit.getSingularName()),
                        convertToDisplayUnits(pasUnit.getPluralName()), null, null, null, null,
                        null, unitGroup, multiplier);
        units.addUnit(unit);
    }

    public Set<? extends TopologyType> getAnnotations() {
        return mAnnotationVals.keySet();
    }

    /**
     * Return the annotation value, or {@code null} if the annotation does not exist.
     *
     * @return the value of the annotation, or {@code null} if {@code annotation} is not defined
     * on this property.
     */
    public Object getAnnotationValue(TopologyType annotation) {
        return mAnnotationVals.get(annotation);
    }

    /**
     * Sets the value for the annotation.
     *
     * @param annotation the annotation for which to set the value .
     * @param value      the value to set for the annotation.
     * @throws IllegalArgumentException if the specified annotation is not an Annotation type.
     */
    public void setAnnotationValue(TopologyType annotation, Object value) {
        // ensure we're working with an annotation type
        if (!TopologyHelper.hasSuperType(annotation, "Annotation")) {
            CAT.log("typeNotAnnotation",
                    new Object[]{annotation.getName()});
            throw new IllegalArgumentException("Type not an annotation: " + annotation);
        }
        mAnnotationVals.put(annotation, value);
    }


    protected void freezeConfiguration() {
        // readonly at this point!
        mAnnotationVals = Collections.unmodifiableMap(mAnnotationVals);

        // apply the annotations
        for (Map.Entry<TopologyType, Object> entry : mAnnotationVals.entrySet()) {
            if (entry.getKey().getName().equals("TimeRangeSensitive")) {
                Boolean value = (Boolean) entry.getValue();
                // A null value counts as true, so the bare annotation turns the flag on; the same
                // rule applies to Deprecated.
                mIsTimeRangeSensitive = value == null || value;
                continue;
            }
            if (entry.getKey().getName().equals("DefaultPrecision")) {
                this.precision = ((Integer) entry.getValue());
                continue;
            }
            if (entry.getKey().getName().equals("DerivationExpression")) {
                // flag this as a derived property.
                mIsDerived = true;
                continue;
            }
            if (entry.getKey().getName().equals("Deprecated")) {
                Boolean value = (Boolean) entry.getValue();
                privateProperty = (value == null || value);
            }
        }
        // Only properties declared on TopologyObject or DataObject whose names are core attributes
        // use the dedicated fields of TopologyObjectImpl.
        if (("TopologyObject".equals(((Type) containingType).getName()) ||
                "DataObject".equals(((Type) containingType).getName())) &&
                TopologyObject.CORE_ATTRIBUTES.contains(name)) {
            mIsCoreTopologyObjectProperty = true;
        }

        // set default value
        try {
            Object defaultVal = ((TopologyTypeImpl) getContainingType()).getTopologyProvider()
                    .convertFromString(mType, mDefaultValueLiteral);
            setDefault(defaultVal);
        } catch (RuntimeException re) {
            // A default that fails to convert is logged and left unset rather than failing the
            // whole configuration.
            CAT.log("defaultValueConversionFailed", new Object[]{
                    ((Type) getContainingType()).getName(), name, mDefaultValueLiteral,
                    type.getName()}, re);
        }

        setDisplayUnits();
    }

    private void setDisplayUnits() {
        String unitName = getUnitName();
        mDisplayUnitName = convertToDisplayUnits(unitName);
    }

    private String convertToDisplayUnits(String unitName) {
        if (unitName == null) {
            return null;
        }
        String displayUnits = unitName;
        // count
        String entityName = (String) getAnnotationValue("UnitEntityName");
        if (entityName != null) {
            // replaceAll treats the count token as a regular expression, substituting the entity
            // name for it in the unit name.
            displayUnits = displayUnits.replaceAll(Unit.COUNT.getNameToken(), entityName);
        }

        // percent
        String ratioName = (String) getAnnotationValue("UnitRatioName");
        if (ratioName != null) {
            displayUnits = displayUnits.replaceAll(Unit.PERCENT.getNameToken(), ratioName);
        }

        return displayUnits;
    }

    private String convertAbbrevToDisplayUnits(String abbrev) {
        // count
        String entityName = (String) getAnnotationValue("UnitEntityName");
        // Abbreviations beginning with "/" are per-count forms, so the entity name is put in front
        // of them.
        if (entityName != null && abbrev.startsWith("/")) {
            abbrev = entityName + abbrev;
        }

        // percent
        String ratioName = (String) getAnnotationValue("UnitRatioName");
        if (ratioName != null && abbrev.equals(Unit.PERCENT.getAbbreviation())) {
            abbrev = ratioName;
        }
        return abbrev;
    }

    /**
     * Matches by annotation type name, returning the first entry found, or null when there is
     * none.
     */
    private Object getAnnotationValue(String annotation) {
        for (Map.Entry<TopologyType, Object> entry : mAnnotationVals.entrySet()) {
            if (entry.getKey().getName().equals(annotation)) {
                return entry.getValue();
            }
        }
        return null;
    }

    protected String getLocalizedValue(Locale locale, String key, String defaultValue) {
        return getTopologyProvider()
                .localizeValue((TopologyType) getContainingType(), this, locale, key, defaultValue);
    }

    /**
     * Returns {@code true} if this property has the TimeRangeSensitive annotation on it
     * or its type is time range sensitive.
     */
    public boolean isTimeRangeSensitive() {
        // True when either the property annotation or its value type is time range sensitive.
        return mIsTimeRangeSensitive || mType.isTimeRangeSensitive();
    }

    private TopologyProviderImpl getTopologyProvider() {
        return ((TopologyTypeImpl) getContainingType()).getTopologyProvider();
    }

    // the threshold enum type is computed by the topology provider
    public Type getThresholdEnumType() {
        return getTopologyProvider().getThresholdEnumType(this);
    }

    /**
     * Returns {@code true} if this property has the DerivationExpression annotation on it.
     */
    public boolean isDerived() {
        return mIsDerived;
    }

    public boolean isCoreTopologyObjectProperty() {
        return mIsCoreTopologyObjectProperty;
    }
}
