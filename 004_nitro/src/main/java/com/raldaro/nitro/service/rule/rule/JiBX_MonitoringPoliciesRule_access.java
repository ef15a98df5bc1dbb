/*
 * Acts as the abstract JiBX mapping for Rule: it owns no element of its own and routes work to the
 * concrete mappings. When reading with no target object, it asks unmarshallers 50, 51 and 52 in
 * turn which one recognises the current element and delegates to the first that does. When reading
 * into an existing object, or when writing, it handles only Rule's attributes and body, leaving
 * tags to the caller. baseMarshal looks up the object's own marshaller and accepts it only if that
 * marshaller declares it extends index 53.
 */
package com.raldaro.nitro.service.rule.rule;

import org.jibx.runtime.IAbstractMarshaller;
import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/** 
 * JiBX access class for MonitoringPolicies mapping.
 * 
 */
public class JiBX_MonitoringPoliciesRule_access implements IUnmarshaller, IMarshaller, IAbstractMarshaller
{
    /*
     (non-Javadoc)
     * @see org.jibx.runtime.IUnmarshaller#isPresent(org.jibx.runtime.IUnmarshallingContext)
     */
    public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
        
        // Short-circuits in the order 50, 51, 52; true as soon as one of those unmarshallers
        // recognises the current element.
        return ctx.getUnmarshaller(50).isPresent(ctx) ||
            ctx.getUnmarshaller(51).isPresent(ctx) ||
            ctx.getUnmarshaller(52).isPresent(ctx);
    }
    
    /*
     (non-Javadoc)
     * @see org.jibx.runtime.IUnmarshaller#unmarshal(java.lang.Object, org.jibx.runtime.IUnmarshallingContext)
     */
    public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException
    {
        UnmarshallingContext ctx = (UnmarshallingContext)ictx;
        if (obj == null) {
            
            IUnmarshaller um;
            // Each condition assigns um before testing it, so the bodies stay empty and um ends
            // holding the first present unmarshaller; if 51 and 52 both match, 51 is used.
            if ((um = ctx.getUnmarshaller(50)).isPresent(ctx)) {}
            else if ((um = ctx.getUnmarshaller(51)).isPresent(ctx)) {}
            else if ((um = ctx.getUnmarshaller(52)).isPresent(ctx)) {}
            else {
                // Reached only when none of the three matches; the message names the element
                // actually found.
                throw new JiBXException("Element " + ctx.currentNameString() +
                    " has no mapping that extends com.raldaro.nitro.service.rule.rule.Rule");
            }
            // Null is passed so the chosen unmarshaller creates the concrete instance and parses
            // its whole element.
            return um.unmarshal(null, ctx);
        } else {
            // With an existing object no tags are parsed here: attributes are read first, then the
            // body, each step returning the object the next one continues with.
            obj = ((Rule)obj).JiBX_MonitoringPolicies_unmarshalAttr_1_1(ctx);
            return ((Rule)obj).JiBX_MonitoringPolicies_unmarshal_1_1(ctx);
        }
    }
    
    /*
     (non-Javadoc)
     * @see org.jibx.runtime.IMarshaller#marshal(java.lang.Object, org.jibx.runtime.IMarshallingContext)
     */
    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException
    {
        // Writes attributes and then body with no element of its own, so the caller must already
        // have a start tag open for attributes.
        MarshallingContext ctx = (MarshallingContext)ictx;
        ((Rule)obj).JiBX_MonitoringPolicies_marshalAttr_1_1(ctx);
        ((Rule)obj).JiBX_MonitoringPolicies_marshal_1_1(ctx);
    }
    
    /*
     (non-Javadoc)
     * @see org.jibx.runtime.IMarshaller#isExtension(int)
     */
    public final boolean isExtension(int index)
    {
        // Answers true for every index.
        return true;
    }
    
    /*
     (non-Javadoc)
     * @see org.jibx.runtime.IAbstractMarshaller#baseMarshal(java.lang.Object, org.jibx.runtime.IMarshallingContext)
     */
    public final void baseMarshal(Object obj, IMarshallingContext ictx) throws JiBXException
    {
        // The lookup uses the object's own mapping index and runtime class name, so a subclass is
        // written with its own element.
        IMarshaller m = ictx.getMarshaller(((IMarshallable)obj).JiBX_getIndex(), obj.getClass().getName());
        // Among the access classes here, those for SimpleRule, RuleSeverityFamily and UtilityRule
        // answer true for 53; a marshaller answering false makes this throw instead of writing.
        if (m.isExtension(53)) {
            m.marshal(obj, ictx);
        } else {
            throw new JiBXException("Mapping for type " + obj.getClass().getName() + " must extend abstract mapping for" +
                " type com.raldaro.nitro.service.rule.rule.Rule");
        }
    }
}
