/*
 * Adds an active flag to the scanner attributes, and setting it to false halts scanning and
 * deployment.
 */
package com.raldaro.nitro.service.deployer;

import org.jboss.deployment.scanner.URLDeploymentScannerMBean;

public interface NitrogenExtensionDeploymentScannerMBean extends URLDeploymentScannerMBean
{
    public boolean getActive();
    public void setActive(boolean pActive);
}
