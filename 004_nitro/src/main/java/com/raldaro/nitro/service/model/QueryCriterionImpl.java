/*
 * Holds one query criterion: a property name, a comparator, a value, and a flag marking the value
 * as an expression. Each setter calls checkNotManaged first. It maps to XML only through the
 * attributes name, comparator, value and is-expression, read by the attribute method and written
 * by the matching marshal method. The comparator travels as text through EnumType in both
 * directions.
 */
package com.raldaro.nitro.service.model;

import com.raldaro.nitro.service.sl.interfaces.model.QueryCriterion;
import com.raldaro.nitro.service.sl.jibx.EnumType;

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
 * @see QueryCriterion
 */
public class QueryCriterionImpl
		extends ManagedObject
		implements QueryCriterion, IUnmarshallable, IMarshallable
{
	private String      mName;
	private Comparator  mComparator;
	private String      mValue;
	private boolean     mIsExpression;

	public QueryCriterionImpl()
	{
		// Leaves every field null or false. This is the state the binding factory starts from
		// before reading attributes.
		this(null, null, null, false);
	}

	public QueryCriterionImpl(final String name, final Comparator comparator, final String value, final boolean expr)
	{
		mName = name;
		mComparator = comparator;
		mValue = value;
		mIsExpression = expr;
	}

	public String getName()  {  return mName;  }

	public void setName(String name)
	{
		checkNotManaged();
		mName = name;
	}

	public Comparator getComparator()  {  return mComparator;  }

	public void setComparator(Comparator comparator)
	{
		checkNotManaged();
		mComparator = comparator;
	}

	public String getValue()  {  return mValue;  }

	public void setValue(String value)
	{
		checkNotManaged();
		mValue = value;
	}

	public boolean isExpression()  {  return mIsExpression;  }

	public void setExpression(boolean expr)
	{
		checkNotManaged();
		mIsExpression = expr;
	}
	
	// ------------- ADDITIONAL METHODS ADDED BY JiBX ---------------

	public static final String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";

	public static QueryCriterionImpl JiBX_MonitoringPolicies_newinstance_2_0(UnmarshallingContext ctx) throws JiBXException{
		return new QueryCriterionImpl();
	}

	public final QueryCriterionImpl JiBX_MonitoringPolicies_unmarshalAttr_2_0(UnmarshallingContext ctx)
	throws JiBXException{
		try{
			ctx.pushTrackedObject(this);

			mName = ctx.attributeText((String) null, "name", null);
			// EnumType turns the comparator text into a constant; an absent attribute passes null
			// to it.
			mComparator = EnumType.deserializeQueryCriterionComparator(ctx.attributeText((String) null, "comparator", null));
			mValue = ctx.attributeText((String) null, "value", null);
			mIsExpression = ctx.attributeBoolean((String) null, "is-expression", false);

			ctx.popObject();
			return this;
		}catch(UnrecoverableException e) {
			throw new JiBXException("Error while unmarshalling "+ctx.buildPositionString(), e);
		}
	}

	public void unmarshal(IUnmarshallingContext ictx) throws JiBXException{
		// Reading, writing and JiBX_getIndex all use binding index 150.
		ictx.getUnmarshaller(150).unmarshal(this, ictx);
	}

	public final void JiBX_MonitoringPolicies_marshalAttr_2_0(MarshallingContext ctx) throws JiBXException{
		ctx.pushObject(this);

		if(mName!=null)ctx.attribute(0, "name", mName);

		Comparator comparator;
		comparator = mComparator;
		// The cast requires comparators to be enum constants. A null comparator writes no
		// attribute, so on reading it takes the null path above.
		if(comparator != null)ctx.attribute(0, "comparator", EnumType.serializeEnum((Enum) comparator));

		java.lang.String value;
		value = mValue;
		if(value!=null)ctx.attribute(0, "value", value);

		// is-expression appears only when true, which matches the false default used on reading.
		if(mIsExpression)ctx.attribute(0, "is-expression", Utility.serializeBoolean(mIsExpression));
		ctx.popObject();
	}

	public void marshal(IMarshallingContext ictx) throws JiBXException{
		ictx.getMarshaller(150, "com.raldaro.nitro.service.model.QueryCriterionImpl").marshal(this, ictx);
	}

	public int JiBX_getIndex(){return 150;}
}
