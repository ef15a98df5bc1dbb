/*
 * Handles an admin dialog for editing a derivation and its ordered list of calculations. execute
 * loads the derivation by id and wraps it, with its schedules, sorted concrete topology types, the
 * locale and access flags, into an EditDerivationState stored under "#{dialog.data}". Every later
 * handler fetches that same state again (through getDerivationState, or a direct cast) and then
 * mutates it: it reorders, adds or deletes calculations, runs a calculation's domain query, tests
 * queries and expressions, or validates and saves. The request fields index and selectedItem must
 * be set before the move, edit and delete handlers read them. Each handler reports its result as
 * an outcome string, and errors are mostly shown through flags and messages on the state.
 */
package com.raldaro.nitro.admin.ui.xwork.action.derivation.impl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.tools.annotation.FindbugsSuppressWarnings;
import com.raldaro.nitro.admin.ui.data.common.DWRFormatChecker;
import com.raldaro.nitro.admin.ui.data.common.Utility;
import com.raldaro.nitro.admin.ui.data.derivation.impl.DerivationCalculationWrapper;
import com.raldaro.nitro.admin.ui.data.derivation.impl.DerivationWrapper;
import com.raldaro.nitro.admin.ui.data.registry.impl.RegistryVariableInfoWrapper;
import com.raldaro.nitro.admin.ui.data.rule.impl.TopologyObjectWrapper;
import com.raldaro.nitro.admin.ui.data.schedule.impl.ScheduleInfo;
import com.raldaro.nitro.admin.ui.state.derivation.impl.EditDerivationState;
import com.raldaro.nitro.admin.ui.xwork.action.SessionSharingException;
import com.raldaro.nitro.admin.ui.xwork.action.derivation.DerivationAction;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.sl.interfaces.derivation.DerivationCalculationInterface;
import com.raldaro.nitro.service.sl.interfaces.derivation.DerivationInterface;
import com.raldaro.nitro.service.sl.interfaces.derivation.DerivationNotFoundException;
import com.raldaro.nitro.service.sl.interfaces.query.IQueryResult;
import com.raldaro.nitro.service.sl.interfaces.query.IQueryService;
import com.raldaro.nitro.service.sl.interfaces.query.IQueryStatement;
import com.raldaro.nitro.service.sl.interfaces.scripting.Scripting;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyServiceInterface;
import com.raldaro.nitro.util.CollectionFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

/**
 * Needed because setSelectedItem stores, and getSelectedItem returns, the caller's own int array
 * rather than a copy.
 */
@FindbugsSuppressWarnings(value = {"EI_EXPOSE_REP", "EI_EXPOSE_REP2"})
public class EditDerivationAction extends DerivationAction {

    // Class-wide logger; handlers log a failure here before they set error flags or return an
    // outcome.
    private final static LogCategory CAT = LogCategory.getInstance(EditDerivationAction.class);

    // Filled only by initDerivation from the derivation service's editDerivation result. It stays
    // null until execute or saveDerivation calls it, and as a transient field it is left out of
    // Java serialization.
    private transient DerivationInterface derivation;

    // Position in the calculation list that moveUpCalculation, moveDownCalculation and
    // editCalculation act on. It is written only through setCalIndex and defaults to 0.
    private int index;

    // Positions of the calculations that deleteCalculation removes; null means nothing was
    // selected.
    private int[] selectedItem;

