/*
 * Top-level holder for the list of report definitions, read and written through JiBX. Unlike
 * ReportDefinitionImpl, there is no optional wrapper element: the definitions are read straight
 * from the current content through JiBX_MungeAdapter, and written back the same way. The public
 * unmarshal and marshal route through the context handler at index 19, the value JiBX_getIndex
 * reports.
 */
package com.raldaro.nitro.service.reporting;

import com.raldaro.nitro.service.cartridge.api.JiBX_MungeAdapter;
import com.raldaro.nitro.service.sl.interfaces.reporting.ReportDefinition;

import java.util.ArrayList;
import java.util.Collection;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class ReportDefinitions implements IUnmarshallable,
        IMarshallable {
    /**
     * Filled in place by unmarshalling; getDefinitions returns this live collection, not a copy.
     */
    private Collection< ReportDefinition > mDefinitions = new ArrayList< ReportDefinition > ();

    public Collection< ReportDefinition > getDefinitions() {
        return mDefinitions;
    }

    public static ReportDefinitions JiBX_ReportDefinitions_newinstance_1_0
     (UnmarshallingContext ctx) throws JiBXException {
      return new ReportDefinitions();
     }

    public final ReportDefinitions JiBX_ReportDefinitions_unmarshal_1_0
     (UnmarshallingContext ctx) throws JiBXException {
     ctx.pushTrackedObject(this);
	     
		// Passes the list already held to the adapter and stores whatever it returns; a new
		// collection is requested only when the field is null.
		Collection col = mDefinitions;
		if (col == null) {
			col = JiBX_MungeAdapter.JiBX_ReportDefinitions_newinstance_1_4(ctx
					);
		}
		mDefinitions = 
			JiBX_MungeAdapter.JiBX_ReportDefinitions_unmarshal_1_4(col,ctx);
	 
	
	 ctx.popObject();
	 return this;
	}

	public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
		ctx.getUnmarshaller(19).unmarshal(this, ctx);
	}



	public final void JiBX_ReportDefinitions_marshal_1_0
	 (MarshallingContext ctx) throws JiBXException {
	 ctx.pushObject(this);

	
		Collection col = mDefinitions;
		 
		// Each definition is written directly into the current element, with no enclosing tag
		// added here.
		JiBX_MungeAdapter.JiBX_ReportDefinitions_marshal_1_4(col,ctx);

		 
	 

	  ctx.popObject();
	}

	public void marshal(IMarshallingContext ctx) throws JiBXException {
		ctx.getMarshaller(19, "com.raldaro.nitro.service.reporting.ReportDefinitions" ).marshal(this, ctx);
	}
	
	public int JiBX_getIndex(){ return 19; }

	/** Binding factories that map this class. */
	public static final String JiBX_bindingList = "|com.raldaro.nitro.service.reporting.JiBX_ReportDefinitionsFactory|";
}
