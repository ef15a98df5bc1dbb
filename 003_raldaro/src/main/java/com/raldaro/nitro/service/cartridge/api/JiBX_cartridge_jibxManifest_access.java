/*
 * Reads and writes Manifest as a "manifest" element with no namespace, made only of child content.
 * Unmarshal steps past the start tag, lets Manifest read the children and consumes the end tag.
 * Marshal writes a plain start tag, the content and the end tag between push and pop of the
 * factory's namespaces.
 */
package com.raldaro.nitro.service.cartridge.api;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_cartridge_jibxManifest_access implements IUnmarshaller, IMarshaller {
  public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
    // True when the parser sits at a "manifest" start tag, so callers can check before reading.
    return ctx.isAt(null, "manifest");
  }

  public final Object unmarshal(Object obj, IUnmarshallingContext iu) throws JiBXException {
    UnmarshallingContext ctx = (UnmarshallingContext) iu;
    Manifest inst;
    // Creates a Manifest only for a null target; otherwise the given object is filled.
    if (obj == null) {
      inst = Manifest.JiBX_cartridge_jibx_newinstance_1_0(null, ctx);
    } else {
      inst = (Manifest) obj;
    }
    ctx.parsePastStartTag(null, "manifest");
    inst = Manifest.JiBX_cartridge_jibx_unmarshal_1_0(inst, ctx);
    ctx.parsePastCurrentEndTag(null, "manifest");
    return inst;
  }

  public final void marshal(Object obj, IMarshallingContext im) throws JiBXException {
    im.pushNamespaces("com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxFactory");
    MarshallingContext ctx = (MarshallingContext) im;
    Manifest val = (Manifest) obj;
    // No attributes are written, so a plain startTag closes the start tag immediately.
    ctx.startTag(0, "manifest");
    Manifest.JiBX_cartridge_jibx_marshal_1_0(val, ctx);
    ctx.endTag(0, "manifest");
    im.popNamespaces();
  }

  public final boolean isExtension(String mapped) {
    // Accepts only the Manifest class name.
    if (!mapped.equals("com.raldaro.nitro.service.cartridge.api.Manifest")) {
      return false;
    }
    return true;
  }
}
