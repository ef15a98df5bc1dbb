/*
 * Reads and writes a PersistableConfigModel as a "persistable-config-model" XML element through
 * the JiBX runtime. It surrounds the model's own unmarshal and marshal methods with that element's
 * start and end tags. Unmarshalling reuses the object passed in, if there is one.
 */
package com.raldaro.nitro.service.config.model.common;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_MonitoringPoliciesPersistableConfigModel_access
    implements IUnmarshaller, IMarshaller
{

    public JiBX_MonitoringPoliciesPersistableConfigModel_access() {
    }
    
    // fragment handling code for root object
    
    public final boolean isPresent(IUnmarshallingContext uctx) throws JiBXException {
        // Lets the runtime check whether the cursor is at this element's start tag before it
        // unmarshals.
        return uctx.isAt(null, "persistable-config-model");
    }
    
    public final Object unmarshal(Object obj, IUnmarshallingContext uctx) throws JiBXException {
        UnmarshallingContext ctx = (UnmarshallingContext)uctx;
        PersistableConfigModel inst;
        // With no existing instance, the model's static factory creates a default one.
        if (obj == null) {
            inst = PersistableConfigModel.JiBX_MonitoringPolicies_newinstance_1_0(ctx);
        } else {
            inst = (PersistableConfigModel)obj;
        }
        ctx.parsePastStartTag(null, "persistable-config-model");
        // The model parses its child elements between the start and end tags consumed around this
        // call.
        inst = inst.JiBX_MonitoringPolicies_unmarshal_1_0(ctx);
        ctx.parsePastCurrentEndTag(null, "persistable-config-model");
        return inst;
    }
    
    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        PersistableConfigModel fobj = (PersistableConfigModel)obj;
        MarshallingContext ctx = (MarshallingContext)ictx;
        ctx.startTag(0, "persistable-config-model");
        fobj.JiBX_MonitoringPolicies_marshal_1_0(ctx);
        ctx.endTag(0, "persistable-config-model");
    }
    
    /**
     * Answers true for every index.
     */
    public final boolean isExtension(int index) {
        return true;
    }
}
