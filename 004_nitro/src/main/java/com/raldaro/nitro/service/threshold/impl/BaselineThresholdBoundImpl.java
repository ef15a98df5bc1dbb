/*
 * Holds a threshold bound tied to a baseline configuration id and a bound id, and maps it to and
 * from the attributes of an XML element with JiBX. Unmarshalling reads its two attributes and then
 * the inherited bound attributes, and marshalling writes them in the same order. Both go through
 * the mapping at index 132 of the binding factory named in JiBX_bindingList.
 */
package com.raldaro.nitro.service.threshold.impl;

import com.raldaro.nitro.service.sl.interfaces.threshold.BaselineThresholdBound;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IUnmarshallable;

public class BaselineThresholdBoundImpl extends ThresholdBoundImpl implements BaselineThresholdBound, IUnmarshallable, IMarshallable {
    private String mBaselineConfigId;
    private String mBoundId;

    public String getBaselineConfigId() {
        return mBaselineConfigId;
    }

    public void setBaselineConfigId(String id) {
        mBaselineConfigId = id;
    }

    public String getBoundId() {
        return mBoundId;
    }

    public void setBoundId(String id) {
        mBoundId = id;
    }

    @Override
    public String toString() {
        return "baseline-bound: baseline-config-id=" + mBaselineConfigId + " bound-id=" + mBoundId + " inclusive=" + isInclusive() + " state=" + getState();
    }

    public static final java.lang.String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";
    public static BaselineThresholdBoundImpl JiBX_MonitoringPolicies_newinstance_2_0
     (org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        return new BaselineThresholdBoundImpl();
    }

    /**
     * Keeps the object on the context's stack while attributes are read and pops it at the end; a
     * missing attribute leaves its field null.
     */
    public final BaselineThresholdBoundImpl JiBX_MonitoringPolicies_unmarshalAttr_2_0
     (org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        ctx.pushTrackedObject(this);
        mBaselineConfigId = ctx.attributeText(null, "baseline-config-id", null);
        mBoundId = ctx.attributeText(null, "bound-id", null);
        JiBX_MonitoringPolicies_unmarshalAttr_1_1(ctx);
        ctx.popObject();
        return this;
    }

    public void unmarshal(org.jibx.runtime.IUnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        ctx.getUnmarshaller(132).unmarshal(this, ctx);
    }

    public final void JiBX_MonitoringPolicies_marshalAttr_2_0(org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        ctx.pushObject(this);
        org.jibx.runtime.impl.MarshallingContext _new_ = ctx;
        // Null fields are left out, so on reading back the absent attribute becomes null again.
        if (mBaselineConfigId != null) {
            _new_ = _new_.attribute(0, "baseline-config-id", mBaselineConfigId);
        }
        if (mBoundId != null) {
            _new_.attribute(0, "bound-id", mBoundId);
        }
        JiBX_MonitoringPolicies_marshalAttr_1_1(ctx);
        ctx.popObject();
    }

    /**
     * Delegates to the marshaller under index 132 and this class name; JiBX_getIndex returns the
     * same index, and the access class's isExtension accepts it.
     */
    public void marshal(org.jibx.runtime.IMarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        ctx.getMarshaller(132, "com.raldaro.nitro.service.threshold.impl.BaselineThresholdBoundImpl")
         .marshal(this, ctx);
    }


    public int JiBX_getIndex() { return 132; }

}
