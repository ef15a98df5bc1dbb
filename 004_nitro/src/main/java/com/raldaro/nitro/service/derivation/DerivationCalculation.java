/*
 * Holds one derivation calculation. It is made of a domain query that selects topology objects, a
 * script expression and a trigger mode (data, time or schedule driven), and it runs as one rulette
 * per matched object. The owning ComplexDerivationDefinition supplies the services. start adds the
 * derived property to the scoped type, compiles the expression and calls syncTopology, which
 * stops, resyncs or creates rulettes and then registers time and schedule driven modes with the
 * scheduler. The scheduler calls execute, which triggers each enabled rulette, gathers their
 * observations into one node tree and publishes it. Configuration setters work only until
 * setManaged is called, and the JiBX methods read and write the configuration as XML attributes,
 * expression text and an optional schedule element.
 */
package com.raldaro.nitro.service.derivation;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.unit.Unit;
import com.raldaro.nitro.model.canonical.CanonicalFactory;
import com.raldaro.nitro.model.canonical.MetricSummary;
import com.raldaro.nitro.model.canonical.Node;
import com.raldaro.nitro.model.canonical.Observation;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.ManagedObject;
import com.raldaro.nitro.service.data.DataServiceMBean;
import com.raldaro.nitro.service.query.QueryServiceMBean;
import com.raldaro.nitro.service.rule.expression.Expression;
import com.raldaro.nitro.service.rule.rule.Rule;
import com.raldaro.nitro.service.rule.service.RuleServicePrincipal;
import com.raldaro.nitro.service.schedule.NamedScheduleReference;
import com.raldaro.nitro.service.schedule.OffsetSchedule;
import com.raldaro.nitro.service.schedule.Schedule;
import com.raldaro.nitro.service.schedule.ScheduleFactory;
import com.raldaro.nitro.service.schedule.ScheduleTrigger;
import com.raldaro.nitro.service.scheduler.InternalSchedulerException;
import com.raldaro.nitro.service.scheduler.ScheduleWontTriggerException;
import com.raldaro.nitro.service.scripting.ScriptingServiceMBean;
import com.raldaro.nitro.service.scripting.VariableName;
import com.raldaro.nitro.service.scripting.errors.noisy.OptionalDataMissingScriptServerException;
import com.raldaro.nitro.service.sl.interfaces.derivation.DerivationCalculationInterface;
import com.raldaro.nitro.service.sl.interfaces.derivation.DerivationRuletteDiagnosticInfoInterface;
import com.raldaro.nitro.service.sl.interfaces.query.errors.QueryVerificationException;
import com.raldaro.nitro.service.sl.interfaces.rule.ScheduleTriggerTiming;
import com.raldaro.nitro.service.sl.interfaces.scheduler.Schedulable;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptException;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyObjectNotFoundException;
import com.raldaro.nitro.service.sl.jibx.EnumType;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;
import com.raldaro.nitro.service.util.ThreadLocalLogOncePolicy;
import com.raldaro.nitro.util.JibxHelper;
import com.raldaro.nitro.util.annotation.Hibernated;
import com.raldaro.wcf.data.wcfdo.Type;

import java.io.PrintStream;
import java.io.Serializable;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jibx.runtime.IAbstractMarshaller;
import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.UnrecoverableException;
import org.jibx.runtime.Utility;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Represents how to calculate attribute values from data on other topology
 * objects
 */
