package com.raldaro.nitro.service.reporting;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * JiBX access class for the "report-parameter" element.
 */
public class JiBX_ReportDefinitionsReportParameterImpl_access
   implements IUnmarshaller, IMarshaller
{

    /* (non-Javadoc)
     * @see org.jibx.runtime.IUnmarshaller#isPresent(org.jibx.runtime.IUnmarshallingContext)
     */
    @Override
    public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
        // The check uses the null namespace. The element is expected to be empty and to carry all
        // of its data in attributes.
        return ctx.isAt(null, "report-parameter");
    }

    /* (non-Javadoc)
     * @see org.jibx.runtime.IUnmarshaller#unmarshal(java.lang.Object, org.jibx.runtime.IUnmarshallingContext)
     */
    @Override
    public final Object unmarshal(Object obj, IUnmarshallingContext ctx) throws JiBXException {
        // create a new instance when none is supplied
        if (obj == null) {
            // The factory receives a null parent object, just as it does for report-definitions.
            obj = ReportParameterImpl.JiBX_ReportDefinitions_newinstance_1_0
            (null, (UnmarshallingContext) ctx);
        }
        // cast the unmarshalled object to correct type
        ReportParameterImpl objx = (ReportParameterImpl) obj;

        ((UnmarshallingContext) ctx).parseToStartTag(null, "report-parameter");
        // scan for and extract any attribute values
        objx = ReportParameterImpl.JiBX_ReportDefinitions_unmarshalAttr_1_0
            (objx, (UnmarshallingContext) ctx);
        ((UnmarshallingContext) ctx).parsePastStartTag(null, "report-parameter");

        // move past the end tag
        ((UnmarshallingContext) ctx).parsePastCurrentEndTag(null, "report-parameter");

        // return the new or modified object
        return objx;
    }

    /* (non-Javadoc)
     * @see org.jibx.runtime.IMarshaller#marshal(java.lang.Object, org.jibx.runtime.IMarshallingContext)
     */
    @Override
    public final void marshal(Object obj, IMarshallingContext ctx) throws JiBXException {
        // cast the source object to correct type
        ReportParameterImpl objx = (ReportParameterImpl) obj;
        // output the start tag for the object
        ((MarshallingContext) ctx).startTagAttributes(0, "report-parameter");

        // call method to marshal attributes of composite object contents
        ReportParameterImpl.JiBX_ReportDefinitions_marshalAttr_1_0
            (objx, (MarshallingContext) ctx);
        // close the start tag and end the element
        ((MarshallingContext) ctx).closeStartEmpty();
    }

    /* (non-Javadoc)
     * @see org.jibx.runtime.IMarshaller#isExtension(java.lang.String)
     */
    public final boolean isExtension(String mapping) {
        // Only the exact ReportParameterImpl class name matches. Any other mapping name returns
        // false, and a null name throws a NullPointerException.
        if (!mapping.equals("com.raldaro.nitro.service.reporting.ReportParameterImpl")) {
            return false;
        } else {
            return true;
        }
    }
}
