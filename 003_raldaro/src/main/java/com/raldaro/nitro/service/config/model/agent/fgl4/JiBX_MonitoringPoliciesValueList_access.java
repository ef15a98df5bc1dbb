/*
 * Reads and writes a ValueList as a "valuelist" element with no namespace, in both directions of
 * the XML binding. Reading checks for the element first. It then reads past the start tag, lets
 * ValueList fill itself from the content, and reads past the end tag. Writing mirrors this inside
 * a pushed namespace set.
 */
package com.raldaro.nitro.service.config.model.agent.fgl4;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_MonitoringPoliciesValueList_access implements IUnmarshaller, IMarshaller
{


    public JiBX_MonitoringPoliciesValueList_access() { }

    /**
     * Direct unmarshalling access method for field.
     */
    public final boolean isPresent(IUnmarshallingContext ictx) throws JiBXException {
        return ictx.isAt(null, "valuelist");
    }

    /**
     * Direct unmarshalling access method for field.
     */
    public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {
        UnmarshallingContext ctx = (UnmarshallingContext)ictx;
        // An object passed in is filled in place; only null gets a fresh ValueList from its
        // instance factory.
        if (obj == null) {
            obj = ValueList.JiBX_MonitoringPolicies_newinstance_3_0(null, ctx);
        }
        ValueList mobj = (ValueList)obj;
        // Content is read only between these two calls, so the start tag must be consumed first
        // and the end tag after it.
        ctx.parsePastStartTag(null, "valuelist");
        mobj = ValueList.JiBX_MonitoringPolicies_unmarshal_3_0(mobj, ctx);
        ctx.parsePastCurrentEndTag(null, "valuelist");
        return mobj;
    }

    /**
     * Direct marshalling access method for field.
     */
    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        ictx.pushNamespaces("com.raldaro.nitro.service.auditing.JiBX_MonitoringPoliciesFactory");
        MarshallingContext ctx = (MarshallingContext)ictx;
        ValueList mobj = (ValueList)obj;
        ctx.startTag(0, "valuelist");
        ValueList.JiBX_MonitoringPolicies_marshal_3_0(mobj, ctx);
        ctx.endTag(0, "valuelist");
        ictx.popNamespaces();
    }

    /**
     * Direct check for extending class method.
     */
    public final boolean isExtension(String uri) {
        // Only the exact ValueList class name returns true; any other name returns false, subclass
        // names included.
        if ( !uri.equals("com.raldaro.nitro.service.config.model.agent.fgl4.ValueList") ) return false;
        return true;
    }
}