    /**
     * Looks up derivation for specified id and associated data objects.
     *
     * @return A <code>String</code> representing the next action.
     */
    @Override
    public String execute() {
        try {
            // Each of the three services is put back under its fixed key whenever the stored value
            // is missing or of the wrong type, so later lookups by those keys find a usable
            // service.
            Object o = getValue("queryservice");
            if (o == null || !(o instanceof IQueryService)) {
                setValue("queryservice", getQueryService());
            }
            o = getValue("topologyservice");
            if (o == null || !(o instanceof TopologyServiceInterface)) {
                setValue("topologyservice", getTopologyService());
            }
            o = getValue("scriptservice");
            if (o == null || !(o instanceof Scripting)) {
                setValue("scriptservice", getScriptingService());
            }
            // A blank or null id makes initDerivation throw DerivationNotFoundException, which
            // leads to the "notfound" branch below rather than to "failure".
            initDerivation();

            // The service found no derivation without throwing, so there is nothing to edit.
            if (derivation == null) {
                CAT.log("errorNoDerivation");
                return "failure";
            }
            if (getSecurityHelper() == null) {
                CAT.log("noSecurityHelper");
                return "failure";
            }
            // Only elements 1 and 2 of the returned array are passed on to the wrapper; element 0
            // is not read here.
            boolean[] rwc = getSecurityHelper().canReadWriteControl(derivation.getId());
            // The sorted schedule set is used twice: once as a map for the derivation wrapper and
            // once, unchanged, for the state.
            TreeSet<ScheduleInfo> schedules = getSchedules();
            Map<String, String> scheduleMap = getScheduleMap(schedules);

            // The concrete descendant types are copied into a TreeSet, so the wrapper receives
            // them in sorted order.
            DerivationWrapper mWrapper = new DerivationWrapper(
                derivation,
                scheduleMap,
                new TreeSet<String>(getTopologyService().getConcreteDescendentTypes()),
                getLocale(),
                true,
                rwc[1],
                rwc[2]);

            // The id stored on the state is what saveDerivation later uses to reload the
            // derivation after a save.
            EditDerivationState state = new EditDerivationState(mWrapper, schedules, getLocale());
            state.setLocale(getLocale());
            state.setIsValidated(true);
            state.setFrom(getFrom());
            state.setId(getDerivationId());

            // Later handlers read the state back from this exact key, so this key and the one in
            // getDerivationState must match.
            setValue("#{dialog.data}", state);
            return "success";
        } catch (DerivationNotFoundException e1) {
            CAT.log("errorNoDerivationException", String.valueOf(e1), e1);
            if (getDerivationId() == null) {
                setValue("Error_Id", "");
            } else {
                setValue("Error_Id", getDerivationId());
            }
            if (getFrom() == null || getFrom().trim().equals("")) {
                setValue("From", "DerivationList");
            } else {
                setValue("From", getFrom());
            }
            return "notfound";
        } catch (Exception e) {
            CAT.log("errorNoDerivationException", String.valueOf(e), e);
            return "failure";
        }
    }

    /**
     * Moves selected calculation up one position.
     *
     * @return A <code>String</code> representing the next action.
     */
    public String moveUpCalculation() {
        // getDerivationState calls resetAll on the state, so the flags from the previous handler
        // are cleared before this one runs.
        EditDerivationState state = getDerivationState();
        if (state == null) {
            return "failure";
        }

        List<DerivationCalculationWrapper> myList = state.getDerivation().getCalculationList();
        // Valid positions run from 1 to size-1. For example, with list A,B,C and index 2, C is
        // removed and put back at position 1, giving A,C,B. Index 0, or an index out of range,
        // leaves the list unchanged and still returns success.
        if (index >= 1 && index < myList.size() && myList.size() != 1) {
            DerivationCalculationWrapper srcElement = myList.remove(index);
            myList.add(index - 1, srcElement);
        }

        return "success";
    }

    /**
     * Moves selected calculation down one position.
     *
     * @return A <code>String</code> representing the next action.
     */
    public String moveDownCalculation() {
        EditDerivationState state = getDerivationState();
        if (state == null) {
            return "failure";
        }

        List<DerivationCalculationWrapper> myList = state.getDerivation().getCalculationList();
        // Valid positions run from 0 to size-2. For example, with list A,B,C and index 0, A moves
        // to position 1, giving B,A,C. The last element, or an index out of range, leaves the list
        // unchanged.
        if (index >= 0 && index < myList.size() - 1 && myList.size() != 1) {
            DerivationCalculationWrapper srcElement = myList.remove(index);
            myList.add(index + 1, srcElement);
        }

        return "success";
    }

