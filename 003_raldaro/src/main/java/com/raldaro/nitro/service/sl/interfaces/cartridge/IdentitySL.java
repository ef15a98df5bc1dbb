/*
 * Identity of a cartridge: name, version, build id, creation date, author and its VersionName.
 */
package com.raldaro.nitro.service.sl.interfaces.cartridge;

import com.raldaro.nitro.service.cartridge.api.VersionName;

import java.util.Date;

public interface IdentitySL {

    String getName();

    String getVersion();

    String getBuildId();

    Date getCreationDate();

    String getAuthor();

    VersionName getVersionName();
}
