package com.raldaro.nitro.admin.ui.xwork.action.rule.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.opensymphony.xwork2.ActionContext;
import com.raldaro.nitro.admin.ui.data.rule.impl.RuleWrapper;
import com.raldaro.nitro.admin.ui.state.rule.RuleState;
import com.raldaro.nitro.admin.ui.state.rule.impl.EditAllSeveritiesState;
import com.raldaro.nitro.admin.ui.state.rule.impl.EditDomainQueryState;
import com.raldaro.nitro.admin.ui.state.rule.impl.EditFirePreventionStrategyState;
import com.raldaro.nitro.admin.ui.state.rule.impl.EditRuleLevelExpressionState;
import com.raldaro.nitro.admin.ui.xwork.action.rule.AbstractEditRuleAction;
import com.raldaro.nitro.service.sl.interfaces.rule.Rule;
import com.raldaro.nitro.service.sl.interfaces.rule.RuleService;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

/**
 * A user who may read a rule but not write it cannot change it from the rule edit pages.
 */
public class EditRuleLevelExpressionActionTest {

    private final List<Object> saved = new ArrayList<Object>();

    @After
    public void clearContext() {
        ActionContext.setContext(null);
    }

    /** A rule the user may read but not write, whose every edit step succeeds. */
    private static RuleWrapper readOnlyRule() {
        RuleWrapper rule = new RuleWrapper(new HashMap<String, String>(), Locale.ENGLISH) {
            @Override public String getId() { return "rule-1"; }
            @Override public boolean addRuleLevelExpression() { return true; }
            @Override public void exprDelete() { }
            @Override public boolean updateRuleLevelExpressions() { return true; }
            @Override public boolean updateFirePreventionStrategy() { return true; }
            @Override public boolean updateName() { return true; }
            @Override public boolean updateDomainQuery() { return true; }
            @Override public boolean updateCondition(int level) { return true; }
            @Override public Rule getUpdatedRule(int level) {
                return (Rule) Proxy.newProxyInstance(Rule.class.getClassLoader(), new Class<?>[] {Rule.class},
                    (proxy, method, args) -> method.getName().equals("validate") ? Boolean.TRUE : null);
            }
        };
        rule.setName("rule");
        rule.setIsNoScope(true);
        rule.setPermissions(new boolean[] {true, false, false});
        return rule;
    }

    private <A extends AbstractEditRuleAction> A action(A action, RuleState state) {
        ActionContext.setContext(new ActionContext(new HashMap<String, Object>()));
        Map<String, Object> session = new HashMap<String, Object>();
        session.put("#{dialog.data}", state);
        ActionContext.getContext().setSession(session);
        action.setRuleService((RuleService) Proxy.newProxyInstance(RuleService.class.getClassLoader(),
            new Class<?>[] {RuleService.class}, (proxy, method, args) -> {
                switch (method.getName()) {
                    case "saveRule": saved.add(args[0]); return null;
                    case "isNameExists": return false;
                    default: throw new UnsupportedOperationException(method.getName());
                }
            }));
        return action;
    }

    @Test
    public void aReadOnlyUserCannotAddOrDeleteRuleLevelExpressions() {
        EditRuleLevelExpressionState state = new EditRuleLevelExpressionState(readOnlyRule());

        assertEquals("failure", action(new EditRuleLevelExpressionAction(), state).addExpression());
        assertEquals("failure", action(new EditRuleLevelExpressionAction(), state).deleteExpressions());
        assertTrue(saved.isEmpty());
    }

    @Test
    public void aReadOnlyUserCannotSaveFromTheOtherRuleEditPages() {
        RuleWrapper rule = readOnlyRule();

        assertEquals("failure", action(new EditFirePreventionStrategyAction(), new EditFirePreventionStrategyState(rule)).saveStrategy());
        assertEquals("failure", action(new EditDomainQueryAction(), new EditDomainQueryState(rule, null, null, Locale.ENGLISH)).save());
        assertEquals("failure", action(new EditAllSeveritiesAction(), new EditAllSeveritiesState(rule, null, null, null, Locale.ENGLISH)).saveSeverity());
        assertTrue(saved.isEmpty());
    }
}
