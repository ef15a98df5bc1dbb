/*
 * Handles the abstract PersistencePolicyImpl mapping, which has no element name of its own.
 * Presence checks and fresh unmarshalling go to whichever of the unmarshallers at indexes 96 and
 * 98 recognises the current element, tried in that order. marshal writes only the inherited
 * PersistencePolicyImpl attributes. baseMarshal looks up the concrete object's own marshaller and
 * hands it the whole object.
 */
package com.raldaro.nitro.service.persistence.config.impl;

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
 * JiBX abstract mapping marshaller and unmarshaller for the
 * {@link com.raldaro.nitro.service.persistence.config.impl.PersistencePolicyImpl} class.
 */
public class JiBX_MonitoringPoliciesPersistencePolicyImpl_access implements IUnmarshaller, IMarshaller, IAbstractMarshaller
{
    public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException { IUnmarshaller udir;
        // Index 96 is asked first, so it wins if both unmarshallers recognise the current element.
        if ((udir = ctx.getUnmarshaller(96)).isPresent(ctx)) {
            return true;
        } else if ((udir = ctx.getUnmarshaller(98)).isPresent(ctx)) {
            return true;
        } else {
            return false;
        }
    }

    public final Object unmarshal(Object obj, IUnmarshallingContext ctx)
        throws JiBXException { IUnmarshaller udir;
        // With no object, the concrete type is chosen by the element found; with an object, only
        // the inherited PersistencePolicyImpl attributes are read onto it and it is returned.
        if (obj == null) { if ((udir = ctx.getUnmarshaller(96)).isPresent(ctx)) {
                return udir.unmarshal(null, ctx);
            } else if ((udir = ctx.getUnmarshaller(98)).isPresent(ctx)) {
                return udir.unmarshal(null, ctx);
            } else {
                // Neither candidate matched, so the error names the element found at the current
                // parser position.
                throw new JiBXException("Element " +
                    ((UnmarshallingContext)ctx).currentNameString() +
                    " has no mapping that extends com.raldaro.nitro.service.persistence.config.impl.PersistencePolicyImpl");
            }
        } else {
            return
                ((PersistencePolicyImpl)obj).JiBX_MonitoringPolicies_unmarshalAttr_4_1
                    ((UnmarshallingContext)ctx);
        }
    }

    public final void marshal(Object obj, IMarshallingContext ctx)
        throws JiBXException {
        
        ((PersistencePolicyImpl)
            obj).JiBX_MonitoringPolicies_marshalAttr_4_1
                ((MarshallingContext)ctx);
    }

    public final boolean isExtension(int index) {
        if (index == 97 || index == 95) { return true; } else {
            return false;
        }
    }

    public final void baseMarshal(Object obj, IMarshallingContext ctx)
        throws JiBXException {
        IMarshaller mar;
        // The index and the class name come from the object itself, so the lookup returns the
        // concrete subclass's marshaller and not this one.
        mar = ctx.getMarshaller(((IMarshallable)obj).JiBX_getIndex(),
         obj.getClass().getName());
        // Rejects a marshaller that does not report extending index 97; for example, the
        // GroupingPolicyImpl and RetentionPolicyImpl accessors both answer true for 97.
        if (!mar.isExtension(97)) {
            throw new JiBXException("Mapping for type " +
            obj.getClass().getName() +
             " must extend abstract mapping for type com.raldaro.nitro.service.persistence.config.impl.PersistencePolicyImpl");
        } else {
            mar.marshal(obj, ctx);
        }
    }
}
