/*
 * Loads a component's jar items and creates the extension beans named in its "instantiate_class"
 * attribute. When the context loader is a CartridgeClassLoader, jars are added to it and it loads
 * the classes. Otherwise each jar is deployed through the JBoss main deployer, and classes load
 * from that deployment's class loader. Each bean receives whichever of service locator, extension
 * context, broadcaster and MBean server it asks for, and lifecycle beans are then enabled and
 * started. The beans are collected in a DeployedComponentContext, which deploy returns as handler
 * data. undeploy stops and disables the beans, destroys the context and undeploys the jars again.
 * startService must run first so the MBean server and deployer are resolved.
 */
package com.raldaro.nitro.service.cartridge.deployment;

import com.raldaro.nitro.extension.ExtensionBroadcasterAware;
import com.raldaro.nitro.extension.ExtensionContextAware;
import com.raldaro.nitro.extension.jmx.MBeanServerAware;
import com.raldaro.nitro.service.cartridge.api.Cartridge;
import com.raldaro.nitro.service.cartridge.api.CartridgeClassLoader;
import com.raldaro.nitro.service.cartridge.api.CartridgeDeploymentException;
import com.raldaro.nitro.service.cartridge.api.Component;
import com.raldaro.nitro.service.cartridge.api.DeployedComponentContext;
import com.raldaro.nitro.service.cartridge.api.Deployment;
import com.raldaro.nitro.service.cartridge.api.Item;
import com.raldaro.nitro.service.extension.FoglightExtensionRegistry;
import com.raldaro.nitro.service.sl.ServiceLocatorFactory;
import com.raldaro.nitro.service.sl.interfaces.ServiceLocatorAware;
import com.raldaro.nitro.service.sl.interfaces.lifecycle.LifecycleAware;
import com.raldaro.nitro.service.sl.interfaces.lifecycle.UpgradeLifecycleAware;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;

import org.jboss.deployment.MainDeployerMBean;

public class JarDeploymentHandler extends CopyOnDeploySubDeploymentHandler implements JarDeploymentHandlerMBean {
    /**
     * Supplies the cartridge context only when the context loader is not a CartridgeClassLoader.
     */
    private FoglightExtensionRegistry mExtensionRegistry;

    /**
     * Resolved in startService, then handed through the cartridge context to MBeanServerAware
     * beans.
     */
    private MBeanServer mMBeanServer;

    /**
     * The JF logger to use.
     */
    private final static com.raldaro.common.log.LogCategory CAT = com.raldaro.common.log.LogCategory
            .getInstance(JarDeploymentHandler.class);

    public void setExtensionRegistry(FoglightExtensionRegistry extensionRegistry) {
        this.mExtensionRegistry = extensionRegistry;
    }

    /**
     * Null when the proxy could not be created; jars then cannot be deployed unless a cartridge
     * loader is current.
     */
    private MainDeployerMBean mMainDeployer = null;

    private javax.management.ObjectName mMainDeployerName;

    public javax.management.ObjectName getMainDeployerName() {
        return mMainDeployerName;
    }

    public void setMainDeployerName(javax.management.ObjectName name) {
        this.mMainDeployerName = name;
    }
    
    /**
     * Runs super.startService first. If the JBoss lookup throws or returns null, it falls back to
     * the first server known to MBeanServerFactory, and get(0) throws when there is none.
     */
    @Override
    protected void startService() throws Exception {
        super.startService();

        mMBeanServer = null;

        try {
            mMBeanServer = org.jboss.mx.util.MBeanServerLocator.locateJBoss();
        } catch (Exception e) {
            CAT.ignoreException("Cannot find JBoss MBeanServer, presumably we are running in standalone mode", e);
        }

        if (mMBeanServer == null) {
            mMBeanServer = MBeanServerFactory.findMBeanServer(null).get(0);
        }

        try {
            // Failure is logged and ignored, leaving mMainDeployer null.
            mMainDeployer = (org.jboss.deployment.MainDeployerMBean) org.jboss.mx.util.MBeanProxyExt.create(
                    org.jboss.deployment.MainDeployerMBean.class, mMainDeployerName);
        } catch (Exception e) {
            CAT.ignoreException("Cannot find JBoss MBeanServer, presumably we are running in standalone mode", e);
        }
    }

