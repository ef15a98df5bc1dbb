/*
 * Holds one audited service call: who called which service method on which entity and when, plus
 * free-form data, the version IDs before and after, and a numeric service code. Setters for the
 * name fields cut values to 255 characters, while the id, data and version fields are stored as
 * given. For XML, JiBX writes the scalar fields as attributes and the before and after snapshots
 * as optional object-before and object-after child elements, each holding whatever bound object
 * was attached. Binding index 153 links marshal, unmarshal and JiBX_getIndex.
 */
package com.raldaro.nitro.service.auditing;

import java.sql.Timestamp;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.Utility;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Persistent data class, works with jibx bindings.
 */
public class AuditingRecord implements IUnmarshallable, IMarshallable {
    protected String mId;
    protected String mEntityId;
    protected String mName;
    protected String mUserName;
    protected String mServiceName;
    protected String mMethodName;
    /** API call time stamp */
    protected Timestamp mTimeStamp;
    /**
     * Any auditing data.
     * To be parsed by each particular service audit repository extensions.
     */
    protected String mData;

    /**
     * Version IDs used at export time to look up the stored entity before and after the change;
     * null means no lookup.
     */
    protected String mOldVersion;

    protected String mNewVersion;

    /**
     * Numeric service code matched against Service values when exporting; 0 makes the export skip
     * the lookup.
     */
    protected int mService;

    /**
     * Filled by AuditingService only for export, from the version IDs, and written as child
     * elements rather than attributes.
     */
    private Object mObjectBefore;
    private Object mObjectAfter;

