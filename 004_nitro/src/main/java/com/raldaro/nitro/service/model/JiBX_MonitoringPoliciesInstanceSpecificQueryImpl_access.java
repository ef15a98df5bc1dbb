/*
 * Converts InstanceSpecificQueryImpl objects to and from an instance-specific-query element that
 * holds only attributes. Reading makes an instance when given null, reads its attributes at the
 * start tag, and then consumes through the end tag with no content step. Writing emits the
 * attributes and closes the tag as empty.
 */
package com.raldaro.nitro.service.model;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_MonitoringPoliciesInstanceSpecificQueryImpl_access implements IUnmarshaller, IMarshaller
{
  
  
  public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException
  {
    return ctx.isAt(null, "instance-specific-query");
  }
  
  public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException
  {
    
    UnmarshallingContext ctx = (UnmarshallingContext)ictx;
    
    // An existing object passed in is reused; a null argument makes the static factory create one.
    InstanceSpecificQueryImpl inst = (InstanceSpecificQueryImpl)obj;
    if (inst == null) {
      inst = InstanceSpecificQueryImpl.JiBX_MonitoringPolicies_newinstance_4_0(ctx);
    }
    ctx.parseToStartTag(null, "instance-specific-query");
    inst = inst.JiBX_MonitoringPolicies_unmarshalAttr_4_0(ctx);
    ctx.parsePastStartTag(null, "instance-specific-query");
    
    ctx.parsePastCurrentEndTag(null, "instance-specific-query");
    return inst;
  }
  
  public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException
  {
    
    MarshallingContext ctx = (MarshallingContext)ictx;
    
    InstanceSpecificQueryImpl inst = (InstanceSpecificQueryImpl)obj;
    ctx.startTagAttributes(0, "instance-specific-query");
    inst.JiBX_MonitoringPolicies_marshalAttr_4_0(ctx);
    // The element is closed as empty and never gets child content, which matches the read side's
    // lack of a content step.
    ctx.closeStartEmpty();
  }
  
  /**
   * Answers true only for 151 and 146. The 146 answer is what the ModelQueryImpl dispatcher's
   * baseMarshal requires before it delegates.
   */
  public final boolean isExtension(int index)
  {
    switch (index)
    {
      case 151:
        return true;
      case 146:
        return true;
      default:
        return false;
    }
  }
}
