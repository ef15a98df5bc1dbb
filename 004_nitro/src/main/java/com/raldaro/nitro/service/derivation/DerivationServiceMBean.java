package com.raldaro.nitro.service.derivation;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;
import com.raldaro.nitro.service.DeploymentSupport;
import com.raldaro.nitro.service.DeploymentSupportException;

import java.util.Collection;
import java.util.Date;
import java.util.List;

public interface DerivationServiceMBean extends DeploymentSupport, AbstractNitrogenServiceMBean {
    /**
     * Performs a complete topology re-synchronization for all known DerivationRulette.
     *
     */
    void performTopologySync();
    
    /**
     * Returns the service itself behind the MBean interface.
     */
    public DerivationServiceMBean getInstance();

    /**
     * Returns the maximum number of cascading update rules that can be triggered on a given transaction.
     * See setMaxCascadingDepth for more information.
     *
     * @return the maximum number of cascading update rules that can be triggered on a given transaction.
     */
    int getMaxCascadingDepth();

    /**
     * Sets the maximum depth for cascading triggers of derivation rules on a given transaction. For example if a rule A is
     * triggered by a rule B which is itself triggered by a rule C then the depth is 2.
     *
     * @param maxCascadingDepth maximum number of cascading trigger rules. 0 means no limit.
     */
    void setMaxCascadingDepth(int maxCascadingDepth);

    /**
     * Returns the time delay after every rule trigger (in milliseconds) before evaluation func() again, used with time-driven processing only
     *
     * @return time delay after every rule trigger (in milliseconds) before evaluation func() again.
     */
    int getTimeDrivenEvaluationDelay();

    /**
     * Sets the timedelay after every rule trigger (in milliseconds) before evaluation func() again, used with time-driven processing only
     *
     * @param delay after every rule trigger (in milliseconds) before evaluation func() again.
     */
    void setTimeDrivenEvaluationDelay(int delay);

    /**
     * Retrieves a collection of all <code>ComplexDerivationDefinition</code> objects that 
     * currently exist in the repository.
     * @return the collection of the definitions
     */
    Collection<ComplexDerivationDefinition> getAll();

    /**
     * Retrieves the <code>ComplexDerivationDefinition</code> in the repository that matches a supplied identifier.
     * @param id the DerivationDefinition id
     * @return the DerivationDefiniton that matches the criteria
     * @throws DerivationDefinitionNotFoundException
     */
    ComplexDerivationDefinition get(String id) throws DerivationDefinitionNotFoundException;

    /**
     * Retrieves the <code>ComplexDerivationDefinition</code> in the repository that matches a supplied identifier.
     * @param id the DerivationDefinition id
     * @return the DerivationDefiniton that matches the criteria
     * @throws DerivationDefinitionNotFoundException
     */
    ComplexDerivationDefinition getVersion(String id) throws DerivationDefinitionNotFoundException;
    /**
     * return all versoin of one derivationdefinition.
     * @param id the derivationDefinition id
     * @param begin request begin time
     * @param end request end time
     * @return the derivation definition list that range between time of begin and end.
     */
    List<ComplexDerivationDefinition> getVersionChanges(String id, Date begin, Date end);

    /**
     * Retrieves the <code>ComplexDerivationDefinition</code> in the repository that matches a supplied identifier and a date.
     * @param id the derivationDefinition id
     * @param on date point on
     * @return the ddef that version alive on this date.
     * @throws DerivationDefinitionNotFoundException if fail
     */
    ComplexDerivationDefinition get(String id, Date on) throws DerivationDefinitionNotFoundException;

    /**
     * @return a new instance of the DerivationDefinition
     */
    ComplexDerivationDefinition createDerivationDefinition();

    /**
     * Saves the supplied <code>ComplexDerivationDefinition</code> in the repository and perform associated
     * transformations on topology.
     *
     * @param aDef the <code>ComplexDerivationDefinition</code> to be persisted
     * @return the persisted <code>ComplexDerivationDefinition</code>
     * @throws DerivationDefinitionException on database error
     */
    ComplexDerivationDefinition save(ComplexDerivationDefinition aDef) throws DerivationDefinitionException;

