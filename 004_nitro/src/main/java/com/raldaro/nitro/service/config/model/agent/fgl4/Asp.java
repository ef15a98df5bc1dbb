package com.raldaro.nitro.service.config.model.agent.fgl4;

import java.util.HashMap;
import java.util.Map;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;

/**
 *  <asp name="InternalEventMonPolicy" type="multi">
 *	    <!-- structure (name and type are required, prompt and flags are optional) -->
 *	    <structure>
 *	        <field name="name" type="string" prompt="Event Name" guicardhint="Event1:col=fieldname" />
 *	    </structure>
 *	    <valuelist>
 *	        <row knownname="All events">
 *	            <value name="name">All events</value>
 *	        </row>
 *	    </valuelist>
 *  </asp>
 *
 *
 * @JiBX-mapping map-type="com.raldaro.nitro.service.config.model.agent.fgl4.Asp"
 */

public abstract class Asp extends AbstractFgl4ConfigObject implements IMarshallable, IUnmarshallable {
    private String mName;
    private String mType;
    private String mKnownName;
    private Structure mStructure;
    private ValueList mValueList;

    /**
     *
     * @param name Foglight4 specific name attribute
     * @param type Foglight4 specific type attribute
     * @param structure metadata structure
     * @param valueList data values
     */
    public Asp(String name, String knownName, String type, Structure structure, ValueList valueList) {
        mName = name;
        mKnownName = knownName;
        mType = type;
        mStructure = structure;
        mValueList = valueList;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public Structure getStructure() {
        return mStructure;
    }

    public ValueList getValueList() {
        return mValueList;
    }

    public String getKnownName() {
        return mKnownName;
    }

    /**
     * Links each row to this structure and each value to the field with the same name. With
     * duplicate field names the last one wins. A value with no matching field gets a null field.
     * Structure and value list must be non-null.
     */
    protected void inflate() {
        Map<String, Field> name2field = new HashMap<String, Field>(4);
        for(Field field : getStructure().getFields()) {
            name2field.put(field.getName(), field);
        }
        for(Row row : getValueList().getRows()) {
            row.setStructure(getStructure());
            for(Value value : row.getRowSet()) {
                value.setField(name2field.get(value.getName()));
            }
        }
    }

    /**
     * JiBX cruft
     */
    public static final String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";

    /**
     * Index 123 must match JiBX_getIndex and the binding factory named in JiBX_bindingList.
     * Otherwise the wrong or no marshaller is found.
     */
    public void marshal(IMarshallingContext ctx) throws JiBXException {
        ctx.getMarshaller(123, "com.raldaro.nitro.service.config.model.agent.fgl4.Asp").marshal( this, ctx);
    }

    public int JiBX_getIndex() {
        return 123;
    }

    /**
     * Delegates to the unmarshaller registered under the same index 123.
     */
    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
        ctx.getUnmarshaller(123).unmarshal( this, ctx);
    }
}
