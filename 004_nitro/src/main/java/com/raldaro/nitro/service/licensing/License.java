/*
 * Reads license properties from a stream and validates them. It then derives enabled server
 * features, per-agent-type caps and cartridge tags into the collections inherited from
 * LicenseBase. Expiration is worked out from the expiry property, which is either "never", a day
 * count counted from the install date, or a yyyy/MM/dd date. The install date and deleted flag are
 * set by the licensing service, which stores and reloads these objects and calls updateLicenseInfo
 * again after loading.
 */
package com.raldaro.nitro.service.licensing;

import com.raldaro.common.log.LogCategory;
import com.sitraka.licensing.LicenseProperties;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;

/**
 * Model object to represent characteristics of an individual
 * license.
 */
public class License extends LicenseBase {
  // Property name to hold Expiration, Product Data, Features, etc.
  protected LicenseProperties mLicenseProperties = new LicenseProperties();

  /**
   * Null until set; a day-count expiry needs it non-null, because getExpirationDate passes it to
   * Calendar.setTime.
   */
  private Date mLicenseInstalledOn;

    private boolean mDeleted;

  private static final LogCategory CAT = LogCategory.getInstance(License.class);

  /**
   * Milliseconds in 24 hours, added to a parsed expiry date so the license stays valid through the
   * whole of its last day.
   */
  private static final int ONE_DAY = 86400000;

  public License() {
  }

  /**
   *
   * @param license the license input stream
   * @throws com.sitraka.licensing.InvalidLicenseException
   * @throws java.io.IOException
   */
  public License(
      final InputStream license)
    throws IOException, com.sitraka.licensing.InvalidLicenseException {
    mLicenseProperties.loadFromStream(license);
    // Validation runs before any derived data is built, so a missing, expired or unparseable
    // expiry, a wrong product or version, or a host mismatch rejects the stream here.
    LicenseValidator.validateLicense(mLicenseProperties);
    try {
       updateLicenseInfo();
    } catch(ParseException e) {
      CAT.ignoreException("Parse exception", e);
      // Rethrown as the licensing library's invalid-license exception, so callers of the
      // constructor handle a single failure type.
      throw new com.sitraka.licensing.InvalidLicenseException(e.getMessage());
    }
  }

  private String getLicensePropertiesString() throws IOException{
    final ByteArrayOutputStream outStream = new ByteArrayOutputStream();
    mLicenseProperties.store(outStream);
    return outStream.toString();
  }

  private void setLicensePropertiesString(final String licenseProperties)
    throws IOException,
    com.sitraka.licensing.InvalidLicenseException,
    ParseException {
      final ByteArrayInputStream in =
          new ByteArrayInputStream(licenseProperties.getBytes());
      mLicenseProperties.loadFromStream(in);
  }


    public Date getLicenseInstalledOn() {
        return mLicenseInstalledOn;
    }

    public void setLicenseInstalledOn(final Date licenseInstalledOn) {
        mLicenseInstalledOn = licenseInstalledOn;
    }

