/*
 * Holds the settings of one report request (id, type, format, user, e-mail recipients, name,
 * manual flag) plus its parameters, and a managed flag that makes most setters throw
 * IllegalStateException and turns getParameters into a read-only view. Parameters exist in two
 * separate forms: a transient in-memory map, and an encoded string that travels through Java
 * serialization via the byte-array accessors and through XML via the static JiBX hooks. The shown
 * code never converts one form into the other. The JiBX hooks write the scalar fields as
 * attributes and the encoded string as a parameters element.
 */
package com.raldaro.nitro.service.reporting;

import com.raldaro.nitro.service.sl.interfaces.reporting.ReportContext;
import com.raldaro.nitro.service.sl.interfaces.reporting.ReportingServiceException;
import com.raldaro.nitro.service.util.ObjectCloner;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Context of a report: its identity, format, recipients and parameters.
 * Once managed, the instance can no longer be modified.
 */
public class ReportContextImpl implements ReportContext
{
    private static final long serialVersionUID = -8289077451049290837L;
    /**
     * Transient, so a deserialized copy always comes back unmanaged and therefore modifiable
     * again.
     */
    private transient boolean mIsManaged;
    
	private String mReportId;
	private String mReportType;
	private static final String DEFAULT_REPORT_FORMAT="PDF";
	private String mReportFormat=DEFAULT_REPORT_FORMAT;
	private String mUserName;
	private String mEmailRecipients;
	private String mReportName;
	private boolean mIsGeneratedManually=false;

