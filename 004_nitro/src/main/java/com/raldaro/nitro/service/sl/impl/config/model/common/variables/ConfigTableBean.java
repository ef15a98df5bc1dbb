/*
 * Presents a ConfigTable model object through the IConfigTable interface. It reuses
 * ConfigVariableBean to hold the table and casts it back to ConfigTable on each call. Row and
 * column model objects are returned wrapped in ConfigTableRowBean and ConfigTableColumnBean. Bean
 * arguments are unwrapped through getRow and getColumn before they reach the model, so callers
 * work only with the interfaces. The two inner factories supply the per-element wrapping that
 * ListWrapper applies to the model's column and row lists.
 */
package com.raldaro.nitro.service.sl.impl.config.model.common.variables;

import com.raldaro.nitro.service.config.model.common.variables.ConfigTable;
import com.raldaro.nitro.service.config.model.common.variables.ConfigTableColumn;
import com.raldaro.nitro.service.config.model.common.variables.ConfigTableRow;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;
import com.raldaro.nitro.service.sl.interfaces.config.model.common.variables.IConfigTable;
import com.raldaro.nitro.service.sl.interfaces.config.model.common.variables.IConfigTableColumn;
import com.raldaro.nitro.service.sl.interfaces.config.model.common.variables.IConfigTableRow;
import com.raldaro.nitro.service.sl.interfaces.config.model.common.variables.IConfigVariable;
import com.raldaro.nitro.service.sl.util.ListWrapper;
import com.raldaro.nitro.service.sl.util.WrapFactory;

import java.util.List;

/**
 * Silences the unchecked warnings from casting ListWrapper's untyped result to typed interface
 * lists.
 */
@SuppressWarnings("unchecked")
public class ConfigTableBean extends ConfigVariableBean 
    implements IConfigTable
{
    /**
     * The superclass stores the table, so getVariable returns it and each method here casts it
     * back to ConfigTable.
     */
    public ConfigTableBean(ConfigTable table){
        super(table);
    }

    public boolean isMutable()
    {
        return ((ConfigTable)getVariable()).isMutable();
    }

    public void setImmutable()
    {
        ((ConfigTable)getVariable()).setImmutable();
    }

    public List<IConfigTableColumn> getColumns()
    {
        // Hands ListWrapper the model's column list together with a factory that turns each
        // ConfigTableColumn into a ConfigTableColumnBean, then casts the result.
        return (List<IConfigTableColumn>)new ListWrapper().wrap(((ConfigTable)getVariable()).getColumns(), new ConfigTableColumnWrapper());
    }

    public List<IConfigTableRow> getRows()
    {
        return (List<IConfigTableRow>)new ListWrapper().wrap(((ConfigTable)getVariable()).getRows(), new ConfigTableRowWrapper());
    }

    /**
     * Each call adds a row to the model and returns a new bean around it.
     */
    public IConfigTableRow addNewRow()
    {
        return new ConfigTableRowBean(((ConfigTable)getVariable()).addNewRow());
    }

    public IConfigTableRow addNewRow(int index)
    {
        return new ConfigTableRowBean(((ConfigTable)getVariable()).addNewRow(index));
    }

    public boolean removeRow(IConfigTableRow row)
    {
        // Removes the wrapped ConfigTableRow from the list returned by the model's getRows,
        // matching by equals. The argument must be a ConfigTableRowBean, or a ClassCastException
        // is thrown before anything is removed.
        return ((ConfigTable)getVariable()).getRows().remove(((ConfigTableRowBean)row).getRow());
    }

    public IConfigTableColumn getAttributeColumn()
    {
        // A new column bean is built on every call, so two calls return distinct bean objects for
        // the same model column.
        return new ConfigTableColumnBean(((ConfigTable)getVariable()).getAttributeColumn());
    }

    public void setAttributeColumn(IConfigTableColumn attributeColumn)
    {
        ((ConfigTable)getVariable()).setAttributeColumn(((ConfigTableColumnBean)attributeColumn).getColumn());
    }

    public IConfigTableColumn addNewColumn(String name, IConfigVariable defaultConfigVariable)
    {
        return new ConfigTableColumnBean(((ConfigTable)getVariable()).addNewColumn(name, (ConfigVariable)defaultConfigVariable));
    }

    public IConfigTableColumn addNewColumn(String description, String name, IConfigVariable defaultConfigVariable)
    {
        return new ConfigTableColumnBean(((ConfigTable)getVariable()).addNewColumn(description, name, (ConfigVariable)defaultConfigVariable));
    }
    
    public IConfigTableColumn addNewColumn(String description, String name, IConfigVariable defaultConfigVariable, List<String> attributes)
    {
        return new ConfigTableColumnBean(((ConfigTable)getVariable()).addNewColumn(description, name, (ConfigVariable)defaultConfigVariable, attributes));
    }

    public boolean removeColumn(IConfigTableColumn column)
    {
        // Removes the wrapped ConfigTableColumn from the list returned by the model's getColumns,
        // matching by equals. The argument must be a ConfigTableColumnBean.
        return ((ConfigTable)getVariable()).getColumns().remove(((ConfigTableColumnBean)column).getColumn());
    }
    /**
     * Per-element factory for getColumns. It reads no state of the enclosing bean.
     */
    private class ConfigTableColumnWrapper implements WrapFactory{

        public Object wrap(Object obj)
        {
            return new ConfigTableColumnBean((ConfigTableColumn)obj);
        }
        
    }
    /**
     * Per-element factory for getRows. It wraps each ConfigTableRow the same way addNewRow wraps a
     * new one.
     */
    private class ConfigTableRowWrapper implements WrapFactory{

        public Object wrap(Object obj)
        {
            return new ConfigTableRowBean((ConfigTableRow)obj);
        }
    }
}
