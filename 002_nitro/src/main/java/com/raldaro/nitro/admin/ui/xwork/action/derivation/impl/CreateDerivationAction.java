/*
 * Drives the create-derivation dialog. execute or copy builds a CreateDerivationState and stores
 * it under "#{dialog.data}". Each later action method reads that state back through
 * getDerivationState, changes its derivation, calculation list or flags, and returns an outcome
 * name such as "success", "failure" or "add_calculation". The calculation methods act on the
 * calculation at the current index. saveCalculation checks the domain query and the expression
 * before updating a calculation, and createDerivation checks the property name before saving
 * through the derivation service. Request values (index, selectedItem, deleteOnCancel, copyId) are
 * held in fields set through their setters.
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
import com.raldaro.nitro.admin.ui.state.derivation.impl.CreateDerivationState;
import com.raldaro.nitro.admin.ui.state.derivation.impl.EditDerivationState;
import com.raldaro.nitro.admin.ui.xwork.action.SessionSharingException;
import com.raldaro.nitro.admin.ui.xwork.action.derivation.DerivationAction;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.sl.interfaces.derivation.DerivationCalculationInterface;
import com.raldaro.nitro.service.sl.interfaces.derivation.DerivationInterface;
import com.raldaro.nitro.service.sl.interfaces.query.IQueryResult;
import com.raldaro.nitro.service.sl.interfaces.query.IQueryService;
import com.raldaro.nitro.service.sl.interfaces.query.IQueryStatement;
import com.raldaro.nitro.service.sl.interfaces.scripting.Scripting;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyServiceInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

/**
 * The FindBugs codes silence warnings about exposing mutable internals, since the selectedItem
 * array is returned and stored by reference.
 */
