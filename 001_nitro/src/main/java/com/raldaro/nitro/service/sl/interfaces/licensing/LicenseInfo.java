/*
 * Exposes parts of a License by passing each getter straight through to the wrapped object, so
 * results reflect that license at call time.
 */
package com.raldaro.nitro.service.sl.interfaces.licensing;

import com.raldaro.nitro.service.licensing.License;

import java.text.ParseException;
import java.util.Date;
import java.util.Map;
import java.util.Set;

public class LicenseInfo {
    protected License mLicense;

    /**
     * The license is not checked here, so a null argument surfaces as a NullPointerException on
     * the first getter call.
     */
    public LicenseInfo(License license) {
        mLicense = license;
    }

    public String getSerialNumber() {
        return mLicense.getSerialNumber();
    }

    /**
     * A ParseException from the wrapped license propagates unchanged.
     */
    public Date getExpirationDate() throws ParseException {
        return mLicense.getExpirationDate();
    }

    public Set<String> getServerFeatureLicenses() {
        return mLicense.getServerFeatureLicenses();
    }

    public Map<String, Integer> getAgentTypeLicenses() {
        return mLicense.getAgentTypeLicenses();
    }

    public Set<String> getCartridgeLicenses() {
        return mLicense.getCartridgeLicenses();
    }

    public Map<String, Integer> getInstanceLimitByType() {
        return mLicense.getInstanceLimitByType();
    }
}
