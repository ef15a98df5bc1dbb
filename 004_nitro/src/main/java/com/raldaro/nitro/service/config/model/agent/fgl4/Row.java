/*
 * Holds one row of values that JiBX reads from or writes to XML, plus the structure the row
 * belongs to, which the binding methods never touch. Unmarshalling pushes the row as a tracked
 * object, fills its value list through JiBX_MungeAdapter and pops it. Marshalling pushes the row,
 * writes the same list and pops it, so the context's object stack stays balanced either way.
 */
package com.raldaro.nitro.service.config.model.agent.fgl4;

import com.raldaro.nitro.service.cartridge.api.JiBX_MungeAdapter;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;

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
 * Fgl level: row
 */
public class Row
    extends AbstractFgl4ConfigObject
    implements IUnmarshallable,IMarshallable
{

    /**
     * Set to a copy of the caller's list at construction; unmarshalling may replace it with the
     * list the adapter returns.
     */
    private LinkedList<Value> mRowSet;
    private Structure         mStructure;
    public final static String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";

    /**
     * No argument constructor, used by the JiBX binding
     */
    public Row() {
        this(new LinkedList<Value>());
    }

    public Row(List<Value> rowSet) {
        this(null, rowSet);
    }

    public Row(Structure structure, List<Value> rowSet) {
        this(structure, rowSet, null);
    }

    public Row(Structure structure, List<Value> rowSet, List<String> comments) {

        mStructure = structure;
        // Copies the list so later changes by the caller do not alter the row; a null list throws
        // here.
        mRowSet = new LinkedList<Value>(rowSet);
    }

    public Structure getStructure() {
        return mStructure;
    }

    public void setStructure(Structure structure) {
        mStructure = structure;
    }

    public List<Value> getRowSet() {
        return mRowSet;
    }

    @Override
    public ConfigVariable emitConfigVariable() {
        // SecondaryAsp emits rows value by value instead; calling this always throws.
        throw new UnsupportedOperationException();
    }
    
    public static Row JiBX_MonitoringPolicies_newinstance_3_0(UnmarshallingContext ctx) throws JiBXException
    {
        return new Row();
    }
    

    //
    // Unmarshaller methods
    //

    public final Row JiBX_MonitoringPolicies_unmarshal_3_0(UnmarshallingContext ctx) throws JiBXException {
        ctx.pushTrackedObject(this);
        // Reuses the existing list when there is one, so values are collected into it; a new list
        // is made only when the field is null.
        LinkedList<Value> collectedObject_mRowSet = mRowSet;
        if (collectedObject_mRowSet == null) {
            collectedObject_mRowSet = 
                JiBX_MungeAdapter.JiBX_MonitoringPolicies_newinstance_1_30(ctx);
        }
        mRowSet = 
            JiBX_MungeAdapter.JiBX_MonitoringPolicies_unmarshal_1_32(collectedObject_mRowSet,ctx);
        ctx.popObject();
        return this;
    }


    //
    // Unmarshaller
    //

    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
        // Index 126 is the index JiBX_getIndex reports, so the unmarshaller registered for this
        // class does the work.
        ctx.getUnmarshaller(126).unmarshal(this,ctx);
    }


    // marshaller methods

    public final void JiBX_MonitoringPolicies_marshal_3_0(MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(this);
        JiBX_MungeAdapter.JiBX_MonitoringPolicies_marshal_1_32(mRowSet,ctx);
        ctx.popObject();
    }


    //
    // Marshaller
    //

    public void marshal(IMarshallingContext ctx) throws JiBXException {
        ctx.getMarshaller(126,"com.raldaro.nitro.service.config.model.agent.fgl4.Row").marshal(this,ctx);
    }

    public int JiBX_getIndex() {
        return 126;
    }
}
