/*
 * Lets a rule editor view and edit the parameters of one action in a rule. The constructor sorts
 * the action's parameter definitions, groups the registry variables by value class and by each
 * superclass of it, keeps the rule's expressions, and wraps the rule's action mapping. The UI then
 * selects a parameter with setCurrentParamIndex, fills in a new kind and content through
 * setNewTypeForRule and setNewContent, and calls updateReference to write that choice into the
 * wrapped mapping and the selected parameter. The remaining methods only read this state: they
 * build lists of variables, expressions and parameters for the editor, either as JSON for a script
 * or as an HTML-cell table for display.
 */
package com.raldaro.nitro.admin.ui.data.rule.impl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.data.common.Utility;
import com.raldaro.nitro.admin.ui.data.registry.impl.RegistryVariableComparator;
import com.raldaro.nitro.admin.ui.data.registry.impl.RegistryVariableInfoWrapper;
import com.raldaro.nitro.admin.ui.xwork.action.rule.RuleActionConstants;
import com.raldaro.nitro.service.sl.interfaces.action.ParameterMetadata;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryVariableInfo;
import com.raldaro.nitro.service.sl.interfaces.rule.ActionMapping;
import com.raldaro.nitro.service.sl.interfaces.rule.Message;
import com.raldaro.nitro.service.sl.interfaces.rule.Rule;
import com.raldaro.nitro.util.CollectionFactory;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringEscapeUtils;

public class ActionParameterHelper{
    /**
     * Used only to log a failure to load the String class while the registry variables are
     * grouped.
     */
    private final static LogCategory CAT = LogCategory.getInstance(ActionParameterHelper.class);

    private Locale locale;

    /**
     * Every parameter binding chosen in the editor is written into this wrapper, so it holds the
     * edited state of the action.
     */
    private ActionMappingWrapper originalMapping; // ActionMapping from the rule
    /**
     * Keyed by variable name, so a later variable with the same name replaces the class stored for
     * an earlier one.
     */
    private HashMap<String, Class> registryVarInfo; // info of all registry variables
    private ArrayList<ActionParameterWrapper> parameters; // all the parameters from the actionmapping

    // list of registryinfo for each class type
    private HashMap<Class, Set<RegistryVariableInfoWrapper>> registryVarInfoByClassType;
    /**
     * Stays null after the no-argument constructor; getExpressionListForScriptViaJSon iterates it,
     * so setExpressions must have been given a set first.
     */
    private Set<ExpressionHelper> expressionList;

    /**
     * Null until setCurrentParamIndex is called; updateReference and createMessageName use it, so
     * a parameter must be selected before either runs.
     */
    private ActionParameterWrapper currentParam; // the current selected parameters;
    /**
     * Stays -1 until a parameter is selected, and then always matches the position of currentParam
     * in parameters.
     */
    private int currentParamIndex = -1;

    private String tmpId; // store the temp id of the action currently using

    // used for adding new paramater to the action.
    private int newTypeForRule = 0; // enum: 0 = not defined, 1 = default value, 2 = registery variable, 3 = expression, 4 = user defined content
    private String newContent = ""; // if {newType} is registryvariable or expression, this holds the key of that var; otherwise this holds new content text
    /**
     * Filled from the mapping's description at construction, and returned trimmed by
     * getActionDescription.
     */
    private String tmpDescription = "";

    public ActionParameterHelper(){}

