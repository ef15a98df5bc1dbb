/*
 * Narrows a deployment failure to one named item inside one component of a cartridge. It keeps the
 * component and item name so callers can point at the exact item that failed.
 */
package com.raldaro.nitro.service.sl.interfaces.cartridge;

public class CartridgeItemDeploymentException extends CartridgeDeploymentException {
    private final IdentitySL componentId;
    private final String itemName;
    private static final long serialVersionUID = 1L;

    public CartridgeItemDeploymentException(IdentitySL cartridgeId, IdentitySL componentId, String itemName,
            String message, Throwable t) {
        super(cartridgeId, message, t);
        // The component is required: with assertions enabled a null component fails here,
        // otherwise it is stored as given.
        assert componentId != null;
        this.componentId = componentId;
        this.itemName = itemName;
    }

    public CartridgeItemDeploymentException(IdentitySL cartridgeId, IdentitySL componentId, String itemName,
            String message) {
        super(cartridgeId, message);
        assert componentId != null;
        this.componentId = componentId;
        this.itemName = itemName;
    }

    public IdentitySL getComponentId() {
        return componentId;
    }

    public String getItemName() {
        return itemName;
    }
}
