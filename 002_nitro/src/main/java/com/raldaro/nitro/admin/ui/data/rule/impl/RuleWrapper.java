package com.raldaro.nitro.admin.ui.data.rule.impl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.data.common.TimeLengthHelper;
import com.raldaro.nitro.admin.ui.data.common.Utility;
import com.raldaro.nitro.admin.ui.data.registry.impl.RegistryVariableInfoWrapper;
import com.raldaro.nitro.admin.ui.data.rule.SeverityWrapper;
import com.raldaro.nitro.admin.ui.state.rule.RuleState;
import com.raldaro.nitro.admin.ui.xwork.action.rule.RuleActionConstants;
import com.raldaro.nitro.service.rule.rule.Severity;
import com.raldaro.nitro.service.sl.interfaces.rule.ActionMapping;
import com.raldaro.nitro.service.sl.interfaces.rule.ConditionalSeverity;
import com.raldaro.nitro.service.sl.interfaces.rule.Expression;
import com.raldaro.nitro.service.sl.interfaces.rule.FiringFilter;
import com.raldaro.nitro.service.sl.interfaces.rule.HitRateFiringFilter;
import com.raldaro.nitro.service.sl.interfaces.rule.InstantiationDelayFiringFilter;
import com.raldaro.nitro.service.sl.interfaces.rule.Message;
import com.raldaro.nitro.service.sl.interfaces.rule.RegistryValueReference;
import com.raldaro.nitro.service.sl.interfaces.rule.Rule;
import com.raldaro.nitro.service.sl.interfaces.rule.RuleService;
import com.raldaro.nitro.service.sl.interfaces.rule.SeverityFamilyRule;
import com.raldaro.nitro.service.sl.interfaces.rule.SimpleRule;
import com.raldaro.nitro.service.sl.interfaces.rule.UnconditionalSeverity;
import com.raldaro.nitro.service.sl.interfaces.rule.Variable;
import com.raldaro.nitro.service.sl.interfaces.rule.VariableReference;
import com.raldaro.nitro.util.CollectionFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

/**
 * This helper represents the <code>Rule</code> object in the
 * UI.  <code>RuleWrapper</code> hold all the information related
 * to <code>Rule</code> and it's <code>Severity</code>. It holds information for all
 * severities and actions.
 */

public class RuleWrapper {
    /**
     * LOG object
     */
    private static final LogCategory CAT = LogCategory.getInstance(RuleWrapper.class);

    /**
     * whether the rule has no scoping query
     */
	private boolean mIsNoScope = false;
	
    private Locale mLocale;
    
    /**
     * if actions have been suspended
     */
    private boolean mIsActionSuspended ;

    /**
     * if rule has been suspended
     */
    private boolean mIsRuleSuspended ;

    /**
     * if rule is in blackout
     */
    private boolean mIsBlackout ;

    /**
     * is disabled
     */
    private boolean mIsDisabled ;
    
    /**
     * if rule is running
     */
    private boolean mIsRunning;
    
    /**
     * value of actions suspended till models action suspended
     */
    private String mActionSuspendedTill;

    /**
     * value of alarms suspended till models action suspended
     */
	private String mRuleSuspendedTill;
	
    /**
     * name of rule held in wrapper
     */
    private String mName;

    /**
     * help of rule held in wrapper
     */
    private String mHelp;

    /**
     * type of rule held in trigger
     */
    private String mTriggerType = "DATA_DRIVEN";

   
    /**
     * Triggering Event Name
     */
    private String mTriggerEventName;
    /**
     * holds firing interval
     */
    private TimeLengthHelper mTriggerFiringInterval;

    /**
     * triggering schedule id if rule is schedule driven
     */
    private String mTriggerScheduleId;

    /**
     * triggering schedule name if rule is schedule driven
     */
    private String mTriggerScheduleName;
    
    /**
     * whether rule is created with data or not
     */
    private boolean mIsTriggerWithoutData = false;
    
    /**
     * Type of rule wrapped
     */
    private int mRuleType = RuleActionConstants.RULE_SIMPLE;

    /**
     * comments about rule
     */
   private String mComments; 

    /**
     * domain query held in wrapper
     */
    private String mDomainQuery;

   /**
     * topology type held in wrapper
     */
    private String mTopologyType;

   /**
     * Device Group type held in wrapper
     */
    private String mDomainQueryTopologyType;

    /**
     * schedule selection helper for blackout schedules
     */
    private ScheduleSelectionHelper mBlackoutSchedules;
    /**
     * schedule selection helper for effective schedules
     */
    private ScheduleSelectionHelper mEffectiveSchedules;

    /**
     * holds new expression to be added to the rule
     */
    private ExpressionHelper mNewExpression = new ExpressionHelper();

    /**
     * list of rule level expressions 
     */
    private ArrayList<ExpressionHelper> mRuleLevelExpressions = new ArrayList<ExpressionHelper>();

    /**
     * list of rule level messages
     */
    private ArrayList<ExpressionHelper> mRuleLevelMessages = new ArrayList<ExpressionHelper>();
    
    /**
     * hash map of expressions (messages, expressions) keyed on name
     */
    private HashMap<String,ExpressionHelper> mAllExpressionsInRule;
    
    /**
     * selected expressions for deletion
     */
    private List<String> mSelectedExpressions;
    
    /**
     * holds fire prevention strategy for rule
     */
    private FirePreventionStrategyHelper mfirePrevention;

    /**
     * maps a severity level to its wrapper
     * (1 fire, -1 undefined, 0 normal, 2 warning, 3 critical, 4 fatal)
     */
    private HashMap<Integer,SeverityWrapper> mSeverities = new HashMap<Integer,SeverityWrapper>(4); 

    /**
     * Actual rule wrapped by this object
     */
    private Rule mRule;

    /**
     * flag indicated whether user has permission to read
     */
    private boolean mCanRead = false;
    
    /**
     * flag indicating whether user has permission to modify
     */
    private boolean mCanWrite = false;
    
    /**
     * flag indicating whether user has permission to run
     */ 
    private boolean mCanControl = false;

    /**
     * meta data from cartridge as a set
     */
    private TreeSet<String> mMetricsList = new TreeSet<String>();
    
    
    /**
     * meta data from cartridge as a topology properties set
     */
    private TreeSet<String> mTopologyProperties = new TreeSet<String>();

    /**
     * list of all schedules.  keyed on id, valued on name
     */
    private HashMap<String,String> mAllSchedules;

    /**
     * Whether or not the state of the rule in the UI
     * is valid.  e.g.  the rule is valid now, but if
     * we start to edit something and get an error,
     * then it isn't valid.  Default is false.  Use
     * mErrorMsg for more information on what the error is.
     * 
     * Based on mIsError, the state action plugin will
     * show the errored out version of the jsp.
     */
    private boolean mIsError;
    
    /**
     * Custom error message from the state.
     */
    private String mErrorMsg;

    /**
     * Flag to indicate the rule is schedule driven but has no schedule
     */
    private boolean mIsScheduleDrivenWithNoSchedule = false;

    public boolean isScheduleDrivenWithNoSchedule() {
		return mIsScheduleDrivenWithNoSchedule;
	}

	public void setScheduleDrivenWithNoSchedule(boolean aScheduleDrivenWithNoSchedule) {
		mIsScheduleDrivenWithNoSchedule = aScheduleDrivenWithNoSchedule;
	}
    /**
     * messages file for getting validation errors
     */
	private ResourceBundle messageBundle = ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.rule.RuleMessages");
    /**
     * Construct a new Rule from scratch
     * @param allSchedules All the schedules
     */
    public RuleWrapper(HashMap<String,String> allSchedules, Locale locale){
    		// The locale is set first because every severity helper below is built with
    		// getLocale().
    		setLocale(locale);
        initSchedules(allSchedules);

        mTriggerFiringInterval = new TimeLengthHelper();
        mSeverities.put(Severity.SEVERITY_FIRE, new SeverityRuleHelper(Severity.SEVERITY_FIRE, getLocale(), this));
        mSeverities.put(Severity.SEVERITY_UNDEFINED, new SeverityRuleHelper(Severity.SEVERITY_UNDEFINED, getLocale(), this));
        mSeverities.put(Severity.SEVERITY_NORMAL, new SeverityRuleHelper(Severity.SEVERITY_NORMAL, getLocale(), this));
        mSeverities.put(Severity.SEVERITY_WARNING, new SeverityRuleHelper(Severity.SEVERITY_WARNING, getLocale(), this));
        mSeverities.put(Severity.SEVERITY_FATAL, new SeverityRuleHelper(Severity.SEVERITY_FATAL, getLocale(), this));
        mSeverities.put(Severity.SEVERITY_CRITICAL, new SeverityRuleHelper(Severity.SEVERITY_CRITICAL, getLocale(), this));
        mfirePrevention = new FirePreventionStrategyHelper();
    }

    /**
     * Construct a new Rule from parameters passed in
     * @param allSchedules All the schedules
     * @param metricsList List of Metrics
     * @param rule Rule to wrap
     */
    public RuleWrapper(HashMap<String,String> allSchedules, TreeSet<String> metricsList, Set<String> topologyProperties, Rule rule, Locale locale){
    		setLocale(locale);
        initSchedules(allSchedules);

        ruleInit(metricsList,topologyProperties, rule);
    }

    /**
     * Returns whether or not the state of the
     * rule for the UI is valid or not.
     */
    public boolean isError() {
    	// A schedule driven rule with no schedule always reports an error, even after clearError,
    	// and without setting an error message.
    	if (isScheduleDrivenWithNoSchedule()) return true;
        return this.mIsError;
    }
    