    /**
     * Deletes the selected calculations.
     *
     * @return A <code>String</code> representing the next action.
     */
    public String deleteCalculation() {
        EditDerivationState state = getDerivationState();
        if (state == null) {
            return "failure";
        }

        // The elements are collected first and removed together afterward. Removing by index one
        // at a time would shift positions: for selection {0,2} on A,B,C, removing index 0 first
        // would leave index 2 out of range.
        ArrayList<DerivationCalculationWrapper> deleteCandidate = new ArrayList<DerivationCalculationWrapper>();
        List<DerivationCalculationWrapper> currentList = state.getDerivation().getCalculationList();
        // A null selection counts as a successful delete that changes nothing.
        if (getSelectedItem() == null) {
            return "success";
        }
        // An index out of range throws from get before anything is removed, so the list is left
        // intact in that case.
        for (int mIndex : getSelectedItem()) {
            deleteCandidate.add(currentList.get(mIndex));
        }

        // removeAll drops every list element equal to one of the collected wrappers.
        currentList.removeAll(deleteCandidate);
        return "success";
    }

    /**
     * Opens run query data on current calculation.
     *
     * @return A <code>String</code> representing the next action.
     */
    public String openRunQuery() {
        EditDerivationState state = getDerivationState();
        if (state == null) {
            return "failure";
        }

        // Same service registration as in execute, so the query run below and the page can find
        // the services.
        Object o = getValue("queryservice");
        if (o == null || !(o instanceof IQueryService)) {
            setValue("queryservice", getQueryService());
        }
        o = getValue("topologyservice");
        if (o == null || !(o instanceof TopologyServiceInterface)) {
            setValue("topologyservice", getTopologyService());
        }
        o = getValue("scriptservice");
        if (o == null || !(o instanceof Scripting)) {
            setValue("scriptservice", getScriptingService());
        }

        try {
            // The map goes from a displayable name to a unique id. When two objects share a
            // displayable name, the later one overwrites the earlier, so the map can hold fewer
            // entries than the query returned.
            HashMap<String, String> instancesForQuery = new HashMap<String, String>(4);
            // The statement is asked to return topology objects, which the loop below reads from
            // the result.
            IQueryStatement stmt = getQueryService().createStatement(state.getCurrentCalculation().getNewDomainQuery());
            stmt.setQueryTopologyObjects(true);
            IQueryResult result = getQueryService().executeStatement(stmt);
            for (TopologyObject obj : result.getTopologyObjects()) {
                instancesForQuery.put(getTopologyService().getDisplayableName(obj, false), obj.getUniqueId());
            }
            state.setScopedInstances(instancesForQuery);
        } catch (Exception e) {
            CAT.log("errorOpenQuery", String.valueOf(e), e);
            state.setScopedInstances(new HashMap<String, String>(4));
        }

        // Opens the run-query panel and closes the expression helper, so the two are not open at
        // once.
        state.setShouldOpenExprHelper(false);
        state.setShouldOpenRunQuery(true);

        return "edit_calcuation";
    }

    /**
     * Adds a new calculation to the list of current calculations.
     *
     * @return A <code>String</code> representing the next action.
     */
    public String openAddCalculation() {
        EditDerivationState state = getDerivationState();
        if (state == null) {
            return "failure";
        }

        // The new calculation is inserted at position 0, so setting the current index to 0 selects
        // it. Setting isEditCalculation to false marks it as new, so doNothing removes it on
        // cancel instead of resetting it.
        List<DerivationCalculationWrapper> cList = state.getDerivation().getCalculationList();
        DerivationCalculationInterface newCalculation = getDerivationService().createDerivationCalculation();
        newCalculation.setDataDriven();
        cList.add(0, new DerivationCalculationWrapper(newCalculation, state.getDerivation()));

        state.setCurrentIndex(0);
        state.setIsEditCalculation(false);
        // The topology type is cleared because a new calculation has no domain query yet.
        state.setTopologyType(null);

        return "edit_calcuation";
    }

