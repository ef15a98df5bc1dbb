package com.raldaro.nitro.admin.ui.data.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UtilityTest {

	@Test
	public void aDoubleBeyondRangeIsOutOfRangeButMalformedTextIsNot() {
		assertTrue(Utility.isDoubleOutOfRange("1e999"));
		assertFalse(Utility.isDoubleOutOfRange("1e"));
	}
}
