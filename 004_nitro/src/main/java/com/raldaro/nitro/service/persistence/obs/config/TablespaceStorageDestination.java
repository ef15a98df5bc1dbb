package com.raldaro.nitro.service.persistence.obs.config;

/**
 * Represents a more-or-less specific storage destination representation for systems that support the architectural
 * concept of <em>storage table spaces</em>.
 *
 */
public interface TablespaceStorageDestination extends StorageDestination
{
    /**
     * Retrieves the name of the <em>data</em> tablespace to target.
     *
     * @return the name of the data tablespace
     */
    String getDataTablespace();

    /**
     * Sets the name of the <em>data</em> tablespace to target.
     *
     * @param dataTablespace
     *            name of the data tablespace
     */
    void setDataTablespace(String dataTablespace);

    /**
     * Retrieves the name of the <em>index</em> tablespace to target.
     *
     * @return the name of the index tablespace
     */
    String getIndexTablespace();

    /**
     * Sets the name of the <em>index</em> tablespace to target.
     *
     * @param indexTablespace
     *            name of the index tablespace
     */
    void setIndexTablespace(String indexTablespace);

    /**
     * Retrieves the name of the <em>LOB</em> tablespace to target.
     *
     * @return the name of the LOB tablespace
     */
    String getLobTablespace();

    /**
     * Sets the name of the <em>LOB</em> tablespace to target.
     *
     * @param lobTablespace
     *            name of the LOB tablespace
     */
    void setLobTablespace(String lobTablespace);
}
