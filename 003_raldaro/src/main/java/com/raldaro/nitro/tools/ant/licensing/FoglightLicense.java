/*
 * Ant task that writes a license file with a fixed serial number, package and product version,
 * expiring a configured number of days after the moment the task runs. Ant sets destfile and days
 * through the setters before calling execute.
 */
package com.raldaro.nitro.tools.ant.licensing;

import com.raldaro.nitro.licensegen.LicenseBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class FoglightLicense extends Task {

    private File mLicenseFile;

    private int mLicensedDays;

    private static final String SERIAL_NUMBER = "123-4567890";

    private static final String PRODUCT_VERSION = "5.0";

    @Override
    public void execute() throws BuildException {
        super.execute();

        LicenseBuilder builder = new LicenseBuilder();
        builder.setSerialNumber(SERIAL_NUMBER);
        builder.setLicensedPackage("Enterprise");
        builder.setProductVersion(PRODUCT_VERSION);
        
        Calendar calendar = Calendar.getInstance();
        // Expiry counts from now: with days=30 run on the 1st, it falls on the 31st at the same
        // clock time; if days is unset it stays 0, giving the run time itself.
        calendar.add(Calendar.DATE, mLicensedDays);
        builder.setExpirationDate(calendar.getTime());
        
        // An empty map with initial capacity 4, so no agents are listed.
        builder.setLicensedAgents(new HashMap(4));

        try {
            builder.build(new FileOutputStream(mLicenseFile));
        } catch (IOException e) {
            // Wrapping in BuildException makes Ant report the write failure and stop the build.
            throw new BuildException(e);
        }

    }

    public void setDestfile(File licenseFile) {
        mLicenseFile = licenseFile;
    }

    public void setDays(int licensedDays) {
        mLicensedDays = licensedDays;
    }

}