    /**
     *
     * @param originalParams - Set<ParameterMetadata> this is the definition of parameters
     * @param registryVariables - this is the complete list of all registry
     * @param mAllExpressionsAndMessagesInSeveirty
     * @param original
     * @param actionType
     * @param tmpId
     * @param mLocale
     */
    public ActionParameterHelper(Set<ParameterMetadata> originalParams, Collection<RegistryVariableInfo<?>> registryVariables, Set mAllExpressionsAndMessagesInSeveirty, ActionMapping original, int actionType, String tmpId, Locale mLocale){
        // The locale is set first because each ActionParameterWrapper below and each registry
        // wrapper built in setRegistryVariables reads it through getLocale().
        this.setLocale(mLocale);

        this.parameters = new ArrayList<ActionParameterWrapper>();

        // first sort the parameters.
        TreeSet mTreeSet = new TreeSet(new ActionParameterComparator());
        // The TreeSet puts the wrappers in ActionParameterComparator order; two definitions the
        // comparator finds equal leave only the first one in the list.
        for (ParameterMetadata mData : originalParams)
        {
            // Wrapping each definition here makes the sorted wrappers the objects that the
            // mapping, the table rows and the JSON output all share.
            ActionParameterWrapper wp = new ActionParameterWrapper(mData, this.getLocale());
            mTreeSet.add(wp);
        }

        // Lists keep this sorted order, so a row index in getJsonParameters is the same index that
        // setCurrentParamIndex takes.
        parameters.addAll(mTreeSet);
        // set the registry variable for this action handler
        this.setRegistryVariables(registryVariables);
        // set the display list for expressions.
        this.setExpressions(mAllExpressionsAndMessagesInSeveirty);

        // set the original action mapping to this wrapper
        this.originalMapping = new ActionMappingWrapper(original, actionType);
        // The parameter list must be complete before this call, because the mapping wrapper is
        // updated from these same wrapper objects.
        this.originalMapping.updateParameterList(parameters);
        // Stores the description separately so it can be read trimmed later without going back to
        // the mapping.
        this.setActionDescription(original.getDescription());
        // The temporary id is kept as given and only returned or replaced through its getter and
        // setter.
        this.tmpId = tmpId;
    }

    /**
     * The set is stored as given, not copied, so later changes to it show up in the expression
     * lists built here.
     */
    public void setExpressions(Set allExpressionsInRuleAndSeverity){
        this.expressionList = allExpressionsInRuleAndSeverity;
    }

    /**
     * groups the registry variables by their value class and all its superclasses;
     * variables without a value class are listed as strings.
     */
    @SuppressWarnings ( "unchecked" )
    private void setRegistryVariables(Collection<RegistryVariableInfo<?>> registryVariables){
        // first set the information of registry
        this.registryVarInfo = new HashMap<String, Class>(4);

        // Each key is a value class or one of its superclasses, and each value is a sorted set of
        // wrappers for the variables that can be assigned to that class.
        this.registryVarInfoByClassType = new HashMap<Class, Set<RegistryVariableInfoWrapper>>(4);

        Class stringClass = null;
        try
        {
            // If this lookup failed, stringClass would stay null and variables with no value class
            // would be left out of every group.
            stringClass = Class.forName("java.lang.String");
        }
        catch (Exception e)
        {
            CAT.errorUnexpected("ActionParameterHelper failed to get Class for java.lang.String", e);
        }

        // The String set is created before the loop so that variables with no value class always
        // have a set to join, even when no variable is typed as String.
        registryVarInfoByClassType.put(stringClass, new TreeSet<RegistryVariableInfoWrapper>(new RegistryVariableComparator()));

        // For each variable, the name-to-class map is recorded first; then the variable is added
        // to the set for its own class and for each superclass.
        for (RegistryVariableInfo<?> variable : registryVariables)
        {
            registryVarInfo.put(variable.getName(), variable.getValueClass());

            Class clas = variable.getValueClass();
            Set<RegistryVariableInfoWrapper> strList = null;
            // A typed variable is filed under its whole class chain, so a parameter declared as
            // Number also lists Long, Integer and Double variables.
            if (null != clas)
            {
                // Traced for Integer, the chain is [Integer, Number, Number, Object, Object]; each
                // repeated class adds the same wrapper to the same sorted set, and the comparator
                // decides whether the repeat is kept.
                ArrayList<Class> allclasses = getAllClasses(clas);
                for (Class mClas : allclasses)
                {
                    strList = registryVarInfoByClassType.get(mClas);
                    if (strList == null)
                    {
                        // Sets are created lazily per class and share the same comparator, so
                        // every group is sorted the same way.
                        strList = new TreeSet<RegistryVariableInfoWrapper>(new RegistryVariableComparator());
                    }
                    strList.add(new RegistryVariableInfoWrapper(variable, this.getLocale(), true, false, false));
                    registryVarInfoByClassType.put(mClas, strList);
                }
            }
            else
            {
                // An untyped variable is treated as a String and joins the set created before the
                // loop.
                if (stringClass != null)
                {
                    strList = registryVarInfoByClassType.get(stringClass);
                    strList.add(new RegistryVariableInfoWrapper(variable, this.getLocale(), true, false, false));
                    registryVarInfoByClassType.put(stringClass, strList);
                }
            }
        }
    }

