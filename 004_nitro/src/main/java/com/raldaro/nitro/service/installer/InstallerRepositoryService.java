/*
 * Keeps an in-memory list of installers that callers add to, remove from, list, print as text, or
 * open as a stream. The list is the only state, and listInstallers hands out the live list itself,
 * so changes made by a caller show up in the repository.
 */
package com.raldaro.nitro.service.installer;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.agent.spi.Installer;
import com.raldaro.nitro.service.agent.spi.InstallerRepository;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class InstallerRepositoryService extends AbstractNitrogenService implements InstallerRepositoryServiceMBean, InstallerRepository {
    private static final LogCategory CAT = LogCategory.getInstance(InstallerRepositoryService.class);

    /**
     * An ArrayList allows duplicates, so adding the same installer twice keeps two entries, and
     * removeInstaller drops only the first equal one.
     */
    protected List<Installer> installerList = new ArrayList<Installer>();

    public void addInstaller(Installer installer)  {
	installerList.add(installer);
    }


    public void addInstallers(List<Installer> installers)  {
       installerList.addAll(installers);
     }

    public List<Installer> listInstallers()  {
       return installerList;
    }

    public void removeInstaller(Installer installer)  {
	installerList.remove(installer);
     }

    public void removeInstallers(List<Installer> installers)  {
	// removeAll drops every entry equal to any element of the argument, so all duplicates of a
	// listed installer go at once.
	installerList.removeAll(installers);
    }

    /**
     * Builds one line per installer in the form "Name: x Version: y" followed by a newline; an
     * empty list gives an empty string.
     */
    public String stringListInstallers() {
        StringBuffer buffer = new StringBuffer();
        for (Installer installer : installerList) {
            buffer.append("Name: ");
            buffer.append(installer.getName());
            buffer.append(" Version: ");
            buffer.append(installer.getVersion());
            buffer.append("\n");
        }
        return buffer.toString();
    }

    public InputStream getInstaller(Installer installer) throws FileNotFoundException {
        // Membership is not checked, so any installer passed in is opened, whether or not it is in
        // the list.
        return installer.getInputStream();
    }
}
