package com.raldaro.nitro.service.action.api;

/**
 * Simple Action parameter implementation
 *
 */
public class SimpleActionParameter
        implements ActionParameter
{
    /**
     * Action parameter meta data
     */
    protected ActionParameterMetaData mMetaData;

    /**
     * Action parameter value
     */
    protected Object mValue;

    /**
     * Constructor.
     *
     * @param value    the parameter's value
     * @param metaData the parameter's meta data
     */
    public SimpleActionParameter(Object value, ActionParameterMetaData metaData)
    throws InvalidActionParameterException
    {
        // The metadata is set before setValue so that a subclass overriding setValue can check the
        // value against it.
        mMetaData = metaData;
        setValue(value);
    }

    /**
     * Gets the meta data interface for this action parameter.
     *
     * @return ActionParameterMetaData
     */
    public ActionParameterMetaData getMetaData()
    {
        return mMetaData;
    }

    /**
     * Gets the generic object value for this action parameter.
     *
     * @return Object
     */
    public Object getValue()
    {
        return mValue;
    }

    /**
     * Sets the generic object value for this action parameter.
     *
     * @param value assign the parameter's value.
     */
    public void setValue(Object value)
            throws InvalidActionParameterException
    {
        // No validation is done here; subclasses may override this and throw
        // InvalidActionParameterException.
        mValue = value;
    }
}