    /**
     * Returns the class followed by its superclasses; the recursion stops at Object, whose
     * getSuperclass() is null. Passing null gives an empty list.
     */
    private ArrayList<Class> getAllClasses(Class org){
        ArrayList<Class> returnClass = new ArrayList<Class>();
        if (org == null)
        {
            return returnClass;
        }
        returnClass.add(org);
        Class addition = org.getSuperclass();
        if (addition == null)
        {
            return returnClass;
        }
        // The direct superclass is added here and again as the first element of the recursive
        // result, so every class above the first one appears twice in the list.
        returnClass.add(addition);
        returnClass.addAll(getAllClasses(addition));
        return returnClass;
    }

    // update the references in the originalMapping
    public void updateReference(Rule factory)
    {
        // this is an expression return the key of the expression
        if (this.newTypeForRule == 3)
        {
            // The parameter's variable name is changed only when the mapping accepts the
            // expression key, so a rejected key leaves the displayed binding as it was.
            if (originalMapping.setExpression(currentParam.getName(), this.getNewContent()))
            {
                this.currentParam.setVariableName(this.newContent);
            }
        }
        // this is a registery variable, return the key of the registry
        else if (this.newTypeForRule == 2)
        {
            // Works like the expression case, but binds the parameter to a registry variable key.
            if (originalMapping.setRegistryVariable(currentParam.getName(), this.getNewContent()))
            {
                this.currentParam.setVariableName(this.newContent);
            }
        }
        // the new selected type is default value,
        // it will override the already existed default value.
        else if (this.newTypeForRule == 1 ||
                      this.newTypeForRule == 0)
        {
            // remove the existed content in the mapping
            originalMapping.setUndefined(currentParam.getName());
        }
        // the new selected type is user defined message,
        // it will override the already existed message of this action.
        else if (this.newTypeForRule == 4 ||
                      this.newTypeForRule == 6)
        {
            // A new Message is created for each update, named from the parameter and action by
            // createMessageName, and holds the user-entered text.
            Message newMsg = factory.createMessage(createMessageName(), this.newContent);

            // As in the other branches, the wrapper's content is updated only when the mapping
            // accepts the message.
            if (originalMapping.setUserDefined(currentParam.getName(), newMsg))
            {
                this.currentParam.setContent(this.newContent);
            }
        }
        else if (this.newTypeForRule == 5)
        {
            // Kind 5 ignores newContent and always binds the parameter to the same fixed
            // expression key.
            if (originalMapping.setExpression(currentParam.getName(), "foglight_scoping_id"))
            {
                this.currentParam.setVariableName("foglight_scoping_id");
            }
        }

        // The kind is stored even when the mapping rejected the binding, and for values no branch
        // handles, so the parameter can report a kind its content does not match.
        this.currentParam.setTypeForRule(this.newTypeForRule);
    }

    /**
     * Builds the message name as parameter, action name, action type and mapping id joined by
     * underscores; for example, parameter "to", action "EmailAction", type 2 and id "x9" give
     * "to_EmailAction_2_x9".
     */
    private String createMessageName(){
        if (currentParam == null)
        {
            return null;
        }
        StringBuffer msgName = new StringBuffer(currentParam.getName());
        msgName.append("_");
        msgName.append(originalMapping.getActionName());
        msgName.append("_");
        msgName.append(originalMapping.getActionType());
        msgName.append("_");
        msgName.append(originalMapping.getId());
        return msgName.toString();
    }

    public int getCurrentParamIndex(){
        return currentParamIndex;
    }

    /**
     * The index must be within 0 and size minus one, otherwise ArrayList.get throws
     * IndexOutOfBoundsException after currentParamIndex has already been changed.
     */
    public void setCurrentParamIndex(int currentParamIndex){
        this.currentParamIndex = currentParamIndex;
        // This fixes which parameter updateReference, getRegistryVarList and getIsPassword work
        // on.
        this.currentParam = parameters.get(currentParamIndex);
    }

    public Set<ExpressionHelper> getExpressionList(){
        return expressionList;
    }