    /**
     * Opens current calculation data for user editing.
     *
     * @return A <code>String</code> representing the next action.
     */
    public String editCalculation() {
        EditDerivationState state = getDerivationState();
        if (state == null) {
            return "failure";
        }

        // The current index is set from the request index before the current calculation is read
        // below.
        state.setCurrentIndex(getIndex());
        state.setIsEditCalculation(true);

        String currentDomainQuery = state.getCurrentCalculation().getNewDomainQuery();
        // The lookups run in this order: the topology type from the rule service, the instances
        // from the query, the registry variables, then the object list and its interpretation. If
        // any step throws, the steps after it are skipped, values already set on the state stay,
        // and the editor still opens. A null type fails at getName in the same way.
        try {
            HashMap<String, String> instancesForQuery = new HashMap<String, String>(4);
            TopologyType mType = getRuleService().getTypeByTopologyQuery(currentDomainQuery);
            state.setTopologyType(mType.getName());

            IQueryStatement stmt = getQueryService().createStatement(currentDomainQuery);
            stmt.setQueryTopologyObjects(true);
            IQueryResult result = getQueryService().executeStatement(stmt);
            for (TopologyObject obj : result.getTopologyObjects()) {
                instancesForQuery.put(getTopologyService().getDisplayableName(obj, false), obj.getUniqueId());
            }
            state.setScopedInstances(instancesForQuery);

            Set<RegistryVariableInfoWrapper> registryWrappers = getRegistryInfoWrappers(currentDomainQuery);
            state.setVarNames(registryWrappers);

            Set<TopologyObjectWrapper> tList = getTopologyObjectList(mType.getName());
            updateInterpretation(state, currentDomainQuery, tList, getLocale());

            state.setTopologyObjectList(tList);

            state.setStrikeThrough(false);
        } catch (Exception e) {
            CAT.log("errorEditCalculation", String.valueOf(e), e);
        }

        return "edit_calcuation";
    }

    /**
     * Updates the topology object list of the domain query.
     *
     * @return A <code>String</code> representing the next action.
     */
    public String setTopologyObjectList() {
        // Same cast and reset as getDerivationState, written out here; a different object under
        // the dialog key is rethrown as SessionSharingException.
        EditDerivationState state = null;
        try {
            state = (EditDerivationState) getValue("#{dialog.data}");
        } catch (ClassCastException ce) {
            CAT.log("errorSessionSharing", String.valueOf(ce), ce);
            throw new SessionSharingException(ce);
        }

        if (state == null) {
            return "failure";
        }

        state.resetAll();

        try {
            // With no type chosen, the editor returns after the reset and keeps the current object
            // list.
            if (state.getTopologyType() == null || state.getTopologyType().trim().equals("")) {
                return "edit_calcuation";
            }

            state.setTopologyObjectList(getTopologyObjectList(state.getTopologyType()));
        } catch (Exception e) {
            // The failure is shown on the dialog as an error message holding the exception text.
            state.setIsError(true);
            state.setErrorMsg(String.valueOf(e));
            CAT.log("errorSetTopologyObject", String.valueOf(e), e);
        }

        return "edit_calcuation";
    }

