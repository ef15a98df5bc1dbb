/*
 * Converts ModelAssociationImpl objects to and from a model-association element with attributes
 * and child content. Reading makes or reuses an instance, reads the attributes at the start tag,
 * moves past that tag, reads the content and consumes the end tag. Writing mirrors this order,
 * closing the start tag for content before the content is written.
 */
package com.raldaro.nitro.service.model;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_MonitoringPoliciesModelAssociationImpl_access implements IUnmarshaller, IMarshaller
{
  
  
  public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException
  {
    return ctx.isAt(null, "model-association");
  }
  
  public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException
  {
    
    UnmarshallingContext ctx = (UnmarshallingContext)ictx;
    
    ModelAssociationImpl inst = (ModelAssociationImpl)obj;
    if (inst == null) {
      inst = ModelAssociationImpl.JiBX_MonitoringPolicies_newinstance_2_0(ctx);
    }
    ctx.parseToStartTag(null, "model-association");
    inst = inst.JiBX_MonitoringPolicies_unmarshalAttr_2_0(ctx);
    ctx.parsePastStartTag(null, "model-association");
    // The content step must come after parsePastStartTag and before the end tag is consumed, or
    // the parser would not be inside the element.
    inst = inst.JiBX_MonitoringPolicies_unmarshal_2_0(ctx);
    ctx.parsePastCurrentEndTag(null, "model-association");
    return inst;
  }
  
  public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException
  {
    
    MarshallingContext ctx = (MarshallingContext)ictx;
    
    ModelAssociationImpl inst = (ModelAssociationImpl)obj;
    ctx.startTagAttributes(0, "model-association");
    inst.JiBX_MonitoringPolicies_marshalAttr_2_0(ctx);
    ctx.closeStartContent();
    inst.JiBX_MonitoringPolicies_marshal_2_0(ctx);
    ctx.endTag(0, "model-association");
  }
  
  /**
   * Answers true for every index, so this mapper passes any extension test, including the checks
   * in both dispatchers' baseMarshal methods.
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
