/*
 * A topology query whose only state is the query text, held as the element's text content rather
 * than as attributes. Reading takes the whole content as one string, and writing emits it as
 * CDATA. The versioning reset comes from ModelQueryImpl and the managed flag from ManagedObject.
 */
package com.raldaro.nitro.service.model;

import com.raldaro.nitro.service.sl.interfaces.model.TopologyQuery;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class TopologyQueryImpl
		extends ModelQueryImpl
		implements TopologyQuery, IUnmarshallable, IMarshallable
{
	private String mQuery;

	@Override
	public String getTopologyQuery()  {  return mQuery;  }

	public void setTopologyQuery(String topologyQuery)
	{
		checkNotManaged();
		mQuery = topologyQuery;
	}

	// ------------- ADDITIONAL METHODS ADDED BY JiBX ---------------

	public static final String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";

	public static TopologyQueryImpl JiBX_MonitoringPolicies_newinstance_4_0(UnmarshallingContext ctx) throws JiBXException{
		return new TopologyQueryImpl();
	}

	public final TopologyQueryImpl JiBX_MonitoringPolicies_unmarshal_4_0(UnmarshallingContext ctx) throws JiBXException{
		ctx.pushTrackedObject(this);

		// Takes the element's text content as the whole query.
		mQuery = ctx.parseContentText();

		ctx.popObject();
		return this;
	}

	public void unmarshal(IUnmarshallingContext ictx) throws JiBXException{
		// Reading, writing and JiBX_getIndex all share binding index 148.
		ictx.getUnmarshaller(148).unmarshal(this, ictx);
	}

	public final void JiBX_MonitoringPolicies_marshal_4_0(MarshallingContext ictx) throws JiBXException{
		ictx.pushObject(this);
		java.lang.String value;
		value = mQuery;
		// Written as CDATA so markup characters in the query need no escaping. A null query writes
		// no content, and an IOException is rewrapped as JiBXException.
		if(value!=null) { try { ictx.writeCData(value); } catch (java.io.IOException e) { throw new org.jibx.runtime.JiBXException("Error writing text content", e); } }
		ictx.popObject();
	}

	public void marshal(IMarshallingContext ictx) throws JiBXException{
		ictx.getMarshaller(148, "com.raldaro.nitro.service.model.TopologyQueryImpl").marshal(this, ictx);
	}

	public int JiBX_getIndex(){return 148;}
}
