package com.raldaro.wcf.core.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The parameters of a report run: the user it runs for and its context values by name.
 */
public class ReportParams
{
    private String userId;

    private Map<String, Object> context = new HashMap<String, Object>();

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    /**
     * @return the live map of context values.
     */
    public Map<String, Object> getContext()
    {
        return context;
    }
}
