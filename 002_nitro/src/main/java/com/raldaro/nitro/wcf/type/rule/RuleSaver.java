/*
 * Validates rule edits from the admin data layer and turns them into stored rules of two kinds,
 * one with a single fire severity and one with fatal, critical, warning, normal and undefined
 * severities, and deletes such rules by id. saveData drives the flow: it resolves or creates the
 * rule and checks access, then copies name, trigger, help, comments, scoping query, severities,
 * blackout schedules, firing filters and rule variables onto it. Only then does it save through
 * the rule service and apply suspension changes, which act on the stored rule by id. Nested parts
 * reuse the instance behind each edited object when one exists, and otherwise are created through
 * the rule, severity or action mapping that owns them. Failures are reported as typed validation
 * exceptions, and anything unexpected is wrapped in SaveException.
 */
package com.raldaro.nitro.wcf.type.rule;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.data.common.DWRFormatChecker;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.sl.interfaces.action.ParameterMetadata;
import com.raldaro.nitro.service.sl.interfaces.rule.ActionMapping;
import com.raldaro.nitro.service.sl.interfaces.rule.ConditionalSeverity;
import com.raldaro.nitro.service.sl.interfaces.rule.Expression;
import com.raldaro.nitro.service.sl.interfaces.rule.FiringFilter;
import com.raldaro.nitro.service.sl.interfaces.rule.HitRateFiringFilter;
import com.raldaro.nitro.service.sl.interfaces.rule.InstantiationDelayFiringFilter;
import com.raldaro.nitro.service.sl.interfaces.rule.InvalidExpressionException;
import com.raldaro.nitro.service.sl.interfaces.rule.Message;
import com.raldaro.nitro.service.sl.interfaces.rule.RegistryValueReference;
import com.raldaro.nitro.service.sl.interfaces.rule.Rule;
import com.raldaro.nitro.service.sl.interfaces.rule.RuleValidationException;
import com.raldaro.nitro.service.sl.interfaces.rule.SeverityFamilyRule;
import com.raldaro.nitro.service.sl.interfaces.rule.SimpleRule;
import com.raldaro.nitro.service.sl.interfaces.rule.UnconditionalSeverity;
import com.raldaro.nitro.service.sl.interfaces.rule.VariableReference;
import com.raldaro.nitro.util.CollectionFactory;
import com.raldaro.nitro.wcf.data.impl.AdminDataObjectImpl;
import com.raldaro.nitro.wcf.data.impl.TemporaryEditableAdminDataObject;
import com.raldaro.nitro.wcf.datasource.admin.AdminObjectSaver;
import com.raldaro.nitro.wcf.interfaces.AdminDataObjectInterface;
import com.raldaro.nitro.wcf.interfaces.exception.LicensingException;
import com.raldaro.nitro.wcf.interfaces.exception.NoIdException;
import com.raldaro.nitro.wcf.interfaces.exception.SaveException;
import com.raldaro.nitro.wcf.interfaces.exception.UnexpectedTypeException;
import com.raldaro.nitro.wcf.interfaces.exception.ValueInvalidSetException;
import com.raldaro.nitro.wcf.interfaces.exception.ValueNotSetException;
import com.raldaro.nitro.wcf.interfaces.exception.rule.ChangeRuleTypeUnsupportedException;
import com.raldaro.nitro.wcf.interfaces.exception.rule.InvalidFiringFilterException;
import com.raldaro.nitro.wcf.interfaces.exception.rule.InvalidNoutofMException;
import com.raldaro.nitro.wcf.interfaces.exception.rule.InvalidRegistryVariableClassException;
import com.raldaro.nitro.wcf.interfaces.exception.rule.InvalidTriggerTypeException;
import com.raldaro.nitro.wcf.interfaces.exception.rule.MultipleFiringFilterException;
import com.raldaro.nitro.wcf.interfaces.exception.rule.NoConditionException;
import com.raldaro.wcf.data.wcfdo.DataObject;
import com.raldaro.wcf.data.wcfdo.Type;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Saver for the rule data types SimpleRule and SeverityFamilyRule.
 */
public class RuleSaver extends AdminObjectSaver {

    private final static LogCategory CAT = LogCategory.getInstance(RuleSaver.class);
    /**
     * Action names from the action service, fetched on first use by getAvailableActions and then
     * kept for the life of the single instance, so actions added later are not seen here.
     */
    private Set<String> mAvailableActions;
    /**
     * The one shared instance, created on the first call to getInstance and returned on every
     * later call.
     */
    private static RuleSaver myInstance;

    private RuleSaver() {
        // nothing here.
    }

    /**
     * Creates the saver on the first call and returns that same object afterwards; the constructor
     * is private, so this is the only way to get one.
     */
    public static AdminObjectSaver getInstance() {
        if (myInstance == null) {
            myInstance = new RuleSaver();
        }
        return myInstance;
    }

    /**
     * Loads the action names on the first call only; if the service returned null, the field stays
     * null and the service is asked again on the next call.
     */
    private Set<String> getAvailableActions() {
        if (mAvailableActions == null) {
            mAvailableActions = getActionService().getActionNames();
        }
        return mAvailableActions;
    }

    /**
     * This method is used when extracting RuleId for given deletion object.
     *
     * @return the rule id associated with the deleting object.
     */
    private String extractRuleId(AdminDataObjectInterface deletingObject) throws NullPointerException, UnexpectedTypeException, NoIdException, LicensingException {
        // Null input is rejected with an explicit NullPointerException, which deleteData passes on
        // as it is rather than wrapping it.
        if (deletingObject == null) {
            throw new NullPointerException("deleting object not set");
        }
        String ruleId;
        Type ruleType = deletingObject.getType();
        // Only the two rule type names are accepted; any other type falls through to
        // UnexpectedTypeException, which lists both expected names.
        boolean isSeverityFamily = ruleType.getName().equals("SeverityFamilyRule");
        if (isSeverityFamily || ruleType.getName().equals("SimpleRule")) {
            // The id is read from the "realId" property of the data object; an object that was
            // never saved has none and gets NoIdException.
            ruleId = (String) deletingObject.get("realId", null);
            if (ruleId == null) {
                throw new NoIdException();
            }
            // Both of the first two flags returned for this id must be true, otherwise deleting is
            // refused with LicensingException.
            boolean[] rwc = getSecurityService().canReadWriteControl(ruleId);
            if (rwc[0] && rwc[1]) {
                return ruleId;
            } else {
                throw new LicensingException();
            }

        } else {
            throw new UnexpectedTypeException(new String[]{"SeverityFamilyRule", "SimpleRule"}, ruleType.getName());
        }
    }

