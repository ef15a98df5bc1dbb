/*
 * Holds one audit event and converts it to and from XML through JiBX. The entity ID, entity name,
 * user, service and method setters cut values to 255 characters, and the timestamp is copied on
 * set and get. The static JiBX_MonitoringPolicies_* routines assign fields directly, so values
 * read from XML are not shortened. Scalar fields travel as attributes, written only when non-null,
 * while the optional before and after objects travel as nested object-before and object-after
 * elements that each wrap one marshallable element. The instance marshal and unmarshal methods
 * look up the handler registered under this class name in the context and pass the record to it.
 */
package com.raldaro.nitro.service.auditing;

import com.raldaro.nitro.service.sl.interfaces.auditing.AuditableEvent;

import java.sql.Timestamp;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.Utility;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class AuditingRecord implements AuditableEvent, IUnmarshallable, IMarshallable
{
    /**
     * Written and read as the id attribute; its setter stores the value as given, without the
     * 255-character cut.
     */
    protected String mId;
    protected String mEntityId;
    protected String mName;
    protected String mUserName;
    protected String mServiceName;
    protected String mMethodName;
    protected Timestamp mTimeStamp;
    /**
     * Stored uncut by setData and written as the data attribute, so it may exceed 255 characters.
     */
    protected String mData;
    
    /**
     * The JiBX routines in this class read and write no attribute for either version field or for
     * mService, so these three are set only through their setters.
     */
    protected String mOldVersion;
    protected String mNewVersion;
    
    protected int mService;

    // Data fields except from simple strings/data types for more details
    private Object mObjectBefore;
    /**
     * Kept by reference, like mObjectBefore; it is written only when non-null and must then
     * implement IMarshallable.
     */
    private Object mObjectAfter;

    public String getId()
    {
        return mId;
    }

    public void setId(String id)
    {
        mId = id;
    }

    public String getUserName()
    {
        return mUserName;
    }

    public void setUserName(String userName)
    {
        mUserName = limitLengh(userName);
    }

    public String getServiceName()
    {
        return mServiceName;
    }

    public void setServiceName(String serviceName)
    {
        mServiceName = limitLengh(serviceName);
    }

    public String getMethodName()
    {
        return mMethodName;
    }

    public void setMethodName(String methodName)
    {
        mMethodName = limitLengh(methodName);
    }

    //Timestamp is mutable, so recriate it to protect from changes
    public Timestamp getTimeStamp()
    {
        return mTimeStamp == null ? null : new Timestamp(mTimeStamp.getTime());
    }

    //Timestamp is mutable, so recriate it to protect from changes
    public void setTimeStamp(Timestamp timeStamp)
    {
        // Copying through getTime keeps only millisecond precision, so finer nanos are lost: a
        // value at .123456789 seconds is stored as .123.
        mTimeStamp = timeStamp == null ? null : new Timestamp(timeStamp.getTime());
    }

    public String getData()
    {
        return mData;
    }

    public void setData(String data)
    {
        mData = data;
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String entityName)
    {
        mName = limitLengh(entityName);
    }

    public String getEntityId()
    {
        return mEntityId;
    }

    public void setEntityId(String entityID)
    {
        mEntityId = limitLengh(entityID);
    }
    
    /**
     * Used by the name-like setters: null stays null, values up to 255 characters pass unchanged,
     * and longer ones keep their first 255, so 300 characters become characters 0 to 254.
     */
    private String limitLengh(String field)
    {
        if (field == null)
        {
            return null;
        }
        
        return field.length() <= 255 ? field : field.substring(0, 255);
    }
    
    public String getOldVersion()
    {
        return mOldVersion;
    }

    public void setOldVersion(String mstrOldVersion)
    {
        this.mOldVersion = mstrOldVersion;
    }

    public String getNewVersion()
    {
        return mNewVersion;
    }

    public void setNewVersion(String mstrNewVersion)
    {
        this.mNewVersion = mstrNewVersion;
    }

    public int getService()
    {
        return mService;
    }

    public void setService(int service)
    {
        this.mService = service;
    }

    public Object getObjectBefore()
    {
        return mObjectBefore;
    }

    public void setObjectBefore(Object object)
    {
        mObjectBefore = object;
    }

    public Object getObjectAfter()
    {
        return mObjectAfter;
    }

    public void setObjectAfter(Object object)
    {
        mObjectAfter = object;
    }

    // jibx serialization components
    public static final String JiBX_bindingList =
        "|com.raldaro.nitro.service.auditing.JiBX_MonitoringPoliciesFactory|";

    /**
     * Reuses the record JiBX passes in and creates an empty one only for null, so unmarshalling
     * can fill an existing instance.
     */
    public static AuditingRecord JiBX_MonitoringPolicies_newinstance_1_0( AuditingRecord record, UnmarshallingContext ctx
        ) throws JiBXException  {
        if (record == null) { record = new AuditingRecord(); }
        return record;
    }

    public static AuditingRecord JiBX_MonitoringPolicies_unmarshalAttr_1_0( AuditingRecord record, UnmarshallingContext ctx
        ) throws JiBXException  {
        // The record stays pushed on the context's object stack while attributes are read and is
        // popped before returning; the push and pop must stay paired.
        ctx.pushTrackedObject( record );
        // With a null default, attributeText returns null for an absent attribute, so a reused
        // record loses any earlier value for each attribute missing from the XML.
        record.mId = ctx.attributeText( null, "id", null );
        record.mEntityId = ctx.attributeText( null, "entity-id", null );
        record.mName = ctx.attributeText( null, "entity-name", null );
        record.mUserName = ctx.attributeText( null, "user-name", null );
        record.mServiceName = ctx.attributeText( null, "service-name", null );
        record.mMethodName = ctx.attributeText( null, "method-name", null );

        String temp = ctx.attributeText( null, "time-stamp", null );
        // An absent time-stamp attribute leaves null instead of passing null to the parser.
        record.mTimeStamp = temp == null ? null : Utility.deserializeTimestamp( temp );

        record.mData = ctx.attributeText( null, "data", null );
        ctx.popObject();
        return record;
    }

    /**
     * Supplies a placeholder for a nested object slot; a null slot gets a bare Object that the
     * following unmarshal step replaces.
     */
    public static java.lang.Object JiBX_MonitoringPolicies_newinstance_1_1( java.lang.Object target,
        UnmarshallingContext ctx) throws JiBXException  {

        if (target == null) {
            target = new java.lang.Object();
        }
        return target;
    }

    /**
     * Replaces the target: the element read by unmarshalElement is returned in place of the
     * target.
     */
    public static java.lang.Object JiBX_MonitoringPolicies_unmarshal_1_1( java.lang.Object target,
        UnmarshallingContext ctx) throws JiBXException  {
        ctx.pushTrackedObject( target );

        // unmarshalElement chooses the unmarshaller from the element at the current position, so
        // the returned type follows the XML content, not the target's type.
        java.lang.Object result = ctx.unmarshalElement();
        ctx.popObject();
        return result;
    }

    /**
     * Reads object-before then object-after, each optional; isAt only checks the current position,
     * so both are read only when they appear in that order.
     */
    public static com.raldaro.nitro.service.auditing.AuditingRecord JiBX_MonitoringPolicies_unmarshal_1_2(
        com.raldaro.nitro.service.auditing.AuditingRecord record, UnmarshallingContext ctx) throws JiBXException  {

        ctx.pushObject( record );

        if (ctx.isAt( null, "object-before" )) {
            ctx.parsePastStartTag( null, "object-before" );
            record.mObjectBefore =
                JiBX_MonitoringPolicies_unmarshal_1_1( JiBX_MonitoringPolicies_newinstance_1_1( record.mObjectBefore,
                ctx), ctx);
            // Expects the closing object-before tag directly after the single nested element.
            ctx.parsePastCurrentEndTag( null, "object-before" );
        } else {
            // Absence clears the field, so a reused record keeps no stale object; object-after is
            // handled the same way.
            record.mObjectBefore = null;
        }
        if( ctx.isAt( null, "object-after" ) ) {
            ctx.parsePastStartTag( null, "object-after" );
            record.mObjectAfter =
                JiBX_MonitoringPolicies_unmarshal_1_1( JiBX_MonitoringPolicies_newinstance_1_1( record.mObjectAfter,
                ctx), ctx );
            ctx.parsePastCurrentEndTag( null, "object-after" );
        } else {
            record.mObjectAfter = null;
        }
        ctx.popObject();
        return record;
    }

    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException
    {
        IUnmarshaller unmarshaller =
            ctx.getUnmarshaller("com.raldaro.nitro.service.auditing.AuditingRecord");
        // The object the unmarshaller returns is ignored, so only changes made to this instance
        // take effect.
        unmarshaller.unmarshal(this, ctx);
    }

    /**
     * Returns the same class name that marshal and unmarshal use as their lookup key.
     */
    public String JiBX_getName()
    {
        return "com.raldaro.nitro.service.auditing.AuditingRecord";
    }

    /**
     * Writes one attribute per non-null scalar field and skips nulls, which the attribute reader
     * turns back into null.
     */
    public static void JiBX_MonitoringPolicies_marshalAttr_1_2(
        com.raldaro.nitro.service.auditing.AuditingRecord record,
        MarshallingContext ctx) throws JiBXException {
        ctx.pushObject( record );
        if (record.mId != null) {
            ctx.attribute( 0, "id", record.mId );
        }
        if (record.mEntityId != null) {
            ctx.attribute( 0, "entity-id", record.mEntityId );
        }
        if (record.mName != null) {
            ctx.attribute( 0, "entity-name", record.mName );
        }
        if (record.mUserName != null) {
            ctx.attribute( 0, "user-name", record.mUserName );
        }
        if (record.mServiceName != null) {
            ctx.attribute( 0, "service-name", record.mServiceName );
        }
        if (record.mMethodName != null) {
            ctx.attribute( 0, "method-name", record.mMethodName );
        }
        if (record.mTimeStamp != null) {
            // serializeTimestamp produces the text form that deserializeTimestamp parses back when
            // the record is read.
            ctx.attribute( 0, "time-stamp", Utility.serializeTimestamp( record.mTimeStamp ));
        }
        if (record.mData != null) {
            ctx.attribute( 0, "data", record.mData );
        }
        ctx.popObject();
    }

    /**
     * The cast requires each nested object to implement IMarshallable, otherwise
     * ClassCastException is thrown; the object then writes its own element inside the wrapper.
     */
    public static void JiBX_MonitoringPolicies_marshal_1_2(java.lang.Object target,
        MarshallingContext ctx) throws JiBXException  {

        ctx.pushObject( target );
        ((IMarshallable)target).marshal( ctx );
        ctx.popObject();
    }

    /**
     * Null objects produce no wrapper element, which the reader turns back into null fields.
     */
    public static void JiBX_MonitoringPolicies_marshal_1_3(
        com.raldaro.nitro.service.auditing.AuditingRecord record,
        MarshallingContext ctx) throws JiBXException  {

        ctx.pushObject( record );
        if (record.mObjectBefore != null) {
            java.lang.Object obj = record.mObjectBefore;
            ctx.startTag( 0, "object-before" );
            JiBX_MonitoringPolicies_marshal_1_2( obj, ctx );
            ctx.endTag( 0, "object-before" );
        }
        if (record.mObjectAfter != null ) {
            java.lang.Object obj = record.mObjectAfter;
            ctx.startTag( 0, "object-after" );
            JiBX_MonitoringPolicies_marshal_1_2( obj, ctx );
            ctx.endTag( 0, "object-after" );
        }
        ctx.popObject();
    }

    /**
     * Mirrors unmarshal: the marshaller registered in the context does the writing.
     */
    public void marshal(IMarshallingContext ctx) throws JiBXException {
        IMarshaller marshaller =
            ctx.getMarshaller("com.raldaro.nitro.service.auditing.AuditingRecord");
        marshaller.marshal(this, ctx);
    }
}
