package com.raldaro.nitro.service.scripting;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders script timeouts by their timeout time, soonest first.
 */
public class ScriptTimeoutComparator implements Comparator<ScriptTimeout>, Serializable
{
    private static final long serialVersionUID = 1L;

    public int compare(ScriptTimeout a, ScriptTimeout b)
    {
        long ta = a.getTimeoutTime();
        long tb = b.getTimeoutTime();
        return (ta < tb) ? -1 : ((ta == tb) ? 0 : 1);
    }
}
