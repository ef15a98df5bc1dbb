/*
 * Management interface for the cartridge service, joining the base service MBean with the JBoss
 * Deployer contract. It declares operations to install, deploy, upgrade, reload, undeploy,
 * uninstall, find, list and export cartridges, plus upgrade and upgrade-failure repository paths,
 * a developer mode flag and counters. Most lookup and install operations declare
 * CartridgeException, while several deploy, undeploy and upgrade operations report their outcome
 * only through a returned DeploymentResult.
 */
package com.raldaro.nitro.service.cartridge;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;
import com.raldaro.nitro.service.cartridge.api.Cartridge;
import com.raldaro.nitro.service.cartridge.api.CartridgeException;
import com.raldaro.nitro.service.cartridge.api.CartridgeStatus;
import com.raldaro.nitro.service.cartridge.api.DeploymentResult;
import com.raldaro.nitro.service.cartridge.api.Identity;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.jboss.deployment.Deployer;

public interface CartridgeServiceMBean extends AbstractNitrogenServiceMBean, Deployer {

    public String getCartridgeHome();

    public String getUpgradeRepository();

    public void setUpgradeRepository(String upgradRepository_);

    public String getUpgradeFailureRepository();

    public void setUpgradeFailureRepository(String upgradeFailureRepository_);

    /**
     * Takes a cartridge file name, unlike deployCartridge, which takes a cartridge name.
     */
    public DeploymentResult installCartridge(String cartFileName_) throws CartridgeException;

    /**
     * @param collection
     * @param isMScope_ true only meta scope service jar file should be loaded. ( cartridge service should not be stated initially, it is the combination of calling loadmServcies()+Startservice() )
     */
    public DeploymentResult deployCartridges(Collection<String> collection, boolean isMScope_);

    public ClassLoader getCartridgeClassLoader(String cartridgeName_);

    public DeploymentResult deployCartridge(String cartridgeName_);

    /**
     * Declares CartridgeException, while deployCartridge on its own returns only a
     * DeploymentResult.
     */
    public DeploymentResult installDeployCartridge(String cartFileName_) throws CartridgeException;

    /**
     * One of three upgrade overloads: this one takes a directory as a File, the next takes a
     * collection of file names, and the third takes no argument.
     */
    public DeploymentResult upgradeCartridges(File dirToPlaceCarts_) throws CartridgeException;

    /**
     * Unlike the directory overload, this one declares no checked exception.
     */
    public DeploymentResult upgradeCartridges(Collection<String> filesToUpgrade);

    /**
     * Same signature as installDeployCartridge, taking a cartridge file name.
     */
    public DeploymentResult forceInstallDeployCartridge(String cartFileName_) throws CartridgeException;

    public Collection<Identity> findCartridgesByName(String cartName_) throws CartridgeException;

    public Identity findDeployedCartridgeByName(String cartName_) throws CartridgeException;

    public List<Identity> listCartridges() throws CartridgeException;

    public String listInstalledCartridges() throws CartridgeException;

    public DeploymentResult undeployCartridge(String cartName_);

    public DeploymentResult uninstallCartridge(String cartName_) throws CartridgeException;

    /**
     * Takes both a name and a version, while undeployCartridge and uninstallCartridge take a name
     * only.
     */
    public DeploymentResult cleanUndeployUninstall(String cartName_, String version_) throws CartridgeException;

    public Cartridge getCartridge(String cartridgeName_, String cartridgeVersion) throws CartridgeException;

    public CartridgeStatus getCartridgeStatus(Cartridge cartridge_) throws CartridgeException;

    /**
     * Keyed by a full name string rather than a separate name and version pair.
     */
    public Collection<Identity> getDependentCartridges(String fullName_) throws CartridgeException;

    public Collection<Identity> getEnabledDependentCartridges(String fullName_) throws CartridgeException;

    public Collection<Identity> getEnabledIncompatibleCartridges(String fullName_) throws CartridgeException;

    public DeploymentResult reloadCartridge(String cartName_) throws CartridgeException;

    /**
     * Three export overloads: a list of identities to a File directory, or a name with or without
     * a version to a directory given as a path string.
     */
    public void exportCartridge(List<Identity> list_, File toDir_) throws CartridgeException;

    public void exportCartridge(String name, String version, String toDir_) throws CartridgeException;

    public void exportCartridge(String name, String toDir_) throws CartridgeException;

    /**
     * Iterates over the installed cartridges and prints the plug-ins and adapters and whether they are enabled
     *
     * @throws CartridgeException
     */
    public void exportManifestAsXML(OutputStream out_) throws CartridgeException;

    public DeploymentResult upgradeCartridges();

    public void diagnosticSnapshot(PrintStream out);

    boolean getDeveloperMode();

    void setDeveloperMode(boolean developerMode_);

    /**
     * Counts are returned as long values.
     */
    public long getNumberOfCartridges();

    public long getNumberOfActiveCartridges();

    /**
     * Takes several cartridge names at once and returns a set of strings.
     */
    public Set<String> getDependOnCartridges(Collection<String> cartName_) throws CartridgeException;

    public long getNumberOfPartialCartridges();

    /**
     * @return the time since the service has started
     */
    public long getServiceStarted();

    /**
     * Returns a long, while getDeveloperMode returns a boolean.
     */
    public long getServiceDeveloperMode();

}
