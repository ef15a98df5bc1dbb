package com.raldaro.nitro.service.topology.provider.wcfsdo;

import com.raldaro.common.util.Debug;
import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.topology.SerializationSupport;
import com.raldaro.wcf.data.wcfdo.Property;
import com.raldaro.wcf.data.wcfdo.SpecificTimeRange;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Core identity and version fields are held in plain fields rather than the generic value map;
 * writes are rejected unless the object is in update mode.
 */
public class TopologyObjectImpl extends DataObjectImpl implements TopologyObject, Externalizable {
    private static final long serialVersionUID = 1;

    private String mUniqueId;

    private Long mTopologyObjectId;
    private Long mTopologyObjectVersionId;
    private Integer mTopologyObjectVersion;
    private Timestamp mEffectiveStartDate;
    private Timestamp mEffectiveEndDate;

    /**
     * Objects start in update mode, so freshly built instances can be filled without first calling
     * setUpdating.
     */
    private boolean mIsUpdating = true;

    private ValueInterceptor mInterceptor;
    private Set<TopologyProperty> mOverridingProperties;

    /**
     * Creates an instance of {@code TopologyObjectImpl}.
     */
    public TopologyObjectImpl() {
        this(null);
    }

    /**
     * Creates a new {@code TopologyObjectImpl}.
     *
     * @param topoType the topology type for the data instance. This value may be <code>null</code>.
     */
    public TopologyObjectImpl(TopologyType topoType) {
        super(topoType);
    }

    public boolean isUpdating() {
        return mIsUpdating;
    }

