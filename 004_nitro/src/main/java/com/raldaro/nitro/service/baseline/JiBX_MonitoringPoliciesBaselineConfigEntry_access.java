/*
 * Reads and writes the XML element "simple-baseline" for BaselineConfigEntry through the JiBX
 * runtime. Unmarshalling creates an instance when none is passed in, reads the attributes while on
 * the start tag, and then reads the child content between the start and end tags. Each step may
 * return a different object, and the one returned by the content step is the result. Marshalling
 * mirrors this order: it writes the start tag and attributes, keeps the tag open for content,
 * writes the children, and then writes the end tag.
 */
package com.raldaro.nitro.service.baseline;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_MonitoringPoliciesBaselineConfigEntry_access implements IUnmarshaller, IMarshaller {


    public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
        return ctx.isAt(null, "simple-baseline");
    }


    public final Object unmarshal(Object obj, IUnmarshallingContext ctx) throws JiBXException {
        if(obj == null)
            obj = BaselineConfigEntry.JiBX_MonitoringPolicies_newinstance_1_0((UnmarshallingContext)ctx);
        BaselineConfigEntry entry = (BaselineConfigEntry)obj;
        ((UnmarshallingContext)ctx).parseToStartTag(null, "simple-baseline");
        BaselineConfigEntry withAttributes = entry.JiBX_MonitoringPolicies_unmarshalAttr_1_0((UnmarshallingContext)ctx);
        ((UnmarshallingContext)ctx).parsePastStartTag(null, "simple-baseline");
        // The content is read after the start tag is consumed and before the end tag, using the
        // object returned by the attribute step.
        BaselineConfigEntry result = withAttributes.JiBX_MonitoringPolicies_unmarshal_1_0((UnmarshallingContext)ctx);
        ((UnmarshallingContext)ctx).parsePastCurrentEndTag(null, "simple-baseline");
        return result;
    }


    public final void marshal(Object obj, IMarshallingContext ctx) throws JiBXException {
        BaselineConfigEntry entry = (BaselineConfigEntry)obj;
        ((MarshallingContext)ctx).startTagAttributes(0, "simple-baseline");
        entry.JiBX_MonitoringPolicies_marshalAttr_1_0((MarshallingContext)ctx);
        ((MarshallingContext)ctx).closeStartContent();
        entry.JiBX_MonitoringPolicies_marshal_1_0((MarshallingContext)ctx);
        ((MarshallingContext)ctx).endTag(0, "simple-baseline");
    }


    /**
     * Returns true for every index.
     */
    public final boolean isExtension(int index) {
        return true;
    }
}
