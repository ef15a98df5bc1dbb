package com.raldaro.nitro.api.cdt;

/**
 * Holds data added by transformers and tree transformers, allows it to be merged into canonical data
 */
public interface TransformedDataHolder {

}
