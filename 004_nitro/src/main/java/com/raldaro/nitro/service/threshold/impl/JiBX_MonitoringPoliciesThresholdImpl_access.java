/*
 * Reads and writes a ThresholdImpl as a "simple-threshold" XML element through the JiBX runtime,
 * acting as both its unmarshaller and its marshaller. Both directions follow the same order: the
 * element start, then the threshold's attribute handler, then its content handler for the nested
 * bounds, then the element end.
 */
package com.raldaro.nitro.service.threshold.impl;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_MonitoringPoliciesThresholdImpl_access implements IUnmarshaller, IMarshaller {
    /**
     * True only when the parser is positioned at a "simple-threshold" start tag with no namespace.
     */
    public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
        return ctx.isAt(null, "simple-threshold");
    }

    /**
     * Fills a passed-in object when one is given and creates a new ThresholdImpl only when it is
     * null.
     */
    public final Object unmarshal(Object mappedObject, IUnmarshallingContext uctx) throws JiBXException {
        if (mappedObject == null) {
            mappedObject = ThresholdImpl.JiBX_MonitoringPolicies_newinstance_1_0((UnmarshallingContext)uctx);
        }
        ThresholdImpl thisobj = ((ThresholdImpl)mappedObject);
        ((UnmarshallingContext)uctx).parseToStartTag(null, "simple-threshold");
        // Attributes are read while the parser still sits on the start tag, so this call has to
        // come before parsePastStartTag moves beyond it.
        mappedObject = thisobj.JiBX_MonitoringPolicies_unmarshalAttr_1_0((UnmarshallingContext)uctx);
        ((UnmarshallingContext)uctx).parsePastStartTag(null, "simple-threshold");
        mappedObject = ((ThresholdImpl)mappedObject).JiBX_MonitoringPolicies_unmarshal_1_0((UnmarshallingContext)uctx);
        ((UnmarshallingContext)uctx).parsePastCurrentEndTag(null, "simple-threshold");
        return mappedObject;
    }

    public final void marshal(Object mapped, IMarshallingContext mctx) throws JiBXException {
        ThresholdImpl thisobj = ((ThresholdImpl)mapped);
        ((MarshallingContext)mctx).startTagAttributes(0, "simple-threshold");
        // All attributes must be written before closeStartContent ends the start tag, which is why
        // the attribute handler runs first.
        thisobj.JiBX_MonitoringPolicies_marshalAttr_1_0((MarshallingContext)mctx);
        ((MarshallingContext)mctx).closeStartContent();
        thisobj.JiBX_MonitoringPolicies_marshal_1_0((MarshallingContext)mctx);
        ((MarshallingContext)mctx).endTag(0, "simple-threshold");
    }

    /**
     * Answers true for every index it is asked about.
     */
    public final boolean isExtension(int index) {
        return true;
    }
}
