package com.raldaro.wcf.data.query;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * One request to run a query: the query and the values of its inputs by name.
 */
public class QueryInfo
{
    private final ConfigurableQuery query;

    private final Map<String, Object> inputs;

    public QueryInfo(ConfigurableQuery query, Map<String, Object> inputs)
    {
        this.query = query;
        this.inputs = inputs == null ? Collections.<String, Object>emptyMap() : new HashMap<String, Object>(inputs);
    }

    public ConfigurableQuery getQuery()
    {
        return query;
    }

    public Object getInput(String name)
    {
        return inputs.get(name);
    }
}
