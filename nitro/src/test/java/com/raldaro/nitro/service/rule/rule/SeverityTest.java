package com.raldaro.nitro.service.rule.rule;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.jibx.runtime.BindingDirectory;
import org.junit.Test;

public class SeverityTest {

    @Test
    public void severityWithoutActionHandlersFiresAndClears() throws Exception {
        String xml = "<unconditional-severity level=\"3\"><expressions/><messages/></unconditional-severity>";
        Severity severity = (Severity) BindingDirectory.getFactory(UnconditionalSeverity.class)
                .createUnmarshallingContext().unmarshalDocument(new StringReader(xml));

        Map<String, Object> variables = new HashMap<String, Object>();
        severity.fire("host", variables, null, null, null, null, 0L, null, null);
        severity.fireClear("host", variables, null, null, null, null, 0L, null, null);
        assertEquals(3, variables.get(Severity.PREDEFINED_VARIABLE_SEVERITY_LEVEL));
    }
}