    public boolean getHasExpressionList(){
        if (expressionList == null || expressionList.size() == 0)
        {
            return false;
        }
        return true;
    }

    /**
     *
     * @return the list of registry variable that can be selected in the action editor.
     */
    public Set<RegistryVariableInfoWrapper> getRegistryVarList(){
        // The lookup uses the exact class of the parameter, so it returns null when no variable's
        // class chain contains that class, and also when no parameter is selected.
        if (currentParam != null)
        {
            return registryVarInfoByClassType.get(currentParam.getType());
        }
        return null;
    }

    /**
     * This getter and the five after it fall back to an empty set from CollectionFactory when no
     * variable is filed under the class, so the JSON builder can always iterate the result.
     */
    public Set<RegistryVariableInfoWrapper> getRegistryVarListOfBoolean(){
        Set<RegistryVariableInfoWrapper> returnval = registryVarInfoByClassType.get(Boolean.class);
        if (returnval == null)
        {
            returnval = CollectionFactory.getSet();
        }
        return returnval;
    }

    public Set<RegistryVariableInfoWrapper> getRegistryVarListOfString(){
        Set<RegistryVariableInfoWrapper> returnval = registryVarInfoByClassType.get(String.class);
        if (returnval == null)
        {
            returnval = CollectionFactory.getSet();
        }
        return returnval;
    }

    public Set<RegistryVariableInfoWrapper> getRegistryVarListOfLong(){
        Set<RegistryVariableInfoWrapper> returnval = registryVarInfoByClassType.get(Long.class);
        if (returnval == null)
        {
            returnval = CollectionFactory.getSet();
        }
        return returnval;
    }

    public Set<RegistryVariableInfoWrapper> getRegistryVarListOfInteger(){
        Set<RegistryVariableInfoWrapper> returnval = registryVarInfoByClassType.get(Integer.class);
        if (returnval == null)
        {
            returnval = CollectionFactory.getSet();
        }
        return returnval;
    }

    public Set<RegistryVariableInfoWrapper> getRegistryVarListOfDouble(){
        Set<RegistryVariableInfoWrapper> returnval = registryVarInfoByClassType.get(Double.class);
        if (returnval == null)
        {
            returnval = CollectionFactory.getSet();
        }
        return returnval;
    }

    public Set<RegistryVariableInfoWrapper> getRegistryVarListOfTimestamp(){
        Set<RegistryVariableInfoWrapper> returnval = registryVarInfoByClassType.get(Timestamp.class);
        if (returnval == null)
        {
            returnval = CollectionFactory.getSet();
        }
        return returnval;
    }

    public boolean getHasRegistryVarList(){
        // Follows the selected parameter, so it is false when nothing is selected or when no
        // variable can be assigned to that parameter's type.
        Set<RegistryVariableInfoWrapper> mList = this.getRegistryVarList();
        if (mList == null || mList.size() == 0)
        {
            return false;
        }
        return true;
    }

    public String getNewContent(){
        // A null set through setNewContent reads back as an empty string here, but updateReference
        // reads the field directly in some branches.
        if (newContent == null)
        {
            return "";
        }
        return newContent;
    }

    public void setNewContent(String newContent){
        this.newContent = newContent;
    }

    public int getNewTypeForRule(){
        return newTypeForRule;
    }

    public void setNewTypeForRule(int newTypeForRule){
        this.newTypeForRule = newTypeForRule;
    }

    public ActionMappingWrapper getOriginalMapping(){
        return originalMapping;
    }

    public ArrayList<ActionParameterWrapper> getParameters(){
        return parameters;
    }

    public int getParameterSize(){
        if (parameters == null)
        {
            return 0;
        }
        return parameters.size();
    }

    public boolean getHasParameters(){
        if (parameters == null || parameters.size() == 0)
        {
            return false;
        }
        return true;
    }

    public boolean getIsPassword(){
        if (currentParam == null)
        {
            return false;
        }
        // Only the selected parameter counts; with no selection this reports false.
        if (currentParam.getIsPassword())
        {
            return true;
        }
        return false;
    }

    public Locale getLocale(){
        return locale;
    }

    public void setLocale(Locale locale){
        this.locale = locale;
    }

    public String getActionDescription(){
        if (tmpDescription == null)
        {
            return "";
        }
        return tmpDescription.trim();
    }