    /**
     * Returns a custom error message if it exists.
     * @return <code>String</code> representing an error message.  Null if the
     * UI is in a valid state.
     */
    public String getErrorMessage() {
        return this.mErrorMsg;
    }
    
    /**
     * Clears the error flags to return to a valid
     * UI state.
     */
    public void clearError() {
        this.mIsError = false;
        this.mErrorMsg = null;
    }
    
    /**
     * Sets the UI error message and flag as an error state.
     * @param msg
     */
    public void setErrorMsg(String msg) {
        // A null message clears the error instead of setting it.
        if (msg == null) {
            this.clearError();
        } else {
            this.mErrorMsg = msg;
            this.mIsError = true;
        }
    }
    
    /**
     * Sets the contained registry variables in all data severities
     * @param varList
     */
    public void setRegistryVariables(Set<RegistryVariableInfoWrapper> varList) {
    	// Only levels 1, 2, 3 and 4 get the list; normal and undefined are skipped.
    	for (SeverityWrapper hp: mSeverities.values()){
    			if (hp.getSeverityLevel() == Severity.SEVERITY_CRITICAL || hp.getSeverityLevel() == Severity.SEVERITY_FATAL
    					|| hp.getSeverityLevel() == Severity.SEVERITY_FIRE || hp.getSeverityLevel() == Severity.SEVERITY_WARNING){
    				((SeverityRuleHelper) hp).getConditionHelper().setVariableList(varList);
    			}
    	}
    }
    
    /**
     * Replaces the held metrics and topology properties
     * @param metricsList
     */
    public void setTopologyAndMetrics(TreeSet<String> metricsList, Set<String> topologyProperties){
        // Copies the contents into the held sets, so both arguments must be non-null.
        mMetricsList.clear();
        mMetricsList.addAll(metricsList);
        mTopologyProperties.clear();
        mTopologyProperties.addAll(topologyProperties);
    }
    /**
     * Sets the configuration for this rule.  
     * @param rwc Array with read, write control
     */
    public void setPermissions(boolean[] rwc){
        // The array must hold at least three entries in read, write, control order.
        mCanRead = rwc[0];
        mCanWrite = rwc[1];
        mCanControl = rwc[2];
    }     

    public void setIsRunningInfo(boolean iR){
    	this.mIsRunning = iR;
    	// The blackout flag is only refreshed while the rule is running, so a stopped rule keeps
    	// its last value.
    	if (mIsRunning){
    		mIsBlackout = mRule.isBlackedOut();
    	}
    }
    
    /**
     * Initialize control proxy from rule passed in
     * @param metricsList Metrics associated with rule
     * @param myRule Rule to initialize from
     */
    private void ruleInit(TreeSet<String> metricsList, Set<String> topologyProperties, Rule myRule){
        // mRule must be assigned before setIsRunningInfo, which reads the blackout flag from it
        // when the rule is running.
        mRule = myRule;
        setIsRunningInfo(myRule.isRunning());
        mIsDisabled = myRule.isSuspended();
        // The trigger without data flag is only taken from non data driven rules; data driven ones
        // keep the default false.
        if(!mRule.isDataDriven()) {
        	setIsTriggerWithoutData(myRule.isTriggerWithoutData());
        }
        setTopologyAndMetrics(metricsList,topologyProperties);
        // Only a simple rule with a null or blank scoping query is marked as having no scope,
        // which later makes updateDomainQuery store null.
        if (mRule.isSimple() && (mRule.getScopingQuery() == null || mRule.getScopingQuery().trim().equals(""))){
        	setIsNoScope(true);
        }
        setName(mRule.getName());
        setComments(mRule.getComments());
        setHelp(mRule.getHelp());
        setDomainQuery(mRule.getScopingQuery());
        if(mRule.isDataDriven()){
            setTriggerType("DATA_DRIVEN");
        }else if(mRule.isTimeDriven()){
            setTriggerType("TIME_DRIVEN");
        }else if (mRule.isEventDriven()){
        	setTriggerType("EVENT_DRIVEN");
        	setEventName(mRule.getTriggeringEventName());
        }else if (mRule.isScheduleDriven()){
        	setTriggerType("SCHEDULE_DRIVEN");
        	setTriggerScheduleId(mRule.getTriggeringScheduleId());
        	// The name is looked up again here although setTriggerScheduleId already did the same
        	// lookup; an id missing from the map gives a null name, shown as "".
        	mTriggerScheduleName = mAllSchedules.get(mRule.getTriggeringScheduleId());
        }       	

        // mBlackoutSchedules and mEffectiveSchedules are created by initSchedules, so the
        // constructor must call it before this method.
        mBlackoutSchedules.setAdded(mRule.getBlackOutScheduleIds());
        mEffectiveSchedules.setAdded(mRule.getEffectiveScheduleIds());
        mTriggerFiringInterval = new TimeLengthHelper(mRule.getFiringInterval());
        // Must run after mRule is set because it reads the rule's expressions, messages and
        // predefined variable names.
        updateRuleLevelExpressionModel();
        mfirePrevention = new FirePreventionStrategyHelper(mRule.getFiringFilters());

       mIsActionSuspended= mRule.isActionsSuspended();
       mIsRuleSuspended = mRule.isAlarmsSuspended();
       
       // The until dates are formatted only when the matching suspension flag is set; otherwise
       // the getters return "".
       if (mIsActionSuspended){
       	mActionSuspendedTill = RuleActionConstants.getDateFormatter(getLocale()).format(mRule.getActionsSuspendedTill());
       }
       if (mIsRuleSuspended){
			mRuleSuspendedTill = RuleActionConstants.getDateFormatter(getLocale()).format(mRule.getAlarmsSuspendedTill());
       }
       // A simple rule uses only levels 1 and -1, and any other rule is cast to SeverityFamilyRule
       // using levels 0, -1, 2, 3 and 4. Helpers built by the constructor for the other levels are
       // not replaced.
       if (mRule instanceof SimpleRule){
        	mRuleType = RuleActionConstants.RULE_SIMPLE;
        	ConditionalSeverity fireSeverity = null;
        	// A getter that throws is logged and handled like a missing severity, so a rule with
        	// any severity absent still gets one.
        	try {
        		fireSeverity = ((SimpleRule) mRule).getFire();
        	} catch (Throwable e){
        		CAT.debug("RuleWrapper: no fire severity.",e);
        	}
        	if (fireSeverity == null){
        		// A missing fire severity is created with an empty condition and attached to the
        		// rule, so level 1 always wraps a real severity.
        		fireSeverity = ((SimpleRule) mRule).createFireSeverity();
        		fireSeverity.setCondition("");
            	((SimpleRule)mRule).setFire(fireSeverity);	
        	}
            mSeverities.put(Severity.SEVERITY_FIRE,new SeverityRuleHelper(Severity.SEVERITY_FIRE, fireSeverity, getLocale(), this)); 
            UnconditionalSeverity undefinedSeverity = null;
            try{
            	undefinedSeverity = ((SimpleRule)mRule).getUndefined();
            } catch (Throwable e){
            	CAT.debug("RuleWrapper: no undefined severity.", e);
            }
            if (undefinedSeverity == null){
            	undefinedSeverity = ((SimpleRule)mRule).createUndefinedSeverity();
            	// A created undefined severity starts disabled, so a rule that had none does not
            	// begin reporting it.
            	undefinedSeverity.setDisabled(true);
            	((SimpleRule)mRule).setUndefined(undefinedSeverity);
            }
           mSeverities.put(Severity.SEVERITY_UNDEFINED, new SeverityRuleHelper(Severity.SEVERITY_UNDEFINED, undefinedSeverity, getLocale(), this));
        }
        else {
        	mRuleType = RuleActionConstants.RULE_SEVERITY_FAMILY;
        	UnconditionalSeverity tmpSev = null;
        	try {
        		tmpSev = ((SeverityFamilyRule) mRule).getNormal();
        	} catch (Throwable e){
        		CAT.debug("RuleWrapper: no normal severity.", e);
        	}
        	if (tmpSev == null){
        		// A created normal severity is not disabled, unlike the created undefined,
        		// warning, critical and fatal ones.
        		tmpSev = ((SeverityFamilyRule) mRule).createNormalSeverity();
            	((SeverityFamilyRule) mRule).setNormal(tmpSev);
        	}
        	mSeverities.put(Severity.SEVERITY_NORMAL, new SeverityRuleHelper(Severity.SEVERITY_NORMAL, tmpSev, getLocale(), this));

        	tmpSev = null;
        	try {
        		tmpSev = ((SeverityFamilyRule) mRule).getUndefined();
        	} catch (Throwable e){
        		CAT.debug("RuleWrapper: no undefined severity.",e);
        	}

        	if (tmpSev == null){
        		tmpSev = ((SeverityFamilyRule) mRule).createUndefinedSeverity();
        		tmpSev.setDisabled(true);
                ((SeverityFamilyRule) mRule).setUndefined(tmpSev);
        	}
        	mSeverities.put(Severity.SEVERITY_UNDEFINED, new SeverityRuleHelper(Severity.SEVERITY_UNDEFINED, tmpSev, getLocale(), this));
        	tmpSev = null;
        	try {
        		tmpSev = ((SeverityFamilyRule) mRule).getWarning();
        	} catch (Throwable e){
        		CAT.debug("RuleWrapper: no warning severity.",e);
        	}

        	// Created warning, critical and fatal severities are disabled and given an empty
        	// condition, which getHasWarning, getHasCritical and getHasFatal read as absent.
        	if (tmpSev == null){
        		tmpSev = ((SeverityFamilyRule) mRule).createWarningSeverity();
        		tmpSev.setDisabled(true);
        		((ConditionalSeverity) tmpSev).setCondition("");
        		((SeverityFamilyRule) mRule).setWarning((ConditionalSeverity) tmpSev);
        	
        	}
        	mSeverities.put(Severity.SEVERITY_WARNING, new SeverityRuleHelper(Severity.SEVERITY_WARNING,tmpSev , getLocale(), this));
        	tmpSev = null;
        	try {
        		tmpSev = ((SeverityFamilyRule) mRule).getCritical();
        	} catch (Throwable e){
        		CAT.debug("RuleWrapper: no critical severity.",e);
        	}

        	if (tmpSev == null){
        		tmpSev = ((SeverityFamilyRule) mRule).createCriticalSeverity();
        		tmpSev.setDisabled(true);
                ((ConditionalSeverity) tmpSev).setCondition("");
                ((SeverityFamilyRule) mRule).setCritical((ConditionalSeverity) tmpSev);
        	}
        	mSeverities.put(Severity.SEVERITY_CRITICAL, new SeverityRuleHelper(Severity.SEVERITY_CRITICAL, tmpSev, getLocale(), this));

        	tmpSev = null;
        	try {
        		tmpSev = ((SeverityFamilyRule) mRule).getFatal();
        	} catch (Throwable e){
        		CAT.debug("RuleWrapper: no fatal severity.",e);
        	}

        	if (tmpSev == null){
        		tmpSev = ((SeverityFamilyRule) mRule).createFatalSeverity();
        		tmpSev.setDisabled(true);
                ((ConditionalSeverity) tmpSev).setCondition("");
                ((SeverityFamilyRule) mRule).setFatal((ConditionalSeverity) tmpSev);
        	}
        	mSeverities.put(Severity.SEVERITY_FATAL, new SeverityRuleHelper(Severity.SEVERITY_FATAL, tmpSev, getLocale(), this));
        }
    }
    
