package com.raldaro.nitro.service.cartridge.api;

/**
 * Component list or collection.
 */
public class ComponentList extends IdentityList<Component> {

}
