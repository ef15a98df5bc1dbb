/*
 * Serves installer lookups for the service layer by asking the injected
 * InstallerRepositoryServiceMBean for its full installer list on every call and scanning it.
 * getInstaller returns the matching installer's content stream, getInstallerInfo wraps the match
 * in an InstallerInfoImpl, and listInstallers wraps every listed installer. The MBean must be set
 * through setInstallerRepositoryServiceMBean before any lookup, since no method checks it for
 * null.
 */
package com.raldaro.nitro.service.sl.impl.installer;

import com.raldaro.nitro.service.agent.spi.Installer;
import com.raldaro.nitro.service.installer.InstallerRepositoryServiceMBean;
import com.raldaro.nitro.service.sl.interfaces.installer.InstallerInfoSL;
import com.raldaro.nitro.service.sl.interfaces.installer.InstallerRepositoryServiceSL;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class InstallerRepositoryServiceImpl implements InstallerRepositoryServiceSL {

    protected InstallerRepositoryServiceMBean mInstallerRepositoryServiceMBean;

    /**
     * Linear search by exact, case-sensitive ID using equals; the first match wins, so duplicate
     * IDs resolve to whichever the MBean lists first.
     */
    public InputStream getInstaller(String installerID) throws FileNotFoundException{
        List<Installer> installersList = mInstallerRepositoryServiceMBean.listInstallers();

        InputStream is = null;
        for (Installer installer : installersList){
            if (installer.getID().equals(installerID)){
                is = installer.getInputStream();
                break;
            }
        }

        // A null stream covers two cases: no installer had the ID, or the matching installer
        // returned null from getInputStream; both are reported as not found.
        if (is == null){
            throw new FileNotFoundException("Unable to find Installer");
        }

        return is;
    }

    public InstallerInfoSL getInstallerInfo(String installerID){
        List<Installer> installersList = mInstallerRepositoryServiceMBean.listInstallers();
        for (Installer installer : installersList){
            if (installer.getID().equals(installerID)){
                return new InstallerInfoImpl(installer);
            }
        }

        // Unlike getInstaller, a missing ID here raises an unchecked IllegalArgumentException, so
        // callers are not forced to handle it.
        throw new IllegalArgumentException("Unable to find Installer: " + installerID);
    }

    public List<InstallerInfoSL> listInstallers(){
        // Builds a new list each call; an empty repository yields an empty list, not null.
        List<InstallerInfoSL> installerInfoList = new ArrayList<InstallerInfoSL>();
        InstallerInfoSL installerInfo;

        List<Installer> installersList = mInstallerRepositoryServiceMBean.listInstallers();
        for (Installer installer : installersList){
            installerInfo = new InstallerInfoImpl(installer);
            installerInfoList.add(installerInfo);
        }

        return installerInfoList;
    }

    public void setInstallerRepositoryServiceMBean(InstallerRepositoryServiceMBean installerRepositoryServiceMBean) {
        this.mInstallerRepositoryServiceMBean = installerRepositoryServiceMBean;
    }
}
