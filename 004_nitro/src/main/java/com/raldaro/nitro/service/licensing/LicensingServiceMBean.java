package com.raldaro.nitro.service.licensing;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Set;

public interface LicensingServiceMBean extends AbstractNitrogenServiceMBean {

    /**
     * Imports a license.
     * @param license the license in binary format
     * @throws InvalidLicenseException
     */
    public void importLicense(
        final InputStream license) throws InvalidLicenseException;

    /**
     * Imports a license.
     * @param filePath a file path to the license
     * @throws InvalidLicenseException
     * @throws java.io.IOException
     */
    public void importLicense(final String filePath)
        throws InvalidLicenseException, IOException;

    /**
     * Removes expired licenses and marks them deleted.
     */
    public void clearExpiredLicenses();

    /**
     * Checks if a server feature is licensed.
     *
     * @param featureName the feature name
     * @return <code>true</code> if the feature is licensed
     */
    boolean isLicensed(final String featureName);

    /**
     * Checks if a cartridge is licensed.
     *
     * @param cartridgeLicenseName the cartridge name
     * @return <code>true</code> if the cartridge name is licensed
     */
    boolean isCartridgeLicensed(final String cartridgeLicenseName);

    /**
     * Returns information on how many agents are licensed for each agent type.
     * key - type name
     * value - maximum number of agents for this type
     *
     * @return map of the agent type to maximum allowed number of agents
     */
    public Map<String, Integer> getAgentTypeLicenses();

    /**
     * Subscribes to notifications on feature licensing changes.
     *
     * @param subscriber the subscriber
     */
    public void subscribe(final LicenseChangeSubscriber subscriber);

    /**
     * Removes a subscriber.
     *
     * @param subscriber the subscriber
     */
    public void unsubscribe(final LicenseChangeSubscriber subscriber);

    /**
     * Returns the live set of active licenses.
     */
    public Set<License> getLicenses();

    /**
     * Removes a license by serial number.
     *
     * @param serial the serial number of the license
     * @throws InvalidLicenseException
     */
    public void removeLicense(final String serial)
        throws InvalidLicenseException;

    /**
     * Returns the merged cartridge tags of all unexpired licenses.
     */
    public Set<String> getCartridgesLicensed();
}
