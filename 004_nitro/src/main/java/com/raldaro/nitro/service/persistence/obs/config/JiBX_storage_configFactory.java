/*
 * Supplies the JiBX runtime with the tables for the storage-config binding and builds marshalling
 * and unmarshalling contexts over them. The arrays are parallel and share one mapping index. Entry
 * i of m_classes is a Java class, entry i of m_marshallers and m_unmarshallers names the class
 * that writes and reads it, and entry i of m_globalNames and m_globalUris gives its root element.
 * Callers obtain the single factory through getInstance and then ask it for a context. Each
 * context call returns a new context built over the same arrays.
 */
package com.raldaro.nitro.service.persistence.obs.config;

import org.jibx.runtime.IBindingFactory;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_storage_configFactory implements IBindingFactory {
    /**
     * Holds the factory created by getInstance; it stays null until the first call.
     */
    private static IBindingFactory m_inst = null;
    /**
     * Indexed like m_classes. Slot 3, the StorageDurationImpl position, holds null, so no access
     * class is named for it.
     */
    private String[] m_marshallers = {
            "com.raldaro.nitro.service.persistence.obs.config.JiBX_storage_configStorageConfigurationImpl_access",
            "com.raldaro.nitro.service.persistence.obs.config.JiBX_storage_configStorageGenerationImpl_access",
            "com.raldaro.nitro.service.persistence.obs.config.JiBX_storage_configStorageDuration_access",
            null,
            "com.raldaro.nitro.service.persistence.obs.config.JiBX_storage_configStorageDestination_access",
            "com.raldaro.nitro.service.persistence.obs.config.JiBX_storage_configDefaultStorageDestinationImpl_access",
            "com.raldaro.nitro.service.persistence.obs.config.JiBX_storage_configFilesystemStorageDestinationImpl_access",
            "com.raldaro.nitro.service.persistence.obs.config.JiBX_storage_configDatabaseStorageDestinationImpl_access",
            "com.raldaro.nitro.service.persistence.obs.config.JiBX_storage_configTablespaceStorageDestinationImpl_access"
    };

    private String[] m_unmarshallers = {
            "com.raldaro.nitro.service.persistence.obs.config.JiBX_storage_configStorageConfigurationImpl_access",
            "com.raldaro.nitro.service.persistence.obs.config.JiBX_storage_configStorageGenerationImpl_access",
            "com.raldaro.nitro.service.persistence.obs.config.JiBX_storage_configStorageDuration_access",
            null,
            "com.raldaro.nitro.service.persistence.obs.config.JiBX_storage_configStorageDestination_access",
            "com.raldaro.nitro.service.persistence.obs.config.JiBX_storage_configDefaultStorageDestinationImpl_access",
            "com.raldaro.nitro.service.persistence.obs.config.JiBX_storage_configFilesystemStorageDestinationImpl_access",
            "com.raldaro.nitro.service.persistence.obs.config.JiBX_storage_configDatabaseStorageDestinationImpl_access",
            "com.raldaro.nitro.service.persistence.obs.config.JiBX_storage_configTablespaceStorageDestinationImpl_access"
    };

    /**
     * Mapped classes in index order. The numbers 2, 3, 4, 5, 6, 7 and 8 used inside the access
     * classes refer to positions here, so reordering this array breaks those lookups and
     * isExtension checks.
     */
    private String[] m_classes = {
            "com.raldaro.nitro.service.persistence.obs.config.StorageConfigurationImpl",
            "com.raldaro.nitro.service.persistence.obs.config.StorageGenerationImpl",
            "com.raldaro.nitro.service.persistence.obs.config.StorageDuration",
            "com.raldaro.nitro.service.persistence.obs.config.StorageDurationImpl",
            "com.raldaro.nitro.service.persistence.obs.config.StorageDestination",
            "com.raldaro.nitro.service.persistence.obs.config.DefaultStorageDestinationImpl",
            "com.raldaro.nitro.service.persistence.obs.config.FilesystemStorageDestinationImpl",
            "com.raldaro.nitro.service.persistence.obs.config.DatabaseStorageDestinationImpl",
            "com.raldaro.nitro.service.persistence.obs.config.TablespaceStorageDestinationImpl"
    };

    /**
     * Namespace table used by both kinds of context. The access classes open their tags with
     * namespace index 0, the first entry here, and m_prefixes must stay aligned with this table
     * position by position.
     */
    private String[] m_uris = {
            "",
            "http://www.w3.org/XML/1998/namespace",
            "http://www.w3.org/2001/XMLSchema-instance"
    };

    private String[] m_prefixes = {
            "",
            "xml",
            "xsi"
    };

    /**
     * Root element names by mapping index. The three null slots, StorageDuration,
     * StorageDurationImpl and StorageDestination, have no element of their own. StorageDestination
     * dispatches to the named destination elements at 5 to 8 instead.
     */
    private String[] m_globalNames = {
            "storage-config",
            "generation",
            null,
            null,
            null,
            "default",
            "filesystem",
            "database",
            "tablespace"
    };

    /**
     * Element namespaces by mapping index. Every entry is null, which matches the null namespace
     * the isPresent checks pass to isAt.
     */
    private String[] m_globalUris = {
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null
    };

    private String[] m_idNames = null;

    /**
     * Private, so the only way to get an instance is getInstance.
     */
    private JiBX_storage_configFactory() {
    }

    public IMarshallingContext createMarshallingContext() {
        return new MarshallingContext(m_classes, m_marshallers, m_uris, this);
    }

    public IUnmarshallingContext createUnmarshallingContext() {
        // The count 9 matches the nine entries of m_classes and m_unmarshallers, so it must change
        // whenever those arrays grow or shrink.
        return new UnmarshallingContext(9, m_unmarshallers, m_globalUris, m_globalNames, m_idNames, this);
    }

    public int getCompilerVersion() {
        return 131072;
    }

    public String getCompilerDistribution() {
        return "jibx_1_1";
    }

    public String[] getNamespaces() {
        return m_uris;
    }

    public String[] getPrefixes() {
        return m_prefixes;
    }

    public String[] getMappedClasses() {
        return m_classes;
    }

    public String[] getElementNamespaces() {
        return m_globalUris;
    }

    public String[] getElementNames() {
        return m_globalNames;
    }

    /**
     * Returns -1 for any argument, so looking up a mapping index by name through this factory
     * never succeeds.
     */
    public int getTypeIndex(String value) {
        return -1;
    }

    /**
     * Creates the factory on the first call and returns that same stored instance on every later
     * call.
     */
    public static IBindingFactory getInstance() {
        if (m_inst == null) {
            m_inst = new JiBX_storage_configFactory();
        }
        return m_inst;
    }
}
