/*
 * Defines one parameter that a report accepts (name, type, and whether it is required or a list)
 * and maps all four to XML attributes through JiBX. It has only attribute hooks, so its element
 * carries no content of its own. The public marshal and unmarshal go through the context handler
 * at index 21, the value JiBX_getIndex gives.
 */
package com.raldaro.nitro.service.reporting;

import com.raldaro.nitro.service.sl.interfaces.reporting.ReportParameter;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.Utility;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class ReportParameterImpl implements ReportParameter, IUnmarshallable,
        IMarshallable {
    private String mName;
    private String mType;
    private boolean mIsRequired;
    private boolean mIsList;

    @Override
    public String getName() {
        return mName;
    }

    public void setName( String name ) {
        mName = name;
    }

    public String getType() {
        return mType;
    }

    public void setType( String type ) {
        mType = type;
    }

    public boolean isRequired() {
        return mIsRequired;
    }

    public void setRequired( boolean isRequired ) {
        mIsRequired = isRequired;
    }

    public boolean isList() {
        return mIsList;
    }

    public void setList( boolean isList ) {
        mIsList = isList;
    }

    
    
    public static ReportParameterImpl JiBX_ReportDefinitions_newinstance_1_0
	 (UnmarshallingContext ctx) throws JiBXException {
	  return new ReportParameterImpl();
	 }

	public final ReportParameterImpl JiBX_ReportDefinitions_unmarshalAttr_1_0
	 (UnmarshallingContext ctx) throws JiBXException {
	 ctx.pushTrackedObject(this);
	 // Every attribute is required: the two-argument reads make JiBX throw if one is missing, and
	 // the boolean reads also throw on text that is not a valid schema boolean.
	 mName = ctx.attributeText(null, "name");
	 mType = ctx.attributeText(null, "type");
	 mIsRequired = ctx.attributeBoolean(null, "is-required");
	 mIsList = ctx.attributeBoolean(null, "is-list");
	 ctx.popObject();
	 return this;
	}

	public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
		ctx.getUnmarshaller(21).unmarshal(this, ctx);
	}

	public final void JiBX_ReportDefinitions_marshalAttr_1_0
	 (MarshallingContext ctx) throws JiBXException {
	 ctx.pushObject(this);
	 // All four attributes are written in this order. Booleans become "true" or "false" through
	 // Utility.serializeBoolean, text the reader accepts.
	 MarshallingContext context = ctx.
	 attribute(0, "name", mName).
	 attribute(0, "type", mType).
	 attribute(0, "is-required", ( Utility.serializeBoolean(mIsRequired)));

	 context.attribute(0, "is-list", (Utility.serializeBoolean(mIsList)));

	 ctx.popObject();
	}

	public void marshal(IMarshallingContext ctx) throws JiBXException {
		ctx.getMarshaller(21, "com.raldaro.nitro.service.reporting.ReportParameterImpl" ).marshal(this, ctx);
	}
	
	public int JiBX_getIndex(){ return 21; }

	/** Binding factories that map this class. */
	public static final String JiBX_bindingList = "|com.raldaro.nitro.service.reporting.JiBX_ReportDefinitionsFactory|";
}
