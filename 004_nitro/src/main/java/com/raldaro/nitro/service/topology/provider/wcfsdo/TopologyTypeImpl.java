/*
 * Defines a topology type that is built up while in update mode and then frozen. While updating,
 * addProperty and removeProperty change the local property map, and setAnnotationValue records
 * annotation values. setUpdating(false) runs freezeConfiguration. That step makes the annotation
 * and local maps unmodifiable, merges the supertype chain's properties with the local ones, and
 * derives from them the identity and public lists, the annotation-driven flags, the label property
 * and the keywords. refreshSuperType repeats the merge when the supertype object is replaced, and
 * the proxy type unwraps itself through getTypeImpl so that every chain walk reaches the concrete
 * implementations.
 */
package com.raldaro.nitro.service.topology.provider.wcfsdo;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.topology.InvalidPropertyNameException;
import com.raldaro.nitro.service.topology.TopologyTypeProxy;
import com.raldaro.nitro.service.util.TopologyHelper;
import com.raldaro.wcf.data.wcfdo.Property;
import com.raldaro.wcf.data.wcfdo.SimpleType;
import com.raldaro.wcf.data.wcfdo.Type;
import com.raldaro.wcf.datasource.wcfdo.TypeImpl;
import com.raldaro.wcf.datasupport.wcfdo.TypeSupport;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** 
 * @see TopologyType
 */
public class TopologyTypeImpl extends TypeImpl implements TopologyType {
   private static final LogCategory CAT = LogCategory
         .getInstance( TopologyTypeImpl.class );

   protected long mID;

   protected long mTypeID;

   protected int mVersion;

   protected java.sql.Timestamp mEffectiveStartDate;

   protected java.sql.Timestamp mEffectiveEndDate;
   
   /**
    * addProperty and removeProperty require this to be true, and switching it to false freezes the
    * configuration.
    */
   protected boolean mIsUpdating;

   /**
    * May hold a proxy; code that walks the chain unwraps it through getTypeImpl first.
    */
   protected TopologyType mSuperType;

   /**
    * Holds only the properties declared on this type, in insertion order; buildPropertiesMap
    * merges them with the inherited ones, and the freeze makes this map unmodifiable.
    */
   protected Map<String, TopologyPropertyImpl> mLocalProperties;

   /**
    * Identity properties of the merged map, inherited ones included; the list stays empty until
    * the first freeze or refresh rebuilds it.
    */
   private List<TopologyProperty> mIdentityProperties;

   /**
    * Keyed by annotation type; setAnnotationValue only accepts keys whose type has the Annotation
    * supertype.
    */
   private Map<TopologyType, Object> mAnnotationVals;

   protected boolean mIsTimeRangeSensitive;

   protected TopologyProviderImpl mTopologyProvider;

   protected String mCartridgeName;

   protected String mCartridgeVersion;

   protected String mQualifiedName;

   protected TopologyProperty mLabelProperty;

   protected String mDomainName;

   public TopologyTypeImpl( String namespace, String name,
         Class<?> instanceClass ) {
      setNamespace( namespace );
      setName( name );
      setInstanceClass( instanceClass );

      mLocalProperties = new LinkedHashMap<String, TopologyPropertyImpl>( 4 );
      mIdentityProperties = new ArrayList<TopologyProperty>();
      mAnnotationVals = new HashMap<TopologyType, Object>( 4 );

      // Computed once from the namespace and name set just above; getQualifiedName returns this
      // cached value afterwards.
      mQualifiedName = super.getQualifiedName();
   }

   public String getQualifiedName() {
      return mQualifiedName;
   }

   public Type getSuperType() {
      return mSuperType;
   }

   /**
    * Besides recording the supertype, this recomputes the instance class name, so a type without
    * its own class takes its nearest ancestor's class; a non-TopologyType argument fails the cast.
    */
   public void setSuperType( Type superType ) {
      super.setSuperType( superType );
      mSuperType = (TopologyType) superType;
      setInstanceClassName( getConcreteClass() );
   }

