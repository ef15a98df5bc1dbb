/*
 * Converts between a retention length in milliseconds and a count of one RetentionUnits unit, with
 * PURGE held as Long.MAX_VALUE. The millisecond constructor picks the first non-PURGE unit, in
 * enum order, that divides the length exactly, while the unit constructor multiplies. Edits are
 * staged in newTimeLength and newUnit, a key looked up in retentionUnit. They take effect only
 * when updateTimePeriod validates them, after which getOriginalTimeLength returns the new length.
 * Unit labels come from a resource bundle for the stored locale.
 */
package com.raldaro.nitro.admin.ui.data.retention;

import com.raldaro.nitro.admin.ui.xwork.action.retention.RetentionPolicyActionConstants;
import com.raldaro.nitro.admin.ui.xwork.action.retention.RetentionPolicyActionConstants.RetentionUnits;

import static com.raldaro.nitro.admin.ui.xwork.action.retention.RetentionPolicyActionConstants.retentionUnit;
import static com.raldaro.nitro.admin.ui.xwork.action.retention.RetentionPolicyActionConstants.singleUnitLength;

import java.util.Locale;
import java.util.ResourceBundle;

public class TimePeriodHelper {
	private Locale locale;

	/**
	 * time length in milliseconds
	 */
	private long originalTimeLength;

	/**
	 * time length related to the specific unit
	 */
	private long timeLengthByUnit;

	/**
	 * time unit
	 */
	private RetentionUnits unit;
	
	/**
	 * Staged input: -1 means no length has been entered yet, and a null newUnit reads back as an
	 * empty string.
	 */
	private long newTimeLength=-1;
	private String newUnit;
	/**
	 * Set by setNewTimeLength and cleared only by resetTimeLengthCalled; reset leaves it
	 * unchanged.
	 */
	private boolean isSetNewTimeLengthCalled = false;
	
	
	/**
	 * 
	 * @param timeLength:
	 *            time length in milliseconds
	 * @param lc
	 * @throws Exception
	 */
	public TimePeriodHelper(long timeLength, Locale lc) throws Exception {
		setLocale(lc);

		originalTimeLength = timeLength;

		// Long.MAX_VALUE is the PURGE marker, with a by-unit length of -1. A length of 0 is kept
		// as 0 milliseconds without trying any division.
		if (originalTimeLength == Long.MAX_VALUE) {
			this.unit = RetentionUnits.PURGE;
			this.timeLengthByUnit = -1;
		} else if (originalTimeLength == 0) {
			this.unit = RetentionUnits.MILLISECONDS;
			this.timeLengthByUnit = 0;
		} else {
			// Enum order decides the unit, and the first exact divisor wins. For example, 7200000
			// checked against a 3600000 ms unit before smaller ones gives that unit with a count
			// of 2. A negative length matches no unit.
			for (RetentionUnits mUnit : RetentionUnits.values()) {
				if (mUnit != RetentionUnits.PURGE) {
					long mValue = isDivisible(singleUnitLength.get(mUnit));
					if (mValue != -1) {
						this.unit = mUnit;
						this.timeLengthByUnit = mValue;
						break;
					}
				}
			}
		}

		// Reached when no unit divides the length, which includes every negative length.
		if (unit == null)
			throw new Exception("Invalid time length");
	}
	
	/**
	 * Puts the helper in an unset state. With newUnit null, updateTimePeriod throws the no-unit
	 * error until setNewUnit is called.
	 */
	public void reset(){
		this.originalTimeLength = -1;
		this.timeLengthByUnit = 1;
		this.unit = RetentionUnits.MILLISECONDS;
		this.newTimeLength=-1;
		newUnit = null;
	}
	/**
	 * True once a length other than -1 is staged, or when the staged unit key maps to PURGE, which
	 * needs no length. An unset or unknown unit with length -1 gives false.
	 */
	public boolean isTimeSet(){
		if(newTimeLength==-1 && retentionUnit.get(getNewUnit()) != RetentionUnits.PURGE)
			return false;
		else
			return true;
	}
	/**
	 * Checks run in this order: missing unit, unknown unit key, negative length for a non-PURGE
	 * unit, then overflow. Each failure throws a localized message and leaves the current values
	 * unchanged.
	 */
	public void updateTimePeriod() throws Exception {
		ResourceBundle msgs = ResourceBundle
				.getBundle(
						"com.raldaro.nitro.admin.ui.messages.retention.RetentionMessages",
						locale);

		if (getNewUnit().equals("")) {
			throw new Exception(
					msgs.getString("timeunit_error_nounit"));
		}

		if (retentionUnit.get(getNewUnit()) == null) {
			throw new Exception(
					msgs.getString("timeunit_error_invalidunit"));
		}

		// Zero passes and only negative lengths are rejected; for PURGE, any staged length is
		// ignored.
		if (getNewTimeLength() < 0
				&& retentionUnit.get(getNewUnit()) != RetentionUnits.PURGE) {
			throw new Exception(
					msgs.getString("timeunit_error_time0"));
		}
		if (retentionUnit.get(getNewUnit()) == RetentionUnits.PURGE) {
			this.timeLengthByUnit = -1;
			this.unit = RetentionUnits.PURGE;
			this.originalTimeLength = Long.MAX_VALUE;
		} else {
			long unitSize = singleUnitLength.get(retentionUnit.get(getNewUnit()));
			// Dividing instead of multiplying catches overflow without causing it. With a unitSize
			// of 1000, any length above Long.MAX_VALUE / 1000 would exceed the long range once
			// multiplied.
			if (getNewTimeLength() > (Long.MAX_VALUE / unitSize))
				throw new Exception(
						msgs.getString("timeunit_error_timeinvalid"));
			this.timeLengthByUnit = getNewTimeLength();
			this.unit = retentionUnit.get(getNewUnit());
			this.originalTimeLength = getNewTimeLength() * unitSize;
		}

	}

