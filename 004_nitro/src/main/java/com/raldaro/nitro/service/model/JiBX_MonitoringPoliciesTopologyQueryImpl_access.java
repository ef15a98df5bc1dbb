/*
 * Converts TopologyQueryImpl objects to and from a topology-query element that has child content
 * but no attributes. Reading moves past the start tag, lets the instance read the content, and
 * consumes the end tag. Writing opens a plain tag, writes the content and closes the tag.
 */
package com.raldaro.nitro.service.model;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_MonitoringPoliciesTopologyQueryImpl_access implements IUnmarshaller, IMarshaller
{
  
  
  public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException
  {
    return ctx.isAt(null, "topology-query");
  }
  
  public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException
  {
    
    UnmarshallingContext ctx = (UnmarshallingContext)ictx;
    
    TopologyQueryImpl inst = (TopologyQueryImpl)obj;
    if (inst == null) {
      inst = TopologyQueryImpl.JiBX_MonitoringPolicies_newinstance_4_0(ctx);
    }
    // With no attributes to read, the start tag is passed in one step before the content is read.
    ctx.parsePastStartTag(null, "topology-query");
    inst = inst.JiBX_MonitoringPolicies_unmarshal_4_0(ctx);
    ctx.parsePastCurrentEndTag(null, "topology-query");
    return inst;
  }
  
  public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException
  {
    
    MarshallingContext ctx = (MarshallingContext)ictx;
    
    TopologyQueryImpl inst = (TopologyQueryImpl)obj;
    // Uses startTag rather than startTagAttributes because no attributes are written.
    ctx.startTag(0, "topology-query");
    inst.JiBX_MonitoringPolicies_marshal_4_0(ctx);
    ctx.endTag(0, "topology-query");
  }
  
  /**
   * Answers true only for 148 and 146; the 146 answer passes the ModelQueryImpl dispatcher's
   * check.
   */
  public final boolean isExtension(int index)
  {
    switch (index)
    {
      case 148: 
        return true;
      case 146: 
        return true;
      default:
        return false;
    }
  }
}