   public void setSuperType( String name ) {
      // A supertype can only be given as an object, because the chain walks need a TopologyType
      // instance.
      throw new UnsupportedOperationException();
   }

   public long getID() {
      return mID;
   }

   public void setID( long id ) {
      mID = id;
   }

   public long getTypeID() {
      return mTypeID;
   }

   public void setTypeID( long id ) {
      mTypeID = id;
   }

   public int getVersion() {
      return mVersion;
   }

   public void setVersion( int version ) {
      mVersion = version;
   }

   public Timestamp getEffectiveStartDate() {
      return mEffectiveStartDate;
   }

   public void setEffectiveStartDate( Timestamp effectiveStartDate ) {
      mEffectiveStartDate = effectiveStartDate;
   }

   public Timestamp getEffectiveEndDate() {
      return mEffectiveEndDate;
   }

   public void setEffectiveEndDate( Timestamp effectiveEndDate ) {
      mEffectiveEndDate = effectiveEndDate;
   }

   public String getCartridgeName() {
      return mCartridgeName;
   }

   public void setCartridgeName( String cartridgeName ) {
      mCartridgeName = cartridgeName;
   }

   public String getCartridgeVersion() {
      return mCartridgeVersion;
   }

   public void setCartridgeVersion( String cartridgeVersion ) {
      mCartridgeVersion = cartridgeVersion;
   }

   /** 
    * @see com.raldaro.wcf.datasource.wcfdo.TypeImpl#findProperty(java.lang.String)
    */
   public Property findProperty( String propertyName ) {
      // Looks only in the base-class properties map and does not search further; after a freeze
      // that map holds the inherited and local properties, keyed by name.
      return properties.get( propertyName );
   }

   public TopologyProperty addProperty( String name, String description,
         TopologyType type, boolean isMany, boolean isContainment,
         boolean isIdentity, String defaultVal, String unitName ) {
      assert type != null : "No type specified.";
      // Fails with IllegalStateException once the type has been frozen.
      checkIsUpdating();

      if ( !TopologyHelper.isValidPropertyName( name ) ) {
         throw new InvalidPropertyNameException( name );
      }

      if ( isContainment && !isMany && !TopologyHelper.hasSuperType( type, "DataObject" ) ) {
         // if this is a contained property with a non-DataObject type and
         // not many cardinality, then it doesn't make any sense to contained
         // it.  Autocorrect this if it occurs.
         CAT.log("containedPrimitiveProperty", new Object[] {getName(), name});
         isContainment = false;
      }
      
      if (!isContainment && TopologyHelper.hasSuperType( type, "Observation")) {
         // Observation properties are always contained.  Correct the error for the user.
         CAT.log("observationPropertyWithoutContainment", new Object[] {getName(), name});
         isContainment = true;
      }
      
      // The flags passed here are the corrected ones, so a contained single-valued primitive is
      // stored as not contained, and an Observation-typed property is stored as contained.
      TopologyPropertyImpl prop = new TopologyPropertyImpl( name, description,
            this, type, isMany, isContainment, isIdentity, defaultVal, unitName );

      // Since the type may not be set yet, we need to set these 
      prop.setTypeName( type.getName() );
      prop.setTypeNamespace( type.getNamespace() );

      // A second property with the same name replaces the first in the local map.
      mLocalProperties.put( name, prop );
      
      // Registers the property with the base type as well; the freeze later rebuilds the merged
      // map from the local maps along the supertype chain.
      addProperty( prop );
      return prop;
   }

   public void removeProperty( String name ) {
      // Only allowed while updating; the name is dropped from both the local and the merged map.
      checkIsUpdating();
      mLocalProperties.remove( name );
      properties.remove( name );
   }