    public void setActionDescription(String description){
        this.tmpDescription = description;
    }

    public String getActionId(){
        return originalMapping.getId();
    }

    public int getActionType(){
        return originalMapping.getActionType();
    }

    public String getActionName(){
        return originalMapping.getActionName();
    }

    public boolean getIsEmailAction(){
        // An exact, case-sensitive match on the mapping's action name.
        if (this.getActionName().equals("EmailAction"))
        {
            return true;
        }
        return false;
    }

    public boolean getIsScriptAction(){
        if (this.getActionName().equals("ScriptAction"))
        {
            return true;
        }
        return false;
    }

    public String getTmpId(){
        return tmpId;
    }

    public void setTmpId(String tmpId){
        this.tmpId = tmpId;
    }

    /**
     * Builds one JSON object of variable lists for the script editor, with one list per concrete
     * type plus combined groupings.
     */
    public JSONObject getRegistryVarsForScriptViaJSon(){
        JSONArray listOfBoolean = getRegistriesJSONArray(this.getRegistryVarListOfBoolean());
        JSONArray listOfString = getRegistriesJSONArray(this.getRegistryVarListOfString());
        JSONArray listOfLong = getRegistriesJSONArray(this.getRegistryVarListOfLong());
        JSONArray listOfInteger = getRegistriesJSONArray(this.getRegistryVarListOfInteger());
        JSONArray listOfDouble = getRegistriesJSONArray(this.getRegistryVarListOfDouble());
        JSONArray listOfTimestamp = getRegistriesJSONArray(this.getRegistryVarListOfTimestamp());

        // A Timestamp variable shows up under both listOfTimestamp and listOfDate.
        JSONArray listOfDate = new JSONArray();
        listOfDate.addAll(listOfTimestamp);

        // Combines the Long, Integer and Double lists in that order; a variable typed as some
        // other Number subclass is not included.
        JSONArray listOfNumber = new JSONArray();
        listOfNumber.addAll(listOfLong);
        listOfNumber.addAll(listOfInteger);
        listOfNumber.addAll(listOfDouble);

        // Holds all six typed lists in order, so each of those variables appears once in it and
        // once more in its own type list.
        JSONArray listOfObject = new JSONArray();
        listOfObject.addAll(listOfBoolean);
        listOfObject.addAll(listOfString);
        listOfObject.addAll(listOfLong);
        listOfObject.addAll(listOfInteger);
        listOfObject.addAll(listOfDouble);
        listOfObject.addAll(listOfTimestamp);

        JSONObject returnObject = new JSONObject();
        returnObject.put("listOfBoolean", listOfBoolean);
        returnObject.put("listOfString", listOfString);
        returnObject.put("listOfLong", listOfLong);
        returnObject.put("listOfInteger", listOfInteger);
        returnObject.put("listOfNumber", listOfNumber);
        returnObject.put("listOfDouble", listOfDouble);
        returnObject.put("listOfTimestamp", listOfTimestamp);
        returnObject.put("listOfDate", listOfDate);
        returnObject.put("listOfObject", listOfObject);
        return returnObject;
    }

    /**
     * Each variable becomes an object with name, defaultValue, formattedString and className; the
     * Common bundle is loaded for the default locale on each call.
     */
    private JSONArray getRegistriesJSONArray(final Set<RegistryVariableInfoWrapper> mylist){
        ResourceBundle commonBundle = ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.labels.Common");
        final String nameKey = "name";
        final String defaultValueKey = "defaultValue";
        final String formattedStringKey = "formattedString";
        final String classNameKey = "className";
        JSONArray myArray = new JSONArray();
        for (RegistryVariableInfoWrapper wp : mylist)
        {
            JSONObject contentObject = new JSONObject();
            contentObject.put(nameKey, wp.getName());
            contentObject.put(defaultValueKey, wp.getFormattedString2());
            String escapedDefaultValue = wp.getXmlEscapedNonJavascriptDefaultValueString();
            // A variable whose escaped default value is null shows the localized not-defined label
            // instead.
            contentObject.put(formattedStringKey, (escapedDefaultValue == null ? commonBundle.getString("not_defined") : escapedDefaultValue));
            contentObject.put(classNameKey, wp.getValueClassNameShort());
            myArray.add(contentObject);
        }
        return myArray;
    }

