/*
 * Specializes the extension handler for adapter extension configs: binding files are parsed with
 * the JiBX binding "adapter_extension_config" into an Adapter, and consumers register per adapter
 * type. Two consumer kinds are supported, each with its own shared, stateless callback: plain
 * consumers receive only the deploy flag, and upgradable ones also receive isForUpgrade.
 */
package com.raldaro.nitro.service.cartridge.deployment;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.cartridge.api.FederateDeployType;
import com.raldaro.nitro.service.cartridge.api.ext.Adapter;
import com.raldaro.nitro.service.cartridge.api.ext.AdapterExtensionConsumer;
import com.raldaro.nitro.service.cartridge.api.ext.UpgradableAdapterExtensionConsumer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import org.jibx.runtime.BindingDirectory;
import org.jibx.runtime.IBindingFactory;
import org.jibx.runtime.IUnmarshallingContext;

public class AdapterExtensionDeploymentHandler extends AbstractExtensionDeploymentHandler 
    implements AdapterExtensionDeploymentHandlerMBean
{
    private static final LogCategory  CAT = LogCategory.getInstance(AdapterExtensionDeploymentHandler.class);

    /**
     * Shared by all plain consumers; isForUpgrade is logged but not passed on, so these consumers
     * see an upgrade's undeploy as an ordinary one.
     */
    private static final DeploymentMethod<AdapterExtensionConsumer> EXTENSION_CONSUMER_METHOD = new DeploymentMethod<AdapterExtensionConsumer>() {
        @Override
        public void applyConfig(AdapterExtensionConsumer component, String bindingType, File configFile, String bindingName, boolean deploy, boolean isForUpgrade) {
            CAT.debug("applyConfig: "+deploy+" "+isForUpgrade+" "+component+": "+bindingType+" "+bindingName+" "+configFile);
            component.applyExtensionConfig(bindingType, configFile, bindingName, deploy);
        }        
    };
    
    /**
     * Passes isForUpgrade through, so upgradable consumers can tell an upgrade's undeploy from a
     * final one.
     */
    private static final DeploymentMethod<UpgradableAdapterExtensionConsumer> UPGRADABLE_METHOD = new DeploymentMethod<UpgradableAdapterExtensionConsumer>() {
        @Override
        public void applyConfig(UpgradableAdapterExtensionConsumer component, String bindingType, File configFile, String bindingName, boolean deploy, boolean isForUpgrade) {
            CAT.debug("applyConfig2: "+deploy+" "+isForUpgrade+" "+component+": "+bindingType+" "+bindingName+" "+configFile);
            component.applyExtensionConfig(bindingType, configFile, bindingName, deploy, isForUpgrade);
        }
        
    };


    public String getType()
    {
       return "Adapter Extension Config";
    }

    @Override
    protected Adapter loadBindings(URL bindingsFile) throws Exception
    {
        return load(bindingsFile);        
    }
    
    public FederateDeployType getDefaultFederateDeployType()
    {
       return FederateDeployType.NON_FEDERATE_ONLY_DEPLOY;
    }

    /**
     * Registration replays every already deployed Adapter of this type to the component at once;
     * the overload the caller's static type selects decides which callback it gets.
     */
    public void addConfigurableComponent(String adapterType, AdapterExtensionConsumer component)
    {
        addComponent(adapterType, component, EXTENSION_CONSUMER_METHOD);
        
    }

    /**
     * Removal goes by identity through the shared removeComponent, and no undeploy calls are sent
     * to the component.
     */
    public void removeConfigurableComponent(AdapterExtensionConsumer component)
    {
        removeComponent(component);
        
    }
    
    public void addConfigurableComponent(String adapterType, UpgradableAdapterExtensionConsumer component)
    {
        addComponent(adapterType, component, UPGRADABLE_METHOD);
        
    }
    
    public void removeConfigurableComponent(UpgradableAdapterExtensionConsumer component)
    {
        removeComponent(component);
        
    }
    
    /**
     * Public and static so a binding file can be parsed outside deployment; the stream is closed
     * in finally even when unmarshalling fails, and the null encoding leaves detection to the
     * parser.
     */
    public static Adapter load(URL bindingsFile) throws Exception 
    {
        IBindingFactory factory = BindingDirectory.getFactory("adapter_extension_config", Adapter.class);
        IUnmarshallingContext uctx = factory.createUnmarshallingContext();
        InputStream is = bindingsFile.openStream();
        try {
            return (Adapter) uctx.unmarshalDocument(is, null);        
        } finally {
            is.close();
        }
    }

}
