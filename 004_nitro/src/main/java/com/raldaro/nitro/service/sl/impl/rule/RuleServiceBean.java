/*
 * Adapts the rule engine service held in mRuleServiceMBean to the RuleService interface. Lookups
 * wrap engine rules into SimpleRuleBean, SeverityFamilyRuleBean or RuleInfoBean, and engine
 * exceptions are rethrown as this layer's checked or runtime exceptions. Changes to a stored rule
 * follow one order: edit fetches the rule by id, a field is changed on it, and save stores it.
 * Script checks go to the scripting service and topology-type questions to the query and topology
 * services. All four services are injected through setters and must be set before the methods that
 * use them are called.
 */
package com.raldaro.nitro.service.sl.impl.rule;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.query.QueryServiceMBean;
import com.raldaro.nitro.service.rule.RuleException;
import com.raldaro.nitro.service.rule.expression.Message;
import com.raldaro.nitro.service.rule.expression.mparser.ParsedMessageException;
import com.raldaro.nitro.service.rule.rule.RuleSeverityFamily;
import com.raldaro.nitro.service.rule.rule.SimpleRule;
import com.raldaro.nitro.service.rule.service.RuleServiceMBean;
import com.raldaro.nitro.service.scripting.ScriptingServiceMBean;
import com.raldaro.nitro.service.sl.aop.Auditable;
import com.raldaro.nitro.service.sl.impl.AbstractServiceBean;
import com.raldaro.nitro.service.sl.interfaces.EntityInfo;
import com.raldaro.nitro.service.sl.interfaces.FinderException;
import com.raldaro.nitro.service.sl.interfaces.query.errors.QueryVerificationException;
import com.raldaro.nitro.service.sl.interfaces.rule.ExpressionQueryVerificationException;
import com.raldaro.nitro.service.sl.interfaces.rule.ExpressionSyntaxVerificationException;
import com.raldaro.nitro.service.sl.interfaces.rule.InvalidExpressionException;
import com.raldaro.nitro.service.sl.interfaces.rule.InvalidMessageException;
import com.raldaro.nitro.service.sl.interfaces.rule.Rule;
import com.raldaro.nitro.service.sl.interfaces.rule.RuleConfig;
import com.raldaro.nitro.service.sl.interfaces.rule.RuleConfigurationException;
import com.raldaro.nitro.service.sl.interfaces.rule.RuleDeleteException;
import com.raldaro.nitro.service.sl.interfaces.rule.RuleInfo;
import com.raldaro.nitro.service.sl.interfaces.rule.RuleNotFoundException;
import com.raldaro.nitro.service.sl.interfaces.rule.RuleSaveException;
import com.raldaro.nitro.service.sl.interfaces.rule.RuleService;
import com.raldaro.nitro.service.sl.interfaces.rule.RuleServiceException;
import com.raldaro.nitro.service.sl.interfaces.rule.RuleServiceRuntimeException;
import com.raldaro.nitro.service.sl.interfaces.rule.RuleValidationException;
import com.raldaro.nitro.service.sl.interfaces.rule.SeverityFamilyRule;
import com.raldaro.nitro.service.sl.interfaces.rule.SeverityNotFoundException;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptCompilationException;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptLanguageResolutionException;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptQueryVerificationException;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;
import com.raldaro.wcf.data.wcfdo.Property;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RuleServiceBean extends AbstractServiceBean implements RuleService {
    /**
     * Only getVersionChanges writes to this log category, at debug level.
     */
    private static final LogCategory CAT = LogCategory.getInstance(RuleServiceBean.class);
	protected RuleServiceMBean mRuleServiceMBean;
    protected QueryServiceMBean mQueryServiceMBean;
    protected ScriptingServiceMBean mScriptingServiceMBean;
    private TopologyServiceMBean mTopologyServiceMBean;

    public Rule getRule(String id) throws RuleNotFoundException {
        try {
            // The read uses edit. Both the engine's not-found exception and a
            // RuleServiceException, such as wrapRule's refusal of an unsupported type, reach the
            // caller as RuleNotFoundException.
            return wrapRule(mRuleServiceMBean.edit(id));
        } catch (com.raldaro.nitro.service.rule.RuleNotFoundException e) {
            throw new RuleNotFoundException("Rule id: " + id + "is not found", e);
        } catch (RuleServiceException e) {
            throw new RuleNotFoundException(e.getMessage(), e);
        }
    }

    public Rule getRule(String id, Date specificTime) throws RuleNotFoundException {
        try {
            // Looks up the rule as it stood at specificTime. The exception mapping is the same as
            // in getRule(id).
            return wrapRule(mRuleServiceMBean.get(id, specificTime));
        }
        catch (com.raldaro.nitro.service.rule.RuleNotFoundException e) {
            throw new RuleNotFoundException("Rule id: " + id + ", specificTime: " + specificTime.toString() + "is not found", e);
        }
        catch (RuleServiceException e) {
            throw new RuleNotFoundException(e.getMessage(), e);
        }
    }
    
	public Rule getRuleVersion(String versionId) throws RuleNotFoundException {
	       try {
	            // Looks up one stored version by its version id rather than by rule id. The
	            // exception mapping is the same as in getRule(id).
	            return wrapRule((mRuleServiceMBean.getVersion(versionId)));	            
	        } catch (com.raldaro.nitro.service.rule.RuleNotFoundException e) {
	            throw new RuleNotFoundException("Rule version: " + versionId + "is not found", e);
	        } catch (RuleServiceException e) {
	            throw new RuleNotFoundException(e.getMessage(), e);
	        }
	}
    

	public List<Rule> getVersionChanges(String id, Date startTime, Date endTime) {
		 // Returns the versions of the rule that changed between the two dates. A null or empty
		 // engine result gives an empty list.
		 List<com.raldaro.nitro.service.rule.rule.Rule> serverRules = mRuleServiceMBean.getVersionChanges(id, startTime, endTime);
		 List<Rule> returnList = new ArrayList<Rule>();
		 if (serverRules != null && serverRules.size() > 0) {
		        	for(com.raldaro.nitro.service.rule.rule.Rule rule: serverRules) {
		        		// A version that wrapRule refuses is logged and left out instead of
		        		// failing the call, so the returned list can be shorter than the engine's
		        		// list.
		        		try {
		        			returnList.add(wrapRule(rule));
		        		}
		        		catch (RuleServiceException e) {
		        			CAT.debug("Exception trying to wrap a rule for id: " + rule.getId() + ", version: " + rule.getVersionID(), e);		        			
		        		}
		        	}
		        }
		 return returnList;
	}
    
    public Collection<RuleInfo> getAllRulesInfo() throws RuleServiceException {
        Collection<RuleInfo> ruleInfos = new ArrayList<RuleInfo>();
        //Look them up from the Provider,
        for (com.raldaro.nitro.service.rule.rule.Rule rule : mRuleServiceMBean.getAll()) {
            // Transient rules from getAll are skipped. A RuleInfoBean wraps any rule type, so
            // unlike getAllRules this loop never fails on an unsupported type.
            if (!rule.isIsTransient()) {
                ruleInfos.add(wrapRuleInfo(rule));
            }
        }
        return ruleInfos;
    }

    public RuleInfo getRuleInfo(String id) throws RuleNotFoundException {
        try {           
            // The lookup uses getRuleRef, not edit. The mapping is reversed from getRule: a
            // RuleServiceException gets the generic "not found" message, while the engine's
            // not-found exception keeps its own message.
            return wrapRuleInfo(mRuleServiceMBean.getRuleRef(id));            
        } catch (RuleServiceException e) {
            throw new RuleNotFoundException("Rule id: " + id + "is not found", e);
        } catch (com.raldaro.nitro.service.rule.RuleNotFoundException e) {
            throw new RuleNotFoundException(e.getMessage(), e);
        }
    }

    /**
     * Returns a raw Collection whose elements are Rule beans. One rule of an unsupported type
     * aborts the whole call with RuleServiceException.
     */
    public Collection getAllRules() throws RuleServiceException {
        Collection<Rule> rules = new ArrayList<Rule>();
        //Look them up from the Provider,
        for (com.raldaro.nitro.service.rule.rule.Rule rule : mRuleServiceMBean.getAll()) {
            if (!rule.isIsTransient()) {
                rules.add(wrapRule(rule));
            }
        }
        return rules;
    }

    /**
     * Picks the bean by the engine rule's concrete class, testing SimpleRule first. Any other
     * type, or null (instanceof is false for null), is refused with RuleServiceException, which
     * callers either convert or, in getVersionChanges, skip.
     */
    private Rule wrapRule(com.raldaro.nitro.service.rule.rule.Rule rule) throws RuleServiceException {
        if (rule instanceof SimpleRule) {
            return new SimpleRuleBean((SimpleRule) rule);
        } else if (rule instanceof RuleSeverityFamily) {
            return new SeverityFamilyRuleBean((RuleSeverityFamily) rule);
        } else {
            throw new RuleServiceException("Unsupported rule type.");
        }
    }

    private RuleInfo wrapRuleInfo(com.raldaro.nitro.service.rule.rule.Rule rule) throws RuleServiceException {
        return new RuleInfoBean(rule);
    }

    @Auditable
    public void deleteRules(Set<String> ruleIDs) throws RuleDeleteException {
        // Deletes in the set's iteration order. The first id that fails stops the loop with
        // RuleDeleteException: rules before it stay deleted and those after it are untouched.
        for (String id : ruleIDs) {
            deleteRule(id);
        }
    }

    @Auditable
    public void deleteRule(String ruleID) throws RuleDeleteException {
        try {
            mRuleServiceMBean.delete(ruleID);
        } catch (com.raldaro.nitro.service.rule.RuleNotFoundException e) {
            throw new RuleDeleteException(e.getMessage(), e);
        }
    }

    @Auditable
    public Rule saveRule(Rule rule) throws RuleSaveException, RuleValidationException {
        try {
            // validate runs first, so a rule that fails validation never reaches save. The entity
            // object is cast to the engine type and saved, and the saved result is wrapped anew,
            // so callers should continue with the returned bean.
            validate(rule);
            return wrapRule(mRuleServiceMBean.save((com.raldaro.nitro.service.rule.rule.Rule) rule.getEntityObject()));
        } catch (RuleException e) {
            throw new RuleSaveException(e.getMessage(), e);
        } catch (RuleServiceException e) {
            throw new RuleSaveException(e.getMessage(), e);
        }
    }

    @Auditable
    public void suspendRuleActions(String ruleID,
                                   Date suspendedTill) throws RuleNotFoundException {

        try {
            // Here, and in the three suspend and unsuspend methods below, the engine's not-found
            // message is rethrown without the original exception attached as its cause, unlike
            // getRule and deleteRule.
            mRuleServiceMBean.suspendRuleActions(ruleID, suspendedTill);
        } catch (com.raldaro.nitro.service.rule.RuleNotFoundException e) {
            throw new RuleNotFoundException(e.getMessage());
        }
    }

    @Auditable
    public void unsuspendRuleActions(String ruleID) throws RuleNotFoundException {
        try {
            mRuleServiceMBean.unsuspendRuleActions(ruleID);
        } catch (com.raldaro.nitro.service.rule.RuleNotFoundException e) {
            throw new RuleNotFoundException(e.getMessage());
        }
    }

    @Auditable
    public void suspendRuleAlarms(String ruleID,
                                  Date suspendedTill) throws RuleNotFoundException {
        try {
            mRuleServiceMBean.suspendRuleAlarms(ruleID, suspendedTill);
        } catch (com.raldaro.nitro.service.rule.RuleNotFoundException e) {
            throw new RuleNotFoundException(e.getMessage());
        }
    }

    @Auditable
    public void unsuspendRuleAlarms(String ruleID) throws RuleNotFoundException {
        try {
            mRuleServiceMBean.unsuspendRuleAlarms(ruleID);
        } catch (com.raldaro.nitro.service.rule.RuleNotFoundException e) {
            throw new RuleNotFoundException(e.getMessage());
        }
    }

    /**
     * Stores the rule with its suspended flag set; its conditions are not evaluated until
     * unsuspendRule.
     */
    @Auditable
    public void suspendRule(String ruleID) throws RuleNotFoundException {
        setSuspended(ruleID, true);
    }

    @Auditable
    public void unsuspendRule(String ruleID) throws RuleNotFoundException {
        setSuspended(ruleID, false);
    }

    /**
     * Shared by suspendRule and unsuspendRule: edit, set the flag, save. A missing rule stays a
     * checked RuleNotFoundException; any other RuleException, for example from save, escapes as
     * the unchecked RuleServiceRuntimeException.
     */
    private void setSuspended(String ruleID, boolean suspended) throws RuleNotFoundException {
        try {
            com.raldaro.nitro.service.rule.rule.Rule rule = mRuleServiceMBean.edit(ruleID);
            rule.setSuspended(suspended);
            mRuleServiceMBean.save(rule);
        } catch (com.raldaro.nitro.service.rule.RuleNotFoundException e) {
            throw new RuleNotFoundException(e.getMessage(), e);
        } catch (RuleException e) {
            throw new RuleServiceRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Enables or disables the rule's severity of the given level and stores the rule.
     */
    @Auditable
    public void setSeverityEnabled(String ruleName, int severity, boolean status) throws RuleNotFoundException, SeverityNotFoundException {
        try {
            // ruleName is passed to edit, the same lookup the id-based methods use.
            com.raldaro.nitro.service.rule.rule.Rule rule = mRuleServiceMBean.edit(ruleName);
            // The severities map is keyed by level, and the int is autoboxed for the lookup.
            com.raldaro.nitro.service.rule.rule.Severity ruleSeverity = rule.getSeverities().get(severity);
            // A missing level throws before save, so the stored rule is not changed.
            if (ruleSeverity == null) {
                throw new SeverityNotFoundException("Rule " + ruleName + " has no severity " + severity);
            }
            // The model keeps a disabled flag, so status is inverted. For example,
            // setSeverityEnabled(r, Severity.SEVERITY_WARNING, false) sets the warning severity's
            // disabled flag to true.
            ruleSeverity.setDisabled(!status);
            mRuleServiceMBean.save(rule);
        } catch (com.raldaro.nitro.service.rule.RuleNotFoundException e) {
            throw new RuleNotFoundException(e.getMessage(), e);
        } catch (RuleException e) {
            throw new RuleServiceRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Stores the config's value for its topology object on the rule it came from (Rule.getConfig);
     * a config that is not configured removes the object's entry.
     */
    @Auditable
    public void configure(RuleConfig config) throws RuleConfigurationException {
        // Only a RuleConfigBean carries the rule id and topology object used below. Any other
        // implementation, or null, is rejected before the engine is touched.
        if (!(config instanceof RuleConfigBean)) {
            throw new RuleConfigurationException("Not a rule config obtained from a rule: " + config);
        }
        RuleConfigBean ruleConfig = (RuleConfigBean) config;
        try {
            com.raldaro.nitro.service.rule.rule.Rule rule = mRuleServiceMBean.edit(ruleConfig.getRuleId());
            // The instance setting is keyed by the topology object's unique id. Any RuleException
            // from edit or save becomes RuleConfigurationException.
            rule.setInstanceEnabled(ruleConfig.getTopologyObject().getUniqueId(), ruleConfig.getConfigedValue());
            mRuleServiceMBean.save(rule);
        } catch (RuleException e) {
            throw new RuleConfigurationException(e.getMessage(), e);
        }
    }

    /**
     * Syncs every running rule with the topology; with changeVersion each rule is then stored
     * again, so the sync is recorded as a new version.
     */
    public void syncTopology(boolean changeVersion) {
        mRuleServiceMBean.syncTopology();
        if (changeVersion) {
            // getAll is not filtered here, so transient rules are re-saved too. Each rule is
            // re-read through edit before save.
            for (com.raldaro.nitro.service.rule.rule.Rule rule : mRuleServiceMBean.getAll()) {
                try {
                    mRuleServiceMBean.save(mRuleServiceMBean.edit(rule.getId()));
                } catch (RuleException e) {
                    // The first failure ends the loop with an unchecked exception. Rules re-saved
                    // before it keep their new version.
                    throw new RuleServiceRuntimeException(e.getMessage(), e);
                }
            }
        }
    }

    public boolean isRuleBlackedOut(String ruleID) throws RuleNotFoundException {
        try {
            return mRuleServiceMBean.isRuleBlackedOut(ruleID);
        } catch (com.raldaro.nitro.service.rule.RuleNotFoundException e) {
            throw new RuleNotFoundException(e.getMessage(),e);
        }
    }

    public boolean isNameExists(String name) {
        return mRuleServiceMBean.isNameExists(name);
    }

    public TopologyType getTypeByTopologyQuery(String query) throws RuleValidationException {
        try {
            return mQueryServiceMBean.getScopingTopologyObjectType(query);
        } catch (QueryVerificationException e) {
            throw new RuleValidationException(e.getMessage());
        }
    }

    // Names of the type's properties, excluding those that hold observations
    public Set<String> getPropertiesOfTopologyType(TopologyType type) {
        // Properties typed as the topology type named "Observation" are collected, then removed by
        // name from all of the type's properties. For example, {name, host, cpuLoad} with cpuLoad
        // typed Observation gives {name, host}.
        TopologyType observationType = mTopologyServiceMBean.getType("Observation");
        Set<String> observation_properties = new HashSet<String>(4);
        for ( TopologyProperty tProperty : type.getPropertiesOfType(observationType) ) {
            observation_properties.add(tProperty.getName());
        }
        Set<String> normal_properties = new HashSet<String>(4);
        for ( Property property : type.getProperties() ) {
            normal_properties.add(property.getName());
        }
        normal_properties.removeAll(observation_properties);
        return normal_properties;
    }
    
    public void validateCondition(String expression, String scopingQuery) throws InvalidExpressionException {
        try {
            // A null scopingQuery selects the unscoped verify call. Query failures become
            // ExpressionQueryVerificationException; compilation and language-resolution failures
            // both become ExpressionSyntaxVerificationException.
            if (scopingQuery != null) {
                mScriptingServiceMBean.verifyScriptText(expression, scopingQuery);
            } else {
                mScriptingServiceMBean.verifyScriptText(expression);
            }
        } catch (ScriptQueryVerificationException e) {
            throw new ExpressionQueryVerificationException(e.getMessage(), e);
        } catch (ScriptCompilationException e) {
            throw new ExpressionSyntaxVerificationException(e.getMessage(), e);
        } catch (ScriptLanguageResolutionException e) {
            throw new ExpressionSyntaxVerificationException(e.getMessage(), e);
        }
    }

    public void validateExpression(String expression, String scopingQuery) throws InvalidExpressionException {
        try {
            // Uses the same null-query switch and exception mapping as validateCondition, but
            // verifies expression text instead of script text.
            if (scopingQuery != null) {
                mScriptingServiceMBean.verifyExpressionText(expression, scopingQuery);
            } else {
                mScriptingServiceMBean.verifyExpressionText(expression);
            }
        } catch (ScriptQueryVerificationException e) {
            throw new ExpressionQueryVerificationException(e.getMessage(), e);
        } catch (ScriptCompilationException e) {
            throw new ExpressionSyntaxVerificationException(e.getMessage(), e);
        } catch (ScriptLanguageResolutionException e) {
            throw new ExpressionSyntaxVerificationException(e.getMessage(), e);
        }
    }

    public void validateMessage(String message) throws InvalidMessageException {
        try {
            // Validates by building a throwaway Message under the fixed name "test". Only a parse
            // failure is mapped to InvalidMessageException.
            new Message("test", message).validate();
        } catch (ParsedMessageException e) {
            throw new InvalidMessageException(e.getMessage(), e);
        }
    }

    public com.raldaro.nitro.service.sl.interfaces.rule.SimpleRule createSimpleRule() {
        // The new bean wraps a fresh, non-transient engine rule; it is stored only when passed to
        // saveRule.
        return new SimpleRuleBean();
    }

    public SeverityFamilyRule createSeverityFamilyRule() {
        return new SeverityFamilyRuleBean();
    }

    protected boolean validate(Rule rule) throws RuleValidationException {
        // saveRule calls this before saving, so a subclass can override it to add checks. The
        // bean's own validate signals failure by throwing.
        return rule.validate();
    }


    @Override
    protected EntityInfo wrap(Object object) throws FinderException {
        try {
            // The object is cast to the engine Rule type, so a non-rule object throws
            // ClassCastException. A rule of an unsupported type becomes FinderException.
            return wrapRule((com.raldaro.nitro.service.rule.rule.Rule) object);
        } catch (RuleServiceException e) {
            throw new FinderException(e.getMessage(), e);
        }
    }

    public void setRuleServiceMBean(RuleServiceMBean ruleServiceMBean) {
        mRuleServiceMBean = ruleServiceMBean;
    }

    public void setQueryServiceMBean(QueryServiceMBean queryServiceMBean) {
        mQueryServiceMBean = queryServiceMBean;
    }

    public void setScriptingServiceMBean(ScriptingServiceMBean scriptingServiceMBean) {
        mScriptingServiceMBean = scriptingServiceMBean;
    }

    public void setTopologyServiceMBean(TopologyServiceMBean topologyServiceMBean) {
        mTopologyServiceMBean = topologyServiceMBean;
    }

    public EntityInfo getByID(String id) throws RuleNotFoundException {
        // Goes through getRule, so the result is a full rule bean read via edit, not a RuleInfo.
        return getRule(id);
    }
}