    public void deleteData(AdminDataObjectInterface deletingObject) throws SaveException, NullPointerException, UnexpectedTypeException, NoIdException, LicensingException {
        // Wraps the single object in a one-element set so that single and bulk deletes go through
        // the same checks.
        Set<AdminDataObjectInterface> deletingObjects = new HashSet<AdminDataObjectInterface>(1);
        deletingObjects.add(deletingObject);
        deleteData(deletingObjects);
    }

    /* (non-Javadoc)
     * @see com.raldaro.nitro.wcf.datasource.admin.AdminObjectSaver#deleteData(java.util.Set)
     */
    @Override
    public void deleteData(Set<AdminDataObjectInterface> deletingObjects) throws SaveException, NullPointerException, UnexpectedTypeException, NoIdException, LicensingException {
        try {

            // A general execute check on a fixed resource id runs before any object is looked at,
            // so a caller without it fails even for an empty set.
            boolean exec = getSecurityService().checkResourceAccess("38d136df-68e1-4c6a-85ca-c26589ae72a1", "execute");
            if (!exec) {
                throw new LicensingException();
            }
            Set<String> ruleIds = CollectionFactory.getSet();
            // Every id is extracted and checked before deleteRules runs, so one bad object in the
            // set stops the whole batch and nothing is deleted. An empty set passes the access
            // check and calls deleteRules with no ids.
            for (AdminDataObjectInterface deletingObject : deletingObjects) {
                ruleIds.add(extractRuleId(deletingObject));
            }
            getRuleService().deleteRules(ruleIds);
        } catch (NullPointerException e) {
            throw e;
        } catch (UnexpectedTypeException e) {
            throw e;
        } catch (NoIdException e) {
            throw e;
        } catch (LicensingException e) {
            throw e;
        } catch (Exception e) {
            throw new SaveException(e);
        }
    }

    /**
     * @return the rule object to be modified, or a newly created rule if the edited object has no id yet.
     */
    private Rule saveDataInitialChecking(TemporaryEditableAdminDataObject editedObject) throws UnexpectedTypeException, LicensingException, ChangeRuleTypeUnsupportedException {
        // Returns a new, unsaved rule when the edited object has no real id; otherwise it loads
        // the stored rule so that the later setters change that rule.
        Rule instanceObject = null;
        Type ruleType = editedObject.getType();
        boolean isSeverityFamily = ruleType.getName().equals("SeverityFamilyRule");
        if (isSeverityFamily || ruleType.getName().equals("SimpleRule")) {

            String ruleId = editedObject.getRealId();
            if (ruleId == null) {
                // Creating a rule needs the same execute check on the fixed resource id that
                // deleteData uses; editing an existing rule is checked per rule instead.
                if (!getSecurityService().checkResourceAccess("38d136df-68e1-4c6a-85ca-c26589ae72a1", "execute")) {
                    throw new LicensingException();
                }
                if (isSeverityFamily) {
                    instanceObject = getRuleService().createSeverityFamilyRule();
                } else {
                    instanceObject = getRuleService().createSimpleRule();
                }
            } else {
                // For an existing rule, both of the first two flags from canReadWriteControl must
                // be true, the same condition extractRuleId applies for deletes.
                boolean[] rwc = getSecurityService().canReadWriteControl(ruleId);
                if (rwc[0] && rwc[1]) {
                    instanceObject = getRuleService().getRule(ruleId);
                    // the type of an existing rule cannot be changed
                    if (instanceObject instanceof SeverityFamilyRule) {
                        if (!isSeverityFamily) {
                            throw new ChangeRuleTypeUnsupportedException();
                        }
                    } else if (instanceObject instanceof SimpleRule) {
                        if (isSeverityFamily) {
                            throw new ChangeRuleTypeUnsupportedException();
                        }
                    }
                } else {
                    throw new LicensingException();
                }
            }
        } else {
            throw new UnexpectedTypeException(new String[]{"SeverityFamilyRule", "SimpleRule"}, ruleType.getName());
        }
        return instanceObject;
    }

    private Rule _setName(TemporaryEditableAdminDataObject editedObject, Rule instanceObject) throws ValueNotSetException {
        // The name must contain something other than whitespace, so "  " is rejected, but the
        // accepted value is stored as entered, spaces included.
        String name = (String) editedObject.get("name", null);
        if (name == null || name.trim().equals("")) {
            throw new ValueNotSetException("name", "Rule");
        }
        instanceObject.setName(name);
        return instanceObject;
    }

