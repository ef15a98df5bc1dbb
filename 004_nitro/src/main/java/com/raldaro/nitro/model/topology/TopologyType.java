package com.raldaro.nitro.model.topology;

import com.raldaro.wcf.data.wcfdo.SimpleType;
import com.raldaro.wcf.data.wcfdo.Type;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Set;

/**
 * Interface which all Nitrogen topology data types must implement 
 * (topology objects, observations and annotations).
 * 
 * @see DataObject
 * @see Nitrogen
 */
public interface TopologyType extends Type {

	/** A Timestamp for the beginning of time. **/
	public static final Timestamp BEGINNING_OF_TIME = new Timestamp(0);
	
	/** A Timestamp for the end of time. **/
	public static final Timestamp END_OF_TIME = new Timestamp(100000000000000L);

    /** The base type for all topology data **/
    public static final String TYPE_TOPOLOGY_OBJECT = "TopologyObject";
    
    /** String value containing the name of the base type for all observations **/
    public static final String TYPE_OBSERVATION = "Observation";
    
    /** The base type for all annotations **/
    public static final String TYPE_ANNOTATION = "Annotation";
    
    /** The name of an annotation. **/
    public static final String TYPE_ANNOT_ABSTRACT = "Abstract";
    
    /** The name of an annotation. **/    
    public static final String TYPE_ANNOT_MULTIVALUED = "Multivalued";
    
    /** The name of an annotation. **/
    public static final String TYPE_ANNOT_DERIV_EXPR = "DerivationExpression";

    /** The name of an annotation. **/
    public static final String TYPE_ANNOT_INTERFACES = "ImplementedInterfaces";
    
    /** The name of an annotation. **/
    public static final String TYPE_ANNOT_TIME_RANGE_SENSITIVE = "TimeRangeSensitive";

	/** The name of an annotation. **/
	public static final String TYPE_ANNOT_HIDDEN_IN_QUERY_TYPE_LIST = "HiddenInQueryTypeList";

	/** The name of an annotation. **/
	public static final String TYPE_ANNOT_HIDDEN_IN_CONTEXT_TYPE_LIST = "HiddenInContextTypeList";

	/**
	 * The name of an annotation.
	 */
	public static final String TYPE_ANNOT_IS_RELOADABLE = "IsReloadable";

	/**
	 * The name of an annotation.
	 */
	public static final String TYPE_ANNOT_SORT_WEIGHT = "SortWeight";
	
    /**
     * Get the TypeID for this type.
     * @return the ID
     */
    public long getID();
    
    /**
     * Set the TypeID for this type.
     * @param id the id
     * @throws UnsupportedOperationException if this type is immutable
     */
    public void setID(long id);

    /**
     * Get the base TypeID for this type (ID of the most recent previous version
     * of this type).
     * @return the ID
     */
    public long getTypeID();
    
    /**
     * Set the base TypeID for this type.
     * @param typeId the id
     * @throws UnsupportedOperationException if this type is immutable
     */
    public void setTypeID(long typeId);

    /**
     * Set the super type
     * @param superType the super type
     * @throws UnsupportedOperationException if this type is immutable
     */
    public void setSuperType(Type superType);

    /**
     * Get the version of this type.
     * @return the version
     */
    public int getVersion();
    
    /**
     * set the version of this type.
     * @param version the version
     * @throws UnsupportedOperationException if this type is immutable
     */
    public void setVersion(int version);
    
    /**
     * Get the effective start date of this type.  See TopologyObject#getEffectiveStartDate
     * for a description of this field.
     * @return the time stamp representing the earliest time period that this type is
     * valid for
     */
    public Timestamp getEffectiveStartDate();
    
    /**
     * Set the effective start date of this type.  See TopologyObject#getEffectiveStartDate
     * for a description of this field.
     * @param effectiveStartDate the time stamp
     * @throws UnsupportedOperationException if this type is immutable
     */
    public void setEffectiveStartDate(Timestamp effectiveStartDate);

    /**
     * Get the effective end date of this type.  See TopologyObject#getEffectiveEndDate
     * for a description of this field.
     * @return the time stamp representing the latest time period up to which this type
     * is valid for, or null if this type is valid till now
     */
    public Timestamp getEffectiveEndDate();
    