    /**
     * Updates current calculation data.
     *
     * @return A <code>String</code> representing the next action.
     */
    public String saveDomainQueryAndExpression() {
        EditDerivationState state = getDerivationState();
        if (state == null) {
            return "failure";
        }

        // Saving needs a security helper; without one the handler stops with "failure".
        initSecurityHelper();
        if (getSecurityHelper() == null) {
            return "failure";
        }

        ResourceBundle errMsgs = ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.derivation.DerivationMessages", getLocale());
        // Checks run in this order: a non-blank domain query, a type returned by testDomainQuery,
        // a non-blank expression, then testExpression. The first check that fails sets an error,
        // clears strike-through and the interpreted string, and returns to the editor. Only when
        // all four pass is update() called and "success" returned.
        state.setIsWarningType(false);

        if (state.getCurrentCalculation().getNewDomainQuery() == null || state.getCurrentCalculation().getNewDomainQuery().trim().equals("")) {
            state.setIsError(true);
            state.setErrorMsg(errMsgs.getString("derivation_no_domainQuery"));
            state.setStrikeThrough(false);
            state.resetInterpretedString();
            return "edit_calcuation";
        }
        String returnedType = null;
        try {
            returnedType = testDomainQuery(state.getCurrentCalculation().getNewDomainQuery());
            // A null type means the query did not resolve to a type, which gets its own message.
            if (returnedType == null) {
                state.setIsError(true);
                state.setErrorMsg(errMsgs.getString("derivation_error_domainQuery"));
                state.setStrikeThrough(false);
                state.resetInterpretedString();
                return "edit_calcuation";
            }
        } catch (Exception e) {
            CAT.log("validationError", String.valueOf(e), e);
            state.setIsError(true);
            // A type name close to the query text is looked for. When one is found, the suggestion
            // message replaces the raw exception text. Failing to find a suggestion is only logged
            // at debug level.
            String suggestedString = null;
            try {
                suggestedString = Utility.findSimilarWord(getTopologyService().getTypeNames(),
                        state.getCurrentCalculation().getNewDomainQuery(), getLocale());
            } catch (Exception e2) {
                CAT.debug("UnexpectedException: " + e2, e2);
            }
            state.setErrorMsg(String.valueOf(e));
            if (suggestedString != null) {
                state.setErrorMsg(ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.derivation.DerivationMessages", getLocale()).getString("derivation_domainquery_suggestion")
                                  + ": " + suggestedString);
            }
            state.setStrikeThrough(false);
            state.resetInterpretedString();
            return "edit_calcuation";
        }

        try {
            // The expression check sits inside the try, so an exception from testExpression
            // becomes the expression error message with the exception text appended.
            if (state.getCurrentCalculation().getNewExpressionText() == null || state.getCurrentCalculation().getNewExpressionText().trim().equals("")) {
                state.setIsError(true);
                state.setErrorMsg(errMsgs.getString("derivation_no_expression"));
                state.setStrikeThrough(false);
                state.resetInterpretedString();
                return "edit_calcuation";
            }

            testExpression(state.getCurrentCalculation().getNewDomainQuery(), state.getCurrentCalculation().getNewExpressionText());
        } catch (Exception e) {
            CAT.debug("error in validation: " + e, e);
            state.setIsError(true);
            state.setErrorMsg(errMsgs.getString("derivation_error_expression") + ": " + e);
            state.setStrikeThrough(false);
            state.resetInterpretedString();
            return "edit_calcuation";
        }

        // Reached only after both the query and the expression passed validation.
        state.getCurrentCalculation().update();
        return "success";
    }