    private Rule _setTriggerType(TemporaryEditableAdminDataObject editedObject, Rule instanceObject) throws ValueNotSetException, InvalidTriggerTypeException, ValueInvalidSetException {
        // RuleTrigger
        TemporaryEditableAdminDataObject triggerType = (TemporaryEditableAdminDataObject) editedObject.get("rule_trigger", null);
        if (triggerType == null) {
            throw new ValueNotSetException("rule_trigger", "Rule");
        }
        // The four flags are unboxed into primitives, so each must be present on the trigger
        // object; exactly one of them may be true.
        boolean isEventDriven = (Boolean) triggerType.get("is_event_driven", null);
        boolean isTimeDriven = (Boolean) triggerType.get("is_time_driven", null);
        boolean isDataDriven = (Boolean) triggerType.get("is_data_driven", null);
        boolean isScheduleDriven = (Boolean) triggerType.get("is_schedule_driven", null);

        // The branches are tried in order data, event, time, schedule, and each rejects any flag
        // that comes later, so every pair of true flags is caught once. Data plus schedule fails
        // in the first branch, event plus time in the second, and no flag set at all fails in the
        // final else.
        if (isDataDriven) {
            if (isEventDriven || isTimeDriven || isScheduleDriven) {
                throw new InvalidTriggerTypeException();
            }
            instanceObject.setDataDriven();
        } else if (isEventDriven) {
            if (isTimeDriven || isScheduleDriven) {
                throw new InvalidTriggerTypeException();
            }
            // The event name must be one of the concrete event type names from getEventNames,
            // which is rebuilt from the topology service each time this runs.
            String eventName = (String) triggerType.get("trigger_event", null);
            if (eventName == null) {
                throw new ValueNotSetException("trigger_event", "RuleTrigger");
            }
            if (!getEventNames().contains(eventName)) {
                throw new ValueInvalidSetException("trigger_event", "RuleTrigger", eventName);
            }
            instanceObject.setEventDriven(eventName);
        } else if (isTimeDriven) {
            if (isScheduleDriven) {
                throw new InvalidTriggerTypeException();
            }
            // Null and zero are both treated as not set; the value is passed to setTimeDriven as
            // given.
            Long firingInterval = (Long) triggerType.get("firing_interval", null);
            if (firingInterval == null || firingInterval == 0) {
                throw new ValueNotSetException("firing_interval", "RuleTrigger");
            }
            instanceObject.setTimeDriven(firingInterval);
            // Time-driven and schedule-driven rules both need an explicit choice of whether they
            // fire when no data is present; a missing flag is an error, not a default.
            Boolean triggerWithoutData = (Boolean) triggerType.get("is_trigger_without_data", null);
            if (triggerWithoutData == null) {
                throw new ValueNotSetException("is_trigger_without_data", "RuleTrigger");
            }
            instanceObject.setTriggerWithoutData(triggerWithoutData);
        } else if (isScheduleDriven) {
            // Only presence of the schedule id is checked here; unlike blackout ids it is not
            // looked up in the schedule service.
            String scheduleId = (String) triggerType.get("schedule_id", null);
            if (scheduleId == null) {
                throw new ValueNotSetException("schedule_id", "RuleTrigger");
            }
            instanceObject.setScheduleDriven(scheduleId);
            Boolean triggerWithoutData = (Boolean) triggerType.get("is_trigger_without_data", null);
            if (triggerWithoutData == null) {
                throw new ValueNotSetException("is_trigger_without_data", "RuleTrigger");
            }
            instanceObject.setTriggerWithoutData(triggerWithoutData);
        } else {
            throw new InvalidTriggerTypeException();
        }
        return instanceObject;
    }
    private Rule _setScopingQuery(TemporaryEditableAdminDataObject editedObject, Rule instanceObject, boolean isSeverityFamily) throws ValueNotSetException, ValueInvalidSetException {
        // SCOPINGQUERY
        String ruleScope = (String) editedObject.get("scoping_query", null);
        // A blank query is allowed for a simple rule, and then setScopingQuery is not called, so
        // an existing rule keeps the query it already had.
        if (ruleScope == null || ruleScope.trim().equals("")) {
            if (isSeverityFamily) { // a scoping query is required for SeverityFamilyRule
                throw new ValueNotSetException("scoping_query", "SeverityFamilyRule");
            }
        } else {
            try {
                // The resolved topology type is discarded; the call runs only so that a query the
                // rule service cannot resolve is reported as an invalid scoping_query with the
                // cause attached.
                getRuleService().getTypeByTopologyQuery(ruleScope);
            } catch (RuleValidationException e) {
                throw new ValueInvalidSetException("scoping_query", "Rule", ruleScope, e);
            }
            instanceObject.setScopingQuery(ruleScope);
        }
        return instanceObject;
    }

    private Rule _setSeveritiesForSeverityFamily(TemporaryEditableAdminDataObject editedObject, SeverityFamilyRule instanceObject) throws ValueNotSetException, ValueInvalidSetException, InvalidRegistryVariableClassException, NoConditionException {
        // severities
        TemporaryEditableAdminDataObject obj = null;
        ConditionalSeverity severity = null;
        // These three values from the rule are replaced below by the validated severities, so the
        // rule's previous severities are never used as results.
        ConditionalSeverity fatal = instanceObject.getFatal();
        ConditionalSeverity critical = instanceObject.getCritical();
        ConditionalSeverity warning = instanceObject.getWarning();

        // A severity edited in this session carries its instance object, which is reused;
        // otherwise a new one is made through the rule. The same lookup then repeats for each
        // level.
        obj = (TemporaryEditableAdminDataObject) editedObject.get("fatal", null);
        if (obj != null) {
            severity = (ConditionalSeverity) obj.getInstanceObject();
        }
        if (severity == null) {
            severity = instanceObject.createFatalSeverity();
        }
        // The last argument is the severity code: 4 fatal, 3 critical, 2 warning, 0 normal, -1
        // undefined. validateUnconditionalSeverity lets only codes 4, 3, 2 and -1 be disabled.
        fatal = validateConditionalSeverity(obj, severity, instanceObject, 4);
        instanceObject.setFatal(fatal);

        obj = (TemporaryEditableAdminDataObject) editedObject.get("critical", null);
        // The shared variable is reset before each lookup so that a severity found for an earlier
        // level is never reused for this one when no object is given.
        severity = null;
        if (obj != null) {
            severity = (ConditionalSeverity) obj.getInstanceObject();
        }
        if (severity == null) {
            severity = instanceObject.createCriticalSeverity();
        }

        critical = validateConditionalSeverity(obj, severity, instanceObject, 3);
        instanceObject.setCritical(critical);

        obj = (TemporaryEditableAdminDataObject) editedObject.get("warning", null);
        severity = null;
        if (obj != null) {
            severity = (ConditionalSeverity) obj.getInstanceObject();
        }
        if (severity == null) {
            severity = instanceObject.createWarningSeverity();
        }
        warning = validateConditionalSeverity(obj, severity, instanceObject, 2);
        instanceObject.setWarning(warning);

        // At least one of fatal, critical and warning must stay enabled. An absent edited object
        // counts as disabled, because validateConditionalSeverity disables a severity it has no
        // data for.
        if (fatal.isDisabled() && critical.isDisabled() && warning.isDisabled()) {
            throw new NoConditionException();
        }

        UnconditionalSeverity uSeverity = null;
        obj = (TemporaryEditableAdminDataObject) editedObject.get("normal", null);
        if (obj != null) {
            uSeverity = (UnconditionalSeverity) obj.getInstanceObject();
        }
        if (uSeverity == null) {
            uSeverity = instanceObject.createNormalSeverity();
        }
        // Normal passes true for the base flag, so its alarm message is read; with code 0 its
        // disabled state is never changed here.
        UnconditionalSeverity normal = validateUnconditionalSeverity(obj, true, uSeverity, instanceObject, 0);
        instanceObject.setNormal(normal);

        obj = (TemporaryEditableAdminDataObject) editedObject.get("undefined", null);
        uSeverity = null;
        if (obj != null) {
            uSeverity = (UnconditionalSeverity) obj.getInstanceObject();
        }
        if (uSeverity == null) {
            uSeverity = instanceObject.createUndefinedSeverity();
        }
        // Undefined passes false for the base flag, so no alarm message is taken from the edit,
        // and with code -1 it may be disabled.
        UnconditionalSeverity undefined = validateUnconditionalSeverity(obj, false, uSeverity, instanceObject, -1);
        instanceObject.setUndefined(undefined);

        return instanceObject;
    }