    /**
     * Attaches a rule only once. If pushing the wrapper's trigger and scope fails, the rule is
     * detached again so mRule stays null and a later call can retry.
     */
    public void setRule(Rule rule) throws Throwable {
    	if (mRule == null){
    		mRule = rule;
    		if(!updateDomainQuery()) {
    			this.mRule = null;
    			throw new Throwable("problem updating the rule");
    		}  
    	} else {
    		throw new Throwable("rule already exists");
    	}
    }
    
    /**
     * Replaces any held rule, pushes the wrapper's scope and trigger into it, then gives it fresh
     * severities and points the existing level helpers at them. A failed push leaves mRule null.
     */
    public void setRuleForCreate(Rule rule) throws Throwable {
    	this.mRule = rule;
        if(!updateDomainQuery()) {
        	this.mRule = null;
        	throw new Throwable("problem updating the rule");
        }  
        // The existing helpers are reused, so this relies on the no-rule constructor having put
        // entries for levels 1, -1, 0, 2, 3 and 4.
        if (rule instanceof SimpleRule){
        	ConditionalSeverity fireSeverity = ((SimpleRule)rule).createFireSeverity();
        	fireSeverity.setCondition("");
        	((SimpleRule)rule).setFire(fireSeverity);
        	mSeverities.get(Severity.SEVERITY_FIRE).setSeverity(fireSeverity);
        	UnconditionalSeverity undefinedSeverity = ((SimpleRule)rule).createUndefinedSeverity();
        	((SimpleRule)rule).setUndefined(undefinedSeverity);
        	mSeverities.get(Severity.SEVERITY_UNDEFINED).setSeverity(undefinedSeverity);
        } else {	
        	UnconditionalSeverity normalSeverity = ((SeverityFamilyRule)rule).createNormalSeverity();
        	((SeverityFamilyRule) rule).setNormal(normalSeverity);
        	mSeverities.get(Severity.SEVERITY_NORMAL).setSeverity(normalSeverity);
        	UnconditionalSeverity undefinedSeverity = ((SeverityFamilyRule)rule).createUndefinedSeverity();
        	((SeverityFamilyRule) rule).setUndefined(undefinedSeverity);
        	mSeverities.get(Severity.SEVERITY_UNDEFINED).setSeverity(undefinedSeverity);
        	ConditionalSeverity warningSeverity = ((SeverityFamilyRule)rule).createWarningSeverity();
        	warningSeverity.setCondition("");
        	((SeverityFamilyRule) rule).setWarning(warningSeverity);
        	mSeverities.get(Severity.SEVERITY_WARNING).setSeverity(warningSeverity);
        	ConditionalSeverity criticalSeverity = ((SeverityFamilyRule)rule).createCriticalSeverity();
        	criticalSeverity.setCondition("");
        	((SeverityFamilyRule) rule).setCritical(criticalSeverity);
        	mSeverities.get(Severity.SEVERITY_CRITICAL).setSeverity(criticalSeverity);
        	ConditionalSeverity fatalSeverity = ((SeverityFamilyRule)rule).createFatalSeverity();
        	fatalSeverity.setCondition("");
        	((SeverityFamilyRule) rule).setFatal(fatalSeverity);
        	mSeverities.get(Severity.SEVERITY_FATAL).setSeverity(fatalSeverity);
        } 
        // The selection helpers are refreshed from the new rule so they show its schedule ids
        // instead of an earlier rule's.
        mBlackoutSchedules.setAdded(rule.getBlackOutScheduleIds());
        mEffectiveSchedules.setAdded(rule.getEffectiveScheduleIds());        
    }
  
    
    /**
     * Copies the schedule selections into the rule. Any exception, including a null rule, is
     * logged and reported as false.
     */
    public boolean updateSchedules(){
    	try {
        		Set<String> effectiveSet = mEffectiveSchedules.getListAdded();
        		Set<String> blackoutSet = mBlackoutSchedules.getListAdded();
        		this.mRule.setEffectiveScheduleIds(effectiveSet);
        		this.mRule.setBlackOutScheduleIds(blackoutSet);
        		return true;
        } catch (Exception e){
        	CAT.debug("RuleWrapper.updateSchedules threw exception",e);
        	return false;
        }
    }
    /**
     * Check if the name matches one of the rule's predefined variable names
     *
     * @param originalVarName
     * @return true if the name is a predefined variable name
     */
    
    private boolean isSameAsSystemVar(String originalVarName){
		if (originalVarName == null){
			return false;
		}
		for (String pVar: mRule.getPreDefinedVariableNames()){
			if (pVar != null && pVar.equals(originalVarName)){
				return true;
			}
		}
		return false;
    }
    
    /**
     * Rebuilds both rule level lists from mAllExpressionsInRule and recomputes each entry's
     * predefined variable flag, then lets the severity helpers do the same. The lists follow
     * HashMap order, not rule order.
     */
    public void updateIsSameAsSystemVarList(){
    	if (this.mAllExpressionsInRule != null){
    		if (mRuleLevelExpressions == null){
    			this.mRuleLevelExpressions = new ArrayList<ExpressionHelper>();
    		} else {
    			this.mRuleLevelExpressions.clear();
    		}
    		if (mRuleLevelMessages == null){
    			this.mRuleLevelMessages = new ArrayList<ExpressionHelper>();
    		} else {
    			this.mRuleLevelMessages.clear();
    		}
    		for (String eName: this.mAllExpressionsInRule.keySet()){
    			ExpressionHelper  eh  = mAllExpressionsInRule.get(eName);
    			eh.setSameAsSystemVar(this.isSameAsSystemVar(eName));
    			// Putting back under the same key does not change the map's structure, so this is
    			// allowed inside the key set loop.
    			mAllExpressionsInRule.put(eName,eh);
    			if (eh.getExpressionType() == RuleActionConstants.EXPRESSION_EXPRESSION){
    				mRuleLevelExpressions.add(eh);
    			} else if (eh.getExpressionType() == RuleActionConstants.EXPRESSION_MESSAGE){
    				mRuleLevelMessages.add(eh);
    			}
    		}
    	}
    	// Only levels 4, 3, 2 and 0 are refreshed; the fire and undefined helpers are skipped, and
    	// a missing level is ignored.
    	SeverityRuleHelper mHelper = (SeverityRuleHelper) this.mSeverities.get(Severity.SEVERITY_FATAL);
    	if (mHelper != null) { mHelper.updateIsSameAsSystemVarList(); }
    	mHelper = (SeverityRuleHelper) this.mSeverities.get(Severity.SEVERITY_CRITICAL);
    	if (mHelper != null) { mHelper.updateIsSameAsSystemVarList(); }
    	mHelper = (SeverityRuleHelper) this.mSeverities.get(Severity.SEVERITY_WARNING);
    	if (mHelper != null) { mHelper.updateIsSameAsSystemVarList(); }
    	mHelper = (SeverityRuleHelper) this.mSeverities.get(Severity.SEVERITY_NORMAL);
    	if (mHelper != null) { mHelper.updateIsSameAsSystemVarList(); }
    }
    
