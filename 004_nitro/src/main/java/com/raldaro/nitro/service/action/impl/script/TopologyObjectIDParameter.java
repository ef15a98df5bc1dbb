package com.raldaro.nitro.service.action.impl.script;

import com.raldaro.nitro.service.sl.interfaces.action.parameter.TopologyObjectID;

/**
 * The topology object ID parameter.
 */

public class TopologyObjectIDParameter implements TopologyObjectID {
}
