/*
 * Reads and writes a FoglightConfig object as a foglight-config element in no namespace, serving
 * as both unmarshaller and marshaller for index 46 of the binding factory. Both directions take
 * the same order: start tag with attributes, then content, then end tag, with each part delegated
 * to FoglightConfig.
 */
package com.raldaro.nitro.service.sl.impl.scriptAgent.binding;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_MonitoringPolicyFoglightConfig_access implements IUnmarshaller, IMarshaller {
   
   public final boolean isExtension(int mode) {
      return true;
   }
   
   public final boolean isPresent(IUnmarshallingContext ictx)
      throws JiBXException {
      
      // True only when the parser sits at a foglight-config start tag in no namespace.
      return ictx
            .isAt(null, "foglight-config");
   }
   
   public final Object unmarshal(Object old, IUnmarshallingContext uctx)
      throws JiBXException {
      
      // Without an existing object, a new one comes from FoglightConfig's static factory;
      // otherwise the given object is filled in place.
      if (old == null) {
         old = FoglightConfig.JiBX_MonitoringPolicy_newinstance_1_0((UnmarshallingContext)uctx);
      }
      FoglightConfig obj = (FoglightConfig)old;
      ((UnmarshallingContext)uctx).parseToStartTag(null, "foglight-config");
      // Attributes can only be read while on the start tag, so this call must come before
      // parsePastStartTag; the returned object replaces obj.
      obj = obj.JiBX_MonitoringPolicy_unmarshalAttr_1_0((UnmarshallingContext)uctx);
      ((UnmarshallingContext)uctx).parsePastStartTag(null, "foglight-config");
      obj = obj.JiBX_MonitoringPolicy_unmarshal_1_0((UnmarshallingContext)uctx);
      ((UnmarshallingContext)uctx).parsePastCurrentEndTag(null, "foglight-config");
      return obj;
   }
   
   public final void marshal(Object obj, IMarshallingContext mctx) throws JiBXException {
      FoglightConfig inst = (FoglightConfig)obj;
      ((MarshallingContext)mctx).startTagAttributes(0, "foglight-config");
      inst.JiBX_MonitoringPolicy_marshalAttr_1_0((MarshallingContext)mctx);
      ((MarshallingContext)mctx).closeStartContent();
      inst.JiBX_MonitoringPolicy_marshal_1_0((MarshallingContext)mctx);
      ((MarshallingContext)mctx).endTag(0, "foglight-config");
   }
   
}