    public static final String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        mUserName = limitLengh(userName);
    }

    public String getServiceName() {
        return mServiceName;
    }

    public void setServiceName(String serviceName) {
        mServiceName = limitLengh(serviceName);
    }

    public String getMethodName() {
        return mMethodName;
    }

    public void setMethodName(String methodName) {
        mMethodName = limitLengh(methodName);
    }

    public Timestamp getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(Timestamp timeStamp) {
        mTimeStamp = timeStamp;
    }

    public String getData() {
        return mData;
    }

    public void setData(String data) {
        mData = data;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = limitLengh(name);
    }

    public String getEntityId() {
        return mEntityId;
    }

    public void setEntityId(String entityId) {
        mEntityId = limitLengh(entityId);
    }

    /**
     * Caps a value at 255 characters: a 300-character name keeps its first 255, a 255-character
     * one is kept whole, and null stays null. Only the setters call it; unmarshalling assigns
     * fields directly without the cap.
     */
    private String limitLengh(String field){
        if (field == null){
            return null;
        }
        return field.length() <= 255? field:field.substring(0, 255);
    }

    public String getOldVersion() {
        return mOldVersion;
    }

    public void setOldVersion(String oldVersion) {
        mOldVersion = oldVersion;
    }

    public String getNewVersion() {
        return mNewVersion;
    }

    public void setNewVersion(String newVersion) {
        mNewVersion = newVersion;
    }

    public int getService() {
        return mService;
    }

    public void setService(int service) {
        mService = service;
    }

    public Object getObjectBefore() {
        return mObjectBefore;
    }


    public void setObjectBefore(Object objectBefore) {
        mObjectBefore = objectBefore;
    }

    public Object getObjectAfter() {
        return mObjectAfter;
    }

    public void setObjectAfter(Object objectAfter) {
        mObjectAfter = objectAfter;
    }

    public static AuditingRecord JiBX_MonitoringPolicies_newinstance_1_0(UnmarshallingContext ctx) throws JiBXException {
        return new AuditingRecord();
    }

    /**
     * Reads each scalar attribute by its XML name straight into the field, bypassing the setters,
     * so an absent attribute leaves the field null. The time-stamp attribute is parsed with
     * Utility.deserializeTimestamp.
     */
    public final AuditingRecord JiBX_MonitoringPolicies_unmarshalAttr_1_0(UnmarshallingContext ctx)
            throws JiBXException {
        ctx.pushTrackedObject(this);
        mId = ctx.attributeText(null, "id", null);
        mEntityId = ctx.attributeText(null, "entity-id", null);
        mName = ctx.attributeText(null, "entity-name", null);
        mUserName = ctx.attributeText(null, "user-name", null);
        mServiceName = ctx.attributeText(null, "service-name", null);
        mMethodName = ctx.attributeText(null, "method-name", null);
        mTimeStamp = Utility.deserializeTimestamp(ctx.attributeText(null, "time-stamp", null));
        ctx.popObject();
        return this;
    }

    /**
     * Supplies a plain Object placeholder for a snapshot slot; unmarshal_1_1 does not fill it but
     * replaces it with the element it reads.
     */
    public static Object JiBX_MonitoringPolicies_newinstance_1_1(UnmarshallingContext ctx) throws JiBXException {
        return new Object();
    }

    public static Object JiBX_MonitoringPolicies_unmarshal_1_1(Object obj, UnmarshallingContext ctx)
            throws JiBXException {
        ctx.pushTrackedObject(obj);
        // Returns whatever bound object the next element unmarshals to, so the snapshot's type is
        // decided by the XML element, not by the field.
        Object result = ctx.unmarshalElement();
        ctx.popObject();
        return result;
    }

    public final AuditingRecord JiBX_MonitoringPolicies_unmarshal_1_2(UnmarshallingContext ctx) throws JiBXException {
        ctx.pushObject(this);
        // object-before must precede object-after. Each is optional and clears its field when
        // absent, so reusing a record does not keep an old snapshot.
        if (ctx.isAt(null, "object-before")) {
            ctx.parsePastStartTag(null, "object-before");
            Object before = this.mObjectBefore;
            if (before == null) {
                before = JiBX_MonitoringPolicies_newinstance_1_1(ctx);
            }
            this.mObjectBefore = JiBX_MonitoringPolicies_unmarshal_1_1(before, ctx);
            ctx.parsePastCurrentEndTag(null, "object-before");
        } else {
            this.mObjectBefore = null;
        }
        if (ctx.isAt(null, "object-after")) {
            ctx.parsePastStartTag(null, "object-after");
            Object after = this.mObjectAfter;
            if (after == null) {
                after = JiBX_MonitoringPolicies_newinstance_1_1(ctx);
            }
            this.mObjectAfter = JiBX_MonitoringPolicies_unmarshal_1_1(after, ctx);
            ctx.parsePastCurrentEndTag(null, "object-after");
        } else {
            this.mObjectAfter = null;
        }
        ctx.popObject();
        return this;
    }

    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
        ctx.getUnmarshaller(153).unmarshal(this, ctx);
    }

    /**
     * Attributes are emitted in a fixed order and only for non-null fields; mData, the version IDs
     * and mService are not written.
     */
    public final void JiBX_MonitoringPolicies_marshalAttr_1_2(MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(this);
        MarshallingContext context = ctx;
        if (mId != null) {
            context = context.attribute(0, "id", mId);
        }
        if (mEntityId != null) {
            context = context.attribute(0, "entity-id", mEntityId);
        }
        if (mName != null) {
            context = context.attribute(0, "entity-name", mName);
        }
        if (mUserName != null) {
            context = context.attribute(0, "user-name", mUserName);
        }
        if (mServiceName != null) {
            context = context.attribute(0, "service-name", mServiceName);
        }
        if (mMethodName != null) {
            context = context.attribute(0, "method-name", mMethodName);
        }
        if (mTimeStamp != null) {
            context.attribute(0, "time-stamp", Utility.serializeTimestamp(mTimeStamp));
        }
        ctx.popObject();
    }

    /**
     * Casts the snapshot to IMarshallable and lets it marshal itself. Any object placed in
     * mObjectBefore or mObjectAfter must implement that interface, or a ClassCastException
     * follows.
     */
    public static void JiBX_MonitoringPolicies_marshal_1_2(Object obj, MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(obj);
        ((IMarshallable) obj).marshal(ctx);
        ctx.popObject();
    }

    /**
     * Writes each snapshot wrapped in its own element, skipping null ones, which matches the
     * optional elements read by unmarshal_1_2.
     */
    public final void JiBX_MonitoringPolicies_marshal_1_3(MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(this);
        if (this.mObjectBefore != null) {
            Object before = this.mObjectBefore;
            ctx.startTag(0, "object-before");
            JiBX_MonitoringPolicies_marshal_1_2(before, ctx);
            ctx.endTag(0, "object-before");
        }
        if (this.mObjectAfter != null) {
            Object after = this.mObjectAfter;
            ctx.startTag(0, "object-after");
            JiBX_MonitoringPolicies_marshal_1_2(after, ctx);
            ctx.endTag(0, "object-after");
        }
        ctx.popObject();
    }

    public void marshal(IMarshallingContext ctx) throws JiBXException {
        // 153 must match JiBX_getIndex and the index used in unmarshal.
        ctx.getMarshaller(153, "com.raldaro.nitro.service.auditing.AuditingRecord").marshal(this, ctx);
    }

    public int JiBX_getIndex() {
        return 153;
    }
}