    public String getType() {
        return "Jar";
    }

    protected Object deploy(Cartridge cartridge, Component component, File componentDir, Deployment deployment) throws CartridgeDeploymentException {
        File itemFile = null;
        DeployedComponentContext context = null;
        // Records only URLs handed to the main deployer, so the failure path can undeploy exactly
        // those.
        List<URL> deployedURLs = new ArrayList<URL>();
        try {
            // Typed Object because it is later reassigned to a deployment's class loader, which
            // Class.forName then uses.
            java.lang.Object contextClassLoader = Thread.currentThread().getContextClassLoader();
            CartridgeClassLoader siLoader = null;

            if (contextClassLoader instanceof CartridgeClassLoader) {
                siLoader = (CartridgeClassLoader) contextClassLoader;

                // The context comes from the cartridge loader when one is current, otherwise from
                // the extension registry by cartridge id.
                context = new DeployedComponentContext(siLoader.getCartridgeContext());
            } else {
                context = new DeployedComponentContext(mExtensionRegistry.getCartridgeContext(cartridge.getId()));
            }

            List<Item> itemList = component.getItems();

            for (Item item : itemList) {
                String itemName = item.getName();
                itemFile = new File(componentDir, itemName);

                // Plain files are always processed; directories only when their name ends in
                // ".jar" in any case.
                if (itemFile.isDirectory() && !itemFile.getName().toLowerCase(Locale.getDefault()).endsWith(".jar")) {
                    continue;
                }

                if (siLoader != null) {
                    // Jars of a component with "public_interface" are also registered as public
                    // jars before being added normally.
                    if (component.hasAttribute("public_interface")) {
                        siLoader.addPublicJarURL(itemFile.toURI().toURL());
                    }

                    siLoader.addURL(itemFile.toURI().toURL());
                } else if (mMainDeployer != null) {
                    java.net.URL url = itemFile.toURL();
                    mMainDeployer.deploy(url);
                    org.jboss.deployment.DeploymentInfo di = mMainDeployer.getDeployment(url);
                    // With several jars, the loader of the last one deployed is the one used for
                    // instantiation below.
                    contextClassLoader = di.ucl;
                    deployedURLs.add(url);
                } else {
                    // The item is skipped with an error log and deploy continues; classes then
                    // load through the original context loader.
                    CAT.errorUnexpected("Cannot deploy " + itemFile + ", because JBoss main deployer is not ready.");
                }
            }

            String[] extensionClasses = component.getAttribute("instantiate_class");

            for (String extClass : extensionClasses) {
                // Passing true runs static initializers. Classes are instantiated in attribute
                // order, and newInstance needs an accessible no-argument constructor.
                Class<?> clazz = Class.forName(extClass, true, (ClassLoader) contextClassLoader);
                Object bean = clazz.newInstance();

                if (bean instanceof ServiceLocatorAware) {
                    ((ServiceLocatorAware) bean).setServiceLocator(ServiceLocatorFactory.getLocator());
                }

                if (bean instanceof ExtensionBroadcasterAware) {
                    ((ExtensionBroadcasterAware) bean).setExtensionBroadcaster(context.getCartridgeContext());
                }

                if (bean instanceof ExtensionContextAware) {
                    ((ExtensionContextAware) bean).setExtensionContext(context.getCartridgeContext());
                }

                if (bean instanceof MBeanServerAware) {
                    ((MBeanServerAware) bean).setMBeanServer(context.getCartridgeContext().getMBeanServer(mMBeanServer));
                }

                // Enable only runs for non-transient deployments, but start always runs.
                if (bean instanceof LifecycleAware) {
                    /*
                     * Enable only for non-transient deployments. This is consistent with undeploy, which
                     * disables only for non-transient deployments too.
                     */
                    if (!deployment.isTransient()) {
                        ((LifecycleAware) bean).enable();
                    }

                    ((LifecycleAware) bean).start();
                }

                // A bean is recorded only after all the injection and start steps above succeed.
                context.addExtensionBean(bean);
            }

            return context;
        } catch (Throwable t) {
            if (context != null) {
                context.destroy();
            }

            for (java.net.URL url : deployedURLs) {
                assert mMainDeployer != null; // Cannot be null, since no URL can be added
                                              // unless mMainDeployer is not null.

                try {
                    mMainDeployer.undeploy(url);
                } catch (org.jboss.deployment.DeploymentException e) {
                    CAT.log("failToUndeployWithJBoss", url.toString(), e);
                }
            }

            throw new CartridgeDeploymentException(t);
        }
    }

