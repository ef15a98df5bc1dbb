/*
 * Reads and writes RegistryVariableThresholdBoundImpl as an empty registry-bound element that
 * keeps all of its data in attributes. Unmarshalling creates an instance when none is passed,
 * reads attributes on the start tag, then advances past the start and end tags. Marshalling writes
 * the start tag, lets the object add its attributes and closes the element as empty.
 */
package com.raldaro.nitro.service.threshold.impl;

public class JiBX_MonitoringPoliciesRegistryVariableThresholdBoundImpl_access implements org.jibx.runtime.IUnmarshaller,
 org.jibx.runtime.IMarshaller {
    public final boolean isPresent(org.jibx.runtime.IUnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        return ctx.isAt(null, "registry-bound");
    }

    public final Object unmarshal(Object obj, org.jibx.runtime.IUnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        if (obj == null) {
            // Null means build a new object; otherwise the given one is filled.
            obj = RegistryVariableThresholdBoundImpl.JiBX_MonitoringPolicies_newinstance_2_0
             ((org.jibx.runtime.impl.UnmarshallingContext)ctx);
        }
        RegistryVariableThresholdBoundImpl _obj_ = (RegistryVariableThresholdBoundImpl)obj;
        ((org.jibx.runtime.impl.UnmarshallingContext)ctx).parseToStartTag(null, "registry-bound");
        // Must run before parsePastStartTag, while the start tag's attributes are still current.
        _obj_ = _obj_.JiBX_MonitoringPolicies_unmarshalAttr_2_0
         ((org.jibx.runtime.impl.UnmarshallingContext)ctx);
        ((org.jibx.runtime.impl.UnmarshallingContext)ctx).parsePastStartTag(null, "registry-bound");
        ((org.jibx.runtime.impl.UnmarshallingContext)ctx).parsePastCurrentEndTag(null, "registry-bound");
        return _obj_;
    }

    public final void marshal(Object obj, org.jibx.runtime.IMarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        RegistryVariableThresholdBoundImpl _obj_ = (RegistryVariableThresholdBoundImpl)obj;
        ((org.jibx.runtime.impl.MarshallingContext)ctx).startTagAttributes(0, "registry-bound");
        _obj_.JiBX_MonitoringPolicies_marshalAttr_2_0((org.jibx.runtime.impl.MarshallingContext)ctx);
        ((org.jibx.runtime.impl.MarshallingContext)ctx).closeStartEmpty();
    }

    public final boolean isExtension(int index) {
        // Accepts index 130, its own, and 128, which ThresholdBoundImpl's baseMarshal requires.
        return index - 130 == 0 || index - 128 == 0;
    }


}
