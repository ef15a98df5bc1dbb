/*
 * Builds a script agent from ScriptAgentInfo parameters; failures throw ServiceLayerException.
 */
package com.raldaro.nitro.service.sl.interfaces.scriptAgent;

import com.raldaro.nitro.service.sl.interfaces.ServiceLayerException;

public interface ScriptAgentBuilder {

    public void build(ScriptAgentInfo info) throws ServiceLayerException;

}
