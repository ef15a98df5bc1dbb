/*
 * Holds a rule's exit and fire action mappings for an admin screen as two ordered lists, which
 * init fills from sets and the getters hand back as fresh sets. A mapping's position in its list
 * is its index: selection strings, update and the temporary ids that getWrappers and
 * getJSONWrappers give out all count 0, 1, 2 in list order. A new mapping is first staged in the
 * newAction fields and then committed by addNew. Removals are staged by the two selection setters
 * and applied by deleteSelected. getExitAndFireJSonArray renders both lists as grid rows with HTML
 * spans.
 */
package com.raldaro.nitro.admin.ui.data.rule.impl;

import com.raldaro.nitro.admin.ui.data.common.Utility;
import com.raldaro.nitro.admin.ui.xwork.action.rule.RuleActionConstants;
import com.raldaro.nitro.service.sl.interfaces.action.ActionService;
import com.raldaro.nitro.service.sl.interfaces.rule.ActionMapping;
import com.raldaro.nitro.service.sl.interfaces.rule.UnconditionalSeverity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import net.sf.json.JSONArray;

public class ActionHelper {
  private String newActionName;
  // action type: 1 = exit action, 2 = fire action
  private int newActionType = 2;
  private String newActionDescription;
  
  /**
   * Insertion order matters here because positions in these lists serve as indexes for selection,
   * update and temporary ids.
   */
  private ArrayList<ActionMapping> fireActionHandlers;
  private ArrayList<ActionMapping> exitActionHandlers;
  
  /**
   * Candidates are held as mapping objects, not indexes, so list positions may shift without
   * affecting them until deleteSelected runs.
   */
  private ArrayList<ActionMapping> fireDeleteCandidate = new ArrayList<ActionMapping>();
  private ArrayList<ActionMapping> exitDeleteCandidate = new ArrayList<ActionMapping>();
  
  public ActionHelper(Set<ActionMapping> exitActions, Set<ActionMapping> fireActions) {
    init(exitActions, fireActions);
  }
  
  /**
   * Existing lists are cleared and reused rather than replaced. A null or empty set leaves its
   * list empty, and the order of each list follows the iteration order of its set.
   */
  public void init(Set<ActionMapping> exitActions, Set<ActionMapping> fireActions) {
    
    if(exitActionHandlers == null){
      exitActionHandlers = new ArrayList<ActionMapping>();
    }else{
      exitActionHandlers.clear();
    }
    if(fireActionHandlers == null){
      fireActionHandlers = new ArrayList<ActionMapping>();
    }else{
      fireActionHandlers.clear();
    }
    if(exitActions != null && exitActions.size()>0){
      exitActionHandlers.addAll(exitActions);
    }
    
    if(fireActions != null && fireActions.size()>0){
      fireActionHandlers.addAll(fireActions);
    }
  }
  
  public ActionMappingWrapper addNew(UnconditionalSeverity factory, Set<String> allActions) {
    
    // Returns null when no name is staged or the name is not in allActions, and allActions must be
    // non-null. The staged fields are kept in that case.
    if(getNewActionName() == null || !allActions.contains(getNewActionName())) return null;
      ActionMapping newMap = factory.createActionMapping();
      newMap.setActionName(getNewActionName());
      ArrayList<ActionMappingWrapper> cWrappers = null;
      if(getNewActionDescription() != null)
      newMap.setDescription(getNewActionDescription());
      // A staged type that is neither exit nor fire returns null without adding anything, and the
      // staged fields are not reset.
      if (getNewActionType() == RuleActionConstants.ACTION_TYPE_EXIT) {
        exitActionHandlers.add(newMap);
        cWrappers = getExitActionHandlerWrappers();
      } else if (getNewActionType() == RuleActionConstants.ACTION_TYPE_FIRE) {
        fireActionHandlers.add(newMap);
        cWrappers = getFireActionHandlerWrappers();
      } else return null;
      // Staged input is cleared only after a successful add, and the type goes back to the fire
      // default for the next entry.
      setNewActionName(null);
      setNewActionType(RuleActionConstants.ACTION_TYPE_FIRE);
      setNewActionDescription(null);
      // The wrappers are rebuilt and the new mapping is found by identity. Because it was
      // appended, its wrapper is the last one, and its tmpCode equals the list size minus one,
      // e.g. 2 for the third mapping.
      for(ActionMappingWrapper mwp:cWrappers){
        if(mwp.getCurrentMap() == newMap) return mwp;
      }
      return null;
  }
 