    private Rule _setSeveritiesForSimpleRule(TemporaryEditableAdminDataObject editedObject, SimpleRule instanceObject) throws ValueNotSetException, ValueInvalidSetException, InvalidRegistryVariableClassException, NoConditionException {

        TemporaryEditableAdminDataObject obj = null;
        // A simple rule has one conditional severity, code 1, which validateUnconditionalSeverity
        // never disables; only a missing edited object disables it, through
        // validateConditionalSeverity.
        obj = (TemporaryEditableAdminDataObject) editedObject.get("fire", null);
        ConditionalSeverity severity = null;
        if (obj != null) {
            severity = (ConditionalSeverity) obj.getInstanceObject();
        }
        if (severity == null) {
            severity = instanceObject.createFireSeverity();
        }
        ConditionalSeverity fire = validateConditionalSeverity(obj, severity, instanceObject, 1);

        instanceObject.setFire(fire);
        // The undefined severity is handled exactly as for the severity-family rule: reused or
        // created, no alarm message read, and it can be disabled.
        obj = (TemporaryEditableAdminDataObject) editedObject.get("undefined", null);
        UnconditionalSeverity uSeverity = null;
        if (obj != null) {
            uSeverity = (UnconditionalSeverity) obj.getInstanceObject();
        }
        if (uSeverity == null) {
            uSeverity = instanceObject.createUndefinedSeverity();
        }
        UnconditionalSeverity undefined = validateUnconditionalSeverity(obj, false, uSeverity, instanceObject, -1);
        instanceObject.setUndefined(undefined);
        return instanceObject;
    }

    private Rule _setBlackout(TemporaryEditableAdminDataObject editedObject, Rule instanceObject) throws NoIdException {
        // blackout
        TemporaryEditableAdminDataObject blackout = (TemporaryEditableAdminDataObject) editedObject.get("schedules", null);
        // Without a schedules object both blackout and effective schedule lists are cleared, so
        // omitting it removes any schedules the rule had.
        if (blackout == null) {
            instanceObject.setBlackOutScheduleIds(Collections.EMPTY_SET);
            instanceObject.setEffectiveScheduleIds(Collections.EMPTY_SET);
        } else {
            List<AdminDataObjectImpl> scheduleIds = (List<AdminDataObjectImpl>) blackout.get("blackout_schedule_ids", null);
            List<String> realScheduleIds = new ArrayList<String>();
            if (scheduleIds != null && scheduleIds.size() > 0) {
                // Each list entry wraps one schedule id in its "value" property; null entries are
                // skipped and an empty or missing list gives an empty set.
                for (AdminDataObjectImpl mObj : scheduleIds) {
                    if (mObj != null) {
                        realScheduleIds.add((String) mObj.get("value", null));
                    }
                }
            }
            // Blackout ids are validated and set before the effective list is read, so an unknown
            // blackout id stops here and the effective list is left as it was.
            instanceObject.setBlackOutScheduleIds(validateSchedules(realScheduleIds));

            scheduleIds = (List<AdminDataObjectImpl>) blackout.get("effective_schedule_ids", null);
            realScheduleIds = new ArrayList<String>();
            if (scheduleIds != null && scheduleIds.size() > 0) {
                for (AdminDataObjectImpl mObj : scheduleIds) {
                    if (mObj != null) {
                        realScheduleIds.add((String) mObj.get("value", null));
                    }
                }
            }
            instanceObject.setEffectiveScheduleIds(validateSchedules(realScheduleIds));
        }
        return instanceObject;
    }

    private Rule _setRuleVariables(TemporaryEditableAdminDataObject editedObject, Rule instanceObject) throws ValueNotSetException, ValueInvalidSetException {


        TemporaryEditableAdminDataObject ruleVariables = (TemporaryEditableAdminDataObject) editedObject.get("rule_variables", null);
        // Omitting the rule variables object clears both the rule's expressions and its messages.
        if (ruleVariables == null) {
            // no rule variables
            instanceObject.setExpressions(Collections.EMPTY_SET);
            instanceObject.setMessages(Collections.EMPTY_SET);
        } else {
            // Both sets are validated before either is stored, so an invalid expression leaves the
            // rule's messages as they were. Expressions are checked against the rule's scoping
            // query, which has already been set by this point.
            Set<Message> messages = validateMessages((List<TemporaryEditableAdminDataObject>) ruleVariables.get("message_variables", null), instanceObject);
            Set<Expression> expressions = validateExpressions((List<TemporaryEditableAdminDataObject>) ruleVariables.get("expression_variables", null), instanceObject);
            instanceObject.setMessages(messages);
            instanceObject.setExpressions(expressions);
        }
        return instanceObject;
    }

    private Rule setStatus(TemporaryEditableAdminDataObject editedObject, Rule instanceObject) throws ValueNotSetException {
        // handle rule status
        String ruleId = instanceObject.getId();
        Rule newRule = instanceObject;
        TemporaryEditableAdminDataObject statusObject = (TemporaryEditableAdminDataObject) editedObject.get("rule_status", null);
        if (statusObject != null) {
            Boolean isSuspended = (Boolean) statusObject.get("is_alarm_suspended", null);
            // Only a change is acted on: a null flag or one that already matches the rule does
            // nothing. An unsuspend needs no date.
            if (isSuspended != null && newRule.isAlarmsSuspended() != isSuspended) {
                if (newRule.isAlarmsSuspended()) {
                    getRuleService().unsuspendRuleAlarms(ruleId);
                    newRule = getRuleService().getRule(ruleId);
                } else {
                    Date suspendTil = (Date) statusObject.get("alarms_suspended_till", null);
                    // The date must be set, not the epoch value 0 and not earlier than now. For
                    // example, a date one minute in the past is rejected as not set. The rule has
                    // already been saved when this fails, and toggles applied before it remain.
                    if (suspendTil == null || suspendTil.getTime() == 0 || Calendar.getInstance().getTime().after(suspendTil)) {
                        throw new ValueNotSetException("alarms_suspended_till", "RuleStatus");
                    }
                    getRuleService().suspendRuleAlarms(ruleId, suspendTil);
                    newRule = getRuleService().getRule(ruleId);
                }
            }
            // The three toggles are independent; each is compared against the rule as reloaded by
            // the previous change.
            isSuspended = (Boolean) statusObject.get("is_action_suspended", null);
            if (isSuspended != null && newRule.isActionsSuspended() != isSuspended) {
                if (newRule.isActionsSuspended()) {
                    getRuleService().unsuspendRuleActions(ruleId);
                    newRule = getRuleService().getRule(ruleId);
                } else {
                    Date suspendTil = (Date) statusObject.get("actions_suspended_till", null);
                    if (suspendTil == null || suspendTil.getTime() == 0 || Calendar.getInstance().getTime().after(suspendTil)) {
                        throw new ValueNotSetException("actions_suspended_till", "RuleStatus");
                    }
                    getRuleService().suspendRuleActions(ruleId, suspendTil);
                    newRule = getRuleService().getRule(ruleId);
                }
            }
            isSuspended = (Boolean) statusObject.get("is_suspended", null);
            if (isSuspended != null && newRule.isSuspended() != isSuspended) {
                // The rule is reloaded before it is tested here, unlike the two toggles above, so
                // the decision to suspend or unsuspend uses the stored state.
                newRule = getRuleService().getRule(ruleId);
                if (newRule.isSuspended()) {
                    getRuleService().unsuspendRule(ruleId);
                } else {
                    getRuleService().suspendRule(ruleId);
                }
                newRule = getRuleService().getRule(ruleId);
            }
        }
        return newRule;
    }

