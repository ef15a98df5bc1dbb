/*
 * Wraps one ActionMapping together with its action type and an id, and edits how the mapping's
 * parameters are bound. A parameter is bound through a registry value reference, a variable
 * reference, or a variable reference plus a message. Every setter first clears existing references
 * with that parameter name through setUndefined, so each setter leaves that parameter with one
 * reference. getStillUndefined checks the parameter metadata against these references, and
 * updateParameterList copies the bindings onto UI parameter wrappers. All edits are written into
 * the wrapped mapping itself.
 */
package com.raldaro.nitro.admin.ui.data.rule.impl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.data.common.Utility;
import com.raldaro.nitro.service.sl.interfaces.action.ActionService;
import com.raldaro.nitro.service.sl.interfaces.action.ParameterMetadata;
import com.raldaro.nitro.service.sl.interfaces.rule.ActionMapping;
import com.raldaro.nitro.service.sl.interfaces.rule.Message;
import com.raldaro.nitro.service.sl.interfaces.rule.RegistryValueReference;
import com.raldaro.nitro.service.sl.interfaces.rule.VariableReference;
import com.raldaro.nitro.util.CollectionFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

public class ActionMappingWrapper {
  
   private static final LogCategory CAT = LogCategory.getInstance(ActionMappingWrapper.class);
   private ActionMapping currentmap;
  private int actionType;
  private String tmpId;
  /**
   * Set when hasMandatoryUndefined catches an exception. It is never reset afterwards.
   */
  private boolean isActionError = false;
  
  public ActionMappingWrapper(ActionMapping map, int mActionType) {
    currentmap = map;
    actionType = mActionType;
    // Only a non-blank id is taken, so a mapping that has not been saved leaves tmpId null with
    // this constructor.
    if(map.getId() != null && !map.getId().trim().equals("")){
      tmpId = map.getId();
    }
  }
  
  public ActionMappingWrapper(ActionMapping map, int mActionType, int tmpCode) {
    this(map,mActionType);
    // unsaved mappings get a temporary id built from type and position
    if(tmpId == null) tmpId = "tmp_"+mActionType+"_"+tmpCode;
  }
  
  /**
   * True when at least one mandatory parameter that has no default is still unbound. Any exception
   * from the metadata lookup or the check is logged at debug level, sets isActionError, and gives
   * false.
   */
  public boolean hasMandatoryUndefined(ActionService actionS){
    String actionName = currentmap.getActionName();
    Set<String> rset;
    try {
      rset = getStillUndefined(currentmap,actionS.getActionParametersMetadata(actionName));
      if(rset == null || rset.size() == 0) return false;
      else return true;
    } catch (Exception e) {
      CAT.debug("action may have been deleted",e);
      isActionError = true;
    }
    return false;
  }
  
  /**
   * Example: a is mandatory with no default, b is mandatory with a default, and c is optional. The
   * required set is {a}, and a registry reference named a empties it. metadata must be non-null.
   * TreeSet keeps the returned names sorted.
   */
  public static Set<String> getStillUndefined(ActionMapping amp, Set<ParameterMetadata> metadata){
    Set<String> returnSet = new TreeSet<String>();
    for(ParameterMetadata param : metadata){
      if(param.isMandatory() && (param.getDefaultValue() == null)) returnSet.add(param.getName());
    }
    
    if(returnSet.size() == 0 )return returnSet;
    
    if(amp.getRegistryValueReferences()!=null && amp.getRegistryValueReferences().size() > 0)
      for(RegistryValueReference rr: amp.getRegistryValueReferences()){
        returnSet.remove(rr.getName()) ;
        if(returnSet.size() == 0) break;
      }
    
    if(amp.getVariableReferences()!=null && amp.getVariableReferences().size() > 0)
      for(VariableReference vr: amp.getVariableReferences()){
        returnSet.remove(vr.getName()) ;
        if(returnSet.size() == 0) break;
      }
    
    return returnSet;
  }
  
  /**
   * Binds the parameter to a variable reference named after the message. Messages are then merged
   * by name, so a message that has the same name as an existing one replaces it.
   */
  public boolean setUserDefined(String paramName, Message msg){
    if(paramName == null || msg == null) return false;
    setExpression(paramName,msg.getName());
    HashMap<String,Message> tmpMap = new HashMap<String,Message>(4);
    if(currentmap.getMessages() != null)
    for( Message cMsg:currentmap.getMessages()){
      tmpMap.put(cMsg.getName(),cMsg);
    }
    tmpMap.put(msg.getName(), msg);
    currentmap.setMessages(new HashSet<Message>(tmpMap.values()));
    return true;
  }
  
  public boolean setRegistryVariable(String paramName, String registryVarName) {
    if(paramName == null || registryVarName == null) return false;
    // setUndefined fails only for a null name, which has already been excluded, so this clears the
    // old binding first.
    if(!setUndefined(paramName)) return false;
    RegistryValueReference rv = currentmap.createRegistryValueReference(paramName, registryVarName);
    Set<RegistryValueReference> mSet = currentmap.getRegistryValueReferences();
    // When the mapping has no set, a new one is created, filled and written back.
    if(mSet== null) mSet = CollectionFactory.getSet();
    mSet.add(rv);
    currentmap.setRegistryValueReferences(mSet);
    return true;
  }
  