   /**
    * Returns a collections of only the contained properties
    * 
    */
   public Collection<? extends TopologyProperty> getContainedProperties() {
      // Returns the values of the local map, so inherited properties are not included; after the
      // freeze the view cannot be modified.
      return mLocalProperties.values();
   }

   @Override
   public Collection<TopologyProperty> getIdentityProperties() {
      return mIdentityProperties;
   }

   public Set<? extends TopologyType> getAnnotations() {
      return mAnnotationVals.keySet();
   }

   public Object getAnnotationValue( TopologyType annotation ) {
      return mAnnotationVals.get( annotation );
   }

   public void setAnnotationValue( TopologyType annotation, Object value ) {
      // No update-mode check is made here, but after the freeze the map is unmodifiable, so a put
      // throws UnsupportedOperationException.
      if (!TopologyHelper.hasSuperType( annotation, "Annotation" )) {
         CAT.log("typeNotAnnotation", new Object[] {annotation.getName()});
         throw new IllegalArgumentException( "Type not an annotation: "
               + annotation );
      }
      mAnnotationVals.put( annotation, value );
   }

   TopologyProviderImpl getTopologyProvider() {
      return mTopologyProvider;
   }

   void setTopologyProvider( TopologyProviderImpl topologyProvider ) {
      mTopologyProvider = topologyProvider;
   }

   public Set<TopologyProperty> getPropertiesOfType( TopologyType type ) {
      return filterPropertiesByType( getProperties(), type );
   }

   public Set<TopologyProperty> getContainedPropertiesOfType( TopologyType type ) {
      return filterPropertiesByType( getContainedProperties(), type );
   }

   /**
    * Keeps each property whose declared type is the given type or is assignable to it; for
    * example, filtering by a base type also returns properties typed with its subtypes. The result
    * is a HashSet, so the input order is lost.
    */
   private Set<TopologyProperty> filterPropertiesByType(
         Collection< ? extends Property> allProperties, TopologyType type ) {
      Set<TopologyProperty> properties = new HashSet<TopologyProperty>( 4 );
      Iterator<? extends Property> iter = allProperties.iterator();
      while ( iter.hasNext() ) {
         TopologyProperty property = (TopologyProperty) iter.next();
         if ( type.isAssignableFrom( property.getTopologyType() ) ) {
            properties.add( property );
         }
      }
      return properties;
   }

   boolean isUpdating() {
      return mIsUpdating;
   }

   /**
    * Each call with false reruns the whole freeze, including the map wrapping and the keyword
    * collection.
    */
   void setUpdating( boolean isUpdating ) {
      mIsUpdating = isUpdating;
      if ( mIsUpdating == false ) {
         freezeConfiguration();
      }
   }

   void checkIsUpdating() {
      if ( mIsUpdating == false ) {
         throw new IllegalStateException( "Topology Type not in update mode" );
      }
   }

   /**
    * The order of the steps matters: the merged map must be rebuilt before the identity and public
    * lists, and before the label lookup, because all three read it. The local maps of the
    * supertypes are read during the merge, so the supertypes need their properties in place first.
    */
   protected void freezeConfiguration() {
      mAnnotationVals = Collections.unmodifiableMap( mAnnotationVals );

      for ( TopologyPropertyImpl prop : mLocalProperties.values() ) {
         prop.freezeConfiguration();
      }

      mLocalProperties = Collections.unmodifiableMap( mLocalProperties );
      // The map is filled with the supertype properties first. A local property with the same name
      // replaces the inherited value but, being a LinkedHashMap entry, keeps the inherited
      // position.
      properties = buildPropertiesMap( new LinkedHashMap<String, Property>( 4 ) );
      setIdentityProperties();
      setPublicProperties();

      setInstanceClassName( getConcreteClass() );
      extractInterfaceNames();
      // The flags are resolved through TopologyHelper from annotations, and the helper receives
      // this type.
      mIsTimeRangeSensitive = TopologyHelper.getBooleanAnnotationValue( this,
            "TimeRangeSensitive" );
      hiddenInContextTypeList = TopologyHelper.getBooleanAnnotationValue( this,
            "HiddenInContextTypeList" );
      hiddenInQueryTypeList = TopologyHelper.getBooleanAnnotationValue( this,
            "HiddenInQueryTypeList" );
      reloadable = TopologyHelper
            .getBooleanAnnotationValue( this, "IsReloadable" );

      String labelProperty = TopologyHelper.getStringAnnotationValue( this,
            "LabelProperty" );
      if ( labelProperty != null ) {
         mLabelProperty = (TopologyProperty) findProperty( labelProperty );
         if ( mLabelProperty == null ) {
            CAT.log( "labelPropertyNotFound", new Object[] {labelProperty, getName()} );
         }
      }

      // If no label property is specifed, or the indicated one could not
      // be found then use "name"
      if ( mLabelProperty == null ) {
         // The label property may still be null if the type has no property named name.
         mLabelProperty = (TopologyProperty) findProperty( "name" );
      }
      
      setKeywords();
   }