    /**
     * Updates and saves current derivation data.
     *
     * @return A <code>String</code> representing the next action.
     */
    public String saveDerivation() {
        EditDerivationState state = getDerivationState();
        if (state == null) {
            return "failure";
        }

        initSecurityHelper();
        if (getSecurityHelper() == null) {
            return "failure";
        }

        // Every path returns "success", even when saving fails; the result is reported only
        // through the state's error, warning and saved flags.
        ResourceBundle errMsgs = ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.derivation.DerivationMessages", getLocale());
        state.setIsWarningType(false);
        int propNameValidationResult;
        // A derivation with no calculations is refused before any property-name check.
        if (state.getDerivation().getCalculationList().size() == 0) {
            state.setIsError(true);
            state.setErrorMsg(errMsgs.getString("derivation_no_calculation"));
            return "success";
        }
        try {
            // A blank property name is always an error. The remaining checks run only when the
            // name differs from the original.
            if (state.getDerivation().getNewPropertyName() == null || state.getDerivation().getNewPropertyName().trim().equals("")) {
                state.setIsError(true);
                state.setErrorMsg(errMsgs.getString("derivation_no_propertyName"));
                state.setStrikeThrough(false);
                state.resetInterpretedString();
                return "success";
            } else if (!state.getDerivation().getOriginalPropertyName().equals(state.getDerivation().getNewPropertyName())) {
                // A result below 1 is invalid. -1 selects the first message and any other such
                // value, 0 for example, selects the second; a result of 1 or more passes.
                propNameValidationResult = DWRFormatChecker.isValidIdentifierName(state.getDerivation().getNewPropertyName());
                if (propNameValidationResult < 1) {
                    state.setIsError(true);
                    if (propNameValidationResult == -1) {
                        state.setErrorMsg(errMsgs.getString("derivation_invalid_propertyName1"));
                    } else {
                        state.setErrorMsg(errMsgs.getString("derivation_invalid_propertyName2"));
                    }
                    state.setStrikeThrough(false);
                    state.resetInterpretedString();
                    return "success";
                } else if (isPropertyName(state.getDerivation().getCalculationList(), state.getDerivation().getNewPropertyName())) {
                    state.setIsError(true);
                    state.setErrorMsg(errMsgs.getString("derivation_propertyName_in_property"));
                    state.setStrikeThrough(false);
                    state.resetInterpretedString();
                    return "success";
                } else if (doesTypeNameExist(state.getDerivation().getCalculationList(), state.getDerivation().getNewPropertyName())
                    && !state.getDerivation().getOriginalPropertyName().equals(state.getDerivation().getNewPropertyName()) && !state.getIsSameTypeNameConfirmed()) {
                    state.setIsWarningType(true);
                    state.setStrikeThrough(false);
                    state.resetInterpretedString();
                    return "success";
                } else if (doesSameNameExist(state.getDerivation().getNewPropertyName()) && !state.getIsSameDerivationNameConfirmed()) {
                    state.setIsWarningDerivation(true);
                    state.setStrikeThrough(false);
                    state.resetInterpretedString();
                    return "success";
                }
            }

            // The unit is applied before the wrapper's update(). Only a true result saves the
            // original, invalidates the cached row for this id and marks the state as saved.
            state.updateUnit();
            if (state.getDerivation().update()) {
                DerivationInterface savingDerivation = state.getDerivation().getOriginal();
                getDerivationService().saveDerivation(savingDerivation);
                invalidateRowCache(state.getId());
                state.setIsSameTypeNameConfirmed(false);
                state.setIsSameDerivationNameConfirmed(false);
                state.setIsSaved(true);

                // The derivation is reloaded from the service by the state's id. The wrapper is
                // then rebuilt with fresh access flags while the schedule map of the previous
                // wrapper is kept.
                this.setDerivationId(state.getId());
                initDerivation();
                boolean[] rwc = getSecurityHelper().canReadWriteControl(derivation.getId());
                Map<String, String> schedMap = state.getDerivation().getScheduleMap();
                state.setDerivation(new DerivationWrapper(derivation, schedMap,
                        new TreeSet<String>(getTopologyService().getConcreteDescendentTypes()),
                        getLocale(),
                        true,
                        rwc[1],
                        rwc[2]));
            } else {
                // A false result from update() shows the wrapper's own error message, or a generic
                // unknown-error text when it has none.
                state.setIsSaved(false);
                state.setIsError(true);
                if (state.getDerivation().getErrorMsg() != null) {
                    state.setErrorMsg(state.getDerivation().getErrorMsg());
                } else {
                    state.setErrorMsg(errMsgs.getString("derivation_unknownerror"));
                }
                state.setStrikeThrough(false);
                state.resetInterpretedString();
            }

            return "success";
        } catch (Exception e) {
            CAT.log("failToSave", String.valueOf(e), e);
            state.setIsError(true);
            state.setErrorMsg(String.valueOf(e));
            state.setStrikeThrough(false);
            state.resetInterpretedString();
            return "success";
        }

    }

    /**
     * Clears the type warning and returns to the calculation editor.
     *
     * @return A <code>String</code> representing the next action.
     */
    public String doNothingAndReturnToCalc() {
        // Only clears the type warning; the current calculation and its edits are kept.
        EditDerivationState state = getDerivationState();
        if (state == null) {
            return "failure";
        }
        state.setIsWarningType(false);

        return "edit_calcuation";
    }

    /**
     * Discards changes to the current calculation, removing it if it was newly added.
     *
     * @return A <code>String</code> representing the next action.
     */
    public String doNothing() {
        EditDerivationState state = getDerivationState();
        if (state == null) {
            return "failure";
        }

        // Cancelling restores an edited calculation through reset(), while a newly added one is
        // removed from the list. isEditCalculation is set back to true and the current index to
        // -1, so no calculation stays selected.
        DerivationCalculationWrapper wp = state.getCurrentCalculation();
        if (wp != null) {
            if (state.getIsEditCalculation()) {
                wp.reset();
            } else {
                state.getDerivation().getCalculationList().remove(wp);
                state.setIsEditCalculation(true);
            }

            state.setCurrentIndex(-1);
        }
        state.setIsWarningType(false);

        return "success";
    }

