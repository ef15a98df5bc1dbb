package com.raldaro.nitro.service.registry;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Value of a registry variable set for one topology object, identified by its unique id; it takes precedence over the values set for the types of the object.
 */
public class TopologyObjectRegistryValue extends RegistryValue implements IUnmarshallable, IMarshallable
{
	private static final long serialVersionUID = 1L;

	private String mObjectUniqueId;

	public static final String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";

	/** For JiBX and Hibernate. */
	TopologyObjectRegistryValue()
	{
	}

	public TopologyObjectRegistryValue(String objectUniqueId, Object defaultValue)
	{
		super(defaultValue);
		this.mObjectUniqueId = objectUniqueId;
	}

	public String getObjectUniqueId()
	{
		return this.mObjectUniqueId;
	}

	/**
	 * The name of a value is the topology object it is set for.
	 */
	public String getName()
	{
		return this.mObjectUniqueId;
	}

	@Override
	public String toString()
	{
		return super.toString() + " on topology object " + this.mObjectUniqueId;
	}

	public static TopologyObjectRegistryValue JiBX_MonitoringPolicies_newinstance_2_0(UnmarshallingContext ctx) throws JiBXException
	{
		return new TopologyObjectRegistryValue();
	}

	public final TopologyObjectRegistryValue JiBX_MonitoringPolicies_unmarshalAttr_2_0(UnmarshallingContext ctx) throws JiBXException
	{
		ctx.pushTrackedObject(this);
		JiBX_MonitoringPolicies_unmarshalAttr_1_1(ctx);
		this.mObjectUniqueId = ctx.attributeText(null, "object-unique-id", null);
		ctx.popObject();
		return this;
	}

	public final TopologyObjectRegistryValue JiBX_MonitoringPolicies_unmarshal_2_0(UnmarshallingContext ctx) throws JiBXException
	{
		ctx.pushObject(this);
		JiBX_MonitoringPolicies_unmarshal_1_1(ctx);
		ctx.popObject();
		return this;
	}

	public final void JiBX_MonitoringPolicies_marshalAttr_2_0(MarshallingContext ctx) throws JiBXException
	{
		ctx.pushObject(this);
		JiBX_MonitoringPolicies_marshalAttr_1_1(ctx);
		if (this.mObjectUniqueId != null)
		{
			ctx.attribute(0, "object-unique-id", this.mObjectUniqueId);
		}
		ctx.popObject();
	}

	public final void JiBX_MonitoringPolicies_marshal_2_0(MarshallingContext ctx) throws JiBXException
	{
		ctx.pushObject(this);
		JiBX_MonitoringPolicies_marshal_1_1(ctx);
		ctx.popObject();
	}

	public void unmarshal(IUnmarshallingContext ctx) throws JiBXException
	{
		ctx.getUnmarshaller(116).unmarshal(this, ctx);
	}

	public void marshal(IMarshallingContext ctx) throws JiBXException
	{
		ctx.getMarshaller(116, "com.raldaro.nitro.service.registry.TopologyObjectRegistryValue").marshal(this, ctx);
	}

	public int JiBX_getIndex()
	{
		return 116;
	}
}
