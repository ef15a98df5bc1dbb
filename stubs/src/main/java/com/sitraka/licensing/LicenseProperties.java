// Stand-in for the licence library's com.sitraka.licensing.LicenseProperties (not served by any
// registry). The library verifies signed licences; this stand-in cannot verify any signature and
// therefore refuses every licence: loading one always fails as invalid, and an unloaded licence
// holds no properties and is licensed for no host.
package com.sitraka.licensing;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class LicenseProperties extends Properties
{
    private static final long serialVersionUID = 1L;

    public static final String EXPIRY = "expiry";
    public static final String PRODUCT = "product";
    public static final String SERIAL_NUMBER = "serial_number";

    /** Always refuses the licence: no licence signature can be verified by this stand-in. */
    public void loadFromStream(InputStream in) throws IOException, InvalidLicenseException
    {
        throw new InvalidLicenseException("License signature cannot be verified. License is rejected.");
    }

    public String getExpiryDate()
    {
        return getProperty(EXPIRY);
    }

    public String getProduct()
    {
        return getProperty(PRODUCT);
    }

    public String getSerialNumber()
    {
        return getProperty(SERIAL_NUMBER);
    }

    /** 1 when this host is licensed by the named host list; this stand-in licenses no host. */
    public int validateHost(String property)
    {
        return 0;
    }

    public void store(OutputStream out) throws IOException
    {
        store(out, null);
    }
}
