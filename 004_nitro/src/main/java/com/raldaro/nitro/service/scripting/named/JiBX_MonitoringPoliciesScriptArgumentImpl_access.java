/*
 * Reads and writes ScriptArgumentImpl objects as an "arg" element. unmarshal reuses the given
 * object, or creates one when it is null. It parses to the start tag, reads the attributes, moves
 * past the start tag, reads the content and moves past the end tag. marshal writes the same parts
 * in the same order, closing the start content between the attributes and the body so that no
 * attribute follows content.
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
public class JiBX_MonitoringPoliciesScriptArgumentImpl_access implements IUnmarshaller, IMarshaller
{
    
    public final boolean isPresent(IUnmarshallingContext ictx) throws JiBXException
    {
        // Recognizes only an "arg" element; the namespace argument is null.
        return ictx.isAt(null, "arg");
    }
    
    public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException
    {
        if (obj == null) {
            // A new instance is made only when no target object is passed in.
            obj = ScriptArgumentImpl.JiBX_MonitoringPolicies_newinstance_1_0((UnmarshallingContext)ictx);
        }
        // unmarshal body from XML
        ((UnmarshallingContext)ictx).parseToStartTag(null, "arg");
        // Attributes are read while the start tag is still current; the object returned replaces
        // obj.
        obj = ((ScriptArgumentImpl)obj).JiBX_MonitoringPolicies_unmarshalAttr_1_0((UnmarshallingContext)ictx);
        ((UnmarshallingContext)ictx).parsePastStartTag(null, "arg");
        // The content step runs on the object returned by the attribute step.
        obj = ((ScriptArgumentImpl)obj).JiBX_MonitoringPolicies_unmarshal_1_0((UnmarshallingContext)ictx);
        ((UnmarshallingContext)ictx).parsePastCurrentEndTag(null, "arg");
        // return completed object
        return obj;
    }
    
    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException
    {
        ((MarshallingContext)ictx).startTagAttributes(0, "arg");
        ((ScriptArgumentImpl)obj).JiBX_MonitoringPolicies_marshalAttr_1_0((MarshallingContext)ictx);
        ((MarshallingContext)ictx).closeStartContent();
        ((ScriptArgumentImpl)obj).JiBX_MonitoringPolicies_marshal_1_0((MarshallingContext)ictx);
        ((MarshallingContext)ictx).endTag(0, "arg");
    }
    
    public final boolean isExtension(int type)
    {
        // Reports true for every type code.
        return true;
    }
}
