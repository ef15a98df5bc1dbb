package com.raldaro.nitro.wcf.data.handler;

import com.raldaro.wcf.data.wcfdo.DataObject;
import com.raldaro.wcf.data.wcfdo.Property;
import com.raldaro.wcf.data.wcfdo.SpecificTimeRange;
import com.raldaro.wcf.data.wcfdo.WritableDataObject;
import com.raldaro.wcf.datasource.wcfdo.AbstractHandler;

/**
 * Fills one property of an admin object with the data object that {@link #evalData} makes for
 * it, the first time the property is read.
 */
public abstract class AdminSimpleDataHandler extends AbstractHandler<DataObject, Property>
{
    private final ValueMethodWrapper mValueMethodWrapper;

    public AdminSimpleDataHandler(ValueMethodWrapper valueMethodWrapper)
    {
        mValueMethodWrapper = valueMethodWrapper;
    }

    public ValueMethodWrapper getValueMethodWrapper()
    {
        return mValueMethodWrapper;
    }

    /**
     * @return the value of the property for the given object (may be null).
     */
    public abstract DataObject evalData(DataObject node);

    protected void performEvaluation(DataObject dataObject, Property property, SpecificTimeRange specificTimeRange)
    {
        DataObject value = evalData(dataObject);
        if (value != null && dataObject instanceof WritableDataObject)
        {
            ((WritableDataObject) dataObject).set(property, value, null);
        }
    }
}