	/**
	 * Updates the array lists RuleLevelExpressions
	 * Called manually from the state on
	 * create rule expression add 
	 * update & init, this exists because the rule will have changed
	 */
	public void updateRuleLevelExpressionModel() {
		mRuleLevelExpressions.clear();
		mRuleLevelMessages.clear();
		mAllExpressionsInRule = null;
		// mRule must be set, since both of its sets are read without a null check.
		Set<Expression> orgExpressions = mRule.getExpressions();
		for (Expression expression: orgExpressions){
			mRuleLevelExpressions.add(new ExpressionHelper(expression, isSameAsSystemVar(expression.getName())));
		}
		Set<Message> orgMessages = mRule.getMessages();
		for (Message message: orgMessages){
			mRuleLevelMessages.add(new ExpressionHelper(message,  isSameAsSystemVar(message.getName())));
		}
		// The severity helpers are refreshed only after the map is rebuilt, because they may read
		// the rule level entries through this wrapper.
		mAllExpressionsInRule = new HashMap<String,ExpressionHelper>(4);
		for (ExpressionHelper eH: mRuleLevelExpressions){
			mAllExpressionsInRule.put(eH.getName(), eH);
		}
		for (ExpressionHelper eM: mRuleLevelMessages){
			mAllExpressionsInRule.put(eM.getName(), eM);
		}
		SeverityRuleHelper mHelper = (SeverityRuleHelper) this.mSeverities.get(Severity.SEVERITY_FATAL);
    	if (mHelper != null) { mHelper.updateAllExpressionsList(); }
    	mHelper = (SeverityRuleHelper) this.mSeverities.get(Severity.SEVERITY_CRITICAL);
    	if (mHelper != null) { mHelper.updateAllExpressionsList(); }
    	mHelper = (SeverityRuleHelper) this.mSeverities.get(Severity.SEVERITY_WARNING);
    	if (mHelper != null) { mHelper.updateAllExpressionsList(); }
    	mHelper = (SeverityRuleHelper) this.mSeverities.get(Severity.SEVERITY_NORMAL);
    	if (mHelper != null) { mHelper.updateAllExpressionsList(); }
	}
	/**
	 * Deletes all rule level messages and expressions held in the action submit
	 *
	 */
	public void exprDelete(){
		for ( String selectedItem : this.getSelectedExpressions() ){
			if (selectedItem != null){
				try {
					int selectedIndex = Integer.parseInt(selectedItem);
					// The sorted list is rebuilt from the map on every pass, and the map is only
					// changed after the loop, so every index refers to the same ordering.
					ExpressionHelper mHelper = this.getAllExpressionsInRule().get(selectedIndex);
					if (mHelper != null){
						if ( mHelper.getExpressionType() == RuleActionConstants.EXPRESSION_MESSAGE ){
							if (mRuleLevelMessages.contains(mHelper)){
								mRuleLevelMessages.remove(mHelper);
							}
						} else if ( mHelper.getExpressionType() == RuleActionConstants.EXPRESSION_EXPRESSION){
							if (mRuleLevelExpressions.contains(mHelper) ){
								mRuleLevelExpressions.remove(mHelper);
							}
						}
					}
				} catch (Exception e){
					CAT.debug("RuleWrapper.exprDelete contained incorrect index",e);
				}
			}
		}
		// Rebuilds the name map from what is left in the lists. Only the wrapper changes here; the
		// rule itself changes when updateRuleLevelExpressions runs.
		mAllExpressionsInRule.clear();
		for (ExpressionHelper eH: mRuleLevelExpressions){
			mAllExpressionsInRule.put(eH.getName(), eH);
		}
		for (ExpressionHelper eM: mRuleLevelMessages){
			mAllExpressionsInRule.put(eM.getName(), eM);
		}
	}
	/**
	 * 
	 * Adds the new expression to the rule level expressions, replacing one of the same name
	 * 
	 * @return boolean true if new expression added
	 */
	public boolean addRuleLevelExpression() { 
			// Runs before the null check on mRule, so with no rule the pending expression's
			// builder is called with null.
			Variable nExpr = getNewExpression().getNewExpression(this.mRule);
			ExpressionHelper deleteExpr = null;
			if (mAllExpressionsInRule != null){
				deleteExpr = mAllExpressionsInRule.get(nExpr.getName());
			}
			if (this.mRule != null){
				try {
					if ( deleteExpr != null ){
						if (deleteExpr.getOriginal() instanceof Message){
							Set<Message> newset = mRule.getMessages();
							Message delCandidate = null;
							// The rule's set is changed in place and then set back, so this
							// assumes getMessages and getExpressions return sets that can be
							// changed.
							for (Message msgTmp: newset){
								if (msgTmp.getName().equals(nExpr.getName())){
									delCandidate = msgTmp;
									break;
								}
							}
							if (delCandidate != null){
								 newset.remove(delCandidate);
							}
							mRule.setMessages(newset);
						} else {
							Set<Expression> newset = mRule.getExpressions();
							Expression delCandidate = null;
							for (Expression expTmp: newset){
								if (expTmp.getName().equals(nExpr.getName())){
									delCandidate = expTmp;
									break;
								}
							}
							if (delCandidate != null){
								 newset.remove(delCandidate);
							}
							mRule.setExpressions(newset);
						}
					}
					if (nExpr instanceof Message){
						Set<Message> newset = mRule.getMessages();
						newset.add((Message)nExpr);
						mRule.setMessages(newset);
					} else {
						Set<Expression> newset = mRule.getExpressions();
						newset.add((Expression)nExpr);
						mRule.setExpressions(newset);
					}
					// The view is rebuilt from the rule and the pending expression cleared only on
					// success; on an exception the pending input stays for correction.
					updateRuleLevelExpressionModel();
					getNewExpression().clearAll();
					return true;
				} catch (Exception e){
					CAT.debug("RuleWrapper.addRuleLevelExpression: problem updating",e);
				}
				return false;
			} else {
				return false;
			}
	}
	

    /**
     * Update the model severity associated to this rule
     * @param sLevel Severity level to update
     * @return true if everything worked out
     */
    public boolean updateSeverity(int sLevel){
        if(mRule != null){
        	boolean result = true;
            SeverityWrapper mWrapper = mSeverities.get(sLevel);
            if (sLevel == Severity.SEVERITY_FIRE){
            	((SimpleRule)mRule).setFire((ConditionalSeverity)mWrapper.getSeverity());
            } 
            else if (sLevel == Severity.SEVERITY_UNDEFINED){
            	// Undefined exists on both kinds of rule, so it is the only level that checks the
            	// rule's class before casting.
            	if (this.mRule instanceof SimpleRule){
            		((SimpleRule)mRule).setUndefined(mWrapper.getSeverity());
            	} else if (this.mRule instanceof SeverityFamilyRule){
            		((SeverityFamilyRule)mRule).setUndefined(mWrapper.getSeverity());
            	}
            }else if (sLevel == Severity.SEVERITY_FATAL){
            	 ((SeverityFamilyRule)mRule).setFatal((ConditionalSeverity)mWrapper.getSeverity());
            }else if (sLevel == Severity.SEVERITY_CRITICAL){
            	((SeverityFamilyRule)mRule).setCritical((ConditionalSeverity)mWrapper.getSeverity());
            } else if (sLevel == Severity.SEVERITY_WARNING){
            	((SeverityFamilyRule)mRule).setWarning((ConditionalSeverity)mWrapper.getSeverity());
            }else if (sLevel == Severity.SEVERITY_NORMAL){
            	((SeverityFamilyRule)mRule).setNormal(mWrapper.getSeverity());
            } else {
            	result = false;
            }
            return result;
        }
        return false;
    }
  
    /**
     * Saves the condition of the severity level
     * @param sLevel of the severity level
     * @return true if everything worked out
     */
    public boolean updateCondition(int sLevel, boolean updateAlarm){
        if(mRule != null){
        	try {
        		SeverityWrapper mSeverity = mSeverities.get(sLevel);
        		if (!mSeverity.saveCondition()){
        			return false;
        		}
        		if (updateAlarm){
        		  mSeverity.saveAlarmMessage();
        		}
        		return true;
        	} catch (Exception e){
        		CAT.debug("RuleWrapper.updateCondition got an error", e);
        		return false;
        	}
        } else { return false; }
     }
    
    /**
     * Saves the condition of the severity level, and its alarm message unless undefined
     * @param sLevel of the severity level
     * @return true if everything worked out
     */
    public boolean updateCondition(int sLevel){
    	boolean hasAlarm = false;
    	// The undefined level (-1) saves no alarm message; every other level does.
    	if (sLevel != Severity.SEVERITY_UNDEFINED){ hasAlarm = true; }
    	return updateCondition(sLevel, hasAlarm);
     }
    
    /**
     * Saves the alarm message of the severity level
     * @param sLevel
     * @return true if everything worked out
     */
    public boolean updateAlarmMessage(int sLevel){
    	try {
    		SeverityWrapper mSeverity = mSeverities.get(sLevel);
    		mSeverity.saveAlarmMessage();
    		return true;
    	} catch (Exception e){
    		CAT.debug("RuleWrapper.updateAlarmMessage got an error", e);
    		return false;
    	}
    }
    
    /**
     * Update the help of the rule
     * @return true if everything worked out
     */
    public boolean updateHelp(){
        if(mRule != null){
            mRule.setHelp(getHelp());  
            return true;
        }
        return false;
    }
    
    /**
     * Update the comment if everything worked out
     * @return true if everything worked out
     */
    public boolean updateComments(){
        if(mRule != null){
            mRule.setComments(getComments());
            return true;
        }
        return false;
    }
    
