/*
 * Read-only description of a component, built on EntityInfo: version, creation date, author and
 * type.
 */
package com.raldaro.nitro.service.sl.interfaces.cartridge;

import com.raldaro.nitro.service.sl.interfaces.EntityInfo;

import java.util.Date;

public interface ComponentInfoSL extends EntityInfo
{
    String getVersion();

    Date getCreationDate();

    String getAuthor();

    String getType();
}
