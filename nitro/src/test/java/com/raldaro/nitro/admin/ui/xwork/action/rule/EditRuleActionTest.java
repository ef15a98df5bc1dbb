package com.raldaro.nitro.admin.ui.xwork.action.rule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.opensymphony.xwork2.ActionContext;
import com.raldaro.nitro.service.sl.interfaces.rule.ConditionalSeverity;
import com.raldaro.nitro.service.sl.interfaces.rule.RuleNotFoundException;
import com.raldaro.nitro.service.sl.interfaces.rule.RuleService;
import com.raldaro.nitro.service.sl.interfaces.rule.SeverityFamilyRule;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

/**
 * The save handlers the rule editor offers for a rule that did not validate.
 */
public class EditRuleActionTest {

    @After
    public void clearContext() {
        ActionContext.setContext(null);
    }

    /** A severity that keeps the condition and the disabled flag it is given. */
    private static ConditionalSeverity severity(String condition, boolean disabled) {
        final Map<String, Object> fields = new HashMap<String, Object>();
        fields.put("Condition", condition);
        fields.put("Disabled", disabled);
        return (ConditionalSeverity) Proxy.newProxyInstance(ConditionalSeverity.class.getClassLoader(),
            new Class<?>[] {ConditionalSeverity.class}, (proxy, method, args) -> {
                String name = method.getName();
                if (name.startsWith("set")) {
                    fields.put(name.substring(3), args[0]);
                    return null;
                }
                if (name.equals("getCondition") || name.equals("isDisabled")) {
                    return fields.get(name.substring(name.startsWith("is") ? 2 : 3));
                }
                throw new UnsupportedOperationException(name);
            });
    }

    @Test
    public void savingARuleWithAnEmptyEnabledConditionDisablesThatSeverity() {
        final ConditionalSeverity critical = severity("", false);
        final ConditionalSeverity fatal = severity("true", false);
        final ConditionalSeverity warning = severity("", true);
        final SeverityFamilyRule rule = (SeverityFamilyRule) Proxy.newProxyInstance(SeverityFamilyRule.class.getClassLoader(),
            new Class<?>[] {SeverityFamilyRule.class}, (proxy, method, args) -> {
                switch (method.getName()) {
                    case "getId": return "rule-1";
                    case "getCritical": return critical;
                    case "getFatal": return fatal;
                    case "getWarning": return warning;
                    default: throw new UnsupportedOperationException(method.getName());
                }
            });
        final List<Object> saved = new ArrayList<Object>();
        RuleService ruleService = (RuleService) Proxy.newProxyInstance(RuleService.class.getClassLoader(),
            new Class<?>[] {RuleService.class}, (proxy, method, args) -> {
                switch (method.getName()) {
                    case "saveRule": saved.add(args[0]); return null;
                    case "getRule": throw new RuleNotFoundException(String.valueOf(args[0]));
                    default: throw new UnsupportedOperationException(method.getName());
                }
            });
        ActionContext.setContext(new ActionContext(new HashMap<String, Object>()));
        Map<String, Object> session = new HashMap<String, Object>();
        session.put("invalidRule", rule);
        ActionContext.getContext().setSession(session);
        EditRuleAction action = new EditRuleAction();
        action.setRuleService(ruleService);

        action.saveInvalidWithDisalbedConditionForEmptyCondition();

        assertEquals(1, saved.size());
        assertSame(rule, saved.get(0));
        assertTrue(critical.isDisabled());
        assertEquals("", critical.getCondition());
        assertFalse(fatal.isDisabled());
        assertTrue(warning.isDisabled());
    }
}
