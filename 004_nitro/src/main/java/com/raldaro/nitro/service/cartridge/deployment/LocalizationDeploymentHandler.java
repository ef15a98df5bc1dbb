/*
 * Registers a component's item files with the localization service as absolute paths, and
 * unregisters them on undeploy. The key is the value of the component's "cartridge" attribute plus
 * a resource name, which defaults to the component's name when there is no "resource" attribute.
 * No handler data is kept, so undeploy must work out the same key again from the component.
 */
package com.raldaro.nitro.service.cartridge.deployment;

import com.raldaro.nitro.service.cartridge.api.Cartridge;
import com.raldaro.nitro.service.cartridge.api.CartridgeDeploymentException;
import com.raldaro.nitro.service.cartridge.api.Component;
import com.raldaro.nitro.service.cartridge.api.Deployment;
import com.raldaro.nitro.service.cartridge.api.Item;
import com.raldaro.nitro.service.localization.LocalizationServiceMBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalizationDeploymentHandler extends TransientSubDeploymentHandler implements LocalizationDeploymentHandlerMBean {
    public static final String ORIGINAL_CARTRIDGE = "originalcartridge";
    
    private LocalizationServiceMBean mLocalizationService;
    
    public void setLocalizationService(LocalizationServiceMBean localizationService) {
        mLocalizationService = localizationService;
    }
    
    public String getType() {
        return "Localization";
    }

    /**
     * Paths keep item order; for example, item "msgs.properties" under componentDir "/d" becomes
     * "/d/msgs.properties". The "basename" attribute is passed on as is.
     */
    protected Object deploy(Cartridge cartridge, Component component, File componentDir, Deployment deployment) throws CartridgeDeploymentException  {
        List<Item> itemList = component.getItems();
        List<String> filePaths = new ArrayList<String>(itemList.size());
        for (Item item : itemList) {
            String itemName = item.getName();
            File itemFile = new File(componentDir, itemName);
            filePaths.add(itemFile.getAbsolutePath());
        }
        String resource = component.getSingleAttribute("resource");
        if ( resource == null ) {
            resource = component.getIdentity().getName();
        }
        mLocalizationService.registerResource(component.getSingleAttribute("cartridge"), resource, filePaths, component.getSingleAttribute("basename"));
        return null;
    }

    /**
     * Works out the resource name by the same rule as deploy; the attributes must be unchanged so
     * the key matches the one that was registered.
     */
    protected void undeploy(Cartridge cartridge, Component component, File componentDir, Deployment deployment, Object handlerData) throws CartridgeDeploymentException{
        String resource = component.getSingleAttribute("resource");
        if ( resource == null ) {
            resource = component.getIdentity().getName();
        }
        mLocalizationService.unregisterResource(component.getSingleAttribute("cartridge"), resource);
    }
}
