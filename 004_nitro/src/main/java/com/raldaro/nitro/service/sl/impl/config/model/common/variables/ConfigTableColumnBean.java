/*
 * Holds a ConfigTableColumn so the table beans can hand columns out and take them back.
 * ConfigTableBean and ConfigTableRowBean use getColumn to reach the model column.
 */
package com.raldaro.nitro.service.sl.impl.config.model.common.variables;

import com.raldaro.nitro.service.config.model.common.variables.ConfigTableColumn;
import com.raldaro.nitro.service.sl.interfaces.config.model.common.variables.IConfigTableColumn;

public class ConfigTableColumnBean
    implements IConfigTableColumn
{
    private ConfigTableColumn mColumn;
    
    public ConfigTableColumnBean(ConfigTableColumn column){
        mColumn = column;
    }
    
    public ConfigTableColumn getColumn(){
        return mColumn;
    }
}
