package com.raldaro.nitro.service.sl.interfaces.cartridge;

import com.raldaro.nitro.service.sl.interfaces.EntityInfo;

/**
 * Describes public interface for item object.
 */
public interface ItemSL extends EntityInfo {

    /**
     * A long, so sizes beyond the int range fit.
     */
    long getSize();

    boolean isDirectory();

}
