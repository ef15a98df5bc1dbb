/*
 * Reads and writes BaselineThresholdBoundImpl as an empty baseline-bound element that carries its
 * data only in attributes. Unmarshalling creates an instance when none is given, reads the
 * attributes at the start tag, then steps past the start and end tags. Marshalling opens the tag,
 * lets the object write its attributes and closes the tag as empty.
 */
package com.raldaro.nitro.service.threshold.impl;

public class JiBX_MonitoringPoliciesBaselineThresholdBoundImpl_access implements org.jibx.runtime.IUnmarshaller,
 org.jibx.runtime.IMarshaller {
    public final boolean isPresent(org.jibx.runtime.IUnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        return ctx.isAt(null, "baseline-bound");
    }

    public final Object unmarshal(Object obj, org.jibx.runtime.IUnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        // A caller holding an instance can pass it in to be filled instead.
        if (obj == null) {
            obj = BaselineThresholdBoundImpl.JiBX_MonitoringPolicies_newinstance_2_0
             ((org.jibx.runtime.impl.UnmarshallingContext)ctx);
        }
        BaselineThresholdBoundImpl _obj_ = (BaselineThresholdBoundImpl)obj;
        ((org.jibx.runtime.impl.UnmarshallingContext)ctx).parseToStartTag(null, "baseline-bound");
        // Attributes are read while the parser sits on the start tag, before parsePastStartTag
        // moves past it.
        _obj_ = _obj_.JiBX_MonitoringPolicies_unmarshalAttr_2_0
         ((org.jibx.runtime.impl.UnmarshallingContext)ctx);
        ((org.jibx.runtime.impl.UnmarshallingContext)ctx).parsePastStartTag(null, "baseline-bound");
        ((org.jibx.runtime.impl.UnmarshallingContext)ctx).parsePastCurrentEndTag(null, "baseline-bound");
        return _obj_;
    }

    public final void marshal(Object obj, org.jibx.runtime.IMarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        BaselineThresholdBoundImpl _obj_ = (BaselineThresholdBoundImpl)obj;
        ((org.jibx.runtime.impl.MarshallingContext)ctx).startTagAttributes(0, "baseline-bound");
        _obj_.JiBX_MonitoringPolicies_marshalAttr_2_0((org.jibx.runtime.impl.MarshallingContext)ctx);
        ((org.jibx.runtime.impl.MarshallingContext)ctx).closeStartEmpty();
    }

    public final boolean isExtension(int index) {
        // Accepts its own index 132 and 128, the index that ThresholdBoundImpl's baseMarshal
        // requires a mapping to extend.
        return index - 132 == 0 || index - 128 == 0;
    }


}
