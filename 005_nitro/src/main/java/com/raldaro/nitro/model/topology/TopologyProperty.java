package com.raldaro.nitro.model.topology;

import com.raldaro.wcf.data.wcfdo.Property;

import java.util.Set;

/**
 * A topology property.  TopologyProperties are versioned and effectively dated data objects that are part of the
 * TopologyType setlist.
 *
 */
public interface TopologyProperty extends Property
{

    /**
     * Returns the unique identifier for this topology property.
     * 
     * @return a <code>long</code> representing the required unique id.
     */
    long getPropertyID();

    /**
     * Returns the position of the topology property within its containing topology type. This value indicates the property's order in containment
     * relationships.<p>
     * This value will uniquely identify a property from other topology properties within its containing type, including its parent types.
     * 
     * @return an <code>int</code> representing position of the property.
     */
    int getPropertyNameId();

    /**
     * Returns the name of the topology property.
     * 
     * @return a <code>String</code> identifier for the property that is unique with its containing type and all parent types.
     */
    String getName();

    /**
     * Returns the description for this property.
     * 
     * @return a user-defined <code>String</code> for the property.
     */
    String getDescription();

    /**
     * Gets the topology type containing
     * this property.
     * 
     * @return the topology type containing this property.
     * @see com.raldaro.wcf.data.wcfdo.Type
     */
    TopologyType getTopologyType();

    /**
     * Indicates whether this instance is allowed to contain multiple values for this property.
     * 
     * @return a boolean indicating whether this property is to be set to many.
     */
    boolean isMany();

    /**
     * {@inheritDoc}
     */
    boolean isContainment();

    /**
     * {@inheritDoc}
     */
    boolean isIdentity();

    /**
     * {@inheritDoc}
     */
    String getDefaultValueLiteral();

    /**
     * Returns the unit of measure to use with numeric properties.
     * 
     * @return a <code>{@link String}</code> containing the unit name.
     */
    String getUnitName();

    /**
     * {@inheritDoc}
     */
    boolean isTimeRangeSensitive();

    /**
     * Indicates whether the value for the property is derived rather than physically stored.
     *
     * @return true if a property is derived.
     */
    boolean isDerived();

    /**
     * Returns the set of named annotations associated with this property.
     *
     * @return set of annotations
     */
    Set<? extends TopologyType> getAnnotations();

    /**
     * Returns the value associated with a given annotation. If the annotation is
     * non-existent, a null value is returned.
     * 
     * @param type the annotation name
     * @return the associated value
     */
    Object getAnnotationValue(TopologyType type);

    /**
     * Sets the value of an annotation.
     * 
     * @param type the annotation type
     * @param value the associated value
     */
    void setAnnotationValue(TopologyType type, Object value);
}
