/*
 * Storage destination identified by a directory path, readable and settable.
 */
package com.raldaro.nitro.service.persistence.obs.config;

public interface FilesystemStorageDestination extends StorageDestination {

    String getDirectory();

    void setDirectory(String db);
}
