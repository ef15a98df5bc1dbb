package com.raldaro.nitro.model.topology;

import com.raldaro.wcf.data.wcfdo.SimpleType;
import com.raldaro.wcf.data.wcfdo.Type;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Set;

/**
 * A type of topological object.  This encapsulates the type definition for a Topology.  It describes the type's ancestors, and the specialization (properties)
 * that is available for a Topology.
 * 
 *
 */
public interface TopologyType extends Type
{
    /**
     * Beginning of time value used by applications in the system.
     */
    static final Timestamp BEGINNING_OF_TIME = new Timestamp(0L);
    /**
     * End of time value used by applications in the system.
     */
    static final Timestamp END_OF_TIME = new Timestamp(100000000000000L);
    /**
     * Registered type id for the TopologyObject type.
     */
    static final String TYPE_TOPOLOGY_OBJECT = "TopologyObject";

    /**
     * Registered type id for the Observation type.
     */
    static final String TYPE_OBSERVATION = "Observation";

    /**
     * Registered type id for the Annotation type.
     */
    static final String TYPE_ANNOTATION = "Annotation";

    /**
     * Registered type id for the annotation that marks abstraction of a property.
     */
    static final String TYPE_ANNOT_ABSTRACT = "Abstract";

    /**
     * Registered type id for the annotation that marks multivaluation of a property.
     */
    static final String TYPE_ANNOT_MULTIVALUED = "Multivalued";

    /**
     * Registered type id for the annotation that marks a derivation expression for a property.
     */
    static final String TYPE_ANNOT_DERIV_EXPR = "DerivationExpression";

    /**
     * Registered type id for the annotation that marks interfaces implemented by a type.
     */
    static final String TYPE_ANNOT_INTERFACES = "ImplementedInterfaces";

    /**
     * Registered type id for the annotation that marks time range sensitivity.
     */
    static final String TYPE_ANNOT_TIME_RANGE_SENSITIVE = "TimeRangeSensitive";

    /**
     * Registered type id for the Annotation that marks properties hidden in the dynamic query type list.
     */
    static final String TYPE_ANNOT_HIDDEN_IN_QUERY_TYPE_LIST = "HiddenInQueryTypeList";

    /**
     * Registered type id for the Annotation that marks properties hidden in the context type list.
     */
    static final String TYPE_ANNOT_HIDDEN_IN_CONTEXT_TYPE_LIST = "HiddenInContextTypeList";

    /**
     * Registered type id for the reloadable cartridge (so it can be reloaded from scratch).
     */
    static final String TYPE_ANNOT_IS_RELOADABLE = "IsReloadable";

    /**
     * Registered type id for sort weight used in the UI.
     */
    static final String TYPE_ANNOT_SORT_WEIGHT = "SortWeight";

    /**
     * Gets the identity of the current type.
     * 
     * @return the identity of the current type.
     */
    long getID();

    /**
     * Sets the identity of the current type.
     * 
     * @param id the identity of the current type.
     */
    void setID(long id);

    /**
	 * Gets the identity of the super type of this type.
	 * 
	 * @return the identity of the super type.
	 */
    long getTypeID();

    /**
     * Sets the identity of the super type of this type.
     * 
     * @param typeID the identity of the super type.
     */
    void setTypeID(long typeID);

    /**
     * Sets the super type instance for this type.
     *
     * @param superType the super object of this object.
     */
    void setSuperType(Type superType);

    /**
     * Retrieves the version of the
     * <code>TopologyObjectType</code>.
     * 
     * @return an <code>int</code> containing the version number.
     */
    int getVersion();

    /**
     * Assigns a version to this instance.
     * 
     * @param version the integer value to assign.
     */
    void setVersion(int version);

    /**
     * Retrieves the value indicating when the record becomes effective.
     *
     * @return the date when the record is effective.
     */
    Timestamp getEffectiveStartDate();

    /**
     * Assigns the start time when the record becomes effective.
     *
     * @param date the effective start date.
     */
    void setEffectiveStartDate(Timestamp date);

    /**
     * Retrieves the value indicating when the record is no longer effective.
     *
     * @return the date when the record is no longer effective.
     */
    Timestamp getEffectiveEndDate();

    /**
     * Assigns the end time when the record is no longer effective.
     *
     * @param date new end date.
     */
    void setEffectiveEndDate(Timestamp date);

    /**
     * Returns the name of the cartridge with which this object type has been registered.
     * 
     * @return <code>String</code> representing the cartridge name.
     */
    String getCartridgeName();

    /**
     * Sets the cartridge name with which this object type has been registered.
     *
     * @param name cartridge name
     */
    void setCartridgeName(String name);

    /**
     * Returns the domain name to which this business object type belongs.
     * 
     * @return <code>String</code> representing the domain name.
     */
    String getDomainName();

    /**
     * Sets domain name this object belongs to.
     *
     * @param name the domain name.
     */
    void setDomainName(String name);

