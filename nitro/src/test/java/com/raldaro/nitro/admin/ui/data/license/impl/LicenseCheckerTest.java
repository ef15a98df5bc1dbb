package com.raldaro.nitro.admin.ui.data.license.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raldaro.nitro.admin.ui.data.license.impl.LicenseChecker.LicenseStatus;
import com.raldaro.nitro.service.licensing.License;
import com.raldaro.nitro.service.sl.interfaces.licensing.LicenseInfo;
import com.raldaro.nitro.service.sl.interfaces.licensing.Licensing;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletContext;

import org.junit.Test;
import org.springframework.web.context.WebApplicationContext;

/**
 * The licence status the console screens rest on: valid while one licence has not expired,
 * expired when all have, no licence when none is installed.
 */
public class LicenseCheckerTest {

    private static final long DAY = 24L * 60 * 60 * 1000;

    private static LicenseInfo expiringOn(final Date date) {
        return new LicenseInfo((License) null) {
            @Override
            public Date getExpirationDate() {
                return date;
            }
        };
    }

    private static Licensing licensingWith(final Set<LicenseInfo> licenses) {
        return (Licensing) Proxy.newProxyInstance(Licensing.class.getClassLoader(), new Class<?>[] {Licensing.class},
            (proxy, method, args) -> {
                if (method.getName().equals("getLicenses")) {
                    return licenses;
                }
                throw new UnsupportedOperationException(method.getName());
            });
    }

    /** A servlet context whose web application context serves the given licensing service. */
    private static ServletContext contextWith(final Licensing licensing) {
        final WebApplicationContext webContext = (WebApplicationContext) Proxy.newProxyInstance(
            WebApplicationContext.class.getClassLoader(), new Class<?>[] {WebApplicationContext.class},
            (proxy, method, args) -> {
                if (method.getName().equals("getBean") && "licensingService".equals(args[0])) {
                    return licensing;
                }
                throw new UnsupportedOperationException(method.getName());
            });
        return (ServletContext) Proxy.newProxyInstance(ServletContext.class.getClassLoader(),
            new Class<?>[] {ServletContext.class}, (proxy, method, args) -> {
                if (method.getName().equals("getAttribute")
                    && WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE.equals(args[0])) {
                    return webContext;
                }
                return null;
            });
    }

    private static Set<LicenseInfo> licenses(LicenseInfo... infos) {
        return new HashSet<LicenseInfo>(Arrays.asList(infos));
    }

    @Test
    public void oneUnexpiredLicenceIsValid() {
        Date now = new Date();
        Licensing licensing = licensingWith(licenses(expiringOn(new Date(now.getTime() - DAY)),
            expiringOn(new Date(now.getTime() + DAY))));

        assertEquals(LicenseStatus.VALID, LicenseChecker.licenseHelper(licensing));
        assertEquals(0, LicenseChecker.getLicenseCode(contextWith(licensing)));
        assertTrue(LicenseChecker.isLicensed(contextWith(licensing)));
    }

    @Test
    public void allLicencesExpiredIsExpired() {
        Date now = new Date();
        Licensing licensing = licensingWith(licenses(expiringOn(new Date(now.getTime() - DAY)),
            expiringOn(new Date(now.getTime() - 1000))));

        assertEquals(LicenseStatus.EXPIRED, LicenseChecker.licenseHelper(licensing));
        assertEquals(-1, LicenseChecker.getLicenseCode(contextWith(licensing)));
        assertFalse(LicenseChecker.isLicensed(contextWith(licensing)));
    }

    @Test
    public void noLicenceIsMissing() {
        Licensing none = licensingWith(Collections.<LicenseInfo>emptySet());
        Licensing nullSet = licensingWith(null);

        assertEquals(LicenseStatus.NOLICENSE, LicenseChecker.licenseHelper(none));
        assertEquals(LicenseStatus.NOLICENSE, LicenseChecker.licenseHelper(nullSet));
        assertEquals(-2, LicenseChecker.getLicenseCode(contextWith(none)));
        assertFalse(LicenseChecker.isLicensed(contextWith(none)));
    }

    @Test
    public void noLicensingServiceIsUnknown() {
        assertEquals(LicenseStatus.UNKNOWN, LicenseChecker.licenseHelper(null));
        assertEquals(-3, LicenseChecker.getLicenseCode(contextWith(null)));
    }
}
