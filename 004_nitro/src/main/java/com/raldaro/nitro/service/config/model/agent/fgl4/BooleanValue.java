/*
 * A named boolean row value bound to its structure field. Its text form depends on the integral
 * flag, and it emits a ConfigBoolean that carries the same flag.
 */
package com.raldaro.nitro.service.config.model.agent.fgl4;

import com.raldaro.nitro.service.config.model.common.variables.ConfigBoolean;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;

/**
 *
 * @JiBXMapping map-type="com.raldaro.nitro.service.config.model.agent.fgl4.BooleanValue"
 */
public class BooleanValue extends Value {
    private boolean mValue;
    private boolean mIsIntegral;

    /**
     * The Boolean argument is unboxed into the primitive field, so it must be non-null.
     */
    public BooleanValue(String name, Boolean value, Field aspField, boolean isIntegral) {
        super(name);
        mValue = value;
        setField(aspField);
        mIsIntegral = isIntegral;
    }

    public boolean getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        // Example: true renders as "1" when integral and as "true" otherwise; false renders as "0"
        // or "false".
        return mIsIntegral ? (getValue() ? "1" : "0") : Boolean.toString(getValue());
    }

    public void setValueByString(String valueStr) {
        // parseBoolean accepts only "true", ignoring case; "1", as toString renders an integral
        // true, is accepted too.
        mValue = "1".equals(valueStr) || Boolean.parseBoolean(valueStr);
    }

    @Override
    public ConfigVariable emitConfigVariable() {
        return (new ConfigBoolean(getValue())).
                setIntegral(mIsIntegral);
    }
}
