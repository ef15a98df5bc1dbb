/*
 * Wraps a list of auditing records with the covered period and creation time so JiBX can write and
 * read them as one XML document. The from, till and created-on dates travel as attributes, handled
 * by the marshalAttr and unmarshalAttr methods, while the records are written as content through
 * JiBX_MungeAdapter. Binding index 152 ties unmarshal, marshal and JiBX_getIndex to the same entry
 * in the binding factory named by JiBX_bindingList.
 */
package com.raldaro.nitro.service.auditing;

import com.raldaro.nitro.service.cartridge.api.JiBX_MungeAdapter;

import java.util.ArrayList;
import java.util.Date;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.Utility;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * work with jibx bindings
 */
@SuppressWarnings("unchecked")
public class AuditingLog implements IUnmarshallable, IMarshallable {
    private ArrayList<AuditingRecord> mAuditingRecords;

    private Date mFrom;
    private Date mTill;
    /**
     * Defaults to construction time; AuditingService still sets it explicitly before export.
     */
    private Date mCreated = new Date();

    public static final String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";

    public ArrayList<AuditingRecord> getAuditingRecords() {
        return mAuditingRecords;
    }

    public void setAuditingRecords(ArrayList<AuditingRecord> auditingRecords) {
        mAuditingRecords = auditingRecords;
    }

    public Date getFrom() {
        return mFrom;
    }

    public void setFrom(Date from) {
        mFrom = from;
    }

    public Date getTill() {
        return mTill;
    }

    public void setTill(Date till) {
        mTill = till;
    }

    public Date getCreated() {
        return mCreated;
    }

    public void setCreated(Date created) {
        mCreated = created;
    }

    public static AuditingLog JiBX_MonitoringPolicies_newinstance_1_0(UnmarshallingContext ctx) throws JiBXException {
        return new AuditingLog();
    }

    /**
     * Overwrites all three dates from the element's attributes, including the construction-time
     * default of mCreated.
     */
    public final AuditingLog JiBX_MonitoringPolicies_unmarshalAttr_1_0(UnmarshallingContext ctx) throws JiBXException {
        ctx.pushTrackedObject(this);
        mFrom = Utility.deserializeDateTime(ctx.attributeText(null, "from", null));
        mTill = Utility.deserializeDateTime(ctx.attributeText(null, "till", null));
        mCreated = Utility.deserializeDateTime(ctx.attributeText(null, "created-on", null));
        ctx.popObject();
        return this;
    }

    /**
     * Reuses the current record list when one exists, and otherwise has the adapter create one. It
     * then replaces the field with the list the adapter returns after reading the record elements.
     */
    public final AuditingLog JiBX_MonitoringPolicies_unmarshal_1_0(UnmarshallingContext ctx) throws JiBXException {
        ctx.pushObject(this);
        ArrayList records = this.mAuditingRecords;
        if (records == null) {
            records = JiBX_MungeAdapter.JiBX_cartridge_jibx_newinstance_1_2(ctx);
        }
        this.mAuditingRecords = JiBX_MungeAdapter.JiBX_MonitoringPolicies_unmarshal_1_13(records, ctx);
        ctx.popObject();
        return this;
    }

    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
        // 152 must match JiBX_getIndex and the index passed in marshal, or a different mapping
        // would be picked.
        ctx.getUnmarshaller(152).unmarshal(this, ctx);
    }

    public final void JiBX_MonitoringPolicies_marshalAttr_1_0(MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(this);
        MarshallingContext context = ctx;
        // Each date is written only when non-null, so an unset period produces an element without
        // that attribute.
        if (mFrom != null) {
            context = context.attribute(0, "from", Utility.serializeDateTime(mFrom));
        }
        if (mTill != null) {
            context = context.attribute(0, "till", Utility.serializeDateTime(mTill));
        }
        if (mCreated != null) {
            context.attribute(0, "created-on", Utility.serializeDateTime(mCreated));
        }
        ctx.popObject();
    }

    public final void JiBX_MonitoringPolicies_marshal_1_0(MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(this);
        // Records are written as child content after the attributes, delegated to the shared
        // adapter.
        JiBX_MungeAdapter.JiBX_MonitoringPolicies_marshal_1_13(mAuditingRecords, ctx);
        ctx.popObject();
    }

    public void marshal(IMarshallingContext ctx) throws JiBXException {
        ctx.getMarshaller(152, "com.raldaro.nitro.service.auditing.AuditingLog").marshal(this, ctx);
    }

    public int JiBX_getIndex() {
        return 152;
    }
}