  public boolean setExpression(String paramName, String variableName) {
    if(paramName == null || variableName == null) return false;
    setUndefined(paramName);
    VariableReference vr = currentmap.createVariableReference(paramName,variableName );
    Set<VariableReference> cmSet = currentmap.getVariableReferences();
    if(cmSet == null) cmSet = CollectionFactory.getSet();
    cmSet.add(vr);
    currentmap.setVariableReferences(cmSet);
    return true;
  }
  
  /**
   * Names are compared against the trimmed paramName. The loops iterate over copies so that
   * removing from the original sets does not disturb iteration. Both sets are written back, even
   * when newly created and empty.
   */
  public boolean setUndefined(String paramName) {
    if(paramName == null) return false;
    Set<RegistryValueReference> rv_ref  = currentmap.getRegistryValueReferences();
    if(rv_ref == null){
      rv_ref = CollectionFactory.getSet();
    }
    Set<RegistryValueReference> rv_ref2  = new HashSet<RegistryValueReference>(rv_ref);
    for(RegistryValueReference rf: rv_ref2){
      if(rf.getName().equals(paramName.trim())) rv_ref.remove(rf);
    }
    currentmap.setRegistryValueReferences(rv_ref);
    Set<VariableReference> v_ref  = currentmap.getVariableReferences();
    if(v_ref == null){
      v_ref = CollectionFactory.getSet();
    }
    Set<VariableReference> v_ref2  = new HashSet<VariableReference>(v_ref);
    for(VariableReference vr: v_ref2){
      if(vr.getName().equals(paramName.trim())) v_ref.remove(vr);
    }
    currentmap.setVariableReferences(v_ref);
    return true;
  }

  public ActionMapping getCurrentMap() {
    return currentmap;
  }

  public void setCurrentmap(ActionMapping currentmap) {
    this.currentmap = currentmap;
  }

  /**
   * Parameter wrappers are keyed by name, and a later duplicate wins. The mapping's registry
   * references, variable references and messages must all be non-null, or iteration throws
   * NullPointerException. Rule types: 2 for a registry value, 5 for one reserved variable name, 3
   * for a variable with no message text, and 4 for message text (6 for a ScriptAction script-name
   * parameter).
   */
  public void updateParameterList(ArrayList<ActionParameterWrapper> parameters) {
    
    HashMap<String,ActionParameterWrapper> paramMap = new HashMap<String,ActionParameterWrapper>(4);
    for(ActionParameterWrapper mWrapper: parameters){
      paramMap.put(mWrapper.getName(),mWrapper);
    }
    Set<RegistryValueReference> rv_ref  = currentmap.getRegistryValueReferences();
    ActionParameterWrapper mWrapper;
    for(RegistryValueReference rv: rv_ref){
      mWrapper = paramMap.get(rv.getName());
      if(mWrapper != null){
        mWrapper.setTypeForRule(2);
        mWrapper.setVariableName(rv.getRegistryValueName());
      }
      paramMap.put(rv.getName(),mWrapper);
    }
    Set<VariableReference> v_ref  = currentmap.getVariableReferences();
    
    HashMap<String,String> msgMap = new HashMap<String,String>(4);
    String content;
    for(Message msg:currentmap.getMessages()){
      msgMap.put(msg.getName(), msg.getText());
    }
    // Computed once, because the action name does not change during the loop.
    boolean isScriptAction = this.getIsScriptAction();
    for(VariableReference vr: v_ref){
      mWrapper = paramMap.get(vr.getName());
      if(mWrapper != null){
        // Message text is looked up by the referenced variable's name, the same name
        // setUserDefined gives the variable reference.
        content = msgMap.get(vr.getVariableName());
        
        if(vr.getVariableName().equals("foglight_scoping_id")){
          mWrapper.setTypeForRule(5);
          mWrapper.setVariableName(vr.getVariableName());
        }else{
        if(content == null) {
          mWrapper.setTypeForRule(3);
          mWrapper.setVariableName(vr.getVariableName());
        }else{
          if(isScriptAction && mWrapper.getIsScriptName()){
            mWrapper.setTypeForRule(6);
          }else{
            mWrapper.setTypeForRule(4);
          }
          mWrapper.setContent(content);
        }
        }
        paramMap.put(vr.getName(), mWrapper);
      }
    }
  }

  public int getActionType() {
    return actionType;
  }

  /**
   * Exact, case-sensitive match on the action name.
   */
  public boolean getIsScriptAction() {
    if(currentmap.getActionName().equals("ScriptAction"))return true;
    return false;
  }
  
  public boolean getIsEmailAction() {
    if(currentmap.getActionName().equals("EmailAction"))return true;
    return false;
  }

  public String getActionName() {
    return currentmap.getActionName();
  }
  
  public String getId(){
    if(currentmap.getId() == null) return "";
    return currentmap.getId();
  }
  
  public String getDescription(){
    if(currentmap.getDescription() == null) return "";
    return currentmap.getDescription();
  }
  
  /**
   * Escaped for embedding inside XML or JavaScript strings, and an absent description gives "".
   */
  public String getXmlEscapedDescription(){
    if(currentmap.getDescription() == null) return "";
    return Utility.getXmlJavaScriptString(currentmap.getDescription());
  }

  public String getTmpId() {
    return tmpId;
  }

  public void setTmpId(String tmpId) {
    this.tmpId = tmpId;
  }

  public boolean getIsActionError() {
    return isActionError;
  }
  
}
