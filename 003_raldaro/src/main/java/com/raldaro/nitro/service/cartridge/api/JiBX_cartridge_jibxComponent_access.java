/*
 * Converts between a Component object and a "component" element with no namespace, through the
 * unmarshaller and marshaller interfaces the binding factory expects. Attributes are handled on
 * the start tag and child content between the tags, with Component supplying the per-field logic
 * for each half. Namespaces from the cartridge factory are pushed around each marshal call and
 * popped afterwards.
 */
package com.raldaro.nitro.service.cartridge.api;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_cartridge_jibxComponent_access implements IUnmarshaller, IMarshaller {
  public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
    // True only when the parser is positioned at a "component" element, so optional or repeated
    // components can be detected before reading.
    return ctx.isAt(null, "component");
  }

  public final Object unmarshal(Object obj, IUnmarshallingContext iu) throws JiBXException {
    UnmarshallingContext ctx = (UnmarshallingContext) iu;
    Component inst;
    // With no existing object, a new Component is created through its own factory method; a
    // supplied object is reused and overwritten field by field.
    if (obj == null) {
      inst = Component.JiBX_cartridge_jibx_newinstance_1_0(null, ctx);
    } else {
      inst = (Component) obj;
    }
    ctx.parseToStartTag(null, "component");
    // Reading attributes has to happen before stepping past the start tag, because afterwards the
    // parser is on the element's content.
    inst = Component.JiBX_cartridge_jibx_unmarshalAttr_1_0(inst, ctx);
    ctx.parsePastStartTag(null, "component");
    inst = Component.JiBX_cartridge_jibx_unmarshal_1_0(inst, ctx);
    ctx.parsePastCurrentEndTag(null, "component");
    return inst;
  }

  public final void marshal(Object obj, IMarshallingContext im) throws JiBXException {
    im.pushNamespaces("com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxFactory");
    MarshallingContext ctx = (MarshallingContext) im;
    Component val = (Component) obj;
    ctx.startTagAttributes(0, "component");
    Component.JiBX_cartridge_jibx_marshalAttr_1_0(val, ctx);
    // Ends the start tag in open form so that the content written next lands inside the element,
    // closed later by endTag.
    ctx.closeStartContent();
    Component.JiBX_cartridge_jibx_marshal_1_0(val, ctx);
    ctx.endTag(0, "component");
    im.popNamespaces();
  }

  /**
   * Returns true just for the Component class name, declaring which mapped type this marshaller
   * satisfies.
   */
  public final boolean isExtension(String mapped) {
    if (!mapped.equals("com.raldaro.nitro.service.cartridge.api.Component")) {
      return false;
    }
    return true;
  }
}
