/*
 * Holds one string constant as a property formula and moves it to and from a value attribute in
 * XML through the JiBX runtime. setValue calls the inherited checkNotManaged before it writes the
 * field.
 */
package com.raldaro.nitro.service.model;

import com.raldaro.nitro.service.sl.interfaces.model.ConstantValue;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class ConstantValueImpl extends PropertyFormulaImpl implements ConstantValue, IUnmarshallable, IMarshallable
{
	private String mValue;
	public static final String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";
	
	public String getValue()
	{
		return mValue;
	}
	
	public void setValue(String value)
	{
		checkNotManaged();
		mValue = value;
	}
	
	public static ConstantValueImpl JiBX_MonitoringPolicies_newinstance_3_0(UnmarshallingContext ctx) throws JiBXException
	{
		return new ConstantValueImpl();
	}
	
	public final ConstantValueImpl JiBX_MonitoringPolicies_unmarshalAttr_3_0(UnmarshallingContext ctx) throws JiBXException
	{
		ctx.pushTrackedObject(this);
		// The null default means that a missing value attribute leaves mValue null.
		mValue = ctx.attributeText(null, "value", null);
		ctx.popObject();
		return this;
	}
	
	public void unmarshal(IUnmarshallingContext ctx) throws JiBXException
	{
		// Binding index 147 must match the index used in marshal and the one returned by
		// JiBX_getIndex, or the lookup reaches the wrong binding entry.
		ctx.getUnmarshaller(147).unmarshal(this, ctx);
	}
	
	public final void JiBX_MonitoringPolicies_marshalAttr_3_0(MarshallingContext ctx) throws JiBXException
	{
		ctx.pushObject(this);
		// A null value writes no attribute at all, so null round-trips as an absent attribute and
		// reads back as null.
		if (mValue != null)
			ctx.attribute(0, "value", mValue);
		ctx.popObject();
	}
	
	public void marshal(IMarshallingContext ctx) throws JiBXException
	{
		ctx.getMarshaller(147, "com.raldaro.nitro.service.model.ConstantValueImpl").marshal(this, ctx);
	}
	
	public int JiBX_getIndex()
	{
		return 147;
	}
}