    /**
     * Rule expressions are listed first, marked as not system variables, with isExpression true
     * only for the expression type; the given predefined names follow, marked as system variables.
     */
    public JSONArray getExpressionListForScriptViaJSon(final Set<String> preDefinedExpressions){
        ResourceBundle labelBundle = ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.labels.rule.RuleLabels");
        final String nameKey = "name";
        final String formattedStringKey = "formattedString";
        final String defaultValueKey = "defaultValue";
        final String isSystemVarKey = "isSystemVar";
        final String isExpressionKey = "isExpression";
        JSONArray returnArray = new JSONArray();
        // Throws NullPointerException if setExpressions was never given a set.
        for (ExpressionHelper eh : this.getExpressionList())
        {
            JSONObject content = new JSONObject();
            content.put(nameKey, eh.getName());
            content.put(formattedStringKey, eh.getFormattedString2());
            content.put(defaultValueKey, eh.getXMLExpression());
            content.put(isSystemVarKey, false);
            content.put(isExpressionKey, (eh.getExpressionType() == RuleActionConstants.EXPRESSION_EXPRESSION));
            returnArray.add(content);
        }
        int mIndex = 0;
        for (String s : preDefinedExpressions)
        {
            JSONObject content = new JSONObject();
            content.put(nameKey, s);
            // formattedString is three tab-separated parts: the name, the predefined label and the
            // predefined-content label; that content label is also used as the default value.
            content.put(formattedStringKey, s + "\t" + labelBundle.getString("paramhelper_predefined") + "\t"
                    + labelBundle.getString("paramhelper_predefined.content"));
            content.put(defaultValueKey, labelBundle.getString("paramhelper_predefined.content"));
            content.put(isSystemVarKey, true);
            content.put(isExpressionKey, false);
            returnArray.add(content);
            mIndex++;
        }
        return returnArray;
    }

    /**
     * Gives one JSON object per parameter, in sorted order, for the script editor.
     */
    public JSONArray getActionParamListForScriptViaJSon(){
        final String nameKey = "name";
        final String typeStringKey = "typeString";
        final String isPasswordKey = "isPassword";
        final String typeForRuleKey = "typeForRule";
        final String isDefaultNullKey = "isDefaultNull";
        final String isScopingObjectIdKey = "isScopingObjectId";
        final String isScriptNameKey = "isScriptName";
        final String defaultValueStringKey = "defaultValueString";
        final String isStringKey = "isString";
        final String contentKey = "content";
        JSONArray returnArray = new JSONArray();
        for (ActionParameterWrapper ap : this.getParameters())
        {
            JSONObject contentObject = new JSONObject();
            int typeForRule = ap.getTypeForRule();
            // Only kinds 6 and 7 are flagged as plain strings and carry their raw content under a
            // separate key.
            if (typeForRule == 6 ||
                    typeForRule == 7)
            {
                contentObject.put(isStringKey, true);
                contentObject.put(contentKey, ap.getContent());
            }
            else
            {
                contentObject.put(isStringKey, false);
            }
            contentObject.put(nameKey, ap.getName());
            contentObject.put(typeStringKey, ap.getRealTypeString());
            contentObject.put(isPasswordKey, ap.getIsPassword());
            contentObject.put(typeForRuleKey, String.valueOf(typeForRule));
            contentObject.put(isDefaultNullKey, ap.getIsDefaultNull());
            contentObject.put(isScopingObjectIdKey, ap.getIsScopingObjectId());
            contentObject.put(isScriptNameKey, ap.getIsScriptName());
            String defaultValueString = "";
            // Kinds 0 and 1 use the declared default, so their defaultValueString stays empty;
            // every other kind copies the parameter's bound content.
            if (typeForRule != 0 &&
                    typeForRule != 1)
            {
                defaultValueString = ap.getContent();
            }
            contentObject.put(defaultValueStringKey, defaultValueString);
            returnArray.add(contentObject);
        }
        return returnArray;
    }

