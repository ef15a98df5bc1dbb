/*
 * Contract for turning a ConfigVariable into its stored form inside a PersistableConfigModel and
 * reading it back, with getEncodingSystem naming the scheme an implementation handles.
 */
package com.raldaro.nitro.service.config.model.agent;

import com.raldaro.nitro.service.config.model.common.PersistableConfigModel;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;

/**
*
* Interface for all Agent Configuration Transformers <br>
*
*/
public interface AgentConfigTransformer
{

    public abstract void encodeConfigVariableAndStore(PersistableConfigModel configBean, ConfigVariable var);

    public abstract ConfigVariable getDecodedConfigVariable(PersistableConfigModel configBean);

    public abstract String getEncodingSystem();

}
