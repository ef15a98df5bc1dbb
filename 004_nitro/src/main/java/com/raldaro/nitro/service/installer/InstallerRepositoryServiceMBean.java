/*
 * Management view of the installer repository: the same add, remove, list, text-listing and
 * stream-opening operations that the service implements, exposed so they can be invoked through
 * the service's management interface.
 */
package com.raldaro.nitro.service.installer;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;
import com.raldaro.nitro.service.agent.spi.Installer;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

public interface InstallerRepositoryServiceMBean
extends AbstractNitrogenServiceMBean {

    void addInstaller(Installer installer);

    void addInstallers(List<Installer> installers);

    List<Installer> listInstallers();

    void removeInstaller(Installer installer);

    void removeInstallers(List<Installer> installers);

    String stringListInstallers();

    InputStream getInstaller(Installer installer) throws FileNotFoundException;

}
