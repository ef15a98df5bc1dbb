/*
 * Defines how observation data is grouped for persistence: the target schema and table, scoping
 * and conditional expressions, a discriminator, a period, and the set of column mappings. Mappings
 * added through addColumnMapping or setColumnMappingsSet get this policy as their parent. A
 * transient name-to-mapping map serves getColumnMapping and is refilled from the set before each
 * lookup. setManaged locks or unlocks the policy and all of its mappings together, and the setters
 * here throw through the inherited checkNotManaged while it is locked. For XML, attributes are
 * handled by the unmarshalAttr and marshalAttr methods, and the mappings are handled by a separate
 * column-mappings child element.
 */
package com.raldaro.nitro.service.persistence.config.impl;

import com.raldaro.nitro.service.cartridge.api.JiBX_MungeAdapter;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.ColumnMapping;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.GroupingPolicy;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.Utility;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Defines how Observation data is grouped for persistence.
 */
public class GroupingPolicyImpl extends PersistencePolicyImpl implements GroupingPolicy, IUnmarshallable, IMarshallable {

	private static final long				serialVersionUID			= 5353881852484781763L;
	
	protected String						mSchemaID;
	protected String						mTableName;
	protected String						mScopingExpression;
	protected long							mPeriod;
	protected String						mDiscriminator;
	protected String						mConditionalExprression;
	/**
	 * A hash set of mappings; ColumnMappingImpl does not override equals, so two such mappings for
	 * the same column name both stay in the set.
	 */
	protected Set<ColumnMapping>			mColumnMappings 			= new HashSet<ColumnMapping>( 4 );
	/**
	 * Lookup by column name, built from mColumnMappings. It is transient, so after Java
	 * deserialization it is null until the next getColumnMapping or setColumnMappingsSet rebuilds
	 * it.
	 */
	protected transient Map<String, ColumnMapping>	mMappings;								
	public static final String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";
	
	protected GroupingPolicyImpl() {
	}

	protected GroupingPolicyImpl( String value ) {
		super( value );		
	}

	@Override
	public String getName() {
		return super.getName();
	}

	@Override
	public void setName(String name) {
		super.setName(name);
	}

	@Override
  public String getSchemaID() {
		return mSchemaID;
  }

	@Override
  public void setSchemaID(String value) {
		checkNotManaged();
	  mSchemaID = value;
  }

  public String getTableName() {
    return mTableName;
  }

  public void setTableName(String value) {
  	checkNotManaged();
	  this.mTableName = value;
  }

	@Override
	public String getScopingExpression() {
	  return this.mScopingExpression;
	}

	@Override
	public void setScopingExpression(String scopingExpression) {
		checkNotManaged();
	  this.mScopingExpression = scopingExpression;
	}

	@Override
	public long getPeriod() {
		return mPeriod;
	}

	@Override
	public void setPeriod(long period) {
		checkNotManaged();
		mPeriod = period;
	}

	@Override
	public String getDiscriminator() {
	  return mDiscriminator;
	}

	@Override
	public void setDiscriminator(String discriminator) {
		checkNotManaged();
		mDiscriminator = discriminator;
	}

	@Override
	public String getConditionalExpression() {
	  return mConditionalExprression;
	}

	@Override
	public void setConditionalExpression(String conditionalExprression) {
		checkNotManaged();
		mConditionalExprression = conditionalExprression;
	}

	@Override
	public Set<ColumnMapping> getColumnMappings() {
	  // Returns the backing set itself, unlike getColumnMappingsSet, which returns a copy.
	  return mColumnMappings;
	}

	@Override
	public void addColumnMapping(ColumnMapping columnMapping) {
		checkNotManaged();
	  mColumnMappings.add(columnMapping);
	  // The parent link is set after the add, and ColumnMappingImpl.setGroupingPolicy throws if
	  // the mapping is already managed.
	  columnMapping.setGroupingPolicy( this );
	}
	
	@Override
	public ColumnMapping getColumnMapping(String columnName) {
		// Refills the existing map from the set on every call, so new mappings become visible.
		// Entries are only put, never removed, and when two mappings share a column name the one
		// iterated last wins.
		mMappings = setMappings( mMappings );
		
		return mMappings.get( columnName );
	}

	/**
	 * If isManaged, all columnMappings will be unmodifiable.
	 * @param	isManaged	toggle managed state for this object and its ColumnMappings
	 */
	@Override
	public void setManaged( boolean isManaged ) {
	  // Every mapping is cast to ColumnMappingImpl, so the set is expected to hold only that type.
	  super.setManaged( isManaged );
	  
	  for ( ColumnMapping colMapping: mColumnMappings ) {
	  	((ColumnMappingImpl) colMapping).setManaged( isManaged );	  	
	  }
  }

	/**
	 * Returns a copy of the column mappings as a set.
	 */
	protected HashSet getColumnMappingsSet() {
		HashSet<ColumnMapping> columnMappingsSet = new HashSet<ColumnMapping>( 4 );

	  // A shallow copy: the set is new, but the mappings in it are the same objects.
	  columnMappingsSet.addAll(this.mColumnMappings);
	  
	  return columnMappingsSet;
	 }

	/**
	 * Adds the given mappings, setting this policy as their parent, and rebuilds the lookup map.
	 */
	@SuppressWarnings("rawtypes")
  protected void setColumnMappingsSet(HashSet columnMappings)  {
		Iterator cm = columnMappings.iterator();
		ColumnMapping columnMapping;

		while (cm.hasNext()) {
		  columnMapping = (ColumnMapping)cm.next();
		  mColumnMappings.add(columnMapping);
		  columnMapping.setGroupingPolicy(this);
		}
		
		// Passing null builds a fresh map, discarding any entries left from earlier lookups.
		mMappings = setMappings( null );
	}
	
