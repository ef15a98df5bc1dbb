/*
 * Maps MonitoringPolicyItem to an empty file element that carries only attributes. Reading fills
 * the attributes through the item's reader, which defers to Item's attribute reader, and then
 * consumes the start and end tags. Writing opens the start tag, writes the attributes and closes
 * the element as empty.
 */
package com.raldaro.nitro.service.cartridge.api;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_cartridge_jibxMonitoringPolicyItem_access implements IUnmarshaller, IMarshaller {

    public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
        return ctx.isAt(null, "file");
    }

    public final Object unmarshal(Object obj, IUnmarshallingContext ctx) throws JiBXException {
        if (obj == null) {
            // The factory calls the no-arg constructor, which throws IllegalStateException. So
            // this branch fails whenever no object is supplied.
            obj = MonitoringPolicyItem.JiBX_cartridge_jibx_newinstance_2_0((UnmarshallingContext)ctx);
        }
        MonitoringPolicyItem objn = (MonitoringPolicyItem)obj;
        ((UnmarshallingContext)ctx).parseToStartTag(null, "file");
        objn = objn.JiBX_cartridge_jibx_unmarshalAttr_2_0((UnmarshallingContext)ctx);
        ((UnmarshallingContext)ctx).parsePastStartTag(null, "file");
        ((UnmarshallingContext)ctx).parsePastCurrentEndTag(null, "file");
        return objn;
    }

    public final void marshal(Object obj, IMarshallingContext mctx) throws JiBXException {
        MarshallingContext ctx = (MarshallingContext)mctx;
        MonitoringPolicyItem objn = (MonitoringPolicyItem)obj;
        ctx.startTagAttributes(0, "file");
        objn.JiBX_cartridge_jibx_marshalAttr_2_0(ctx);
        ctx.closeStartEmpty();
    }

    public final boolean isExtension(int mapping) {
        // Matches its own index 13 and Item's abstract index 9. Item's baseMarshal checks for 9
        // before writing one of these.
        switch (mapping) {
            case 13:
            case 9:
                return true;
        }
        return false;
    }
}
