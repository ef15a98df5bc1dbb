/*
 * Extends the cdt TransformedDataHolder so that the cdt TreeDataTransform behind the held data can
 * also be reached.
 */
package com.raldaro.nitro.service.agent.spi;

import com.raldaro.nitro.api.cdt.TransformedDataHolder;

public interface DataHolder extends TransformedDataHolder {

    @SuppressWarnings("unused")
    com.raldaro.nitro.api.cdt.TreeDataTransform getTreeDataTransform();
}
