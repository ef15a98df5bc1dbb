package com.raldaro.nitro.service.registry;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Value of a registry variable set for a topology type; objects of the type and of its sub types use it unless a value is set on the object itself. The value for the root type TopologyObject is the global default of the variable.
 */
public class TopologyTypeRegistryValue extends RegistryValue implements IUnmarshallable, IMarshallable
{
	private static final long serialVersionUID = 1L;

	private String mTopologyType;

	public static final String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";

	/** For JiBX and Hibernate. */
	TopologyTypeRegistryValue()
	{
	}

	public TopologyTypeRegistryValue(String topologyType, Object defaultValue)
	{
		super(defaultValue);
		this.mTopologyType = topologyType;
	}

	public String getTopologyType()
	{
		return this.mTopologyType;
	}

	/**
	 * The name of a value is the topology type it is set for.
	 */
	public String getName()
	{
		return this.mTopologyType;
	}

	@Override
	public String toString()
	{
		return super.toString() + " on topology type " + this.mTopologyType;
	}

	public static TopologyTypeRegistryValue JiBX_MonitoringPolicies_newinstance_2_0(UnmarshallingContext ctx) throws JiBXException
	{
		return new TopologyTypeRegistryValue();
	}

	public final TopologyTypeRegistryValue JiBX_MonitoringPolicies_unmarshalAttr_2_0(UnmarshallingContext ctx) throws JiBXException
	{
		ctx.pushTrackedObject(this);
		JiBX_MonitoringPolicies_unmarshalAttr_1_1(ctx);
		this.mTopologyType = ctx.attributeText(null, "topology-type", null);
		ctx.popObject();
		return this;
	}

	public final TopologyTypeRegistryValue JiBX_MonitoringPolicies_unmarshal_2_0(UnmarshallingContext ctx) throws JiBXException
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
		if (this.mTopologyType != null)
		{
			ctx.attribute(0, "topology-type", this.mTopologyType);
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
		ctx.getUnmarshaller(115).unmarshal(this, ctx);
	}

	public void marshal(IMarshallingContext ctx) throws JiBXException
	{
		ctx.getMarshaller(115, "com.raldaro.nitro.service.registry.TopologyTypeRegistryValue").marshal(this, ctx);
	}

	public int JiBX_getIndex()
	{
		return 115;
	}
}
