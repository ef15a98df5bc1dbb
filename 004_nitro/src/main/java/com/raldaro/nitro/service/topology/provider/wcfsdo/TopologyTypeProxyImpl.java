/*
 * Gives a stable handle to a topology type implementation, and that implementation can be swapped
 * for a newer version without replacing the handle. Every read delegates to the current
 * implementation held in an AtomicReference. Every setter and structural change throws
 * UnsupportedOperationException, except setDomainName, which is forwarded. refresh installs a
 * newer delegate through a compare-and-set loop, so threads reading through the proxy see either
 * the old or the new delegate.
 */
package com.raldaro.nitro.service.topology.provider.wcfsdo;

import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.topology.TopologyTypeProxy;
import com.raldaro.wcf.data.wcfdo.Property;
import com.raldaro.wcf.data.wcfdo.SimpleType;
import com.raldaro.wcf.data.wcfdo.Type;
import com.raldaro.wcf.datasource.wcfdo.TypeImpl;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

public class TopologyTypeProxyImpl extends TypeImpl implements
      TopologyTypeProxy {
   /**
    * Always holds an unwrapped implementation, which is what lets getTypeImpl in the other class
    * strip a proxy in a single step.
    */
   protected AtomicReference<TopologyTypeImpl> mType;

   public TopologyTypeProxyImpl( TopologyType type ) {
      // Unwrapping here stops proxies from wrapping proxies. The name and namespace are also
      // stored in the base-class fields, but the getters below ask the delegate.
      mType = new AtomicReference<TopologyTypeImpl>(
            TopologyTypeImpl.getTypeImpl( type ) );
      name = type.getName();
      namespace = type.getNamespace();
   }

   public TopologyType getType() {
      return (TopologyType) mType.get();
   }

   public void setType( TopologyType type ) {
      mType.set( TopologyTypeImpl.getTypeImpl( type ) );
   }

   /**
    * Swaps the delegate only when the new version is higher. For example, if the current version
    * is 3, refreshing with version 5 installs it, and a later refresh with version 4 changes
    * nothing. If another thread swaps the delegate between the read and the compare-and-set, the
    * loop reads again and compares against the newer value.
    */
   public void refresh( TopologyType type ) { 
      TopologyTypeImpl newDelegate = TopologyTypeImpl.getTypeImpl( type );
      boolean isRefreshed = false;
      do {
         TopologyTypeImpl oldDelegate = mType.get();
         // A null argument, or a delegate that is not an implementation, fails here or in the
         // unwrap above.
         if ( oldDelegate.getVersion() < newDelegate.getVersion() ) {
            isRefreshed = mType.compareAndSet( oldDelegate, newDelegate );
         } else {
            isRefreshed = true;
         }
      } while ( isRefreshed == false );
   }

   public TopologyProperty addProperty( String name, String description,
         TopologyType type, boolean isMany, boolean isContainment,
         boolean isIdentity, String defaultValue, String unitName ) {
      // The proxy is read-only for structure; changes must go to the implementation while it is in
      // update mode.
      throw new UnsupportedOperationException( "Cannot update via proxy." );
   }

   public Collection<? extends TopologyProperty> getContainedProperties() {
      // Each getter calls getType again, so consecutive calls may reach different delegates if a
      // refresh happens in between.
      return getType().getContainedProperties();
   }

   public Timestamp getEffectiveEndDate() {
      return getType().getEffectiveEndDate();
   }

   public Timestamp getEffectiveStartDate() {
      return getType().getEffectiveStartDate();
   }

   public long getID() {
      return getType().getID();
   }

   public Class getInstanceClass() {
      return getType().getInstanceClass();
   }

   public String getName() {
      return getType().getName();
   }

   public Collection<Property> getProperties() {
      return getType().getProperties();
   }

   public Property getProperty( String name ) {
      // The cast narrows the delegate's result to the base Property type.
      return (Property) getType().getProperty( name );
   }

   public Type getSuperType() {
      return (Type) getType().getSuperType();
   }

   public long getTypeID() {
      return getType().getTypeID();
   }

   public String getNamespace() {
      return getType().getNamespace();
   }

   public int getVersion() {
      return getType().getVersion();
   }

   public String getCartridgeName() {
      return getType().getCartridgeName();
   }

   public String getCartridgeVersion() {
      return getType().getCartridgeVersion();
   }

   public void setCartridgeName( String cartridgeName ) {
      throw new UnsupportedOperationException( "Cannot update via proxy." );
   }

   public void setCartridgeVersion( String cartridgeVersion ) {
      throw new UnsupportedOperationException( "Cannot update via proxy." );
   }

   public void removeProperty( String name ) {
      throw new UnsupportedOperationException( "Cannot update via proxy." );
   }

   public void setEffectiveEndDate( Timestamp effectiveEndDate ) {
      throw new UnsupportedOperationException( "Cannot update via proxy." );
   }

   public void setEffectiveStartDate( Timestamp effectiveStartDate ) {
      throw new UnsupportedOperationException( "Cannot update via proxy." );
   }

   public void setID( long id ) {
      throw new UnsupportedOperationException( "Cannot update via proxy." );
   }

   public void setInstanceClassName( String className ) {
      throw new UnsupportedOperationException( "Cannot update via proxy." );
   }

   public void setSuperType( Type superType ) {
      throw new UnsupportedOperationException( "Cannot update via proxy." );
   }

   public void setTypeID( long id ) {
      throw new UnsupportedOperationException( "Cannot update via proxy." );
   }

   public void setVersion( int version ) {
      throw new UnsupportedOperationException( "Cannot update via proxy." );
   }

   public Set<TopologyProperty> getPropertiesOfType( TopologyType type ) {
      return getType().getPropertiesOfType( type );
   }

   public Set<TopologyProperty> getContainedPropertiesOfType( TopologyType type ) {
      return getType().getContainedPropertiesOfType( type );
   }

   public Collection<TopologyProperty> getIdentityProperties() {
      return getType().getIdentityProperties();
   }

   public Collection<Property> getPublicProperties() {
      return getType().getPublicProperties();
   }

   public Set< ? extends TopologyType> getAnnotations() {
      return getType().getAnnotations();
   }

   public Object getAnnotationValue( TopologyType annotation ) {
      return getType().getAnnotationValue( annotation );
   }

   public void setAnnotationValue( TopologyType annotation, Object value ) {
      throw new UnsupportedOperationException( "Cannot update via proxy." );
   }

   public boolean isAssignableFrom( SimpleType type ) {
      return getType().isAssignableFrom( type );
   }

   public String getDescription( Locale locale ) {
      return getType().getDescription( locale ); 
   }

   public String getName( Locale locale ) {
      return getType().getName( locale );
   }

   public boolean isHiddenInContextTypeList() {
      return getType().isHiddenInContextTypeList();
   }

   public boolean isHiddenInQueryTypeList() {
      return getType().isHiddenInQueryTypeList();
   }

   public boolean isReloadable() {
      return getType().isReloadable();
   }

   public void addProperty( Property property ) {
      throw new UnsupportedOperationException( "Cannot update via proxy." );
   }

   public boolean isComparable() {
      return getType().isComparable();
   }

   @Override
   public Property findProperty( String propertyName ) {
      return getType().findProperty( propertyName );
   }

   public Collection<Type> getInterfaces() {
      return getType().getInterfaces();
   }

   @Override
   public String getQualifiedName() {
      return getType().getQualifiedName();
   }

   public void setName( String name ) {
      throw new UnsupportedOperationException( "Cannot update via proxy." );
   }
   
   public void setSuperType( String name ) {
      throw new UnsupportedOperationException( "Cannot update via proxy." );
   }

   protected String getLocalizedValue( Locale locale, String key, String defaultValue ) {
      // Casting to the implementation gives access to its protected localization method, which is
      // reachable because both classes share a package.
      return ( (TopologyTypeImpl) getType() ).getLocalizedValue( locale, key, defaultValue );
   }

   public boolean isTimeRangeSensitive() {
      return getType().isTimeRangeSensitive();
   }

   public boolean isEnum() {
      return getType().isEnum();
   }

   public int getWeight() {
      return getType().getWeight();
   }

   @Override
   public Set<String> getKeywords() {
     return getType().getKeywords();
   }

   public String getDomainName() {
     return getType().getDomainName();
   }

   public void setDomainName(String name) {
     // The value is stored on the current delegate, so a later refresh to a new delegate changes
     // what getDomainName returns.
     getType().setDomainName(name);
   }

   public boolean isDomainRoot() {
     return getType().isDomainRoot();
   }

   public TopologyProperty getDefaultControllerProperty() {
     return getType().getDefaultControllerProperty();
   }

   public String toString() {
      // Delegates, so the text shows the current delegate's version.
      return getType().toString();
   }
}
