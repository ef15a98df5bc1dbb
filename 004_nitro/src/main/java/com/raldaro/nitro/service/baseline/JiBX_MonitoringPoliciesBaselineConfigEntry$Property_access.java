/*
 * Reads and writes the empty XML element "property" for BaselineConfigEntry.Property through the
 * JiBX runtime. Unmarshalling creates an instance when none is passed in, moves to the start tag,
 * lets the object read its attributes, and then skips past the start and end tags; the object
 * returned from reading the attributes is the result. Marshalling writes the tag and its
 * attributes and closes it as an empty element, so child content is neither read nor written.
 */
package com.raldaro.nitro.service.baseline;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_MonitoringPoliciesBaselineConfigEntry$Property_access implements IUnmarshaller, IMarshaller {


    public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
        return ctx.isAt(null, "property");
    }


    public final Object unmarshal(Object obj, IUnmarshallingContext ctx) throws JiBXException {
        if(obj == null)
            obj = BaselineConfigEntry.Property.JiBX_MonitoringPolicies_newinstance_1_0((UnmarshallingContext)ctx);
        BaselineConfigEntry.Property property = (BaselineConfigEntry.Property)obj;
        ((UnmarshallingContext)ctx).parseToStartTag(null, "property");
        // The attributes must be read while the parser is still on the start tag, before
        // parsePastStartTag moves beyond it.
        BaselineConfigEntry.Property result = property.JiBX_MonitoringPolicies_unmarshalAttr_1_0((UnmarshallingContext)ctx);
        ((UnmarshallingContext)ctx).parsePastStartTag(null, "property");
        ((UnmarshallingContext)ctx).parsePastCurrentEndTag(null, "property");
        return result;
    }


    public final void marshal(Object obj, IMarshallingContext ctx) throws JiBXException {
        BaselineConfigEntry.Property property = (BaselineConfigEntry.Property)obj;
        ((MarshallingContext)ctx).startTagAttributes(0, "property");
        property.JiBX_MonitoringPolicies_marshalAttr_1_0((MarshallingContext)ctx);
        ((MarshallingContext)ctx).closeStartEmpty();
    }


    /**
     * Returns true for every index.
     */
    public final boolean isExtension(int index) {
        return true;
    }
}
