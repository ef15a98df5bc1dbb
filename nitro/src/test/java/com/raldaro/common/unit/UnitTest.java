package com.raldaro.common.unit;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Unit names come from the UnitResources bundle and compose into the names of compound units.
 */
public class UnitTest {

    @Test
    public void compoundUnitsAreNamedFromTheirParts() {
        Unit rate = Unit.BYTE.per(Unit.SECOND);
        assertEquals("byte/second", rate.getSingularName());
        assertEquals("bytes/second", rate.getPluralName());
        assertEquals("B/s", rate.getAbbreviation());
        // A count per time has no numerator of its own: "/s", as the topology properties expect.
        assertEquals("/ms", Unit.COUNT.per(Unit.MILLISECOND).getAbbreviation());
        assertEquals("megabytes", Unit.getUnit("megabyte").getPluralName());
    }
}