@Hibernated
public class DerivationCalculation implements Serializable, Schedulable, DerivationCalculationInterface, ManagedObject,
        IUnmarshallable, IMarshallable {

	private static final long serialVersionUID = 1844922793696626517L;

    /**
     * Script variable names under which getVariables exposes the owning definition and this
     * calculation to the expression.
     */
    private static final String VARIABLE_DERIVATION_CALCULATION = "derivation_calculation";
    private static final String VARIABLE_DERIVATION = "derivation";

    /**
     * Copies the query and expression text, then picks the trigger setup from the definition's
     * trigger type. For data driven mode no interval or schedule is copied, and any trigger type
     * outside the three cases raises IllegalArgumentException. The result is not yet managed, so
     * its setters still accept changes.
     */
    public static DerivationCalculation convert(DerivationDefinition definition) {
        //creates an equivalent derivation calculation from the definition.
        DerivationCalculation cal = new DerivationCalculation();
        cal.setDomainQuery(definition.getDomainQuery());
        cal.setExpressionText(definition.getExpressionText());
        switch (definition.getTriggerType()) {
            case DATA_DRIVEN:
                cal.setDataDriven();
                break;
            case SCHEDULE_DRIVEN:
                cal.setScheduleDriven(definition.getTriggeringScheduleId(),
                        definition.getScheduleTriggerTiming(), definition.isTriggerWithoutData());
                break;
            case TIME_DRIVEN:
                cal.setTimeDriven(definition.getFiringInterval(), definition.isTriggerWithoutData());
                break;
            default:
                throw new IllegalArgumentException("Derivation calcalation cannot have the trigger type:" + 
                        definition.getTriggerType());
        }
        return cal;
    }
    
	/**
	 * Shared by every instance. execute opens a logging session on it for each run and releases it
	 * in finally, and the logOnce calls made in execute run within that session.
	 */
	private static final ThreadLocalLogOncePolicy sLogOncePolicy = new ThreadLocalLogOncePolicy();
    private static final LogCategory CAT = LogCategory.getInstance(DerivationCalculation.class, sLogOncePolicy);
    
    private String mId; 
    /**
     * Owning definition. It is transient, so it is null after Java deserialization until start or
     * setDerivationDefinition sets it again, and most runtime methods, including toString,
     * setError and clearError, dereference it.
     */
    private transient ComplexDerivationDefinition mDefinition = null;
    private String mDomainQuery;
    private String mExpressionText;
    
    // JibX requires no arg constructor
    public DerivationCalculation() {
       
    }

    /**
     * Package-private constructor for a calculation owned by the given definition; every other
     * field keeps its default, such as the data driven trigger.
     */
    DerivationCalculation(ComplexDerivationDefinition definition) {
	mDefinition = definition;
    }
 
    /**
     * Period in milliseconds for time driven mode. validate rejects zero or negative values in
     * that mode, and the XML form leaves the attribute out when the value is 0.
     */
    private long mFiringInterval = 0;

    /**
     * Decides which rulette kind createDerivationRulette builds and whether scheduleEvaluation
     * registers with the scheduler at all.
     */
    private Rule.TriggerType mTriggerType = Rule.TriggerType.DATA_DRIVEN;

    private ScheduleTrigger.TriggerTiming mScheduleTriggerTiming = ScheduleTrigger.TriggerTiming.TRIGGER_ENTER;

    /**
     * A new object starts with false, but when the trigger-without-data attribute is absent from
     * XML the unmarshaller sets this to true.
     */
    private boolean mTriggerWithoutData = false;

    private String mDescription;

    /**
     * Compiled form of mExpressionText, built in start and cleared in stop; isStarted reports
     * whether it is present, and evaluateExpression checks it before running.
     */
    private transient Expression mExpression = null;
    
    // Reference to a schedule - either named or nested
    private Schedule mTriggeringSchedule = null;

    /**
     * True while this calculation is registered with the scheduler. It guards unscheduling in stop
     * and rescheduleEvaluation and stops syncTopology from registering a second time.
     */
    private transient boolean mScheduled = false;
    
    /**
     * Returns the derivation definition that owns this calculation.
     * 
     * @return the derivation definition that owns this calculation.
     */
    ComplexDerivationDefinition getDerivationDefinition() {
        return mDefinition;
    }    

    @Override
    public String getDomainQuery() {
        return mDomainQuery;
    }

    @Override
    public String getTriggerTypeString() {
        return mTriggerType.name();
    }

    @Override
    public Rule.TriggerType getTriggerType() {
        return mTriggerType;
    }

    @Override
    public String getExpressionText() {
        return mExpressionText;
    }

    @Override
    public long getFiringInterval() {
        return mFiringInterval;
    }    

    @Override
    public String getTriggeringScheduleId() {
	// Only a named reference carries an id; any other Schedule kind, or no schedule, gives null.
	if (mTriggeringSchedule != null && mTriggeringSchedule instanceof NamedScheduleReference)
	    return ((NamedScheduleReference)mTriggeringSchedule).getNameScheduleId();
	return null;
    }

    @Override
    public ScheduleTrigger.TriggerTiming getScheduleTriggerTiming() {
        return mScheduleTriggerTiming;
    }

    @Override
    public boolean isTriggerWithoutData() {
        return mTriggerWithoutData;
    }

    @Override
    public void setDomainQuery(String domainQuery) {
        // Like the other public configuration setters here, this throws IllegalStateException once
        // setManaged has been called.
        checkNotManaged();
        mDomainQuery = domainQuery;
    }

    @Override
    public void setExpressionText(String expression) {
        checkNotManaged();
        mExpressionText = expression;
    }

    @Override
    public void setFiringInterval(long firingInterval) {
        checkNotManaged();
        mFiringInterval = firingInterval;
    }

    public void setTriggerWithoutData(boolean triggerWithoutData) {
        checkNotManaged();
        mTriggerWithoutData = triggerWithoutData;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        checkNotManaged();
        mDescription = description;
    }

    @Override
    public void setTimeDriven(long firingInterval, boolean triggerWithoutData) {
	checkNotManaged();
	setTriggerType(Rule.TriggerType.TIME_DRIVEN);
	setFiringInterval(firingInterval);
	setTriggerWithoutData(triggerWithoutData);
    }

    @Override
    public void setDataDriven() {
	checkNotManaged();
	setTriggerType(Rule.TriggerType.DATA_DRIVEN);
    }

    @Override
    public void setScheduleDriven(
	    String scheduleId,
	    ScheduleTrigger.TriggerTiming triggerTiming,
	    boolean triggerWithoutData) {
	checkNotManaged();
	setTriggerType(Rule.TriggerType.SCHEDULE_DRIVEN);
	/*
	 * ScheduleFactory creates a NamedScheduleReference.
	*/
	mTriggeringSchedule = ScheduleFactory.getInstance().createNamedScheduleReference(scheduleId);
	mScheduleTriggerTiming = triggerTiming;
	mTriggerWithoutData = triggerWithoutData;
    }

    protected void setTriggerType(Rule.TriggerType triggerType) {
	checkNotManaged();
	mTriggerType = triggerType;
    }

    protected void setScheduleTriggerTiming(ScheduleTrigger.TriggerTiming scheduleTriggerTiming) {
	checkNotManaged();
	mScheduleTriggerTiming = scheduleTriggerTiming;
    }

    protected void setTriggeringScheduleId(String scheduleId) {
        checkNotManaged();
        mTriggeringSchedule = ScheduleFactory.getInstance().createNamedScheduleReference(scheduleId);
    }
    
    /**
     * Requires the owning definition to be set.
     */
    public String getPropertyName() {
	return mDefinition.getPropertyName();
    }

    /**
     * Set by setManaged and not cleared in this class; it is transient, so a deserialized copy
     * starts unmanaged again.
     */
    private transient boolean mManaged = false;
    /**
     * Rulettes keyed by scoping topology object id, null while stopped. syncTopology replaces the
     * whole map rather than editing it, and getRulettes reads the field once, so readers see
     * either the old or the new map.
     */
    private transient ConcurrentHashMap<String, DerivationRulette> mDerivationRulettes = null;
    
    /**
     * Calculation-level error state, separate from each rulette's own error; setError and
     * clearError also report every change to the owning definition.
     */
    private transient boolean mError = false;
    private transient String mErrorMessage = null;
    
    /**
     * Names the JiBX binding factory that carries this class's mapping.
     */
    public static final String JiBX_bindingList =
        "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";

    protected String getTriggeringScheduleXML() throws JiBXException {
	// Only a schedule driven calculation exposes its schedule as XML; in the other modes null is
	// returned even if a schedule object is held.
	if (mTriggerType == Rule.TriggerType.SCHEDULE_DRIVEN && mTriggeringSchedule != null)
	    return JibxHelper.toXML(mTriggeringSchedule);
	return null;
    }

    /**
     * Unlike the public setters, this skips the managed check; null XML clears the schedule.
     */
    protected void setTriggeringScheduleXML(String xml) throws JiBXException {
	mTriggeringSchedule =
	    (xml == null) ? null :
		(Schedule) JibxHelper.unmarshalXML(xml, Schedule.class);
    }

    public String getScheduleTriggerTimingString() {
	// Null outside schedule driven mode, which also keeps the schedule-trigger-timing attribute
	// out of the XML for the other modes.
	if (mTriggerType == Rule.TriggerType.SCHEDULE_DRIVEN)
	    return mScheduleTriggerTiming.name();
	return null;
    }

    // JibX requires access to this attribute
    public void setScheduleTriggerTimingString(String triggerTiming) {
	// A null name falls back to TRIGGER_ENTER, while a name that matches no constant makes valueOf
	// throw IllegalArgumentException.
	if (triggerTiming != null)
	    mScheduleTriggerTiming = ScheduleTrigger.TriggerTiming.valueOf(triggerTiming);
	else
	    mScheduleTriggerTiming = ScheduleTrigger.TriggerTiming.TRIGGER_ENTER;
    }
    
    // JibX requires access to this attribute
    String getTriggerWithoutDataString() {
        // Gives "true" or "false", never null.
        return String.valueOf(mTriggerWithoutData);
    }

    void setTriggerWithoutDataString(String text) {
    	// Null counts as true, matching the unmarshaller's default. Other text gives true only for
    	// a case-insensitive "true", so "yes" gives false.
    	if (text == null) {
    		mTriggerWithoutData = true;
    	}
    	else {
    		mTriggerWithoutData = Boolean.valueOf(text);
    	}
    }

    @Override
    public boolean isManaged() {
	return mManaged;
    }

    @Override
    public void setManaged() {
	// From here on the configuration setters reject changes, and a schedule held at this moment is
	// marked managed along with this object.
	mManaged = true;
        if ( mTriggeringSchedule != null )
            mTriggeringSchedule.setManaged();
    }

    protected void checkNotManaged() {

	if (mManaged)
	    throw new IllegalStateException("Attempting to update a managed object.");
    }
    
    @Override
    public boolean hasError() {
        return mError;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public boolean isDataDriven() {
        return mTriggerType == Rule.TriggerType.DATA_DRIVEN;
    }

    public boolean isTimeDriven() {
        return mTriggerType == Rule.TriggerType.TIME_DRIVEN;
    }

    public boolean isScheduleDriven() {
        return mTriggerType == Rule.TriggerType.SCHEDULE_DRIVEN;
    }

    /**
     * The schedule trigger timing as the service layer names it; null when none is set.
     */
    public ScheduleTriggerTiming getScheduleTriggerTimingSL() {
        // Maps by constant name, so both enums must share names or valueOf throws
        // IllegalArgumentException.
        return mScheduleTriggerTiming == null ? null : ScheduleTriggerTiming.valueOf(mScheduleTriggerTiming.name());
    }

    /**
     * Bridges the service layer timing enum by constant name; a null timing stays null and is
     * stored that way.
     */
    public void setScheduleDriven(String scheduleId, ScheduleTriggerTiming triggerTiming, boolean triggerWithoutData) {
        setScheduleDriven(scheduleId,
                triggerTiming == null ? null : ScheduleTrigger.TriggerTiming.valueOf(triggerTiming.name()),
                triggerWithoutData);
    }

    /**
     * Diagnostics of the running rulettes; empty when the calculation is stopped.
     */
    public Collection<DerivationRuletteDiagnosticInfoInterface> getDerivationRulettesDiagnosticInfo() {
        // Copies the current values into a new list, so the caller's list stays fixed while
        // rulettes are added or removed.
        return new ArrayList<DerivationRuletteDiagnosticInfoInterface>(getRulettes());
    }
    
    /**
     * Start the derivation rulettes.
     */
    protected synchronized void start(ComplexDerivationDefinition definition, Map<String, DerivationRulette> ruletteAllocationMap) throws DerivationDefinitionException {
        mDefinition = definition; // Definition is transient, so reinitialise it
	// The map has to exist before syncTopology below runs, because syncTopology returns at once
	// while it is null.
	mDerivationRulettes = new ConcurrentHashMap<String,DerivationRulette>(4);

	// Only a managed calculation is meant to be started; with assertions disabled this is not
	// checked.
	assert mManaged;
    	DerivationService derivationService = definition.getDerivationService();
        QueryServiceMBean queryService = derivationService.getQueryServiceMBean();
	TopologyServiceMBean topologyService = derivationService.getTopologyServiceMBean();
        ScriptingServiceMBean scriptingService = derivationService.getScriptingServiceMBean();
    	DataServiceMBean dataService = derivationService.getDataServiceMBean();
        CanonicalFactory canonicalFactory = derivationService.getCanonicalFactoryServiceMBean();
                
    	// Assumed failed until every step succeeds. Only the clearError call at the end turns it
    	// false, so any exception leaves the flag set.
    	mError = true;
        try {
    	    // Finds the topology type the domain query scopes to and registers the derived
    	    // property on it, using the definition's property name, value type and unit.
    	    TopologyType type = queryService.getScopingTopologyObjectType(mDomainQuery);
	    topologyService.addProperty(
					type,
					definition.getPropertyName(),
					null,
					definition.getValueType(),
					false,
					true,
					false,
					definition.getUnitName());
    	    try {
                // Compiled and kept before syncTopology, so the calculation already counts as
                // started and evaluateExpression works while syncTopology creates rulettes.
                mExpression = new Expression("expression",mExpressionText);
                mExpression.init(scriptingService, queryService, getPrinciple(), type);
    		syncTopology(derivationService.getDependencyGraph(), topologyService, canonicalFactory, queryService, dataService, ruletteAllocationMap);
            }
    	    catch ( ScriptException e ) {
                throw new DerivationDefinitionException(e);
            }
        	catch ( QueryVerificationException qve ) {
        	    throw new DerivationDefinitionException(qve);
        	}
    	    clearError();
    	}
        catch ( QueryVerificationException qve ) {
    	    setError("Invalid domain query: " + qve.toString());
    	    throw new DerivationDefinitionException("Domain query is invalid", qve);
        }
        catch ( RuntimeException e ) {
    	    setError("Encountered runtime error while starting derivation: " + e.toString());
    	    throw new DerivationDefinitionException("Encountered runtime error while starting derivation", e);
        }
    }

    /**
     * Stop all of the derivation rulettes.
     */
    protected synchronized void stop(ComplexDerivationDefinition definition) throws DerivationDefinitionException {
	// Services come from the passed definition, while the unscheduling below goes through
	// mDefinition.
	DerivationService derivationService = definition.getDerivationService();
	DataServiceMBean dataService = derivationService.getDataServiceMBean();
	
	assert mManaged;
	// Cleared first, so evaluateExpression returns null for any evaluation that is still running.
	mExpression = null;
	Collection<DerivationRulette> rulettes;
        // Removing the schedule and handing off the map happen under the lock. The rulettes are
        // then stopped outside it from the old map's values, and a failure to unschedule is only
        // logged, leaving mScheduled true.
        synchronized ( this ) {
            if ( mScheduled ) {
        	try {
        	    mDefinition.getDerivationService().getScheduler().unschedule(this);
        	    mScheduled = false;
        	}
        	catch ( InternalSchedulerException e ) {
        	    CAT.debug("Can't unschedule Derivation " + this, e);
        	}
            }
            rulettes = getRulettes();
            mDerivationRulettes = null;
        }
	for ( DerivationRulette rulette : rulettes ) {
	    rulette.stop(dataService);
	}
    }
    
    /**
     * Update the derivation rulettes used for implementing this calculation against the
     * objects currently matched by the domain query.
     *
     * @throws DerivationDefinitionException
     */
    @SuppressWarnings("rawtypes")
    synchronized void syncTopology(DerivationDependencyGraph dependencyGraph, TopologyServiceMBean topologyService,
        CanonicalFactory canonicalFactory, QueryServiceMBean queryService, DataServiceMBean dataService, Map<String, DerivationRulette> ruletteAllocationMap) throws DerivationDefinitionException {
    	
    // Does nothing while stopped, so rulettes are only built for a started calculation.
    if (mDerivationRulettes == null) {
    	return;
    }
        try { 
            mError = true;  // Assume an error until we know otherwise
            // An id the query matches becomes a candidate only when ruletteAllocationMap has no
            // entry for it yet. For example, with matches A, B and C and the map already holding
            // B, the candidates are A and C.
            Set<TopologyObject> newScopingObjects = queryService.queryTopologyObjects(mDomainQuery);
            Set<String> newTopologyObjectIds = new HashSet<String>(4);
            for (TopologyObject newTopologyObject : newScopingObjects) {
                String toId = newTopologyObject.getUniqueId();
                if (!ruletteAllocationMap.containsKey(toId)) {
                    newTopologyObjectIds.add(toId);
                }
            }
	        
            // Iterates over a plain copy while the result is built in a separate concurrent copy,
            // so readers keep using the current map until the swap below.
            Map<String,DerivationRulette> oldDerivationRulettes = new HashMap<String,DerivationRulette>(mDerivationRulettes); 
            ConcurrentHashMap<String,DerivationRulette> newDerivationRulettes = new ConcurrentHashMap<String,DerivationRulette>(mDerivationRulettes);
            
            // Synchronize existing Rulettes
            for ( Map.Entry<String,DerivationRulette> entry : oldDerivationRulettes.entrySet() ) {
        
                String topologyObjectId = entry.getKey();
                DerivationRulette rulette = entry.getValue();
                
                // A rulette whose id is not among the candidates is stopped and dropped. One whose
                // id is gets its topology resynced and is recorded in the allocation map, and its
                // failures only mark that rulette so the other rulettes still sync.
                if (!newTopologyObjectIds.contains(topologyObjectId)) {
                    rulette.stop(dataService);
                    newDerivationRulettes.remove(topologyObjectId);
                }
                else {
                    try {
                        rulette.syncTopology(dependencyGraph, topologyService, queryService, dataService);
                    }
                    catch (TopologyObjectNotFoundException e) {
                        CAT.debug("Scoping object has been removed for " + rulette.toString() + ", giving up topology sync", e);
                        rulette.setError(e.toString());
                    }
                    catch (RuntimeException re) {
                        CAT.log("errorRulletteSyncTopology", rulette.toString(), re);
                        rulette.setError(re.toString());
                    }
                    ruletteAllocationMap.put(topologyObjectId, rulette);
                }
            }
        
            // Add new derivation rulettes for new toposcoped objects
            for (String newTopologyObjectId : newTopologyObjectIds) {
                // Only candidates without an existing rulette get a new one. It is built for the
                // trigger type, started and recorded in the allocation map, and as above a start
                // failure marks the rulette rather than aborting the sync.
                if (! oldDerivationRulettes.containsKey(newTopologyObjectId)) {
                    DerivationRulette newDerivationRulette = createDerivationRulette(canonicalFactory,newTopologyObjectId);
                    newDerivationRulettes.put(newTopologyObjectId, newDerivationRulette);
                    try {
                        newDerivationRulette.start(dependencyGraph, topologyService, queryService, dataService);
                    }
                    catch (TopologyObjectNotFoundException e) {
                        CAT.debug("Scoping object has been removed for " + newDerivationRulette.toString() + ", giving up topology sync", e);
                        newDerivationRulette.setError(e.toString());
                    }
                    catch ( RuntimeException re) {
                        CAT.log("errorRulletteSyncTopology", newDerivationRulette.toString(), re);
                        newDerivationRulette.setError(re.toString());
                    }
                    ruletteAllocationMap.put(newTopologyObjectId, newDerivationRulette);
                }
            }
            
            // Errors are cleared and the new map is published only after both loops finish.
            // Registration is then attempted while not yet scheduled, because scheduleEvaluation
            // declines while no rulettes exist.
            clearError();
            mDerivationRulettes = newDerivationRulettes;
            if (!mScheduled)  // may not have scheduled if there were no Rulettes... 
                scheduleEvaluation();
        }
        catch (QueryVerificationException qve ) {
            setError("Inalid domain query: "+ qve.toString());
            throw new DerivationDefinitionException( qve );
        }
        catch (RuntimeException e) {
            setError("Encountered runtime error while starting derivation: " + e.toString());
            throw new DerivationDefinitionException( e );
        }
    }
    
    /**
     * Both error helpers keep the owning definition informed of this calculation's state, so
     * mDefinition must be set.
     */
    private void clearError() {
	mError = false;
	mErrorMessage = null;
        mDefinition.clearError(this);
    }
    
    protected void setError(String message) {
	mErrorMessage = message;
	mError = true;
        mDefinition.setError(this);
    }

    public String toString() {
	return "DerivationCalculation for " + '"' + mDefinition.getPropertyName() + '"' 
	+ " on '" + mDomainQuery + "' calculated by (" + mExpressionText + ") "+ mTriggerType;
    }

    @SuppressWarnings("rawtypes")
    private DerivationRulette createDerivationRulette(CanonicalFactory canonicalFactory, String newTopologyObjectId) {
        // execute asserts that every rulette it triggers is time driven. That holds because data
        // driven calculations, the only ones with data driven rulettes, are never registered with
        // the scheduler.
        if (mTriggerType == Rule.TriggerType.DATA_DRIVEN) {
            return new DataDrivenDerivationRulette(canonicalFactory,newTopologyObjectId, this);
        }
        else {
            // all other types are always backed by a time driven derivation rulette
            return new TimeDrivenDerivationRulette(canonicalFactory, newTopologyObjectId, this);
        }                
    }

    /**
     * Scheduler callback. Each enabled rulette gets a fresh node for its scoping object and is
     * triggered at the scheduled time minus the evaluation delay, so 60000 scheduled with a 5000
     * delay evaluates at 55000. Each evaluation is counted on the derivation service before
     * triggering.
     */
    public void execute(long scheduledTime) {

        sLogOncePolicy.newLoggingSession();
        try {
            // The first rulette that returns an observation supplies the root node and later ones
            // become its children, so one run publishes at most one tree. With rulettes A, B and C
            // where B returns null, A's node is the root and C's node is its only child.
            Node node = null;
            for (DerivationRulette rulette : getRulettes()) {
                // Disabled rulettes are skipped without counting an evaluation.
                if (!rulette.isEnabled()) {
                    continue;
		 }
               try {
                   Node newNode = getCanonicalFactory().createNode();

                   // Looking up the scoping object can raise TopologyObjectNotFoundException,
                   // which disables the rulette so later runs skip it.
                   newNode.setTopologyObject(getTopologyService().getObject(rulette.getScopingTopologyObjectId()));
                   assert (rulette instanceof TimeDrivenDerivationRulette);
                   mDefinition.getDerivationService().registerEvaluation(1);
		     Observation obs = rulette.trigger(getScriptingService(), getCanonicalFactory(),
					scheduledTime - mDefinition.getDerivationService().getTimeDrivenEvaluationDelay() );
		     if ( obs != null ) {
                           newNode.getObservations().add(obs);
                           if (node == null)
                               node = newNode;
                           else
                               node.getChildren().add(newNode);
                       }
                }
                catch (TopologyObjectNotFoundException e) {
                	   
                    CAT.debug("The scoping object is gone, giving up triggering this derivation rulette", e);
                    rulette.disable("Scoping object is gone");                   
                }
                catch (OptionalDataMissingScriptServerException e) {
                    rulette.setError(e.toString());
                    CAT.debug("Don't have enough data to evaluate " + rulette, e);
                }
                catch (DerivationReturnTypeException e) {
                    rulette.setError(e.toString());
                    CAT.logOnce("wrongTypeOfDerivationExpression", new Object[] { this }, e);
                }
                catch (Throwable t) {
                    rulette.setError(t.toString());
                    CAT.logOnce("unableToEvaluateDerivation", new Object[] { this }, t);
                }    
            }
        

            if (node != null) {
                // publish calculated values to the data service
                getDataService().publish(node);
            }
        }
        finally {
            // Released in finally, so the session ends even if publishing throws.
            sLogOncePolicy.releaseLoggingSession();
        }
    }

    /**
     * Unschedules if registered, then registers again only while the calculation has no error; an
     * unschedule failure is logged and leaves mScheduled true.
     */
    protected synchronized void rescheduleEvaluation() throws DerivationDefinitionException {
    	if ( mScheduled ) {
    	    try {
                mDefinition.getDerivationService().getScheduler().unschedule(this);
                mScheduled = false;
            }
            catch ( InternalSchedulerException e ) {
                CAT.debug("Can't unschedule Derivation " + this, e);
            }
        }
        if ( !hasError() ) {
            scheduleEvaluation();
        }
    }

    private synchronized void scheduleEvaluation() throws DerivationDefinitionException  {
	
        try {
			// Data driven calculations, and schedule driven ones without a schedule, are not
			// registered and mScheduled stays false.
			if (getRulettes().size() > 0) {// only schedule when there is at least one rulette.
			    if( mTriggerType == Rule.TriggerType.TIME_DRIVEN )  {
			          // Passes the evaluation delay and the firing interval, so time driven runs
			          // carry the same delay that execute subtracts from the scheduled time.
			          mDefinition.getDerivationService().getScheduler().schedule(this, 0 + mDefinition.getDerivationService().getTimeDrivenEvaluationDelay(), getFiringInterval());
			          mScheduled = true;
			    }
			    else if ( mTriggerType == Rule.TriggerType.SCHEDULE_DRIVEN && mTriggeringSchedule !=null) {
			        // Wraps the triggering schedule in an OffsetSchedule using the same delay,
			        // together with the configured trigger timing.
			        mDefinition.getDerivationService().getScheduler().schedule(this, new OffsetSchedule(
			                    mTriggeringSchedule, mDefinition.getDerivationService().getTimeDrivenEvaluationDelay() ), mScheduleTriggerTiming);
			        mScheduled = true;
			    }
			}
         }
         catch (ScheduleWontTriggerException e) {
        	// This doesn't count as an error, therefore it will not mark the model as failed.
        	CAT.ignoreException("logged without stack trace", e);
        	// mScheduled stays false, so a later sync or reschedule tries to register again.
        	CAT.log("scheduleWontTrigger", toString());
         }
         catch (InternalSchedulerException e) {
        	// Any other scheduler failure reaches the caller as a DerivationDefinitionException.
        	throw new DerivationDefinitionException("Fail to schedule evaluation: " + e.getMessage(), e);
         }
    }
    
    /**
     * Unschedules even when mScheduled is false and then drops the schedule. After that
     * scheduleEvaluation skips registration, and diagnosticSnapshot reports the missing schedule.
     */
    protected synchronized void removeTriggeringSchedule() {
	
	assert mTriggerType == Rule.TriggerType.SCHEDULE_DRIVEN;
	try {
	    mDefinition.getDerivationService().getScheduler().unschedule(this);
	    mScheduled = false;
	}
	catch (InternalSchedulerException e) {
	    CAT.debug("Can't unschedule Derivation " + this, e);
	}
	mTriggeringSchedule = null;
    }

    @SuppressWarnings("rawtypes")
    public Collection<DerivationRulette> getRulettes() {
        // Reads the field once, so a concurrent stop cannot null it between the check and the
        // values call. The result is the live values view of that map, or a new empty list while
        // stopped.
        ConcurrentHashMap<String,DerivationRulette> rulettes = mDerivationRulettes;
    	return rulettes == null ? new ArrayList<DerivationRulette>(0) : rulettes.values();
    }
    
    private TopologyServiceMBean getTopologyService() {
        return mDefinition.getDerivationService().getTopologyServiceMBean();
    }
    
    private ScriptingServiceMBean getScriptingService() {
        return mDefinition.getDerivationService().getScriptingServiceMBean();
    }
    
    private DataServiceMBean getDataService() {
        return mDefinition.getDerivationService().getDataServiceMBean();        
    }
    
    private CanonicalFactory getCanonicalFactory() {
        return mDefinition.getDerivationService().getCanonicalFactoryServiceMBean();
    }
    
    private static Principal getPrinciple() {
       return RuleServicePrincipal.getInstance();
    }

    /**
     * Sets the derivation definition that owns this calculation.
     * @param definition
     */
    public void setDerivationDefinition(ComplexDerivationDefinition definition) {
	mDefinition = definition;
    }
    
    /**
     * Query the query service and verify that the parameters are valid.
     */
    public void validate(DerivationService derivationService) throws DerivationDefinitionException {

	// Time driven mode needs a positive interval; 0 or -1000 fails here before the query is
	// touched.
	if (getTriggerType() == Rule.TriggerType.TIME_DRIVEN && getFiringInterval() <= 0)
	    throw  new DerivationDefinitionException("Firing interval must be greater than 0 for time driven derivations for " + this);
	
        QueryServiceMBean queryService = derivationService.getQueryServiceMBean();
	
        try {
	    // Requires mDefinition to be set; its unit is read first for the metric check below.
	    Unit unit = mDefinition.getUnit();
	    TopologyType type = queryService.getScopingTopologyObjectType(mDomainQuery);
	    TopologyProperty prop = (TopologyProperty) type.findProperty(mDefinition.getPropertyName());
	    // A property that does not exist yet passes, since start adds it.
	    if (prop == null)
		return;
	    // An existing property must have exactly the same value type name, and for Metric values
	    // the definition's unit must convert to the property's unit.
	    if (!prop.getType().getName().equals(mDefinition.getValueType()) )
		throw  new DerivationDefinitionException("Value type incompatible with existing property for " + this);
	    if( mDefinition.getValueType().equals("Metric") && ! unit.canConvertTo(Unit.getUnit(prop.getUnitName())) )
		throw  new DerivationDefinitionException("Unit type incompatible with existing property for " + this);
	}
       catch ( QueryVerificationException qve ) {
         throw new DerivationDefinitionException("Domain query is invalid for " + this,  qve);
         }
       catch ( RuntimeException e ) {
      		throw new DerivationDefinitionException("Encountered runtime error for " + this, e);
      	}
    }
     
    /**
     * Boxed special values. Double.equals treats NaN as equal to NaN, unlike ==, so these compare
     * reliably against the boxed result below.
     */
    private static final Double sdNaN = new Double(Double.NaN);
    private static final Double sdInfNeg = new Double(Double.NEGATIVE_INFINITY);
    private static final Double sdInfPos = new Double(Double.POSITIVE_INFINITY);
    
    /**
     * Runs the compiled expression for one scoping object at the given timestamp, with the
     * derivation and this calculation as variables. Non-metric derivations return the raw value,
     * including null.
     */
    public Object evaluateExpression(CanonicalFactory canonicalFactory, ScriptingServiceMBean scriptingService, String scopingTopologyObjectId, double metricScale, long timestamp )
	throws ScriptException, DerivationReturnTypeException {
    
	// Read once into a local, so a concurrent stop cannot null it between the check and the call.
	Expression expression = mExpression;
	if ( expression == null )  // don't evaluate if this derivation has been stopped
	    return null;
	
        Object value = expression.evaluate( scopingTopologyObjectId , timestamp, getVariables() );
	// For metric derivations a MetricSummary is scaled, a finite Number is wrapped and scaled, and
	// NaN or an infinite number gives null. An Integer 4 becomes a summary of 4.0 scaled by
	// metricScale, 0.0/0.0 gives null, and any other type, such as a String, raises
	// DerivationReturnTypeException.
	if ( value != null && mDefinition.isMetricDerivation() ) {
		if ( value instanceof MetricSummary )
			return ((MetricSummary)value).scale(metricScale);
		else if ( value instanceof Number ) { // note that we will always wrap a (non-MetricSummary) Number object in a MetricSummary object
			double d = ((Number)value).doubleValue();
			Double dValue = new Double(d);
			if ( ! dValue.equals(sdNaN) && ! dValue.equals(sdInfNeg) && ! dValue.equals(sdInfPos) )
			    return canonicalFactory.createMetricSummary(d).scale(metricScale);
			return null;
		}
		else
			throw new DerivationReturnTypeException("Expression evaluates to non-numerical type");
	}
	return value;
    }
    
    private Map<VariableName, Object> getVariables() {
	// A new map on every call, with the owning definition under derivation and this calculation
	// under derivation_calculation.
	Map<VariableName, Object> variables = new HashMap<VariableName,Object>(4);
	variables.put( new VariableName(VARIABLE_DERIVATION), (Object) getDerivationDefinition() );
	variables.put( new VariableName(VARIABLE_DERIVATION_CALCULATION), (Object) this );
	return variables;
    }

    /**
     * Gives every current rulette the same message; nothing happens while stopped.
     */
    public void setRuletteError(String error) {
	if (mDerivationRulettes != null) {
	    for (DerivationRulette rulette : mDerivationRulettes.values()) {
		rulette.setError(error);
	    }
	}
    }

    public Expression getExpression() {
        return mExpression;
    }

    /**
     * Started means start compiled the expression and stop has not cleared it yet; rulettes may
     * still be absent.
     */
    public boolean isStarted() {
        return mExpression != null;
    }
    
    /**
     * Writes a readable report: a header with query, expression and trigger details, then one
     * block per rulette, then an overall status line.
     */
    public void diagnosticSnapshot(PrintStream os) {
	int errorRuletteNumber = 0;
	int ruletteNumber = 0;
	
	os.print("DerivatioCalculation for ");
	os.print(getDomainQuery());
	os.print(" calculated by ");
	os.println(getExpressionText());
	
	if (getTriggerType() == Rule.TriggerType.TIME_DRIVEN) {
	    os.print("\t"+getTriggerTypeString()+"(");
	    os.print(getFiringInterval() + " ms)");
	    os.print(mTriggerWithoutData ? " Trigger without data" : " no trigger without data");
	}
	else if (getTriggerType() == Rule.TriggerType.SCHEDULE_DRIVEN) {
	    os.print("\t"+getTriggerTypeString()+"(");
	    os.print(mTriggeringSchedule+" ");
	    os.print(getScheduleTriggerTimingString() + ")");
	    os.print(mTriggerWithoutData ? " Trigger without data" : " no trigger without data");
	}
	else {
	    os.print("\t"+getTriggerTypeString());
	}
	
	os.print(" with ");
	
	Collection<DerivationRulette> rulettes = getRulettes();
	if (rulettes.size() > 0) {
	    ruletteNumber = rulettes.size();
	    os.print(ruletteNumber + " derivation rulettes\n");
	    for (DerivationRulette rulette : rulettes) {
		os.print("\t\tDerivationRulette for ");
		os.print(rulette.getScopingTopologyObjectId());
		os.print(": ");
		// A disabled rulette is reported as disabled even if it also holds an error, and both
		// cases count toward the error total.
		if (!rulette.isEnabled()) {
		    os.print("cannot evaluate, disabled\n");
		    os.print("\t\t\tReason: ");
		    os.print(rulette.getDisableReason()+"\n");
		    errorRuletteNumber++;
		}
		else if (rulette.hasError()) {
		    os.print("had error during last evaluation\n");
		    os.print("\t\t\tError message: ");
		    os.print(rulette.getErrorMessage()+"\n");
		    errorRuletteNumber++;
		}
		else  {
		    os.print("normal\n");
		    os.print("\t\t\tLast evaluation result: ");
		    os.print(rulette.getLastResult() +"\n");
		}
		
		os.print("\t\t\tEvaluated " + rulette.getNumHit());
		os.print (" times since ");
		os.print(new Date(rulette.getResetTime())+"\n");
		os.print("\t\t\tLast evaluted at ");
		os.print(new Date(rulette.getLastHitTime())+"\n");
	    }
	}
	else {
	    os.print(ruletteNumber + "no derivation rulettes\n");
	}

	// The status line takes the first match in this order: calculation error, not started,
	// schedule driven without a schedule, failing rulettes, normal. With 3 rulettes of which one
	// is disabled and one has an error, it prints 2 out of 3.
	if (hasError()) {
	    os.print(mErrorMessage);
	}
	else if (!isStarted()) {
	    os.print("not started");
	}
	else if (mTriggerType == Rule.TriggerType.SCHEDULE_DRIVEN && mTriggeringSchedule == null) { 
	    os.print("\nCannot evaluate: no triggering schedule");
	}
	else if (errorRuletteNumber > 0) {
	    os.print(errorRuletteNumber + " out of " + ruletteNumber);
	    os.print(" derivation rulettes cannot be evaluated.");
	}
	else {
	    os.print("normal");
	}

	os.println();
    }
    /**
     * Factory JiBX calls to create an instance before unmarshalling.
     */
    public static DerivationCalculation JiBX_MonitoringPolicies_newinstance_1_0(UnmarshallingContext ctx) throws JiBXException {
      return new DerivationCalculation();
    }

    /**
     * Reads attributes straight into fields, bypassing the managed check. A missing
     * firing-interval gives 0, a missing trigger-without-data gives true and a missing
     * schedule-trigger-timing gives TRIGGER_ENTER, and a parse failure is rethrown with the
     * document position.
     */
    public final DerivationCalculation JiBX_MonitoringPolicies_unmarshalAttr_1_0(UnmarshallingContext ctx) throws JiBXException {
      try {
        ctx.pushTrackedObject(this);
        {
    
          this.mDescription=ctx.attributeText(null, "description",null);
    
          this.mDomainQuery=ctx.attributeText(null, "domain-query",null);
    
          // Trigger text goes through EnumType, which marshalAttr also uses for the reverse
          // direction.
          this.mTriggerType=EnumType.deserializeTriggerType(ctx.attributeText(null, "trigger",null));
    
          this.mFiringInterval=ctx.attributeLong(null, "firing-interval",0L);
    
          this.setTriggerWithoutDataString(ctx.attributeText(null, "trigger-without-data","true"));
    
          this.setScheduleTriggerTimingString(ctx.attributeText(null, "schedule-trigger-timing",null));
    
        }
        ctx.popObject();
      }
      catch(UnrecoverableException e) {
        throw new JiBXException("Error while unmarshalling ".concat(ctx.buildPositionString()),e);
      }
      return this;
    }

    /**
     * Reads the expression from the text content, then the nested schedule element only if one is
     * present; otherwise the schedule becomes null.
     */
    public final DerivationCalculation JiBX_MonitoringPolicies_unmarshal_1_0(UnmarshallingContext ctx) throws JiBXException {
      ctx.pushObject(this);
      {
    
        this.mExpressionText=ctx.parseContentText();
    
        this.mTriggeringSchedule=(((IUnmarshallingContext) ctx).getUnmarshaller(66).isPresent(ctx))?(Schedule)((IUnmarshallingContext) ctx).getUnmarshaller(66).unmarshal(this.mTriggeringSchedule, ctx):null;
    
      }
      ctx.popObject();
      return this;
    }

    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
      // Dispatches to the unmarshaller at index 93, the same index JiBX_getIndex returns.
      ctx.getUnmarshaller(93).unmarshal(this,ctx);
    }

    /**
     * Attributes are left out when a reader would restore them anyway: null strings, a zero firing
     * interval and a true trigger-without-data flag are skipped, and the timing appears only in
     * schedule driven mode.
     */
    public final void JiBX_MonitoringPolicies_marshalAttr_1_0(MarshallingContext ctx) throws JiBXException {
      ctx.pushObject(this);
      MarshallingContext context = ctx;
      if (this.mDescription != null) {
        context = context.attribute(0, "description", this.mDescription);
      }
      if (this.mDomainQuery != null) {
        context = context.attribute(0, "domain-query", this.mDomainQuery);
      }
      if (this.mTriggerType != null) {
        context = context.attribute(0, "trigger", EnumType.serializeEnum(this.mTriggerType));
      }
      if (this.mFiringInterval != 0L) {
        context = context.attribute(0, "firing-interval", Utility.serializeLong(this.mFiringInterval));
      }
      if (getTriggerWithoutDataString() != null) {
        String triggerWithoutDataString = getTriggerWithoutDataString();
        if (!Utility.isEqual(triggerWithoutDataString, "true")) {
          context = context.attribute(0, "trigger-without-data", triggerWithoutDataString);
        }
      }
      if (getScheduleTriggerTimingString() != null) {
        context.attribute(0, "schedule-trigger-timing", getScheduleTriggerTimingString());
      }
      ctx.popObject();
    }

    /**
     * The expression is written as CDATA, so characters such as < and & in scripts need no
     * escaping; it is followed by the schedule element when one is set.
     */
    public final void JiBX_MonitoringPolicies_marshal_1_0(MarshallingContext ctx) throws JiBXException {
      ctx.pushObject(this);
      if (this.mExpressionText != null) {
        try { ctx.writeCData(this.mExpressionText); } catch (java.io.IOException e) { throw new org.jibx.runtime.JiBXException("Error writing text content", e); }
      }
      {
        if(this.mTriggeringSchedule != null)
        {
          ((IAbstractMarshaller) ((IMarshallingContext) ctx).getMarshaller(66, "com.raldaro.nitro.service.schedule.Schedule")).baseMarshal(this.mTriggeringSchedule,ctx);
        }
      }
      ctx.popObject();
    }

    /**
     * Uses the same index 93 as unmarshal and JiBX_getIndex.
     */
    public void marshal(IMarshallingContext ctx) throws JiBXException {
      ctx.getMarshaller(93, "com.raldaro.nitro.service.derivation.DerivationCalculation").marshal(this,ctx);
    }

    public int JiBX_getIndex() { return 93; }
}