    /**
     * Opens the expression helper then returns to the calculation editor.
     *
     * @return A <code>String</code> representing the next action.
     */
    public String openExprHelper() {
        EditDerivationState state = getDerivationState();
        if (state == null) {
            return "failure";
        }

        state.setIsWarningType(false);
        // The registry variable names go to the state directly until an expression helper exists,
        // and to the helper after that.
        if (state.getExpressionHelper() == null) {
            state.setVarNames(getRegistryInfoWrappers(state.getCurrentCalculation().getNewDomainQuery()));
        } else {
            state.getExpressionHelper().setVariableNames(getRegistryInfoWrappers(state.getCurrentCalculation().getNewDomainQuery()));
        }

        // Flags the expression helper to be opened when the editor is shown.
        state.setShouldOpenExprHelper(true);

        return "edit_calcuation";
    }

    /**
     * Test current calculation expression.
     *
     * @return A <code>String</code> representing the next action.
     */
    public String testExpression() {
        // The message bundle is loaded before the state check, so it is loaded even when the
        // handler returns "failure".
        ResourceBundle errMsgs = ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.derivation.DerivationMessages", getLocale());
        EditDerivationState state = getDerivationState();
        if (state == null) {
            return "failure";
        }

        state.setIsWarningType(false);
        try {
            // There are three cases: no domain query, no expression, or both present and tested.
            // Only a test that passes sets the verified flag, and an exception is shown as its
            // text.
            if (state.getCurrentCalculation().getNewDomainQuery() == null || state.getCurrentCalculation().getNewDomainQuery().trim().equals("")) {
                state.setIsExpressionError(true);
                state.setExpressionError(errMsgs.getString("validate.derivation.expression.nodomain"));
            } else if (state.getCurrentCalculation().getNewExpressionText() == null
                || state.getCurrentCalculation().getNewExpressionText().trim().equals("")) {
                state.setIsExpressionError(true);
                state.setExpressionError(errMsgs.getString("validate.derivation.expression.noexpression"));
            } else {
                testExpression(state.getCurrentCalculation().getNewDomainQuery(), state.getCurrentCalculation().getNewExpressionText());
                state.setIsExpressionVerified(true);
            }
        } catch (Exception e) {
            state.setIsExpressionError(true);
            state.setExpressionError(String.valueOf(e));
            CAT.log("errorInQuery", String.valueOf(e), e);
        }

        // Variable names are refreshed whether the test passed or failed.
        if (state.getExpressionHelper() == null) {
            state.setVarNames(getRegistryInfoWrappers(state.getCurrentCalculation().getNewDomainQuery()));
        } else {
            state.getExpressionHelper().setVariableNames(getRegistryInfoWrappers(state.getCurrentCalculation().getNewDomainQuery()));
        }

        return "edit_calcuation";
    }

    /**
     * Test current calculation domain query.
     *
     * @return A <code>String</code> representing the next action.
     */
    public String testDomainQuery() {
        EditDerivationState state = getDerivationState();
        if (state == null) {
            return "failure";
        }

        state.setIsWarningType(false);
        try {
            // A null type only sets the error flag and shows no message. A resolved type marks the
            // query verified, records the type and the impacted objects, and rebuilds the
            // interpretation from that type's object list.
            String returnedType = testDomainQuery(state.getCurrentCalculation().getNewDomainQuery());
            if (returnedType == null) {
                state.setIsDomainQueryError(true);
            } else {
                state.setIsDomainQueryVerified(true);
                state.setIsValidated(true);
                state.setType(returnedType);
                state.setObjectlistString(getImpactedObjectsString(state.getCurrentCalculation().getNewDomainQuery()));

                String domainQuery = state.getCurrentCalculation().getNewDomainQuery();
                Set<TopologyObjectWrapper> tList = getTopologyObjectList(returnedType);
                updateInterpretation(state, domainQuery, tList, getLocale());
                state.setStrikeThrough(false);
            }
        } catch (Exception e) {
            state.setIsDomainQueryError(true);
            state.setStrikeThrough(false);
            state.resetInterpretedString();
            String suggestedString = null;
            try {
                suggestedString = Utility.findSimilarWord(getTopologyService().getTypeNames(),
                        state.getCurrentCalculation().getNewDomainQuery(), getLocale());
            } catch (Exception e2) {
                CAT.debug("UnexpectedException: " + e2, e2);
            }

            CAT.log("domainQueryError", new Object[] {e.getClass().getName(), String.valueOf(e)}, e);
            // The message is the exception text, with the suggestion label and the suggested word
            // in double quotes appended when a word was found; otherwise nothing is appended.
            state.setDomainQueryError(String.valueOf(e) + (suggestedString != null ? ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.derivation.DerivationMessages", getLocale())
                .getString("derivation_domainquery_suggestion") + " \"" + suggestedString + "\"" : ""));
        }

        // Variable names are refreshed after either outcome, based on the query text as it stands.
        state.setVarNames(getRegistryInfoWrappers(state.getCurrentCalculation().getNewDomainQuery()));
        return "edit_calcuation";
    }

