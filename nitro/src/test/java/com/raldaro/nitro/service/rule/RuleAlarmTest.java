package com.raldaro.nitro.service.rule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.action.ActionHandler;
import com.raldaro.nitro.service.alarm.AlarmServiceMBean;
import com.raldaro.nitro.service.rule.rule.ConditionalSeverity;
import com.raldaro.nitro.service.rule.rule.Rule;
import com.raldaro.nitro.service.rule.rule.RuleSeverityFamily;
import com.raldaro.nitro.service.rule.rule.Severity;
import com.raldaro.nitro.service.rule.rule.TopologyQuery;
import com.raldaro.nitro.service.rule.service.RuleServiceMBean;
import com.raldaro.nitro.service.security.util.SecUtils;
import com.raldaro.nitro.service.sl.interfaces.alarm.Alarm;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;
import com.raldaro.nitro.service.util.JmxHelper;
import com.raldaro.nitro.startup.StandAloneServerTest;

import java.util.Collections;
import java.util.List;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.Test;

/**
 * Saves a time-driven rule over the hosts whose warning condition holds for one host: the rule
 * service stores and starts it, it fires, and the alarm service lists the warning alarm of that
 * host; once the condition no longer holds the administrator clears the alarm through the alarm
 * service and it is no longer current.
 */
public class RuleAlarmTest {

    @Test
    public void ruleWhoseConditionHoldsRaisesAnAlarmThatIsCleared() throws Exception {
        MBeanServer server = StandAloneServerTest.startServer();
        TopologyServiceMBean topology = (TopologyServiceMBean) JmxHelper.getMBeanImpl(
            server, new ObjectName("nitro:service=TopologyService"));
        while (!topology.isTopologyLoaded()) {
            Thread.sleep(100);
        }
        TopologyObject host = topology.createObject(topology.getType("Host"));
        host.set("name", "host18.example.org");
        host.set("domainName", "failing");
        host = topology.endUpdate(host);

        RuleServiceMBean rules = (RuleServiceMBean) JmxHelper.getMBeanImpl(
            server, new ObjectName("nitro:service=RuleService"));
        RuleSeverityFamily rule = rules.createRuleSeverityFamily("Failing hosts", false);
        rule.setDomainQuery(new TopologyQuery("Host"));
        rule.addSeverity(new ConditionalSeverity(Severity.SEVERITY_WARNING, Collections.<ActionHandler>emptySet(),
            "scope.get(\"domainName\") == \"failing\"", "Host @foglight_rule_name is failing"));
        rule.setTimeDriven(1000);
        Rule saved = rules.save(rule);

        AlarmServiceMBean alarms = (AlarmServiceMBean) JmxHelper.getMBeanImpl(
            server, new ObjectName("nitro:service=AlarmService"));
        List<Alarm> current = waitForAlarms(alarms, host.getUniqueId());
        assertEquals(1, current.size());
        Alarm alarm = current.get(0);
        assertEquals(Severity.SEVERITY_WARNING, alarm.getSeverity());
        assertEquals(saved.getId(), alarm.getRuleID());
        assertFalse(alarm.getIsCleared());

        host = topology.beginUpdate(topology.getObject(host.getUniqueId()));
        host.set("domainName", "example.org");
        topology.endUpdate(host);
        SecUtils.acquireSecurityContext("foglight", "nitro4admin");
        try {
            alarms.clearAlarm(alarm.getID());
        } finally {
            SecUtils.releaseSecurityContext();
        }
        assertTrue(alarms.getCurrentAlarms(host.getUniqueId()).isEmpty());
        assertTrue(alarms.getAlarm(alarm.getID()).getIsCleared());
    }

    private static List<Alarm> waitForAlarms(AlarmServiceMBean alarms, String objectId) throws InterruptedException {
        List<Alarm> current = alarms.getCurrentAlarms(objectId);
        for (int i = 0; i < 300 && current.isEmpty(); i++) {
            Thread.sleep(100);
            current = alarms.getCurrentAlarms(objectId);
        }
        return current;
    }
}
