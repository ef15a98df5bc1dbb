/*
 * Abstract base for turning a ConfigVariable into a ConfigModelObject; subclasses supply
 * specialize, and the constructor does nothing.
 */
package com.raldaro.nitro.service.config.model.common.specializer;

import com.raldaro.nitro.service.config.model.common.ConfigModelObject;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;

public abstract class Specializer {
    public Specializer() { }

    public abstract ConfigModelObject specialize(ConfigVariable obj);
}
