/*
 * Holds one row's value for one column, falling back to the column's default variable until the
 * cell is edited.
 */
package com.raldaro.nitro.service.config.model.common.variables;

import com.raldaro.nitro.service.config.model.common.ConfigModelUtil;

public class ConfigTableCell
{

    private ConfigTableColumn	mColumn;
    private ConfigVariable		mConfigVariable;

    @SuppressWarnings("unused")
    private ConfigTableCell()
    {
        this(null);
    }

    protected ConfigTableCell(ConfigTableColumn column)
    {
        mColumn = column;
        setConfigVariable(null);
    }

    public ConfigTableColumn getColumn()
    {
        return mColumn;
    }

    public void setConfigVariable(ConfigVariable configVariable)
    {
        mConfigVariable = configVariable;
    }

    public ConfigVariable getConfigVariable()
    {
        // While no own variable is set, this returns the column's default object itself.
        return (mConfigVariable == null) ? getColumn().getDefaultVariable()
                : mConfigVariable;
    }

    public ConfigVariable editConfigVariable()
    {
        // The first edit stores the result of cloning the column default, and later calls return
        // that stored variable instead of the default.
        if (mConfigVariable == null)
        {
            setConfigVariable(ConfigModelUtil.cloneConfigVariable(getColumn()
                    .getDefaultVariable()));
        }
        return mConfigVariable;
    }

}