    /**
     * Deletes current derivation.
     *
     * @return A <code>String</code> representing the next action.
     */
    public String deleteDerivation() {
        try {
            // The current id is wrapped in a one-element set for the bulk delete, and its cached
            // row is dropped only after the delete returns.
            Set<String> removingId = CollectionFactory.getSet();
            removingId.add(getDerivationId());
            getDerivationService().deleteDerivations(removingId);
            deleteRowCache(getDerivationId());
            return "list_derivation";
        } catch (Exception e) {
            CAT.log("errorDelete", String.valueOf(e), e);
            EditDerivationState state = null;
            // The state is fetched without resetAll here, so the flags it already has are kept
            // next to the new error.
            try {
                state = (EditDerivationState) getValue("#{dialog.data}");
            } catch (ClassCastException ce) {
                CAT.errorUnexpected("Session sharing suspected. More than one browser in a single session not supported by admin UI.", ce);
                throw new SessionSharingException(ce);
            }
            // With no dialog state there is nowhere to show the error, so the outcome becomes
            // "failure".
            if (state == null) {
                return "failure";
            }
            state.setIsError(true);
            state.setErrorMsg(String.valueOf(e));
            return "success";
        }
    }

    /**
     * Returns the current derivation data.
     *
     * @return An <code>EditDerivationState</code>.
     */
    private EditDerivationState getDerivationState() {
        // A ClassCastException means a different object sits under the dialog key; it is logged
        // and rethrown as SessionSharingException. A found state has resetAll called before it is
        // returned, and null is returned as is, which callers turn into "failure".
        EditDerivationState state = null;
        try {
            state = (EditDerivationState) getValue("#{dialog.data}");
        } catch (ClassCastException ce) {
            CAT.log("errorSessionSharing", String.valueOf(ce), ce);
            throw new SessionSharingException(ce);
        }

        if (state != null) {
            state.resetAll();
        }
        return state;
    }

    /**
     * Finds the current derivation from derivation service.
     *
     * @throws DerivationNotFoundException
     *          if no derivation id is set.
     */
    private void initDerivation() throws DerivationNotFoundException {
        // A null or blank id throws with the message "no id". Otherwise the service result is
        // stored as is, and execute checks it for null.
        if (getDerivationId() == null || getDerivationId().trim().equals("")) {
            throw new DerivationNotFoundException("no id");
        }
        derivation = getDerivationService().editDerivation(getDerivationId());
    }

    /**
     * Returns index of current calculation.
     *
     * @return int
     */
    public int getIndex() {
        // Read by editCalculation to pick the calculation to open.
        return index;
    }

    /**
     * Sets index of current calculation.
     *
     * @param index
     *          int to use.
     */
    public void setCalIndex(int index) {
        // The only writer of index in this class; the move and edit handlers read the value it
        // sets.
        this.index = index;
    }

    /**
     * Returns selected integer array.
     *
     * @return Returns the selectedItem.
     */
    public int[] getSelectedItem() {
        // Returns the stored array itself, and deleteCalculation reads it through this getter.
        return selectedItem;
    }

    /**
     * Sets selected item array.
     *
     * @param selectedItem
     *          The selectedItem to set.
     */
    public void setSelectedItem(int[] selectedItem) {
        // Stores the caller's array without copying it; null is allowed and means no selection.
        this.selectedItem = selectedItem;
    }
}
