package com.raldaro.nitro.service.licensing;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.util.ServerHome;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;

/**
 * Handles importing and removal of license files. Also provides
 * information about licensing information.
 * <p/>
 * Licensing service maintains a list of active licenses.
 */
public class LicensingService extends AbstractNitrogenService
    implements
    LicensingServiceMBean,
    LicensingServiceManagement,
    ServerFeaturesLicensingValidator,
    LicenseChangeSubscriptionManager {

  private static final LogCategory CAT =
      LogCategory.getInstance(LicensingService.class);

  /**
   * Subscribers that are notified when feature licensing changes.
   */
  protected Set<LicenseChangeSubscriber> mLicenseChangeSubscribers
      = new HashSet<LicenseChangeSubscriber>(4);

  /**
   * Active licenses.  Can be temporarily non-consistent with DB
   */
  protected Set<License> mLicenses = new HashSet<License>(4);

  /**
   * Combination of all the active licenses.
   */
  protected volatile MasterLicense mMasterLicense;

  protected SessionFactory mSessionFactory;

  private static final String LICENSE_FOLDER = "license";

  /**
   * A static timer shared by every instance of the service, whose thread is non-daemon.
   */
  protected static final Timer mTimer = new Timer();
  private static final long EVICTION_PERIOD = 86400000; //in mlsec  = 24 hours

  @Override
  protected void startService() throws Exception {
    // Stored licenses are loaded first so that file imports can match serials that already exist.
    loadLicenses();
    
    // Load any license files present in the license directory
    File licenseDir = new File( ServerHome.getHome().getAbsolutePath() + File.separator + LICENSE_FOLDER );
    if( licenseDir.exists() && licenseDir.isDirectory()) {
        String[] fileNames = licenseDir.list( new LicenseFilter() );
        for( String fileName : fileNames) {
            File licenseFile = new File( licenseDir.getAbsolutePath() + File.separator + fileName);
            
            CAT.log("importing.local.license", fileName);
            try{
            // A bad or missing file is logged and skipped, so one broken file does not stop
            // startup.
            importLicenseNoRefresh(new FileInputStream(licenseFile));
            }
            catch( InvalidLicenseException e ) {
                CAT.log("invalid.license.file", licenseFile.getAbsolutePath());
                CAT.ignoreException("invalid license file", e);
            }
            catch( FileNotFoundException f ) {
                CAT.log("file.not.found", licenseFile.getAbsolutePath());
                CAT.ignoreException("license file not found", f);
            }
            
        }
    }
      
    // The master license is rebuilt once, after all files are imported.
    refreshMasterLicense();

    // The first eviction runs one full period after start, then once a day.
    mTimer.schedule(new EvictExpiredTimerTask(),
        EVICTION_PERIOD,
        EVICTION_PERIOD
    );
  }

  /**
   * Imports a license.
   *
   * @param license the license in binary format
   * @throws InvalidLicenseException
   */
  public void importLicense(final InputStream license)
      throws InvalidLicenseException {

    importLicenseNoRefresh(license);

    refreshMasterLicense();

  }

  /**
   * Does not rebuild the master license; callers must call refreshMasterLicense afterwards.
   */
  private void importLicenseNoRefresh(final InputStream license)
  throws InvalidLicenseException {
      final License newLicense;
      try {
          newLicense = new License(license);
    
          newLicense.setLicenseInstalledOn(new Date());  
    
    
          // Deleted records are included, so re-importing a deleted serial keeps its original
          // installation date and the day count is not reset.
          Set<License> allLicenses = getAllLicenses();
          if (licenseExists(newLicense.getSerialNumber(), allLicenses)) {
              License oldLicense = getLicense(newLicense.getSerialNumber(), allLicenses);
    
              if (oldLicense.getLicenseInstalledOn() != null) {
                  newLicense.setLicenseInstalledOn(
                      oldLicense.getLicenseInstalledOn());
              }
    
              try {
                  // Fails when the old license is not active, for example when it was deleted;
                  // that case is expected and ignored.
                  removeLicense(newLicense.getSerialNumber(), false);
              } catch (InvalidLicenseException e) {
                  CAT.ignoreException("Non active license. No need to remove", e);
              }
          }
      }catch(Exception e) {
        // Every failure, including a validation failure, reaches the caller as
        // InvalidLicenseException.
        throw new InvalidLicenseException( e );
      }

      //todo make the remove + add an atomic operation
      mLicenses.add(newLicense);

    // Persisted only after the in-memory set has been updated.
    final Session session = mSessionFactory.openSession();
    try {
        session.saveOrUpdate(newLicense);
        session.flush();
    } finally {
      session.close();
    }
  }

  private boolean licenseExists(
      final String serialNumber, final Set<License> licenses) {
    for (final License license : licenses) {
      if (license.getSerialNumber().equals(serialNumber)) {
        return true;
      }
    }
    return false;
  }

  private License getLicense(
      final String serialNumber, final Set<License> licenses) {
    for (final License license : licenses) {
      if (license.getSerialNumber().equals(serialNumber)) {
        return license;
      }
    }
    return null;
  }

  /**
   * Imports a license.
   *
   * @param filePath the file path to the license
   * @throws InvalidLicenseException
   * @throws IOException
   */
  public void importLicense(final String filePath)
   throws InvalidLicenseException, IOException {
    final File licenseFile = new File(filePath);

    if(licenseFile.exists()){
        final InputStream is = new FileInputStream(licenseFile);
        try{
            importLicense(is);
        } finally{
            is.close();
        }
    } else throw
        new InvalidLicenseException("File "+filePath+" does not exist.");
  }

  /**
   * Removes expired licenses from memory and marks them deleted in storage.
   */
  public void clearExpiredLicenses() {
      Iterator<License> licenseIterator = mLicenses.iterator();
      while (licenseIterator.hasNext()) {
        License license = licenseIterator.next();
        try {
            if (license.isExpired()) {
                // Removal goes through the iterator to avoid concurrent modification while
                // looping.
                licenseIterator.remove();
                removeFromPersistence(license, true);
                refreshMasterLicense();
            }
        }catch(ParseException e) {
            CAT.log("invalid.date.format", e);
        }
      }
  }

  private void removeFromPersistence(
      final License license, final boolean markDeleted) {
    final Session session = mSessionFactory.openSession();

    try {
        if (markDeleted) {
            license.setDeleted(true);
            session.update(license);
        } else {
            session.delete(license);
        }
        session.flush();

        // Rebuilds the master license on every removal, so subscribers hear of each one.
        refreshMasterLicense();
    } finally {
      session.close();
    }
  }

  /**
   * Checks if a server feature is licensed.
   *
   * @param featureName the feature name
   * @return <code>true</code> if the feature is licensed
   */
  public boolean isLicensed(final String featureName) {
    // Requires the service to have been started, so that the master license exists.
    return mMasterLicense.getServerFeatureLicenses().contains(featureName);
  }

  /**
   * Check if a cartridge feature is licensed.
   *
   * @param cartridgeLicenseName the cartridge feature name.
   * @return <code>true</code> if the cartridge feature is licensed, <code>false</code> otherwise.
   */
  public boolean isCartridgeLicensed(final String cartridgeLicenseName) {
    if(mMasterLicense.getCartridgeLicenses().size()==0 && mMasterLicense.getServerFeatureLicenses().size()>0) {
        //This case is for older license where the number of features was greater than 0 but the cartridge license tag
        //does not exits meaning that all the cartridges there were licensed for that license (that is what used to a few
        //versions of Foglight before), so returning true.
        return true;
    }
    if (mMasterLicense.getCartridgeLicenses().contains(LicensingConstants.CARTRIDGE_LICENSE_ALL)) {
        // If the cartridge license tags contains the value 'all' always returns true, meaning all cartridges
        // are licensed/allowed to be used (if there is non-disabled license) for this Foglight server.
       return true;
    }
    return mMasterLicense.getCartridgeLicenses().contains(cartridgeLicenseName);
  }

  /**
   * Returns information on how many agents are licensed for each agent type.
   * key - type name
   * value - maximum number of agents for this type
   *
   * @return map of the agent type to maximum allowed number of agents
   */
  public Map<String, Integer> getAgentTypeLicenses() {
    return Collections.unmodifiableMap(
        mMasterLicense.getAgentTypeLicenses());
  }

  /**
   * Subscribes to notifications on feature licensing changes.
   *
   * @param subscriber the subscriber
   */
  public void subscribe(final LicenseChangeSubscriber subscriber) {
    mLicenseChangeSubscribers.add(subscriber);
  }

  /**
   * Removes a subscriber.
   *
   * @param subscriber the subscriber
   */
  public void unsubscribe(final LicenseChangeSubscriber subscriber) {
    mLicenseChangeSubscribers.remove(subscriber);
  }

  /**
   * Returns all active licenses.
   *
   * @return set of active licenses.
   */
  public Set<License> getLicenses() {
    return mLicenses;
  }

  /**
   * Remove a license by serial.
   *
   * @param serial the serial number of the license
   * @throws InvalidLicenseException
   */
  public void removeLicense(final String serial)
    throws InvalidLicenseException {
    removeLicense(serial, true);
  }

  private void removeLicense(final String serial, final boolean markDeleted)
    throws InvalidLicenseException {
    // Returns right after removing the entry, so the loop never continues over the modified set.
    for (final License license : mLicenses) {
      if (license.getSerialNumber().equals(serial)) {
        mLicenses.remove(license);
        removeFromPersistence(license, markDeleted);
        return;
      }
    }
    // Thrown whenever no active license has this serial, including a license that was already
    // removed.
    throw new InvalidLicenseException(
        "License with serial " + serial + " is not found.");
  }

  /**
   * Returns loaded cartridges licensed.
   */
  public Set<String> getCartridgesLicensed() {
    return mMasterLicense.getCartridgeLicenses();
  }

  /**
   * Expired licenses that are still held in memory are left out of the merge.
   */
  private void refreshMasterLicense() {
    final MasterLicense mstLic = new MasterLicense();
    for (final License license : mLicenses) {
      try {
          if (!license.isExpired()) {
            mergeToMasterLicense(mstLic, license);
          }
      }catch(ParseException e) {
          CAT.log("invalid.date.format", e);
      }
    }

    // The new master license is published before subscribers are notified, so they see the updated
    // state.
    mMasterLicense = mstLic;
    for (final LicenseChangeSubscriber subscriber : mLicenseChangeSubscribers) {
      subscriber.onServerFeaturesLicensingChange();
    }

    StringBuffer licenses = new StringBuffer();
    for(String lic: mMasterLicense.getServerFeatureLicenses() ) {
        licenses.append(lic).append("\n");
    }
    CAT.log("licenses.available", licenses.toString());
  }

  private void mergeToMasterLicense(final MasterLicense mstLic,
      final License license) {
    mstLic.mergerServerFeatureLicenses(
        license.getServerFeatureLicenses()
    );
    mstLic.mergeAgentTypeLicenses(
        license.getAgentTypeLicenses()
    );
    mstLic.mergeCartridgeLicenses(
            license.getCartridgeLicenses()
    );
  }

  protected void loadLicenses() {
    // Only records not flagged as deleted become active licenses.
    mLicenses.addAll(getLicenses("from License as l where l.Deleted = 0"));
  }

  /**
   * All stored licenses, including deleted ones.
   */
  protected Set<License> getAllLicenses() {
    return getLicenses("from License");
  }

  protected Set<License> getLicenses(final String queryString) {
    final Set<License> licenses = new HashSet<License>(4);
    final Session session = mSessionFactory.openSession();

    try {
        final Query query = session.createQuery(queryString);
        for (final Object licenseObject : query.list()) {
          final License license = (License) licenseObject;
          // Recomputes the derived sets, which are not stored directly. A parse failure ends the
          // loop, and only the licenses read so far are returned.
          license.updateLicenseInfo();
          licenses.add(license);
        }
    } catch (ParseException e) {
        CAT.ignoreException("Invalid license in DB", e);
    } finally {
      session.close();
    }

    return licenses;
  }

  class LicenseFilter implements FilenameFilter {
      public boolean accept( File dir, String name ) {
          File f = new File( dir, name );
          if( f.isDirectory() ) {
              return false;
          }
          // Lower-cases the name so the extension match ignores case.
          name = name.toLowerCase(Locale.getDefault());
          return name.endsWith( ".license" );
      }
  }

  class EvictExpiredTimerTask extends TimerTask {
    public void run(){
      clearExpiredLicenses();
    }
  }

  public SessionFactory getSessionFactory() {
    return mSessionFactory;
  }

  public void setSessionFactory(final SessionFactory sessionFactory) {
    mSessionFactory = sessionFactory;
  }
}
