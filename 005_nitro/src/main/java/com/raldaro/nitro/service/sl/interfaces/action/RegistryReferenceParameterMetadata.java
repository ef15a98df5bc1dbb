/*
 * Adds no methods to ParameterMetadata, so only its type sets it apart.
 */
package com.raldaro.nitro.service.sl.interfaces.action;

public interface RegistryReferenceParameterMetadata extends ParameterMetadata {

}
