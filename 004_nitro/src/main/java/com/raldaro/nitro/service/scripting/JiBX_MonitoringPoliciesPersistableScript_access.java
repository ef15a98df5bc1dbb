/*
 * Reads and writes PersistableScript as a "persistable-script" XML element with no namespace,
 * handing attributes and child content to the script's own JiBX methods. Both directions handle
 * the attributes before the child content, in the order the element is laid out.
 */
package com.raldaro.nitro.service.scripting;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_MonitoringPoliciesPersistableScript_access implements IUnmarshaller, IMarshaller
{
    public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException
    {
        return ctx.isAt(null, "persistable-script");
    }
    
    public final Object unmarshal(Object objx, IUnmarshallingContext ctx) throws JiBXException
    {
        UnmarshallingContext ictx = (UnmarshallingContext)ctx;
        PersistableScript obj = (PersistableScript)objx;
        // When no target object is supplied, a fresh one is created through the script's factory
        // method.
        if (obj == null) {
            obj = PersistableScript.JiBX_MonitoringPolicies_newinstance_2_0(ictx);
        }
        // Attributes must be read while positioned on the start tag, before parsing moves past it
        // to the content.
        ictx.parseToStartTag(null, "persistable-script");
        obj = obj.JiBX_MonitoringPolicies_unmarshalAttr_2_0(ictx);
        ictx.parsePastStartTag(null, "persistable-script");
        obj = obj.JiBX_MonitoringPolicies_unmarshal_2_0(ictx);
        ictx.parsePastCurrentEndTag(null, "persistable-script");
        return obj;
    }
    
    public final void marshal(Object objx, IMarshallingContext ctx) throws JiBXException
    {
        MarshallingContext ictx = (MarshallingContext)ctx;
        PersistableScript obj = (PersistableScript)objx;
        // The tag uses namespace index 0; closeStartContent must come after the attributes are
        // written and before any content.
        ictx.startTagAttributes(0, "persistable-script");
        obj.JiBX_MonitoringPolicies_marshalAttr_2_0(ictx);
        ictx.closeStartContent();
        obj.JiBX_MonitoringPolicies_marshal_2_0(ictx);
        ictx.endTag(0, "persistable-script");
    }
    
    public final boolean isExtension(int index)
    {
        // True only for indexes 136 and 137; 136 is the index PersistableScript returns from
        // JiBX_getIndex.
        return !(index != 136 && index != 137);
    }
}
