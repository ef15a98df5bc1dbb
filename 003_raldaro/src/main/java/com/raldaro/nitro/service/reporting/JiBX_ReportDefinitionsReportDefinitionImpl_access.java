/*
 * Reads and writes ReportDefinitionImpl as a report-definition element that has attributes and
 * content. unmarshal and marshal both follow the element's own order: the start tag with its
 * attributes, then the body, then the end tag. Each part is handled by a static routine on
 * ReportDefinitionImpl, called in that order.
 */
package com.raldaro.nitro.service.reporting;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_ReportDefinitionsReportDefinitionImpl_access implements IUnmarshaller,
                                                                IMarshaller {
    public final boolean isPresent(IUnmarshallingContext octx) throws JiBXException {
        // The null namespace means this matches only a report-definition element that has no
        // namespace.
        return octx.isAt(null, "report-definition");
    }
    
    public final Object unmarshal(Object obj, IUnmarshallingContext octx) throws JiBXException {
        if (obj == null)
            obj = ReportDefinitionImpl.JiBX_ReportDefinitions_newinstance_1_0(null, (UnmarshallingContext)octx);
        ReportDefinitionImpl inst = (ReportDefinitionImpl)obj;
        UnmarshallingContext ctx = (UnmarshallingContext)octx;
        ctx.parseToStartTag(null, "report-definition");
        // Attributes must be read while the parser is still on the start tag, so this step runs
        // before the parser moves past it.
        inst = ReportDefinitionImpl.JiBX_ReportDefinitions_unmarshalAttr_1_0(inst, ctx);
        ctx.parsePastStartTag(null, "report-definition");
        inst = ReportDefinitionImpl.JiBX_ReportDefinitions_unmarshal_1_0(inst, ctx);
        ctx.parsePastCurrentEndTag(null, "report-definition");
        return inst;
    }
    
    public final void marshal(Object obj, IMarshallingContext octx) throws JiBXException {
        ReportDefinitionImpl inst = (ReportDefinitionImpl)obj;
        MarshallingContext ctx = (MarshallingContext)octx;
        // The tag is written with namespace index 0.
        ctx.startTagAttributes(0, "report-definition");
        ReportDefinitionImpl.JiBX_ReportDefinitions_marshalAttr_1_0(inst, ctx);
        // Attributes are written before the start tag is closed, since none can be added after it.
        ctx.closeStartContent();
        ReportDefinitionImpl.JiBX_ReportDefinitions_marshal_1_0(inst, ctx);
        ctx.endTag(0, "report-definition");
    }
    
    public final boolean isExtension(String mapping) {
        // Only the ReportDefinitionImpl mapping name counts as an extension, so any other name
        // returns false.
        if (!mapping.equals("com.raldaro.nitro.service.reporting.ReportDefinitionImpl"))
            return false;
        return true;
    }

}
