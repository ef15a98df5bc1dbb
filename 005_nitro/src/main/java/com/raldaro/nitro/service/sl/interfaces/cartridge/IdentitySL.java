/*
 * Identifies a cartridge by name, version, build id, creation date and author.
 */
package com.raldaro.nitro.service.sl.interfaces.cartridge;

import java.util.Date;

public interface IdentitySL {
    String getName();

    String getVersion();

    String getBuildId();

    Date getCreationDate();

    String getAuthor();
}
