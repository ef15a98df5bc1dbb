/*
 * Management interface for the cartridge lifecycle that is also a JBoss Deployer. It exposes
 * repository paths, install, deploy, upgrade, undeploy, uninstall and reload operations that
 * report through DeploymentResult. It also offers lookups by name and version, dependency queries,
 * export, diagnostics and counters. Install and upgrade steps take cartridge file paths while
 * deploy, undeploy and reload take cartridge names; the combined methods pair the two kinds of
 * step.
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
   String getCartridgeHome();

   String getUpgradeRepository();

   String getUpgradeFailureRepository();

   /**
    * Takes a file path and may throw CartridgeException, whereas deployCartridges and
    * deployCartridge report only through DeploymentResult.
    */
   DeploymentResult installCartridge(String cartridgeFile) throws CartridgeException;

   /**
    * The single forced flag applies to the whole batch of names.
    */
   DeploymentResult deployCartridges(Collection<String> cartridgeNames, boolean forced);

   ClassLoader getCartridgeClassLoader(String cartridgeName);

   DeploymentResult deployCartridge(String cartridgeName);

   DeploymentResult installDeployCartridge(String cartridgeFile) throws CartridgeException;

   /**
    * One upgrade overload scans a directory, the next takes explicit file paths and declares no
    * checked exception; the no-argument form further down takes neither.
    */
   DeploymentResult upgradeCartridges(File upgradeDirectory) throws CartridgeException;

   DeploymentResult upgradeCartridges(Collection<String> cartridgeFiles);

   DeploymentResult forceInstallDeployCartridge(String cartridgeFile) throws CartridgeException;

   /**
    * Returns a collection because a name may match several cartridges, while
    * findDeployedCartridgeByName returns a single Identity.
    */
   Collection<Identity> findCartridgesByName(String name) throws CartridgeException;

   Identity findDeployedCartridgeByName(String name) throws CartridgeException;

   List<Identity> listCartridges() throws CartridgeException;

   Collection<Identity> listDeployedCartridges() throws CartridgeException;

   /**
    * Unlike the two list methods above, returns a String rather than Identity objects.
    */
   String listInstalledCartridges() throws CartridgeException;

   DeploymentResult undeployCartridge(String cartridgeName);

   DeploymentResult uninstallCartridge(String cartridgeName) throws CartridgeException;

   DeploymentResult cleanUndeployCartridge(String cartridgeName) throws CartridgeException;

   /**
    * Takes name plus version, unlike the name-only undeploy and uninstall methods above.
    */
   DeploymentResult cleanUndeployUninstall(String name, String version) throws CartridgeException;

   Cartridge getCartridge(String name, String version) throws CartridgeException;

   /**
    * Status can be asked for by Cartridge object or by Identity.
    */
   CartridgeStatus getCartridgeStatus(Cartridge cartridge) throws CartridgeException;

   CartridgeStatus getCartridgeStatus(Identity identity) throws CartridgeException;

   /**
    * Dependents come in all and enabled-only forms, and incompatibilities are queried in the
    * enabled-only form.
    */
   Collection<Identity> getDependentCartridges(String cartridgeName) throws CartridgeException;

   Collection<Identity> getEnabledDependentCartridges(String cartridgeName) throws CartridgeException;

   Collection<Identity> getEnabledIncompatibleCartridges(String cartridgeName) throws CartridgeException;

   DeploymentResult reloadCartridge(String cartridgeName) throws CartridgeException;

   /**
    * Three export forms: a list of identities to a File, name and version to a destination path
    * string, or name only.
    */
   void exportCartridge(List<Identity> identities, File destination) throws CartridgeException;

   void exportCartridge(String name, String version, String destination) throws CartridgeException;

   void exportCartridge(String name, String destination) throws CartridgeException;

   void exportManifestAsXML(OutputStream out) throws CartridgeException;

   DeploymentResult upgradeCartridges();

   void diagnosticSnapshot(PrintStream out);

   boolean isDeveloperMode();

   /**
    * Counts of all, active and partial cartridges are returned as long values.
    */
   long getNumberOfCartridges();

   long getNumberOfActiveCartridges();

   Set<String> getDependOnCartridges(Collection<String> cartridgeNames) throws CartridgeException;

   long getNumberOfPartialCartridges();

   /**
    * Returns a long, as getServiceDeveloperMode does, while isDeveloperMode answers with a
    * boolean.
    */
   long getServiceStarted();

   long getServiceDeveloperMode();
}
