package com.raldaro.nitro.service.uiquery;

import com.raldaro.nitro.model.topology.DataObject;

import java.util.List;
import java.util.Set;

/**
 * A handler that is registered with the query engine for  specific root paths.
 */
public interface UIQueryHandler {

    /**
     * Get the query paths this handler can process.
     * 
     * @return the query paths this handler can process.
     */
    Set<String> getRootPaths();

    /**
     * Get the query data for the supplied query path.
     * 
     * @param context optional context object to use in resolving the data retrieval.
     * @return the data retrieved.
     */
    List<DataObject> process(UIQueryService.QueryContext context);

}