    /**
     * Update the name of the rule
     */
    public boolean updateName(){
       	// getName never returns null, so in practice only the rule is checked; an empty name is
       	// still set.
       	if(mRule != null && this.getName() != null){
           	mRule.setName(this.getName());
           	return true;
       	}
       	return false;
    }

    /**
     * Update the domain query on the order
     * @return true if everything worked out
     */
    public boolean updateDomainQuery() {
    	return updateDomainQuery(null);
    }
    
    /**
     * Pushes the scope, trigger, comments and help from the wrapper into the rule. A given state
     * receives the localized message for a zero interval or missing schedule id; without one the
     * method just returns false.
     */
    public boolean updateDomainQuery(RuleState state) {
        if(mRule != null){
            try {
            	// must be null for simple rules without scope
            	if (this.getType() == RuleActionConstants.RULE_SIMPLE && this.getIsNoScope()){
            		this.mRule.setScopingQuery(null);
		}else {
              		this.mRule.setScopingQuery(getDomainQuery());
            	}
               if (this.getTriggerType().equals("TIME_DRIVEN")){
               	// A time driven rule needs an interval above zero; 0 or less is refused before
               	// anything about the trigger reaches the rule.
               	if (this.getFiringInterval().getTime() <= 0){
               		if (state != null){ state.setErrorMsg(messageBundle.getString("validate.createrule.firinginterval.zero")); }
               		return false;
               	}
                mRule.setTimeDriven(this.getFiringInterval().getTime());
                }
                else if (this.getTriggerType().equals("DATA_DRIVEN")){
                    mRule.setDataDriven();
                }
                else if (this.getTriggerType().equals("EVENT_DRIVEN")){
                    mRule.setEventDriven(this.getEventName());
                }
                else if (this.getTriggerType().equals("SCHEDULE_DRIVEN")){
                    if(this.mTriggerScheduleId == null || this.mTriggerScheduleId.trim().equals("")
                    		){
                    	 if (state != null){ state.setErrorMsg(messageBundle.getString("validate.savetriggeredschedule.null")); }
                    	return false;
                    }
                    mRule.setScheduleDriven(this.mTriggerScheduleId);
                }              
                
                // The trigger without data flag is written for every trigger except data driven.
                if(!(this.getTriggerType().equals("DATA_DRIVEN"))){
                    mRule.setTriggerWithoutData(this.getIsTriggerWithoutData());
                }
                
                mRule.setComments(this.getComments());
            	mRule.setHelp(this.getHelp());
                return true;
            }catch(Exception e){
            	 CAT.debug("RuleWrapper: error updateDomainQuery", e);
            	 return false;
            }
        } 
        return false;
    }
    
    /**
     * Replaces the rule's expressions and messages with the rule level ones held here
     * @return true if successful
     */
    public boolean updateRuleLevelExpressions() {
    	 if(mRule != null){
    		 try{
    			 Set<Expression> globalExpressions = CollectionFactory.getSet();
    			 for(ExpressionHelper helper : this.mRuleLevelExpressions){
    				 globalExpressions.add((Expression)helper.getOriginal());
    			 }
    			 mRule.setExpressions(globalExpressions);
    			 Set<Message> globalMessages = CollectionFactory.getSet();
    			 for (ExpressionHelper helper : this.mRuleLevelMessages){
    				 globalMessages.add((Message)helper.getOriginal());
    			 }
    			 mRule.setMessages(globalMessages);
    			 return true;
    		 } catch (Exception e){
    			 CAT.debug("Error in RuleWrapper.updateRuleLevelExpressions:"+e, e);
    			 return false;
    		 }
    	 }
    	 return false;
    }

    /**
     * Update the rule spec firing prevention strategy
     * @return true if everything worked ok
     */
    public boolean updateFirePreventionStrategy() {
    	if(mRule != null){
    		try{
    			// The strategy is worked out against the current rule before the resulting filters
    			// are read back and set.
    			mfirePrevention.updateStrategy(this.mRule);
    			Set<FiringFilter> newFilters = mfirePrevention.getNewStrategy();
    			mRule.setFiringFilters(newFilters);
    			return true;
    		} catch (Exception e){
    			 CAT.debug("Error in RuleWrapper.updateFirePreventionStrategy: "+e, e);
    			 return false;
    		}
    	}
    	return false;
    }

    /**
     * Return the wrapper of the severity level
     * @param sLevel severity level
     * @return wrapper of the severity level
     */
    public SeverityWrapper getSeverityWrapper(int sLevel){
        return mSeverities.get(sLevel);
    }

    /**
     * Get the condition associated with this severity
     * @return condition
     */
    public String getCondition(int sLevel){
    	// An unknown level gives null from the map and fails here with a NullPointerException.
    	SeverityWrapper mWrapper = mSeverities.get(sLevel);
        return mWrapper.getCondition();
    }

    /**
     * Initialized all schedule proxies and lists
     * @param allSchedules schedule names keyed on id
     */
    private void initSchedules(HashMap<String,String> allSchedules){
       
        mBlackoutSchedules = new ScheduleSelectionHelper(allSchedules);
       
        mEffectiveSchedules = new ScheduleSelectionHelper(allSchedules);
        mAllSchedules = allSchedules;
       

    }

    /**
     * Return schedules proxy object for blackout
     * @return schedules proxy object for blackout
     */
    public ScheduleSelectionHelper getBlackoutSchedules(){
        return mBlackoutSchedules;
    }
    
    /**
     * Set schedules proxy for blackout
     * @param blackoutSchedules value
     */
    public void setBlackoutSchedules(ScheduleSelectionHelper blackoutSchedules){
        this.mBlackoutSchedules = blackoutSchedules;
    }
    
    /**
     * Return annotation attached to this rule
     * @return annotation
     */
    public String getComments(){
        if(this.mComments == null) return "";
        return this.mComments;
    }
    
    /**
     * Set annotation for this rule
     * @param comments value
     */
    public void setComments(String comments){
        this.mComments = comments;
    }
    
    /**
     * Return query of domain associated with wrapped rule
     * @return query of domain associated with wrapped rule
     */
    public String getDomainQuery(){
        if( mDomainQuery == null )  return "";
        return mDomainQuery;
    }
    /**
     * return queory for a script, java script string escaped for use with action plugin
     * @return domain Query for a script
     */
    public String getDomainQueryEscaped(){
        return Utility.getJavaScriptString(this.getDomainQuery()).trim();
    }
    
    /**
     * Return query of domain associated with wrapped rule
     * @return query of domain associated with wrapped rule
     */
    public String getDomainQueryOriginal(){
        // Reads the rule directly, so calling this with no rule held throws.
        if( this.mRule.getScopingQuery() == null )  return "";
        return this.mRule.getScopingQuery();
    }
    /**
     * return queory for a script, java script string escaped for use with action plugin
     * @return domain Query for a script
     */
    public String getDomainQueryOriginalEscaped(){
        return Utility.getJavaScriptString(this.getDomainQueryOriginal()).trim();
    }
    
    
    /**
     * Set domain query into rule wrapper
     * @param domainQuery domain query
     */
    public void setDomainQuery(String domainQuery){
        this.mDomainQuery = domainQuery;
    }

    /**
     * Return schedules proxy object for effective
     * @return schedules proxy object for effective
     */
    public ScheduleSelectionHelper getEffectiveSchedules(){
        return mEffectiveSchedules;
    }
    
    /**
     * Set schedules proxy for effective
     * @param effectiveSchedules value
     */
    public void setEffectiveSchedules(ScheduleSelectionHelper effectiveSchedules){
        this.mEffectiveSchedules = effectiveSchedules;
    }
    
    /**
     * Return the name associated to rule
     * not escaped for java
     * @return name associated to rule
     */
    public String getName() {
    	if( this.mName == null ) return "";
        return this.mName;
    }
    
    /**
     * Set name associated to rule
     * @param name value
     */
    public void setName(String name) {
    	// A null name is ignored and the old name kept; any other name is stored trimmed.
    	if(name != null){
    		this.mName = name.trim();
    	}
    }

    /**
     * Return type of trigger of wrapped rule
     * @return type of trigger of wrapped rule
     */
    public String getTriggerType(){
        return this.mTriggerType;
    }

    /**
     * Set type of trigger into wrapped rule
     * @param triggerType New type of trigger
     */
    public void setTriggerType(String triggerType){
        this.mTriggerType = triggerType;
    }

    /**
     * Set id associated to rule if rule is schedule driven
     * @param triggerScheduleId schedule id
     */
    public void setTriggerScheduleId(String triggerScheduleId) {
    	this.mTriggerScheduleId = triggerScheduleId;
    	// The display name is looked up by id; an unknown id gives a null name, which
    	// getTriggerScheduleName shows as "".
    	this.mTriggerScheduleName = mAllSchedules.get(triggerScheduleId);
    }
    
    /**
     * Return schedule id associated to rule if rule is schedule driven
     * @return schedule id associated to rule if rule is schedule driven
     */
    public String getTriggerScheduleId(){
    	if (this.mTriggerScheduleId == null) return "";
        return this.mTriggerScheduleId;
    }
    
    /**
     * Return schedule name associated to rule if rule is schedule driven
     * @return schedule name associated to rule if rule is schedule driven
     */
    public String getTriggerScheduleName(){
    	if (this.mTriggerScheduleName == null) return "";
        return this.mTriggerScheduleName;
    }
    /**
     * Get the type of rule
     * @return type of rule
     */
    public int getType(){
        return mRuleType;
    }

    /**
     * Set type of rule
     * @param mType type of rule
     */
    public void setType(int mType){
        mRuleType = mType;
    }

