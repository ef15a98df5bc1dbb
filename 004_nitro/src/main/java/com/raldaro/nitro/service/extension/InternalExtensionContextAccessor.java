package com.raldaro.nitro.service.extension;

/**
 * Marks a part of the server itself (not of a cartridge) that takes its extension context from
 * the service locator, handing itself as the customizer: it gets the server's extension registry.
 */
public interface InternalExtensionContextAccessor
{
}
