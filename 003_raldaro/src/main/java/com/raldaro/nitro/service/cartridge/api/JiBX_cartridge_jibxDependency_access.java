/*
 * Maps a Dependency to an attribute-only "dependency" element. Unmarshalling reads the attributes
 * on the start tag and goes straight to the end tag. Marshalling writes the attributes and closes
 * the tag as empty. The extension check also accepts the Relationship name, so a Dependency can be
 * marshalled where a Relationship mapping is required.
 */
package com.raldaro.nitro.service.cartridge.api;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_cartridge_jibxDependency_access implements IUnmarshaller, IMarshaller {
  public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
    // Detects a "dependency" start tag at the current position without consuming any input.
    return ctx.isAt(null, "dependency");
  }

  public final Object unmarshal(Object obj, IUnmarshallingContext iu) throws JiBXException {
    UnmarshallingContext ctx = (UnmarshallingContext) iu;
    Dependency inst;
    // A null target leads to a new Dependency from its factory method; otherwise the given object
    // receives the parsed attributes.
    if (obj == null) {
      inst = Dependency.JiBX_cartridge_jibx_newinstance_2_0(null, ctx);
    } else {
      inst = (Dependency) obj;
    }
    ctx.parseToStartTag(null, "dependency");
    inst = Dependency.JiBX_cartridge_jibx_unmarshalAttr_2_0(inst, ctx);
    ctx.parsePastStartTag(null, "dependency");
    // Dependency carries nothing but attributes, so no content read sits between passing the start
    // tag and passing the end tag.
    ctx.parsePastCurrentEndTag(null, "dependency");
    return inst;
  }

  public final void marshal(Object obj, IMarshallingContext im) throws JiBXException {
    im.pushNamespaces("com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxFactory");
    MarshallingContext ctx = (MarshallingContext) im;
    Dependency val = (Dependency) obj;
    ctx.startTagAttributes(0, "dependency");
    Dependency.JiBX_cartridge_jibx_marshalAttr_2_0(val, ctx);
    // Writes a self-closing tag, which is why no endTag call follows for this element.
    ctx.closeStartEmpty();
    im.popNamespaces();
  }

  public final boolean isExtension(String mapped) {
    // Two names pass: Dependency itself and Relationship. This lets a Dependency satisfy a check
    // for the Relationship mapping.
    if (!mapped.equals("com.raldaro.nitro.service.cartridge.api.Dependency") && !mapped
        .equals("com.raldaro.nitro.service.cartridge.api.Relationship")) {
      return false;
    }
    return true;
  }
}
