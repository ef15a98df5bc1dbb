/*
 * Maps ReportDefinitions to and from the report-definitions element, which the factory registers
 * at class index 19, handling both directions for the JiBX runtime. Unlike the other access
 * classes here, it has no attribute step. Reading moves straight past the start tag, has the
 * instance read its content and then consumes the end tag. Writing emits a plain start tag, then
 * the content, then the end tag.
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
public class JiBX_ReportDefinitionsReportDefinitions_access
    implements IUnmarshaller, IMarshaller
{
    
    
    /**
     * Constructor.
     */
    public JiBX_ReportDefinitionsReportDefinitions_access() {
        super();
    }
    
    public final boolean isExtension(int index) {
        return true;
    }
    
    public final boolean isPresent(IUnmarshallingContext ictx) throws JiBXException {
        return ictx.isAt(null, "report-definitions");
    }
    
    public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {
        
        UnmarshallingContext ctx = (UnmarshallingContext)ictx;
        ReportDefinitions inst;
        
        // A null obj means a new object is built by the class's static hook; otherwise the given
        // instance is filled in place.
        if (obj == null) {
            inst =
                ReportDefinitions.JiBX_ReportDefinitions_newinstance_1_0( ctx);
        } else {
            inst = (ReportDefinitions)obj;
        }
        ctx.parsePastStartTag(null, "report-definitions");
        // The object this call returns is the one handed back, so the content step decides the
        // final instance.
        inst = inst.JiBX_ReportDefinitions_unmarshal_1_0( ctx);
        ctx.parsePastCurrentEndTag(null, "report-definitions");
        return inst;
    }
    
    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        
        MarshallingContext ctx = (MarshallingContext)ictx;
        ReportDefinitions inst = (ReportDefinitions)obj;
        
        // Uses startTag rather than startTagAttributes, and writes no attributes, so no closing
        // call is needed before the content.
        ctx.startTag( 0, "report-definitions");
        inst.JiBX_ReportDefinitions_marshal_1_0( ctx);
        ctx.endTag( 0, "report-definitions");
    }
    
}
