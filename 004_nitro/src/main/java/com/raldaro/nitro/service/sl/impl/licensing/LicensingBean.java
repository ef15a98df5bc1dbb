/*
 * Service-layer licensing facade that forwards feature checks, license import and removal, and
 * license listing to the injected LicensingServiceMBean. It turns the MBean's checked exceptions
 * into the service-layer InvalidLicenseException and LicenseNotFoundException, keeping only the
 * message text, and wraps each License in a LicenseInfo for callers. The MBean is set through
 * setLicensingService and must be present before any call.
 */
package com.raldaro.nitro.service.sl.impl.licensing;

import com.raldaro.nitro.service.licensing.License;
import com.raldaro.nitro.service.licensing.LicensingServiceMBean;
import com.raldaro.nitro.service.sl.aop.Auditable;
import com.raldaro.nitro.service.sl.interfaces.licensing.InvalidLicenseException;
import com.raldaro.nitro.service.sl.interfaces.licensing.LicenseInfo;
import com.raldaro.nitro.service.sl.interfaces.licensing.LicenseNotFoundException;
import com.raldaro.nitro.service.sl.interfaces.licensing.Licensing;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class LicensingBean implements Licensing{
	
	private LicensingServiceMBean mLicensingService;
	
	
	public boolean isFeatureLicensed(String featureName) {
		return mLicensingService.isLicensed(featureName);
	}

	@Auditable
    public void importLicenseFromFile(final String path) throws InvalidLicenseException {
		try {
			mLicensingService.importLicense(path);
        }
		catch (com.raldaro.nitro.service.licensing.InvalidLicenseException e) {
			throw new InvalidLicenseException(e.getMessage());
        }
		catch (IOException e) {
			throw new InvalidLicenseException(e.getMessage());
        }
	}

	@Auditable
    public void removeLicense(String serial) throws LicenseNotFoundException
    {
        try {
            mLicensingService.removeLicense(serial);
        }
        catch (com.raldaro.nitro.service.licensing.InvalidLicenseException e) {
            // The MBean signals a serial it cannot remove with its InvalidLicenseException; here
            // that is reported as LicenseNotFoundException, again with only the message.
            throw new LicenseNotFoundException(e.getMessage());
        }
    }

	public Set<LicenseInfo> getLicenses() {
		// A new set is built on each call; 4 is only the initial capacity, not a limit, and
		// whether two licenses merge depends on LicenseInfo's equals and hashCode.
		Set<LicenseInfo> licenseInfos = new HashSet<LicenseInfo>(4);
		Set<License> licenses = mLicensingService.getLicenses();
		
		for (License license : licenses) {
			licenseInfos.add(new LicenseInfo(license));	
		}
		return licenseInfos;
	}

	public Set<String> getCartridgesLicensed()
	{
		return mLicensingService.getCartridgesLicensed();
	}

    public void setLicensingService(LicensingServiceMBean licensingService) {
       this.mLicensingService = licensingService;
    }
}
