/*
 * Declares the rule service contract, registered under the name RuleService through ForgeService.
 * It covers reading rules by id, by id at a given date, or as version changes in a date range;
 * saving and deleting rules; suspending actions, alarms or whole rules by name; and checking
 * expressions, conditions and messages before a save. Each failure is reported through one of the
 * rule exception types declared on the methods.
 */
package com.raldaro.nitro.service.sl.interfaces.rule;

import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.sl.interfaces.EntityLookupSupport;
import com.raldaro.nitro.service.sl.interfaces.ForgeService;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * This interface provides methods to support CRUD for Rule entity and auxiliary requests.
 *
 */
@ForgeService(name = "RuleService")
public interface RuleService extends EntityLookupSupport {

    /**
     * Lookups and deletes take a rule id, while the suspend, blackout and severity calls below
     * take a rule name.
     */
    Rule getRule(String id) throws RuleNotFoundException;
    
    Rule getRuleVersion(String id) throws RuleNotFoundException;
   
    Rule getRule(String id, Date changeDate) throws RuleNotFoundException;
    
    List<Rule> getVersionChanges(String id, Date startDate, Date endDate);

    void syncTopology(boolean changeVersion);

    void deleteRules(Set<String> ids) throws RuleDeleteException;
    
    void deleteRule(String id) throws RuleDeleteException;

    /**
     * Both RuleSaveException and RuleValidationException are declared here, so a rule rejected by
     * validation is reported apart from one that failed to store.
     */
    Rule saveRule(Rule rule) throws RuleSaveException, RuleValidationException;

    Collection<RuleInfo> getAllRulesInfo() throws RuleServiceException;
    
    RuleInfo getRuleInfo(String ruleName) throws RuleNotFoundException;

    void suspendRuleActions(String ruleName, Date until) throws RuleNotFoundException;

    void unsuspendRuleActions(String ruleName) throws RuleNotFoundException;

    void suspendRuleAlarms(String ruleName, Date until) throws RuleNotFoundException;

    void unsuspendRuleAlarms(String ruleName) throws RuleNotFoundException;

    boolean isRuleBlackedOut(String ruleName) throws RuleNotFoundException;
    
    void suspendRule(String ruleName) throws RuleNotFoundException;
    
    void unsuspendRule(String ruleName) throws RuleNotFoundException;
    
    void setSeverityEnabled(String ruleName, int severity, boolean status)  throws RuleNotFoundException, SeverityNotFoundException;
    
    boolean isNameExists(String name);
    
    /**
     * The type returned here can be passed to getPropertiesOfTopologyType to list that type's
     * properties.
     */
    TopologyType getTypeByTopologyQuery(String topologyQuery) throws RuleValidationException;
    
    Set<String> getPropertiesOfTopologyType(TopologyType type); 
     
    void validateExpression(String name, String text)  throws InvalidExpressionException;
    
    void validateCondition(String name, String text)  throws InvalidExpressionException;

    void validateMessage(String text) throws InvalidMessageException;
    
    SimpleRule createSimpleRule();
      
    SeverityFamilyRule createSeverityFamilyRule();

    Collection<Rule> getAllRules() throws RuleServiceException;
    
    /**
     * Applies the given rule configuration.
     * @param config RuleConfig to be used
     * @throws RuleConfigurationException
     */
    void configure(RuleConfig config) throws RuleConfigurationException;

}
