/*
 * Converts ConstantValueImpl objects to and from an empty constant element whose data is held only
 * in attributes. Reading makes an instance when none is given, parses to the start tag, lets the
 * instance read its attributes, and then consumes the end tag. Writing opens the tag, has the
 * instance write its attributes, and closes the tag as empty.
 */
package com.raldaro.nitro.service.model;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_MonitoringPoliciesConstantValueImpl_access implements IUnmarshaller, IMarshaller
{
  
  
  public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException
  {
    return ctx.isAt(null, "constant");
  }
  
  public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException
  {
    
    UnmarshallingContext ctx = (UnmarshallingContext)ictx;
    
    // A caller may pass an existing instance to be filled in; only a null argument makes the
    // static factory create a new one.
    ConstantValueImpl inst = (ConstantValueImpl)obj;
    if (inst == null) {
      inst = ConstantValueImpl.JiBX_MonitoringPolicies_newinstance_3_0(ctx);
    }
    ctx.parseToStartTag(null, "constant");
    inst = inst.JiBX_MonitoringPolicies_unmarshalAttr_3_0(ctx);
    ctx.parsePastStartTag(null, "constant");
    
    ctx.parsePastCurrentEndTag(null, "constant");
    return inst;
  }
  
  public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException
  {
    
    MarshallingContext ctx = (MarshallingContext)ictx;
    
    ConstantValueImpl inst = (ConstantValueImpl)obj;
    ctx.startTagAttributes(0, "constant");
    inst.JiBX_MonitoringPolicies_marshalAttr_3_0(ctx);
    ctx.closeStartEmpty();
  }
  
  /**
   * Answers true only for 147 and 145. The 145 answer lets this mapper pass the isExtension(145)
   * test in the PropertyFormulaImpl dispatcher's baseMarshal.
   */
  public final boolean isExtension(int index)
  {
    switch (index)
    {
      case 147:
        return true;
      case 145:
        return true;
      default:
        return false;
    }
  }
}