    @Override
    public boolean validateData(TemporaryEditableAdminDataObject editedObject) throws ValueNotSetException, LicensingException, InvalidTriggerTypeException, NoConditionException, InvalidFiringFilterException, MultipleFiringFilterException, UnexpectedTypeException, NoIdException, ValueInvalidSetException, ChangeRuleTypeUnsupportedException, InvalidRegistryVariableClassException {

        // The rule created for a new object is used only as a factory for filter objects and is
        // never saved.
        Object obj = editedObject.getInstanceObject();
        Rule instanceObject = obj == null ? null : (Rule) obj;
        if (instanceObject == null) {
            if (editedObject.getType().getName().equals("SeverityFamilyRule")) {
                instanceObject = getRuleService().createSeverityFamilyRule();
            } else {
                instanceObject = getRuleService().createSimpleRule();
            }
        }
        // This runs only the firing-filter checks, against the existing instance or, for a new
        // object, against a freshly created rule used as the factory.
        validateFiringfilter((List<TemporaryEditableAdminDataObject>) editedObject.get("behavior", null), instanceObject);
        return true;
    }

    @Override
    public DataObject saveData(TemporaryEditableAdminDataObject editedObject) throws SaveException, ValueNotSetException, LicensingException, InvalidTriggerTypeException, NoConditionException, InvalidFiringFilterException, MultipleFiringFilterException, UnexpectedTypeException, NoIdException, ValueInvalidSetException, ChangeRuleTypeUnsupportedException, InvalidRegistryVariableClassException {
        Object iObj = editedObject.getInstanceObject();
        // Recorded before saveDataInitialChecking runs; nothing below reads it.
        boolean isNew = iObj == null;

        // Type, access and rule type consistency are checked before any value is copied, so a
        // rejected request changes nothing on a stored rule.
        Rule instanceObject = saveDataInitialChecking(editedObject);
        Type ruleType = editedObject.getType();
        boolean isSeverityFamily = ruleType.getName().equals("SeverityFamilyRule");
        // Name and trigger are applied outside the try block, so their exceptions reach the caller
        // directly and are never wrapped in SaveException.
        instanceObject = _setName(editedObject, instanceObject);
        instanceObject = _setTriggerType(editedObject, instanceObject);
        try {
            // alarm description
            instanceObject.setHelp((String) editedObject.get("alarm_description_or_help", null));
            // comments
            instanceObject.setComments((String) editedObject.get("comments", null));

            // scoping query
            instanceObject = _setScopingQuery(editedObject, instanceObject, isSeverityFamily);

            // The cast matches the rule created or loaded earlier, because saveDataInitialChecking
            // refuses a type that differs from the stored rule.
            if (isSeverityFamily) {
                // severities
                instanceObject = _setSeveritiesForSeverityFamily(editedObject, (SeverityFamilyRule) instanceObject);
            } else {
                // severities
                instanceObject = _setSeveritiesForSimpleRule(editedObject, (SimpleRule) instanceObject);
            }

            // blackout
            instanceObject = _setBlackout(editedObject, instanceObject);

            // behavior
            instanceObject.setFiringFilters(validateFiringfilter((List<TemporaryEditableAdminDataObject>) editedObject.get("behavior", null), instanceObject));

            // rule variables
            instanceObject = _setRuleVariables(editedObject, instanceObject);

            // The rule is saved before status changes, because setStatus works on the stored rule
            // by its id; the saved rule returned by the service replaces the local one.
            instanceObject = getRuleService().saveRule(instanceObject);

            instanceObject.getId();
            instanceObject = setStatus(editedObject, instanceObject);

        } catch (ValueNotSetException e) {
            throw e;
        } catch (UnexpectedTypeException e) {
            throw e;
        } catch (NoConditionException e) {
            throw e;
        } catch (MultipleFiringFilterException e) {
            throw e;
        } catch (InvalidFiringFilterException e) {
            throw e;
        } catch (NoIdException e) {
            throw e;
        } catch (ValueInvalidSetException e) {
            throw e;
        } catch (InvalidRegistryVariableClassException e) {
            throw e;
        } catch (Exception e) {
            throw new SaveException(e);
        }
        // The result is built from the rule after status changes, paired with the type of the
        // edited object.
        return getDataSource().createDataObject(instanceObject, ruleType);
    }

