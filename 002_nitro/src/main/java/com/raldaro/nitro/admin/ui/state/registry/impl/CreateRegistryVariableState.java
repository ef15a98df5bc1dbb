package com.raldaro.nitro.admin.ui.state.registry.impl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.state.registry.RegistryState;

import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Supports state storage for create variable pages 
 *
 */
public class CreateRegistryVariableState extends RegistryState {
       
    private final static LogCategory CAT = LogCategory.getInstance(CreateRegistryVariableState.class);
    
    // registry variable name
    private String name;
    
    // registry variable value type
    private String valueType;
    
    // registry variable value type class
    private Class valueTypeClass;
    
    // supported value types
    private List<Class> supportedTypes;
    
    // registry variable comment
    private String comment;

    // can read from UI
    private boolean canRead = false;
    
    // can write from UI
    private boolean canWrite = false;
    
    /**
     * Constructor
     * @param mSupportedTypes 
     */
    public CreateRegistryVariableState(List<Class> mSupportedTypes, Locale locale){
        super();
        setLocale(locale);
        this.supportedTypes = mSupportedTypes;
    }
   
    public List<Class> getSupportedClassTypes(){
        return supportedTypes;
    }
    
    /**
     * Create registry variable
     * 
     * @return true - created successfully
     */
    public boolean createRegistryVariable() {
        // A blank name is the only failure that records a message and sets isError. The other
        // failures just return false.
        if (getName() == null || getName().trim().equals("")) {
            
            setIsError(true);
            setErrorMsg(ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.registry.RegistryMessages", getLocale()).getString(
                                    "registry_variable_name_required"));
            return false;
        }
        
        // getValueType maps null to an empty string, so this check only needs to test for blank.
        if (getValueType() == null || getValueType().trim().equals("")) {
            
            return false;
        }

        try {
            
            // Loads the class by its fully qualified name. Any failure is logged at debug level
            // and reported only through the false return.
            valueTypeClass = Class.forName(getValueType());
            
            return true;
 
        } catch (Exception e) {
            
            CAT.debug("RegistryVariableState.createRegistryVariable got an exception: " + e, e);
            
            return false;
        }
    }

    /**
     * Get the comment
     */
    public String getComment() {
        return comment;
    }

    /**
     * Set the comment
     * @param comment
     */
    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Get the name
     */
    public String getName() {
        return name;
    }

    /**
     * Set the name
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Get short type
     */
    public String getShortValueType() {
        if (valueType == null) {return "";}
        try {
            // An unknown class name gives an empty string rather than an exception.
            return Class.forName(valueType).getSimpleName();
        } catch (Exception e) {
            CAT.debug("Exception in CreateRegistryVariableState.getShortValueType: " + e, e);
            return "";
        }
        
    }
    
    /**
     * Get the value type
     */
    public String getValueType() {
        if (valueType == null) {return "";}
        return valueType;
    }

    /**
     * Set the value type
     * @param valueType
     */
    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    /**
     * Get the enable/disable state of the Add button
     * @return true if enable
     */
    public boolean getEnableAdd() {
        if (getName()  == null || getName().trim().equals("")) {return false;}
        return true;
    }

    /**
     * Get value type class
     */
    public Class getValueTypeClass() {
        return valueTypeClass;
    }

    /**
     * get canRead
     */
    public boolean getCanRead() {
        return canRead;
    }

    /**
     * set canRead
     */
    public void setCanRead(boolean canRead) {
        this.canRead = canRead;
    }

    /**
     * get canWrite
     */
    public boolean getCanWrite() {
        return canWrite;
    }

    /**
     * set canWrite
     */
    public void setCanWrite(boolean canWrite) {
        this.canWrite = canWrite;
    } 
}
