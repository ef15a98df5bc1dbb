package com.raldaro.nitro.service.sl.interfaces.support;

/**
 * The manifest and archive extensions are settable, while the archive prefix and base directory
 * are read-only here.
 */
public interface SupportBundleConfig {
    /**
     * Return the file extension of the manifest file
     *
     * @return extension of the manifest file
     */
    String getManifestFileExtension();

    /**
     * Set the file extension of the manifest file created in the manifest
     * subdirectory.
     *
     * @param extension the extension
     */
    void setManifestFileExtension(String extension);

    /**
     * Return the file extension of the archive file
     *
     * @return file extension
     */
    String getArchiveFileExtension();

    /**
     * Set the file extension of the archive file created in the archive
     * subdirectory.
     *
     * @param extension extension
     */
    void setArchiveFileExtension(String extension);

    /**
     * Return the prefix (or base name) of the archive file
     *
     * @return prefix of the archive file
     */
    String getArchiveFilePrefix();

    /**
     * Return the base directory for storage of data from all support
     * bundles.
     *
     * @return the base directory
     */
    String getBaseDirectory();

    /**
     * Set the subdirectory off the base directory where the data for all
     * support bundles are stored.
     *
     * @param subdir the directory
     */
    void setBundleSubdirectory(String subdir);

    /**
     * Return the directory where data for all support bundles are stored.
     *
     * @return where the data is stored
     */
    String getBundleDirectory();
}
