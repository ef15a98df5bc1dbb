/*
 * Management contract for rules that joins deployment support with the common service bean
 * contract. Callers look rules up by name, by time, by reference URI or by criteria. They create
 * simple rules, utility rules or severity families and persist them through save or importRule.
 * Counter getters, action and alarm suspension and topology sync sit alongside. The topology, data
 * and firing strategy services are exposed for collaborators.
 */
package com.raldaro.nitro.service.rule.service;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;
import com.raldaro.nitro.service.DeploymentSupport;
import com.raldaro.nitro.service.DeploymentSupportException;
import com.raldaro.nitro.service.action.ActionHandler;
import com.raldaro.nitro.service.criterion.NitroCriteria;
import com.raldaro.nitro.service.criterion.NitroCriteriaRuntimeException;
import com.raldaro.nitro.service.data.DataServiceMBean;
import com.raldaro.nitro.service.rule.RuleException;
import com.raldaro.nitro.service.rule.RuleNotFoundException;
import com.raldaro.nitro.service.rule.rule.FiringStrategyFactory;
import com.raldaro.nitro.service.rule.rule.Rule;
import com.raldaro.nitro.service.rule.rule.RuleSeverityFamily;
import com.raldaro.nitro.service.rule.rule.SimpleRule;
import com.raldaro.nitro.service.rule.rule.UtilityRule;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;

import java.io.PrintStream;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

public interface RuleServiceMBean extends DeploymentSupport, AbstractNitrogenServiceMBean
{
    // Attributes
    public long getSyncTopologyPeriodSec();
    public void setSyncTopologyPeriodSec(long syncTopologyInterval);
    
    /**
     * Returns a list of the versions of a rule, limited by starting and ending time.
     */
    List<Rule> getVersionChanges(String name, Date startingAt, Date endingAt);

    /**
     * Time-based lookup that pairs with getVersionChanges, which lists versions over a range; an
     * unknown rule is reported through RuleNotFoundException rather than a null return.
     */
    Rule get(String name, Date when) throws RuleNotFoundException;
    
    /**
     * Get latest version of rule.
     */
    public Rule getVersion(String name) throws RuleNotFoundException;

    public TopologyServiceMBean getTopologyServiceMBean();
    public DataServiceMBean getDataServiceMBean();
    public FiringStrategyFactory getFiringStrategyFactory();
    
    /**
     * Name-only lookup; edit shares its signature and exception, so callers of both must handle an
     * unknown name the same way.
     */
    Rule get(String ruleName) throws RuleNotFoundException;
    Rule edit(String ruleName) throws RuleNotFoundException;

    Collection<Rule> getAll();
    
    /**
     * Looks a rule up by a URI string instead of a name, with the same not-found exception.
     */
    Rule getRuleRef(String uri) throws RuleNotFoundException;
    
    /**
     * Simple and utility rule factories take the same five inputs: rule type, the network
     * heuristics flag, initial content, and separate sets of action and recovery action handlers.
     */
    SimpleRule createSimpleRule(String ruleType, boolean useNetworkHeuristics, String initialRuleContent, Set<ActionHandler> actionHandlers, Set<ActionHandler> recoveryActionHandlers);

    public RuleSeverityFamily createRuleSeverityFamily(String initialRuleContent, boolean useStandardVocabulary);

    UtilityRule createUtilityRule(String ruleType, boolean useNetworkHeuristics, String initialRuleContent, Set<ActionHandler> actionHandlers, Set<ActionHandler> recoveryActionHandlers);
    
    /** Saves the rule and creates a new version.
     * @param ruleEntity rule to be saved
     * @throws RuleException if the rule cannot be saved
     */
    Rule save(Rule ruleEntity) throws RuleException;
	
    /**
     * Takes a rule and returns a Rule; like save, it is declared to throw RuleException.
     */
    Rule importRule(Rule rule) throws RuleException;
    
    void delete(String ruleName) throws RuleNotFoundException;

    // Reports
    void diagnosticSnapshot( PrintStream out );

    // Statistics
    void updateStatistics();

    /**
     * Re-syncs the scoping objects of every running rule now, as the periodic sync does after a
     * topology change.
     */
    void syncTopology();
    /**
     * These counters match the getters of Statistics, and the four delta getters mirror its delta
     * fields.
     */
    long getRuleCount();
    long getFailedRuleCount();
    long getRuletteCount();
    long getTriggeredCountDelta();
    long getHitCountDelta();
    long getMissCountDelta();
    long getFireCountDelta();

    // Alarm control
    public void suspendRuleActions( String ruleName, Date suspendUntil ) throws RuleNotFoundException;
    public void suspendRuleAlarms( String ruleName, Date suspendUntil ) throws RuleNotFoundException;
    public void unsuspendRuleActions( String ruleName ) throws RuleNotFoundException;
    public void unsuspendRuleAlarms( String ruleName ) throws RuleNotFoundException;
    
    // DeploymentSupport methods...
    public boolean isNameExists(String name);
    /**
     * Deployment hooks take the entity as a plain Object, plus cluster, version and user;
     * undeployObjectClean drops the boolean clean flag that undeployObject takes.
     */
    public void deployObject(Object entity, String clusterName, String version, String user) throws DeploymentSupportException;
    public void undeployObject(Object entity, String clusterName, String version, String user, boolean clean) throws DeploymentSupportException;
    public void undeployObjectClean(Object entity, String clusterName, String version, String user) throws DeploymentSupportException;
    public void importObject(Object entity, String user) throws DeploymentSupportException;

    public boolean isRuleBlackedOut(String ruleName) throws RuleNotFoundException;

    int getTimeDrivenEvaluationDelay();
    void setTimeDrivenEvaluationDelay(int timeDrivenEvaluationDelay);

	String retrieveRuleNameAndIds();

	RuleServiceMBean getInstance();

	/**
	 * Criteria queries: list returns an untyped List and uniqueResult a single Object, and both
	 * are declared to throw NitroCriteriaRuntimeException.
	 */
	List list(NitroCriteria criteria) throws NitroCriteriaRuntimeException;

	Object uniqueResult(NitroCriteria criteria) throws NitroCriteriaRuntimeException;
}
