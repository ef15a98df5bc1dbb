/*
 * Static checks on license properties. The file and stream overloads load a fresh
 * LicenseProperties and delegate to the properties overload. That overload throws the library's
 * invalid-license exception on the first failed check, in this order: missing expiry, expired or
 * unparseable expiry, product name, product version, then host.
 */
package com.raldaro.nitro.service.licensing;

import com.raldaro.common.log.LogCategory;
import com.sitraka.licensing.LicenseProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.Date;

public class LicenseValidator {

  private static final LogCategory CAT =
    LogCategory.getInstance(LicenseValidator.class);

  /**
   * Validates a license file.
   */
  public static void validateLicense(final File licenseFile)
      throws IOException, com.sitraka.licensing.InvalidLicenseException {
    validateLicense(new FileInputStream(licenseFile));
  }

  /**
   * Validates a license file in binary format.
   */
  public static void validateLicense(
      final InputStream license)
    throws IOException, com.sitraka.licensing.InvalidLicenseException {
    final LicenseProperties licenseProperties = new LicenseProperties();
    licenseProperties.loadFromStream(license);
    validateLicense(licenseProperties);
  }

  public static void validateLicense(
      final LicenseProperties licenseProperties)
    throws com.sitraka.licensing.InvalidLicenseException {
    // Checked first because a null expiry would reach SimpleDateFormat.parse in getExpirationDate
    // and throw a NullPointerException instead of a rejection.
    if (licenseProperties.getExpiryDate() == null) {
      throw new com.sitraka.licensing.InvalidLicenseException(
          "Expiration date is missing. License is rejected.");
    }

    try {
      // The current time is passed as the installation date, so a non-negative day count can never
      // be expired here; only a negative count, a past date or an unparseable value fails.
      if (License.isExpired(licenseProperties, new Date())) {
        throw new com.sitraka.licensing.InvalidLicenseException(
            "License is already expired. Rejected.");
      }
    } catch (ParseException e) {
      // An unparseable expiration date rejects the license.
      CAT.ignoreException("Cannot parse license expiration date", e);
      throw new com.sitraka.licensing.InvalidLicenseException(
          "Expiration date is in invalid format. License is rejected.");
    }

    // Check the product name
    if (!LicensingConstants.PRODUCT_NAME.equals(licenseProperties.getProduct())) {
      throw new com.sitraka.licensing.InvalidLicenseException(
          "Incorrect product. License is rejected.");
    }

    // Requires an exact string match, so a missing version property also rejects the license.
    if (!LicensingConstants.CURRENT_PRODUCT_VERSION.equals(
        licenseProperties.getProperty(LicensingConstants.TEXT_PRODUCT_VERSION))) {
      throw new com.sitraka.licensing.InvalidLicenseException(
          "Incorrect product version. License is rejected.");
    }
    // check host ipaddress / location if defined in license
    final String hosts = licenseProperties.getProperty("hosts");
    // The host check runs only when a "hosts" property exists, and any result from validateHost
    // other than 1 rejects the license.
    if (hosts != null) {
      if (licenseProperties.validateHost("hosts") != 1) {
        throw new com.sitraka.licensing.InvalidLicenseException(
            "Product is not licensed for the host. License is rejected.");
      }
    }
  }
}