  @SuppressWarnings("unchecked")
  public void updateLicenseInfo()
      throws ParseException {
    // Analyze license properties to populate other information, like service
    // features, agent licenses, etc.
    Enumeration propertiesEnum = mLicenseProperties.keys();
    // Local flag that records whether any cartridge key was seen; it decides whether the "all" tag
    // is added below.
    boolean mServerCartridgeLicenseFound=false;
    while (propertiesEnum.hasMoreElements()) {
      String propertyName = (String)propertiesEnum.nextElement();
      if (propertyName.startsWith(LicensingConstants.SERVER_FEATURE_PREFIX)) {
        // Only the exact value "1" enables a feature. For example, SERVER_FEATURE_PREFIX +
        // "ldap_integration" = "1" adds "ldap_integration", while "true" or "0" adds nothing.
        if (mLicenseProperties.getProperty(propertyName).equals("1")) {
          // Indicates that a features is enabled in a license
          mServerFeatureLicenses.add(
              propertyName.substring(LicensingConstants.SERVER_FEATURE_PREFIX.length()));
        }
      }
      else if (propertyName.startsWith(LicensingConstants.AGENT_TYPE_PREFIX)) {
        // The value must be an integer. A key AGENT_TYPE_PREFIX + "X" with value "25" maps X to
        // 25, and a non-numeric value throws NumberFormatException out of this method.
        int typeCap = Integer.parseInt(mLicenseProperties.getProperty(propertyName));
        mAgentTypeLicenses.put(
            propertyName.substring(LicensingConstants.AGENT_TYPE_PREFIX.length()), typeCap);
      } else if(propertyName.startsWith(LicensingConstants.CARTRIDGE_LICENSE_PREFIX)) {
          // Gets the cartridge licensed tag string from the license property
          String cartsString = mLicenseProperties.getProperty(propertyName);
          // Splits on bare commas with no trimming, so "a,b" adds "a" and "b" but "a, b" adds "
          // b". An empty value still adds one empty tag and sets the flag.
          String[] cartList= cartsString.split(",");
          for(String cart:cartList){
              mServerCartridgeLicenses.add(cart);
              mServerCartridgeLicenseFound=true;
          }
      }
    }

    // Because nothing is cleared first, calling this again only adds to the sets and overwrites
    // map entries.
    if(!mServerCartridgeLicenseFound) {
        // Since there was no cartridge license in this license, assuming that this license does not make any restrictions over cartridge licensing,
        // so adding 'all' tag to the cartridge license tag list.
        mServerCartridgeLicenses.add(LicensingConstants.CARTRIDGE_LICENSE_ALL);
    }
  }

  public String getSerialNumber() {
    return mLicenseProperties.getSerialNumber();
  }

  private void setSerialNumber(final String serial) {
    //can't set this directly on the underlying license properties
    //for now ignore
  }

  public Date getExpirationDate() throws ParseException {
    return getExpirationDate(getLicenseProperties(), getLicenseInstalledOn());
  }

  public boolean isExpired() throws ParseException{
    return isExpired(getLicenseProperties(), getLicenseInstalledOn());
  }

  public static boolean isExpired(final LicenseProperties licenseProperties,
                                  final Date installationDate
  ) throws ParseException {
    try {
      // Expired only when the current time is strictly after the computed expiration, so at that
      // exact instant the license still counts as valid.
      return new Date().after(
          getExpirationDate(licenseProperties, installationDate));
    } catch (ParseException e) {
      CAT.log("expiration.parsing", e);
      throw e;
    }
  }


  public static Date getExpirationDate(
      final LicenseProperties licenseProperties,
      final Date installationDate) throws ParseException {

    String expiry = licenseProperties.getExpiryDate();

    // Long.MAX_VALUE is a date that no current time is after, so "never" never expires.
    if (LicensingConstants.EXPIRATION_NEVER.equals(expiry)) return new Date(Long.MAX_VALUE);

    try {
      int daysToExpiration = Integer.parseInt(expiry);

      final Calendar cal = Calendar.getInstance();
      cal.setTime(installationDate);
      // The extra day means a license installed at 09:00 with expiry "30" expires at 09:00
      // thirty-one days later. A negative count such as "-5" gives a date four days before
      // installation.
      cal.add(Calendar.DAY_OF_MONTH, daysToExpiration + 1);

      return cal.getTime();
    } catch (NumberFormatException e) {
     // A non-numeric expiry falls through to date parsing instead of failing here.
     CAT.ignoreException("Expiration is not numeric. Probably a date", e);
    }

    final DateFormat format = new SimpleDateFormat("yyyy/MM/dd");

    //this can still fail, but then it fails
    final Date expiration = format.parse(expiry);
    // The parsed date is local midnight at the start of the given day; adding ONE_DAY moves expiry
    // to the next midnight.
    return new Date(expiration.getTime() + ONE_DAY);
  }

    public boolean isDeleted() {
        return mDeleted;
    }

    public void setDeleted(final boolean deleted) {
        mDeleted = deleted;
    }

    private LicenseProperties getLicenseProperties() {
        return mLicenseProperties;
    }
}
