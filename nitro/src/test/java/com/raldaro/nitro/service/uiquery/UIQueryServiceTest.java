package com.raldaro.nitro.service.uiquery;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;

/**
 * Wraps custom query results through UIQueryService.
 */
public class UIQueryServiceTest {

    @Test
    public void resultsWithoutTimeRangeAreWrapped() {
        UIQueryService service = new UIQueryService();
        assertEquals(Collections.singletonList("web01.example.org"),
            service.processCustomQueryResults(null, Collections.singletonList("web01.example.org")));
    }
}