	/**
	 * return a number indicating how many copies of 'myValue' are in 'timeLength'.
	 * If invalid, for example, if 'myValue' is 5 hours and 'timeLength' is 3
	 * minutes, return -1;
	 * 
	 * @param myValue:
	 *            an unit length in milliseconds.
	 * @return
	 */
	private long isDivisible(long myValue) {
		// A zero length with a zero unit counts as one unit; otherwise a zero unit divides
		// nothing.
		if (originalTimeLength == 0 && myValue == 0)
			return 1;
		if (myValue == 0)
			return -1;

		if (originalTimeLength < 0) // a negative time length is invalid
			return -1;

		// Integer division and then multiplying back tests for an exact fit. 7200000 / 3600000 = 2
		// and 2 * 3600000 matches, while 5400000 / 3600000 = 1 does not match, giving -1.
		long myAnswer = originalTimeLength / myValue;
		if (myAnswer * myValue != originalTimeLength)
			return -1; // These are not divisible.
		else
			return myAnswer;

	}

	/**
	 * Builds a time period from a length in the given unit; for
	 * RetentionUnits.PURGE the time length is Long.MAX_VALUE.
	 * 
	 * @param tByUnit:
	 *            time length with specific unit
	 * @param mUnit:
	 *            RetentionUnits
	 */
	public TimePeriodHelper(long tByUnit, RetentionUnits mUnit) {
		// Unlike updateTimePeriod, this applies no range or overflow checks. PURGE forces
		// originalTimeLength to Long.MAX_VALUE and the by-unit length to -1, whatever tByUnit is.
		timeLengthByUnit = tByUnit;
		unit = mUnit;
		if (unit == RetentionUnits.PURGE){
			originalTimeLength = Long.MAX_VALUE;
			timeLengthByUnit = -1;
		}
		else {
			long unitLength = singleUnitLength.get(mUnit);
			originalTimeLength = tByUnit * unitLength;

		}

	}

	public long getOriginalTimeLength() {
		return originalTimeLength;
	}

	public long getTimeLengthByUnit() {
		return timeLengthByUnit;
	}

	public String getUnitStringExpression() {
		if (unit == null)
			return "";
		String rtString = RetentionPolicyActionConstants.retentionUnitReverse.get(unit);
		if (rtString == null)
			rtString = "";
		return rtString;
	}

	public RetentionUnits getUnit() {
		return this.unit;
	}

	/**
	 * PURGE shows its label alone. Other units append their label to the number with no separator
	 * between them.
	 */
	public String getString() {
		if (unit == RetentionUnits.PURGE)
			return getUnitString(this.unit);
		else
			return String.valueOf(timeLengthByUnit) + getUnitString(this.unit);
	}

	/**
	 * Each call loads the labels bundle for the helper's locale; an enum value not listed here
	 * yields an empty string.
	 */
	public String getUnitString(RetentionUnits nn) {
		if (nn == null)
			return "";

		ResourceBundle rb = ResourceBundle
				.getBundle(
						"com.raldaro.nitro.admin.ui.labels.retention.RetentionLabels",
						locale);
		if (nn == RetentionUnits.PURGE)
			return rb
					.getString("retention_unit_purge");
		else if (nn == RetentionUnits.MONTHS)
			return rb.getString("retention_unit_month");
		else if (nn == RetentionUnits.WEEKS)
			return rb.getString("retention_unit_week");
		else if (nn == RetentionUnits.DAYS)
			return rb.getString("retention_unit_d");
		else if (nn == RetentionUnits.HOURS)
			return rb.getString("retention_unit_h");
		else if (nn == RetentionUnits.MINUTES)
			return rb.getString("retention_unit_min");
		else if (nn == RetentionUnits.SECONDS)
			return rb.getString("retention_unit_sec");
		else if (nn == RetentionUnits.MILLISECONDS)
			return rb
					.getString("retention_unit_millisec");
		else
			return "";
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public long getNewTimeLength() {
		return newTimeLength;
	}
	public boolean wasSetNewTimeLengthCalled() {
		return this.isSetNewTimeLengthCalled;
	}
	public void resetTimeLengthCalled(){
		this.isSetNewTimeLengthCalled = false;
	}

	/**
	 * Also records that a length was supplied, which wasSetNewTimeLengthCalled reports until
	 * resetTimeLengthCalled.
	 */
	public void setNewTimeLength(long newTimeLength) {
		this.newTimeLength = newTimeLength;
		this.isSetNewTimeLengthCalled = true;
	}

	public String getNewUnit() {
		if(newUnit==null)
			return "";
		else
			return newUnit;
	}

	public void setNewUnit(String newUnit) {
		this.newUnit = newUnit;
	}


}
