/*
 * Read-only view of a component, adding version, creation date, author and type to the shared
 * entity and domain information.
 */
package com.raldaro.nitro.service.sl.interfaces.cartridge;

import com.raldaro.nitro.service.sl.interfaces.DomainInfo;
import com.raldaro.nitro.service.sl.interfaces.EntityInfo;

import java.util.Date;

/**
 * Describes public interface for component object.
 */
public interface ComponentInfoSL extends EntityInfo, DomainInfo {

    String getVersion();

    Date getCreationDate();

    String getAuthor();

    String getType();

}
