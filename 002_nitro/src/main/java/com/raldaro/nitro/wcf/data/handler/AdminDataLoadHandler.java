package com.raldaro.nitro.wcf.data.handler;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.wcf.datasource.admin.AdminDataSource;
import com.raldaro.wcf.data.wcfdo.DataObject;
import com.raldaro.wcf.data.wcfdo.Property;
import com.raldaro.wcf.data.wcfdo.SpecificTimeRange;
import com.raldaro.wcf.data.wcfdo.Type;
import com.raldaro.wcf.data.wcfdo.WritableDataObject;
import com.raldaro.wcf.datasource.wcfdo.AbstractHandler;
import com.raldaro.wcf.datasource.wcfdo.Handler;
import com.raldaro.wcf.datasupport.datasource.DataSourceManager;
import com.raldaro.wcf.datasupport.datasource.InstanceHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The handler of an admin object: it loads the lazy properties of the object the first time they
 * are read. A property either has its own handler (set with {@link #setOtherHandler}), to which
 * its evaluation is passed, or a {@link ValueMethodWrapper} naming the lazy handler whose
 * instances become its value.
 */
public class AdminDataLoadHandler extends AbstractHandler<DataObject, Property>
{
    private static final LogCategory CAT = LogCategory.getInstance(AdminDataLoadHandler.class);

    private static final String ADMIN_DATASOURCE_TYPE = "foglight-5-admin";

    private final Map<String, ValueMethodWrapper> mWrappers;

    private final Map<String, Handler> mOtherHandlers = new HashMap<String, Handler>(4);

    public AdminDataLoadHandler(Map<String, ValueMethodWrapper> wrappers)
    {
        mWrappers = wrappers;
    }

    public void addHandler(String propertyName, ValueMethodWrapper wrapper)
    {
        mWrappers.put(propertyName, wrapper);
    }

    public void setOtherHandler(String propertyName, Handler handler)
    {
        mOtherHandlers.put(propertyName, handler);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void evaluate(DataObject dataObject, Property property, SpecificTimeRange specificTimeRange)
    {
        Handler other = mOtherHandlers.get(property.getName());
        if (other != null)
        {
            other.evaluate(dataObject, property, specificTimeRange);
            return;
        }
        if (mWrappers.containsKey(property.getName()))
        {
            super.evaluate(dataObject, property, specificTimeRange);
        }
    }

    protected void performEvaluation(DataObject dataObject, Property property, SpecificTimeRange specificTimeRange)
    {
        ValueMethodWrapper wrapper = mWrappers.get(property.getName());
        AdminServiceHandler lazyHandler = AdminServiceHandler.getHandler(wrapper.getLazyHandlerName());
        if (lazyHandler == null || !(dataObject instanceof WritableDataObject))
        {
            CAT.debug("No lazy handler " + wrapper.getLazyHandlerName() + " for property " + property.getName());
            return;
        }
        try
        {
            AdminDataSource dataSource = getDataSource();
            if (dataSource == null)
            {
                return;
            }
            Type type = dataSource.getType(lazyHandler.getContentType());
            Object value;
            if (wrapper.isListHandler())
            {
                Collection<?> instances;
                if (wrapper.getIds() != null)
                {
                    List<Object> found = new ArrayList<Object>(wrapper.getIds().size());
                    for (Object id : wrapper.getIds())
                    {
                        found.add(lazyHandler.get(String.valueOf(id)));
                    }
                    instances = found;
                }
                else
                {
                    instances = lazyHandler.getAll();
                }
                List<DataObject> objects = new ArrayList<DataObject>(instances.size());
                int index = 0;
                for (Object instance : instances)
                {
                    if (instance != null)
                    {
                        objects.add(dataSource.createDataObject(instance, type, dataObject, property, index));
                    }
                    index++;
                }
                value = objects;
            }
            else
            {
                Object instance = wrapper.getId() == null ? null : lazyHandler.get(wrapper.getId());
                value = instance == null ? null : dataSource.createDataObject(instance, type, dataObject, property, -1);
            }
            if (value != null)
            {
                ((WritableDataObject) dataObject).set(property, value, null);
            }
        }
        catch (Exception e)
        {
            throw new IllegalStateException("Could not load property " + property.getName() + " with lazy handler "
                    + wrapper.getLazyHandlerName(), e);
        }
    }

    /**
     * @return the first admin data source instance, or null when there is none.
     */
    private static AdminDataSource getDataSource()
    {
        InstanceHandler handler = DataSourceManager.getInstanceHandler(ADMIN_DATASOURCE_TYPE);
        Collection<String> ids = handler.getInstanceIds();
        if (ids == null || ids.isEmpty())
        {
            return null;
        }
        return (AdminDataSource) handler.getInstance(ids.iterator().next());
    }
}
