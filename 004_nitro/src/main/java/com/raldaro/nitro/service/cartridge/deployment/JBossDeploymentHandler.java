/*
 * Deploys a component's deploy item files into the application server. Jar files go onto the
 * current thread's CartridgeClassLoader when that is the context loader; every other file goes to
 * the JBoss main deployer as a URL. The deployer proxy is created in startService from the
 * ObjectName given to setMainDeployerName, so that setter must run before the service starts. If
 * the proxy cannot be created, deploy only logs and undeploy does nothing. deploy and undeploy are
 * synchronized on the handler. A failed deploy calls undeploy to revert, and undeploy makes the
 * same jar/deployer split so it skips jars that were put on the class loader.
 */
package com.raldaro.nitro.service.cartridge.deployment;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.cartridge.api.Cartridge;
import com.raldaro.nitro.service.cartridge.api.CartridgeClassLoader;
import com.raldaro.nitro.service.cartridge.api.CartridgeDeploymentException;
import com.raldaro.nitro.service.cartridge.api.Component;
import com.raldaro.nitro.service.cartridge.api.Deployment;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import javax.management.ObjectName;

import org.jboss.deployment.DeploymentException;
import org.jboss.deployment.MainDeployerMBean;

/**
 * The JBossDeploymentHandler deploys JBoss artifacts,
 * i.e. jar's, sars, rar's ears and wars, by calling the
 * {@link MainDeployerMBean#deploy(URL)}.
 * It is regardless of what JBoss artifact it is.<br>
 * The component name has no importance.
 *
 */
public class JBossDeploymentHandler extends CopyOnDeploySubDeploymentHandler implements JBossDeploymentHandlerMBean {
    private static final LogCategory CAT = LogCategory.getInstance(JBossDeploymentHandler.class);
    
    /**
     * Stays null if startService could not create the proxy; every deploy path checks for that.
     */
    protected MainDeployerMBean mMainDeployer = null;
    
    private ObjectName mMainDeployerName;
    
    /**
     * Creates the proxy before calling super.startService; a creation failure is logged rather
     * than thrown, so the service still starts, but without a deployer.
     */
    protected void startService() throws Exception {
        try {
            mMainDeployer = (org.jboss.deployment.MainDeployerMBean) 
                            org.jboss.mx.util.MBeanProxyExt.create(org.jboss.deployment.MainDeployerMBean.class, mMainDeployerName); 
        }
        catch(Exception e) {
            CAT.log("jbossMainDeployerNotReady", e);
        }
        super.startService();
    }
    
    protected final MainDeployerMBean getMainDeployer() {
        return mMainDeployer;
    }
    
    public String getType() {
        return "JBoss Artifacts";
    }
    
    public javax.management.ObjectName getMainDeployerName() {
        return mMainDeployerName;
    }

    public void setMainDeployerName(javax.management.ObjectName name) {
        this.mMainDeployerName = name;
    }
    
    /**
     * Passes the URL straight to the main deployer; the component argument is not used.
     */
    protected void deployItem(Component component, URL itemUrl) throws org.jboss.deployment.DeploymentException {
        mMainDeployer.deploy(itemUrl);
    }
    
    protected void undeployItem(Component component, URL itemUrl) throws org.jboss.deployment.DeploymentException {
        mMainDeployer.undeploy(itemUrl);
    }
    
    protected synchronized Object deploy(Cartridge cartridge, Component component, File componentDir, Deployment deployment) 
        throws CartridgeDeploymentException 
    {
        boolean succeed = false;
        try {
        	if(mMainDeployer != null) {
        		ClassLoader loader = Thread.currentThread().getContextClassLoader();
        		CartridgeClassLoader ccl = null;
        		// Only a CartridgeClassLoader can take jars; with any other context loader, every
        		// file, jars included, goes to the main deployer.
        		if(loader instanceof CartridgeClassLoader){
        			ccl = (CartridgeClassLoader)loader;
        		}
        		
        		List<File> files = component.getDeployItemFiles(componentDir);
        		
				for (File itemFile : files) {
					// Case-insensitive match in the default locale, so "LIB.JAR" is treated as a
					// jar too.
					if(ccl != null && itemFile.getName().toLowerCase(Locale.getDefault()).endsWith(".jar")){
						ccl.addURL(itemFile.toURL());
					} else {
						mMainDeployer.deploy(itemFile.toURL());
					}
				}

        	} else {
        		CAT.log("cannotDeployMainDeployerNotReady", new Object[] {cartridge, component});
        	}
            
            // Set only after the whole loop, and also when the deployer is missing, so that case
            // is logged but not rolled back.
            succeed = true;
            return null;
        } catch (DeploymentException de) {
            throw new CartridgeDeploymentException(de.getMessage(), de);
        } catch (MalformedURLException e) {
            throw new CartridgeDeploymentException(e.getMessage(), e);
        } finally {
            // Any failure, including runtime exceptions, triggers an undeploy of all the
            // component's items, even ones not yet deployed. Errors from that revert are swallowed
            // so the original exception propagates.
            if (!succeed) {
                try {
                    this.undeploy(cartridge, component, componentDir, Deployment.SIMPLE_UNDEPLOY, null);
                } catch (Throwable t) {
                    // Ignore this exception, don't want to hide the original exception
                    CAT.ignoreException("Ignore exception when we revert what we did", t);
                }
            }
    	}
    }

    /**
     * Decides jar versus deployer item from the current thread's context loader, just as deploy
     * does, so it must run under the same kind of loader for the two to match.
     */
    protected synchronized void undeploy(Cartridge cartridge, Component component, File componentDir, Deployment deployment,
            Object handlerData) throws CartridgeDeploymentException {
        try {
        	if(mMainDeployer != null) {
        		ClassLoader loader = Thread.currentThread().getContextClassLoader();
        		CartridgeClassLoader ccl = null;
        		if(loader instanceof CartridgeClassLoader){
        			ccl = (CartridgeClassLoader)loader;
        		}
        		
        		List<File> files = component.getDeployItemFiles(componentDir);
				for (File itemFile : files) {
					if (!(ccl != null && itemFile.getName().toLowerCase(Locale.getDefault()).endsWith(".jar"))) {
						mMainDeployer.undeploy(itemFile.toURL());
					}
				}
        	}
            return;
        } catch (DeploymentException de) {
            throw new CartridgeDeploymentException(de.getMessage(), de);
        } catch (MalformedURLException e) {
            throw new CartridgeDeploymentException(e.getMessage(), e);
        }
    }
}
