package com.raldaro.nitro.service.sl.interfaces.cartridge;

/**
 * Describes public interface for dependency object.
 */
public interface DependencySL extends RelationshipSL {
}
