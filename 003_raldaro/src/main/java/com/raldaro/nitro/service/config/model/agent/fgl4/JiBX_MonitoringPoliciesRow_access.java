/*
 * Binds Row objects to a row element with no namespace for JiBX. The tags are handled here, while
 * the element's content is read and written by static methods on Row. Reading goes through
 * isPresent and unmarshal, and writing goes through marshal.
 */
package com.raldaro.nitro.service.config.model.agent.fgl4;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_MonitoringPoliciesRow_access implements IUnmarshaller, IMarshaller
{

    public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException
    {
        return ctx.isAt(null, "row");
    }

    public final Object unmarshal(Object obj, IUnmarshallingContext ctx) throws JiBXException
    {
        // When the caller gives no target object, Row's own factory method creates one before the
        // content is read.
        if (obj == null) {
            obj = Row.JiBX_MonitoringPolicies_newinstance_3_0(null, (UnmarshallingContext) ctx);
        }
        Row row = (Row) obj;
        ((UnmarshallingContext) ctx).parsePastStartTag((String) null, "row");
        // Order matters: the start tag is consumed first, Row then reads the content, and the end
        // tag is consumed last. The caller receives the object Row returns.
        Row rowCopy = Row.JiBX_MonitoringPolicies_unmarshal_3_0(row, (UnmarshallingContext) ctx);
        ((UnmarshallingContext) ctx).parsePastCurrentEndTag((String) null, "row");
        return rowCopy;
    }

    public final void marshal(Object obj, IMarshallingContext ctx) throws JiBXException
    {
        // The namespace set named by the factory class is pushed for the write and popped
        // afterwards, which keeps the context's namespace stack balanced.
        ctx.pushNamespaces("com.raldaro.nitro.service.auditing.JiBX_MonitoringPoliciesFactory");
        Row rowCopy = (Row) obj;
        ((MarshallingContext) ctx).startTag(0, "row");
        Row.JiBX_MonitoringPolicies_marshal_3_0(rowCopy, (MarshallingContext) ctx);
        ((MarshallingContext) ctx).endTag(0, "row");
        ctx.popNamespaces();
    }

    public final boolean isExtension(String name)
    {
        // Treats only the Row class name as an extension of this mapping; any other name gives
        // false.
        if (!name.equals("com.raldaro.nitro.service.config.model.agent.fgl4.Row"))
            return false;
        return true;
    }
}
