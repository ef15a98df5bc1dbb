/*
 * Builds the grid of remote agent hosts and answers package and upgrade questions about them
 * through the remote agent management service. addRows wraps each remote client in an
 * AgentHostBean, working out in advance whether it can be upgraded or deployed to. makeRow returns
 * null, so rows come only from addRows. The central rule is clientCanReceivePackage: a package
 * counts as an upgrade when its cartridge name starts with one of the two upgrade prefixes, and it
 * is offered only for a request of the same kind. Id lookups compare ids with backslashes removed.
 * Most lookups query the service for all clients again on every call.
 */
package com.raldaro.nitro.admin.ui.data.agent;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataOwner;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataRow;
import com.raldaro.nitro.service.sl.interfaces.agent.AgentPackageInstaller;
import com.raldaro.nitro.service.sl.interfaces.agent.AgentService;
import com.raldaro.nitro.service.sl.interfaces.agent.ClientUpgrade;
import com.raldaro.nitro.service.sl.interfaces.agent.RemoteAgentManagementService;
import com.raldaro.nitro.service.sl.interfaces.agent.RemoteClient;
import com.raldaro.nitro.service.sl.interfaces.installer.InstallerInfoSL;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AgentHostGridDataOwner extends GridDataOwner {

    private static final LogCategory CAT = LogCategory.getInstance(AgentHostGridDataOwner.class);
    private RemoteAgentManagementService remoteAgentService;
    AgentService agentService;

    public static final String SPIUpgradeName = "SPIUpgrade";
    public static final String SPIDtoFglAMUpgradeName = "SPIDtoFglAMUpgrade";
    /**
     * Compared numerically after clientVersionStringToLong, which turns it into 5002003.
     */
    public static final String MinimumSPIDToFglAMUpgradeVersion = "5.2.3";

    /**
     * If the client list cannot be fetched, no rows are added; a client whose bean fails to build
     * is logged and skipped.
     */
    @Override
    protected void addRows() {
        Collection<RemoteClient> clients = null;
        try {
            clients = remoteAgentService.findAllRemoteClients();
        } catch (Exception e) {
            CAT.debug("Exception trying to get all remote clients", e);
            return;
        }

        if (clients != null) {
            for (RemoteClient client : clients) {
                try {
                    readRows().add(new AgentHostBean(client,
                            canUpdateRemoteClient(client),
                            canDeployToRemoteClient(client, false)));
                } catch (Exception e) {
                    CAT.debug("Exception trying to create a bean: " + client, e);
                }
            }
        }
    }


    /**
     * Rows cannot be rebuilt one at a time by id; this owner always returns null here.
     */
    @Override
    protected GridDataRow makeRow(String id) {
        return null;
    }

    /**
     * True when the client is upgradable and has at least one available upgrade, or when one of
     * its installers offers an upgrade package the client may receive.
     */
    public boolean canUpdateRemoteClient(RemoteClient client) {
        if (client.isUpgradable() && remoteAgentService.findAvailableUpgrades(client.getId()).size() > 0) {
            return true;
        } else if (canDeployToRemoteClient(client, true)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stops at the first receivable package; this uses the one-argument
     * findAvailableAgentPackages, while the list methods below pass a flag.
     */
    public boolean canDeployToRemoteClient(RemoteClient client, boolean forUpgrade) {
        for (AgentPackageInstaller installer : client.getAgentPackageInstallers()) {
            for (InstallerInfoSL installerInfo : remoteAgentService.findAvailableAgentPackages(installer.getId())) {
                if (clientCanReceivePackage(client, installerInfo, forUpgrade)) {
                    return true;
                }
            }
        }
        return false;
    }


    public void setRemoteAgentManagementService(RemoteAgentManagementService remoteAgentManagementService) {
        remoteAgentService = remoteAgentManagementService;
    }

    protected RemoteAgentManagementService getRemoteAgentService() {
        return remoteAgentService;
    }

    public AgentService getAgentService() {
        return agentService;
    }

    public void setAgentService(AgentService agentService) {
        this.agentService = agentService;
    }

    public List<List<String>> getInstallablePackages() {
        return getInstallablePackages(false);
    }

    /**
     * Builds [installer name, id] pairs for every package any client could receive. Packages are
     * collected into a set first, and the pairs go into a second set, so repeats collapse. If the
     * service throws partway through, nothing from the sets is copied, and an empty sorted list is
     * returned.
     */
    private List<List<String>> getInstallablePackages(boolean forUpgrade) {

        List<List<String>> results = new ArrayList<List<String>>(3);
        try {
            Set<InstallerInfoSL> installers = new HashSet<InstallerInfoSL>(3);
            Set<List<String>> temporary = new HashSet<List<String>>(3);
            for (RemoteClient client : remoteAgentService.findAllRemoteClients()) {
                for (AgentPackageInstaller installer : client.getAgentPackageInstallers()) {
                    for (InstallerInfoSL installerInfo : remoteAgentService.findAvailableAgentPackages(installer.getId(), true)) {
                        if (clientCanReceivePackage(client, installerInfo, forUpgrade)) {
                            installers.add(installerInfo);
                        }
                    }
                }
            }
            for (InstallerInfoSL info : installers) {
                List<String> result = new ArrayList<String>(2);
                result.add(installerName(info));
                result.add(info.getId());
                temporary.add(result);
            }

            results.addAll(temporary);
        } catch (Exception e) {
            CAT.errorUnexpected(e.toString(), e);
        }


        sort(results);

        return results;
    }

    /**
     * Combines [upgrade name, id] pairs from every client's available upgrades with the upgrade
     * packages from getInstallablePackages(true), then sorts them together. If the upgrade query
     * fails, the package part is still added. The two parts are not deduplicated against each
     * other.
     */
    public List<List<String>> getInstallableUpgrades() {

        List<List<String>> results = new ArrayList<List<String>>(3);
        try {
            Set<List<String>> temporary = new HashSet<List<String>>(3);
            for (RemoteClient client : remoteAgentService.findAllRemoteClients()) {
                for (ClientUpgrade upgrade : remoteAgentService.findAvailableUpgrades(client.getId())) {
                    List<String> result = new ArrayList<String>(2);
                    result.add(getUpgradeName(upgrade));
                    result.add(upgrade.getId());
                    temporary.add(result);
                }
            }
            results.addAll(temporary);

        } catch (Exception e) {
            CAT.errorUnexpected(e.toString(), e);
        }

        results.addAll(getInstallablePackages(true));

        sort(results);
        return results;
    }

    /**
     * Compares element by element, case-insensitively, over positions both lists have. When those
     * are equal, the longer list comes first. For example, ["x","1"] against ["X","1","y"] returns
     * 3-2=1, placing the three-element list ahead. Elements must be non-null.
     */
    public static void sort(List<List<String>> list) {
        Collections.sort(list, new Comparator<List<String>>() {
            public int compare(List<String> a, List<String> b) {
                for (int i = 0; i < a.size(); ++i) {
                    if (i < b.size()) {
                        int c = a.get(i).compareToIgnoreCase(b.get(i));
                        if (c != 0) {
                            return c;
                        }
                    }
                }
                return b.size() - a.size();
            }
        });
    }

    /**
     * Version "5.3" with build "120" gives "version: 5.3, build: 120"; build only gives "build:
     * 120"; both null give an empty string.
     */
    public static String getUpgradeName(ClientUpgrade upgrade) {
        String versionInfo = "";
        if (upgrade.getVersion() != null) {
            versionInfo += "version: " + upgrade.getVersion();
        }
        if (upgrade.getBuildId() != null) {
            if (versionInfo.length() > 0) {
                versionInfo += ", ";
            }
            versionInfo += "build: " + upgrade.getBuildId();
        }
        return versionInfo;
    }

    /**
     * Returns the first upgrade, across all clients, whose id matches ignoring backslashes, or
     * null when none does.
     */
    public ClientUpgrade upgradeFromId(String upgradeId) {
        for (RemoteClient client : remoteAgentService.findAllRemoteClients()) {
            for (ClientUpgrade upgrade : remoteAgentService.findAvailableUpgrades(client.getId())) {
                if (packageIdsMatch(upgrade.getId(), upgradeId)) {
                    return upgrade;
                }
            }
        }
        return null;
    }

    /**
     * Same search as upgradeFromId, but over every client's available packages.
     */
    public InstallerInfoSL packageFromId(String packageId) {
        for (RemoteClient client : remoteAgentService.findAllRemoteClients()) {
            for (AgentPackageInstaller installer : client.getAgentPackageInstallers()) {
                for (InstallerInfoSL packageInstaller : remoteAgentService.findAvailableAgentPackages(installer.getId())) {
                    if (packageIdsMatch(packageInstaller.getId(), packageId)) {
                        return packageInstaller;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Cuts the file name at its first ".spar", so "agent.spar" gives "agent" and "a.spar.zip"
     * gives "a"; names without it are returned whole. The file name must be non-null.
     */
    public static String installerName(InstallerInfoSL info) {
        String fileName = info.getFilename();
        String result = fileName;
        if (fileName.contains(".spar")) {
            result = fileName.substring(0, fileName.indexOf(".spar"));
        }
        return result;
    }

    /**
     * Gathers the installers of every client whose id equals clientId, then returns the first
     * package among them whose id matches ignoring backslashes, or null.
     */
    public InstallerInfoSL getPackageWithId(String clientId, String packageId) {
        Set<AgentPackageInstaller> installers = new HashSet<AgentPackageInstaller>(3);
        for (RemoteClient client : remoteAgentService.findAllRemoteClients()) {
            if (client.getId().equals(clientId)) {
                installers.addAll(client.getAgentPackageInstallers());
            }
        }
        for (AgentPackageInstaller installer : installers) {
            for (InstallerInfoSL packageInstaller : remoteAgentService.findAvailableAgentPackages(installer.getId())) {
                if (packageIdsMatch(packageInstaller.getId(), packageId)) {
                    return packageInstaller;
                }
            }
        }
        return null;
    }

    /**
     * A null package is never receivable. A non-upgrade request accepts any non-upgrade package
     * for any client. An upgrade request needs an upgrade package and a client whose adapter name
     * is exactly "SPI". An SPIUpgrade package is accepted for any such client, while an
     * SPIDtoFglAMUpgrade package also needs client version 5.2.3 or later.
     */
    public static boolean clientCanReceivePackage(RemoteClient remoteClient, InstallerInfoSL installerInfoSL, boolean forUpgrade) {
        boolean result = false;

        if (installerInfoSL != null) {
            final String cartName = installerInfoSL.getCartridgeName();
            // Cartridge name and adapter name must both be non-null, since they are dereferenced
            // directly.
            final boolean spiUpgrade = cartName.startsWith(SPIUpgradeName);
            final boolean spidToFglAMUpgrade = cartName.startsWith(SPIDtoFglAMUpgradeName);
            final boolean packageIsUpgrade = spiUpgrade || spidToFglAMUpgrade;
            final boolean remoteClientIsSPID = remoteClient.getAdapterName().equals("SPI");

            // Check to see if the upgrade status matches - if not then the installer cannot be used
            if (packageIsUpgrade == forUpgrade) {

                if (forUpgrade) {
                    if (remoteClientIsSPID) {
                        if (spidToFglAMUpgrade) {

                            // The agent must be 5.2.3 or greater
                            final long clientVersion = clientVersionStringToLong(remoteClient.getClientVersion());
                            final long minimumUpgradeVersion = clientVersionStringToLong(MinimumSPIDToFglAMUpgradeVersion);
                            if (clientVersion >= minimumUpgradeVersion) {
                                if (remoteClientIsSPID) {
                                    result = true;
                                }
                            }
                        } else {
                            result = true;
                        }
                    }
                } else {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Each dot-separated part shifts the total by a factor of 1000, so "1.2.3" becomes 1002003; a
     * part that is not an integer throws NumberFormatException.
     */
    private static long clientVersionStringToLong(String versionString) {
        long version = 0;
        if (versionString != null) {
            final String[] versionParts = versionString.split("\\.");
            for (int i = 0; i < versionParts.length; i++) {
                version *= 1000;
                version += Integer.parseInt(versionParts[i]);
            }
        }
        return version;
    }

    /**
     * Resolves the id against this client's own packages first; an unknown id yields null and
     * therefore false.
     */
    public boolean clientCanReceivePackage(RemoteClient remoteClient, String packageId, boolean forUpgrade) {
        return clientCanReceivePackage(remoteClient, getPackageWithId(remoteClient.getId(), packageId), forUpgrade);
    }

    /**
     * Returns the upgrade prefix the cartridge name starts with, or "-" for a null package or a
     * non-upgrade package.
     */
    public static String packageUpgradeName(InstallerInfoSL packageInstaller) {
        if (packageInstaller != null) {
            final String cartName = packageInstaller.getCartridgeName();
            if (cartName.startsWith(SPIUpgradeName)) {
                return SPIUpgradeName;

            } else if (cartName.startsWith(SPIDtoFglAMUpgradeName)) {
                return SPIDtoFglAMUpgradeName;
            }
        }
        return "-";
    }

    public String packageUpgradeName(String clientId, String packageId) {
        return packageUpgradeName(getPackageWithId(clientId, packageId));
    }

    /**
     * A package qualifies only when the client can receive it for the given kind of request and
     * its id matches ignoring backslashes; the first such package found is returned.
     */
    public InstallerInfoSL getPackageInstaller(RemoteClient client, String packageId, boolean forUpgrade) {
        for (final AgentPackageInstaller installer : client.getAgentPackageInstallers()) {
            for (InstallerInfoSL packageInstaller : remoteAgentService.findAvailableAgentPackages(installer.getId(), false)) {
                if (clientCanReceivePackage(client, packageInstaller, forUpgrade) && packageIdsMatch(packageInstaller.getId(), packageId)) {
                    return packageInstaller;
                }
            }
        }
        return null;
    }

    /**
     * Maps an id with backslashes removed back to the raw id of the first matching package across
     * all clients; if nothing matches, the input is returned unchanged.
     */
    public String unsanitizePackageId(String sanitizedPackageId) {

        for (RemoteClient client : remoteAgentService.findAllRemoteClients()) {
            for (AgentPackageInstaller installer : client.getAgentPackageInstallers()) {
                for (InstallerInfoSL packageInstaller : remoteAgentService.findAvailableAgentPackages(installer.getId(), true)) {
                    if (packageIdsMatch(packageInstaller.getId(), sanitizedPackageId)) {
                        return packageInstaller.getId();
                    }
                }
            }
        }
        return sanitizedPackageId;
    }

    /**
     * Removes every backslash, so the id "a\b" becomes "ab"; a null id becomes an empty string.
     */
    public static String sanitizeBackslashes(String id) {
        return id != null ? id.replaceAll("\\\\", "") : "";
    }

    /**
     * Because null is sanitized to an empty string, a null id matches another null id.
     */
    public static boolean packageIdsMatch(String idOne, String idTwo) {
        String cleanIdOne = sanitizeBackslashes(idOne);
        String cleanIdTwo = sanitizeBackslashes(idTwo);
        return cleanIdOne.equals(cleanIdTwo);
    }

    /**
     * Only the two upgrade names, matched exactly and not as prefixes, are reported as not
     * selectable.
     */
    public static boolean agentTypeIsSelectable(String agentType) {
        if (agentType.equals(SPIUpgradeName)) {
            return false;
        } else if (agentType.equals(SPIDtoFglAMUpgradeName)) {
            return false;
        } else {
            return true;
        }
    }
}
