package com.raldaro.nitro.service.config.model.agent.fgl4;

import com.raldaro.nitro.service.config.ConfigurationService;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;
import com.raldaro.nitro.upgrade.policy.script.JiBX_ReadScript_v1020MungeAdapter;

import java.util.LinkedList;
import java.util.List;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * The Structure class in this project is intended to represent the STRUCT
 * element of a GL4 configuration.
 */
public class Structure extends AbstractFgl4ConfigObject implements IUnmarshallable, IMarshallable
{
    /**
     * The struct owns this list; getFields returns it live, so changes made by callers change the
     * struct.
     */
    private LinkedList<Field> mFields;
    public static final String JiBX_bindingList = "|com.raldaro.nitro.service.auditing.JiBX_MonitoringPoliciesFactory|";

    public Structure()
    {
        this(null);
    }

    public Structure(List<Field> fields)
    {
        // The given list is copied, so later changes to the caller's list do not reach the struct;
        // null gives an empty list.
        this.mFields = (fields == null) ? new LinkedList<Field>() : new LinkedList<Field>(fields);
    }

    public List<Field> getFields()
    {
        return this.mFields;
    }

    public ConfigVariable emitConfigVariable(ConfigurationService configService)
    {
        // A struct cannot be emitted as a single config variable; this always throws.
        throw new UnsupportedOperationException();
    }

    /**
     * JiBX hook returning the given struct, or a new Structure when none is given.
     */
    public static Structure JiBX_MonitoringPolicies_newinstance_3_0(Structure s, UnmarshallingContext ctx) throws JiBXException
    {
        if (s == null)
        {
            // An instance JiBX already holds is reused, so unmarshalling fills it rather than
            // replacing it.
            s = new Structure();
        }
        return s;
    }

    /**
     * JiBX unmarshalling of the FIELD elements into the struct's field list.
     */
    public static Structure JiBX_MonitoringPolicies_unmarshal_3_0(Structure struct, UnmarshallingContext ctx) throws JiBXException
    {
        // The struct stays on the context stack while its fields are read, and the pop must pair
        // with this push.
        ctx.pushTrackedObject(struct);
        // The current list goes into the reader and the result replaces mFields, so the fields
        // read end up in this struct.
        struct.mFields = JiBX_ReadScript_v1020MungeAdapter.JiBX_MonitoringPolicies_unmarshal_1_37(JiBX_ReadScript_v1020MungeAdapter.JiBX_MonitoringPolicies_newinstance_1_36(struct.mFields, ctx), ctx);
        ctx.popObject();
        return struct;
    }

    /**
     * JiBX hook delegating to the unmarshaller registered for Structure.
     */
    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException
    {
        // This lookup name must equal JiBX_getName and the name the binding registers for this
        // class.
        ctx.getUnmarshaller("com.raldaro.nitro.service.config.model.agent.fgl4.Structure").unmarshal(this, ctx);
    }

    public String JiBX_getName()
    {
        return "com.raldaro.nitro.service.config.model.agent.fgl4.Structure";
    }

    /**
     * JiBX marshalling of the FIELD elements of the structure.
     */
    public static void JiBX_MonitoringPolicies_marshal_3_0(Structure s, MarshallingContext ctx) throws JiBXException
    {
        ctx.pushObject(s);
        JiBX_ReadScript_v1020MungeAdapter.JiBX_MonitoringPolicies_marshal_1_37(s.mFields, ctx);
        ctx.popObject();
    }

    public void marshal(IMarshallingContext ctx) throws JiBXException
    {
        ctx.getMarshaller("com.raldaro.nitro.service.config.model.agent.fgl4.Structure").marshal(this, ctx);
    }

}
