/*
 * Holds a time quantity in one unit and turns it into a whole number. A literal value is converted
 * once here; a registry-backed value is looked up again on each call. Hours, minutes and seconds
 * are scaled to the next smaller unit, so fractions survive the cut to long, and getTimeUnits
 * reports that smaller unit to match. Other units are rounded. Spanning and Time pass getTimeUnits
 * to Time.getTimeUnit to pick the Calendar field they add to.
 */
package com.raldaro.nitro.service.query.parser.ir;

import com.raldaro.nitro.service.query.parser.walker.inmemory.IMEnvironment;
import com.raldaro.nitro.service.registry.RegistryException;

import java.util.Calendar;
import java.util.Locale;

/**
 * A time value together with its unit, for example 10m or 1.4 years.
 * Hours, minutes and seconds are converted to the next smaller unit.
 */
public class TimeAmount {
    private TimeAmountValue mValue;

    private String mTimeUnit;

    /**
     * Set only for literal values; null marks a registry-backed amount, and getTimeUnits relies on
     * that to choose its branch.
     */
    private Long mAmount;
    private TimeAmountFunctionValue mTafv;
    /**
     * Calendar field of the unit as written, kept so that a value looked up later is scaled the
     * same way as a literal.
     */
    private int mCalField;

    public TimeAmount(TimeAmountValue value, String timeUnit) {
        mValue = value;
        // The name is lowercased before lookup, so 'Hours' resolves; an unknown name makes
        // Time.getTimeUnit throw from this constructor.
        mTimeUnit = timeUnit.trim().toLowerCase(Locale.getDefault());
        TimeUnit timeUnitObj = Time.getTimeUnit(mTimeUnit);
        mCalField = timeUnitObj.mCalendarField;
        if (value instanceof TimeAmountSimpleValue) {
            mTafv = null;
            final double theAmount = ((TimeAmountSimpleValue) value)
                    .getAmount();
            // For example, 1.5 hours becomes 90 with unit 'm', and 2.5 s becomes 2500 with unit
            // 'ms'. The unit must be rewritten here, because getTimeUnits returns mTimeUnit
            // directly for literals.
            switch (mCalField) {
            case Calendar.HOUR_OF_DAY:
            case Calendar.HOUR:
                mTimeUnit = "m";
                mAmount = new Long(
                        new Double((60 * theAmount)).longValue());
                break;
            case Calendar.MINUTE:
                mTimeUnit = "s";
                mAmount = new Long(
                        new Double((60 * theAmount)).longValue());
                break;
            case Calendar.SECOND:
                mTimeUnit = "ms";
                mAmount = new Long(
                        new Double((1000 * theAmount)).longValue());
                break;
            default:
                // Adding 0.5 before truncating rounds to the nearest whole number: 1.4 years gives
                // 1, and 1.5 gives 2.
                mAmount = new Long(new Double(theAmount + 0.5).longValue());
                break;
            }
        } else {
            mTafv = (TimeAmountFunctionValue) value;
            mAmount = null;
        }
    }

    public TimeAmountValue getValue() {
        return mValue;
    }

    public boolean isRegistryBased() {
        return mValue.isRegistryBased();
    }

    private Object ignore(Object obj) {
        return obj;
    }

    /**
     * A literal returns the value computed in the constructor. A registry value looks up the first
     * function parameter's string in the environment's scope on every call, then scales the result
     * as the constructor does.
     */
    public Long getAmount(IMEnvironment env) {
        if (mTafv == null) {
            return mAmount;
        } else {
            Object obj = null;
            Double amount = null;
            try {
                obj = env.getRegistryService().lookup(env.getScope(),
                        ((FunctionStringParam) mTafv.getFunctionParams()
                                .toArray()[0]).getValue());
            } catch (RegistryException e) {
                ignore(e);
                // On a failed lookup this returns mAmount, which is null whenever mTafv is set.
                return mAmount;
            }
            // The looked-up object's string form must parse as a double; otherwise a
            // NumberFormatException is thrown. For example, '0.5' with unit h gives 30.
            amount = new Double(obj.toString());
            switch (mCalField) {
            case Calendar.HOUR_OF_DAY:
            case Calendar.HOUR:
                return new Double((60 * amount)).longValue();
            case Calendar.MINUTE:
                return new Double((60 * amount)).longValue();
            case Calendar.SECOND:
                return new Double((1000 * amount)).longValue();
            default:
                return new Double((amount + 0.5)).longValue();
            }
        }
    }

    /**
     * A registry amount has no rewritten mTimeUnit, so the smaller unit is worked out from the
     * Calendar field, which keeps it in step with getAmount's scaling.
     */
    public String getTimeUnits() {
        if (mAmount != null) {
            return mTimeUnit;
        } else {
            final String ret;
            switch (mCalField) {
            case Calendar.HOUR_OF_DAY:
            case Calendar.HOUR:
                ret = "m";
                break;

            case Calendar.MINUTE:
                ret = "s";
                break;
            case Calendar.SECOND:
                ret = "ms";
                break;

            default:
                ret = mTimeUnit;
            }
            return ret;
        }
    }

    public boolean isFunctionBased() {
        return (mTafv != null);
    }
}
