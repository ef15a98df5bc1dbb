/*
 * Holds the settings for one report run: id, type, output format, user, e-mail recipients, name, a
 * manually-generated flag and a name-to-value parameter map. It guards edits with a managed flag:
 * once setManaged(true) is called, the guarded setters throw IllegalStateException and
 * getParameters returns a read-only view. The parameter map moves between three forms: the live
 * map, a ReportParams copy (getParams/setParams), and ReportParams XML text that can also be
 * wrapped as serialized bytes. Each reader merges into the existing map rather than replacing it.
 * The JiBX hook methods map the scalar fields to attributes and the parameters to a nested
 * parameters element.
 */
package com.raldaro.nitro.service.reporting;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.sl.interfaces.reporting.ReportContext;
import com.raldaro.nitro.service.sl.interfaces.reporting.ReportingServiceException;
import com.raldaro.nitro.service.util.ObjectCloner;
import com.raldaro.wcf.core.util.ReportParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jibx.runtime.BindingDirectory;
import org.jibx.runtime.IBindingFactory;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class ReportContextImpl implements ReportContext {

	private static final long serialVersionUID = -8289077451049290837L;
	private static final LogCategory CAT = LogCategory.getInstance(ReportContextImpl.class);
    /**
     * Being transient, this flag is not written by Java serialization, and the JiBX hooks below
     * never read or write it, so a copy rebuilt either way starts out editable.
     */
    private transient boolean mIsManaged;
    private String mReportId;
    private String mReportType;
    private static final String DEFAULT_REPORT_FORMAT = "PDF";
    /**
     * Starts at the default, but it can still become null or blank through the setter or the
     * report-format attribute; getReportFormat repairs that on read.
     */
    private String mReportFormat = DEFAULT_REPORT_FORMAT;
    private String mUserName;
    private String mEmailRecipients;
    private String mReportName;
    private boolean mIsGeneratedManually = false;

    private Map< String, Object > mParameters = new HashMap<String, Object>(4);

    public String getReportId()
    {
        return mReportId;
    }

    public void setReportId( String reportId )
    {
        checkNotManaged();

        mReportId = reportId;
    }

    public String getReportType()
    {
        return mReportType;
    }

    public void setReportType( String reportType )
    {
        checkNotManaged();

        mReportType = reportType;
    }
    
    /**
     * Gets the report format to be generated. If the format is not set,
     * then the default format "PDF" is returned.
     * 
     * @return format for the report to be generated
     */
    public String getReportFormat() {
   		// Blank counts as unset: null or "   " is replaced by "PDF" and the replacement is stored.
   		// This write skips checkNotManaged, so it also happens on a managed object.
   		if ( null == mReportFormat || 0 == mReportFormat.trim().length() ) {
   			mReportFormat = DEFAULT_REPORT_FORMAT;
   		}
   		return mReportFormat;
    }

    /**
     * Sets the report format to be generated
     * 
     * @param reportFormat report format
     */
    public void setReportFormat( String reportFormat ) {
   		checkNotManaged();

   		mReportFormat = reportFormat;
    }

	@Override
	public String getUserName() {
		return mUserName;
	}

	public void setUserName( String username ) {
		mUserName = username;
	}

	@Override
    public String getEmailRecipients() {
        return mEmailRecipients;
    }

	@Override
	public void setEmailRecipients( String emailRecipients ) {
		checkNotManaged();
		
		mEmailRecipients = emailRecipients;
	}

	@Override
	public String getReportName() 
	{
		return mReportName;
	}

	@Override
	public void setReportName( String reportName ) 
	{
		checkNotManaged();
		
		mReportName = reportName;
	}
	
	/**
	 * @see com.raldaro.nitro.service.sl.interfaces.reporting.ReportContext#isGeneratedManually()
	 */
	@Override
	public boolean isGeneratedManually() 
	{
		return mIsGeneratedManually;
	}

	/**
	 * @see com.raldaro.nitro.service.sl.interfaces.reporting.ReportContext#setGeneratedManually(boolean)
	 */
	@Override
	public void setGeneratedManually( boolean isGeneratedManually ) 
	{
		checkNotManaged();
		
		mIsGeneratedManually = isGeneratedManually;
	}

    public boolean isManaged()
    {
        return mIsManaged;
    }

    public void setManaged( boolean isManaged )
    {
        mIsManaged = isManaged;
    }

    /**
     * Called at the top of the guarded setters before any write, so a rejected call changes
     * nothing.
     */
    protected void checkNotManaged()
    {
        if( mIsManaged )
        {
            throw new IllegalStateException( "Attempting to update a managed object." );
        }
    }

    @Override
    public Object getParameter( String name )
    {
        return mParameters.get( name );
    }

    @Override 
    public void setParameter( String name, Object value )
    {
        checkNotManaged();

        mParameters.put( name, value );
    }

    @Override
    public void removeParameter( String name )
    {
        checkNotManaged();

        mParameters.remove( name );
    }

    /**
     * When managed, callers get an unmodifiable view that still tracks the backing map. Otherwise
     * they get the live map itself, and edits made through it skip checkNotManaged.
     */
    public Map< String, Object > getParameters()
    {
        if( isManaged() )
        {
            return Collections.unmodifiableMap( mParameters );
        }
        else
        {
            return mParameters;
        }
    }
    
	void clearVersioningInfo() {
	}

	
	/**
	 * Copies entry by entry through setParameter, so a managed object throws on the first entry
	 * and keeps nothing. A null or empty map does nothing, even when managed. Existing keys that
	 * are absent from the argument are kept.
	 */
	protected void setParameters( Map< String, Object > parameters )
    {
		if ( parameters != null )
		{
			for( Map.Entry< String, Object > entry : parameters.entrySet() )
			{
				setParameter( entry.getKey(), entry.getValue() );
			}
		}
    }

	/*
	 * Param is a serialized String (xml)
	 * */
	public void setSerializedParameters( byte[] serializedParams ) {
		// Null bytes leave the parameters as they are.
		if( null == serializedParams ) {
			return;
		}
		try {
			// The bytes must hold a Java-serialized String of ReportParams XML, the form
			// getSerializedParameters produces; a payload of another type fails the String cast
			// with ClassCastException.
			setEncodedParameters( (String)ObjectCloner.deserialize(serializedParams, true) );	//get xml String from serialized object
		} catch (ClassNotFoundException cnfe) {
			throw new ReportingServiceException("Error deserializing XML.", cnfe);
		} catch (IOException ioe) {
			throw new ReportingServiceException("Error deserializing XML.", ioe);
		}
	}

	/**
	 * Param is the XML text of ReportParams; its entries are merged into the parameters.
	 * A null text leaves the parameters unchanged.
	 */
	public void setEncodedParameters( String xml ) {
		if( null == xml ) {
			return;
		}
		try {
			// A binding factory for ReportParams must be registered; its unmarshalling context
			// parses the whole text as one document.
			IBindingFactory bindingFactory = BindingDirectory.getFactory(ReportParams.class);
			IUnmarshallingContext umctx = bindingFactory.createUnmarshallingContext();
			ReportParams params = (ReportParams)umctx.unmarshalDocument(new StringReader(xml));
			
			// Merges into the map directly, so same-named keys are overwritten, other keys are
			// kept, and the managed check is not applied.
			mParameters.putAll( params.getContext() );
			
		} catch (JiBXException je) {
			throw new ReportingServiceException("Error marshalling report parameters.", je);
		}
	}

	/**
	 * Serializes the parameters into a byte array
	 * It is serialized string with XML inside
	 * 
	 * @return bytes
	 */
	public byte[] getSerializedParameters() {
		try {
			// Round trip: these bytes fed back to setSerializedParameters hand the XML to
			// setEncodedParameters, which merges the entries back.
			return ObjectCloner.serialize(getEncodedParameters(), true);
		} catch (IOException e) {
			throw new ReportingServiceException("Failed to serialize XML string.", e);
		}
	}

	/**
	 * The parameters as the XML text of ReportParams (the format setEncodedParameters reads).
	 */
	public String getEncodedParameters() {
		// Marshals a snapshot: the map is copied into a new ReportParams, so later map changes do
		// not affect the returned text.
		ReportParams params = new ReportParams();
		params.getContext().putAll(mParameters);
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	PrintWriter w = new PrintWriter(baos);
		try {
			IBindingFactory bindingFactory = BindingDirectory.getFactory(ReportParams.class);
	    	IMarshallingContext mctx = bindingFactory.createMarshallingContext();
	    	// Nested elements are indented by four spaces. The null standalone argument to
	    	// marshalDocument leaves the standalone flag out of the XML declaration, and the same
	    	// text is also sent to the debug log.
	    	mctx.setIndent(4);
			mctx.marshalDocument(params, "UTF-8", null, w);
			 
			CAT.debug(baos.toString());
		} catch (JiBXException e) {
        	// A binding failure is logged and rethrown unchecked.
        	CAT.errorUnexpected("Error marshalling report parameters.", e);
        	throw new RuntimeException(e);
   		}
		return baos.toString();
	}

	public void setParams( ReportParams params ) {
		// Merges without a managed check; params must not be null, because its context is read
		// directly.
		mParameters.putAll(params.getContext());
	}

	public ReportParams getParams() {
		// Each call builds a new ReportParams holding a copy of the entries; changes to it do not
		// reach this object until they are passed to setParams.
		ReportParams params = new ReportParams();
		params.getContext().putAll(mParameters);

		return params;
	}
	

	

	
	/**
	 * JiBX calls this to create the instance that the two unmarshal hooks then fill in.
	 */
	public static ReportContextImpl JiBX_MonitoringPolicies_newinstance_1_0
	 (UnmarshallingContext ctx) throws JiBXException {
	  return new ReportContextImpl();
	 }

	public final ReportContextImpl JiBX_MonitoringPolicies_unmarshalAttr_1_0
	 (UnmarshallingContext ctx) throws JiBXException {
	 // Each attribute read here writes its field directly, bypassing checkNotManaged. A missing
	 // attribute yields null, so a document without report-format leaves mReportFormat null and
	 // getReportFormat later returns "PDF". mIsGeneratedManually is not part of the mapping and
	 // keeps its value.
	 ctx.pushTrackedObject(this);
	 mReportType = ctx.attributeText(null, "report-type", null);
	 mReportId = ctx.attributeText(null, "report-id", null);
	 mUserName = ctx.attributeText(null, "user-name", null);
	 mReportFormat = ctx.attributeText(null, "report-format", null);
	 mEmailRecipients = ctx.attributeText(null, "email-recipients", null);
	 mReportName = ctx.attributeText(null, "report-name", null);
	 ctx.popObject();
	 return this;
	}

	public final ReportContextImpl JiBX_MonitoringPolicies_unmarshal_1_0
	 (UnmarshallingContext ctx) throws JiBXException {
	 
	 ctx.pushObject(this);
	
	 // The parameters element is optional; without it the map is left as it is.
	 if (ctx.isAt(null, "parameters")) {
			ctx.parsePastStartTag(null, "parameters");
			
			ReportParams params;
			if( !ctx.getUnmarshaller( 157 ).isPresent( ( IUnmarshallingContext )ctx ) ) {
				params = null;
			} else {
				// The nested unmarshaller receives a ReportParams seeded with a copy of the
				// current entries. Whatever it returns is merged back through setParams.
				ReportParams params1 = getParams();			
				params = ( ReportParams ) ctx.getUnmarshaller( 157 ).unmarshal(params1, ( IUnmarshallingContext )ctx );
				 
			}
			 
			setParams(params);
			 
	 	ctx.parsePastCurrentEndTag(null, "parameters");
	 } 
	 ctx.popObject();
	 return this;
	}

	public final void JiBX_MonitoringPolicies_marshalAttr_1_0
	 (MarshallingContext ctx) throws JiBXException {
	 ctx.pushObject(this);
	 MarshallingContext context = ctx;
	 // Only non-null fields become attributes, chained through the returned context, and this
	 // order fixes the attribute order in the output. mIsGeneratedManually is never written.
	 if (mReportType != null) {
	  context = context.attribute(0, "report-type", mReportType);
	 } 
	 if (mReportId != null) {
	  context = context.attribute(0, "report-id", mReportId);
	 } 
	 if (mUserName != null) {
	  context = context.attribute(0, "user-name", mUserName);
	 } 
	 if (mReportFormat != null) {
	  context = context.attribute(0, "report-format", mReportFormat);
	 } 
	 if (mEmailRecipients != null) {
	  context = context.attribute(0, "email-recipients", mEmailRecipients);
	 } 
	 if (mReportName != null) {
		  context.attribute(0, "report-name", mReportName);
	 } 
	 
	 ctx.popObject();
	}

	
	public final void JiBX_MonitoringPolicies_marshal_1_0
	 (MarshallingContext ctx) throws JiBXException {
	 ctx.pushObject(this);

	 // The parameters element is always emitted, even for an empty map, because getParams never
	 // returns null. The nested marshaller writes the entries inside it.
	 ctx.startTag(0, "parameters");
	
	 if (getParams() != null) {
		 ReportParams params = getParams();
		 ( ( IMarshallingContext )ctx ).getMarshaller( 157, "com.raldaro.wcf.core.util.ReportParams" ).marshal(params,ctx);  

	 }
	 ctx.endTag(0, "parameters");

	 
	  ctx.popObject();
	}
	
}
