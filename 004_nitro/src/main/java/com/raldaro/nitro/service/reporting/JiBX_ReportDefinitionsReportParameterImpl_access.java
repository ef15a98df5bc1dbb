/*
 * Maps ReportParameterImpl to and from a report-parameter element, index 21 in the factory, which
 * carries only attributes and no content. Reading fills a given or newly created instance from the
 * start tag's attributes. It then steps past the start and end tags with nothing read between
 * them. Writing emits the attributes and closes the element as empty.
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
public class JiBX_ReportDefinitionsReportParameterImpl_access
    implements IUnmarshaller, IMarshaller
{
    
    
    /**
     * Constructor.
     */
    public JiBX_ReportDefinitionsReportParameterImpl_access() {
        super();
    }
    
    public final boolean isExtension(int index) {
        return true;
    }
    
    public final boolean isPresent(IUnmarshallingContext ictx) throws JiBXException {
        return ictx.isAt(null, "report-parameter");
    }
    
    public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {
        
        UnmarshallingContext ctx = (UnmarshallingContext)ictx;
        ReportParameterImpl inst;
        
        if (obj == null) {
            inst =
                ReportParameterImpl.JiBX_ReportDefinitions_newinstance_1_0( ctx);
        } else {
            inst = (ReportParameterImpl)obj;
        }
        ctx.parseToStartTag(null, "report-parameter");
        // Attributes are read while still on the start tag, before parsePastStartTag moves beyond
        // it.
        inst = inst.JiBX_ReportDefinitions_unmarshalAttr_1_0( ctx);
        ctx.parsePastStartTag(null, "report-parameter");
        // Called right after the start tag because the instance reads no child content.
        ctx.parsePastCurrentEndTag(null, "report-parameter");
        return inst;
    }
    
    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        
        MarshallingContext ctx = (MarshallingContext)ictx;
        ReportParameterImpl inst = (ReportParameterImpl)obj;
        
        ctx.startTagAttributes( 0, "report-parameter");
        inst.JiBX_ReportDefinitions_marshalAttr_1_0( ctx);
        // Closes the element as empty, so unlike the other access classes no separate endTag call
        // follows.
        ctx.closeStartEmpty();
    }
    
}
