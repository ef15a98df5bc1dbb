/*
 * Holds the mapping for one column: which column, the expression or observation property that
 * feeds it, the aggregation, alias, units and whether it is an identity column. It keeps a back
 * reference to its GroupingPolicy, which GroupingPolicyImpl sets whenever it adopts the mapping.
 * Every setter except setManaged calls checkNotManaged, so once the mapping is marked managed any
 * edit throws IllegalStateException until it is unmarked. For XML, JiBX creates instances through
 * the static factory and fills them from attributes; marshalling writes only the attributes that
 * hold a non-default value.
 */
package com.raldaro.nitro.service.persistence.config.impl;

import com.raldaro.nitro.service.sl.interfaces.persistence.config.ColumnMapping;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.GroupingPolicy;
import com.raldaro.nitro.service.sl.jibx.EnumType;
import com.raldaro.nitro.util.annotation.Hibernated;

import java.io.Serializable;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.UnrecoverableException;
import org.jibx.runtime.Utility;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Holds mapping information for an individual column
 */

@Hibernated	
public class ColumnMappingImpl implements ColumnMapping, Serializable, IUnmarshallable, IMarshallable {
	private static final long	serialVersionUID	= 7701495072632854079L;

	/**
	 * Private identifier; subclasses and the owning policy change it only through setID, which
	 * applies the managed check.
	 */
	private String							mID;
		
	/**
	 * Back reference to the owning policy; it is not read or written by the XML methods and is
	 * filled in by the policy after unmarshalling.
	 */
	protected GroupingPolicy mGroupingPolicy;
	protected String							mColumnName;
	protected String							mExpression;
	protected String							mObservationProperty;
	protected Aggregation					mAggregation;
	protected String							mObservationAlias;
	protected String							mUnitsName;
	protected boolean							mIsIdentity;
	
	/**
	 * Transient, so a Java-deserialized copy starts with false, which means not managed and
	 * editable.
	 */
	protected transient boolean				mIsManaged;
	public static final String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";
	
	protected ColumnMappingImpl() {
		mID = null;
	}
	
	protected ColumnMappingImpl( String id ) {
		mID = id;
	}
	
	@Override
	public String getId() {
		return mID;
	}
	
	/**
	 * Used by GroupingPolicyImpl.clearVersioningInfo to null the identifier, which throws if this
	 * mapping is still managed.
	 */
	protected void setID(String value) {
		checkNotManaged();
		mID = value;
	}
	
	@Override
	public String getColumnName() {
	  return mColumnName;
	}
	
	@Override
	public void setColumnName(String columnName) {
		checkNotManaged();
		mColumnName = columnName;
	}
	
	@Override
	public String getExpression() {
	  return mExpression;
	}
	@Override
	public void setExpression(String observationExpression) {
		checkNotManaged();
		mExpression = observationExpression;
	}
	
	
	@Override
	public String getObservationProperty() {
	  return mObservationProperty;
	}
	@Override
	public void setObservationProperty(String observationProperty) {
		checkNotManaged();
		mObservationProperty = observationProperty;
	}
	
	@Override
	public Aggregation getAggregation() {
	  return mAggregation;
	}
	@Override
	public void setAggregation(Aggregation aggregation) {
		checkNotManaged();
		mAggregation = aggregation;
	}
	
	@Override
	public String getObservationAlias() {
	  return mObservationAlias;
	}
	@Override
	public void setObservationAlias(String observationAlias) {
		checkNotManaged();
		mObservationAlias = observationAlias;
	}
	
	@Override
	public String getUnitsName() {
	  return mUnitsName;
	}
	@Override
	public void setUnitsName(String unitsName) {
		checkNotManaged();
		mUnitsName = unitsName;
	}
	
	@Override
	public boolean isIdentity() {
	  return mIsIdentity;
	}
	@Override
	public void setIdentity(boolean isIdentity) {
		checkNotManaged();
		mIsIdentity = isIdentity;
	}
	
	@Override
	public GroupingPolicy getGroupingPolicy() {
		return mGroupingPolicy;
	}
	
	@Override
	public void setGroupingPolicy(GroupingPolicy groupingPolicy) {
		checkNotManaged();
		mGroupingPolicy = groupingPolicy;
	}
	
