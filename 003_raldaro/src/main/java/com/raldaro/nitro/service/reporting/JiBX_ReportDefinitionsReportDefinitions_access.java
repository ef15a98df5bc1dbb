package com.raldaro.nitro.service.reporting;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * JiBX access class for the "report-definitions" element.
 */
public class JiBX_ReportDefinitionsReportDefinitions_access
   implements IUnmarshaller, IMarshaller
{

    /* (non-Javadoc)
     * @see org.jibx.runtime.IUnmarshaller#isPresent(org.jibx.runtime.IUnmarshallingContext)
     */
    @Override
    public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
        // The check uses the null namespace, so an element named report-definitions that carries a
        // namespace does not match.
        return ctx.isAt(null, "report-definitions");
    }

    /* (non-Javadoc)
     * @see org.jibx.runtime.IUnmarshaller#unmarshal(java.lang.Object, org.jibx.runtime.IUnmarshallingContext)
     */
    @Override
    public final Object unmarshal(Object obj, IUnmarshallingContext ctx) throws JiBXException {
        // create a new instance when none is supplied
        if (obj == null) {
            // The factory receives a null parent object because this element is handled as a root
            // rather than as a child of another mapped object.
            obj = ReportDefinitions.JiBX_ReportDefinitions_newinstance_1_0
            (null, (UnmarshallingContext) ctx);
        }
        // cast the unmarshalled object to correct type
        ReportDefinitions objx = (ReportDefinitions) obj;

        // move past the start tag
        ((UnmarshallingContext) ctx).parsePastStartTag(null, "report-definitions");
        // unmarshal this object and its descendants
        objx = ReportDefinitions.JiBX_ReportDefinitions_unmarshal_1_0
            (objx, (UnmarshallingContext) ctx);
        // move past the end tag
        ((UnmarshallingContext) ctx).parsePastCurrentEndTag(null, "report-definitions");

        // return the new or modified object
        return objx;
    }

    /* (non-Javadoc)
     * @see org.jibx.runtime.IMarshaller#marshal(java.lang.Object, org.jibx.runtime.IMarshallingContext)
     */
    @Override
    public final void marshal(Object obj, IMarshallingContext ctx) throws JiBXException {
        // cast the source object to correct type
        ReportDefinitions objx = (ReportDefinitions) obj;
        // output the start tag for the object
        ((MarshallingContext) ctx).startTag(0, "report-definitions");

        // call method to marshal the composite object contents
        ReportDefinitions.JiBX_ReportDefinitions_marshal_1_0
            (objx, (MarshallingContext) ctx);
        // close the tag for this object
        ((MarshallingContext) ctx).endTag(0, "report-definitions");
    }

    /* (non-Javadoc)
     * @see org.jibx.runtime.IMarshaller#isExtension(java.lang.String)
     */
    public final boolean isExtension(String mapping) {
        // Only the exact ReportDefinitions class name matches. Any other mapping name, including a
        // subclass, returns false, and a null name throws a NullPointerException.
        if (!mapping.equals("com.raldaro.nitro.service.reporting.ReportDefinitions")) {
            return false;
        } else {
            return true;
        }
    }
}
