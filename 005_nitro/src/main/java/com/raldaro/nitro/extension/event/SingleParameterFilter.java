package com.raldaro.nitro.extension.event;

import com.raldaro.nitro.model.topology.DataObject;

/**
 * Single parameter filter holding a parameter name and value to filter on.
 */
public class SingleParameterFilter implements EventFilter
{

    /**
     * Both fields are assigned only in the constructor and no setter exists, so a filter keeps the
     * name and value it was built with.
     */
    private String mParameterName;
    private Object mParameterValue;

    /**
     * Create an instance of the parameter filter specifying the parameter name and value to use for
     * filtering.
     * 
     * @param parameterName name of the parameter to filter
     * @param parameterValue value of the parameter
     */
    public SingleParameterFilter(String parameterName, Object parameterValue)
    {
        // Null name or value is stored as given; nothing here checks either argument.
        mParameterName = parameterName;
        mParameterValue = parameterValue;
    }

    /**
     * Returns the parameter name for this filter.
     * 
     * @return the parameter name
     */
    public String getParameterName()
    {
        return mParameterName;
    }

    /**
     * Returns the parameter value for this filter.
     * 
     * @return the parameter value
     */
    public Object getParameterValue()
    {
        return mParameterValue;
    }

    /**
     * @param eventObj the event object
     * @return always false
     */
    public boolean match(DataObject eventObj)
    {
        // TODO implement this method
        return false;
    }
}
