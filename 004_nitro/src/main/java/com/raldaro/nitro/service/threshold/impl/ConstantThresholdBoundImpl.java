/*
 * Holds a threshold bound with a fixed numeric value and maps it to and from an XML element with
 * JiBX through the mapping at index 129. Unmarshalling reads the value attribute and then the
 * inherited bound attributes, and marshalling writes them in the same order.
 */
package com.raldaro.nitro.service.threshold.impl;

import com.raldaro.nitro.service.sl.interfaces.threshold.ConstantThresholdBound;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.Utility;

public class ConstantThresholdBoundImpl extends ThresholdBoundImpl implements ConstantThresholdBound, IUnmarshallable, IMarshallable {
    protected double mValue;

    public double getValue() {
        return mValue;
    }

    /**
     * checkNotManaged runs before the write, so if it throws, the old value is kept.
     */
    public void setValue(double value) {
        checkNotManaged();
        mValue = value;
    }

    @Override
    public String toString() {
        return "constant-bound: value=" + mValue + " inclusive=" + isInclusive() + " state=" + getState();
    }

    public static final java.lang.String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";
    public static ConstantThresholdBoundImpl JiBX_MonitoringPolicies_newinstance_2_0
     (org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        return new ConstantThresholdBoundImpl();
    }

    public final ConstantThresholdBoundImpl JiBX_MonitoringPolicies_unmarshalAttr_2_0
     (org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        ctx.pushTrackedObject(this);
        // An absent value attribute reads as 0.0.
        mValue = ctx.attributeDouble(null, "value", 0.0);
        JiBX_MonitoringPolicies_unmarshalAttr_1_1(ctx);
        ctx.popObject();
        return this;
    }

    public void unmarshal(org.jibx.runtime.IUnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        ctx.getUnmarshaller(129).unmarshal(this, ctx);
    }

    public final void JiBX_MonitoringPolicies_marshalAttr_2_0(org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        ctx.pushObject(this);
        // 0.0 is not written, and reading defaults to 0.0, so such a bound still comes back as
        // 0.0; -0.0 compares equal to 0.0 here, so it too is omitted and returns as 0.0.
        if (mValue != 0.0) {
            ctx.attribute(0, "value", Utility.serializeDouble(mValue));
        }
        JiBX_MonitoringPolicies_marshalAttr_1_1(ctx);
        ctx.popObject();
    }

    /**
     * Uses index 129, the value JiBX_getIndex returns and the access class's isExtension accepts.
     */
    public void marshal(org.jibx.runtime.IMarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        ctx.getMarshaller(129, "com.raldaro.nitro.service.threshold.impl.ConstantThresholdBoundImpl")
         .marshal(this, ctx);
    }

    public int JiBX_getIndex() { return 129; }

}
