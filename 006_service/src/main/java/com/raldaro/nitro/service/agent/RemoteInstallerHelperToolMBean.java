/*
 * Management interface for remote installs. It holds a selected host name and installation id
 * through setters and lists hosts, installations, accepted installer types and package ids. It
 * also runs, reports on and cancels installs, with those calls returning Strings, and reset clears
 * the tool.
 */
package com.raldaro.nitro.service.agent;

import com.raldaro.nitro.service.agent.spi.PlatformInfo;

import java.util.List;
import java.util.Set;

public interface RemoteInstallerHelperToolMBean {
    String getSelectedHostName();
    
    void setSelectedHostName(String hostName);
    
    String getSelectedRemoteInstallationId();
    
    void setSelectedRemoteInstallationId(String installationId);
    
    PlatformInfo getRemotePlatformInfo();
    
    Set<String> getAcceptedInstallerTypes();
    
    List<String> getAvailablePackageIds();
    
    List<String> getAvailableHostNames();
    
    List<String> getAvailableInstallationsIds();
    
    String install(String packageId);
    
    String installAll(String packageId);
    
    String dumpCurrentInstallationStatus();
    
    String cancelCurrentInstallation();
    
    void reset();
    
}
