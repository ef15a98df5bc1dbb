/*
 * Handles Relationship both as a concrete relationship element and as the base of mappings 2, 3
 * and 4. With no object given, a relationship element creates a plain Relationship. Any other
 * element goes to the first of mappings 2 to 4 that recognises it, and that result is returned as
 * is. A supplied or newly made Relationship then reads only the attributes of an empty
 * relationship element. baseMarshal sends subclass objects to their own marshaller, after checking
 * that their mapping extends mapping 1.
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

public class JiBX_cartridge_jibxRelationship_access implements IUnmarshaller, IMarshaller, IAbstractMarshaller {

    public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
        // The relationship element is checked first, then mappings 2, 3 and 4 in order. Evaluation
        // stops at the first true result.
        if (ctx.isAt(null, "relationship") || ctx.getUnmarshaller(2).isPresent(ctx) ||
                ctx.getUnmarshaller(3).isPresent(ctx) || ctx.getUnmarshaller(4).isPresent(ctx)) {
            return true;
        } else {
            return false;
        }
    }

    public final Object unmarshal(Object obj, IUnmarshallingContext ctx) throws JiBXException {
        if (obj == null) {
            // Only when no object is supplied does the element name decide between the base type
            // and a subtype.
            if (ctx.isAt(null, "relationship")) {
                obj = Relationship.JiBX_cartridge_jibx_newinstance_1_0((UnmarshallingContext)ctx);
            } else {
                // The subtypes are tried in the order 2, 3, 4, and the first one present does the
                // whole unmarshal.
                IUnmarshaller unmr = ctx.getUnmarshaller(2);
                if (!unmr.isPresent(ctx)) {
                    unmr = ctx.getUnmarshaller(3);
                    if (!unmr.isPresent(ctx)) {
                        unmr = ctx.getUnmarshaller(4);
                        if (!unmr.isPresent(ctx)) {
                            // Neither relationship nor any subtype matched the current element.
                            throw new JiBXException("Element " + ((UnmarshallingContext)ctx).currentNameString() +
                                                    " has no mapping that extends com.raldaro.nitro.service.cartridge.api.Relationship");
                        }
                    }
                }
                // The subtype result is returned directly, so the relationship-tag steps below are
                // skipped for it.
                return unmr.unmarshal(null, ctx);
            }
        }
        // A supplied object always goes down this path, so the reader expects a relationship
        // element even when the object is a subclass.
        Relationship objn = (Relationship)obj;
        ((UnmarshallingContext)ctx).parseToStartTag(null, "relationship");
        objn = objn.JiBX_cartridge_jibx_unmarshalAttr_1_0((UnmarshallingContext)ctx);
        ((UnmarshallingContext)ctx).parsePastStartTag(null, "relationship");
        ((UnmarshallingContext)ctx).parsePastCurrentEndTag(null, "relationship");
        return objn;
    }

    public final void marshal(Object obj, IMarshallingContext mctx) throws JiBXException {
        MarshallingContext ctx = (MarshallingContext)mctx;
        Relationship objn = (Relationship)obj;
        ctx.startTagAttributes(0, "relationship");
        objn.JiBX_cartridge_jibx_marshalAttr_1_0(ctx);
        ctx.closeStartEmpty();
    }

    /**
     * Answers true for every index, so any check against this mapping passes.
     */
    public final boolean isExtension(int mapping) {
        return true;
    }

    public final void baseMarshal(Object obj, IMarshallingContext ctx) throws JiBXException {
        IMarshaller mrsh = ctx.getMarshaller(((IMarshallable)obj).JiBX_getIndex(), obj.getClass().getName());
        // Supersede's mapping answers true for 1, so Supersede objects pass. A mapping that does
        // not extend 1 gets an exception naming its class.
        if (!mrsh.isExtension(1)) {
            throw new JiBXException("Mapping for type " + obj.getClass().getName() +
                                    " must extend abstract mapping for type com.raldaro.nitro.service.cartridge.api.Relationship");
        }
        mrsh.marshal(obj, ctx);
    }
}