    /**
     * Returns the cartridge version.
     * 
     * @return the version
     */
    String getCartridgeVersion();

    /**
     * Sets the cartridge version.
     *
     * @param version version string for an object
     */
    void setCartridgeVersion(String version);

    /**
	 * Add a new external topology property to this type using a default domain.
	 * Ensure name is unique based on visible properties defined for this type.
	 * 
	 * @param name
	 *            - string name for new topology property. If the name is already
	 *            defined in the base domain or other domains for this type,
	 *            print warning, log, and throw exception,
	 * @param description
	 *            - short description for new topology property. Maybe empty
	 *            string, but never null.
	 * @param valueType
	 *            - type of values this property should accept. Cannot be null.
	 * @param isMultivalued
	 *            - flag that determines whether the property is multivalued.
	 * @param isContainment
	 *            - flag that determines whether the property is containment.
	 * @param isIdentity
	 *            - flag that indicates that the property value is part of the
	 *            object's identity.
	 * @param defaultValue
	 *            - default value of the property, or null.
	 * @param unit
	 *            - optional unit for numeric valued. Null or empty string
	 *            otherwise.
	 * @return new topology property. Never null.
	 */
    TopologyProperty addProperty(
        String name,
        String description,
        TopologyType valueType, 
        boolean isMultivalued,
        boolean isContainment,
        boolean isIdentity, 
        String defaultValue, 
        String unit);
    
	/**
	 * Removes a property from the this topology type structure. This method
	 * will also remove this property from superclasses in the own domain. If
	 * there are sub-classes defined in the domain, that derive from this class
	 * and that are referencing this or superclass property, an exception is thrown.
	 * 
	 * @param name
	 *            - string name of property to remove. Never null nor empty. If
	 *            the property name is not found for this type, an exception is
	 *            thrown. If there are types derived from this type with
	 *            properties overriding the property or classes pointing to it,
	 *            an exception is thrown.
	 */
	void removeProperty(String name);


    /**
     * Retrieves the collection of properties contained in this type. Identity or bidirectional properties
     * are not a part of this collection.
     * 
     * @return a full set of all the properties which are a part of this type and all its ancestors.
     */
    Collection<? extends TopologyProperty> getContainedProperties(); 

    /**
     * Retrieves the full collection of the identity properties which belong to this type
     * and all its ancestors. More than one property may be in this collection.
     *  
     * @return a full set of identity properties for all the non-abstract ancestors and this topology
     * type. The set may be empty, but in a non-abstract topology type it is never larger than 1. 
     */
    Collection<TopologyProperty> getIdentityProperties();
    
    /**
     * Gets a set of properties of a given type, which belong to this type
     * and all its ancestors.
     *  
     * @param ofType type to be searched for all the properties having it.
     * @return a full set of properties of a given type.
     */
    public Set<TopologyProperty> getPropertiesOfType(TopologyType ofType);
    
    /**
     * Gets a set of contained properties of a given type, which belong to this type
     * and all its ancestors.
     *  
     * @param type type to be searched for all the properties having it.
     * @return a full set of contained properties of a given type.
     */
    Set<TopologyProperty> getContainedPropertiesOfType(TopologyType type);

    /**
     * For an exact instance class name in the concrete instantiable class.
     * May be set null only for abstract classes
     */
    void setInstanceClassName(String name);

    /**
     * Checks if the given type is the same, is derived from this one or this one is derived from a given one.
     * @param type type to check subsumption relationship with
     * @return true if the given type is the same, is derived from this one or this one is derived from a given one.
     */
    boolean isAssignableFrom(SimpleType type);

    /**
     * Returns the set of named annotations associated with this type. The object may be a NamedAnnotation concept
     * with no API or refer to a Type name. In the latter case, the associated value is a shallow type.
     *
     * @return set of annotation names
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
     * Sets the value of an annotation.  May be null to declare
     * we are adding this annotation.
     * 
     * @param type the annotation type
     * @param value the associated value
     */
    void setAnnotationValue(TopologyType type, Object value);

    /**
     * Indicates whether this type and at least one of its parent types are time range sensitive - i.e., 
     * have at least one property that is time range sensitive.
     *
     * @return true if at least one of the parent types is time range sensitive
     */
    boolean isTimeRangeSensitive();

    /**
     * Returns the collection of the keywords associated with this type
     * 
     * @return collection of the keywords
     */
    Set<String> getKeywords();

    /**
     * Returns an indication whether this type is a domain-specific (non-base domain)
     * extension of an existing, conceptually equivalent type from the base domain.
     * 
     * @return true for domain specific type extension, false otherwise.
     */
    boolean isDomainRoot();

    /**
     * Gets the default controller property for this type.
     * @return the default controller property followed for most queries based on this type, or
     * null if the type does not have one.
     */
    TopologyProperty getDefaultControllerProperty();
}