    /**
     * Returns a JSON array of rows, one per parameter, each with six HTML cells: name, default
     * value, required label, type, current value and description. cInd and severityLevel are only
     * put into the value cell's click handler.
     */
    public String getJsonParameters(boolean canEditRule, String cInd, int severityLevel){
        ResourceBundle labelBundle = ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.labels.rule.RuleLabels");
        ResourceBundle commonBundle = ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.labels.Common");
        JSONArray returnArray = new JSONArray();
        int i = 0;
        for (ActionParameterWrapper ap : this.getParameters())
        {
            JSONArray contentArray = new JSONArray();
            StringBuilder line = new StringBuilder();

            line.append("<span ");
            // Parameters flagged as alerts have their name shown in red; the same name is also
            // used as the tooltip.
            if (ap.getIsAlert())
            {
                line.append("style=\"color: red\"");
            }

            line.append(" ext:qtip2=\"");
            line.append(ap.getName() + "\">" + ap.getName() + "</span>");
            contentArray.add(line.toString());

            line = new StringBuilder();
            // A null default is shown in bold; a default that is a registry reference is put in
            // square brackets.
            if (ap.getIsDefaultNull())
            {
                line.append("<b>");
            }

            if (ap.getIsDefaultRegistryReference())
            {
                line.append("[" + Utility.getXmlString(ap.getDefaultValueString()) + "]");
            }
            else
            {
                line.append(Utility.getXmlString(ap.getDefaultValueString()));
            }

            if (ap.getIsDefaultNull())
            {
                line.append("</b>");
            }
            contentArray.add(line.toString());

            if (ap.getIsMandatory())
            {
                contentArray.add(labelBundle.getString("action_param_required"));
            }
            else
            {
                contentArray.add(labelBundle.getString("action_param_not_required"));
            }

            // Shows only the simple class name, for example Integer rather than java.lang.Integer.
            contentArray.add(ap.getType().getSimpleName());

            line = new StringBuilder();
            // When the rule can be edited, the value cell becomes a link. With cInd "A", row 2 and
            // severity 3, the handler is showPEditorA(2, event, 3), where 2 is the row's position
            // in getParameters.
            if (canEditRule)
            {
                line.append("<span style=\"color: #0000FF; text-decoration: underline; cursor: pointer; cursor: hand;\"");
                line.append(" onClick=\"javascript: showPEditor" + cInd + "(" + i + ", event, " + severityLevel + ")\">");
            }
            // Each kind is tested on its own and at most one matches, so a kind outside 0 to 6
            // leaves the value cell empty apart from the link span.
            if (ap.getTypeForRule() == 0 ||
                    ap.getTypeForRule() == 1)
            {
                line.append("<b>" + labelBundle.getString("action_param_tablecolumn_value_default") + "</b>");
            }

            if (ap.getTypeForRule() == 2)
            {
                line.append("[" + StringEscapeUtils.escapeHtml(ap.getContent()) + "]" + labelBundle.getString("action_param_tablecolumn_value_registry"));
            }

            if (ap.getTypeForRule() == 3)
            {
                line.append("[" + StringEscapeUtils.escapeHtml(ap.getContent()) + "]" + labelBundle.getString("action_param_tablecolumn_value_expression"));
            }

            if (ap.getTypeForRule() == 4 ||
                    ap.getTypeForRule() == 6)
            {
                // Content that is empty or only spaces shows the localized empty-string label,
                // even for passwords; otherwise passwords show the hidden form and other content
                // is escaped for XML.
                if (ap.getContent() != null && ap.getContent().trim().equals(""))
                {
                    line.append("(" + commonBundle.getString("empty_string") + ")");
                }
                else if (!ap.getIsPassword())
                {
                    line.append(Utility.getXmlString(ap.getContent()));
                }
                else
                {
                    line.append(ap.getContentHidden());
                }
            }

            if (ap.getTypeForRule() == 5)
            {
                line.append("[" + labelBundle.getString("action_param_value_scopingId") + "]");
            }

            if (canEditRule)
            {
                line.append("</span>");
            }
            contentArray.add(line.toString());

            String xmlDescription = Utility.getXmlString(ap.getDescription());
            // The escaped description is used both as the tooltip and as the visible text.
            contentArray.add("<span ext:qtip2=\"" + xmlDescription + "\">" + xmlDescription + "</span>");

            returnArray.add(contentArray);
            // The row counter moves on only after the row is added, so it stays in line with each
            // parameter's index in the list.
            i++;
        }
        return returnArray.toString();
    }
}
