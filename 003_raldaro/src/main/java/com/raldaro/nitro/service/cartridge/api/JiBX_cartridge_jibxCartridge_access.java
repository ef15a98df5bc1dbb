/*
 * Reads and writes a Cartridge as a "cartridge" element with no namespace, serving the binding
 * factory as both unmarshaller and marshaller. Unmarshalling moves to the start tag and lets
 * Cartridge read its attributes. It then steps inside, lets Cartridge read the child content and
 * consumes the end tag. Marshalling mirrors that order: open tag, attributes, close start tag,
 * content, end tag.
 */
package com.raldaro.nitro.service.cartridge.api;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_cartridge_jibxCartridge_access implements IUnmarshaller, IMarshaller {
  /**
   * Lets callers test for a "cartridge" start tag at the current parse position before committing
   * to unmarshal.
   */
  public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
    return ctx.isAt(null, "cartridge");
  }

  public final Object unmarshal(Object obj, IUnmarshallingContext iu) throws JiBXException {
    UnmarshallingContext ctx = (UnmarshallingContext) iu;
    Cartridge inst;
    // A null target makes Cartridge build a fresh instance; otherwise the caller's object is
    // filled in place.
    if (obj == null) {
      inst = Cartridge.JiBX_cartridge_jibx_newinstance_1_0(null, ctx);
    } else {
      inst = (Cartridge) obj;
    }
    ctx.parseToStartTag(null, "cartridge");
    // Attributes are only reachable while still on the start tag, so they must be read before
    // parsePastStartTag moves inside.
    inst = Cartridge.JiBX_cartridge_jibx_unmarshalAttr_1_0(inst, ctx);
    ctx.parsePastStartTag(null, "cartridge");
    inst = Cartridge.JiBX_cartridge_jibx_unmarshal_1_0(inst, ctx);
    ctx.parsePastCurrentEndTag(null, "cartridge");
    return inst;
  }

  public final void marshal(Object obj, IMarshallingContext im) throws JiBXException {
    im.pushNamespaces("com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxFactory");
    MarshallingContext ctx = (MarshallingContext) im;
    Cartridge val = (Cartridge) obj;
    // Index 0 selects the first namespace entry registered by the factory named in pushNamespaces.
    ctx.startTagAttributes(0, "cartridge");
    Cartridge.JiBX_cartridge_jibx_marshalAttr_1_0(val, ctx);
    ctx.closeStartContent();
    Cartridge.JiBX_cartridge_jibx_marshal_1_0(val, ctx);
    ctx.endTag(0, "cartridge");
    im.popNamespaces();
  }

  /**
   * Matches only the exact Cartridge class name; an abstract mapping's baseMarshal calls this to
   * check that the marshaller may stand in for its type.
   */
  public final boolean isExtension(String mapped) {
    if (!mapped.equals("com.raldaro.nitro.service.cartridge.api.Cartridge")) {
      return false;
    }
    return true;
  }
}