    /**
     * Replace the DerivationDefinition exactly same id if exist or
     * add a derivationDefinition with this id.
     * Save the supplied <code>ComplexDerivationDefinition</code> in the repository and perform associated
     * transformations on topology.
     * @param aDef the derivation definition to be saved.
     * @return DerivationDefinition added or replaced.
     * @throws DerivationDefinitionException if fail.(e.g can not write db)
     */
    ComplexDerivationDefinition importDefinition(ComplexDerivationDefinition aDef) throws DerivationDefinitionException;

    /**
     * Removes the DerivationDefinition matching the supplied identifier from the repository.
     *
     * @param id the DerivationDefinition id
     * @throws DerivationDefinitionException on database error
     */
    void delete(String id) throws DerivationDefinitionException;

    /**
     * Removes all <code>ComplexDerivationDefinition</code> from the repository.
     * @exception DerivationDefinitionException on database error
     */
    void deleteAll() throws DerivationDefinitionException;

    /**
     * Returns the total number of <code>ComplexDerivationDefinition</code>
     * instances that are known to the <code>DerivationService</code>.
     *
     * @return the total number of <code>ComplexDerivationDefinition</code>
     * instances that are known to the <code>DerivationService</code>.
     */
    int getComplexDerivationDefinitionCount();

    /**
     * Returns the total number of <code>DerivationRulette</code> instances
     * that are known to the <code>DerivationService</code>.
     *
     * @return the total number of <code>DerivationRulette</code> instances
     * that are known to the <code>DerivationService</code>.
     */
    int getDerivationRuletteCount();

    /**
     * Returns the total number of calculations that were performed by DerivationRulette managed
     * by this service.
     *
     * @return the total number of calculations that were performed by DerivationRulette managed
     * by this service.
     */
    long getEvaluationCount();

    /**
     * Returns the total number of <code>ComplexDerivationDefinition</code>
     * instances that are in an error state.
     *
     * @return the total number of <code>ComplexDerivationDefinition</code>
     * instances that are in an error state.
     */
    int getErrorComplexDerivationDefinitionCount();

    /**
     * Returns The total number of <code>ComplexDerivationDefinition</code>
     * instances that don't have any rulettes associated. This is typically
     * because the topology objects the definition is supposed to operate on
     * aren't available at this time.
     *
     * @return The total number of <code>ComplexDerivationDefinition</code>
     * instances that don't have any rulettes associated.
     */
    int getComplexDerivationDefinitionWithoutRuletteCount();

    /**
     * Returns The total number of <code>DerivationRulette</code> instances
     * that are in an error state.
     *
     * @return The total number of <code>DerivationRulette</code> instances
     * that are in an error state.
     */
    int getErrorDerivationRuletteCount();

    /**
     * Returns the average number of DerivationRulette or ComplexDerivationDefinition topology adjustments by second.
     *
     * @return the average number of DerivationRulette or ComplexDerivationDefinition topology adjustments by second.
     */
    int getSyncLoadFactor();

    /**
     * Gets the time period, in seconds, between attempts to synchronize definitions with the topology.
     *
     * @return Returns the time period in seconds.
     */
    long getSyncTopologyPeriodSec();

    /**
     * Sets the time interval (in seconds) used for the synchronization of definitions with the topology.
     *
     * @param periodSec period of time in seconds.
     */
    void setSyncTopologyPeriodSec(long periodSec);

    void deployObject(Object object, String pComment, String pFormat, String pSysId) throws DeploymentSupportException;

    void undeployObject(Object object, String pComment, String pFormat, String pSysId, boolean pProtect) throws DeploymentSupportException;

    void undeployObjectClean(Object object, String pComment, String pFormat, String pSysId) throws DeploymentSupportException;

    void importObject(Object object, String pSysId) throws DeploymentSupportException;
    
    void prepareServiceabilityMetrics();
}
