/*
 * Numeric config variable that stores a Number together with its text and tracks whether the
 * number is integral, meaning neither Float nor Double. Until the kind is fixed, setValue also
 * picks the shared integer or float type and the field type from the number. Once
 * mIntegralInitialized is true, setValueByString parses strings in that fixed kind. Strings are
 * tried as Integer, then Long, and for non-integral kinds as Float, then Double; each failure is
 * logged through CAT, and the last fallback is 0.
 */
package com.raldaro.nitro.service.config.model.common.variables;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.config.model.common.types.ConfigType;
import com.raldaro.nitro.service.sl.interfaces.config.ConfigFieldType;

public class ConfigNumber extends ConfigSettableVariable {
    private static final LogCategory CAT = LogCategory.getInstance(ConfigNumber.class);

    private Number mNumber;
    /**
     * Text of the last number set; getValue reparses it when no number is stored.
     */
    private String mStringValue;
    private boolean mIsIntegral;

    /**
     * False until the kind is fixed; while it is false, each setValue picks the config type and
     * field type from the number.
     */
    private boolean mIntegralInitialized = false;

    public ConfigNumber() {
        // this(0) sets the integer type and then fixes the kind, so resetting the flag here lets
        // the first later setValueByString choose the kind again.
        this(0);
        mIntegralInitialized = false;
    }

    public ConfigNumber(Number number) {
        // The kind, config type and field type come from number before the flag is set, so later
        // strings parse in that kind. Example: new ConfigNumber(2.5) stores a Double and fixes the
        // float kind.
        setValue(number);
        mIntegralInitialized = true;
    }

    public ConfigNumber(String numberAsString) {
        // The flag is still false during parsing, so setValueByString takes its detecting branch
        // and sets the flag itself.
        setValueByString(numberAsString);
        mIntegralInitialized = true;
    }

    public boolean isIntegral() {
        return mIsIntegral;
    }

    private void setValue(Number number) {
        // Null is replaced by Integer 0.
        if (null == number) {number = 0;}
        mNumber = number;
        mIsIntegral = (number != null && !(number instanceof Float) && !(number instanceof Double));
        if (number != null) {
            setInitialized();
            mStringValue = number.toString();
        } else {
            mStringValue = null;
        }
        // Once the kind is fixed, storing a number of the other kind updates mIsIntegral but
        // leaves the config type and field type as they were.
        if (!mIntegralInitialized) {
            if (mIsIntegral) {
                setConfigType(ConfigType.sInteger);
                setConfigFieldType(ConfigFieldType.INTEGER);
            } else {
                setConfigType(ConfigType.sFloat);
                setConfigFieldType(ConfigFieldType.FLOAT);
            }
        }
    }

    public Number getValue() {
        // If no number is stored, reparses the saved string, or stores 0 when that string is null.
        if (null == mNumber) {
            setValueByString(mStringValue);
        }

        return mNumber;
    }

    @Override
    public String toString() {
        return getValue().toString();
    }

    @Override
    public void setValueByString(String value) {
        // Returns before the kind is fixed, so when the flag is false the 0 also sets the integer
        // type and leaves the kind open.
        if (null == value) {
            setValue(0);
            return;
        }
        if (mIntegralInitialized) {
            if (mIsIntegral) {
                // Truncates at the decimal point instead of rounding: "3.9" becomes 3 and "-2.5"
                // becomes -2.
                int decimalIndex = value.indexOf('.');
                if (decimalIndex != -1) {
                    value = value.substring(0, decimalIndex);
                }
                try {
                    // Values beyond int range, such as "3000000000", fail here and are retried as
                    // Long.
                    setValue(Integer.valueOf(value, 10));
                } catch (Exception e3) {
                    CAT.ignoreException("Ignoring exception", e3);
                    try {
                        setValue(Long.valueOf(value, 10));
                    } catch (Exception e4) {
                        CAT.ignoreException("Ignoring exception", e4);
                        setValue(0);
                    }
                }
            } else {
                try {
                    // Example: "1.5" stores Float 1.5, while "abc" stores 0 after both attempts
                    // fail and are logged.
                    setValue(Float.valueOf(value));
                } catch (Exception e1) {
                    CAT.ignoreException("Ignoring exception", e1);
                    try {
                        setValue(Double.valueOf(value));
                    } catch (Exception e2) {
                        CAT.ignoreException("Ignoring exception", e2);
                        setValue(0);
                    }
                }
            }
        } else {
            // The kind is fixed only after parsing, so the setValue that succeeds below sets the
            // config type and field type from the parsed number.
            mIsIntegral = true;
            // Saved before parsing; a successful setValue overwrites it with the parsed number's
            // text.
            mStringValue = value;
            try {
                // Example: "42" stores Integer 42 with the integer type, while "7.5" fails both
                // integer parses and stores Float 7.5 with the float type.
                setValue(Integer.valueOf(value, 10));
            } catch (Exception e9) {
                CAT.ignoreException("Ignoring exception", e9);
                try {
                    setValue(Long.valueOf(value, 10));
                } catch (Exception e10) {
                    CAT.ignoreException("Ignoring exception", e10);
                    try {
                        setValue(Float.valueOf(value));
                        mIsIntegral = false;
                    } catch (Exception e7) {
                        CAT.ignoreException("Ignoring exception", e7);
                        try {
                            setValue(Double.valueOf(value));
                            mIsIntegral = false;
                        } catch (Exception e8) {
                            CAT.ignoreException("Ignoring exception", e8);
                            // Unparseable text stores Integer 0, which selects the integer type,
                            // and the kind is then fixed as integral.
                            setValue(0);
                        }
                    }
                }
            }
            // From here on, strings are parsed in the kind just chosen.
            mIntegralInitialized = true;
        }
    }
}
