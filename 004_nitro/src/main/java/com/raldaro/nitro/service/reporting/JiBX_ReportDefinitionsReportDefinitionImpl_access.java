/*
 * Maps ReportDefinitionImpl to and from a report-definition element, serving the JiBX runtime as
 * both unmarshaller and marshaller; the factory registers it at class index 20. Reading fills a
 * given object or asks ReportDefinitionImpl's static hook for a new one. The instance then reads
 * its attributes on the start tag and its child content before the end tag is consumed. Writing
 * keeps the same order.
 */
package com.raldaro.nitro.service.reporting;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * JiBX bound class for XML access.
 */
@SuppressWarnings("unused")
public class JiBX_ReportDefinitionsReportDefinitionImpl_access
    implements IUnmarshaller, IMarshaller
{
    
    
    /**
     * Constructor.
     */
    public JiBX_ReportDefinitionsReportDefinitionImpl_access() {
        super();
    }
    
    /**
     * True for every index; the argument is ignored.
     */
    public final boolean isExtension(int index) {
        return true;
    }
    
    public final boolean isPresent(IUnmarshallingContext ictx) throws JiBXException {
        // Must test the same name that unmarshal parses and marshal writes, otherwise the presence
        // check and the reading would disagree.
        return ictx.isAt(null, "report-definition");
    }
    
    public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {
        
        UnmarshallingContext ctx = (UnmarshallingContext)ictx;
        ReportDefinitionImpl inst;
        
        if (obj == null) {
            inst =
                ReportDefinitionImpl.JiBX_ReportDefinitions_newinstance_1_0( ctx);
        } else {
            inst = (ReportDefinitionImpl)obj;
        }
        ctx.parseToStartTag(null, "report-definition");
        // Runs before parsePastStartTag because attributes are read while the parser sits on the
        // start tag; the returned instance replaces inst for the steps that follow.
        inst = inst.JiBX_ReportDefinitions_unmarshalAttr_1_0( ctx);
        ctx.parsePastStartTag(null, "report-definition");
        inst = inst.JiBX_ReportDefinitions_unmarshal_1_0( ctx);
        ctx.parsePastCurrentEndTag(null, "report-definition");
        return inst;
    }
    
    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        
        MarshallingContext ctx = (MarshallingContext)ictx;
        ReportDefinitionImpl inst = (ReportDefinitionImpl)obj;
        
        ctx.startTagAttributes( 0, "report-definition");
        inst.JiBX_ReportDefinitions_marshalAttr_1_0( ctx);
        // Ends the attribute list so the content written next goes inside the element.
        ctx.closeStartContent();
        inst.JiBX_ReportDefinitions_marshal_1_0( ctx);
        ctx.endTag( 0, "report-definition");
    }
    
}