    /**
     * Return firing interval of wrapped rule
     * @return firing interval of wrapped rule
     */
    public TimeLengthHelper getFiringInterval(){
        return this.mTriggerFiringInterval;
    }

    /**
     * Get the id of the rule
     * @return id of rule or null if no rule set
     */
    public String getId(){
        if(this.mRule != null) return this.mRule.getId();
        return null;
    }

    /**
     * Get the control proxy object wrapped by this UI helper
     * @return the control proxy object wrapped by this UI helper
     */
    public Rule getRule(){
        return mRule;
    }
    
    /**
     * Called when getting a rule to change.
     * @return <code>Rule</code> representing the current status
     * of the rule. 
     */
    public Rule getUpdatedRule() {
   		return this.mRule;
    }
    
    /**
     * Called when getting a rule to change.
     * This overloaded version takes in the level you wish to change
     * and calls getOriginalSeverity on the wrappers of all other levels.
     * @param affectedLevel
     * @return <code>Rule</code> representing the current status
     * of the rule. 
     */
    public Rule getUpdatedRule(int affectedLevel) {
    	SeverityWrapper sr = null;
    	if (this.mRule == null) return null;
    	if (this.mRuleType == RuleActionConstants.RULE_SEVERITY_FAMILY){
    		if (affectedLevel != Severity.SEVERITY_CRITICAL){
    			sr = mSeverities.get(Severity.SEVERITY_CRITICAL);
    			sr.getOriginalSeverity();
    		}
    		if (affectedLevel != Severity.SEVERITY_FATAL){
    			sr = mSeverities.get(Severity.SEVERITY_FATAL);
    			sr.getOriginalSeverity();
    		}
    		if (affectedLevel != Severity.SEVERITY_WARNING){
        		sr = mSeverities.get(Severity.SEVERITY_WARNING);
        		sr.getOriginalSeverity();
    		}
    		if (affectedLevel != Severity.SEVERITY_NORMAL){
        		sr = mSeverities.get(Severity.SEVERITY_NORMAL);
        		sr.getOriginalSeverity();
    		}
    		if (affectedLevel != Severity.SEVERITY_UNDEFINED){
        		sr = mSeverities.get(Severity.SEVERITY_UNDEFINED);
        		sr.getOriginalSeverity();
    		}
    	}
    	else {
			if (affectedLevel != Severity.SEVERITY_FIRE){
				sr = mSeverities.get(Severity.SEVERITY_FIRE);
				sr.getOriginalSeverity();
			}
			if (affectedLevel != Severity.SEVERITY_UNDEFINED){
				sr = mSeverities.get(Severity.SEVERITY_UNDEFINED);
				sr.getOriginalSeverity();
			}
    	}
		return this.mRule;
    }

    /**
     * Use only for severity family rules.
     * Sets warning / critical / fatal on the rule from the held wrappers
     * if the rule does not have them.
     */
    public void resetClearSeverity(){
		if (this.mRule != null && this.mRuleType == RuleActionConstants.RULE_SEVERITY_FAMILY){
			ConditionalSeverity tmpSev = null;
			try {
				tmpSev = ((SeverityFamilyRule)this.mRule).getFatal();
			} catch (Exception e){
				CAT.debug("No fatal severity"+e,e);
			}
			if (tmpSev == null){
				((SeverityFamilyRule)this.mRule).setFatal((ConditionalSeverity)mSeverities.get(Severity.SEVERITY_FATAL).getSeverity());
			}
			tmpSev = null;
			try {
				tmpSev = ((SeverityFamilyRule)this.mRule).getCritical();
			} catch (Exception e){
				CAT.debug("No critical severity"+e,e);
			}
			if (tmpSev == null){
				((SeverityFamilyRule)this.mRule).setCritical((ConditionalSeverity)mSeverities.get(Severity.SEVERITY_CRITICAL).getSeverity());
			}
			tmpSev = null;
			try {
				tmpSev = ((SeverityFamilyRule)this.mRule).getWarning();
			} catch (Exception e){
				CAT.debug("No warning severity"+e,e);
			}
			if (tmpSev == null){
				((SeverityFamilyRule)this.mRule).setWarning((ConditionalSeverity)mSeverities.get(Severity.SEVERITY_WARNING).getSeverity());
			}		
		}
    }
    /**
     * Returns helper for a new expression
     * @return helper for a new expression
     */
	public ExpressionHelper getNewExpression() {
		return mNewExpression;
	}
	/**
	 * Sets New expression
	 * @param newExpression
	 */
	public void setNewExpression(ExpressionHelper newExpression) {
		mNewExpression = newExpression;
	}
	/**
	 * Return the topology type of the domain
	 * @return the topology type of the domain
	 */
	public String getTopologyType() {
		return mTopologyType;
	}

	/**
	 * Set the topology type into the current Rule wrapper 
	 * @param topologyType Topology type of the domain
	 */
	public void setTopologyType(String topologyType) {
		this.mTopologyType = topologyType;
		// The type is stored even when null, but only a non-null type is passed on to the level
		// helpers.
		if (topologyType == null){
			return;
		}
		for (SeverityWrapper hp: mSeverities.values()){
			ConditionHelpHelper cHp = hp.getConditionHelper(); 
			if (cHp != null){
				cHp.setTopologyType(topologyType);
			}
		}
    }
	/**
	 * Returns array of all rule level expressions (expressions and messages) from the rule
	 * in the rule display list.
	 * @return List of all expressions(and Messages) in rule
	 */
	public ArrayList<ExpressionHelper> getAllExpressionsInRule() {
		// The result is ordered by ExpressionHelperComparator, and exprDelete takes its indexes
		// from this order, so both must stay the same.
		TreeSet returnTree = new TreeSet(new ExpressionHelperComparator());
		if (this.mAllExpressionsInRule != null){
			returnTree.addAll(mAllExpressionsInRule.values());		
		}
		return new ArrayList(returnTree);
	}

	/**
	 * Returns selected expressions from the jsp selection
	 * @return List<String> selected Expressions
	 */
	public List<String> getSelectedExpressions() {
		return mSelectedExpressions;
	}
	/**
	 * sets selected expressions from the jsp selection
	 * @param selectedExpressions List<String> of index
	 */
	public void setSelectedExpressions(List selectedExpressions) {
		mSelectedExpressions = selectedExpressions;
	}
	/**
	 * Gets the fire prevention strategy held on the wrapper
	 * @return FirePreventionStrategyHelper
	 */
    public FirePreventionStrategyHelper getFirePrevention(){
    	return mfirePrevention;
    }
	/**
	 * returns whether actions are suspended
	 * @return whether actions are suspended
	 */
	public boolean getIsActionSuspended() {
		return mIsActionSuspended;
	}
	/**
	 * sets whether actions are suspended
	 * @param isActionSuspended whether actions are suspended
	 */
	public void setIsActionSuspended(boolean isActionSuspended) {
		mIsActionSuspended = isActionSuspended;
	}
	/**
	 * returns whether rule is suspended
	 * @return whether rule is suspended
	 */
	public boolean getIsRuleSuspended() {
		return mIsRuleSuspended;
	}
	/**
	 * sets whether rule is suspended
	 * @param isRuleSuspended whether rule is suspended
	 */
	public void setIsRuleSuspended(boolean isRuleSuspended) {
		mIsRuleSuspended = isRuleSuspended;
	}
	/**
	 * gets until date for actions being suspended
	 * @return until date for actions being suspended
	 */
	public String getActionSuspendedTill() {
		if (this.mActionSuspendedTill == null) {
			return "";
		}
		return mActionSuspendedTill;
	}
	
	/**
	 * gets until date for rule being suspended
	 * @return until date for rule being suspended
	 */
	public String getRuleSuspendedTill() {
		if (this.mRuleSuspendedTill == null) {
			return "";
		}		
		return mRuleSuspendedTill;
	}

