package com.raldaro.nitro.service.action.impl.command;

import com.raldaro.nitro.service.action.api.BaseActionMBean;

/**
 * MBean interface for RemoteCommandAction.
 */
public interface RemoteCommandActionMBean extends BaseActionMBean
{
}
