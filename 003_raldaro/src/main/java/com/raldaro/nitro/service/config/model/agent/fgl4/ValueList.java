/*
 * Holds the rows of a value list together with the Structure that describes their fields, and
 * binds to XML through JiBX. When reading, a JiBX unmarshaller gets an instance from the
 * newinstance method and then fills mRows through the adapter class's row-reading method. When
 * writing, the rows are passed to the adapter's marshal method. The JiBX methods here neither read
 * nor write mStructure; it comes from the constructor or setStructure.
 */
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

public class ValueList extends AbstractFgl4ConfigObject implements IUnmarshallable, IMarshallable
{
    /**
     * Unmarshalling replaces this list, so a list taken from getRows before that call can differ
     * from the current one.
     */
    private LinkedList<Row> mRows;
    private Structure mStructure;
    /**
     * Names the JiBX binding factory for this class, between bar delimiters.
     */
    public static final String JiBX_bindingList = "|com.raldaro.nitro.service.auditing.JiBX_MonitoringPoliciesFactory|";

    public ValueList()
    {
        this(null, null);
    }

    public ValueList(Structure struct)
    {
        this(struct, null);
    }

    public ValueList(Structure struct, List<Row> rows)
    {
        // Copies the given rows into a new list, so later changes to the caller's list are not
        // seen. A null argument gives an empty list.
        this.mRows = (rows == null) ? new LinkedList<Row>() : new LinkedList<Row>(rows);
        this.mStructure = struct;
    }

    public List<Row> getRows()
    {
        // Returns the live list, so changes made by callers change this ValueList.
        return this.mRows;
    }

    public Structure getStructure()
    {
        return mStructure;
    }

    public void setStructure(Structure struct)
    {
        this.mStructure = struct;
    }

    public ConfigVariable emitConfigVariable(ConfigurationService configService)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * JiBX method returning the given ValueList, or a new empty one when none is given.
     */
    public static ValueList JiBX_MonitoringPolicies_newinstance_3_0(ValueList vl, UnmarshallingContext ctx) throws JiBXException
    {
        if (vl == null)
        {
            // A new instance has no Structure and no rows.
            vl = new ValueList();
        }
        return vl;
    }

    /**
     * JiBX method adds all Row unmarshallings to ValueList Objects.
     */
    public static ValueList JiBX_MonitoringPolicies_unmarshal_3_0(ValueList vl, UnmarshallingContext ctx) throws JiBXException
    {
        // Puts vl on the context's object stack while its rows are read; it is popped after the
        // rows are assigned.
        ctx.pushTrackedObject(vl);
        // The current row list goes through newinstance first and may be reused. Whatever the read
        // returns becomes mRows.
        vl.mRows = JiBX_ReadScript_v1020MungeAdapter.JiBX_MonitoringPolicies_unmarshal_1_38(JiBX_ReadScript_v1020MungeAdapter.JiBX_MonitoringPolicies_newinstance_1_36(vl.mRows, ctx), ctx);
        ctx.popObject();
        return vl;
    }

    /**
     * JiBX execution hook to unmarshall an instance of ValueList
     */
    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException
    {
        // The unmarshaller is looked up by this class-name string, which also appears in
        // JiBX_getName and marshal, so all of them must match if the class moves.
        ctx.getUnmarshaller("com.raldaro.nitro.service.config.model.agent.fgl4.ValueList").unmarshal(this, ctx);
    }

    public String JiBX_getName()
    {
        return "com.raldaro.nitro.service.config.model.agent.fgl4.ValueList";
    }

    /**
     * JiBX execution at marshal time, writing out all rows.
     */
    public static void JiBX_MonitoringPolicies_marshal_3_0(ValueList vl, MarshallingContext ctx) throws JiBXException
    {
        ctx.pushObject(vl);
        // Only the rows are written; the Structure is not part of the output.
        JiBX_ReadScript_v1020MungeAdapter.JiBX_MonitoringPolicies_marshal_1_38(vl.mRows, ctx);
        ctx.popObject();
    }

    /**
     * JiBX execution hook to marshal an instance of ValueList
     */
    public void marshal(IMarshallingContext ctx) throws JiBXException
    {
        ctx.getMarshaller("com.raldaro.nitro.service.config.model.agent.fgl4.ValueList").marshal(this, ctx);
    }

}
