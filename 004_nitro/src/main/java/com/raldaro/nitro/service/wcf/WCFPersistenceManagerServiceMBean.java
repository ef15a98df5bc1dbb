package com.raldaro.nitro.service.wcf;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;
import com.raldaro.wcf.core.services.event.ResourceListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;

/**
 * Management interface of the WCF persistence service; resources are addressed by group and name.
 */
public interface WCFPersistenceManagerServiceMBean extends AbstractNitrogenServiceMBean {

    /**
     * Returns an InputStream from which the resource data may be read.
     *
     * @param group The Group
     * @param name The Name
     * @return An InputStream.
     * @throws IOException IOException.
     * @see #getLastModifiedTime(String, String)
     */
    public abstract InputStream get(String group, String name) throws IOException;

    /**
     * Returns an OutputStream to which the resource data may be written.
     *
     * @param group The Group.
     * @param name The Name.
     * @return An OutputStream.
     * @throws IOException IOException
     * @see #get(String, String)
     */
    public abstract OutputStream store(String group, String name) throws IOException;

    /**
     * Milliseconds since the epoch; resources not stored since startup report the service startup
     * time.
     */
    public abstract long getLastModifiedTime(String group, String name);

    /**
     * Finds resources with the given name in *all* groups. This
     * is used to find the wcf.xml resources that define the modules.
     *
     * @param search The name to look for.
     * @return Collection of String representing the matching resources.
     * @throws IOException
     */
    public abstract Collection<String> find(String search) throws IOException;

    /**
     * Lists the wcf.xml resources, one for each module.
     */
    public abstract Collection<String> listModules() throws IOException;

    public abstract void importModule(String moduleDirectory, String moduleName)
            throws IOException;

    /**
     * Imports every file entry of a zip archive as a resource, keyed by the entry's relative path.
     */
    public abstract void importModulePackage(String moduleFileName)
            throws IOException;

    public abstract void importAllModules(String moduleDirectory) throws IOException;

    /**
     * Imports the WCF directories named in the build files listed in an environment variable,
     * overwriting existing resources.
     */
    public abstract void developerImport() throws IOException;

    public abstract void exportModule(String group, OutputStream outputStream)
            throws IOException;

    /**
     * Throws IOException if the lookup fails; may return an empty collection.
     */
    public abstract Collection<WCFResourceID> getAllResouresUnderGroup(String group) throws IOException;

    public abstract void exportModule(String group, String file)
            throws IOException;

    public abstract void exportModules(String[] groupNames, String file)
            throws IOException;

    /**
     * Deletes the resource from the wcf repository. If name is null, it deletes *all* resources under group.
     * @param group The Group.
     * @param name The Name (possibly null).
     * @throws IOException
     */
    public abstract void delete(String group, String name)
            throws IOException;

    public abstract void addResourceListener(ResourceListener l);

    public abstract void removeResourceListener(ResourceListener l);

    public abstract Collection<String> findWithPrefix(String group, String prefix) throws IOException;

}
