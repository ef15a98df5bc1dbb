package com.raldaro.nitro.service.migration;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This helper class provides access to the content of a Foglight
 * Migration Baseline. 
 */
public class Fgl4MigrationBaseline {
    private String mDcmName;
    private String mDcmVersion;
    private String mF5AgentType;
    private String mCartridgeId;

    private File mBaseline;
    private File mMigUnit;
    private File mMigXmlFile;
    
    /**
     * Map of all monitoring policy transformations available for this
     * baseline. The map is indexed by cartridge version.
     */
    
    private final Map<String, File> mMigMPTransformations = new HashMap<String, File>(4);

    public Fgl4MigrationBaseline(final String dcmName, final String version,
            final String f5AgentType, final String cartridgeId,
            final List<File> baselineFiles) {
        this.mDcmName = dcmName;
        this.mDcmVersion = version;
        // Without an explicit agent type, the dcm name is used.
        this.mF5AgentType = (f5AgentType == null) ? mDcmName : f5AgentType;
        this.mCartridgeId = cartridgeId;

        // Files are classified by suffix; when several share a suffix, the last one wins, and
        // unmatched files are ignored.
        for (final File file : baselineFiles) {
            final String filename = file.getName();
            if (filename.endsWith("dcm.xml")) {
                mBaseline = file;
            } else if (filename.endsWith("units.xml")) {
                mMigUnit = file;
            } else if (filename.endsWith("migration.xml")) {
                mMigXmlFile = file;
            } else if (filename.endsWith("configtransform.xslt")) {
                // For example "5.2.configtransform.xslt" gives prefix "5.2." and registers under
                // version "5.2", while a bare "configtransform.xslt" becomes the default entry.
                String version_prefix = filename.substring(0, filename.length() - "configtransform.xslt".length());
                if (version_prefix.length() == 0) {
                    registerMonitoringPolicyTransformation(file);
                } else {
                    if (version_prefix.endsWith(".")) {
                        version_prefix = version_prefix.substring(0, version_prefix.length() - 1);
                    }
                    registerMonitoringPolicyTransformation(version_prefix, file);
                }
            }
        }
    }
    
    /**
     * Register a new monitoring policy transformation for this baseline. The
     * transformation will be used during migration for any cartridge of this
     * type. 
     * 
     * @param transformationFile Monitoring policy transformation file
     */
    public void registerMonitoringPolicyTransformation(final File transformationFile) {
        mMigMPTransformations.put(null, transformationFile);
    }

    /**
     * Register a new monitoring policy transformation for this baseline. The
     * transformation will be used during migration for any cartridge of this
     * version of this type.
     * 
     * @param version       Cartridge version for which this transformation
     *                      is registered. If empty then the transformation will
     *                      be used for all versions of this cartridge.
     * @param transformationFile Monitoring policy transformation file
     */
     public void registerMonitoringPolicyTransformation(String version, final File transformationFile) {
         // Empty means all versions and is stored under the null key; a null version throws here.
         if (version.length() == 0) {
             version = null;
         } 
         mMigMPTransformations.put(version, transformationFile);
    }

    /**
     * Remove a no-longer-used monitoring policy transformation file 
     * for this baseline.
     * @param  version  Cartridge version for which this transformation
     *                  is to be removed.
     */
    public void unregisterMonitoringPolicyTransformation(String version) {
        if (version.length() == 0) {
            version = null;
        }
        mMigMPTransformations.remove(version);
    }

    /**
     * Provides monitoring policy transformation file for a
     * given version of a cartridge of this type.
     * @param  version   Cartridge object version.
     * @return monitoring policy transformation file or null if none available.
     */
    public File getMonitoringPolicyTransformation(final String version) { 
        // containsKey is used so an exact version entry wins, even when its file is null;
        // otherwise the default entry is used.
        if (mMigMPTransformations.containsKey(version)) {
            return mMigMPTransformations.get(version);
        } else {
            return mMigMPTransformations.get(null);
        }
    }

    public File getBaseline() {
        return mBaseline;
    }

    public String getCartridgeId() {
        return mCartridgeId;
    }

    public String getDcmName() {
        return mDcmName;
    }

    public String getDcmVersion() {
        return mDcmVersion;
    }

    public String getF5AgentType() {
        return mF5AgentType;
    }

    public File getMigUnit() {
        return mMigUnit;
    }

    public File getMigXmlFile() {
        return mMigXmlFile;
    }

    @Override
    public String toString() {
        return "Migration Baseline for dcm:" + mDcmName + "(version: "
                + mDcmVersion + ", F5 agent type: " + mF5AgentType
                + ", cartridge: " + mCartridgeId + ")";
    }
}
