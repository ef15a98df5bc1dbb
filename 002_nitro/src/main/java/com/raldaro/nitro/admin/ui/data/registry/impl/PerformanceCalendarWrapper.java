/*
 * Adapts one scheduled registry value for the editing pages, pairing the underlying entity with
 * its schedule's display name and read flag. Whether the value refers to another variable is
 * decided once, in the constructor, from the entity's value at that time. Reads and writes of the
 * value and schedule id go straight to the entity. The JS-escaped getters prepare text for
 * embedding in page scripts and mask static password values.
 */
package com.raldaro.nitro.admin.ui.data.registry.impl;

import com.raldaro.nitro.admin.ui.data.common.Utility;
import com.raldaro.nitro.service.registry.RegistryReferenceValue;
import com.raldaro.nitro.service.sl.interfaces.registry.PerformanceCalendarInterface;

public class PerformanceCalendarWrapper
{
    private PerformanceCalendarInterface entity;
    private String scheduleName;
    private boolean canRead;
    private boolean isStaticValue = true;
    private boolean isPasswordValue = false;

    public PerformanceCalendarWrapper(PerformanceCalendarInterface entity, String scheduleName, boolean mCanRead, boolean isPasswordValue)
    {
        this.entity = entity;
        this.scheduleName = scheduleName;
        canRead = mCanRead;
        this.isPasswordValue = isPasswordValue;
        // This is the only place isStaticValue is set; a later setValue with another kind of value
        // leaves it unchanged.
        if(entity.getValue() instanceof RegistryReferenceValue)
        	isStaticValue = false;
    }

    public String getScheduleId()
    {
        return entity.getScheduleId();
    }

    public void setScheduleId(String id)
    {
        entity.setScheduleId(id);
    }

    public Object getValue()
    {
        return entity.getValue();
    }

    /**
     * Gives the referenced variable's name for a reference value and "" for a literal one, so
     * pages can always print the result.
     */
    public String getReferencedVariableName()
    {
		if(entity == null || isStaticValue)
		{
			return "";
		}
		else if (entity.getValue() instanceof RegistryReferenceValue)
		{
			return ((RegistryReferenceValue)entity.getValue()).getReferncedVariable();
		}
		
		return "";
    }
    
    public String getValueString()
    {
        if (entity == null)
            return "";

        return entity.getValue().toString();
    }
    
    public String getValueStringJSEscaped()
    {
        if (entity == null)
            return "";

        
        // Only static password values are masked; a password that refers to another variable is
        // shown escaped rather than masked.
        if(isPasswordValue && isStaticValue)
        	return "***";   //mask static password values
        else
        	return Utility.getXmlJavaScriptString(entity.getValue().toString());
    }

    public void setValue(Object o)
    {
        entity.setValue(o);
    }

    public String getScheduleName()
    {
        return scheduleName;
    }
    
    public String getScheduleNameJSEscaped()
    {
    	return Utility.getXmlJavaScriptString(scheduleName);
    }

    public void setScheduleName(String scheduleName)
    {
        this.scheduleName = scheduleName;
    }

    public PerformanceCalendarInterface getOriginal()
    {
        return entity;
    }
    
    public void setCanRead(boolean mCanRead)
    {
    	this.canRead = mCanRead;
    }

    public boolean getCanRead()
    {
    	return canRead;
    }

	public boolean getIsStaticValue() 
	{
		return isStaticValue;
	}
}
