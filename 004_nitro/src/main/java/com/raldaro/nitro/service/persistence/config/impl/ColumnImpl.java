/*
 * Describes one table column as a view with an owning Table, an SQL expression and an aggregation
 * function name, and binds it to XML for JiBX. Setters go through the inherited checkNotManaged
 * guard, so a column can only be edited while it is not managed. For XML, unmarshal and marshal
 * look up the handler registered under index 110, and that handler calls the unmarshalAttr and
 * marshalAttr methods here. Those methods read and write the superclass attributes first and then
 * this class's own two attributes, so both directions use the same attribute order.
 */
package com.raldaro.nitro.service.persistence.config.impl;

import com.raldaro.nitro.service.sl.interfaces.persistence.config.Column;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.Table;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class ColumnImpl extends ViewImpl implements Column, IUnmarshallable, IMarshallable {

	/**
	 * Owning table; toString reads its name, so the column prints as "Column: table.name".
	 */
	protected Table			mTable;
	protected String		mSQLExpression;
	protected String		mAggregationFunction;
	/**
	 * Lists the JiBX binding factory this class is bound through.
	 */
	public static final String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";

	/**
	 * No-argument constructor used by the JiBX factory method, which creates an empty column that
	 * is then filled from attributes.
	 */
	protected ColumnImpl() {
	}

	protected ColumnImpl( String id ) {
		super( id, null );
	}

	@Override
	public Table getTable() {
	  return this.mTable;
	}

	@Override
	public void setTable( Table value ) {
		checkNotManaged();
	  this.mTable = value;
	}

	@Override
	public String getName() {
	  return super.getName();
	}

	@Override
	public void setName( String value ) {
		checkNotManaged();
	  // Writes the inherited mName field directly after the managed check, while getName reads it
	  // back through the superclass.
	  this.mName = value;
	}

	@Override
	public String getSqlExpression() {
	  return this.mSQLExpression;
	}

	@Override
	public void setSqlExpression(String sqlExpression) {
		checkNotManaged();
		this.mSQLExpression = sqlExpression;
	}

	@Override
	public String getAggregationFunction() {
	  return this.mAggregationFunction;
	}

	@Override
	public void setAggregationFunction(String AggregationFunction) {
		checkNotManaged();
		this.mAggregationFunction = AggregationFunction;
	}

  @Override
	public String toString() {
	  return "Column: " + mTable.getName() + "." + mName;
  }

  /**
   * Clears any internal versioning info that was maintained.
   */
  public void clearVersioningInfo() {
		// Only the inherited identifier is cleared; table, name, expression and aggregation stay
		// as they are.
		mID = null;
  }

	public static ColumnImpl JiBX_MonitoringPolicies_newinstance_2_0( UnmarshallingContext ctx ) throws JiBXException {
		return new ColumnImpl();
	}

	/**
	 * The object is pushed as tracked while the inherited attributes and then sql-expression and
	 * aggregation-function are read. An attribute missing from the XML leaves its field null, and
	 * the fields are assigned directly, so the managed check is not applied here.
	 */
	public final ColumnImpl JiBX_MonitoringPolicies_unmarshalAttr_2_0( UnmarshallingContext ctx ) throws JiBXException {
		ctx.pushTrackedObject( this );
		super.JiBX_MonitoringPolicies_unmarshalAttr_1_0( ctx );
		this.mSQLExpression = ctx.attributeText( null, "sql-expression", null );
		this.mAggregationFunction = ctx.attributeText( null, "aggregation-function", null );
		ctx.popObject();
		return this;
	}

	public void unmarshal( IUnmarshallingContext ctx ) throws JiBXException {
		// Index 110 is the same value JiBX_getIndex returns, and it selects the handler that reads
		// the column-impl element.
		ctx.getUnmarshaller( 110 ).unmarshal( this, ctx );
	}

	public final void JiBX_MonitoringPolicies_marshalAttr_2_0( MarshallingContext ctx ) throws JiBXException {
		ctx.pushObject( this );
		MarshallingContext mctx = ctx;
		super.JiBX_MonitoringPolicies_marshalAttr_1_0( ctx );
		// Null attributes are not written at all, so reading the XML back turns an omitted
		// attribute into null again, keeping the round trip exact.
		if ( this.mSQLExpression != null ) {
			mctx = mctx.attribute( 0, "sql-expression", this.mSQLExpression );
		}
		if ( this.mAggregationFunction != null ) {
			mctx.attribute( 0, "aggregation-function", this.mAggregationFunction );
		}
		ctx.popObject();
	}

	public void marshal( IMarshallingContext ctx ) throws JiBXException {
		ctx.getMarshaller( 110, "com.raldaro.nitro.service.persistence.config.impl.ColumnImpl" ).marshal( this, ctx );
	}

	public int JiBX_getIndex() {
		return 110;
	}
}
