/*
 * Rule service contract with four areas of work. It looks rules up by name, by name and date, or
 * as a list of version changes, and it lists either RuleInfo summaries or full rules. It suspends
 * and resumes a rule's actions or alarms until a given date, and it checks blackout state and
 * whether a name already exists. It validates expressions, conditions and messages, and its two
 * create methods return rule objects for callers to fill in and pass to saveRule.
 */
package com.raldaro.nitro.service.sl.interfaces.rule;

import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.sl.aop.SecureInstance;
import com.raldaro.nitro.service.sl.aop.SecureNewInstance;
import com.raldaro.nitro.service.sl.interfaces.EntityLookupSupport;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.springframework.transaction.annotation.Transactional;

public interface RuleService extends EntityLookupSupport {
    Rule getRule( String name ) throws RuleNotFoundException;
    Rule getRuleVersion( String name ) throws RuleNotFoundException;
    Rule getRule( String name, Date date) throws RuleNotFoundException;
    List<Rule> getVersionChanges( String name, Date fromDate, Date minValue );
	/**
	 * Needs WRITE access and runs in one Spring transaction. rollbackForClassName makes the
	 * checked RuleDeleteException roll the whole set back, since Spring would otherwise commit
	 * after a checked exception.
	 */
	@SecureInstance(access = SecureInstance.ACCESS_TYPE.WRITE)

    @Transactional(rollbackForClassName = "com.raldaro.nitro.service.sl.interfaces.rule.RuleDeleteException")
    void deleteRules( Set<String> names ) throws RuleDeleteException;
	@SecureInstance(access = SecureInstance.ACCESS_TYPE.WRITE)

    @Transactional(rollbackForClassName = "com.raldaro.nitro.service.sl.interfaces.rule.RuleDeleteException")
     void deleteRule( String name ) throws RuleDeleteException;
	/**
	 * Needs WRITE access and also carries SecureNewInstance with a fixed resource ID. Both
	 * RuleSaveException and RuleValidationException roll the transaction back.
	 */
	@SecureInstance(access = SecureInstance.ACCESS_TYPE.WRITE)

	@SecureNewInstance(resourceID="38d136df-68e1-4c6a-85ca-c26589ae72a1")
	@Transactional(rollbackForClassName= { "com.raldaro.nitro.service.sl.interfaces.rule.RuleSaveException", "com.raldaro.nitro.service.sl.interfaces.rule.RuleValidationException" } )
    Rule saveRule( Rule rule ) throws RuleSaveException, RuleValidationException;
    Collection<RuleInfo> getAllRulesInfo() throws RuleServiceException;
    RuleInfo getRuleInfo(String ruleName) throws RuleNotFoundException;

    void suspendRuleActions( String ruleName, Date sespendtill ) throws RuleNotFoundException;
    void unsuspendRuleActions( String ruleName ) throws RuleNotFoundException;
    void suspendRuleAlarms( String ruleName, Date sespendtill ) throws RuleNotFoundException;
    void unsuspendRuleAlarms( String ruleName ) throws RuleNotFoundException;
    boolean isRuleBlackedOut( String ruleName ) throws RuleNotFoundException;

    boolean isNameExists( String name );

    /**
     * Throws RuleValidationException when no type can be resolved from the query.
     * getPropertiesOfTopologyType lists the property names of a given type.
     */
    TopologyType getTypeByTopologyQuery( String query ) throws RuleValidationException;
    Set<String> getPropertiesOfTopologyType( TopologyType type );

    /**
     * typeName names the type the text is checked against, and failures surface as
     * InvalidExpressionException.
     */
    void validateExpression( String typeName, String expression ) throws InvalidExpressionException;
    void validateCondition( String typeName, String condition ) throws InvalidExpressionException;
    void validateMessage( String message ) throws InvalidMessageException;

    SimpleRule createSimpleRule();
	SeverityFamilyRule createSeverityFamilyRule();

    Collection<Rule> getAllRules() throws RuleServiceException;
}