    /**
     * Sets whether or not this topology object is in update mode. Leaving update mode
     * clears the set of overriding properties.
     *
     * @param isUpdating flag indicating whether object is in update mode.
     */
    public void setUpdating(boolean isUpdating) {
        mIsUpdating = isUpdating;
        // Overriding marks only mean something during an update, so leaving update mode drops
        // them; isOverridingProperty then returns false for every property.
        if (!isUpdating) {
            mOverridingProperties = null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Object getPropertyValue(Property property, String resolvedName) {
        Object retVal;
        // Core properties bypass the inherited value storage; the interceptor still sees the value
        // on both paths, after it is read.
        if (((TopologyPropertyImpl) property).isCoreTopologyObjectProperty()) {
            retVal = getCorePropertyValue(property);
        } else {
            retVal = super.getPropertyValue(property, resolvedName);
        }
        if (mInterceptor != null) {
            retVal = mInterceptor.get(this, property, resolvedName, retVal);
        }
        return retVal;
    }

    private Object getCorePropertyValue(Property property) {
        String propertyName = property.getName();
        if ("uniqueId".equals(propertyName)) {
            return mUniqueId;
        } else if ("effectiveEndDate".equals(propertyName)) {
            return mEffectiveEndDate;
        } else if ("effectiveStartDate".equals(propertyName)) {
            return mEffectiveStartDate;
        } else if ("topologyObjectVersion".equals(propertyName)) {
            return mTopologyObjectVersion;
        } else if ("topologyObjectId".equals(propertyName)) {
            return mTopologyObjectId;
        } else if ("topologyObjectVersionId".equals(propertyName)) {
            return mTopologyObjectVersionId;
        }
        // Reached only when a property is flagged core but its name is not one of the six handled
        // here.
        throw new IllegalArgumentException("Not a core property: " + propertyName);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setPropertyValue(Property property, String resolvedName, Object value) {
        // Checked before the interceptor runs, so an interceptor is never called for a rejected
        // write.
        if (!mIsUpdating) {
            throw new IllegalStateException("Object not in update mode.");
        }
        if (mInterceptor != null) {
            // The interceptor may replace the value, and the replacement is what gets stored.
            value = mInterceptor.set(this, property, resolvedName, value);
        }


        if (((TopologyPropertyImpl) property).isCoreTopologyObjectProperty()) {
            setCorePropertyValue(property, value);
        } else {
            super.setPropertyValue(property, resolvedName, value);
        }
    }

    void setCorePropertyValue(Property property, Object value) {
        String propertyName = property.getName();
        if ("uniqueId".equals(propertyName)) {
            // The casts throw ClassCastException if the value has the wrong Java type, for example
            // an Integer given for topologyObjectId.
            mUniqueId = (String) value;
        } else if ("effectiveEndDate".equals(propertyName)) {
            mEffectiveEndDate = (Timestamp) value;
        } else if ("effectiveStartDate".equals(propertyName)) {
            mEffectiveStartDate = (Timestamp) value;
        } else if ("topologyObjectVersion".equals(propertyName)) {
            mTopologyObjectVersion = (Integer) value;
        } else if ("topologyObjectId".equals(propertyName)) {
            mTopologyObjectId = (Long) value;
        } else if ("topologyObjectVersionId".equals(propertyName)) {
            mTopologyObjectVersionId = (Long) value;
        } else {
            throw new IllegalArgumentException("Not a core property: " + propertyName);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void unsetPropertyValue(Property property, String resolvedName) {
        if (!mIsUpdating) {
            throw new IllegalStateException("Object not in update mode.");
        }

        if (((TopologyPropertyImpl) property).isCoreTopologyObjectProperty()) {
            unsetCorePropertyValue(property);
        } else {
            super.unsetPropertyValue(property, resolvedName);
        }
    }

    private void unsetCorePropertyValue(Property property) {
        String propertyName = property.getName();
        if ("uniqueId".equals(propertyName)) {
            mUniqueId = null;
        } else if ("effectiveEndDate".equals(propertyName)) {
            mEffectiveEndDate = null;
        } else if ("effectiveStartDate".equals(propertyName)) {
            mEffectiveStartDate = null;
        } else if ("topologyObjectVersion".equals(propertyName)) {
            mTopologyObjectVersion = null;
        } else if ("topologyObjectId".equals(propertyName)) {
            mTopologyObjectId = null;
        } else if ("topologyObjectVersionId".equals(propertyName)) {
            mTopologyObjectVersionId = null;
        } else {
            throw new IllegalArgumentException("Not a core property: " + propertyName);
        }
    }

    /**
     * Sets the container of this object. Does nothing if the container is a
     * {@code TopologyObjectImpl} that has no unique id yet.
     */
    @SuppressWarnings("OverloadedMethods")
    public void setContainer(DataObject container, Property containmentProperty) {
        // Skips setting the container when it is a topology object whose uniqueId is still null.
        if (container instanceof TopologyObjectImpl && ((TopologyObjectImpl) container).getUniqueId() == null) {
            // a container without a unique id is not taken as the container
            return;
        }

        super.setContainer(container, containmentProperty);
    }

    public ValueInterceptor getInterceptor() {
        return mInterceptor;
    }

    /**
     * Sets/gets the interceptor for get/set on the values.
     *
     * @param interceptor the interceptor used to intercept reading and writing to values.
     */
    public void setInterceptor(ValueInterceptor interceptor) {
        mInterceptor = interceptor;
    }

    protected List<Object> getPropertyValueList(Property property, SpecificTimeRange specificTimeRange) {
        String resolvedName = getResolvedName(property, specificTimeRange);

        @SuppressWarnings("unchecked")
        List<Object> list = (List<Object>) getPropertyValue(property, resolvedName);
        // A missing list yields a shared empty list outside update mode, so callers cannot add to
        // it; in update mode an intercepting list is created and stored so later additions are
        // kept.
        if (list == null) {
            if (!mIsUpdating) {
                return Collections.emptyList();
            }
            list = new InterceptingPropertyValueList(this, property);
            setPropertyValue(property, resolvedName, list);
        }
        return list;
    }

    @Override
    protected Object checkSingleValueAndSetContainer(Property property, Object value) throws IllegalArgumentException {
        value = super.checkSingleValueAndSetContainer(property, value);
        return value;
    }

    /* (non-Javadoc)
     * @see com.raldaro.nitro.model.topology.TopologyObject#getId()
     */
    public long getId() {
        // Reads the version id through getLong, as getObjectID does.
        return getLong((Property) getType().getProperty("topologyObjectVersionId"));
    }

    /* (non-Javadoc)
     * @see com.raldaro.nitro.model.topology.TopologyObject#getObjectID()
     */
    public long getObjectID() {
        return getLong((Property) getType().getProperty("topologyObjectId"));
    }

    /* (non-Javadoc)
     * @see com.raldaro.nitro.model.topology.TopologyObject#getUniqueId()
     */

    @Override
    public String getUniqueId() {
        return mUniqueId;
    }

    /* (non-Javadoc)
     * @see com.raldaro.nitro.model.topology.TopologyObject#getVersion()
     */
    public int getVersion() {
        return getInt((Property) getType().getProperty("topologyObjectVersion"));
    }

    /* (non-Javadoc)
     * @see com.raldaro.nitro.model.topology.TopologyObject#getEffectiveStartDate()
     */
    public Timestamp getEffectiveStartDate() {
        return (Timestamp) getDate((Property) getType().getProperty("effectiveStartDate"));
    }

    /* (non-Javadoc)
     * @see com.raldaro.nitro.model.topology.TopologyObject#getEffectiveEndDate()
     */
    public Timestamp getEffectiveEndDate() {
        return (Timestamp) getDate((Property) getType().getProperty("effectiveEndDate"));
    }

    /* (non-Javadoc)
     * @see com.raldaro.nitro.model.topology.TopologyObject#getLastUpdated()
     */
    public Timestamp getLastUpdated() {
        return (Timestamp) getDate((Property) getType().getProperty("lastUpdated"));
    }

    /* (non-Javadoc)
     * @see com.raldaro.nitro.model.topology.TopologyObject#getScheduleIds()
     */
    public List<String> getScheduleIds() {
        return getList((Property) getType().getProperty("scheduleIds"));
    }

    /**
     * Returns this object's type as a {@code TopologyType} object.
     *
     * @return a {@code TopologyType} object who is of this object's type
     */
    public TopologyType getTopologyType() {
        return getType();
    }

    public void markOverridingProperty(TopologyProperty property) {
        if (!isUpdating()) {
            throw new IllegalStateException("Object not in update mode.");
        }
        if (mOverridingProperties == null) {
            // Created lazily, so objects that never mark an override carry no set.
            mOverridingProperties = new HashSet<TopologyProperty>(4);
        }
        mOverridingProperties.add(property);

        // make sure the property has an entry among the property values
        String resolvedName = getResolvedName(property, (SpecificTimeRange) null);
        // Ensures the property is present in the value map even with no value, so it is treated as
        // set; many-valued properties get an empty list instead of null.
        if (!propertyValues.containsKey(resolvedName)) {
            if (property.isMany()) {
                getPropertyValueList(property, null);
            } else {
                setPropertyValue(property, resolvedName, null);
            }
        }
    }

    public boolean isOverridingProperty(TopologyProperty property) {
        return mOverridingProperties != null ? mOverridingProperties.contains(property) : false;
    }

    /**
     * Indicates whether the specified object is the same as this one.
     * Returns {@code true} if the specified object is this instance, or if the 'uniqueId' value of this object
     * is not {@code null} and equal to the 'uniqueId' value of the specified object.
     *
     * @param o the object to be compared with this one
     * @return {@code true} if the specified object is the same as this one,
     * {@code false} otherwise
     */
    @Override
    public boolean equals(Object o) {
        // Equality rests only on uniqueId; two distinct instances without a uniqueId are never
        // equal.
        if (this == o) {
            return true;
        }
        if (!(o instanceof TopologyObjectImpl)) {
            return false;
        }

        TopologyObject otherObj = (TopologyObject) o;

        String uniqueID = getUniqueId();
        return uniqueID != null && uniqueID.equals(otherObj.getUniqueId());
    }

    /**
     * Provide a hash code implementation in case equals method is overridden.
     *
     * @return hash code
     */
    @Override
    public int hashCode() {
        String uniqueID = getUniqueId();
        if (uniqueID != null) {
            return uniqueID.hashCode();
        }
        // Without a uniqueId the identity hash matches the identity-only equality; setting a
        // uniqueId later changes the hash, so such objects should not sit in hash sets while it
        // changes.
        return System.identityHashCode(this);
    }

    @Override
	public int compareTo(com.raldaro.wcf.data.wcfdo.DataObject other) {
        return super.compareTo(other);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Set<TopologyProperty> getPropertiesToSerialize(SerializationSupport support) {
        Set<TopologyProperty> properties = super.getPropertiesToSerialize(support);
        // Core values are outside the inherited value map, so each non-null one is added
        // explicitly to keep it in the serialized form.
        if (mUniqueId != null) {
            properties.add((TopologyProperty) getType().getProperty("uniqueId"));
        }
        if (mEffectiveEndDate != null) {
            properties.add((TopologyProperty) getType().getProperty("effectiveEndDate"));
        }
        if (mEffectiveStartDate != null) {
            properties.add((TopologyProperty) getType().getProperty("effectiveStartDate"));
        }
        if (mTopologyObjectVersion != null) {
            properties.add((TopologyProperty) getType().getProperty("topologyObjectVersion"));
        }
        if (mTopologyObjectId != null) {
            properties.add((TopologyProperty) getType().getProperty("topologyObjectId"));
        }
        if (mTopologyObjectVersionId != null) {
            properties.add((TopologyProperty) getType().getProperty("topologyObjectVersionId"));
        }
        return properties;
    }

    /**
     * Returns the topology type namespace, type name, unique identifier and version. If in debug mode, the string
     * also includes the identity hashcode. Data Source information is also appended.
     *
     * @return a string representation in the form <code>TypeNamespace:Type name:unique id:version (hashcode) datasource=...</code>
     */
    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append(getType().getNamespace());
        buf.append(":");
        buf.append(getType().getName());
        buf.append(":");
        buf.append(getUniqueId());
        buf.append(':');
        buf.append(getVersion());
        // The identity hash is added only at debug level above 1, to tell apart instances that
        // share a uniqueId.
        if (Debug.DEBUG && Debug.DEBUG_LEVEL > 1) {
            buf.append(" (");
            buf.append(System.identityHashCode(this));
            buf.append(')');
        }
        buf.append(" datasource=");
        buf.append(dataSourceType);
        if (dataSourceId != null) {
            buf.append(':').append(dataSourceId);
        }

        return buf.toString();
    }
}
