/*
 * Acts as the abstract JiBX mapping for Severity, deciding which concrete mapping reads or writes
 * a value. Reading with no target object tries unmarshaller 63 and then 64, delegating to the
 * first that recognises the current element. Reading into an existing object, and plain marshal,
 * handle only Severity's attributes and body without opening or closing any tag. baseMarshal finds
 * the object's own marshaller and writes through it only if that marshaller declares index 62 as
 * an extension, and otherwise fails.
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
public class JiBX_MonitoringPoliciesSeverity_access implements IUnmarshaller, IMarshaller, IAbstractMarshaller
{
    /*
     (non-Javadoc)
     * @see org.jibx.runtime.IUnmarshaller#isPresent(org.jibx.runtime.IUnmarshallingContext)
     */
    public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
        
        // Tries 63 first and 64 only if 63 does not match.
        return ctx.getUnmarshaller(63).isPresent(ctx) ||
            ctx.getUnmarshaller(64).isPresent(ctx);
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
            // The assignment inside each condition keeps um set to the matching unmarshaller, so
            // the empty bodies are enough; if both 63 and 64 would match, 63 wins.
            if ((um = ctx.getUnmarshaller(63)).isPresent(ctx)) {}
            else if ((um = ctx.getUnmarshaller(64)).isPresent(ctx)) {}
            else {
                // Thrown when neither mapping recognises the element; the message names the
                // element found.
                throw new JiBXException("Element " + ctx.currentNameString() +
                    " has no mapping that extends com.raldaro.nitro.service.rule.rule.Severity");
            }
            // Null lets the selected unmarshaller build the concrete object and consume its full
            // element.
            return um.unmarshal(null, ctx);
        } else {
            // For a supplied object, attributes are read before the body and no tags are consumed,
            // so the caller must be positioned at the start tag.
            obj = ((Severity)obj).JiBX_MonitoringPolicies_unmarshalAttr_1_0(ctx);
            return ((Severity)obj).JiBX_MonitoringPolicies_unmarshal_1_0(ctx);
        }
    }
    
    /*
     (non-Javadoc)
     * @see org.jibx.runtime.IMarshaller#marshal(java.lang.Object, org.jibx.runtime.IMarshallingContext)
     */
    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException
    {
        // Emits attributes followed by body and no element of its own, so a start tag must already
        // be open for attributes.
        MarshallingContext ctx = (MarshallingContext)ictx;
        ((Severity)obj).JiBX_MonitoringPolicies_marshalAttr_1_0(ctx);
        ((Severity)obj).JiBX_MonitoringPolicies_marshal_1_0(ctx);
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
        // The marshaller is chosen by the object's own index and runtime class name, so the
        // concrete subtype's element is written.
        IMarshaller m = ictx.getMarshaller(((IMarshallable)obj).JiBX_getIndex(), obj.getClass().getName());
        // Of the access classes here, only UnconditionalSeverity's answers true for 62; a
        // marshaller answering false causes the exception below rather than output.
        if (m.isExtension(62)) {
            m.marshal(obj, ictx);
        } else {
            throw new JiBXException("Mapping for type " + obj.getClass().getName() + " must extend abstract mapping for" +
                " type com.raldaro.nitro.service.rule.rule.Severity");
        }
    }
}