   /**
    * Builds an independent wrapper around a new rule created through the given service, copying
    * each severity, the trigger, filters, schedules and rule level expressions and messages field
    * by field so the copy shares no severity, action mapping or expression objects with this rule.
    * Returns a bare new wrapper when no rule is held and schedules are known, and null when
    * neither is available.
    */
   public RuleWrapper copy(RuleService factory){
		HashMap<String,String> allSchedulesT = null;
		TreeSet<String> metricsListT = null;
		// The schedule map is taken from the selection helpers rather than mAllSchedules, blackout
		// first, so a replaced helper decides which ids the copy can resolve.
		if (this.mBlackoutSchedules != null){
			allSchedulesT = this.mBlackoutSchedules.getIdMap();
		} else if (this.mEffectiveSchedules != null){
			allSchedulesT = this.mEffectiveSchedules.getIdMap();
		}
		if (mRule == null){
			if (allSchedulesT != null){
				return new RuleWrapper(allSchedulesT,this.getLocale());
			}
			return null;
		}
		metricsListT = new TreeSet<String>();
		if (this.mSeverities != null){
			SeverityWrapper sw_temp = null;
			ActionHelper ah = null;
			ConditionHelpHelper ch = null;
			// Stops at the first severity that has both an action helper and a condition helper;
			// that helper's sorted metrics become the metrics list of the copy. HashMap iteration
			// order decides which severity that is.
			for (Integer integer : mSeverities.keySet()) {
				int key = integer;
				sw_temp = mSeverities.get(key);
				ah = sw_temp.getActionHelper();
				ch = sw_temp.getConditionHelper();
				if (ah != null && ch != null){
					break;
				}
			}
			// If no severity had both helpers, ch still holds the condition helper of the last
			// severity visited, which may be null.
			for (String mtr: ch.getSortedMetricsList()){
				metricsListT.add(mtr);
			}
		}
		Rule copiedRule = null;
		// Severity family rules are checked first; only warning, critical, fatal and normal are
		// copied here, and undefined is copied below for both kinds of rule.
		if (mRule instanceof SeverityFamilyRule){
			copiedRule = factory.createSeverityFamilyRule();
			ConditionalSeverity sv = ((SeverityFamilyRule)mRule).getCritical();
			if (sv != null){
				((SeverityFamilyRule)copiedRule).setCritical(copyConditionalSeverity(((SeverityFamilyRule)copiedRule).createCriticalSeverity(),sv,copiedRule));
			}
			sv = ((SeverityFamilyRule)mRule).getWarning();
			if (sv != null){
				((SeverityFamilyRule)copiedRule).setWarning(copyConditionalSeverity(((SeverityFamilyRule)copiedRule).createWarningSeverity(),sv,copiedRule));
			}
			sv = ((SeverityFamilyRule)mRule).getFatal();
			if (sv != null){
				((SeverityFamilyRule)copiedRule).setFatal(copyConditionalSeverity(((SeverityFamilyRule)copiedRule).createFatalSeverity(),sv,copiedRule));
			}
			UnconditionalSeverity us = ((SeverityFamilyRule)mRule).getNormal();
			if (us != null){
				((SeverityFamilyRule)copiedRule).setNormal(copyUnconditionalSeverity(((SeverityFamilyRule)copiedRule).createNormalSeverity(), us,copiedRule));
			}
		}
		else if (mRule instanceof SimpleRule){
			copiedRule = factory.createSimpleRule();
			ConditionalSeverity sv = ((SimpleRule)mRule).getFire();
			if (sv != null){
				((SimpleRule)copiedRule).setFire(copyConditionalSeverity(((SimpleRule)copiedRule).createFireSeverity(),sv,copiedRule));
			}
		}
		else {
			CAT.debug("Rule is neither SimpleRule nor Severity FamilyRule");
			return null;
		}
		UnconditionalSeverity us = mRule.getUndefined();
		if (us != null){
			copiedRule.setUndefined(copyUnconditionalSeverity(copiedRule.createUndefinedSeverity(), us,copiedRule));
		}
		// The copied name is the localized "copy_of" label, a space and the original name, so a
		// copy of "Disk" reads as the label followed by " Disk".
		copiedRule.setName(ResourceBundle.getBundle(
				 "com.raldaro.nitro.admin.ui.labels.Common",
					this.getLocale()).getString("copy_of")+ " " +this.mRule.getName());
 		String sQuery= this.mRule.getScopingQuery();
 		// A blank scoping query is stored as null on the copy, matching how a simple rule without
 		// scope is saved in updateDomainQuery.
 		if (sQuery != null && sQuery.trim().equals("")){
 			sQuery = null;
 		}
		copiedRule.setScopingQuery(sQuery);
		// Schedule driven rules copy the triggering schedule id along with the trigger.
		if (this.mRule.isDataDriven()){
			copiedRule.setDataDriven();
		} else if (this.mRule.isTimeDriven()){
			copiedRule.setTimeDriven(this.mRule.getFiringInterval());
		} else if (this.mRule.isEventDriven()){
			copiedRule.setEventDriven(this.mRule.getTriggeringEventName());
		} else if (this.mRule.isScheduleDriven()){
			copiedRule.setScheduleDriven(this.mRule.getTriggeringScheduleId());
		}
		copiedRule.setTriggerWithoutData(this.mRule.isTriggerWithoutData());
		copiedRule.setComments(this.mRule.getComments());
		copiedRule.setHelp(this.mRule.getHelp());
		Set<FiringFilter> ffs = null;
		// Each set below is created only when the source has at least one element, so an empty
		// source leaves the copy's default untouched instead of setting an empty set.
		for ( FiringFilter ff: this.mRule.getFiringFilters()){
			if (ffs == null) {
				ffs = CollectionFactory.getSet();
			}
			// Only the two known filter kinds are recreated; any other firing filter type is left
			// out of the copy.
			if (ff instanceof InstantiationDelayFiringFilter){
				ffs.add(copiedRule.createInstantiationDelayFiringFilter(((InstantiationDelayFiringFilter)ff).getDelayPeriod()));
			} else if (ff instanceof HitRateFiringFilter){
				ffs.add(copiedRule.createHitRateFiringFilter(((HitRateFiringFilter)ff).getMonitoredHitThreshold(), ((HitRateFiringFilter)ff).getMonitorWindowSize()));
			}
		}
		if (ffs != null){ copiedRule.setFiringFilters(ffs); }

		Set<String> bSched = null;
		for (String id: mRule.getBlackOutScheduleIds()){
			if (bSched == null){
				bSched = CollectionFactory.getSet(); 
			}
			bSched.add(id);
		}
		if (bSched != null){ copiedRule.setBlackOutScheduleIds(bSched); }
		Set<String> eSched = null;
		for (String id: mRule.getEffectiveScheduleIds()){
			if (eSched == null){
				eSched = CollectionFactory.getSet();
			}
			eSched.add(id);
		}
		if (eSched != null){ copiedRule.setEffectiveScheduleIds(eSched); }
		Set<Expression> rlevelExps = null;
		for (Expression exp: mRule.getExpressions()){
			if (rlevelExps == null){
				rlevelExps = CollectionFactory.getSet();
			}
			rlevelExps.add(copiedRule.createExpression(exp.getName(),exp.getText()));
		}
		if (rlevelExps != null){ copiedRule.setExpressions(rlevelExps); }
		Set<Message> rlevelMsgs = null;
		for (Message msg: mRule.getMessages()){
			if (rlevelMsgs == null){
				rlevelMsgs =  CollectionFactory.getSet();
			}
			rlevelMsgs.add(copiedRule.createMessage(msg.getName(), msg.getText()));
		}
		if (rlevelMsgs != null){ copiedRule.setMessages(rlevelMsgs); }
    	// The new wrapper is built through the loading constructor so it runs ruleInit on the copy
    	// and fills in any severity the copy still lacks.
    	RuleWrapper returnRule = new RuleWrapper(allSchedulesT,metricsListT,this.mTopologyProperties,copiedRule, this.getLocale());
		return returnRule;
	}
	
	/*
	 * This copies a severity with a condition
	 */
	private ConditionalSeverity copyConditionalSeverity(ConditionalSeverity target, ConditionalSeverity src, Rule factory){
		if (src == null){
			return null;
		}
		target.setCondition(src.getCondition());
		return (ConditionalSeverity)copyUnconditionalSeverity(target,src, factory);
	}
	
	private UnconditionalSeverity copyUnconditionalSeverity(UnconditionalSeverity target, UnconditionalSeverity src, Rule factory){
		if (src == null){
			return null;
		}
		target.setDisabled(src.isDisabled());
		target.setSeverityMessage(src.getSeverityMessage());
		Set <ActionMapping> exitAction = copyActionMappings(factory,target,src.getExitActionMappings());
		if (exitAction != null){
			target.setExitActionMappings(exitAction);
		}
		Set <ActionMapping> fireAction = copyActionMappings(factory,target, src.getFireActionMappings());
		if (fireAction != null){
			target.setFireActionMappings(fireAction);
		}
		Set<Message> msgs = null;
		for (Message msg: src.getMessages()){
			Message msg1 = factory.createMessage(msg.getName(), msg.getText());
			if (msgs == null){
				msgs = CollectionFactory.getSet();
			}
			msgs.add(msg1);
		} 
		if (msgs != null){
			target.setMessages(msgs);
		}
		Set<Expression> exps = null;
		for (Expression exp: src.getExpressions()){
			Expression exp1 = factory.createExpression(exp.getName(), exp.getText());
			if (exps == null){
				exps = CollectionFactory.getSet();
			}
			exps.add(exp1);
		}
		if (exps != null){
			target.setExpressions(exps);
		}
		return target;
	}
	
	private Set<ActionMapping> copyActionMappings(Rule factory, UnconditionalSeverity severity, Set<ActionMapping> src){
		if (src == null || src.size() == 0){
			return null;
		}
		Set<ActionMapping> newMapping1= null;
		for (ActionMapping mp: src){
			ActionMapping mp1 = severity.createActionMapping();
			mp1.setActionName(mp.getActionName());
			mp1.setDescription(mp.getDescription());
			Set<Message> newMsgs1 = null;
			for (Message msg: mp.getMessages()){
				Message msg1 = factory.createMessage(msg.getName(), msg.getText());
				if (newMsgs1 == null){
					newMsgs1 = CollectionFactory.getSet();
				}
				newMsgs1.add(msg1);
			}
			if (newMsgs1 != null){
				mp1.setMessages(newMsgs1);
			}
			Set<VariableReference> vReference  = null;
			for (VariableReference vref: mp.getVariableReferences()){
				VariableReference vref1 = mp1.createVariableReference(vref.getName(), vref.getVariableName());
				if (vReference == null){
					vReference = CollectionFactory.getSet();
				}
				vReference.add(vref1);
			}
			if (vReference != null){
				mp1.setVariableReferences(vReference);
			}
			Set<RegistryValueReference> rvReference = null;
			for (RegistryValueReference rvref: mp.getRegistryValueReferences()){
				RegistryValueReference rvref1 = mp1.createRegistryValueReference(rvref.getName(),rvref.getRegistryValueName());
				if (rvReference == null){
					rvReference= CollectionFactory.getSet();
				}
				rvReference.add(rvref1);
			}
			if (rvReference != null){
				mp1.setRegistryValueReferences(rvReference);
			}
			if (newMapping1 == null){
				newMapping1 = CollectionFactory.getSet();
			}
			newMapping1.add(mp1);
		}
		return newMapping1;
	}
	