    /**
     * Builds the firing filter set from the behavior list. A null or empty list gives an empty
     * set, which clears the rule's filters when used in saveData.
     */
    private Set<FiringFilter> validateFiringfilter(List<TemporaryEditableAdminDataObject> filters, Rule factory) throws InvalidFiringFilterException, MultipleFiringFilterException, ValueInvalidSetException, UnexpectedTypeException {
        Set<FiringFilter> returnFilters = CollectionFactory.getSet();
        if (filters != null && filters.size() > 0) {
            // Three is the most there can be, since each of the three filter kinds may appear only
            // once; a fourth entry is rejected before any is read.
            if (filters.size() > 3) {
                throw new InvalidFiringFilterException();
            }
            HitRateFiringFilter nConsecutive = null;
            HitRateFiringFilter nOutOfm = null;
            InstantiationDelayFiringFilter afterDelay = null;
            for (TemporaryEditableAdminDataObject filter : filters) {
                String typeName = filter.getType().getName();
                if (typeName.equals("TimeDelayFiring")) {
                    if (afterDelay != null) {
                        throw new MultipleFiringFilterException(MultipleFiringFilterException.FILTERTYPE.TimeDelayFiring);
                    } else {
                        // The delay must be positive; zero or a negative value is rejected with
                        // the value in the exception.
                        long delay = (Long) filter.get("delay", null);
                        if (delay <= 0) {
                            throw new ValueInvalidSetException("delay", "TimeDelayFiring", Long.valueOf(delay));
                        }
                        afterDelay = factory.createInstantiationDelayFiringFilter(delay);
                        returnFilters.add(afterDelay);
                    }
                } else if (typeName.equals("N_ConsecutiveDelayFiring")) {
                    if (nConsecutive != null) {
                        throw new MultipleFiringFilterException(MultipleFiringFilterException.FILTERTYPE.NConsecutive);
                    }
                    // N consecutive hits are stored as a hit rate of n out of n, so n = 3 becomes
                    // a filter of 3 out of 3.
                    int n = ((Number) filter.get("n", null)).intValue();
                    if (n < 1) {
                        throw new ValueInvalidSetException("n", "N_ConsecutiveDelayFiring", Integer.valueOf(n));
                    }
                    nConsecutive = factory.createHitRateFiringFilter(n, n);
                    returnFilters.add(nConsecutive);
                } else if (typeName.equals("N_OutOf_M_DelayFiring")) {
                    if (nOutOfm != null) {
                        throw new MultipleFiringFilterException(MultipleFiringFilterException.FILTERTYPE.NoutOfM);
                    }
                    int n = ((Number) filter.get("n", null)).intValue();
                    int m = ((Number) filter.get("m", null)).intValue();
                    // Requires 1 <= n < m. For example, n = 3 and m = 5 is accepted, while n = 5
                    // and m = 5, or n = 0, throws InvalidNoutofMException.
                    if (n < 1 || m < 1 || n >= m) {
                        throw new InvalidNoutofMException(n, m);
                    }
                    nOutOfm = factory.createHitRateFiringFilter(n, m);
                    returnFilters.add(nOutOfm);
                } else {
                    // Any other filter type name is rejected, with the accepted names listed in
                    // the exception.
                    throw new UnexpectedTypeException(new String[]{"N_OutOf_M_DelayFiring", "N_ConsecutiveDelayFiring", "delay"}, typeName);
                }
            }
        }
        return returnFilters;
    }

    private Set<String> validateSchedules(List<String> ids) throws NoIdException {
        Set<String> idSet = CollectionFactory.getSet();
        if (ids != null && ids.size() > 0) {
            for (String id : ids) {
                // Every id must resolve to a schedule before any is added, so one unknown id fails
                // the whole list. Duplicate ids collapse into one entry in the returned set.
                if (getScheduleService().getSchedule(id) == null) {
                    throw new NoIdException();
                }
            }
            idSet.addAll(ids);
        }
        return idSet;
    }

    private ConditionalSeverity validateConditionalSeverity(TemporaryEditableAdminDataObject editedObject, ConditionalSeverity instanceObject, Rule factory, int severity) throws ValueNotSetException, InvalidRegistryVariableClassException, ValueInvalidSetException {
        ConditionalSeverity returnObject;
        // With no edited object the severity is reset to an empty, disabled state with no
        // condition or message, which is what the all-disabled check for severity-family rules
        // relies on.
        if (editedObject == null) {
            instanceObject.setExitActionMappings(Collections.EMPTY_SET);
            instanceObject.setFireActionMappings(Collections.EMPTY_SET);
            instanceObject.setExpressions(Collections.EMPTY_SET);
            instanceObject.setMessages(Collections.EMPTY_SET);
            instanceObject.setSeverityMessage(null);
            instanceObject.setCondition(null);
            instanceObject.setDisabled(true);
            return instanceObject;
        }

        String typeName = editedObject.getType().getName();
        boolean isBase = false;
        // The base type carries no disabled flag, so for it the condition is always treated as
        // enabled.
        if (typeName.equals("ConditionalSeverityBase")) {
            isBase = true;
        }
        // The shared parts are filled in first, always with the base flag true so the alarm
        // message is read. The same object is returned, which makes the cast back to the
        // conditional type valid.
        returnObject = (ConditionalSeverity) validateUnconditionalSeverity(editedObject, true, instanceObject, factory, severity);

        String condition = (String) editedObject.get("condition", null);

        boolean isDisableCondition = false;
        if (!isBase) {
            // For the non-base type the flag is unboxed, so it must be present on the edited
            // object.
            isDisableCondition = (Boolean) editedObject.get("is_disabled", null);
        }

        String scopingQuery = factory.getScopingQuery();
        // The condition is required and checked against the scoping query only when the severity
        // is enabled and the rule has a non-blank query. A disabled severity, or a rule without a
        // query, keeps whatever condition was given without checking it.
        if (!isDisableCondition && (scopingQuery != null && !scopingQuery.trim().equals(""))) {
            if (condition == null) {
                throw new ValueNotSetException("condition", "ConditionalSeverityBase");
            }
            try {
                getRuleService().validateExpression(condition, scopingQuery);
            } catch (InvalidExpressionException e) {
                throw new ValueInvalidSetException("condition", "ConditionalSeverityBase", condition, e);
            }
        }
        // The condition is stored in every case, so a disabled severity keeps its text for later.
        returnObject.setCondition(condition);
        return returnObject;
    }

