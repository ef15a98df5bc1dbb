package com.raldaro.nitro.tools.ant.cartridge;

import com.raldaro.nitro.service.cartridge.api.DeploymentType;
import com.raldaro.nitro.service.cartridge.api.Item;

import java.util.List;

/**
 * A generic component that may be of any component type.
 *
 */
public class GeneralComponentAnt extends AbstractMultiFileComponentAnt {

	/**
	 * The component type from the control palette
	 */
    protected String type;
    /**
     * The name of the item on which this component is deployed
     **/
    protected String deploymentItem;
    /**
     * The method used to deploy this component when installed.
     */
    protected DeploymentType deployType;

    public GeneralComponentAnt() {
	}

	/**
	 * Get the palette name for this component, from the type att
	 */
    public String getType() {
		return type;
	}
    
    /**
     * Set the palette name for this component; required
     * @param type the palette name
     */
    public void setType(String type) {
		this.type = type;
	}

    /**
     * @return the deploymentItem
     */
    public Item getDeploymentItem() {
        // Looked up by exact name among the current items; null if no name is set or no item
        // matches.
        if (deploymentItem == null) {
            return null;
        }
        List<Item> list = listItems();
        for (Item item : list) {
            if (item.getName().equals(deploymentItem)) {
                return item;
            }
        }
        return null;
    }
    
    /**
     * @param deploymentItem the deploymentItem to set
     */
    public void setDeploymentItem(String deploymentItem) {
        this.deploymentItem = deploymentItem;
    }
    
    /**
     * @param deployType the deployType to set
     */
    public void setDeployType(String deployType) {
        // The value must match a DeploymentType constant exactly; anything else throws
        // IllegalArgumentException while Ant sets the attribute.
        this.deployType = DeploymentType.valueOf(deployType);
    }
}
