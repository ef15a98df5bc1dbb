package com.raldaro.nitro.service.licensing;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

/**
 * Licensing server management interface to allow licensing functionalities available through a remote process.
 * Provides license import and remove capability.
 */
public interface LicensingServiceManagement {

  /**
   * Imports a license and installs it in the Foglight system.
   *
   * @param license the license in binary format
   * @throws InvalidLicenseException Encapsulates an exception when it is bounded to a license constraint.
   */
  void importLicense(final InputStream license)
      throws InvalidLicenseException;

  /**
   * Imports a license from an absolute file path to a license file and installs it in the Foglight system.
   *
   * @param filePath the file path to the license
   * @throws InvalidLicenseException Encapsulates an exception when it is bounded to a license constraint.
   * @throws IOException Signals that an I/O exception of some sort has occurred.
   */
  void importLicense(final String filePath)
      throws InvalidLicenseException, IOException;

  /**
   * Clear the expired licenses in the Foglight system.
   */
  void clearExpiredLicenses();

  /**
   * @return Returns all active licenses.
   */
  Set<License> getLicenses();

  /**
   * Remove a license by serial number in the Foglight system.
   *
   * @param serial serial number of the license.
   * @throws InvalidLicenseException Encapsulates an exception when it is bounded to a license constraint.
   */
  void removeLicense(final String serial)
      throws InvalidLicenseException;
}
