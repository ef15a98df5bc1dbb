/*
 * Maps ScheduledReportImpl to and from a scheduled-report element for the JiBX runtime, acting as
 * both its unmarshaller and its marshaller. Reading fills a caller-supplied object, or asks
 * ScheduledReportImpl's static hook for a new one. It then has the instance read its attributes,
 * then its child content, and finally consumes the closing tag. Writing follows the same order:
 * attributes go inside the open start tag, then the content, then the end tag.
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
public class JiBX_MonitoringPoliciesScheduledReportImpl_access
    implements IUnmarshaller, IMarshaller
{
    
    
    /**
     * Constructor.
     */
    public JiBX_MonitoringPoliciesScheduledReportImpl_access() {
        super();
    }
    
    /**
     * Returns true for any index, since the argument is never read.
     */
    public final boolean isExtension(int index) {
        return true;
    }
    
    public final boolean isPresent(IUnmarshallingContext ictx) throws JiBXException {
        return ictx.isAt(null, "scheduled-report");
    }
    
    public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {
        
        UnmarshallingContext ctx = (UnmarshallingContext)ictx;
        ScheduledReportImpl inst;
        
        if (obj == null) {
            inst =
                ScheduledReportImpl.JiBX_MonitoringPolicies_newinstance_1_0( ctx);
        } else {
            inst = (ScheduledReportImpl)obj;
        }
        ctx.parseToStartTag(null, "scheduled-report");
        // Attributes are read while the parser still rests on the start tag, so this call must
        // come before parsePastStartTag. The returned object, not the original, is what the later
        // steps use.
        inst = inst.JiBX_MonitoringPolicies_unmarshalAttr_1_0( ctx);
        ctx.parsePastStartTag(null, "scheduled-report");
        inst = inst.JiBX_MonitoringPolicies_unmarshal_1_0( ctx);
        ctx.parsePastCurrentEndTag(null, "scheduled-report");
        return inst;
    }
    
    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        
        MarshallingContext ctx = (MarshallingContext)ictx;
        ScheduledReportImpl inst = (ScheduledReportImpl)obj;
        
        ctx.startTagAttributes( 0, "scheduled-report");
        inst.JiBX_MonitoringPolicies_marshalAttr_1_0( ctx);
        // Ends the attribute list, so the content written next lands inside the element.
        ctx.closeStartContent();
        inst.JiBX_MonitoringPolicies_marshal_1_0( ctx);
        ctx.endTag( 0, "scheduled-report");
    }
    
}
