package com.raldaro.nitro.tools.ant.cartridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Properties;

import org.junit.Test;

public class MonitoringPolicyLocalizerTest
{
    @Test
    public void aSeverityWithoutAMessageIsSkippedAndTheOtherSeveritiesAreStillLocalized() throws Exception
    {
        String policy = "<monitoring-policy><severity-family id=\"cpu\">"
                + "<unconditional-severity level=\"warning\"/>"
                + "<conditional-severity level=\"critical\"><message text=\"CPU is busy\"/></conditional-severity>"
                + "</severity-family></monitoring-policy>";
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        new MonitoringPolicyLocalizer().localize(new ByteArrayInputStream(policy.getBytes("UTF-8")), null, out);

        Properties properties = new Properties();
        properties.load(new ByteArrayInputStream(out.toByteArray()));
        assertEquals("CPU is busy", properties.getProperty("rule.cpu.severities.critical.message"));
        assertFalse(properties.containsKey("rule.cpu.severities.warning.message"));
    }
}
