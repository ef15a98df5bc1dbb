package com.raldaro.nitro.admin.ui.data.rule.impl;

import com.raldaro.nitro.admin.ui.data.common.Utility;
import com.raldaro.nitro.service.sl.interfaces.action.ParameterMetadata;
import com.raldaro.nitro.service.sl.interfaces.action.RegistryReferenceParameterMetadata;
import com.raldaro.nitro.service.sl.interfaces.action.parameter.MailStoreProtocol;
import com.raldaro.nitro.service.sl.interfaces.action.parameter.MailTransportProtocol;
import com.raldaro.nitro.service.sl.interfaces.action.parameter.Password;
import com.raldaro.nitro.service.sl.interfaces.action.parameter.Script;
import com.raldaro.nitro.service.sl.interfaces.action.parameter.TopologyObjectID;
import com.raldaro.nitro.service.sl.interfaces.rule.RegistryValueReference;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * <p>
 * Wrapper class for a ParameterMetadata. Provides additional functionality for rule creation.
 */

public class ActionParameterWrapper {
    private Locale locale;

    private Object defaultValue;

    private String name;

    private Class type;

    private boolean isMandatory;

    private int typeForRule;

    private String content;

    private String description;

    public ActionParameterWrapper(Locale mLocale) {
        this.setLocale(mLocale);
    }

    /**
     * Registry-reference parameters wrap their raw default String together with the parameter
     * name, so the default is displayed by registry value name instead of the raw string. The cast
     * assumes such metadata always carries a String default.
     */
    public ActionParameterWrapper(ParameterMetadata data, Locale mLocale) {
        this.setLocale(mLocale);
        if (data instanceof RegistryReferenceParameterMetadata) {
            setDefaultValue(new RegistryReferenceDefaultValue((String) data.getDefaultValue(), data.getName()));
        }
        else {
            setDefaultValue(data.getDefaultValue());
        }
        setName(data.getName());

        // Subtypes of the special parameter types collapse to the base marker class, so the later
        // name-equality checks (getIsPassword, getIsScriptName, and others) match them. The order
        // matters only if one type extends another: the first match wins.
        if (Script.class.isAssignableFrom(data.getType())) {
            setType(Script.class);
        }
        else if (TopologyObjectID.class.isAssignableFrom(data.getType())) {
            setType(TopologyObjectID.class);
        }
        else if (Password.class.isAssignableFrom(data.getType())) {
            setType(Password.class);
        }
        else if (MailTransportProtocol.class.isAssignableFrom(data.getType())) {
            setType(MailTransportProtocol.class);
        }
        else if (MailStoreProtocol.class.isAssignableFrom(data.getType())) {
            setType(MailStoreProtocol.class);
        }
        else {
            setType(data.getType());
        }
        setIsMandatory(data.isMandatory());

        setDescription(data.getDescription());

        // 0: no default value, 1: default value present
        if (this.getDefaultValue() == null) {
            setTypeForRule(0);
        }
        else {
            setTypeForRule(1);
        }
    }

    /**
     * On the frontend displays the default value.
     * 
     * @return the displayable representation of the default value
     */
    public String getDefaultValueString()
    {
        // A null default shows a localized "undefined" label from RuleLabels, never an empty
        // string.
        if (this.defaultValue != null) {
            
            // The password check runs before the registry-reference check, so a password default
            // is always masked, even when it is a registry reference. The mask has one '*' per
            // character of toString(), for example "abc" gives "***".
            if (getIsPassword()) {
                StringBuffer stars = new StringBuffer();
                
                for (int i = 0; i < this.defaultValue.toString().length(); i++) {
                    stars.append("*");
                }
                
                return stars.toString();
            }
            
            if(defaultValue instanceof RegistryReferenceDefaultValue) {
                return ((RegistryReferenceDefaultValue) defaultValue).getRegistryValueName();
            }
            
            return this.defaultValue.toString();
        }
        return ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.labels.rule.RuleLabels", getLocale()).getString("action_param_undefined");
    }
    
    /**
     * @return the default value as a String, with xml characters escaped
     */
    public String getXmlEscapedDefaultValueString() {
        return Utility.getXmlJavaScriptString(this.getDefaultValueString());
    }
    
    
    public String getXmlEscapedNonJavascriptDefaultValueString() {
        return Utility.getXmlString(this.getDefaultValueString());
    }
    
    /**
     * RegistryReferenceDefaultValue is not checked here. This is true only if the stored default
     * is itself a RegistryValueReference.
     */
    public boolean getIsDefaultRegistryReference()
    {
    	if(defaultValue != null && defaultValue instanceof RegistryValueReference)
    	{
    		return true;
    	}
    	return false;
    }

