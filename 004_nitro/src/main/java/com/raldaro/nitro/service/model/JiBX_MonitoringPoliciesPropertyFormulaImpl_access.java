/*
 * Dispatches PropertyFormulaImpl reading and writing to concrete mappers. Reading tries the
 * unmarshallers at 146 and then 147, and fails if neither recognises the current element. Writing
 * goes through baseMarshal. That method finds the marshaller for the object's own index and class,
 * requires it to answer true for 145, and then hands off.
 */
package com.raldaro.nitro.service.model;

import org.jibx.runtime.IAbstractMarshaller;
import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_MonitoringPoliciesPropertyFormulaImpl_access implements IUnmarshaller, IMarshaller, IAbstractMarshaller
{
  
  
  public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException
  {
    return (ctx.getUnmarshaller(146).isPresent(ctx) || ctx.getUnmarshaller(147).isPresent(ctx));
  }
  
  public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException
  {
    
    UnmarshallingContext ctx = (UnmarshallingContext)ictx;
    
    IUnmarshaller unmarshallerTemp;
    // With a null obj, 146 is asked first, so an element it recognises never reaches 147. If
    // neither matches, the exception carries the current element's name.
    if (obj == null) {
      unmarshallerTemp = ctx.getUnmarshaller(146);
      if (!unmarshallerTemp.isPresent(ctx))
      {
        unmarshallerTemp = ctx.getUnmarshaller(147);
        if (!unmarshallerTemp.isPresent(ctx)) {
          throw new JiBXException("Element " + ctx.currentNameString() + " has no mapping that extends com.raldaro.nitro.service.model.PropertyFormulaImpl");
        }
      }
      return unmarshallerTemp.unmarshal(null, ctx);
    }
    // A non-null obj is cast and returned without any parsing.
    return (PropertyFormulaImpl)obj;
  }
  
  public final void marshal(Object obj, IMarshallingContext ctx) throws JiBXException {}
  
  /**
   * Answers true for every index.
   */
  public final boolean isExtension(int index)
  {
    switch (index)
    {
      default: 
        return true;
    }
  }
  
  public final void baseMarshal(Object obj, IMarshallingContext ictx)
    throws JiBXException
  {
    
    // Marshallers that pass the isExtension(145) test include the constant, model-association and
    // criterion mappers shown here, as well as the ModelQueryImpl dispatcher.
    IMarshaller marshallerTemp = ictx.getMarshaller(((IMarshallable)obj).JiBX_getIndex(), obj.getClass().getName());
    if (!marshallerTemp.isExtension(145)) {
      throw new JiBXException("Mapping for type " + obj.getClass().getName() + " must extend abstract mapping for type com.raldaro.nitro.service.model.PropertyFormulaImpl");
    }
    marshallerTemp.marshal(obj, ictx);
  }
}
