/*
 * Stores a ConfigClob as its string form in a PersistableConfigModel's encoded data, and on decode
 * wraps that text in a new ConfigClob, reporting "Clob" as its encoding system.
 */
package com.raldaro.nitro.service.config.model.agent.common;

import com.raldaro.nitro.service.config.model.agent.AbstractAgentConfigTransformerService;
import com.raldaro.nitro.service.config.model.common.PersistableConfigModel;
import com.raldaro.nitro.service.config.model.common.variables.ConfigClob;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;

/**
 *  Transformer that stores a config variable as a plain clob.
 */
public class ClobTransformer extends AbstractAgentConfigTransformerService
{
    public static final String sClobEncoding = "Clob"; //$NON-NLS-1$

    public void encodeConfigVariableAndStore(PersistableConfigModel persistableConfigModel, ConfigVariable configVariable)
    {
        // The cast requires a ConfigClob; any other ConfigVariable raises ClassCastException
        // before anything is stored.
        persistableConfigModel.setEncodedData(((ConfigClob) configVariable).toString());
    }

    public ConfigVariable getDecodedConfigVariable(PersistableConfigModel persistableConfigModel)
    {
        // Each decode builds a fresh ConfigClob from the stored text, and no instance is kept
        // between calls.
        return new ConfigClob(persistableConfigModel.getEncodedData());
    }

    public String getEncodingSystem()
    {
        return sClobEncoding;
    }

    public String getAdapterType()
    {
        throw new UnsupportedOperationException("TODO"); //$NON-NLS-1$
    }
}
