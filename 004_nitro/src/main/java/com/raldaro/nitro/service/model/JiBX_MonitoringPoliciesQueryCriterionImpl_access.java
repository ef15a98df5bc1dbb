/*
 * Converts QueryCriterionImpl objects to and from an empty criterion element that holds only
 * attributes. Reading makes an instance when given null, reads its attributes at the start tag,
 * and then consumes the end tag. Writing emits the attributes and closes the tag as empty.
 */
package com.raldaro.nitro.service.model;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_MonitoringPoliciesQueryCriterionImpl_access implements IUnmarshaller, IMarshaller
{
  
  
  public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException
  {
    return ctx.isAt(null, "criterion");
  }
  
  public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException
  {
    
    UnmarshallingContext ctx = (UnmarshallingContext)ictx;
    
    // Reuses an instance the caller passes in; only null makes the static factory create one.
    QueryCriterionImpl inst = (QueryCriterionImpl)obj;
    if (inst == null) {
      inst = QueryCriterionImpl.JiBX_MonitoringPolicies_newinstance_2_0(ctx);
    }
    ctx.parseToStartTag(null, "criterion");
    inst = inst.JiBX_MonitoringPolicies_unmarshalAttr_2_0(ctx);
    ctx.parsePastStartTag(null, "criterion");
    
    ctx.parsePastCurrentEndTag(null, "criterion");
    return inst;
  }
  
  public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException
  {
    
    MarshallingContext ctx = (MarshallingContext)ictx;
    
    QueryCriterionImpl inst = (QueryCriterionImpl)obj;
    ctx.startTagAttributes(0, "criterion");
    inst.JiBX_MonitoringPolicies_marshalAttr_2_0(ctx);
    ctx.closeStartEmpty();
  }
  
  /**
   * Answers true for every index, so this mapper passes any extension test that baseMarshal
   * applies.
   */
  public final boolean isExtension(int index)
  {
    switch (index)
    {
      default:
        return true;
    }
  }
}
