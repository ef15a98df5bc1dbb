/*
 * Dispatches ModelQueryImpl reading and writing to concrete mappers, holding no element name of
 * its own. Reading asks the unmarshallers registered at 148, 149 and 151 in that order, and the
 * first that recognises the current element does the work. Writing goes through baseMarshal: it
 * finds the object's own marshaller, checks that marshaller against 146, and then delegates.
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

public class JiBX_MonitoringPoliciesModelQueryImpl_access implements IUnmarshaller, IMarshaller, IAbstractMarshaller
{
  
  
  public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException
  {
    return (ctx.getUnmarshaller(148).isPresent(ctx) || ctx.getUnmarshaller(149).isPresent(ctx) || ctx.getUnmarshaller(151).isPresent(ctx));
  }
  
  public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException
  {
    
    UnmarshallingContext ctx = (UnmarshallingContext)ictx;
    
    // When obj is null, the unmarshallers are tried in the order 148, 149, 151 and the first whose
    // isPresent is true wins. If none matches, the exception names the current element.
    IUnmarshaller unmarshallerTemp;
    if (obj == null) {
      unmarshallerTemp = ctx.getUnmarshaller(148);
      if (!unmarshallerTemp.isPresent(ctx))
      {
        unmarshallerTemp = ctx.getUnmarshaller(149);
        if (!unmarshallerTemp.isPresent(ctx))
        {
          unmarshallerTemp = ctx.getUnmarshaller(151);
          if (!unmarshallerTemp.isPresent(ctx)) {
            throw new JiBXException("Element " + ctx.currentNameString() + " has no mapping that extends com.raldaro.nitro.service.model.ModelQueryImpl");
          }
        }
      }
      return unmarshallerTemp.unmarshal(null, ctx);
    }
    // A non-null obj is returned after only a cast. Nothing is parsed and the parser position
    // stays where it was.
    return (ModelQueryImpl)obj;
  }
  
  /**
   * Writes nothing itself; output for this type goes through baseMarshal.
   */
  public final void marshal(Object obj, IMarshallingContext ctx) throws JiBXException {}
  
  public final boolean isExtension(int index)
  {
    switch (index)
    {
      case 146: 
        return true;
      case 145: 
        return true;
      default: 
        return false;
    }
  }
  
  /**
   * The marshaller is looked up by the object's own JiBX_getIndex and class name, so obj must
   * implement IMarshallable. That marshaller must answer true to isExtension(146); the
   * criteria-query, instance-specific-query, topology-query, model-association and criterion
   * mappers shown here all do.
   */
  public final void baseMarshal(Object obj, IMarshallingContext ictx)
    throws JiBXException
  {
    
    IMarshaller marshallerTemp = ictx.getMarshaller(((IMarshallable)obj).JiBX_getIndex(), obj.getClass().getName());
    if (!marshallerTemp.isExtension(146)) {
      throw new JiBXException("Mapping for type " + obj.getClass().getName() + " must extend abstract mapping for type com.raldaro.nitro.service.model.ModelQueryImpl");
    }
    marshallerTemp.marshal(obj, ictx);
  }
}
