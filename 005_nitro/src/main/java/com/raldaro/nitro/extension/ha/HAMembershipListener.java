/*
 * Callbacks telling an implementer that this server was promoted to primary or demoted to backup.
 */
package com.raldaro.nitro.extension.ha;

public interface HAMembershipListener
{
    void promotedToPrimaryServer();

    void demotedToBackupServer();
}
