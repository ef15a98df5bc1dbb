package com.raldaro.nitro.service.scripting.preprocessor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Query directives of a script being preprocessed.
 */
public class ScriptPPQueryTest {

    @Test
    public void queryStartingWithColonIsMetricQuery() {
        ScriptPPQuery query = new ScriptPPQuery(":load");

        assertEquals("metric", query.getType());
        assertEquals(":load", query.getQueryText());
    }
}