    private UnconditionalSeverity validateUnconditionalSeverity(TemporaryEditableAdminDataObject editedObject, boolean isBase, UnconditionalSeverity instanceObject, Rule factory, int severity) throws ValueNotSetException, ValueInvalidSetException, InvalidRegistryVariableClassException {

        // With no edited object, mappings, variables and the severity message are cleared but the
        // disabled state is left alone; callers with conditional severities disable them
        // separately.
        if (editedObject == null) {
            instanceObject.setExitActionMappings(Collections.EMPTY_SET);
            instanceObject.setFireActionMappings(Collections.EMPTY_SET);
            instanceObject.setExpressions(Collections.EMPTY_SET);
            instanceObject.setMessages(Collections.EMPTY_SET);
            instanceObject.setSeverityMessage(null);
            return instanceObject;
        }


        TemporaryEditableAdminDataObject severityVariables = (TemporaryEditableAdminDataObject) editedObject.get("severity_variables", null);

        // Message and expression variables are created through the rule, and expression checks use
        // the rule's current scoping query.
        if (severityVariables == null) {
            // no severity variables
            instanceObject.setExpressions(Collections.EMPTY_SET);
            instanceObject.setMessages(Collections.EMPTY_SET);
        } else {
            Set<Message> messages = validateMessages((List<TemporaryEditableAdminDataObject>) severityVariables.get("message_variables", null), factory);
            Set<Expression> expressions = validateExpressions((List<TemporaryEditableAdminDataObject>) severityVariables.get("expression_variables", null), factory);
            instanceObject.setMessages(messages);
            instanceObject.setExpressions(expressions);
        }

        // actions
        TemporaryEditableAdminDataObject actions = (TemporaryEditableAdminDataObject) editedObject.get("actions", null);
        if (actions == null) {
            instanceObject.setExitActionMappings(Collections.EMPTY_SET);
            instanceObject.setFireActionMappings(Collections.EMPTY_SET);
        } else {
            // Exit mappings are validated before entering mappings, so an error in the exit list
            // stops before the entering list is read.
            instanceObject.setExitActionMappings(validateSeverityActions((List<TemporaryEditableAdminDataObject>) actions.get("exiting_actions", null), instanceObject, factory));
            instanceObject.setFireActionMappings(validateSeverityActions((List<TemporaryEditableAdminDataObject>) actions.get("entering_actions", null), instanceObject, factory));
        }

        // Only callers passing true read the alarm message; for the undefined severity the
        // existing message is kept.
        if (isBase) {
            instanceObject.setSeverityMessage((String) editedObject.get("alarm_message", null));
        }
        // fatal, critical, warning and undefined severities can be disabled
        if (severity == 3 || severity == 4 || severity == 2 || severity == -1) {
            // Without an explicit flag, a severity whose type is not the base type defaults to
            // disabled and the base type defaults to enabled; an explicit is_disabled value
            // overrides either default.
            boolean disabled = !editedObject.getType().getName().equals("ConditionalSeverityBase");
            if (editedObject.isSet("is_disabled", null)) {
                disabled = (Boolean) editedObject.get("is_disabled", null);
            }
            instanceObject.setDisabled(disabled);
        }
        return instanceObject;
    }

    private Set<ActionMapping> validateSeverityActions(List<TemporaryEditableAdminDataObject> actionList, UnconditionalSeverity factory, Rule messageFactory) throws ValueNotSetException, ValueInvalidSetException, InvalidRegistryVariableClassException {
        Set<ActionMapping> returnSet = CollectionFactory.getSet();
        // A null or empty list gives an empty set, which clears the mappings on the severity.
        if (actionList != null && actionList.size() > 0) {
            for (TemporaryEditableAdminDataObject actionMapping : actionList) {
                ActionMapping m = validateSeverityAction(actionMapping, factory, messageFactory);
                if (m != null) {
                    returnSet.add(m);
                }
            }
        }
        return returnSet;
    }

    private ActionMapping validateSeverityAction(TemporaryEditableAdminDataObject editedObject, UnconditionalSeverity factory, Rule messageFactory) throws ValueNotSetException, ValueInvalidSetException, InvalidRegistryVariableClassException {

        // A mapping edited in this session is reused, so its identity stays the same; otherwise a
        // new one is created through the owning severity.
        ActionMapping instanceObject = (ActionMapping) editedObject.getInstanceObject();
        if (instanceObject == null) {
            instanceObject = factory.createActionMapping();
        }
        String actionName = (String) editedObject.get("name", null);
        if (actionName == null) {
            throw new ValueNotSetException("name", "SeverityAction");
        }
        // When the action names could not be loaded, the check is skipped and any name is
        // accepted.
        if (getAvailableActions() != null && !getAvailableActions().contains(actionName)) {
            throw new ValueInvalidSetException("name", "SeverityAction", actionName);
        }
        instanceObject.setActionName(actionName);
        instanceObject.setDescription((String) editedObject.get("description", null));
        // Messages of an action mapping are created through the rule, not through the severity.
        instanceObject.setMessages(validateMessages((List<TemporaryEditableAdminDataObject>) editedObject.get("messages", null), messageFactory));

        Set<ParameterMetadata> metaSet = getActionService().getActionParametersMetadata(actionName);
        // Indexes the action's parameters by name; parameters sharing a name keep the last one
        // read.
        HashMap<String, ParameterMetadata> metaMap = new HashMap<String, ParameterMetadata>(4);
        for (ParameterMetadata metadata : metaSet) {
            metaMap.put(metadata.getName(), metadata);
        }

        // Registry references are validated before variable references, so an invalid registry
        // reference stops the mapping before variable references are read.
        instanceObject.setRegistryValueReferences(validateRegistryValueReferences((List<TemporaryEditableAdminDataObject>) editedObject.get("registry_parameter_value", null), metaMap, instanceObject));

        instanceObject.setVariableReferences(validateVariableReferences((List<TemporaryEditableAdminDataObject>) editedObject.get("variable_parameter_value", null), metaMap, instanceObject));

        return instanceObject;
    }

    private Set<VariableReference> validateVariableReferences(List<TemporaryEditableAdminDataObject> editedList, HashMap<String, ParameterMetadata> metaMap, ActionMapping factory) throws ValueNotSetException, ValueInvalidSetException {
        Set<VariableReference> returnSet = CollectionFactory.getSet();

        if (editedList != null) {
            for (TemporaryEditableAdminDataObject editedObject : editedList) {
                String paramName = (String) editedObject.get("parameter_name", null);
                String varName = (String) editedObject.get("referenced_variable", null);
                // Both names are required, and the parameter must be one the action declares; the
                // variable name itself is not looked up anywhere.
                if (paramName == null) {
                    throw new ValueNotSetException("parameter_name", "VariableReference");
                }
                if (varName == null) {
                    throw new ValueNotSetException("referenced_variable", "VariableReference");
                }
                if (!metaMap.keySet().contains(paramName)) {
                    throw new ValueInvalidSetException("parameter_name", "VariableReference", paramName);
                }
                // An existing reference is updated in place with the new names rather than
                // replaced.
                VariableReference instanceObject = (VariableReference) editedObject.getInstanceObject();
                if (instanceObject == null) {
                    instanceObject = factory.createVariableReference(paramName, varName);
                } else {
                    instanceObject.setName(paramName);
                    instanceObject.setVariableName(varName);
                }
                returnSet.add(instanceObject);
            }
        }
        return returnSet;
    }

