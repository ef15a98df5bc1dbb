/*
 * Reads and writes ScriptExampleImpl objects as an "example" element that carries no attributes.
 * Unlike the annotation, arg and attribute access classes, unmarshal moves straight past the start
 * tag and reads only the content. marshal uses startTag rather than startTagAttributes plus
 * closeStartContent, so the element is written with no attributes.
 */
package com.raldaro.nitro.service.scripting.named;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * JiBX c:access class.
 */
public class JiBX_MonitoringPoliciesScriptExampleImpl_access implements IUnmarshaller, IMarshaller
{
    
    public final boolean isPresent(IUnmarshallingContext ictx) throws JiBXException
    {
        // True only at an "example" element; the namespace argument is null.
        return ictx.isAt(null, "example");
    }
    
    public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException
    {
        if (obj == null) {
            // Only a null target gets a new instance; otherwise the given object is filled.
            obj = ScriptExampleImpl.JiBX_MonitoringPolicies_newinstance_1_0((UnmarshallingContext)ictx);
        }
        // unmarshal body from XML
        ((UnmarshallingContext)ictx).parsePastStartTag(null, "example");
        // No attribute step comes first, so attributes on the element are not read into the
        // object.
        obj = ((ScriptExampleImpl)obj).JiBX_MonitoringPolicies_unmarshal_1_0((UnmarshallingContext)ictx);
        ((UnmarshallingContext)ictx).parsePastCurrentEndTag(null, "example");
        // return completed object
        return obj;
    }
    
    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException
    {
        ((MarshallingContext)ictx).startTag(0, "example");
        ((ScriptExampleImpl)obj).JiBX_MonitoringPolicies_marshal_1_0((MarshallingContext)ictx);
        ((MarshallingContext)ictx).endTag(0, "example");
    }
    
    public final boolean isExtension(int type)
    {
        // Reports true for every type code.
        return true;
    }
}
