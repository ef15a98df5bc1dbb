/*
 * Single-operation management interface: a test install given two ids and a directory, which may
 * throw IOException.
 */
package com.raldaro.nitro.service.agent;

import java.io.File;
import java.io.IOException;

public interface InstallerMBeanProxyMBean {
    public boolean testInstall(String aInstallationId, String aAdapterId, File publicDir) throws IOException;
}
