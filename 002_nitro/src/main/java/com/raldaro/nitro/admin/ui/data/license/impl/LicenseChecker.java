/*
 * Works out a license status from the licensing bean that is looked up by name in the servlet's
 * web application context. Both static entry points fetch the bean, pass it to licenseHelper, and
 * map the resulting status either to a boolean or to a numeric code. A failed lookup leaves the
 * bean null, which reads as UNKNOWN.
 */
package com.raldaro.nitro.admin.ui.data.license.impl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.sl.interfaces.licensing.LicenseInfo;
import com.raldaro.nitro.service.sl.interfaces.licensing.Licensing;

import java.util.Calendar;

import javax.servlet.ServletContext;

import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class LicenseChecker {
    private static final LogCategory CAT = LogCategory.getInstance(LicenseChecker.class);
    
    public static final int ERROR_CODE = -1;
    
    public enum LicenseStatus
    {
        VALID,
        EXPIRED,
        NOLICENSE,
        UNKNOWN
    }
            
    public LicenseChecker() 
    {
        super();
    }
    
    /*
     * This function is static method for simply web pages to check license.
     * 
     * Example of usage in a page:
     * 
     * isLicensed = LicenseChecker.isLicensed(application);
     * <%
     * if (isLicensed) {
     * %>
     * ................
     * .................
     * ................
     * ................
     * ................
     * <%
     * } else {
     * %>
     * .......................
     * .......................
     */
    public static boolean isLicensed(ServletContext servletContext) {
        Licensing bean = (Licensing) getContextBean("licensingService", servletContext);
        LicenseStatus status = licenseHelper(bean);
        
        // UNKNOWN counts as licensed here, so a missing bean or a failing check does not block the
        // page.
        if(status == LicenseStatus.EXPIRED || status == LicenseStatus.NOLICENSE)
        {
            return false;
        }
        
        return true;
    }
    
    public static int getLicenseCode(ServletContext servletContext) {
        Licensing bean = (Licensing) getContextBean("licensingService", servletContext);
        LicenseStatus status = licenseHelper(bean);
        
        // Each code is the ordinal times ERROR_CODE, so VALID gives 0, EXPIRED -1, NOLICENSE -2
        // and UNKNOWN -3.
        if(status == LicenseStatus.VALID)
        {
            return LicenseStatus.VALID.ordinal();
        }
        else if(status == LicenseStatus.EXPIRED)
        {
            return ERROR_CODE * LicenseStatus.EXPIRED.ordinal();
        }
        else if(status == LicenseStatus.NOLICENSE)
        {
            return ERROR_CODE * LicenseStatus.NOLICENSE.ordinal();
        }
        else
        {
            return ERROR_CODE * LicenseStatus.UNKNOWN.ordinal();
        }
    }
    
    public static LicenseStatus licenseHelper(Licensing bean)
    {
        if(bean == null)
        {
            return  LicenseStatus.UNKNOWN;
        }
        
        // getLicenses is called on each use rather than stored, and a null or empty set falls
        // through to NOLICENSE.
        if (bean.getLicenses() != null &&  bean.getLicenses().size() != 0)
        {
            try 
            {
                for(LicenseInfo license : bean.getLicenses())
                {
                    // The first license whose expiration is still after the current time makes the
                    // status VALID. Only when no license passes does the loop end and EXPIRED
                    // follow.
                    if(license.getExpirationDate().after(Calendar.getInstance().getTime()))
                    {
                        return  LicenseStatus.VALID;
                    }
                }
                // Didn't exit in the loop above. So we have an expired license
                return LicenseStatus.EXPIRED;
            }
            catch(Exception e)
            {
                // Any exception in the loop, such as a null expiration date, yields UNKNOWN
                // instead of propagating.
                CAT.debug("Exception trying to check the license status", e);
                return LicenseStatus.UNKNOWN;
            }
        }

        return LicenseStatus.NOLICENSE;
    }
    
    /**
     * Returns null rather than throwing when the context is absent or the bean lookup fails, and
     * callers treat that as UNKNOWN.
     */
    private static  Object getContextBean(String name, ServletContext servletContext) {
        Object result = null;
        
        try {
            WebApplicationContext webContext = WebApplicationContextUtils.getWebApplicationContext(servletContext);
            result = webContext.getBean(name);
        } catch (Exception e) {
            CAT.debug(e.toString(), e);
        }
        
        return result;
    }
}