	private Map<String, ColumnMapping> setMappings( Map<String, ColumnMapping> mappings ) {
		mappings = mappings == null ? new HashMap<String, ColumnMapping>( 4 ) : mappings;		
		
	  for ( ColumnMapping mapping: mColumnMappings ) {
	  	mappings.put( mapping.getColumnName(), mapping );	  	
	  }
	  
	  return mappings;
  }
	
  /**
   * Clears any internal versioning info that was maintained,
   * including that of the column mappings.
   */
  @Override
  public void clearVersioningInfo() {
  	super.clearVersioningInfo();
  	
  	// setID applies the managed check, so this needs the mappings unmanaged or it throws
  	// IllegalStateException.
  	for (ColumnMapping colMapping : this.getColumnMappings()) {
			((ColumnMappingImpl)colMapping).setID(null);
		}
  }

	public static GroupingPolicyImpl JiBX_MonitoringPolicies_newinstance_5_0( UnmarshallingContext ctx )
			throws JiBXException {
		return new GroupingPolicyImpl();
	}

	public final GroupingPolicyImpl JiBX_MonitoringPolicies_unmarshalAttr_5_0( UnmarshallingContext ctx )
			throws JiBXException {
		ctx.pushTrackedObject( this );
		// Inherited attributes are read first, in the same order the marshal side writes them,
		// then this class's own attributes.
		super.JiBX_MonitoringPolicies_unmarshalAttr_4_0( ctx );
		super.JiBX_MonitoringPolicies_unmarshalAttr_1_0( ctx );
		mScopingExpression = ctx.attributeText( null, "scoping-expression", null );
		// A missing period becomes 0, which matches the marshal side omitting a zero period.
		mPeriod = ctx.attributeLong( null, "period", 0L );
		mDiscriminator = ctx.attributeText( null, "discriminator", null );
		mConditionalExprression = ctx.attributeText( null, "conditional-expression", null );
		mSchemaID = ctx.attributeText( null, "schema", null );
		mTableName = ctx.attributeText( null, "table-name", null );
		ctx.popObject();
		return this;
	}

	public final GroupingPolicyImpl JiBX_MonitoringPolicies_unmarshal_5_0( UnmarshallingContext ctx )
			throws JiBXException {
		ctx.pushObject( this );
		ctx.parsePastStartTag( null, "column-mappings" );
		// The adapter receives a copy of the current mappings. Whatever set it returns goes
		// through setColumnMappingsSet, which re-adds the mappings, makes this policy their parent
		// and rebuilds the lookup map.
		HashSet columnMappingsSet = getColumnMappingsSet();
		if ( columnMappingsSet == null ) {
			columnMappingsSet = JiBX_MungeAdapter.JiBX_MonitoringPolicies_newinstance_1_13( ctx );
		}
		setColumnMappingsSet( JiBX_MungeAdapter.JiBX_MonitoringPolicies_unmarshal_1_18( columnMappingsSet, ctx ) );
		ctx.parsePastCurrentEndTag( null, "column-mappings" );
		ctx.popObject();
		return this;
	}

	public void unmarshal( IUnmarshallingContext ctx ) throws JiBXException {
		// Index 98 matches JiBX_getIndex and selects the handler bound to this class.
		ctx.getUnmarshaller( 98 ).unmarshal( this, ctx );
	}

	public final void JiBX_MonitoringPolicies_marshalAttr_5_0( MarshallingContext ctx ) throws JiBXException {
		ctx.pushObject( this );
		MarshallingContext mctx = ctx;
		super.JiBX_MonitoringPolicies_marshalAttr_4_0( ctx );
		super.JiBX_MonitoringPolicies_marshalAttr_1_0( ctx );
		if ( mScopingExpression != null ) {
			mctx = mctx.attribute( 0, "scoping-expression", mScopingExpression );
		}
		// Zero is treated as unset and is not written, for example a period of 0 produces no
		// period attribute.
		if ( mPeriod != 0L ) {
			mctx = mctx.attribute( 0, "period", Utility.serializeLong( mPeriod ) );
		}
		if ( mDiscriminator != null ) {
			mctx = mctx.attribute( 0, "discriminator", mDiscriminator );
		}
		if ( mConditionalExprression != null ) {
			mctx = mctx.attribute( 0, "conditional-expression", mConditionalExprression );
		}
		if ( mSchemaID != null ) {
			mctx = mctx.attribute( 0, "schema", mSchemaID );
		}
		if ( mTableName != null ) {
			mctx.attribute( 0, "table-name", mTableName );
		}
		ctx.popObject();
	}

	public final void JiBX_MonitoringPolicies_marshal_5_0( MarshallingContext ctx ) throws JiBXException {
		ctx.pushObject( this );
		ctx.startTag( 0, "column-mappings" );
		// Marshals a copy of the mappings rather than the live set.
		JiBX_MungeAdapter.JiBX_MonitoringPolicies_marshal_1_22( getColumnMappingsSet(), ctx );
		ctx.endTag( 0, "column-mappings" );
		ctx.popObject();
	}

	public void marshal( IMarshallingContext ctx ) throws JiBXException {
		ctx.getMarshaller( 98, "com.raldaro.nitro.service.persistence.config.impl.GroupingPolicyImpl" ).marshal( this, ctx );
	}

	public int JiBX_getIndex() {
		return 98;
	}
}
