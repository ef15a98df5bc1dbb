package com.raldaro.nitro.service.query.parser.grammar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.raldaro.nitro.service.query.parser.ir.For;
import com.raldaro.nitro.service.query.parser.ir.Query;
import com.raldaro.nitro.service.query.parser.ir.SimpleQualifier;
import com.raldaro.nitro.service.query.parser.ir.TopType;

import java.io.StringReader;

import org.junit.Test;

import antlr.ANTLRException;

public class QSPGrammarParser3Test {

    private static Query parse(String text) throws ANTLRException {
        return new QSPGrammarParser3(new QSPGrammarLexer3(new StringReader(text))).query();
    }

    @Test
    public void parsesMetricTopologyQualifierAndTime() throws Exception {
        Query query = parse("cpuUtilization from Host where name = 'db01' for 2 hours");

        assertEquals("cpuUtilization", query.getMetric().getName());
        assertEquals("Host", ((TopType) query.getTopology().getRoot()).getName());
        SimpleQualifier qualifier = (SimpleQualifier) query.getTopology().getQualifier();
        assertEquals("name = 'db01'", qualifier.getText());
        For time = (For) query.getTime();
        // two hours are kept as 120 minutes
        assertEquals(Long.valueOf(120), time.getAmount().getAmount(null));
        assertEquals("m", time.getAmount().getTimeUnits());
    }

    @Test
    public void reportsMalformedQuery() throws Exception {
        try {
            parse("cpuUtilization from Host where name = ");
            fail("a qualifier without a value must be reported");
        } catch (ANTLRException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().length() > 0);
        }
    }
}
