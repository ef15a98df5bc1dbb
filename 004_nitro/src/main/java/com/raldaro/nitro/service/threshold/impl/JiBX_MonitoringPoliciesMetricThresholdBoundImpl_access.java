/*
 * Reads and writes MetricThresholdBoundImpl as an empty metric-bound element carrying its data
 * only in attributes. Unmarshalling builds an instance when given null, reads attributes on the
 * start tag and then moves past both the start and end tags. Marshalling starts the tag, has the
 * object write its attributes and closes the tag as empty.
 */
package com.raldaro.nitro.service.threshold.impl;

public class JiBX_MonitoringPoliciesMetricThresholdBoundImpl_access implements org.jibx.runtime.IUnmarshaller,
 org.jibx.runtime.IMarshaller {
    public final boolean isPresent(org.jibx.runtime.IUnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        return ctx.isAt(null, "metric-bound");
    }

    public final Object unmarshal(Object obj, org.jibx.runtime.IUnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        if (obj == null) {
            // Without an instance to fill, a new one is created through the class's factory
            // method.
            obj = MetricThresholdBoundImpl.JiBX_MonitoringPolicies_newinstance_2_0
             ((org.jibx.runtime.impl.UnmarshallingContext)ctx);
        }
        MetricThresholdBoundImpl _obj_ = (MetricThresholdBoundImpl)obj;
        ((org.jibx.runtime.impl.UnmarshallingContext)ctx).parseToStartTag(null, "metric-bound");
        // Runs while the parser is still on the start tag, where the attributes are readable.
        _obj_ = _obj_.JiBX_MonitoringPolicies_unmarshalAttr_2_0
         ((org.jibx.runtime.impl.UnmarshallingContext)ctx);
        ((org.jibx.runtime.impl.UnmarshallingContext)ctx).parsePastStartTag(null, "metric-bound");
        ((org.jibx.runtime.impl.UnmarshallingContext)ctx).parsePastCurrentEndTag(null, "metric-bound");
        return _obj_;
    }

    public final void marshal(Object obj, org.jibx.runtime.IMarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        MetricThresholdBoundImpl _obj_ = (MetricThresholdBoundImpl)obj;
        ((org.jibx.runtime.impl.MarshallingContext)ctx).startTagAttributes(0, "metric-bound");
        _obj_.JiBX_MonitoringPolicies_marshalAttr_2_0((org.jibx.runtime.impl.MarshallingContext)ctx);
        ((org.jibx.runtime.impl.MarshallingContext)ctx).closeStartEmpty();
    }

    public final boolean isExtension(int index) {
        // Accepts index 131, its own, and 128, the one baseMarshal requires for bound mappings.
        return index - 131 == 0 || index - 128 == 0;
    }


}
