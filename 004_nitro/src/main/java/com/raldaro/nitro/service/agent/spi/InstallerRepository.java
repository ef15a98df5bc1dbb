package com.raldaro.nitro.service.agent.spi;

import java.util.List;

/**
 * <P>
 * An {@link InstallerRepository InstallerRepository} is the storage area for {@link Installer Installer} objects, known by a
 * {@link AgentManager AgentManager}. Installers found on your disks are putted automatically on this repository, but it can
 * happen that custom installers must be loaded. For example, {@link RemoteInstallerHandler RemoteInstallerHandlers} synchronize this
 * repository with the other machines of your network, while {@link IU8AdapterLoader AdapterLoaders} add installers corresponding
 * to the loaded adapter.
 * </P>
 * <P>
 * The method {@link #addInstallers(List)} is crucial for understanding how it works. Basically when one or more installers must be
 * added to the repository, if a {@link Installer#isSameInstaller(Installer) similar installer} is already present, then the new
 * one becomes itself an {@link Installer#isUpgradeInstaller(Installer) upgrade of the old one}, by linking to it. This behavior is
 * also seen at {@link AgentManager installer manager level}, which decides whenever a new {@link Installer installer} can be added
 * to the repository and do actions on the agents.
 * </P>
 *
 */
public interface InstallerRepository
{
    /**
     * <P>
     * This method adds one or more {@link Installer installers} to this repository.
     * </P>
     * <P>
     * <b>For the agent developers:</b>
     * This method must preserve the {@link Installer#isUpgradeInstaller(Installer) upgrade constraints}, eventually looking for
     * {@link Installer#isUpgradeInstaller(Installer) upgrade installer} and {@link Installer#isUpgradeInstaller(Installer)
     * coupled installers} of the given one. This must be correctly done by {@link InstallerRepository repositories} or the program
     * can break.
     * </P>
     *
     * @param installerList A {@link List list} containing the {@link Installer installers} to add to the repository.
     * @throws IllegalArgumentException If {@link List this list} is null.
     */
    public void addInstallers( final List<Installer> installerList );

    /**
     * <P>
     * This method removes one or more {@link Installer installers} from this repository.
     * </P>
     * <P>
     * <b>NOTE:</b> As {@link InstallerRepository#addInstallers(List)} explains, it is typical of the upgrade scenario that some
     * {@link Installer#isCoupledWith(Installer) coupled objects} go from the repository. Developers must remember to get them back
     * too when installers are removed from the repository.
     * </P>
     *
     * @param installerList A {@link List list} containing the {@link Installer installers} to remove from the repository.
     * @throws IllegalArgumentException If {@link List this list} is null.
     */
    public void removeInstallers( final List<Installer> installerList );

    /**
     * <P>
     * This method provides a list of {@link Installer installers} known by this repository.
     * </P>
     *
     * @return A {@link List list} with the {@link Installer installers} known by this repository, guaranteed not to be null.
     */
    public List<Installer> listInstallers();
}
