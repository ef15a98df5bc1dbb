package com.raldaro.nitro.admin.ui.xwork.action.support;

import com.raldaro.nitro.admin.ui.xwork.action.QuestActionSupport;

/**
 * A struts 2 action class to handle the support connection status.
 */
public class ConnectionStatusAction extends QuestActionSupport {

}
