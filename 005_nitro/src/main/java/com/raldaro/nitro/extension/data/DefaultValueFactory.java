package com.raldaro.nitro.extension.data;

/**
 * Creates standard default values for Attributes based on some external factor.
 */
public interface DefaultValueFactory {

}