   /**
    * The cartridge name is added first. Then the type itself and each supertype in turn are
    * visited, and from each Keywords annotation list the entries from index 1 onward are added.
    * For example, a list of a, b, c adds b and c, while a one-element list adds nothing.
    */
   private void setKeywords() {
      // Set the cartridge name as the first keyword
      if ( mCartridgeName != null ) {
         addKeyword( mCartridgeName );
      }
      
      TopologyType type = this;
      
      while ( type != null ) {
         // add any keywords to the current type
         @SuppressWarnings ("unchecked")
         List<String> keywords = (List<String>) TopologyHelper.getAnnotationValue( type, "Keywords" );
         if ( keywords != null && keywords.size() > 1 ) {
            for ( int i = 1; i < keywords.size(); i++ ) {
               addKeyword( keywords.get( i ) );
            }
         }

         type = (TopologyType) type.getSuperType();
      }
   }

   /**
    * Reads only this type's own annotation map, matching annotation types by the name
    * ImplementedInterfaces, and appends every list found.
    */
   protected void extractInterfaceNames() {
      interfaceNames = new ArrayList<String>();
      for ( Map.Entry<TopologyType, Object>  entry : mAnnotationVals.entrySet() ) {
         if ( entry.getKey().getName().equals( "ImplementedInterfaces" ) ) {
            @SuppressWarnings ("unchecked")
            List<String> interfaces = (List<String>) entry.getValue();
            if ( interfaces != null ) {
               interfaceNames.addAll( interfaces );
            }
         }
      }
   }

   /**
    * Replaces only the typed supertype field; the base-class supertype and the instance class name
    * are left unchanged. The rebuild is locked on the class, so rebuilds on all instances run one
    * at a time. The label property, keywords and interface names are not recomputed here.
    */
   void refreshSuperType( TopologyType superType ) {
      mSuperType = superType;
      synchronized ( TopologyTypeImpl.class ) {
         properties = buildPropertiesMap( new LinkedHashMap<String, Property>( 4 ) );
         setIdentityProperties();
         setPublicProperties();
      }
      
      mIsTimeRangeSensitive = TopologyHelper.getBooleanAnnotationValue( this,
            "TimeRangeSensitive" );
      hiddenInContextTypeList = TopologyHelper.getBooleanAnnotationValue( this,
            "HiddenInContextTypeList" );
      hiddenInQueryTypeList = TopologyHelper.getBooleanAnnotationValue( this,
            "HiddenInQueryTypeList" );
      reloadable = TopologyHelper
            .getBooleanAnnotationValue( this, "IsReloadable" );
   }

