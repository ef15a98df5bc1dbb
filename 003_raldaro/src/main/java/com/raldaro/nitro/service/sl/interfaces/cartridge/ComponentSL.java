package com.raldaro.nitro.service.sl.interfaces.cartridge;

import java.util.List;

/**
 * Describes public interface for component object.
 */
public interface ComponentSL extends ComponentInfoSL {

    /**
     * Each ItemSL reports a size and whether it is a directory.
     */
    List<ItemSL> listItems();

}
