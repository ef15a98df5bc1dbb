package com.raldaro.nitro.service.sl.impl.support;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Marshaller/unmarshaller implementation for marshalling mapped class
 * {@link SupportBundle}.
 */
public class JiBX_support_jibxSupportBundle_access implements IUnmarshaller, IMarshaller
{
    /**
     * Constructor.
     */
    public JiBX_support_jibxSupportBundle_access() {}

    /**
     * Check if element is present.
     * 
     * @param ictx
     * @return present
     * @throws JiBXException
     */
    public final boolean isPresent(IUnmarshallingContext ictx) throws JiBXException {
        // A "supportBundle" start tag in no namespace must be current for the element to count as
        // present.
        return ictx.isAt(null, "supportBundle");
    }

    /**
     * Unmarshal element.
     * 
     * @param obj
     * @param ictx
     * @return unmarshalled instance
     * @throws JiBXException
     */
    public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {
        // An existing instance passed in is filled in place. With null, a new one is created
        // through the SupportBundle factory method before the tag is parsed.
        SupportBundle inst = (SupportBundle)obj;
        if (inst == null) {
            inst = SupportBundle.JiBX_support_jibx_newinstance_1_0((UnmarshallingContext)ictx);
        }
        UnmarshallingContext ctx = (UnmarshallingContext)ictx;
        // The order is fixed: consume the start tag, let SupportBundle read its content, then
        // consume the matching end tag. The parser is left just after the element.
        ctx.parsePastStartTag(null, "supportBundle");
        inst = inst.JiBX_support_jibx_unmarshal_1_0(ctx);
        ctx.parsePastCurrentEndTag(null, "supportBundle");
        return inst;
    }

    /**
     * Marshal element.
     * 
     * @param obj
     * @param octx
     * @throws JiBXException
     */
    public final void marshal(Object obj, IMarshallingContext octx) throws JiBXException {
        SupportBundle inst = (SupportBundle)obj;
        MarshallingContext ctx = (MarshallingContext)octx;
        // Namespace index 0 is the empty namespace in the factory's URI table, so the element is
        // written without a namespace. It matches what isPresent and unmarshal expect.
        ctx.startTag(0, "supportBundle");
        inst.JiBX_support_jibx_marshal_1_0(ctx);
        ctx.endTag(0, "supportBundle");
    }

    /**
     * Check if extension mapping.
     * 
     * @param mode
     * @return <code>true</code>
     */
    public final boolean isExtension(int mode) {
        // This reports true for every mode.
        return true;
    }
}