	private String mEncodedParameters;
	/**
	 * Transient, so Java serialization drops the map; only mEncodedParameters carries parameters
	 * across that boundary.
	 */
	private transient Map<String, Object> mParameters = new HashMap<String, Object>(4);

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// Transient fields come back null after default deserialization, so without this line
		// getParameter and setParameter would throw NullPointerException.
		mParameters = new HashMap<String, Object>(4);
	}
    
    public String getReportId() {
        
        return mReportId;
    }
    public void setReportId(String aReportId) {
        
        checkNotManaged();
        
        mReportId = aReportId;
    }
    public String getReportType()  {
        
        return mReportType;
    }
    public void setReportType(String aReportType) {
        checkNotManaged();
        mReportType = aReportType;
    }
    public String getReportFormat() {
        
        // The getter stores the default back, so a null or blank format such as "  " becomes "PDF"
        // on first read; this also covers a null left by the XML attribute reader when
        // report-format is absent.
        if(null==mReportFormat||0 == mReportFormat.trim().length())
        {
            mReportFormat=DEFAULT_REPORT_FORMAT;
        }
        
        return mReportFormat;
    }
    
    public void setReportFormat(String aReportFormat) {
        
        checkNotManaged();
        
        mReportFormat = aReportFormat;
    }
    
    public String getUserName() {
        return mUserName;
    }
    
    /**
     * Unlike most setters this one does not call checkNotManaged, so the user name can still
     * change on a managed instance.
     */
    public void setUserName(String aUsername) {
        this.mUserName = aUsername;
    }
    
    public String getEmailRecipients() {
        
        return mEmailRecipients;
    }
    
    public void setEmailRecipients(String aEmailRecipients) {
        
        checkNotManaged();
        
        mEmailRecipients = aEmailRecipients;
    }
    
    public String getReportName() {
        
        return mReportName;
    }
    
    public void setReportName(String aReportName) {
        
        checkNotManaged();
        
        mReportName = aReportName;
    }
    
    public boolean isGeneratedManually() {
        
        return mIsGeneratedManually;
    }
    
    public void setGeneratedManually(boolean aIsGeneratedManually) {
        
        checkNotManaged();
        
        mIsGeneratedManually = aIsGeneratedManually;
    }
    
 	/**
	 * Returns whether this instance has been accepted by the Nitrogen framework
	 * as a managed element.
	 *
	 * @return true iff managed. 
	 */
    public boolean isManaged() {
        return mIsManaged;
    }
    
    /**
     * Not guarded itself, so the flag can be cleared again to reopen the setters.
     */
    public void setManaged(boolean isManaged)
    {
        mIsManaged = isManaged;       
    }	
   /**
	 * Raises an IllegalStateException iff the instance has been activated within
	 * Nitrogen and restricted from external modification. This method provides
	 * a common means for property setters to block modification attempts.
	 */
    protected void checkNotManaged() {
        if (mIsManaged) {
        	throw new IllegalStateException("Attempting to update a managed object.");
        }
    }
    
	public Object getParameter(String name) {
		return mParameters.get(name);
	}
	
 	// setting the value to null, clears the parameter value
	public void setParameter(String name, Object value) {
		checkNotManaged();
		// HashMap keeps the key with a null value, so the name still appears in the key set
		// returned by getParameters; removeParameter drops it entirely.
		mParameters.put(name, value);
	}	
	public void removeParameter(String name) {
		checkNotManaged();
		mParameters.remove(name);
	}
	
	public Map<String, Object> getParameters() {
		// Only managed instances get the read-only view; an unmanaged caller receives the live map
		// and can change it without passing through checkNotManaged.
		if (isManaged()) {
			return Collections.unmodifiableMap(mParameters);
		}
		return mParameters;
	}

	void setParameters(Map<String, Object> parameters) {
        // A null map is ignored without the managed check, so it never throws; a non-null map
        // replaces the contents in place, so views handed out earlier see the new entries.
        if (parameters != null) {
            checkNotManaged();
            mParameters.clear();
            mParameters.putAll(parameters);
        }
	}

	void clearVersioningInfo() {
		// no-op
	}

	public void setSerializedParameters(byte[] serializedParams) {
		// A null array leaves the current encoded string unchanged rather than clearing it.
		if (null == serializedParams)
			return;
		try {
			// The deserialized object is cast to String, so bytes holding any other type fail with
			// ClassCastException; the two checked exceptions are wrapped in
			// ReportingServiceException.
			mEncodedParameters = (String)ObjectCloner.deserialize(serializedParams, true);
		} catch (ClassNotFoundException cnfe) {
			throw new ReportingServiceException("Error deserializing XML.", cnfe);
		} catch (IOException ioe) {
			throw new ReportingServiceException("Error deserializing XML.", ioe);
		}
	}	
	
	public byte[] getSerializedParameters() {
		try {
			// Serializes the encoded string only; the parameter map is not part of the returned
			// bytes.
			return ObjectCloner.serialize(mEncodedParameters, true);
		} catch (IOException e) {
			throw new ReportingServiceException("Failed to serialize XML string.", e);
		}
	}	
	
	public void setEncodedParameters(String params) {
		mEncodedParameters = params;
	}
	
	public String getEncodedParameters() {
		return mEncodedParameters;
	}

    public static ReportContextImpl JiBX_MonitoringPolicies_newinstance_1_0(ReportContextImpl a_value, UnmarshallingContext a_ctx)
    throws JiBXException {
        
        // Reuses an instance supplied by the binding, otherwise creates one with the field
        // defaults (format PDF, empty map).
        if (a_value == null) {
            a_value = new ReportContextImpl();
        }
        
        return a_value;
    }

    public static ReportContextImpl JiBX_MonitoringPolicies_unmarshalAttr_1_0(ReportContextImpl a_value, UnmarshallingContext a_ctx)
        throws JiBXException {
        
        a_ctx.pushTrackedObject(a_value);
        
        // Each attribute defaults to null, so a missing attribute overwrites the field, including
        // the PDF default; mIsGeneratedManually is neither read here nor written by the marshal
        // hooks.
        a_value.mReportType = a_ctx.attributeText(null, "report-type", null);
        a_value.mReportId = a_ctx.attributeText(null, "report-id", null);
        a_value.mUserName = a_ctx.attributeText(null, "user-name", null);
        a_value.mReportFormat = a_ctx.attributeText(null, "report-format", null);
        
        a_value.mEmailRecipients = a_ctx.attributeText(null, "email-recipients", null);
        a_value.mReportName = a_ctx.attributeText(null, "report-name", null);
        
        a_ctx.popObject();
        
        return a_value;
    }

    public static ReportContextImpl JiBX_MonitoringPolicies_unmarshal_1_0(ReportContextImpl a_value, UnmarshallingContext a_ctx)
        throws JiBXException {
        
        a_ctx.pushObject(a_value);
        
        // The parameters element is optional; when absent the encoded string keeps whatever value
        // it already had.
        if (a_ctx.isAt(null, "parameters")) {
        	a_ctx.parsePastStartTag(null, "parameters");
        	a_value.setEncodedParameters(a_ctx.parseContentText());
        	a_ctx.parsePastCurrentEndTag(null, "parameters");
        }
        
        a_ctx. popObject();
        
        return a_value;
    }

    public static void JiBX_MonitoringPolicies_marshalAttr_1_0(ReportContextImpl a_value, MarshallingContext a_ctx)
    throws JiBXException {
        
        a_ctx.pushObject(a_value);
        
        MarshallingContext a_marshaller = a_ctx;
        
        // Fields are read directly rather than through getters, so a null format is omitted
        // instead of written as PDF; 0 is the namespace index, meaning no namespace.
        if (a_value.mReportType != null) {
            a_marshaller = a_marshaller.attribute(0, "report-type", a_value.mReportType);
        }
        
        if (a_value.mReportId != null) {
            a_marshaller = a_marshaller.attribute(0, "report-id", a_value.mReportId);
        }
        
        if (a_value.mUserName != null) {
            a_marshaller = a_marshaller.attribute(0, "user-name", a_value.mUserName);
        }
        
        if (a_value.mReportFormat != null) {
            a_marshaller = a_marshaller.attribute(0, "report-format", a_value.mReportFormat);
        }
        
        if (a_value.mEmailRecipients != null) {
            a_marshaller = a_marshaller.attribute(0, "email-recipients", a_value.mEmailRecipients);
        }
        
        if (a_value.mReportName != null) {
            a_marshaller = a_marshaller.attribute(0, "report-name", a_value.mReportName);
        }
        
        a_ctx.popObject();
    }
  
    
    public static void JiBX_MonitoringPolicies_marshal_1_0(ReportContextImpl a_value, MarshallingContext a_ctx)
    throws JiBXException {
        a_ctx.pushObject(a_value);
        
        // The element is always emitted; a null encoded string yields an empty parameters element.
        MarshallingContext a_marshaller = a_ctx.startTag(0, "parameters");
        if (a_value.getEncodedParameters() != null) a_marshaller = a_marshaller.writeContent(a_value.getEncodedParameters());
        a_marshaller.endTag(0, "parameters");
        
        a_ctx.popObject();
    }
}
