package com.raldaro.nitro.service.rule.rule;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raldaro.nitro.service.action.ActionServiceMBean;
import com.raldaro.nitro.service.alarm.AlarmServiceMBean;
import com.raldaro.nitro.service.data.DataServiceMBean;
import com.raldaro.nitro.service.event.EventServiceMBean;
import com.raldaro.nitro.service.localization.LocalizationServiceMBean;
import com.raldaro.nitro.service.query.QueryServiceMBean;
import com.raldaro.nitro.service.registry.RegistryServiceMBean;
import com.raldaro.nitro.service.rule.service.TriggeringDispatcherSubscription;
import com.raldaro.nitro.service.schedule.service.ScheduleServiceMBean;
import com.raldaro.nitro.service.scheduler.Scheduler;
import com.raldaro.nitro.service.scripting.ScriptingServiceMBean;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class RuleTest {

    private final List<Object[]> mScheduled = new ArrayList<Object[]>();

    private <T> T stub(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (method.getName().equals("schedule")) mScheduled.add(args);
                if (method.getReturnType() == boolean.class) return Boolean.FALSE;
                if (method.getReturnType() == long.class) return Long.valueOf(0);
                if (method.getReturnType() == int.class) return Integer.valueOf(0);
                return null;
            }
        }));
    }

    private RuleSeverityFamily startTimeDriven(int evaluationDelay) throws Exception {
        RuleSeverityFamily rule = new RuleSeverityFamily(null, "Hosts", true);
        rule.setTimeDriven(60000);
        rule.setRuleScheduler(stub(Scheduler.class));
        rule.start(stub(QueryServiceMBean.class), stub(ScriptingServiceMBean.class), stub(DataServiceMBean.class),
                stub(ScheduleServiceMBean.class), stub(ActionServiceMBean.class), stub(AlarmServiceMBean.class),
                stub(RegistryServiceMBean.class), stub(TopologyServiceMBean.class), stub(EventServiceMBean.class),
                stub(LocalizationServiceMBean.class), stub(TriggeringDispatcherSubscription.class), evaluationDelay);
        return rule;
    }

    @Test
    public void stoppedRuleIsNoLongerRunning() throws Exception {
        RuleSeverityFamily rule = startTimeDriven(0);
        assertTrue(rule.getRunning());
        rule.stop(stub(DataServiceMBean.class), stub(TriggeringDispatcherSubscription.class), stub(EventServiceMBean.class));
        assertFalse(rule.getRunning());
    }

    @Test
    public void firstTimeDrivenRunWaitsForTheEvaluationDelay() throws Exception {
        long before = System.currentTimeMillis();
        startTimeDriven(5000);
        assertTrue(((Long) mScheduled.get(0)[1]).longValue() >= before + 5000);
    }

    @Test
    public void ruleWithoutScheduleIdsIsEvaluated() throws Exception {
        RuleSeverityFamily rule = startTimeDriven(0);
        rule.mEffectiveScheduleIds = null;
        rule.mBlackOutScheduleIds = null;
        rule.execute(System.currentTimeMillis());
    }
}