	public boolean isManaged() {
		return mIsManaged;
  }

  /**
   * Has no managed check, so this is the one call that can unlock a managed mapping again.
   */
  public void setManaged(boolean isManaged) {
		mIsManaged = isManaged;
  }
	
	
	/**
	 * Guard shared by all mutators; it throws before the field is touched, so a rejected edit
	 * leaves the object unchanged.
	 */
	protected void checkNotManaged() {
	  if (mIsManaged) {
	  	throw new IllegalStateException("Attempting to update a managed object.");
	  }
  }

	public static ColumnMappingImpl JiBX_MonitoringPolicies_newinstance_1_0( UnmarshallingContext ctx )
			throws JiBXException {
		return new ColumnMappingImpl();
	}

	/**
	 * Reads every attribute straight into the fields, bypassing the setters and their managed
	 * check. Missing text attributes become null, and a missing is-identity becomes false. The
	 * aggregation text is converted to the enum by EnumType.
	 */
	public final ColumnMappingImpl JiBX_MonitoringPolicies_unmarshalAttr_1_0( UnmarshallingContext ctx )
			throws JiBXException {
		try {
			ctx.pushTrackedObject( this );
			mID = ctx.attributeText( null, "id", null );
			mColumnName = ctx.attributeText( null, "column-name", null );
			mExpression = ctx.attributeText( null, "expression", null );
			mObservationProperty = ctx.attributeText( null, "observation-property", null );
			mAggregation = EnumType.deserializeColumnMappingAggregation( ctx.attributeText( null, "aggregation", null ) );
			mObservationAlias = ctx.attributeText( null, "observation-alias", null );
			mUnitsName = ctx.attributeText( null, "units-name", null );
			mIsIdentity = ctx.attributeBoolean( null, "is-identity", false );
			ctx.popObject();
			return this;
		} catch ( UnrecoverableException e ) {
			// Wraps the unchecked JiBX error in a JiBXException carrying the parser position, so a
			// malformed document reports where it failed.
			throw new JiBXException( "Error while unmarshalling " + ctx.buildPositionString(), e );
		}
	}

	public void unmarshal( IUnmarshallingContext ctx ) throws JiBXException {
		// Index 112 matches JiBX_getIndex and selects the handler for the column-mapping-impl
		// element.
		ctx.getUnmarshaller( 112 ).unmarshal( this, ctx );
	}

	public final void JiBX_MonitoringPolicies_marshalAttr_1_0( MarshallingContext ctx ) throws JiBXException {
		ctx.pushObject( this );
		MarshallingContext mctx = ctx;
		if ( mID != null ) {
			mctx = mctx.attribute( 0, "id", mID );
		}
		if ( mColumnName != null ) {
			mctx = mctx.attribute( 0, "column-name", mColumnName );
		}
		if ( mExpression != null ) {
			mctx = mctx.attribute( 0, "expression", mExpression );
		}
		if ( mObservationProperty != null ) {
			mctx = mctx.attribute( 0, "observation-property", mObservationProperty );
		}
		if ( mAggregation != null ) {
			// The enum is written through EnumType.serializeEnum, the counterpart of the
			// deserializer used when reading.
			mctx = mctx.attribute( 0, "aggregation", EnumType.serializeEnum( (Enum) mAggregation ) );
		}
		if ( mObservationAlias != null ) {
			mctx = mctx.attribute( 0, "observation-alias", mObservationAlias );
		}
		if ( mUnitsName != null ) {
			mctx = mctx.attribute( 0, "units-name", mUnitsName );
		}
		// is-identity is written only when true; reading then falls back to the default false, so
		// false also survives the round trip.
		if ( mIsIdentity ) {
			mctx.attribute( 0, "is-identity", Utility.serializeBoolean( mIsIdentity ) );
		}
		ctx.popObject();
	}

	public void marshal( IMarshallingContext ctx ) throws JiBXException {
		ctx.getMarshaller( 112, "com.raldaro.nitro.service.persistence.config.impl.ColumnMappingImpl" ).marshal( this, ctx );
	}

	public int JiBX_getIndex() {
		return 112;
	}

}
