/*
 * Describes one available report (type, id, name, description, group and its parameter
 * definitions) and maps itself to XML through JiBX. Id, name, description and group become
 * attributes, and the parameters sit in a nested parameters element that JiBX_MungeAdapter reads
 * and writes. The public unmarshal and marshal methods look up this class's handler in the context
 * by the same index that JiBX_getIndex returns, and that handler drives the attribute and content
 * hook methods. The report type has no XML form and is set only through setReportType.
 */
package com.raldaro.nitro.service.reporting;

import com.raldaro.nitro.service.cartridge.api.JiBX_MungeAdapter;
import com.raldaro.nitro.service.sl.interfaces.reporting.ReportDefinition;
import com.raldaro.nitro.service.sl.interfaces.reporting.ReportParameter;

import java.util.ArrayList;
import java.util.Collection;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class ReportDefinitionImpl implements ReportDefinition, IUnmarshallable,
        IMarshallable {
    private String mReportType;
    private String mId;
    private String mName;
    private String mDescription;
    private String mReportGroup;
    /**
     * Starts empty, but unmarshalling sets it to null when the XML has no parameters element, so
     * callers of getParameters must allow for null.
     */
    private Collection< ReportParameter > mParameters = new ArrayList< ReportParameter > ();

    @Override
    public String getReportType() {
        return mReportType;
    }

    public void setReportType( String reportType ) {
        mReportType = reportType;
    }

    @Override
    public String getId() {
        return mId;
    }

    public void setId( String id ) {
        mId = id;
    }

    @Override
    public String getName() {
        return mName;
    }

    public void setName( String name ) {
        mName = name;
    }

    @Override
    public String getDescription() {
        return mDescription;
    }

    public void setDescription( String description ) {
        mDescription = description;
    }

    @Override
	public String getReportGroup() {
		return mReportGroup;
	}

	public void setReportGroup( String group ) {
		mReportGroup = group;
	}

	@Override
    public Collection< ReportParameter > getParameters() {
        return mParameters;
    }

    @Override
    public String toString() {
        // Only id, name and description are printed; type, group and parameters are left out.
        return "id: " + mId + " name:" + mName + " description:" + mDescription;
    }
    
    
    
    
	public static ReportDefinitionImpl JiBX_ReportDefinitions_newinstance_1_0
	 (UnmarshallingContext ctx) throws JiBXException {
	  return new ReportDefinitionImpl();
	 }

	public final ReportDefinitionImpl JiBX_ReportDefinitions_unmarshalAttr_1_0
	 (UnmarshallingContext ctx) throws JiBXException {
	 ctx.pushTrackedObject(this);
	 // The two-argument reads require the attribute, so a missing id, name or group makes JiBX
	 // throw. Description is optional and defaults to null.
	 mId = ctx.attributeText(null, "id");
	 mName = ctx.attributeText(null, "name");
	 mDescription = ctx.attributeText(null, "description", null);
	 mReportGroup = ctx.attributeText(null, "group");
	 ctx.popObject();
	 return this;
	}

	public final ReportDefinitionImpl JiBX_ReportDefinitions_unmarshal_1_0
	 (UnmarshallingContext ctx) throws JiBXException {
	 ctx.pushObject(this);

	
		if (ctx.isAt(null, "parameters")) {
			ctx.parsePastStartTag(null, "parameters");
		 
			// Reuses the collection already held, normally the ArrayList from construction. A new
			// one is asked of the adapter only when the field is null.
			Collection col = mParameters;
			if (col == null) {
				col = JiBX_MungeAdapter.JiBX_ReportDefinitions_newinstance_1_4(ctx
						);
			}
			mParameters = 
				JiBX_MungeAdapter.JiBX_ReportDefinitions_unmarshal_1_5(col,ctx);
		 
		 	ctx.parsePastCurrentEndTag(null, "parameters");
		} else {
			mParameters = null;
		} 

	 ctx.popObject();
	 return this;
	}

	public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
		ctx.getUnmarshaller(20).unmarshal(this, ctx);
	}

	public final void JiBX_ReportDefinitions_marshalAttr_1_0
	 (MarshallingContext ctx) throws JiBXException {
	 ctx.pushObject(this);
	 // Id, name and group are always written; description is written only when set.
	 MarshallingContext context = 
			 ctx.attribute(0, "id", mId).
	 attribute(0, "name", mName);
	 
	 if (mDescription != null) {
		 context = context.attribute(0, "description", mDescription);
	 } 
	 
	 context.attribute(0, "group", mReportGroup);
	 
	 ctx.popObject();
	}

	
	public final void JiBX_ReportDefinitions_marshal_1_0
	 (MarshallingContext ctx) throws JiBXException {
	 ctx.pushObject(this);

	
	 // A null collection writes no parameters element, matching how reading treats a missing one;
	 // an empty collection writes an empty element.
	 if (mParameters != null) {
		Collection col = mParameters;
		ctx.startTag(0, "parameters");
		 
		JiBX_MungeAdapter.JiBX_ReportDefinitions_marshal_1_5(col,ctx);

		 
	
	 	ctx.endTag(0, "parameters");

	 
	 } 

	  ctx.popObject();
	}

	public void marshal(IMarshallingContext ctx) throws JiBXException {
		ctx.getMarshaller(20, "com.raldaro.nitro.service.reporting.ReportDefinitionImpl" ).marshal(this, ctx);
	}
	
	public int JiBX_getIndex(){ return 20; }

	/** Binding factories that map this class. */
	public static final String JiBX_bindingList = "|com.raldaro.nitro.service.reporting.JiBX_ReportDefinitionsFactory|";
}
