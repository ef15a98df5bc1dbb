/*
 * Converts CriteriaQueryImpl objects to and from a criteria-query element that carries both
 * attributes and child content. Reading parses to the start tag, reads the attributes, moves past
 * the start tag, reads the content and then consumes the end tag. Writing follows the same order:
 * it writes the attributes, closes the start tag for content, writes the content and emits the end
 * tag.
 */
package com.raldaro.nitro.service.model;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_MonitoringPoliciesCriteriaQueryImpl_access implements IUnmarshaller, IMarshaller
{
  
  
  public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException
  {
    return ctx.isAt(null, "criteria-query");
  }
  
  public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException
  {
    
    UnmarshallingContext ctx = (UnmarshallingContext)ictx;
    
    CriteriaQueryImpl inst = (CriteriaQueryImpl)obj;
    if (inst == null) {
      inst = CriteriaQueryImpl.JiBX_MonitoringPolicies_newinstance_4_0(ctx);
    }
    ctx.parseToStartTag(null, "criteria-query");
    // Attributes are read while the parser still sits on the start tag. The child content is read
    // only after the parser moves past it.
    inst = inst.JiBX_MonitoringPolicies_unmarshalAttr_4_0(ctx);
    ctx.parsePastStartTag(null, "criteria-query");
    inst = inst.JiBX_MonitoringPolicies_unmarshal_4_0(ctx);
    ctx.parsePastCurrentEndTag(null, "criteria-query");
    return inst;
  }
  
  public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException
  {
    
    MarshallingContext ctx = (MarshallingContext)ictx;
    
    CriteriaQueryImpl inst = (CriteriaQueryImpl)obj;
    ctx.startTagAttributes(0, "criteria-query");
    inst.JiBX_MonitoringPolicies_marshalAttr_4_0(ctx);
    ctx.closeStartContent();
    inst.JiBX_MonitoringPolicies_marshal_4_0(ctx);
    ctx.endTag(0, "criteria-query");
  }
  
  /**
   * Answers true only for 149 and 146. The 146 answer lets this mapper pass the check in the
   * ModelQueryImpl dispatcher's baseMarshal.
   */
  public final boolean isExtension(int index)
  {
    switch (index)
    {
      case 149:
        return true;
      case 146:
        return true;
      default:
        return false;
    }
  }
}
