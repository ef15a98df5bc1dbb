package com.raldaro.nitro.service.sl.impl.scriptAgent.binding;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * JiBX main class access installers.
 */

public class JiBX_InstallersInstallers_access implements IUnmarshaller,
    IMarshaller
{
    /**
     * Constructor.
     */
    
    public JiBX_InstallersInstallers_access() {
    }
    
    /**
     * Test point for presence of object.
     * 
     * @param ictx
     * @return true if present, false if not
     */
    
    public final boolean isPresent(IUnmarshallingContext ictx)
        throws JiBXException {
        // The no-namespace start element "installers" must be present. This matches the global
        // name and null URI set at slot 43 of the factory.
        return ictx.isAt(null, "installers");
    }
    
    /**
     * Unmarshal object.
     * 
     * @param obj may be existing instance (<code>null</code> to create new)
     * @param ictx
     * @return instance
     * @throws JiBXException on error
     */
    
    public final Object unmarshal(Object obj, IUnmarshallingContext ictx)
        throws JiBXException {
        // A null obj creates a new Installers. A non-null obj is reused and must be an Installers,
        // or the cast below throws ClassCastException.
        Installers value;
        if (obj == null) {
            obj = Installers.JiBX_Installers_newinstance_1_0(
                (UnmarshallingContext)ictx);
        }
        // The start tag must be consumed before the content unmarshal and the end tag after it.
        // Changing this order puts the parser on the wrong element.
        value = (Installers)obj;
        ((UnmarshallingContext)ictx).parsePastStartTag(null, "installers");
        value = value.JiBX_Installers_unmarshal_1_0((UnmarshallingContext)
            ictx);
        ((UnmarshallingContext)ictx).parsePastCurrentEndTag(null,
            "installers");
        // Returns the instance given back by the content unmarshal, not the argument that was
        // passed in.
        return value;
    }
    
    /**
     * Marshal object.
     * 
     * @param obj
     * @param octx
     * @throws JiBXException on error
     */
    
    public final void marshal(Object obj, IMarshallingContext octx)
        throws JiBXException {
        // obj must be a non-null Installers. Anything else fails with a cast error or a null
        // dereference.
        Installers value;
        value = (Installers)obj;
        ((MarshallingContext)octx).startTag(0, "installers");
        value.JiBX_Installers_marshal_1_0((MarshallingContext)octx);
        ((MarshallingContext)octx).endTag(0, "installers");
    }
    
    /**
     * Check if object is extension of original class.
     * 
     * @param index
     * @return extension
     */
    
    public final boolean isExtension(int index) {
        // Returns true for every index. The argument is never examined.
        return true;
    }
}