    /**
     * 
     * @return true if the default value is null
     */
    public boolean getIsDefaultNull()
    {
        if (this.getDefaultValue() == null) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * @return the default value as an Object.
     */
    public Object getDefaultValue()
    {
        return this.defaultValue;
    }

    /**
     * Set the default value to the passed in Object.
     * 
     * @param defaultValue
     */
    private void setDefaultValue(Object defaultValue)
    {
        this.defaultValue = defaultValue;
    }

    /**
     * 
     * @return true if a warning is to be issued
     */
    public boolean getIsAlert()
    {
        if (this.getDefaultValue() == null && getIsMandatory()
                && (getTypeForRule() == 0 || getTypeForRule() == 1)) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * @return the isMandatory whether or not the parameter is mandatory
     */
    public boolean getIsMandatory()
    {
        return this.isMandatory;
    }

    /**
     * @param isMandatory whether or not the parameter is mandatory
     */
    public void setIsMandatory(boolean isMandatory)
    {
        this.isMandatory = isMandatory;
    }

    /**
     * @return true if the type of the parameter is a scoping id
     */
    public boolean getIsScopingObjectId()
    {
        // This compares by class name, not by assignability. It relies on the constructor having
        // already normalized subtypes to the marker class. It throws NullPointerException if type
        // was never set.
        if (this.type.getName().equals(TopologyObjectID.class.getName())) {
            return true;
        }
        return false;
    }
    
    /**
     * @return true if the type of the parameter is a script
     */
    public boolean getIsScriptName() {
        if (this.type.getName().equals(Script.class.getName())) {
            return true;
        }
        return false;
    }
    
    /**
     * @return true if the type of the parameter is a mailtransportprotocol
     */
    public boolean getIsMailTransport()
    {
        if (this.type.getName().equals(MailTransportProtocol.class.getName())) {
            return true;
        }
        return false;
    }
    
    /**
     * @return true if the type of the parameter is a mailstoreprotocol
     */
    public boolean getIsMailStore()
    {
        if (this.type.getName().equals(MailStoreProtocol.class.getName())) {
            return true;
        }
        return false;
    }
    
    /**
     * @return true if the type of the parameter is a password (string)
     */
    public boolean getIsPassword() {
        if (this.type.getName().equals(Password.class.getName())) {
            return true;
        }
        return false;
    }

    /**
     * @return the name of the parameter
     */
    public String getName()
    {
        return this.name;
    }

    /**
     * @param name the name of the parameter
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * @return the type of the parameter, either the built in rule language types or the special types
     *         scopingid and script.
     */
    public Class getType()
    {
        return this.type;
    }

    /** 
     * @return the rule type associated with this action parameter that is a String
     */
    public String getTypeString() {
        return this.type.getCanonicalName();
    }
    
    /**
     * @return the real type of this action parameter, not the made-up objectId type
     */
    public String getRealTypeString() {
        // All the marker types are carried as plain strings in the rule, so their real type is
        // java.lang.String. Any other type reports its own canonical name.
        if (this.type.getName().equals(TopologyObjectID.class.getName()) || this.type.getName().equals(Script.class.getName()) 
                || this.type.getName().equals(Password.class.getName()) || this.type.getName().equals(MailTransportProtocol.class.getName()) 
                ||  this.type.getName().equals(MailStoreProtocol.class.getName())) {
            return String.class.getCanonicalName();
        }
        return this.getTypeString();
    }
    
    /**
     * @param type the type of the parameter, either the built in rule language types or the special types
     *            scopingid and script.
     */
    public void setType(Class type)
    {
        this.type = type;
    }

    public int getTypeForRule()
    {
        return typeForRule;
    }

    public void setTypeForRule(int typeForRule)
    {
        this.typeForRule = typeForRule;
    }
    
    /**
     * The content of the parameter.  If it is a variable, then the variable name is here.
     * @return the content, or an empty string if none is set
     */
    public String getVariableName() {
        return this.getContent();
    }
    
    public String getXmlContent()
    {
        return Utility.getXmlJavaScriptString(getContent());
    }

    /**
     * A null content is reported as "", so callers and the escaping helpers never receive null.
     */
    public String getContent() {
        if (this.content == null) {
            return "";
        }
        return this.content;
    }
    
    public String getEscapedContent() {
        if (this.content == null) {
            return "";
        }
        String returnContent = Utility.getJavaScriptString(this.content);
        
        return returnContent;
    }
    
    /**
     * Sort of misnomer, this just returns a string composed of a bunch of asterisks, one per
     * character of the content string.
     * @return a string composed entirely of asterisks.
     */
    public String getContentHidden() {
        // A null or empty content yields "", not null.
        StringBuffer rtn = new StringBuffer();
        if (this.content != null) {
            for (int i = 0; i < this.content.length(); i++) {
                rtn.append("*");
            }
        }            
        return rtn.toString();
    }
    
    public void setVariableName(String varName) {
        this.setContent(varName);
    }
    
    public void setContent(String content) {
        this.content = content;
    }

    public Locale getLocale()
    {
        return locale;
    }

    public void setLocale(Locale locale)
    {
        this.locale = locale;
    }

    public String getXmlDescription()
    {
        return Utility.getXmlJavaScriptString(getDescription());
    }
    
    public String getDescription()
    {
        if (description == null) {
            return "";
        }
        return description;
    }
    
    private void setDescription(String description)
    {
        this.description = description;
    }
}
