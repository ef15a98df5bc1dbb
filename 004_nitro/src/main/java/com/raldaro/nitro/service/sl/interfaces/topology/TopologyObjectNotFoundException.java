/*
 * Unchecked exception declared by the topology service's getObject lookups. Besides its message,
 * it carries the unique id that was looked up.
 */
package com.raldaro.nitro.service.sl.interfaces.topology;

public class TopologyObjectNotFoundException extends RuntimeException
{
    private final String mObjectUniqueId;

    public TopologyObjectNotFoundException(String message, String objectUniqueId)
    {
        super(message);
        mObjectUniqueId = objectUniqueId;
    }

    public String getObjectUniqueId()
    {
        return mObjectUniqueId;
    }

}
