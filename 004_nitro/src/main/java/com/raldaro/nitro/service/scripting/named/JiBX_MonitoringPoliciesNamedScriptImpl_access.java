/*
 * Reads and writes NamedScriptImpl objects for a JiBX binding as an abstract mapping.
 * Unmarshalling without a target object delegates to the unmarshaller at index 136 and fails if
 * that unmarshaller does not recognize the current element. Unmarshalling into an existing object
 * runs the object's attribute step and then its content step. marshal calls the object's own
 * attribute and content writers. baseMarshal looks up the concrete marshaller by the object's
 * index and class name, and delegates only if that marshaller accepts extension code 137.
 */
package com.raldaro.nitro.service.scripting.named;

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
 * JiBX c:access class.
 */
public class JiBX_MonitoringPoliciesNamedScriptImpl_access implements IUnmarshaller, IMarshaller, IAbstractMarshaller
{
    
    /**
     * Presence is decided entirely by the unmarshaller at index 136.
     */
    public final boolean isPresent(IUnmarshallingContext ictx) throws JiBXException
    {
        if (!ictx.getUnmarshaller(136).isPresent(ictx)) {
            return false;
        } else {
            return true;
        }
    }
    
    public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException
    {
        // A null target means the concrete subtype is unknown, so creation is left to the
        // unmarshaller at index 136.
        if (obj == null) {
            IUnmarshaller iu = ictx.getUnmarshaller(136);
            if (iu.isPresent(ictx)) {
                return iu.unmarshal(null, ictx);
            } else {
                throw new JiBXException(new StringBuffer( "Element ").append(((UnmarshallingContext)ictx).currentNameString()).append(" has no mapping that extends com.raldaro.nitro.service.scripting.named.NamedScriptImpl").toString());
            }
        } else {
            // The object returned by the attribute step replaces obj before the content step runs
            // on it.
            obj = ((NamedScriptImpl)obj).JiBX_MonitoringPolicies_unmarshalAttr_1_1((UnmarshallingContext)ictx);
            return ((NamedScriptImpl)obj).JiBX_MonitoringPolicies_unmarshal_1_1((UnmarshallingContext)ictx);
        }
    }
    
    /**
     * Opens and closes no element itself, unlike the annotation, arg and attribute access classes;
     * it writes only attributes and then content.
     */
    public final void marshal(Object obj, IMarshallingContext ctx) throws JiBXException
    {
        ((NamedScriptImpl)obj).JiBX_MonitoringPolicies_marshalAttr_1_1((MarshallingContext)ctx);
        ((NamedScriptImpl)obj).JiBX_MonitoringPolicies_marshal_1_1((MarshallingContext)ctx);
    }
    
    /**
     * Reports true for every type code.
     */
    public final boolean isExtension(int type)
    {
        return true;
    }
    
    public final void baseMarshal(Object obj, IMarshallingContext ictx) throws JiBXException
    {
        // The marshaller is chosen by the object's runtime index and class name, not by this
        // class.
        IMarshaller im = ictx.getMarshaller(((IMarshallable)obj).JiBX_getIndex(),
            obj.getClass().getName());
        // A marshaller that does not accept 137 as an extension causes a JiBXException instead of
        // marshalling.
        if (!im.isExtension(137)) {
            throw new JiBXException(new StringBuffer( "Mapping for type ").append(obj.getClass().getName()).append(" must extend abstract mapping for type com.raldaro.nitro.service.scripting.named.NamedScriptImpl").toString());
        } else {
            im.marshal(obj, ictx);
        }
    }
}