    private Set<RegistryValueReference> validateRegistryValueReferences(List<TemporaryEditableAdminDataObject> editedList, HashMap<String, ParameterMetadata> metaMap, ActionMapping factory) throws ValueNotSetException, ValueInvalidSetException, InvalidRegistryVariableClassException {
        Set<RegistryValueReference> returnSet = CollectionFactory.getSet();
        // All registry variable names are fetched once per list and reused for every entry below.
        Collection<String> registryVarNames = getRegistryService().getAllRegistryVariableNames();

        if (editedList != null) {
            for (TemporaryEditableAdminDataObject editedObject : editedList) {
                String paramName = (String) editedObject.get("parameter_name", null);
                String varName = (String) editedObject.get("referenced_registry", null);
                if (paramName == null) {
                    throw new ValueNotSetException("parameter_name", "RegistryValueReference");
                }
                if (varName == null) {
                    throw new ValueNotSetException("referenced_registry", "RegistryValueReference");
                }
                if (!metaMap.keySet().contains(paramName)) {
                    throw new ValueInvalidSetException("parameter_name", "RegistryValueReference", paramName);
                }
                if (!registryVarNames.contains(varName)) {
                    throw new ValueInvalidSetException("referenced_registry", "RegistryValueReference", varName);
                }

                // The parameter's declared type must accept the registry variable's value class.
                // For example, a Number parameter takes a variable holding Integer values, but an
                // Integer parameter rejects a variable holding Number values.
                if (!metaMap.get(paramName).getType().isAssignableFrom(getRegistryService().getRegistryVariable(varName).getValueClass())) {
                    throw new InvalidRegistryVariableClassException(varName);
                }
                RegistryValueReference rValue = (RegistryValueReference) editedObject.getInstanceObject();
                if (rValue == null) {
                    rValue = factory.createRegistryValueReference(paramName, varName);
                } else {
                    rValue.setName(paramName);
                    rValue.setRegistryValueName(varName);
                }
                returnSet.add(rValue);
            }
        }
        return returnSet;

    }

    private Set<Expression> validateExpressions(List<TemporaryEditableAdminDataObject> expressions, Rule factory) throws ValueNotSetException, ValueInvalidSetException {
        Set<Expression> returnExpressions = CollectionFactory.getSet();
        // A null list gives an empty set; entries are validated in list order and the first
        // invalid one aborts the whole set.
        if (expressions != null) {
            for (TemporaryEditableAdminDataObject expression : expressions) {
                returnExpressions.add(validateExpression(expression, factory));
            }
        }
        return returnExpressions;
    }

    private Set<Message> validateMessages(List<TemporaryEditableAdminDataObject> messages, Rule factory) throws ValueInvalidSetException, ValueNotSetException {
        Set<Message> returnMessages = CollectionFactory.getSet();
        // A null list gives an empty set; the first invalid message aborts the whole set.
        if (messages != null) {
            for (TemporaryEditableAdminDataObject message : messages) {
                returnMessages.add(validateMessage(message, factory));
            }
        }
        return returnMessages;
    }

    private Message validateMessage(TemporaryEditableAdminDataObject editedObject, Rule factory) throws ValueNotSetException, ValueInvalidSetException {
        String name = (String) editedObject.get("name", null);
        String text = (String) editedObject.get("text", null);

        if (name == null) {
            throw new ValueNotSetException("name", "MessageVariable");
        }
        if (text == null) {
            throw new ValueNotSetException("text", "MessageVariable");
        }
        // check for valid name
        if (DWRFormatChecker.isValidIdentifierName(name) < 0) {
            throw new ValueInvalidSetException("name", "MessageVariable", name);
        }

        // An existing message is renamed and given the new text in place; otherwise the rule
        // creates one.
        Message instanceObject = (Message) editedObject.getInstanceObject();
        if (instanceObject == null) {
            instanceObject = factory.createMessage(name, text);
        } else {
            instanceObject.setName(name);
            instanceObject.setText(text);
        }
        return instanceObject;
    }

    private Expression validateExpression(TemporaryEditableAdminDataObject editedObject, Rule factory) throws ValueNotSetException, ValueInvalidSetException {
        String name = (String) editedObject.get("name", null);
        String text = (String) editedObject.get("expression", null);

        if (name == null) {
            throw new ValueNotSetException("name", "ExpressionVariable");
        }
        if (text == null) {
            throw new ValueNotSetException("expression", "ExpressionVariable");
        }
        // check for valid name
        if (DWRFormatChecker.isValidIdentifierName(name) < 0) {
            throw new ValueInvalidSetException("name", "ExpressionVariable", name);
        }
        // check for predefined variable names
        if (factory.getPreDefinedVariableNames().contains(name)) {
            throw new ValueInvalidSetException("name", "ExpressionVariable", name);
        }
        try {
            // The expression is parsed against the rule's scoping query only to prove it is valid;
            // the returned names are discarded and any failure is reported as an invalid
            // expression.
            getScriptingService().getVariableNamesFromExpression(text, factory.getScopingQuery());
        } catch (Exception e) {
            throw new ValueInvalidSetException("expression", "ExpressionVariable", text, e);
        }
        // As with messages, an existing expression is updated in place and a new one is created
        // only when none is attached.
        Expression instanceObject = (Expression) editedObject.getInstanceObject();
        if (instanceObject == null) {
            instanceObject = factory.createExpression(name, text);
        } else {
            instanceObject.setName(name);
            instanceObject.setText(text);
        }
        return instanceObject;
    }

    private Set<String> getEventNames() {
        // Collects the names of all non-abstract types below a fixed root event type, sorted by
        // the TreeSet. This is the allowed set for event-driven triggers.
        TopologyType eType = getTopologyService().getType("FoglightSystemEvent");
        Set<String> eventNames = new TreeSet<String>();
        // check for abstract event type
        for (TopologyType eventType : getTopologyService().getDescendentTypes(eType)) {
            boolean isAbstract = false;
            // A type is treated as abstract when any of its annotations is named "Abstract"; such
            // types are left out because no event of that exact type can be chosen.
            for (TopologyType annotation : eventType.getAnnotations()) {
                String annotationName = annotation.getName();
                if (annotationName.equals("Abstract")) {
                    isAbstract = true;
                    break;
                }
            }
            if (!isAbstract) {
                eventNames.add(eventType.getName());
            }
        }
        return eventNames;
    }
}