	/**
	 * A level counts as present only when its condition has text after trimming, so a created
	 * severity with an empty condition reads as absent.
	 */
	public boolean getHasFatal(){
		String cCondition = getSeverityWrapper(Severity.SEVERITY_FATAL).getCondition();
		if (cCondition == null || cCondition.trim().equals("")){
			return false;
		} else {
			return true;
		}
	}
	
	public boolean getHasCritical(){
		String cCondition = getSeverityWrapper(Severity.SEVERITY_CRITICAL).getCondition();
		if (cCondition == null || cCondition.trim().equals("")){
			return false;
		} else {
			return true;
		}
	}
	
	public boolean getHasWarning(){
		String cCondition = getSeverityWrapper(Severity.SEVERITY_WARNING).getCondition();
		if (cCondition == null || cCondition.trim().equals("")){
			return false;
		} else {
			return true;
		}
	}
	/**
	 * Performs a deep copy of the variables and actions of the srcIndex object into the
	 * targetIndex object
	 *
	 * @param srcIndex index of desired SeverityWrapper source
	 * @param targetIndex index of desired SeverityWrapper target
	 * @return targetSeverity with values copied over from the source
	 * @throws Exception 
	 */
	public SeverityRuleHelper copySeverityVariablesAndActions(int srcIndex, int targetIndex) throws Exception {
		SeverityRuleHelper targetHelper = (SeverityRuleHelper)getSeverityWrapper(targetIndex);
		SeverityRuleHelper srcHelper = (SeverityRuleHelper)getSeverityWrapper(srcIndex);
		
		if (srcHelper == null)
			throw new Exception ("Invalid index for source");
		if (targetHelper == null)
			throw new Exception ("Invalid index for target");
		
		// deep copy of exit and fire actions
		Set<ActionMapping> srcExitActions = srcHelper.getActionHelper().getExitActionHandlers();
		Set<ActionMapping> srcFireActions = srcHelper.getActionHelper().getFireActionHandlers();
		
		if (srcExitActions != null){
			srcExitActions = copyActionMappings(this.mRule,srcHelper.getSeverity(),srcExitActions);
		}
		if (srcFireActions != null){
			srcFireActions = copyActionMappings(this.mRule,srcHelper.getSeverity(),srcFireActions);
		}
		targetHelper.copyActionsAndExpressions(srcHelper,srcFireActions,srcExitActions);
		
		targetHelper.setHasUnsavedChanges(true);
		return targetHelper;
	}
	/**
	 * Returns fire SeverityWrapper
	 * @return fire SeverityWrapper
	 */
	public SeverityWrapper getFire(){
		return getSeverityWrapper(Severity.SEVERITY_FIRE);
	}
	
	/**
	 * Returns fatal SeverityWrapper
	 * @return fatal SeverityWrapper
	 */
	public SeverityWrapper getFatal(){
		return getSeverityWrapper(Severity.SEVERITY_FATAL);
	}

	/**
	 * Returns critical SeverityWrapper
	 * @return critical SeverityWrapper
	 */
	public SeverityWrapper getCritical(){
		return getSeverityWrapper(Severity.SEVERITY_CRITICAL);
	}

	/**
	 * Returns warning SeverityWrapper
	 * @return warning SeverityWrapper
	 */
	public SeverityWrapper getWarning(){
		return getSeverityWrapper(Severity.SEVERITY_WARNING);
	}

	/**
	 * Returns normal SeverityWrapper
	 * @return normal SeverityWrapper
	 */
	public SeverityWrapper getNormal(){
		return getSeverityWrapper(Severity.SEVERITY_NORMAL);
	}

	/**
	 * Returns undefined SeverityWrapper
	 * @return undefined SeverityWrapper
	 */
	public SeverityWrapper getUndefined(){
		return getSeverityWrapper(Severity.SEVERITY_UNDEFINED);
	}


	public Locale getLocale() {
		return mLocale;
	}

	public void setLocale(Locale mLocale) {
		this.mLocale = mLocale;
	}
	public boolean getIsRunning() {
		return mIsRunning;
	}

	public boolean getIsBlackout() {
		return mIsBlackout;
	}

	public boolean getCanRead() {
		return mCanRead;
	}


	public boolean getCanWrite() {
		return mCanWrite;
	}


	public boolean getCanControl() {
		return mCanControl;
	}
	
	/**
	 * Return the list of rule level expressions
	 */
	protected ArrayList<ExpressionHelper> getRuleLevelExpressions(){
		return mRuleLevelExpressions;
	}
	
	public Set<ExpressionHelper> getRuleLevelExpressionsSet(){
		Set<ExpressionHelper> rlist = new TreeSet<ExpressionHelper>(new ExpressionHelperComparator());
		rlist.addAll(mRuleLevelExpressions);
		return rlist;
	}
	
	public Set<ExpressionHelper> getRuleLevelMessagesSet(){
		Set<ExpressionHelper> rlist = new TreeSet<ExpressionHelper>(new ExpressionHelperComparator());
		rlist.addAll(mRuleLevelMessages);
		return rlist;
	}
	
    /**
     * returns short free text
     * @return short free text
     */
    public String getNameShort() {
       	if (this.getIsNameShort()){
       		return this.getName();
       	}
       	return Utility.getShortString(RuleActionConstants.getFont(getLocale()), this.getName(), RuleActionConstants.getMaxListCharRuleName(getLocale()))+ " ...";
    }
    
    /**
     * returns if name is short
     * @return if name is short
     */
    public boolean getIsNameShort(){
   		// Length is measured in the locale's font against the locale's limit; when it is over the
   		// limit getNameShort cuts the name down and adds " ...".
   		if (RuleActionConstants.getMaxListCharRuleName(getLocale()) >= Utility.getStringLength(RuleActionConstants.getFont(getLocale()), this.getName()) ){
   			return true;
   		}
   		return false;
    }

    /**
     * returns whether rule will NOT have a domain
     * @return whether rule will NOT have a domain
     */
    public boolean getIsNoScope(){
    	return this.mIsNoScope;
    }
        
    /**
     * Set whether the rule will NOT have  a domain
     */
    public void setIsNoScope(boolean isNoDomain){
        this.mIsNoScope = isNoDomain;
    }
       /**
     * Return help for associated to rule
     * @return help for associated to rule
     */
    public String getHelp(){
        if(this.mHelp == null) return "";
        return this.mHelp;
    }
   
   /**
     * Return true if has help
     * @return true if help fro associated to rule
     */
    public boolean getHasHelp(){
        if(this.mHelp == null || this.mHelp.trim().equals("") ) return false;
        return true;
    }
    
    /**
     * Set help for this rule
     * @param help value
     */
    public void setHelp(String help){
        this.mHelp = help;
    }

	public String getCartridgeName() {
	    if(this.mRule == null){
	        return "";
	    }else{
	        if(this.mRule.getCartridgeName() == null){
	            return "";
	        }else{
	            return this.mRule.getCartridgeName();
	        }
	    }
	}

	public String getCartridgeVersion() {
	    if(this.mRule == null){
	        return "";
	    }else{
	        if(this.mRule.getCartridgeVersion() == null){
	            return "";
	        }else{
	            return this.mRule.getCartridgeVersion();
	        }
	    }
	}

	public TreeSet<String> getMetricsList() {
		return mMetricsList;
	}
	
	public Set<String> getTopologyProperties(){
		return mTopologyProperties;
	}

	public String getEventName() {
		return mTriggerEventName;
	}

	public void setEventName(String eventName) {
		this.mTriggerEventName = eventName;
	}

	public boolean getIsTriggerWithoutData() {
		return mIsTriggerWithoutData;
	}

	public void setIsTriggerWithoutData(boolean isTriggerWithoutData) {
		mIsTriggerWithoutData = isTriggerWithoutData;
	}

	public boolean getIsDisabled() {
		return mIsDisabled;
	}

	public String getDomainQueryTopologyType() {
		if (this.mDomainQueryTopologyType == null) {
			return "";
		}
		return mDomainQueryTopologyType;
	}

	public void setDomainQueryTopologyType(String domainQueryTopologyType) {
		mDomainQueryTopologyType = domainQueryTopologyType;
	}

	public Date getLastModified() {
		// Assumes a rule is held; both date getters throw when mRule is null.
		return mRule.getLastChanged();
	}
	
	public String getLastModifiedString(){
		return RuleActionConstants.getDateFormatter(getLocale()).format(mRule.getLastChanged());
	}

	public HashMap<String,String> getAllSchedules() {
		return mAllSchedules;
	}

	public List<SeverityStatus> getSeverityStatus(){
		List<SeverityStatus> returnStatus = new ArrayList<SeverityStatus>();
		for (SeverityWrapper hp: mSeverities.values()){
			returnStatus.add(hp.getSeverityStatus());
		}
		return returnStatus;
	}
	
	public void setSeverityStatus(SeverityStatus status){
		// The status's severity picks the level; an unknown level throws a NullPointerException.
		SeverityWrapper wp = mSeverities.get(status.getSeverity());
		wp.setSeverityStatus(status);
	}
}
