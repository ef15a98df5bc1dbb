/*
 * Boolean field data with two extra flags: whether its value is meaningful, and whether it is
 * integral. It always renders as "1" or "0", and setByString turns that form back into the
 * boolean. emitConfigVariable wraps the value in a ConfigBoolean that carries the integral flag.
 */
package com.raldaro.nitro.service.config.model.agent.fgl4;

import com.raldaro.nitro.service.config.model.common.variables.ConfigBoolean;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;

public class BooleanFieldData extends AbstractFgl4ConfigObject implements FieldData {
    private boolean mValue;
    private boolean mIsIntegral;
    private boolean mHasMeaningfulValue;

    public BooleanFieldData(boolean value, boolean hasMeaningfulValue, boolean isIntegral) {
        mValue = value;
        mHasMeaningfulValue = hasMeaningfulValue;
        mIsIntegral = isIntegral;
    }

    public boolean getValue() {
        return mValue;
    }

    public void setValue(boolean value) {
        mValue = value;
    }

    public int getFieldDataType() {
        // Fixed code for this kind of field data; EnumFieldData returns 6.
        return 2;
    }

    @Override
    public String toString() {
        // Renders "1"/"0" whatever isIntegral says, unlike BooleanValue, which uses "true"/"false"
        // when not integral.
        return getValue() ? "1" : "0";
    }

    public void setByString(String value) {
        // "1" (the form toString renders) and "true", ignoring case, give true. Anything else,
        // including null, gives false.
        setValue("1".equals(value) || Boolean.parseBoolean(value));
    }

    public boolean hasMeaningfulValue() {
        return mHasMeaningfulValue;
    }

    public boolean isIntegral() {
        return mIsIntegral;
    }

    public ConfigVariable emitConfigVariable() {
        return (new ConfigBoolean(getValue())).
                setIntegral(isIntegral());
    }
}
