/*
 * Maps Incompatible to an "incompatible" element that has child content and no attributes.
 * Unmarshal steps past the start tag, lets Incompatible read the children and consumes the end
 * tag. Marshal opens a plain tag, writes the content and closes it. The extension check accepts
 * Relationship as well as Incompatible.
 */
package com.raldaro.nitro.service.cartridge.api;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_cartridge_jibxIncompatible_access implements IUnmarshaller, IMarshaller {
  public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
    // Checks for an "incompatible" start tag at the current position so callers can decide whether
    // to unmarshal.
    return ctx.isAt(null, "incompatible");
  }

  public final Object unmarshal(Object obj, IUnmarshallingContext iu) throws JiBXException {
    UnmarshallingContext ctx = (UnmarshallingContext) iu;
    Incompatible inst;
    // Builds a new Incompatible only for a null target; a supplied object is filled in place.
    if (obj == null) {
      inst = Incompatible.JiBX_cartridge_jibx_newinstance_2_0(null, ctx);
    } else {
      inst = (Incompatible) obj;
    }
    // No attributes are read, so the start tag is passed in one step rather than stopping on it
    // first.
    ctx.parsePastStartTag(null, "incompatible");
    inst = Incompatible.JiBX_cartridge_jibx_unmarshal_2_0(inst, ctx);
    ctx.parsePastCurrentEndTag(null, "incompatible");
    return inst;
  }

  public final void marshal(Object obj, IMarshallingContext im) throws JiBXException {
    im.pushNamespaces("com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxFactory");
    MarshallingContext ctx = (MarshallingContext) im;
    Incompatible val = (Incompatible) obj;
    // Uses startTag rather than startTagAttributes because no attributes follow; the start tag is
    // closed at once.
    ctx.startTag(0, "incompatible");
    Incompatible.JiBX_cartridge_jibx_marshal_2_0(val, ctx);
    ctx.endTag(0, "incompatible");
    im.popNamespaces();
  }

  public final boolean isExtension(String mapped) {
    // Accepting the Relationship name lets an Incompatible satisfy checks for the Relationship
    // mapping.
    if (!mapped.equals("com.raldaro.nitro.service.cartridge.api.Incompatible") && !mapped
        .equals("com.raldaro.nitro.service.cartridge.api.Relationship")) {
      return false;
    }
    return true;
  }
}
