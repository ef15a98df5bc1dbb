package com.raldaro.nitro.service.data;

import com.raldaro.nitro.model.canonical.ObservedValue;
import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.service.topology.provider.wcfsdo.DataObjectImpl;
import com.raldaro.wcf.datasource.wcfdo.Handler;

import java.util.List;

/**
 * Initializes observed values as they come into the server (published, read from the database or
 * fetched from another server). A data object value arrives without the handler that derives its
 * derived properties (they are not sent or stored, and the handler is not serialized), so the value
 * and the data objects it holds get the derived property handler, as topology objects get it when
 * their update ends. A value that already has a handler (a lazily loaded root) keeps it; other
 * values need nothing.
 */
public class ObservationInitializerImpl implements ObservationInitializer
{
    private Handler<DataObject, TopologyProperty> mDerivedPropertyHandler;

    public void setDerivedPropertyHandler(Handler<DataObject, TopologyProperty> derivedPropertyHandler)
    {
        mDerivedPropertyHandler = derivedPropertyHandler;
    }

    public void initialize(TopologyProperty pProp, ObservedValue pValue)
    {
        if (pValue != null) {
            initializeValue(pValue.getValue());
        }
    }

    public void initialize(TopologyProperty pProp, List<ObservedValue> pValues)
    {
        for (ObservedValue value : pValues) {
            initialize(pProp, value);
        }
    }

    public void initialize(TopologyObject pGenericTopologyObject, String pProperty, ObservedValue pValue)
    {
        initialize((TopologyProperty) null, pValue);
    }

    public void initialize(TopologyObject pGenericTopologyObject, String pProperty, List<ObservedValue> pValues)
    {
        initialize((TopologyProperty) null, pValues);
    }

    private void initializeValue(Object value)
    {
        if (value instanceof List) {
            for (Object element : (List<?>) value) {
                initializeValue(element);
            }
        } else if (value instanceof DataObjectImpl && !(value instanceof TopologyObject)) {
            DataObjectImpl dataObject = (DataObjectImpl) value;
            if (dataObject.getHandler() == null) {
                dataObject.setHandler(mDerivedPropertyHandler);
            }
            for (Object propertyValue : dataObject.getPropertyValues().values()) {
                initializeValue(propertyValue);
            }
        }
    }
}
