/*
 * Management interface that joins the common service MBean contract with TopologyLoader and adds
 * topology type operations: a settable array of type file names, loading types from a named file
 * or an XML string, saving a tenant's types to a file, and deploying or undeploying a cartridge
 * component for a tenant.
 */
package com.raldaro.nitro.service.topology.provider.wcfsdo;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;
import com.raldaro.nitro.service.cartridge.api.Cartridge;
import com.raldaro.nitro.service.cartridge.api.Component;

import java.util.Collection;
import java.util.Set;

public interface TopologyLoaderMBean extends AbstractNitrogenServiceMBean,
        com.raldaro.nitro.service.topology.TopologyLoader {
    public String[] getTypesFiles();

    public void setTypesFiles(String[] typesFiles);

    public void saveTypes(String tenant, String fileName) throws Exception;

    public Collection<TopologyType> loadTypes(String fileName);

    public Collection<TopologyType> loadTypesFromXML(String xmlContent);

    public Collection<TopologyType> deploy(Cartridge cartridge, Component component, String tenant);

    public Set<TopologyObject> undeploy(Cartridge cartridge, Component component, String tenant, boolean undeployEntities);
}
