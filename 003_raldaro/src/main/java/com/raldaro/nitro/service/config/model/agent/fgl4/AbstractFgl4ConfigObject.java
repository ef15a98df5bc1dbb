package com.raldaro.nitro.service.config.model.agent.fgl4;

import com.raldaro.nitro.service.config.model.common.ConfigModelObject;

/**
 * Common base class for FGL4 config objects.
 */
public abstract class AbstractFgl4ConfigObject extends ConfigModelObject
{

}