    /**
     * Set the effective end date of this type
     * @param effectiveEndDate the time stamp
     * @throws UnsupportedOperationException if this type is immutable
     * @see #getEffectiveEndDate()
     */
    public void setEffectiveEndDate(Timestamp effectiveEndDate);

    /**
     * Get the name of the cartridge that this type was deployed with
     * see the deployment section.
     * @return the name of the cartridge
     */
    public String getCartridgeName();
    
    /**
     * Set the name of the cartridge
     * @param cartridgeName the name of the cartridge
     * @throws UnsupportedOperationException if this type is immutable
     */
    public void setCartridgeName(String cartridgeName);

    /**
     * Get the version of the cartridge that this type was deployed with
     * see the deployment section.
     * @return the version of the cartridge
     */
    public String getCartridgeVersion();
    
    /**
     * Set the version of the cartridge
     * @param cartridgeVersion the version of the cartridge
     * @throws UnsupportedOperationException if this type is immutable
     */
    public void setCartridgeVersion(String cartridgeVersion);

    /**
     * Add a property to this type
     * @param name name of the property
     * @param label user facing label of the property
     * @param type type of the property
     * @param identity flag indicated whether this is an identity property
     * @param containment flag indicated whether this is a containment property
     * @param list flag indicated whether this is collection property
     * @param cartridgeName the name of the cartridge the property came in
     * @param cartridgeVersion the version of the cartridge the property came in
     * @return the property added
     * @throws UnsupportedOperationException if this type is immutable
     */
    public TopologyProperty addProperty(String name, String label, TopologyType type, boolean identity, boolean containment, boolean list, String cartridgeName, String cartridgeVersion);

    /**
     * Remove a property to this type
     * @param propertyName the name of the property to remove
     * @throws UnsupportedOperationException if this type is immutable
     */
    public void removeProperty(String propertyName);

    /**
     * Get all the properties of this type that indicate a containment relationship
     * @return the collection of contained properties
     */
    public Collection<? extends TopologyProperty> getContainedProperties();
    
    /**
     * Returns the identity properties for this type
     * @return the collection of identity properties
     */
    public Collection<TopologyProperty> getIdentityProperties();
    
    /**
     * Returns the properties of this type that are of the specified type;
     * does not search annotations.
     * @param type the type
     * @return the set of properties of the specified type, or an empty set if none
     */
    public Set<TopologyProperty> getPropertiesOfType(TopologyType type);
    
    /**
     * Returns the contained properties of this type that are of the specified type;
     * does not search annotations.
     * @param type the type
     * @return the set of contained properties of the specified type,
     * or an empty set if none
     */
    public Set<TopologyProperty> getContainedPropertiesOfType(TopologyType type);
    
    /**
     * Set the instance class for this type
     * @param instanceClassName the fully qualified name of the instance class used by this
     * type
     * @throws UnsupportedOperationException if this type is immutable
     */
    public void setInstanceClassName(String instanceClassName);

    /**
     * {@inheritDoc}
     */
    public boolean isAssignableFrom(SimpleType type);

    /**
     * Get the annotations for this type
     * @return the annotations
     */
    public Set<? extends TopologyType> getAnnotations();

    /**
     * Get the value of the specified annotation for this type
     * @param aType the annotation type
     * @return the annotation value, or null if it is not declared
     */
    public Object getAnnotationValue(TopologyType aType);
    
    /**
     * Set the value of the specified annotation for this type
     * @param aType the annotation type
     * @param value the annotation value
     * @throws UnsupportedOperationException if this type is immutable
     */
    public void setAnnotationValue(TopologyType aType, Object value);

    /**
     * Return whether this type is explicitly time range sensitive or not.
     * 
     * This method only returns TRUE if the type has been explicity
     * annotated as time range sensitive. If a type has any of its properties
     * annotated as time range sensitive it is considered transitively time range sensitive.
     * However, this method only returns true in that case if <b>all</b> of its
     * properties are annotated as time range sensitive.
     * 
     * @return TRUE if type is explcitly time range sensitive, FALSE if not
     */
    public boolean isTimeRangeSensitive();
}
