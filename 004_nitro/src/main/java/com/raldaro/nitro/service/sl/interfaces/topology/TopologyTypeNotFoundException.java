/*
 * Unchecked exception declared by getType, extending IllegalArgumentException.
 */
package com.raldaro.nitro.service.sl.interfaces.topology;

public class TopologyTypeNotFoundException extends IllegalArgumentException
{

    public TopologyTypeNotFoundException(String s)
    {
        super(s);
    }

}
