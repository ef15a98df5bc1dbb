/*
 * Exposes a RemoteInstallerHandler as an MBean whose description names the handler's remote agent
 * home. testInstall streams a local file into the handler's installPackage and reports whether the
 * install succeeded.
 */
package com.raldaro.nitro.service.agent;

import com.raldaro.nitro.service.agent.spi.RemoteInstallerHandler;
import com.raldaro.nitro.service.util.ExtensibleMBeanProxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.management.NotCompliantMBeanException;

/**
 * A proxy for the Installer - it provides a wrapper around a RemoteInstallerHandler.
 */
public class InstallerMBeanProxy extends ExtensibleMBeanProxy implements InstallerMBeanProxyMBean {

    private final RemoteInstallerHandler mHandler;
    
    InstallerMBeanProxy(RemoteInstallerHandler delegate) throws NotCompliantMBeanException {
        super(delegate, RemoteInstallerHandler.class,
              "Installer MBean proxy for remote home: " + delegate.getRemoteAgentHome(),
              InstallerMBeanProxyMBean.class);

        mHandler=delegate;
    }

    public boolean testInstall(String packageType, String packageName, File file) throws IOException {
        InputStream is = new FileInputStream(file);

        try
        {
            // The last argument is passed as null. The stream is closed in the finally block even
            // if installPackage throws.
            RemoteInstallerHandler.InstallationStatus status = mHandler.installPackage(packageType, packageName, is, null);
            return status.isSuccessful();
        }
        finally
        {
            is.close();
        }
    }

}