   /**
    * Builds the property map from the super type's properties followed
    * by this type's local properties, so that the java property structure
    * matches what is in the topology model.
    * 
    * @param allProperties
    *          the property HashMap to build the properties out of.
    * @return the Map of properties in case the superType is null.
    *         Exists for recursive calls from superType.
    */
   protected Map< String, Property > buildPropertiesMap(Map<String, Property> allProperties) {
      // Recurses up the chain so that ancestors are added first. For example, if the supertype has
      // id and name and this type declares name and size, the order is id, name, size, with name
      // bound to the local property.
      TopologyTypeImpl superType = getTypeImpl( mSuperType );
      if (superType != null) {
         superType.buildPropertiesMap(allProperties);
      }
      
      Iterator<TopologyPropertyImpl> iterator = mLocalProperties.values().iterator();
      while (iterator.hasNext()) {
         TopologyProperty prop = iterator.next();
         allProperties.put(prop.getName(), prop);
      }
      return allProperties;
   }

   /**
    * Keeps the order of the merged map, so inherited identity properties come before local ones.
    */
   private void setIdentityProperties() {
      List< TopologyProperty > identityProps = new ArrayList< TopologyProperty >();
      for ( Map.Entry<String, Property> entry : properties.entrySet() ) {
         TopologyProperty prop = (TopologyProperty) entry.getValue();
         if ( prop.isIdentity() ) {
            identityProps.add( prop );
         }
      }

      mIdentityProperties = identityProps;
   }

   /**
    * Rebuilt from the merged map, leaving out every property that reports itself as private.
    */
   private void setPublicProperties() {
      publicProperties = new LinkedHashMap< String, Property >( 4 );

      for( Map.Entry<String, Property> entry : properties.entrySet()) {
         if ( !entry.getValue().isPrivate() ) {
            publicProperties.put( entry.getKey(), entry.getValue() );
         }
      }
   }

   /**
    * Uses this type's own class name if it has one; otherwise it takes the nearest ancestor's. The
    * result is null when no type in the chain has a class name.
    */
   private String getConcreteClass() {
      String className = getInstanceClassName();
      if ( className == null ) {
         TopologyTypeImpl superType = getTypeImpl( mSuperType );
         if ( superType != null ) {
            className = superType.getConcreteClass();
         }
      }
      
      return className;
   }

   /**
    * Unwraps one level of proxy. A null argument gives null, and any other TopologyType that is
    * not an implementation fails the cast.
    */
   protected static TopologyTypeImpl getTypeImpl( TopologyType type ) {
      if ( type instanceof TopologyTypeProxy ) {
         return (TopologyTypeImpl) ( (TopologyTypeProxy) type ).getType();
      }
      return (TopologyTypeImpl) type;
   }

   @Override
   public boolean isAssignableFrom( SimpleType type ) {
      return TypeSupport.isAssignableFrom( this, type );
   }

   protected String getLocalizedValue( Locale locale, String key,
         String defaultValue ) {
      // Needs setTopologyProvider to have been called; the second argument, which carries no
      // property, is passed as null.
      return mTopologyProvider.localizeValue( this, null, locale, key, defaultValue );
   }

   public boolean isTimeRangeSensitive() {
      return mIsTimeRangeSensitive;
   }

   public int getWeight() {
      // Returns 0 when there is no SortWeight annotation; intValue truncates fractional values.
      Number weight = TopologyHelper.getNumericAnnotationValue( this, "SortWeight" );
      return weight != null ? weight.intValue() : 0;
   }

   protected TopologyProperty getLabelProperty() {
      return mLabelProperty;
   }

   public String toString() {
      // Produces a text such as ns:Host:3, made of the namespace, the name and the version.
      return namespace + ":" + name + ":" + mVersion;
   }

   public String getDomainName() {
      return mDomainName;
   }

   public void setDomainName(String name) {
      mDomainName = name;
   }

   /**
    * The types of this provider carry no domain-root flag: none is a domain-specific extension
    * of a base-domain type.
    */
   public boolean isDomainRoot() {
      return false;
   }

   /**
    * The types of this provider define no default controller property.
    */
   public TopologyProperty getDefaultControllerProperty() {
      return null;
   }
}
