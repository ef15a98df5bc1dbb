/*
 * Handles Identity as an attribute-only "identity" element with no namespace. Unmarshal reads the
 * attributes off the start tag and then passes the end tag. Marshal writes the attributes and
 * closes the element as empty. Identity supplies the field-level reading, writing and instance
 * creation.
 */
package com.raldaro.nitro.service.cartridge.api;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_cartridge_jibxIdentity_access implements IUnmarshaller, IMarshaller {
  public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
    // Reports whether the parser currently sits at an "identity" start tag, without consuming it.
    return ctx.isAt(null, "identity");
  }

  public final Object unmarshal(Object obj, IUnmarshallingContext iu) throws JiBXException {
    UnmarshallingContext ctx = (UnmarshallingContext) iu;
    Identity inst;
    // A new Identity is created only when no target is passed; otherwise the supplied object is
    // populated.
    if (obj == null) {
      inst = Identity.JiBX_cartridge_jibx_newinstance_1_0(null, ctx);
    } else {
      inst = (Identity) obj;
    }
    ctx.parseToStartTag(null, "identity");
    inst = Identity.JiBX_cartridge_jibx_unmarshalAttr_1_0(inst, ctx);
    ctx.parsePastStartTag(null, "identity");
    // Nothing is read between the tags, because all Identity data lives in attributes.
    ctx.parsePastCurrentEndTag(null, "identity");
    return inst;
  }

  public final void marshal(Object obj, IMarshallingContext im) throws JiBXException {
    im.pushNamespaces("com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxFactory");
    MarshallingContext ctx = (MarshallingContext) im;
    Identity val = (Identity) obj;
    ctx.startTagAttributes(0, "identity");
    Identity.JiBX_cartridge_jibx_marshalAttr_1_0(val, ctx);
    // A self-closing tag ends the element, so marshal has no matching endTag.
    ctx.closeStartEmpty();
    im.popNamespaces();
  }

  public final boolean isExtension(String mapped) {
    // Only the Identity class name is accepted as a type this marshaller extends.
    if (!mapped.equals("com.raldaro.nitro.service.cartridge.api.Identity")) {
      return false;
    }
    return true;
  }
}
