// Stand-in for the licence library's com.sitraka.licensing.InvalidLicenseException (not served by
// any registry): a licence was refused.
package com.sitraka.licensing;

public class InvalidLicenseException extends Exception
{
    private static final long serialVersionUID = 1L;

    public InvalidLicenseException(String message)
    {
        super(message);
    }
}