  public void setSelectedExitActions(List<String> selectedItems) {
    
    // Each string is parsed as an index into the current exit list. Non-numeric text throws
    // NumberFormatException, and an index out of range throws IndexOutOfBoundsException.
    // Candidates pile up across calls until deleteSelected.
    for(String i:selectedItems){
      exitDeleteCandidate.add(exitActionHandlers.get(Integer.parseInt(i)));
    }
  }
  
  public void setSelectedFireActions(List<String> selectedItems) {
    
    for(String i:selectedItems){
      fireDeleteCandidate.add(fireActionHandlers.get(Integer.parseInt(i)));
    }
  }
  
  /**
   * remove(Object) drops the first element equal to each candidate. Both candidate lists are
   * emptied afterwards, and the result is true in every case.
   */
  public boolean deleteSelected() {
    
    for(ActionMapping action :fireDeleteCandidate){
      fireActionHandlers.remove(action);
    }
    fireDeleteCandidate.clear();
    
    for(ActionMapping action :exitDeleteCandidate){
      exitActionHandlers.remove(action);
    }
    exitDeleteCandidate.clear();
    
    return true;
  }
  
  public boolean getCanAdd() {
    return true;
  }
  
  /**
   * True when either list holds at least one mapping.
   */
  public boolean getCanDelete() {
    if(exitActionHandlers.size() + fireActionHandlers.size() > 0) return true;
    else return false;
  }
  
  public String getNewActionName() {
    return newActionName;
  }

  public void setNewActionName(String newActionName) {
    this.newActionName = newActionName;
  }

  /**
   * Returns a copy, so changes to it do not reach the list, and mappings that are equal to each
   * other collapse into one entry.
   */
  public HashSet<ActionMapping> getFireActionHandlers() {
    return new HashSet<ActionMapping>(fireActionHandlers);
  }
  
  public int getFireActionHandlersSize() {
    return fireActionHandlers.size();
  }

  public HashSet<ActionMapping> getExitActionHandlers() {
    return new HashSet<ActionMapping>(exitActionHandlers);
  }
  
  public int getExitActionHandlersSize() {
    return exitActionHandlers.size();
  }
  
  public ArrayList<ActionMappingWrapper> getFireActionHandlerWrappers(){
    return getWrappers(fireActionHandlers,RuleActionConstants.ACTION_TYPE_FIRE);
  }
  
  public ArrayList<ActionMappingWrapper> getExitActionHandlerWrappers(){
    return getWrappers(exitActionHandlers,RuleActionConstants.ACTION_TYPE_EXIT);
  }
  
  /**
   * tmpCode is the mapping's position in mMp, so a mapping without a saved id gets a temporary id
   * that depends on its current index.
   */
  private ArrayList<ActionMappingWrapper> getWrappers(ArrayList<ActionMapping> mMp, int type){
    ArrayList<ActionMappingWrapper> ar = new ArrayList<ActionMappingWrapper>();
    int tmpCode = 0;
    for(ActionMapping mMap: mMp){
      ar.add(new ActionMappingWrapper(mMap,type,tmpCode));
      tmpCode++;
    }
    return ar;
  }
  
  /**
   * Exit rows come first and fire rows follow. Indexes restart at 0 in each list, so the type flag
   * in each row tells apart rows that share an index.
   */
  public String getExitAndFireJSonArray(String cInd, String severityLevel, ActionService actionS){
    JSONArray returnActions = getJSONWrappers(exitActionHandlers, 1, cInd, severityLevel, actionS);
    returnActions.addAll(
    getJSONWrappers(fireActionHandlers, 2, cInd, severityLevel, actionS));
    return returnActions.toString();
  }
  
