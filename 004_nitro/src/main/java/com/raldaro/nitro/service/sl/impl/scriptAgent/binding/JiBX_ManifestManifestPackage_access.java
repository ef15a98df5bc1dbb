package com.raldaro.nitro.service.sl.impl.scriptAgent.binding;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Reads and writes a ManifestPackage as the "package" element in the spi namespace.
 */
public class JiBX_ManifestManifestPackage_access implements IUnmarshaller, IMarshaller {

    /**
     * Test if present value is being handled.
     * 
     * @param ictx
     *        unmarshalling context
     * @return <code>true</code> if present value being handled
     */

    public final boolean isPresent(IUnmarshallingContext ictx) throws JiBXException {
        return ictx.isAt("http://www.raldaro.com/xml/ns/spi", "package");
    }

    /**
     * Unmarshal object value.
     * 
     * @param obj
     *        optional existing instance to be populated, or <code>null</code> to create a new instance
     * @param ictx
     *        unmarshalling context
     * @return populated object
     */

    public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {

        ManifestPackage newobj;
        if (obj == null) {
            // When no instance is supplied, a new ManifestPackage is created from the context.
            // Otherwise the caller's object is filled in place.
            newobj = ManifestPackage.JiBX_Manifest_newinstance_1_0((UnmarshallingContext) ictx);
        } else {
            newobj = (ManifestPackage) obj;
        }

        UnmarshallingContext ctx = (UnmarshallingContext) ictx;

        // The order of steps matters. Attributes can only be read while positioned on the start
        // tag, before moving past it to the child content.
        ctx.parseToStartTag("http://www.raldaro.com/xml/ns/spi", "package");

        newobj = newobj.JiBX_Manifest_unmarshalAttr_1_0(ctx);

        ctx.parsePastStartTag("http://www.raldaro.com/xml/ns/spi", "package");

        newobj = newobj.JiBX_Manifest_unmarshal_1_0(ctx);

        ctx.parsePastCurrentEndTag("http://www.raldaro.com/xml/ns/spi", "package");

        return newobj;
    }

    /**
     * Marshal object value.
     * 
     * @param obj
     *        object to be marshalled
     * @param ictx
     *        marshalling context
     */

    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {

        ManifestPackage pobj = (ManifestPackage) obj;
        MarshallingContext ctx = (MarshallingContext) ictx;

        // Namespace index 3 is the spi URI. Declaring prefix "Manifest" on this tag lets its
        // children use it.
        ctx.startTagNamespaces(3, "package", new int[] { 3 }, new String[] { "Manifest" });

        pobj.JiBX_Manifest_marshalAttr_1_0(ctx);

        // The attributes must be written before the start tag is closed, and the content after it.
        ctx.closeStartContent();

        pobj.JiBX_Manifest_marshal_1_0(ctx);

        // The index and name here must match those given to startTagNamespaces above.
        ctx.endTag(3, "package");
    }

    /**
     * Check whether this handles an extension of the given mapping.
     * 
     * @param index
     *        mapping index
     * @return always <code>true</code>
     */

    public final boolean isExtension(int index) {
        return true;
    }
}
