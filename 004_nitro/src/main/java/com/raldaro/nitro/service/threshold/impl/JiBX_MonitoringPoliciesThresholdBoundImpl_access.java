/*
 * Acts as the abstract mapping for threshold bounds: it picks a concrete bound mapping from the
 * current element and handles the attributes every bound shares. Unmarshalling with no object
 * tries the mappings at indexes 129, 130, 131 and 132 in that order and hands off to the first
 * that recognises the element. Given an object, it fills only the shared attributes. baseMarshal
 * delegates only to marshallers that extend index 128.
 */
package com.raldaro.nitro.service.threshold.impl;

public class JiBX_MonitoringPoliciesThresholdBoundImpl_access implements org.jibx.runtime.IUnmarshaller,
 org.jibx.runtime.IMarshaller, org.jibx.runtime.IAbstractMarshaller {
    public final boolean isPresent(org.jibx.runtime.IUnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        // True when any of the four concrete mappings recognises the current element, checked in
        // the same order unmarshal uses.
        return ctx.getUnmarshaller(129).isPresent(ctx) || ctx.getUnmarshaller(130)
         .isPresent(ctx) || ctx.getUnmarshaller(131).isPresent(ctx) || ctx.getUnmarshaller(132)
         .isPresent(ctx);
    }

    public final Object unmarshal(Object obj, org.jibx.runtime.IUnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        if (obj == null) {
            org.jibx.runtime.IUnmarshaller iter = ctx.getUnmarshaller(129);
            // Example: at a registry-bound element, 129 reports absent and 130 present, so that
            // mapping builds the object; an element that matches none of them raises an error
            // naming it.
            if (!iter.isPresent(ctx)) {
                iter = ctx.getUnmarshaller(130);
                if (!iter.isPresent(ctx)) {
                    iter = ctx.getUnmarshaller(131);
                    if (!iter.isPresent(ctx)) {
                        iter = ctx.getUnmarshaller(132);
                        if (!iter.isPresent(ctx)) {
                            throw new org.jibx.runtime.JiBXException
                             ("Element " + ((org.jibx.runtime.impl.UnmarshallingContext)ctx)
                             .currentNameString() + " has no mapping that extends com.raldaro.nitro.service.threshold.impl.ThresholdBoundImpl");
                        }
                    }
                }
            }
            return iter.unmarshal(null, ctx);
        }
        ThresholdBoundImpl _obj_ = (ThresholdBoundImpl)obj;
        // Reads only the attributes shared by all bounds into the given object and returns that
        // method's result.
        return _obj_.JiBX_MonitoringPolicies_unmarshalAttr_1_0
         ((org.jibx.runtime.impl.UnmarshallingContext)ctx);
    }

    public final void marshal(Object obj, org.jibx.runtime.IMarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        ThresholdBoundImpl _obj_ = (ThresholdBoundImpl)obj;
        _obj_.JiBX_MonitoringPolicies_marshalAttr_1_0
         ((org.jibx.runtime.impl.MarshallingContext)ctx);
    }

    public final boolean isExtension(int index) {
        return true;
    }

    public final void baseMarshal(Object obj, org.jibx.runtime.IMarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        // Finds the object's own marshaller by its JiBX_getIndex value and class name, so a
        // ConstantThresholdBoundImpl resolves to index 129.
        org.jibx.runtime.IMarshaller marshaller = ctx
         .getMarshaller(((org.jibx.runtime.IMarshallable)obj)
         .JiBX_getIndex(), obj.getClass().getName());
        if (!marshaller.isExtension(128)) {
            throw new org.jibx.runtime.JiBXException
             ("Mapping for type " + obj.getClass().getName() + " must extend abstract mapping for type com.raldaro.nitro.service.threshold.impl.ThresholdBoundImpl");
        }
        marshaller.marshal(obj, ctx);
    }


}
