package com.raldaro.nitro.service.sl.jibx;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Handles the foglight-config element and leaves attributes and content to FoglightConfiguration.
 */
public class JiBX_MonitoringPoliciesFoglightConfiguration_access implements IUnmarshaller, IMarshaller {

    /**
     * Check element presence.
     *
     * @param ctx unmarshalling context
     */
    public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
        // True only when the parser is at a foglight-config start tag with no namespace.
        return ctx.isAt(null, "foglight-config");
    }

    /**
     * Unmarshal object from XML.
     *
     * @param obj object to unmarshal (<code>null</code> if the object does not
     *            currently exist)
     * @param ctx unmarshalling context
     * @return unmarshalled object
     * @throws JiBXException on parsing or mapping error
     */
    public final Object unmarshal(Object obj, IUnmarshallingContext ctx) throws JiBXException {
        // A supplied instance is filled in place; otherwise a new one starts with the default
        // version and creation time.
        if (obj == null) {
            obj = FoglightConfiguration.JiBX_MonitoringPolicies_newinstance_1_0((UnmarshallingContext) ctx);
        }
        FoglightConfiguration objx = (FoglightConfiguration) obj;

        ((UnmarshallingContext) ctx).parseToStartTag(null, "foglight-config");
        // Attributes must be read before parsePastStartTag moves beyond the start tag.
        objx = objx.JiBX_MonitoringPolicies_unmarshalAttr_1_0((UnmarshallingContext) ctx);
        ((UnmarshallingContext) ctx).parsePastStartTag(null, "foglight-config");
        // Content is read between the start tag and the matching end tag, which must be
        // foglight-config.
        objx = objx.JiBX_MonitoringPolicies_unmarshal_1_0((UnmarshallingContext) ctx);
        ((UnmarshallingContext) ctx).parsePastCurrentEndTag(null, "foglight-config");
        return objx;
    }

    /**
     * Marshal object to XML.
     *
     * @param obj object to marshal
     * @param ctx marshalling context
     * @throws JiBXException on parsing or mapping error
     */
    public final void marshal(Object obj, IMarshallingContext ctx) throws JiBXException {
        FoglightConfiguration cfgitem = (FoglightConfiguration) obj;

        ((MarshallingContext) ctx).startTagAttributes(0, "foglight-config");
        // Attributes can only be written between startTagAttributes and closeStartContent.
        cfgitem.JiBX_MonitoringPolicies_marshalAttr_1_0((MarshallingContext) ctx);
        ((MarshallingContext) ctx).closeStartContent();
        cfgitem.JiBX_MonitoringPolicies_marshal_1_0((MarshallingContext) ctx);
        ((MarshallingContext) ctx).endTag(0, "foglight-config");
    }

    /**
     * Check if extension class.
     *
     * @param idx dummy parameter to allow existence of this class in a helper
     *            class chain defined by string
     * @return <code>true</code>
     */
    public final boolean isExtension(int idx) {
        return true;
    }

}
