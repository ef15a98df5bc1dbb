/*
 * Reads and writes the abstract Relationship mapping. isPresent accepts either a plain
 * relationship element or any element claimed by the Dependency, Incompatible or Supersede
 * unmarshallers. Without a target, unmarshal builds a plain Relationship from a relationship
 * element, or hands the whole element to the first subtype unmarshaller that claims it. marshal
 * writes an empty relationship element carrying only attributes. baseMarshal sends an object to
 * the mapping registered for its runtime class, provided that mapping extends Relationship.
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

public class JiBX_cartridge_jibxRelationship_access
    implements IUnmarshaller, IMarshaller, IAbstractMarshaller
{
    public JiBX_cartridge_jibxRelationship_access() {}
    
    public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
        // The plain element is checked first, then the subtypes in a fixed order; the first match
        // makes the whole expression true.
        return ctx.isAt(null, "relationship")
                || ctx.getUnmarshaller("com.raldaro.nitro.service.cartridge.api.Dependency").isPresent(ctx)
                || ctx.getUnmarshaller("com.raldaro.nitro.service.cartridge.api.Incompatible").isPresent(ctx)
                || ctx.getUnmarshaller("com.raldaro.nitro.service.cartridge.api.Supersede").isPresent(ctx);
    }
    
    public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {
        Relationship instance = null;
        UnmarshallingContext ctx = (UnmarshallingContext)ictx;
        // With an object supplied, that instance is filled and subtype dispatch is skipped
        // entirely.
        if (obj == null) {
            if (ctx.isAt(null, "relationship"))
                instance = Relationship.JiBX_cartridge_jibx_newinstance_1_0(null, ctx);
            else {
                IUnmarshaller miter;
                // Each empty branch exists only to keep the assignment to miter; the check order
                // decides which subtype wins if more than one claims the element.
                if ((miter = ctx.getUnmarshaller("com.raldaro.nitro.service.cartridge.api.Dependency")).isPresent(ctx))
                    ;
                else if ((miter = ctx.getUnmarshaller("com.raldaro.nitro.service.cartridge.api.Incompatible"))
                    .isPresent(ctx))
                    ;
                else if ((miter = ctx.getUnmarshaller("com.raldaro.nitro.service.cartridge.api.Supersede"))
                    .isPresent(ctx))
                    ;
                else {
                    // Reached when isPresent was not checked first, or returned false, for the
                    // current element.
                    String msg = new StringBuffer().append("Element ").append(ctx.currentNameString()).append(
                        " has no mapping that extends com.raldaro.nitro.service.cartridge.api.Relationship"
                    ).toString();
                    throw new JiBXException(msg);
                }
                // Returning here skips the tag parsing below, because the subtype unmarshaller
                // consumes its own element.
                return miter.unmarshal(null, ctx);
            }
        } else
            instance = (Relationship)obj;
        // Attributes must be read while positioned on the start tag, before parsePastStartTag
        // moves beyond it; no child content is read, and the end tag must follow.
        ctx.parseToStartTag(null, "relationship");
        instance = Relationship.JiBX_cartridge_jibx_unmarshalAttr_1_0(instance, ctx);
        ctx.parsePastStartTag(null, "relationship");
        ctx.parsePastCurrentEndTag(null, "relationship");
        return instance;
    }
    
    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        ictx.pushNamespaces("com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxFactory");
        Relationship instance = (Relationship)obj;
        MarshallingContext ctx = (MarshallingContext)ictx;
        ctx.startTagAttributes(0, "relationship");
        Relationship.JiBX_cartridge_jibx_marshalAttr_1_0(instance, ctx);
        // Writes the element as an empty tag, since only attributes are carried for a plain
        // Relationship.
        ctx.closeStartEmpty();
        ictx.popNamespaces();
    }
    
    public final void baseMarshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        // A null obj fails here with a NullPointerException from getClass.
        Class instanceClass = obj.getClass();
        IMarshaller mapping = ictx.getMarshaller(instanceClass.getName());
        // A Supersede object passes this check because the Supersede mapping's isExtension also
        // accepts the Relationship name; a mapping that does not accept it is rejected with the
        // message below.
        if (!mapping
            .isExtension("com.raldaro.nitro.service.cartridge.api.Relationship")) {
            String msg = new StringBuffer("Mapping for type ").append(instanceClass.getName()).append(" must extend abstract mapping for type com.raldaro.nitro.service.cartridge.api.Relationship").toString();
            throw new JiBXException(msg);
        }
        mapping.marshal(obj, ictx);
    }
    
    public final boolean isExtension(String mapping) {
        // Only the exact class name matches; subtype mappings add their own names alongside this
        // one.
        return mapping.equals("com.raldaro.nitro.service.cartridge.api.Relationship");
    }
}
