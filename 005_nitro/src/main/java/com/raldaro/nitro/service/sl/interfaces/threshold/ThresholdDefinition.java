package com.raldaro.nitro.service.sl.interfaces.threshold;

import com.raldaro.forge.data.Resolvable;
import com.raldaro.forge.data.Structure;

/**
 * Nitro's model for Threshold definition.
 */
public interface ThresholdDefinition extends Structure, Resolvable {
}
