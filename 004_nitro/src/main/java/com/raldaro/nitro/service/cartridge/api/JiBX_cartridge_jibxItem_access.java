/*
 * Reads and writes XML for the abstract Item mapping, which has no element of its own. With no
 * object given, it hands the work to the first of the unmarshallers at indexes 10 to 14 that
 * recognises the current element. With an existing object it reads or writes only Item's
 * attributes, through Item's own methods. This lets a concrete mapping reuse it for the base-class
 * part. baseMarshal sends an object to the marshaller for its own index, after checking that this
 * mapping extends mapping 9.
 */
package com.raldaro.nitro.service.cartridge.api;

import org.jibx.runtime.IAbstractMarshaller;
import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_cartridge_jibxItem_access implements IUnmarshaller, IMarshaller, IAbstractMarshaller {

    public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
        // Present if any of the five candidate mappings is present. The checks stop at the first
        // match.
        if (!ctx.getUnmarshaller(10).isPresent(ctx) && !ctx.getUnmarshaller(11).isPresent(ctx) &&
                !ctx.getUnmarshaller(12).isPresent(ctx) && !ctx.getUnmarshaller(13).isPresent(ctx) &&
                !ctx.getUnmarshaller(14).isPresent(ctx)) {
            return false;
        }
        return true;
    }

    public final Object unmarshal(Object obj, IUnmarshallingContext ctx) throws JiBXException {
        if (obj == null) {
            // The candidates are tried in a fixed order, 10, 11, 12, 13 and then 14, and the first
            // match wins. If both 11 and 13 matched, 11 would be used and 13 never asked.
            IUnmarshaller unmr = ctx.getUnmarshaller(10);
            if (!unmr.isPresent(ctx)) {
                unmr = ctx.getUnmarshaller(11);
                if (!unmr.isPresent(ctx)) {
                    unmr = ctx.getUnmarshaller(12);
                    if (!unmr.isPresent(ctx)) {
                        unmr = ctx.getUnmarshaller(13);
                        if (!unmr.isPresent(ctx)) {
                            unmr = ctx.getUnmarshaller(14);
                            if (!unmr.isPresent(ctx)) {
                                // No subtype recognised the element, so the error names the
                                // element the parser is on.
                                throw new JiBXException("Element " + ((UnmarshallingContext)ctx).currentNameString() +
                                           " has no mapping that extends com.raldaro.nitro.service.cartridge.api.Item");
                            }
                        }
                    }
                }
            }
            return unmr.unmarshal(null, ctx);
        } else {
            // For a supplied object only the Item attributes are filled in. The caller must
            // already be on that element's start tag.
            return ((Item)obj).JiBX_cartridge_jibx_unmarshalAttr_1_0((UnmarshallingContext)ctx);
        }
    }

    public final void marshal(Object obj, IMarshallingContext ctx) throws JiBXException {
        ((Item)obj).JiBX_cartridge_jibx_marshalAttr_1_0((MarshallingContext)ctx);
    }

    /**
     * Answers true for every mapping index.
     */
    public final boolean isExtension(int mapping) {
        return true;
    }

    public final void baseMarshal(Object obj, IMarshallingContext ctx) throws JiBXException {
        // The lookup uses the object's own index and class name, so a MonitoringPolicyItem (index
        // 13) gets its own marshaller and not this one.
        IMarshaller mrsh = ctx.getMarshaller(((IMarshallable)obj).JiBX_getIndex(), obj.getClass().getName());
        if (!mrsh.isExtension(9)) {
            throw new JiBXException("Mapping for type " + obj.getClass().getName() +
                       " must extend abstract mapping for type com.raldaro.nitro.service.cartridge.api.Item");
        }
        mrsh.marshal(obj, ctx);
    }
}
