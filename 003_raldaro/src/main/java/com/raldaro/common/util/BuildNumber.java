package com.raldaro.common.util;

/**
 * Holds the build number of this release.
 */
public final class BuildNumber
{
    /**
     * Release identifier string, held as a compile-time constant.
     */
    public static final String BUILD_NUMBER = "550-20090712-2200";
}
