/*
 * Extends the JBoss JAR deployer and passes each deployment's create and destroy straight to the
 * parent with no added steps.
 */
package com.raldaro.nitro.service.cartridge;

import org.jboss.deployment.DeploymentException;
import org.jboss.deployment.DeploymentInfo;
import org.jboss.deployment.JARDeployer;

public class CartridgeJarDeployer extends JARDeployer {
    public void create(DeploymentInfo di) throws DeploymentException {
        super.create(di);
    }

    public void destroy(DeploymentInfo di) throws DeploymentException {
        super.destroy(di);
    }
}
