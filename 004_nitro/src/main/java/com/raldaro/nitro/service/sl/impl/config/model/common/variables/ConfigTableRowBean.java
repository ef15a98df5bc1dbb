/*
 * Exposes one ConfigTableRow through IConfigTableRow, reading and writing cells either by index or
 * by column. Values leave the row through packConfigVariable and enter it through
 * unpackConfigVariable, so the model row is only given model variables or null.
 */
package com.raldaro.nitro.service.sl.impl.config.model.common.variables;

import com.raldaro.nitro.service.config.model.common.variables.ConfigString;
import com.raldaro.nitro.service.config.model.common.variables.ConfigTableRow;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;
import com.raldaro.nitro.service.sl.interfaces.config.model.common.variables.IConfigTableColumn;
import com.raldaro.nitro.service.sl.interfaces.config.model.common.variables.IConfigTableRow;
import com.raldaro.nitro.service.sl.interfaces.config.model.common.variables.IConfigVariable;

public class ConfigTableRowBean
    implements IConfigTableRow
{
    private ConfigTableRow mRow;
    
    public ConfigTableRowBean(ConfigTableRow row){
        mRow = row;
    }
    
    public ConfigTableRow getRow(){
        return mRow;
    }

    public void setValueAt(int index, IConfigVariable value){
        mRow.getCellAtIndex(index).setConfigVariable(unpackConfigVariable(value));
    }
    
    public void setValueAt(IConfigTableColumn column, IConfigVariable value){
        // The column must be a ConfigTableColumnBean. Its model column selects the cell to write.
        mRow.getCellForColumn(((ConfigTableColumnBean)column).getColumn()).setConfigVariable(unpackConfigVariable(value));
    }
    
    public IConfigVariable getValueAt(int index)
    {
        return packConfigVariable(mRow.getCellAtIndex(index).getConfigVariable());
    }

    public IConfigVariable getValueAt(IConfigTableColumn column)
    {
        return packConfigVariable(mRow.getCellForColumn(((ConfigTableColumnBean)column).getColumn()).getConfigVariable());
    }

    private IConfigVariable packConfigVariable(ConfigVariable value){
        // A ConfigString already implements the interface and is returned unwrapped. Anything
        // else, including a nested table, becomes a plain ConfigVariableBean.
        if (value instanceof ConfigString){
            return (ConfigString)value;
        }
        
        return new ConfigVariableBean(value);       
    }
    
    private ConfigVariable unpackConfigVariable(IConfigVariable value){
        // A bean is unwrapped to its model variable first. ConfigString is passed through as the
        // model object it already is.
        if (value instanceof ConfigVariableBean){
            return ((ConfigVariableBean)value).getVariable();
        }
        
        if (value instanceof ConfigString){
            return (ConfigString)value;
        }
        
        // A null or unrecognised value ends here, so setValueAt stores null in the cell.
        return null;
    }
}
