/*
 * Refers to another cartridge by name and version, together with its DependencyMatchType and a
 * description.
 */
package com.raldaro.nitro.service.sl.interfaces.cartridge;

import com.raldaro.nitro.service.cartridge.api.DependencyMatchType;

/**
 * Describes public interface for relationship object.
 */
public interface RelationshipSL {

    String getName();

    String getVersion();

    DependencyMatchType getMatch();

    String getDescription();

}