@FindbugsSuppressWarnings(value = {"EI_EXPOSE_REP", "EI_EXPOSE_REP2"})
public class CreateDerivationAction
    extends DerivationAction {
  private static final LogCategory CAT =
      LogCategory.getInstance(CreateDerivationAction.class);

  // Stays null until createDerivation saves successfully, then holds the saved derivation's id for
  // getDerivationId.
  private String derivationId;
  // The default of -1 selects no calculation, and the range checks in the move methods reject it,
  // so nothing moves.
  private int index = -1;
  // When true, doNothing removes the current calculation from the list.
  private boolean deleteOnCancel = false;
  // Positions in the calculation list to delete; null means deleteCalculation removes nothing.
  private int[] selectedItem;
  
  // Id of the derivation to copy; a null or blank value makes copy fail.
  private String copyId;



  // Starts a new, empty derivation and stores it in a fresh dialog state; any exception is logged
  // and gives "failure" with nothing stored.
  @Override
  public String execute() {
    try {
      
      // Each of the three session services is replaced when it is missing or of the wrong type; an
      // existing instance of the right type is kept.
      Object o = this.getValue("queryservice");
      if(o==null || !(o instanceof IQueryService)){
          this.setValue("queryservice", getQueryService());
      }
      o = this.getValue("topologyservice");
      if(o==null || !(o instanceof TopologyServiceInterface)){
          this.setValue("topologyservice", getTopologyService());
      }
      o = this.getValue("scriptservice");
      if(o==null || !(o instanceof Scripting)){
          this.setValue("scriptservice", getScriptingService());
      }
      // Schedules are fetched once and used both for the wrapper's schedule map and for the state
      // itself.
      TreeSet<ScheduleInfo> schedules = getSchedules();
      Map<String, String> scheduleMap = getScheduleMap(schedules);
      // The wrapper gets a new derivation definition from the service, the concrete topology type
      // names sorted by the TreeSet, and the locale; the state also receives the registry
      // variables with their default values.
      CreateDerivationState state =
          new CreateDerivationState(new DerivationWrapper(
        		  getDerivationService().createDerivationDefinition(), 
              scheduleMap,new TreeSet<String>(getTopologyService().getConcreteDescendentTypes()), getLocale()),
              getRegistryVariableWithDefaultValues(),schedules,getLocale());
      state.setLocale(getLocale());
      state.setStrikeThrough(false);
      state.resetInterpretedString();

      // Storing the state here is what lets the later action methods find it through
      // getDerivationState.
      setValue("#{dialog.data}", state);
      return "success";
    }
    catch (Exception e) {
      CAT.log("executeError", e.toString(), e);
      return "failure";
    }
  }


  // The source wrapper is taken from an EditDerivationState already in the dialog data; otherwise
  // it is loaded by copyId with its read, write and control flags.
  public String copy() {
	  
	  Object o = this.getValue("queryservice");
      if(o==null || !(o instanceof IQueryService)){
          this.setValue("queryservice", getQueryService());
      }
      o = this.getValue("topologyservice");
      if(o==null || !(o instanceof TopologyServiceInterface)){
          this.setValue("topologyservice", getTopologyService());
      }
      o = this.getValue("scriptservice");
      if(o==null || !(o instanceof Scripting)){
          this.setValue("scriptservice", getScriptingService());
      }
    // A null or whitespace-only id fails here, after the service values have already been ensured.
    if (copyId == null || copyId.trim().equals("")) {
      CAT.log("noCopyId");
      return "failure";
    }

    // initSecurityHelper must run before getSecurityHelper, and the helper can still be null
    // afterwards.
    initSecurityHelper();
    if(getSecurityHelper()==null){
        CAT.log("noSecurityHelper");
        return "failure";
    }
    
    try {
      DerivationWrapper originalWrapper = null;
      Object currentState = this.getValue("#{dialog.data}");

      Map<String, String> scheduleMap = null;
      
      // When an edit dialog is open, its wrapper is copied directly and copyId is not used for
      // loading.
      if(currentState!=null && currentState instanceof EditDerivationState){
          originalWrapper = ((EditDerivationState) currentState).getDerivation();
      }
      else{
          // The three flags are passed to the wrapper in order: index 0 read, 1 write, 2 control.
          boolean[] rwc = getSecurityHelper().canReadWriteControl(copyId);
          scheduleMap = getScheduleMap(getSchedules());
          DerivationInterface retrievedDerivation =
            getDerivationService().editDerivation(copyId);
      
          originalWrapper = new DerivationWrapper(retrievedDerivation, 
            scheduleMap,new TreeSet<String>(getTopologyService().getConcreteDescendentTypes()), getLocale(),rwc[0],rwc[1],rwc[2]);
      }    
      
      String originalPropName = originalWrapper.getNewPropertyName();

      // The copy's property name is the localized "copy_of" label, a space and the original name,
      // so copying "load" yields that label followed by " load".
      DerivationWrapper copiedDerivation =
          originalWrapper.copy(getDerivationService(),ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.labels.Common", getLocale())
                  .getString("copy_of") + " " + originalPropName);
      
      
      
      CreateDerivationState state = 
          new CreateDerivationState(copiedDerivation,
              getRegistryVariableWithDefaultValues(),
              getSchedules(),getLocale());
      // Marks the new state as coming from a copy and records its origin through setFrom, so later
      // handling can tell it apart from a plain create.
      state.setFromCopy(true);
      state.setLocale(getLocale());
      state.setFrom(getFrom());
      state.setShouldFocus(true);

      setValue("#{dialog.data}", state);
      return "success";
    }
    catch (Exception e) {
      CAT.log("noCopy", e.toString(), e);
      return "failure";
    }
  }


  /**
   * moveDownCalculation
   * 
   * @return String
   */
  public String moveDownCalculation() {
    // A null state gives "failure"; an index out of range leaves the list unchanged but still
    // gives "success".
    CreateDerivationState state = getDerivationState();
    if (state == null) {
      return "failure";
    }
    List<DerivationCalculationWrapper> myList =
        state.getDerivation().getCalculationList();
    
    // Only indexes 0 to size-2 can move down. In a list of 3, index 1 is removed and reinserted at
    // 2, so it swaps with the last entry; index 2 or -1 does nothing.
    if (index >= 0 && index < myList.size()-1  && myList.size() != 1) {
      DerivationCalculationWrapper srcElement = myList.remove(index);
      myList.add(index + 1, srcElement);
    }

    return "success";
  }


  /**
   * moveUpCalculation
   * 
   * @return String
   */
  public String moveUpCalculation() {
    // Same outcomes as moveDownCalculation, mirrored toward the head of the list.
    CreateDerivationState state = getDerivationState();
    if (state == null) {
      return "failure";
    }
    List<DerivationCalculationWrapper> myList =
        state.getDerivation().getCalculationList();
    
    // Only indexes 1 to size-1 can move up; in a list of 3, index 2 is reinserted at position 1.
    if (index >= 1 && index < myList.size() && myList.size() != 1) {
      DerivationCalculationWrapper srcElement = myList.remove(index);
      myList.add(index - 1, srcElement);
    }

    return "success";
  }


  /**
   * deleteCalculation
   * 
   * @return String
   */
  public String deleteCalculation() {
    CreateDerivationState state = getDerivationState();
    if (state == null) {
      return "failure";
    }
    ArrayList<DerivationCalculationWrapper> deleteCandidate =
        new ArrayList<DerivationCalculationWrapper>();

    List<DerivationCalculationWrapper> currentList =
        state.getDerivation().getCalculationList();
    // No selection is not an error: the list stays as it is and the result is still "success".
    if (getSelectedItem() == null) {
      return "success";
    }

    int mIndex = 0;
    // Candidates are collected first and removed afterwards, because removing by index inside the
    // loop would shift later positions. For a list A,B,C with selected {0,2}, A and C are picked
    // and B remains. An out-of-range index throws here, and nothing is removed.
    for (int i : getSelectedItem()) {
      mIndex = i;
      deleteCandidate.add(currentList.get(mIndex));
    }

    // removeAll drops every element equal to a candidate, so a position selected twice does no
    // harm.
    currentList.removeAll(deleteCandidate);

    return "success";
  }


  /**
   * editCalculation
   * 
   * @return String
   */
  public String editCalculation() {
    CreateDerivationState state = getDerivationState();
    if (state == null) {
      return "failure";
    }
    // The current index must be set first, because getCurrentCalculation returns the entry at that
    // index.
    state.setCurrentIndex(getIndex());
    String currentDomainQuery =
        state.getCurrentCalculation().getNewDomainQuery();
    try {
      HashMap<String, String> instancesForQuery =
          new HashMap<String, String>(4);
      
      // The topology type is resolved from the domain query, and its name is what later selects
      // the object list.
      TopologyType mType = getRuleService().getTypeByTopologyQuery(currentDomainQuery);
      state.setTopologyType(mType.getName());
      // Runs the domain query for topology objects and maps each display name to its unique id; if
      // two objects share a display name, the later one replaces the earlier.
      IQueryStatement stmt = getQueryService().createStatement(currentDomainQuery);
      stmt.setQueryTopologyObjects(true);
      IQueryResult result = getQueryService().executeStatement(stmt);
      
      for(TopologyObject obj:result.getTopologyObjects()){
    	  instancesForQuery.put(getTopologyService().getDisplayableName(obj,false),obj.getUniqueId());
      }
      state.setScopedInstances(instancesForQuery);
      
      Set<RegistryVariableInfoWrapper> registryWrappers =
          getRegistryInfoWrappers(currentDomainQuery);
      state.setVarNames(registryWrappers);

      Set<TopologyObjectWrapper> tList = getTopologyObjectList(mType.getName());
      // Builds the readable interpretation of the query from the current state and the objects of
      // the resolved type.
      updateInterpretation(state,currentDomainQuery,tList,getLocale());
      state.setTopologyObjectList(tList);
      state.setStrikeThrough(false);
      // Marks the calculation editor as editing an existing entry, unlike openAddCalculation.
      state.setIsEditCalculation(true);

      return "add_calculation";

    }
    catch (Exception e) {
      // On failure the outcome is "success", which stays on the derivation view; any state already
      // set in the try block is kept.
      CAT.log("errorEditCalculation", e.toString(), e);

      return "success";
    }
  }


  /**
   * openAddCalculation
   * 
   * @return String
   */
  public String openAddCalculation() {
    // Clears the topology type and the type warning so the editor opens empty.
    CreateDerivationState state = getDerivationState();
    if (state == null) {
      return "failure";
    }
    state.setTopologyType(null);
    state.setIsWarningType(false);
    List<DerivationCalculationWrapper> cList = state.getDerivation().getCalculationList();
    // The new calculation is made data-driven and inserted at the head of the list. Index 0
    // becomes current, so a list A,B becomes N,A,B with N being edited; doNothing with
    // deleteOnCancel set can remove it again.
    DerivationCalculationInterface newCalculation =getDerivationService().createDerivationCalculation();
    newCalculation.setDataDriven();
    
    cList.add(0, new DerivationCalculationWrapper(newCalculation,state.getDerivation()));
    state.setCurrentIndex(0);
    state.setIsEditCalculation(false);
    return "add_calculation";
  }


  /**
   * redirected
   * 
   * @return String
   */
  public String redirected() {
    // Passing false keeps the state's flags, unlike every other action method, so pending warnings
    // survive the redirect.
    CreateDerivationState state = getDerivationState(false);
    if (state == null) {
      return "failure";
    }
    Object o = this.getValue("queryservice");
    if(o==null || !(o instanceof IQueryService)){
        this.setValue("queryservice", getQueryService());
    }
    o = this.getValue("topologyservice");
    if(o==null || !(o instanceof TopologyServiceInterface)){
        this.setValue("topologyservice", getTopologyService());
    }
    o = this.getValue("scriptservice");
    if(o==null || !(o instanceof Scripting)){
        this.setValue("scriptservice", getScriptingService());
    }
    // Unless a type-name or derivation-name warning is pending, the derivation is marked unsaved
    // and the localized not-saved message is shown.
    if (!state.getIsWarningType() && !state.getIsWarningDerivation()) {
      state.setErrorMsg(ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.derivation.DerivationMessages", getLocale())
              .getString("derivation_propName_nosave"));
      state.setIsSaved(false);
    }
    state.setShouldFocus(true);
    setValue("#{dialog.data}", state);

    return "success";
  }


  /**
   * setTopologyObjectList
   * 
   * @return String
   */
  public String setTopologyObjectList() {
    // Clearing the warning type before the lookup means a stale warning never shows on the
    // calculation editor.
    CreateDerivationState state = getDerivationState();
    if (state == null) {
      return "failure";
    }
    state.setIsWarningType(false);

    try {
      // A blank topology type leaves the object list untouched and just returns to the editor.
      if (state.getTopologyType() == null
          || state.getTopologyType().trim().equals("")) {
        return "add_calculation";
      }

      state.setTopologyObjectList(getTopologyObjectList(state.getTopologyType()));
    }
    catch (Exception e) {
      // Errors keep the user on the calculation editor, with the exception text as the message.
      state.setIsError(true);
      state.setErrorMsg(String.valueOf(e));
      CAT.log("errorSetTopologyObject", e.toString(), e);
    }
    return "add_calculation";
  }


  /**
   * doNothingAndReturnToCalc
   * 
   * @return String
   */
  public String doNothingAndReturnToCalc() {
    CreateDerivationState state = getDerivationState();
    if (state == null) {
      return "failure";
    }
    state.setIsWarningType(false);
    try {
      // Variable names are scoped to the current domain query; if that lookup fails, the registry
      // defaults are used instead.
      state.getExpressionHelper().setVariableNames(getRegistryVariableWithValueForQuery(state.getCurrentCalculation().getNewDomainQuery()));
    }
    catch (Exception e) {
      CAT.log("errorSetVariableInScope", e.toString(), e);
      state.getExpressionHelper().setVariableNames(getRegistryVariableWithDefaultValues());
    }
    return "add_calculation";
  }


  /**
   * doNothing
   * 
   * @return String
   */
  public String doNothing() {
    CreateDerivationState state = getDerivationState();
    if (state == null) {
      return "failure";
    }
    state.setIsWarningType(false);
    // The current calculation is removed by equality, and only when one exists.
    if (deleteOnCancel) {
      DerivationCalculationWrapper cWrapper = state.getCurrentCalculation();
      if (cWrapper != null) {
        List<DerivationCalculationWrapper> cList =
            state.getDerivation().getCalculationList();
        cList.remove(cWrapper);
      }
    }
    return "success";
  }


  /**
   * openRunQuery
   * 
   * @return String
   */
  public String openRunQuery() {
    CreateDerivationState state = getDerivationState();
    if (state == null) {
      return "failure";
    }
    Object o = this.getValue("queryservice");
    if(o==null || !(o instanceof IQueryService)){
        this.setValue("queryservice", getQueryService());
    }
    o = this.getValue("topologyservice");
    if(o==null || !(o instanceof TopologyServiceInterface)){
        this.setValue("topologyservice", getTopologyService());
    }
    o = this.getValue("scriptservice");
    if(o==null || !(o instanceof Scripting)){
        this.setValue("scriptservice", getScriptingService());
    }
    state.setIsWarningType(false);
    // Builds the same display-name to id map as editCalculation, but without resolving the
    // topology type.
    try {
      HashMap<String, String> instancesForQuery =
          new HashMap<String, String>(4);
      IQueryStatement stmt = getQueryService().createStatement(state.getCurrentCalculation().getNewDomainQuery());
      stmt.setQueryTopologyObjects(true);
      IQueryResult result = getQueryService().executeStatement(stmt);
      
      for(TopologyObject obj:result.getTopologyObjects()){
    	  instancesForQuery.put(getTopologyService().getDisplayableName(obj,false),obj.getUniqueId());
      }
      state.setScopedInstances(instancesForQuery);
    }
    catch (Exception e) {
      CAT.log("errorInQuery", e.toString(), e);
      // On a failing query the map is empty, so the run-query panel lists no instances instead of
      // old ones.
      state.setScopedInstances(new HashMap<String, String>(4));
    }

    // Only one panel is open at a time: the expression helper is closed whenever the run-query
    // panel is opened.
    state.setShouldOpenExprHelper(false);
    state.setShouldOpenRunQuery(true);
    return "add_calculation";
  }


  /**
   * openExprHelper
   * 
   * @return String
   */
  public String openExprHelper() {
    CreateDerivationState state = getDerivationState();
    if (state == null) {
      return "failure";
    }
    state.setIsWarningType(false);

    try {
      // Same scoped lookup with default fallback as doNothingAndReturnToCalc, followed by opening
      // the helper.
      state.getExpressionHelper().setVariableNames(getRegistryVariableWithValueForQuery(state.getCurrentCalculation().getNewDomainQuery()));
    }
    catch (Exception e) {
      CAT.log("errorSetVariableInScope", e.toString(), e);
      state.getExpressionHelper().setVariableNames(getRegistryVariableWithDefaultValues());
    }

    state.setShouldOpenExprHelper(true);
    return "add_calculation";
  }


  /**
   * saveCalculation
   * 
   * @return String
   */
  public String saveCalculation() {

    CreateDerivationState state = getDerivationState();
    if (state == null) {
      return "failure";
    }
    // Unlike createDerivation, this method initializes the security helper itself before checking
    // it.
    initSecurityHelper();

    if(getSecurityHelper()==null){
        return "failure";
    }

    ResourceBundle errMsgs = ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.derivation.DerivationMessages", getLocale());
    // Each validation failure sets the error flag, clears strike-through and the interpretation,
    // and returns to the editor without updating the calculation.
    if (state.getCurrentCalculation().getNewDomainQuery() == null
        || state.getCurrentCalculation().getNewDomainQuery().trim().equals("")) {
      state.setIsError(true);
      state.setErrorMsg(errMsgs.getString("derivation_no_domainQuery"));
      state.setStrikeThrough(false);
      state.resetInterpretedString();
      return "add_calculation";
    }

    try {

      String returnedType = null;
      // The helper returns the resolved type name, or null when the query does not resolve to a
      // type.
      returnedType = testDomainQuery(state.getCurrentCalculation().getNewDomainQuery());
      if (returnedType == null) {
        state.setIsError(true);
        state.setErrorMsg(errMsgs.getString("derivation_error_domainQuery"));
        // set a suggestion for the correct topology type
        String suggestedString = null;

        // When a similar type name is found, the suggestion message replaces the generic
        // domain-query error.
        suggestedString = Utility.findSimilarWord(getTopologyService().getTypeNames(), state.getCurrentCalculation().getNewDomainQuery(), getLocale());

        if (suggestedString != null) {
          state.setErrorMsg(ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.derivation.DerivationMessages", getLocale())
              .getString("derivation_domainquery_suggestion")
              + ": " + suggestedString);
        }
        state.setStrikeThrough(false);
        state.resetInterpretedString();
        return "add_calculation";
      }
    }
    catch (Exception e) {
      CAT.log("validationError", e.toString(), e);
      state.setIsError(true);
      state.setStrikeThrough(false);
      state.resetInterpretedString();
      String suggestedString = null;
      // The suggestion lookup is guarded on its own so that a second failure does not hide the
      // first; the message is the exception text unless a suggestion overwrites it.
      try {
        suggestedString = Utility.findSimilarWord(getTopologyService().getTypeNames(), state.getCurrentCalculation().getNewDomainQuery(), getLocale());
      }
      catch (Exception e2) {
	   CAT.debug("unexpected error: " + e2, e2);
      }

      state.setErrorMsg(String.valueOf(e));
      if (suggestedString != null) {
        state.setErrorMsg(ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.derivation.DerivationMessages", getLocale())
            .getString("derivation_domainquery_suggestion")
            + ": " + suggestedString);
      }
      return "add_calculation";
    }

    try {

      if (state.getCurrentCalculation().getNewExpressionText() == null
          || state.getCurrentCalculation().getNewExpressionText().trim().equals("")) {
        state.setIsError(true);
        state.setErrorMsg(errMsgs.getString("derivation_no_expression"));
        state.setStrikeThrough(false);
        state.resetInterpretedString();
        return "add_calculation";
      }

      // The expression is checked against the domain query and throws when invalid, which the
      // catch turns into a localized message.
      testExpression(state.getCurrentCalculation().getNewDomainQuery(),
          state.getCurrentCalculation().getNewExpressionText());
    }
    catch (Exception e) {
      CAT.log("validationError", e.toString(), e);
      state.setIsError(true);
      state.setErrorMsg(errMsgs.getString("derivation_error_expression") + ": " + e);
      state.setStrikeThrough(false);
      state.resetInterpretedString();
      return "add_calculation";
    }

    // The edited query and expression are applied to the calculation only after both checks pass.
    state.getCurrentCalculation().update();

    return "success";
  }


  /**
   * createDerivation
   * 
   * @return String
   */
  public String createDerivation() {
	  
    CreateDerivationState state = getDerivationState();
    if (state == null) {
		return "failure";
	}

    // No initSecurityHelper call precedes this check, so the helper must already be set on this
    // action.
    if (getSecurityHelper() == null) {
		return "failure";
	}

    ResourceBundle errMsgs =
        ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.derivation.DerivationMessages", getLocale());
    
    // Every validation failure returns "success", which shows the create dialog again with the
    // error or warning set on the state.
    try {

      if (state.getDerivation().getNewPropertyName() == null ||
    		  state.getDerivation().getNewPropertyName().trim().equals("")) {
        state.setIsError(true);
        state.setErrorMsg(errMsgs.getString("derivation_no_propertyName"));
        state.setStrikeThrough(false);
        state.resetInterpretedString();
        return "success";
      }
      
      // Results below 1 are invalid: -1 selects the first invalid-name message, and any other
      // value below 1 selects the second.
      int propNameValidationResult = 
    	  DWRFormatChecker.isValidIdentifierName(state.getDerivation().getNewPropertyName());
      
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
      }
     
      // The name may not match a property name used in the derivation's calculations.
      if (isPropertyName(state.getDerivation().getCalculationList(), 
    		  	state.getDerivation().getNewPropertyName())) {
        state.setIsError(true);
        state.setErrorMsg(errMsgs.getString("derivation_propertyName_in_property"));
        state.setStrikeThrough(false);
        state.resetInterpretedString();
        return "success";
      }

      // A name that matches a type name gives a warning unless the user has confirmed it; the next
      // submission then passes this check.
      if (doesTypeNameExist(state.getDerivation().getCalculationList(), 
    		  state.getDerivation().getNewPropertyName())
          && !state.getIsSameTypeNameConfirmed()) {
        state.setIsWarningType(true);
        state.setStrikeThrough(false);
        state.resetInterpretedString();
        return "success";
      }
      
      // A duplicate derivation name warns only when neither confirmation is set, so confirming the
      // type-name warning also skips this one.
      if (doesSameNameExist(state.getDerivation().getNewPropertyName())
    		  && !state.getIsSameTypeNameConfirmed()
    		  && !state.getIsSameDerivationNameConfirmed()) {
    	  state.setIsWarningDerivation(true);
          state.setStrikeThrough(false);
          state.resetInterpretedString();
          return "success";
      }
      
      // The unit is applied before update so that it is part of the values written to the original
      // derivation.
      state.updateUnit();
      
      // update returns false when the wrapper rejects its values; its own message is shown if it
      // has one, otherwise the general error.
      if (state.getDerivation().update()) {
        DerivationInterface di = state.getDerivation().getOriginal();
        // The saved derivation from the service provides the id used for the row cache, the
        // permission flags and derivationId; the outcome then depends on getShouldGoEdit.
        di = getDerivationService().saveDerivation(di);
        this.insertRowCache(di.getId());

        boolean[]rwc = getSecurityHelper().canReadWriteControl(di.getId());

        state.getDerivation().setCanRead(rwc[0]);
        state.getDerivation().setCanWrite(rwc[1]);
        derivationId = di.getId();
        if(state.getShouldGoEdit()){
            return "edit_derivation";
        }
        return "list_derivation";
      }
      state.setIsError(true);
      state.setStrikeThrough(false);
      state.resetInterpretedString();
      if (state.getDerivation().getErrorMsg() != null) {
        state.setErrorMsg(state.getDerivation().getErrorMsg());
      }
      else {
        state.setErrorMsg(errMsgs.getString("derivation_general_error"));
      }
      return "success";
    }
    catch (Exception e) {
      CAT.log("failToCreate", e.toString(), e);
      state.setIsError(true);
      state.setErrorMsg(String.valueOf(e));
      state.setStrikeThrough(false);
      state.resetInterpretedString();
      return "success";
    }
  }


  /**
   * testExpression
   * 
   * @return String
   */
  public String testExpression() {
    // The domain query is checked first, then the expression; the expression is tested, and marked
    // verified, only when both are present.
    ResourceBundle errMsgs =
        ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.derivation.DerivationMessages", getLocale());
    CreateDerivationState state = getDerivationState();
    if (state == null) {
      return "failure";
    }

    state.setIsWarningType(false);
    try {

      if (state.getCurrentCalculation().getNewDomainQuery() == null
          || state.getCurrentCalculation().getNewDomainQuery().trim().equals("")) {
        state.setIsExpressionError(true);
        state.setExpressionError(errMsgs.getString("validate.derivation.expression.nodomain"));
      } else if (state.getCurrentCalculation().getNewExpressionText() == null
          || state.getCurrentCalculation().getNewExpressionText().trim().equals("")) {
        state.setIsExpressionError(true);
        state.setExpressionError(errMsgs.getString("validate.derivation.expression.noexpression"));
      } else {
    	  testExpression(state.getCurrentCalculation().getNewDomainQuery(),
    	          state.getCurrentCalculation().getNewExpressionText());
    	  state.setIsExpressionVerified(true);
      }
    }
    catch (Exception e) {
      state.setIsExpressionError(true);
      state.setExpressionError(String.valueOf(e));
      CAT.debug("domain query verification exception: " + e, e);
    }
    

    try {
      // The expression helper's variables are refreshed whatever the test result, with the
      // registry defaults as fallback.
      state.getExpressionHelper().setVariableNames(getRegistryVariableWithValueForQuery(state.getCurrentCalculation().getNewDomainQuery()));
    }
    catch (Exception e) {
      CAT.log("errorSetVariableInScope", e.toString(), e);
      state.getExpressionHelper().setVariableNames(getRegistryVariableWithDefaultValues());
    }

    return "add_calculation";
  }


  /**
   * testDomainQuery
   * 
   * @return String
   */
  public String testDomainQuery() {

    CreateDerivationState state = getDerivationState();
    if (state == null) {
      return "failure";
    }

    state.setIsWarningType(false);
    try {
      // A null type sets only the error flag; no text is set here, unlike the exception path
      // below.
      String returnedType = testDomainQuery(state.getCurrentCalculation().getNewDomainQuery());

      if (returnedType == null) {
        state.setIsDomainQueryError(true);
        state.setStrikeThrough(false);
        state.resetInterpretedString();
      } else {
        // A valid query marks the state validated, stores the type and the list of impacted
        // objects, and rebuilds the interpretation.
        state.setIsDomainQueryVerified(true);
        state.setIsValidated(true);
        state.setType(returnedType);
        state.setObjectlistString(getImpactedObjectsString(state.getCurrentCalculation().getNewDomainQuery()));
        String domainQuery  =  state.getCurrentCalculation().getNewDomainQuery();
        Set<TopologyObjectWrapper> tList = getTopologyObjectList(returnedType);
        updateInterpretation(state,domainQuery,tList,getLocale());
        state.setStrikeThrough(false);
      }

    }
    catch (Exception e) {
      state.setIsDomainQueryError(true);
      state.setStrikeThrough(false);
      state.resetInterpretedString();
      String suggestedString = null;
      try {
        suggestedString = Utility.findSimilarWord(getTopologyService().getTypeNames(), state.getCurrentCalculation().getNewDomainQuery(), getLocale());
      }
      catch (Exception e2) {
	CAT.debug("UnexpectedException: " + e2, e2);
      }

      // The message is the exception text plus an optional quoted suggestion, for example the
      // exception text, ": ", the localized suggestion label and " \"Host\"".
      state.setDomainQueryError(String.valueOf(e)
          + (suggestedString != null ? ": " + ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.derivation.DerivationMessages", getLocale())
              .getString("derivation_domainquery_suggestion")
              + " \"" + suggestedString + "\"" : ""));
      CAT.log("domainQueryError", new Object[] {e.getClass().getName(), String.valueOf(e)}, e);
    }
    // This runs outside both try blocks, so an exception here leaves the action.
    state.getExpressionHelper().setVariableNames(getRegistryInfoWrappers(state.getCurrentCalculation().getNewDomainQuery()));

    return "add_calculation";
  }


  // Most actions use this form, which clears the state's transient flags before the action runs.
  private CreateDerivationState getDerivationState() {
    return getDerivationState(true);
  }


  // A ClassCastException means the dialog data holds another kind of state, such as one from
  // another dialog in the same session; it is logged and rethrown as SessionSharingException. A
  // null state is returned as it is, and callers turn it into "failure".
  private CreateDerivationState getDerivationState(boolean resetAll) {
    CreateDerivationState state = null;
    try {
      state = (CreateDerivationState)this.getValue("#{dialog.data}");
    }
    catch (ClassCastException ce) {
      CAT.log("errorSessionSharing", ce.toString(), ce);
      throw new SessionSharingException(ce);
    }
    if (state != null && resetAll) {
      state.resetAll();
    }
    return state;

  }

  @Override
  public String getDerivationId(){
    return derivationId;
  }


  /**
   * getIndex
   * 
   * @return int
   */
  public int getIndex() {

    return index;
  }


  /**
   * setCalIndex
   * 
   * @param index int
   */
  public void setCalIndex(int index) {
    // The index is written through setCalIndex rather than a setter named after the field.
    this.index = index;
  }


  /**
   * setDeleteOnCancel
   * 
   * @param deleteOnCancel boolean
   */
  public void setDeleteOnCancel(boolean deleteOnCancel) {
    this.deleteOnCancel = deleteOnCancel;
  }


  /**
   * getSelectedItem
   * 
   * @return int[]
   */
  public int[] getSelectedItem() {
    return selectedItem;
  }


  /**
   * setSelectedItem
   * 
   * @param selectedItem int[]
   */
  public void setSelectedItem(int[] selectedItem) {
    this.selectedItem = selectedItem;
  }

  /**
   * @return the copyId
   */
  public String getCopyId() {
    return copyId;
  }


  /**
   * @param copyId the copyId to set
   */
  public void setCopyId(String copyId) {
    this.copyId = copyId;
  }
}
