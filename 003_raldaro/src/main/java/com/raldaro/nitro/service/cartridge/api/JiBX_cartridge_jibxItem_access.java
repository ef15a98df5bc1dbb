/*
 * Acts as the abstract mapping for Item, whose concrete forms are CartFile and Blob. When reading
 * with no target object, it tries the CartFile unmarshaller and then the Blob one, and hands off
 * to the first whose element is present. When an Item instance already exists, it reads only the
 * Item attributes. On output, baseMarshal looks up the marshaller for the object's runtime class
 * and uses it only if that marshaller reports extending Item.
 */
package com.raldaro.nitro.service.cartridge.api;

import org.jibx.runtime.IAbstractMarshaller;
import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_cartridge_jibxItem_access implements IUnmarshaller, IMarshaller,
    IAbstractMarshaller {
  /**
   * Presence means any concrete Item mapping matches here. CartFile is tested before Blob, and
   * false is returned when neither applies.
   */
  public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
    {
      IUnmarshaller iu = ctx.getUnmarshaller("com.raldaro.nitro.service.cartridge.api.CartFile");
      if (iu.isPresent(ctx)) {
        return true;
      }
    }
    {
      IUnmarshaller iu = ctx.getUnmarshaller("com.raldaro.nitro.service.cartridge.api.Blob");
      if (iu.isPresent(ctx)) {
        return true;
      }
    }
    return false;
  }

  public final Object unmarshal(Object obj, IUnmarshallingContext iu) throws JiBXException {
    UnmarshallingContext ctx = (UnmarshallingContext) iu;
    // With no target, the concrete mapping creates and fills the object itself.
    if (obj == null) {
      // abstract mapping: hand off to the concrete mapping found at the current element
      {
        IUnmarshaller miu = ctx.getUnmarshaller("com.raldaro.nitro.service.cartridge.api.CartFile");
        if (miu.isPresent(ctx)) {
          obj = miu.unmarshal(obj, ctx);
          return obj;
        }
      }
      {
        IUnmarshaller miu = ctx.getUnmarshaller("com.raldaro.nitro.service.cartridge.api.Blob");
        if (miu.isPresent(ctx)) {
          obj = miu.unmarshal(obj, ctx);
          return obj;
        }
      }
      // Reached when neither CartFile nor Blob is at the current element; the message includes
      // that element's name.
      throw new JiBXException("Element " + ctx.currentNameString()
          + " has no mapping that extends com.raldaro.nitro.service.cartridge.api.Item");
    } else {
      // A supplied instance gets only the Item attributes, and next() advances one parse event.
      // The element's tags are left to the caller.
      Item inst = (Item) obj;
      inst = Item.JiBX_cartridge_jibx_unmarshalAttr_1_0(inst, ctx);
      ctx.next();
      return inst;
    }
  }

  public final void marshal(Object obj, IMarshallingContext im) throws JiBXException {
    im.pushNamespaces("com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxFactory");
    MarshallingContext ctx = (MarshallingContext) im;
    Item val = (Item) obj;
    // Writes just the Item attributes into a start tag the caller must already have opened, then
    // closes that start tag for content.
    Item.JiBX_cartridge_jibx_marshalAttr_1_0(val, ctx);
    ctx.closeStartContent();
    im.popNamespaces();
  }

  public final boolean isExtension(String mapped) {
    if (!mapped.equals("com.raldaro.nitro.service.cartridge.api.Item")) {
      return false;
    }
    return true;
  }

  public final void baseMarshal(Object obj, IMarshallingContext ctx) throws JiBXException {
    // The marshaller is chosen by the object's runtime class name. A CartFile, for example, is
    // marshalled by the CartFile marshaller only if that marshaller's isExtension accepts the Item
    // name; otherwise a JiBXException is thrown.
    IMarshaller im = ctx.getMarshaller(obj.getClass().getName());
    if (im.isExtension("com.raldaro.nitro.service.cartridge.api.Item")) {
      im.marshal(obj, ctx);
    } else {
      throw new JiBXException("Mapping for type " + obj.getClass().getName()
          + " must extend abstract mapping for type com.raldaro.nitro.service.cartridge.api.Item");
    }
  }
}
