/*
 * Interprets a parsed Time clause for in-memory queries and derives durations from it. perform
 * only checks that the clause is null or one of For, Spanning, At or Between, and returns the same
 * instance. Only For and Spanning carry a TimeAmount. For any other clause, the amount-based
 * methods return 0 or false.
 */
package com.raldaro.nitro.service.query.parser.walker.inmemory;

import com.raldaro.nitro.service.query.parser.ir.At;
import com.raldaro.nitro.service.query.parser.ir.Between;
import com.raldaro.nitro.service.query.parser.ir.For;
import com.raldaro.nitro.service.query.parser.ir.Spanning;
import com.raldaro.nitro.service.query.parser.ir.Time;
import com.raldaro.nitro.service.query.parser.ir.TimeAmount;
import com.raldaro.nitro.service.query.parser.ir.TimeUnit;

import java.util.Calendar;

public class IMTime {
	private Time mTime;

	public IMTime(Time time) {
		mTime = time;
	}

	public IMTime perform(IMEnvironment env) {
		if (mTime == null) {
			return this;
		} else if ((mTime instanceof For) || (mTime instanceof Spanning) || (mTime instanceof At)
				|| (mTime instanceof Between)) {
			return this;
		} else {
			throw new UnsupportedOperationException("Unsupported time type: " + mTime.getClass().getName());
		}
	}

	/**
	 * NOTE: If time is offset into the past, there is no meaningful "safe" time
	 * amount for the purposes of caching, and an exception is thrown.
	 * 
	 * @param env
	 * @return the amount of time identified, in millis
	 */
	public long getSafeTimeInMillis(IMEnvironment env) {
		// At, Between and a null clause return 0 here before the offset check, so only For and
		// Spanning clauses with an offset throw.
		TimeAmount timeAmount = getTimeAmountObj();

		if (timeAmount == null) {
			return 0L;
		} else {
			return calcSafeTimeInMillis(timeAmount.getAmount(env));
		}
	}

	private TimeAmount getTimeAmountObj() {
		if (mTime instanceof For) {
			return ((For)mTime).getAmount();
		} else if (mTime instanceof Spanning) {
			return ((Spanning)mTime).getAmount();
		} else {
			return null;
		}
	}

	private long calcSafeTimeInMillis(long amount) {
		if (mTime.getOffset() != null) {
			throw new UnsupportedOperationException(
					"Safe time amounts (for the purposes of caching) are meaningless on queries that are offset into the past.");
		}

		if (amount == 0L) {
			return 0L;
		} else {
			TimeAmount timeAmount = getTimeAmountObj();

			if (mTime instanceof For) {
				timeAmount = ((For)mTime).getAmount();
			} else if (mTime instanceof Spanning) {
				timeAmount = ((Spanning)mTime).getAmount();
			} else {
				return 0L;
			}

			// A millisecond unit passes the amount through unchanged. Otherwise, a unit with
			// mSafeSeconds 60 and an amount of 5 gives 60 * 5 * 1000 = 300000 ms.
			TimeUnit unit = Time.getTimeUnit(timeAmount.getTimeUnits());

			if (unit.mCalendarField == Calendar.MILLISECOND) {
				return amount;
			} else {
				return unit.mSafeSeconds * amount * 1000L;
			}
		}
	}

	/**
	 * Only For and Spanning are checked, and their TimeAmount decides. Every other clause,
	 * including null, counts as not registry based.
	 */
	public boolean isRegistryBased() {
		if (mTime instanceof For) {
			return ((For)mTime).getAmount().isRegistryBased();
		} else if (mTime instanceof Spanning) {
			return ((Spanning)mTime).getAmount().isRegistryBased();
		} else {
			return false;
		}
	}

	public int getTimeAmount(IMEnvironment env) {
		TimeAmount timeAmount = getTimeAmountObj();

		if (timeAmount == null) {
			return 0;
		} else {
			// The resolved amount is narrowed with intValue, so a value beyond int range does not
			// survive the conversion.
			return timeAmount.getAmount(env).intValue();
		}
	}

}
