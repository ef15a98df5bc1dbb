/*
 * Captures a comparable snapshot of a configuration model: its id, its version id, whether it is a
 * primary ASP and, for primary or secondary ASPs, an ordered list of the references held in its
 * table cells. equals and hashCode use only the id and the version, so two snapshots of one model
 * at the same version are equal even when their references differ. hasDifferentReferences is the
 * separate check for changed references, compared in order.
 */
package com.raldaro.nitro.service.config;

import com.raldaro.nitro.service.config.model.common.PersistableConfigModel;
import com.raldaro.nitro.service.config.model.common.variables.ConfigRef;
import com.raldaro.nitro.service.config.model.common.variables.ConfigTable;
import com.raldaro.nitro.service.config.model.common.variables.ConfigTableCell;
import com.raldaro.nitro.service.config.model.common.variables.ConfigTableRow;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class VersionIdentity {
    private String mId;
    private String mVersion;
    private List<String> mReferences;
    private boolean mPrimary;

    /**
     * Precondition: the model's encoding system is non-null, because both ASP checks call equals
     * on it.
     */
    public VersionIdentity(PersistableConfigModel config, ConfigurationService configService) {
        /*
         * Collect the references held by the table cells of an ASP
         */
        mId = config.getId();
        mVersion = config.getVersionID();
        // Side effect: this sets the service on the caller's model itself, not on a copy.
        config.setConfigServiceMBean(configService);
        mReferences = new LinkedList<String>();
        // Models that are neither primary nor secondary ASPs keep an empty reference list.
        if (isPrimaryASP(config) || isSecondaryASP(config)) {

            // The cast assumes that an ASP's root variable is a table; any other root variable
            // throws ClassCastException here.
            ConfigTable table = ((ConfigTable) config.getRootConfigVariable());
            for (ConfigTableRow row : table.getRows()) {
                Iterator<ConfigTableCell> cit = row.iterator();
                while (cit.hasNext()) {
                    ConfigTableCell cell = cit.next();
                    ConfigVariable dataVar = cell.getConfigVariable();
                    // 14 is the type code of a reference variable
                    if (dataVar.getConfigTypeCode() != 14)
                        continue;
                    ConfigRef dataRef = (ConfigRef) dataVar;
                    String knownName = dataRef.getSymbol();
                    String sharingName = dataRef.getSharingName();
                    // A symbol "A" with sharing name "B" is stored as "A::B". Entries follow row
                    // order and then cell order, which the pairwise comparison in
                    // hasDifferentReferences depends on.
                    mReferences.add(knownName + "::" + sharingName);
                }
            }
        }
        mPrimary = isPrimaryASP(config);
    }

    public String getId() {
        return mId;
    }

    public boolean isPrimary() {
        return mPrimary;
    }

    public boolean hasDifferentReferences(VersionIdentity other) {
        // Checking the sizes first lets the loop below advance both iterators without running past
        // the end of the other list.
        if (other.mReferences.size() != mReferences.size())
            return true;
        for (Iterator<String> rit = mReferences.iterator(), oit = other.mReferences.iterator();
             rit.hasNext(); ) {
            String r = rit.next();
            String o = oit.next();
            if (!r.equals(o))
                return true;
        }
        return false;
    }

    /**
     * Only the id and the version are compared; the references and the primary flag are ignored.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VersionIdentity that = (VersionIdentity) o;

        if (mId != null ? !mId.equals(that.mId) : that.mId != null) return false;
        if (mVersion != null ? !mVersion.equals(that.mVersion) : that.mVersion != null) return false;

        return true;
    }

    public int hashCode() {
        int result;
        result = (mId != null ? mId.hashCode() : 0);
        result = 31 * result + (mVersion != null ? mVersion.hashCode() : 0);
        return result;
    }

    /**
     * Check if the config is a primary ASP or not. It is if its encoding system is
     * Foglight4-XML.
     * <p/>
     * Primary ASPs are templates OR local customized (but not named.)
     *
     * @return true if the config is a primary ASP
     */
    private boolean isPrimaryASP(PersistableConfigModel config) {
        // An unnamed private model also counts as primary, as well as a default template, provided
        // the encoding matches.
        return config.getEncodingSystem().equals("Foglight4-XML") &&
               ((config.isDefault() && config.isTemplate()) ||
                (config.isPrivate() && !config.isNamed()));
    }

    private boolean isSecondaryASP(PersistableConfigModel config) {
        // Either a default or a sharable model qualifies, but it must be named.
        return config.getEncodingSystem().equals("Foglight4-XML") &&
               ((config.isDefault() && config.isNamed()) ||
                (config.isSharable() && config.isNamed()));
    }
}
