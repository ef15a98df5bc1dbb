/*
 * A model query whose topology query text is not stored but read from a chosen property of a
 * source object. Only that property name is kept, and it maps to and from the query-property
 * attribute in XML. The no-argument getTopologyQuery always returns null, so callers must use the
 * overload that takes the source object.
 */
package com.raldaro.nitro.service.model;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.sl.interfaces.model.InstanceSpecificQuery;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class InstanceSpecificQueryImpl extends ModelQueryImpl implements InstanceSpecificQuery, IUnmarshallable, IMarshallable {
  private String mProperty;
  public static final String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";
  
  public InstanceSpecificQueryImpl() {}
  
  public String getProperty() {
    return mProperty;
  }
  
  public void setProperty(String property) {
    mProperty = property;
  }
  
  /**
   * Always null, because the query text depends on a source object.
   */
  public String getTopologyQuery() {
    return null;
  }
  
  /**
   * Returns whatever the source object holds as a string under the stored property name. For
   * example, with mProperty set to queryText, the result is that object's queryText value.
   */
  public String getTopologyQuery(TopologyObject sourceObject) {
    return sourceObject.getString(mProperty);
  }
  
  public static InstanceSpecificQueryImpl JiBX_MonitoringPolicies_newinstance_4_0(UnmarshallingContext ctx) throws JiBXException {
    return new InstanceSpecificQueryImpl();
  }
  
  public final InstanceSpecificQueryImpl JiBX_MonitoringPolicies_unmarshalAttr_4_0(UnmarshallingContext ctx) throws JiBXException {
    ctx.pushTrackedObject(this);
    // A missing query-property attribute leaves mProperty null.
    mProperty = ctx.attributeText(null, "query-property", null);
    ctx.popObject();
    return this;
  }
  
  public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
    ctx.getUnmarshaller(151).unmarshal(this, ctx);
  }
  
  public final void JiBX_MonitoringPolicies_marshalAttr_4_0(MarshallingContext ctx) throws JiBXException {
    ctx.pushObject(this);
    // A null property name writes no attribute, so it reads back as null.
    if (mProperty != null) {
      ctx.attribute(0, "query-property", mProperty);
    }
    ctx.popObject();
  }
  
  public void marshal(IMarshallingContext ctx) throws JiBXException {
    ctx.getMarshaller(151, "com.raldaro.nitro.service.model.InstanceSpecificQueryImpl").marshal(this, ctx);
  }
  
  /**
   * Must stay equal to the 151 used by marshal and unmarshal.
   */
  public int JiBX_getIndex() {
    return 151;
  }
}
