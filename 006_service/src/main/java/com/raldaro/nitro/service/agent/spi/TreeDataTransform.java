/*
 * Builds results from a walk over a tree of named nodes: callers nest pushNode and popNode around
 * processValue calls, each passing unit, timestamp, interval, value and an opaque cookie, then
 * read the DataHolder from getResults. Config and Consumer create one processor per query id.
 */
package com.raldaro.nitro.service.agent.spi;

import com.raldaro.common.tools.annotation.FindbugsSuppressWarnings;
import com.raldaro.common.unit.Unit;

import java.util.Map;

/**
 * Shares its simple name with the cdt interface it extends, so that parent is always referenced
 * fully qualified.
 */
@FindbugsSuppressWarnings(value = "NM_SAME_SIMPLE_NAME_AS_INTERFACE", justification = "The simple i/f names is the same to simplify adapter code transition to the new API in the cdt package (hopefully)")

public interface TreeDataTransform extends com.raldaro.nitro.api.cdt.TreeDataTransform {

    void pushNode(String name);

    void processValue(Unit unit, long timestamp, long interval, double value, Object cookie);

    void popNode();

    DataHolder getResults();

    interface Config {

        TreeDataTransform createProcessor(Map settings, int queryId);

        @SuppressWarnings("unused")
        boolean isDebugEnabled(int queryId);
    }

    @SuppressWarnings({"EmptyMethod", "unused"})
    interface Consumer {
        TreeDataTransform createProcessor(Map settings, int queryId, String rootNodeName, String agentId);
    }
}
