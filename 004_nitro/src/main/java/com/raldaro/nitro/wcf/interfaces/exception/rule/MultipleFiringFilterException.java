package com.raldaro.nitro.wcf.interfaces.exception.rule;

import com.raldaro.nitro.wcf.interfaces.exception.InvalidValueException;

/**
 * Thrown when a rule is given more than one firing filter; the message names the kind of the extra filter.
 */
@SuppressWarnings("serial")
public class MultipleFiringFilterException extends InvalidValueException
{
	public static final int CAUSECODE = 906;

	public enum FILTERTYPE { TimeDelayFiring, NoutOfM, NConsecutive }

	public MultipleFiringFilterException(FILTERTYPE filterType) {
		super("A rule can have only one firing filter; a second one was given: " + filterType, CAUSECODE);
	}
}