    /**
     * handlerData is the context returned by deploy and may be null. Each lifecycle bean is
     * stopped; for non-transient deployments it is then disabled, or disabledForUpgrade on an
     * upgrade undeploy if it supports that. A failing bean is logged and the remaining beans are
     * still handled.
     */
    protected void undeploy(Cartridge cartridge, Component component, File componentDir, Deployment deployment, Object handlerData)
            throws CartridgeDeploymentException {
        DeployedComponentContext context = (DeployedComponentContext) handlerData;

        try {
            if (context != null) {
                Collection<Object> beans = context.getExtenstionBeans();

                for (Object bean : beans) {
                    try {
                        if (bean instanceof LifecycleAware) {
                            ((LifecycleAware) bean).stop();
                            
                            if (!deployment.isTransient()) {
                                if (deployment.isUpgradeUndeploy() && bean instanceof UpgradeLifecycleAware) {
                                    ((UpgradeLifecycleAware) bean).disableForUpgrade();
                                } else {
                                    ((LifecycleAware) bean).disable();
                                }
                            }
                        }
                    }

                    // We should continue undeploying, despite any bad behavior of extension bean
                    catch (Throwable t) {
                        CAT.log("errorUndeployExtensionBean", new Object[] { bean, component }, t);
                    }
                }

                context.destroy();
            }
        } finally {
            // Runs even if bean handling or context.destroy throws. It undeploys jars through the
            // main deployer only when no cartridge loader is current, the same condition under
            // which deploy used the deployer.
            java.lang.Object loader = Thread.currentThread().getContextClassLoader();

            if (!(loader instanceof CartridgeClassLoader) && (mMainDeployer != null)) {
                List<Item> itemList = component.getItems();

                for (Item item : itemList) {
                    String itemName = item.getName();
                    File itemFile = new File(componentDir, itemName);

                    // Applies the same directory skip rule as deploy, so the same set of items is
                    // undeployed.
                    if (itemFile.isDirectory() && !itemFile.getName().toLowerCase(Locale.getDefault()).endsWith(".jar")) {
                        continue;
                    }

                    try {
                        mMainDeployer.undeploy(itemFile.toURL());
                    } catch (Throwable t) {
                        CAT.log("failToUndeployWithJBoss", itemFile.toString(), t);
                    }
                }
            }
        }
    }

    // Returns the handler data of the deployed component matching the given one, or null if none is deployed
    private DeployedComponentContext findDeployedComponentContext(Cartridge cartridge, Component component, File componentDir)
            throws CartridgeDeploymentException {
        // Matching uses equals against a freshly built info, so the fields equals compares decide
        // what counts as the same component.
        CartridgeComponentDeploymentInfo info = newComponentDeploymentInfo(cartridge, component, componentDir);
        for (CartridgeComponentDeploymentInfo deployedInfo : getAllDeployedComponents()) {
            if (deployedInfo.equals(info)) {
                return (DeployedComponentContext) deployedInfo.getHandlerData();
            }
        }

        return null;
    }
}