  /**
   * Each row holds, in order: an HTML span with the action name, a type label, the escaped
   * description, the index within its list, a fire flag and a missing-parameter alert flag.
   */
  private JSONArray getJSONWrappers(ArrayList<ActionMapping> mMp, int type,
              String cInd, String severityLevel, ActionService actionS) {
    ResourceBundle labelBundle = ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.labels.rule.RuleLabels");
    ResourceBundle msgBundle = ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.rule.RuleMessages");
    JSONArray returnArray = new JSONArray();
    int tmpCode = 0;
    for (ActionMapping mMap : mMp) {
      JSONArray contentArray = new JSONArray();
      ActionMappingWrapper cMap = new ActionMappingWrapper(mMap,type,tmpCode);
      String actionParamString = null;
      if(cMap.getTmpId() == null || cMap.getTmpId().trim().equals("")){
        actionParamString = "<span title=\"" + msgBundle.getString("action_save_beforeedit") + "\">"+  Utility.getXmlString(cMap.getActionName())+"</span>";
      }else{
        // The clickable span passes the rule index, the severity level and the wrapper's tmpId to
        // goEditActionParameters. Names and ids are escaped through Utility before they are
        // embedded.
        actionParamString = "<span onclick=\"goEditActionParameters("+Utility.getXmlString(cInd)+", "+Utility.getXmlString(severityLevel)+", '"+Utility.getXmlJavaScriptString(cMap.getTmpId())+"')\" "
            + "style=\"text-decoration: underline; color: blue; cursor: " + "pointer; top: 0px;\" " + "ext:qtip2=\""
            + msgBundle.getString("rule_edit_action_parameters") + "\">" + Utility.getXmlString(cMap.getActionName()) + "</span>";
      }
      contentArray.add(actionParamString);
      if(type == 1){
        contentArray.add(labelBundle.getString("action_exit"));
      }else{
        contentArray.add(labelBundle.getString("action_fire"));
      }
      contentArray.add(Utility.getXmlString((cMap.getDescription())));
      // This is the same position used as tmpCode, so the client can send it back as elmIndex to
      // update.
      contentArray.add(tmpCode);
      contentArray.add((type == 2));
      boolean shouldActionAlert = false;
      // hasMandatoryUndefined returns false when the metadata lookup fails, so a failed lookup
      // produces no alert.
      if(cMap.getTmpId() != null && !cMap.getTmpId().trim().equals("")){
        if(cMap.hasMandatoryUndefined(actionS))shouldActionAlert = true;
      }
      contentArray.add(shouldActionAlert);
      returnArray.add(contentArray);
      tmpCode++;
    }
    return returnArray;
  }
  
  /**
   * Names are joined with "," and the trailing comma is cut at lastIndexOf. For example, A and B
   * give "A,B", and an empty list gives "".
   */
  public String getExitActions() {
    StringBuilder mBuilder = new StringBuilder();
    for (ActionMapping amp : exitActionHandlers) {
      mBuilder.append(amp.getActionName() + ",");
    }
    if (mBuilder.length() > 0) {
      String mString = mBuilder.toString();
      int myIndex = mString.lastIndexOf(",");
      return mString.substring(0, myIndex);
    }
    return "";
  }
  
  /**
   * The separator here is ", ", and cutting at the last comma drops the trailing ", ", so A and B
   * give "A, B".
   */
  public String getFireActions() {
    StringBuilder mBuilder = new StringBuilder();
    
    for (ActionMapping amp : fireActionHandlers) {
      mBuilder.append(amp.getActionName() + ", ");
    }
    if (mBuilder.length() > 0) {
      String mString = mBuilder.toString();
      int myIndex = mString.lastIndexOf(",");
      return mString.substring(0, myIndex);
    }
    return "";
  }
  
  public int getNewActionType() {
    return newActionType;
  }
  
  public void setNewActionType(int newActionType) {
    this.newActionType = newActionType;
  }
  
  public String getNewActionDescription() {
    return newActionDescription;
  }
  
  public void setNewActionDescription(String newActionDescription) {
    this.newActionDescription = newActionDescription;
  }

  /**
   * An index of -1 returns null and changes nothing. Any type other than exit is treated as fire.
   * Removing and then inserting at the same index keeps the order, and an out-of-range index
   * throws. The result is a set copy.
   */
  public HashSet<ActionMapping> update(int actionType, int elmIndex, ActionMapping newMp) {
    if(elmIndex == -1) return null;
    ArrayList<ActionMapping> cMap = null;
    if(actionType == RuleActionConstants.ACTION_TYPE_EXIT) cMap = exitActionHandlers;
    else cMap = fireActionHandlers;
    cMap.remove(elmIndex);
    cMap.add(elmIndex, newMp);
    return new HashSet<ActionMapping>(cMap);
  }
}
