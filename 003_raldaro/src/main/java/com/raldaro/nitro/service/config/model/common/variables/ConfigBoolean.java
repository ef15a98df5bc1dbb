/*
 * Boolean config variable tied to the shared boolean type. It stores one flag that can be set from
 * a boolean, an int or a string. It renders as true/false or, when marked integral, as 1/0.
 */
package com.raldaro.nitro.service.config.model.common.variables;

import com.raldaro.nitro.service.config.model.common.types.ConfigType;
import com.raldaro.nitro.service.sl.interfaces.config.ConfigFieldType;

public class ConfigBoolean extends ConfigSettableVariable {
    private boolean mValue;
    private boolean mIsIntegral = false;

    public ConfigBoolean() {
        // Assigns the field directly instead of through setValue, so unlike the other constructor
        // this one does not call setInitialized.
        mValue = false;
        setConfigType(ConfigType.sBoolean);
        setConfigFieldType(ConfigFieldType.BOOLEAN);
    }

    public ConfigBoolean(boolean value) {
        setValue(value);
        setConfigType(ConfigType.sBoolean);
        setConfigFieldType(ConfigFieldType.BOOLEAN);
    }

    public void setValue(boolean value) {
        mValue = value;
        setInitialized();
    }

    public boolean getValue() {
        return mValue;
    }

    @Override
    public  void setValueByString(String value) {
        // Besides "true" in any case, which Boolean.parseBoolean accepts, only "1" after trimming
        // maps to true; "0", null and any other text become false. In every case the variable is
        // marked initialized.
        if (value != null && value.trim().equals("1")) {value = "true";}
        setValue(Boolean.parseBoolean(value));
    }

    public void setIntegerValue(int value) {
        // Any nonzero value, negatives included, counts as true.
        setValue(value != 0);
    }

    public void setBooleanValue(boolean value) {
        setValue(value);
    }

    public ConfigBoolean setIntegral() {
        mIsIntegral = true;
        return this;
    }

    public ConfigBoolean setIntegral(boolean isIntegral) {
        mIsIntegral = isIntegral;
        return this;
    }

    public boolean isIntegral() {
        return mIsIntegral;
    }

    public int getIntegerValue() {
        return getValue() ? 1 : 0;
    }

    public boolean getBooleanValue() {
        return getValue();
    }

    @Override
    public String toString() {
        // The integral flag changes only the text form, never the stored value.
        return isIntegral() ? getValue() ? "1" : "0" : Boolean.toString(getValue());
    }
}
