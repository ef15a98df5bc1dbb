package com.raldaro.nitro.service.federation;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;

import java.io.File;
import java.util.Collection;

public interface TopologyDecompositionServiceMBean extends AbstractNitrogenServiceMBean, RemoteTopologyAccessor {

   /**
    * @return a collection of topology type names this server has information for.
    */
   Collection<String> getTopologyTypeNames();

   /**
    * Writes the topology objects matched by a query into a supplied file.
    *
    * @param file is the file to store the topology images into.
    * @param topologyQuery a query to produce the list of topology objects to decompose and store
    *           into the <code>file</code>.
    * @param includeTypes allows export of type data as well.
    * @param startTimestamp only export topology type information that has been effective at/after
    *           this time.
    * @return a message.
    */
   String writeTopologySectionToFile(File file, String topologyQuery, boolean includeTypes, long startTimestamp);
}
