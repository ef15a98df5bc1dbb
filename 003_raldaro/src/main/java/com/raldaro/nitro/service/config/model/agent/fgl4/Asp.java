/*
 * Abstract holder of an ASP's name, type, known name, Structure and ValueList. It marshals and
 * unmarshals itself by looking up the JiBX marshaller and unmarshaller registered under this
 * class's name in the context. inflate links each Row to the shared Structure and each Value to
 * its Field by matching names.
 */
package com.raldaro.nitro.service.config.model.agent.fgl4;

import java.util.HashMap;
import java.util.Map;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;

/**
 * An ASP is a collection of fields (Field) and a list of rows of field values
 * (Row).
 * 
 * Each ASP instance is either a PrimaryAsp or a SecondaryAsp.
 */
public abstract class Asp extends AbstractFgl4ConfigObject implements IMarshallable, IUnmarshallable
{
    private String mName;
    private String mType;
    private String mKnownName;
    private Structure mStructure;
    private ValueList mValueList;

    /**
     * Names the JiBX binding factory class that the binding runtime looks up for this type.
     */
    public final static String JiBX_bindingList = "|com.raldaro.nitro.service.auditing.JiBX_MonitoringPoliciesFactory|";
    
    public Asp (String name, String knownName, String type, Structure structure,
                   ValueList valueList)
    {
        mName = name;
        mKnownName = knownName;
        mType = type;
        mStructure = structure;
        mValueList = valueList;
    }

    public String getName ()
    {
        return mName;
    }

    public void setName (String name)
    {
        mName = name;
    }

    public String getType ()
    {
        return mType;
    }

    public void setType (String type)
    {
        mType = type;
    }

    public Structure getStructure ()
    {
        return mStructure;
    }

    public ValueList getValueList ()
    {
        return mValueList;
    }

    public String getKnownName ()
    {
        return mKnownName;
    }
    
    /**
     * Inflate all Values with their defining Field, matched by name, and attach
     * the structure to every Row.
     */
    protected void inflate ()
    {
        // Field names are the map keys: if two fields share a name the later one wins, and a Value
        // whose name matches no field gets a null Field.
        final Map<String, Field> name2field = new HashMap<String, Field>(4);
        
        // Both the structure and the value list must be non-null, or this throws
        // NullPointerException.
        for (Field field : getStructure().getFields()) {
            name2field.put(field.getName(), field);
        }
        
        for (Row row : getValueList().getRows()) {
            row.setStructure(getStructure());
            for (Value value : row.getRowSet()) {
                value.setField(name2field.get(value.getName()));
            }
        }
    }    

    @Override
    public void marshal(IMarshallingContext ctx) throws JiBXException {
        // Delegates to whatever marshaller the context maps to the Asp class name, so PrimaryAsp
        // and SecondaryAsp instances share one lookup.
        ctx.getMarshaller("com.raldaro.nitro.service.config.model.agent.fgl4.Asp").marshal(this, ctx);
    }


    public String JiBX_getName() {
        return "com.raldaro.nitro.service.config.model.agent.fgl4.Asp";
    }

    @Override
    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
        ctx.getUnmarshaller("com.raldaro.nitro.service.config.model.agent.fgl4.Asp").unmarshal(this, ctx);
    }

    
}
