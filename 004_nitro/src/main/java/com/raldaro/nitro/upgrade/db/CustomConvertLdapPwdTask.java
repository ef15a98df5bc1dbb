/*
 * Re-encrypts the stored LDAP bind credential of one fixed JAAS source row. It reads the bind DN,
 * credential and prefix, and derives the key-manager entry name from the DN. If that entry exists,
 * it recovers the key text using the stored credential as the token, encrypts it with the default
 * key, writes the result back and removes the old entry. When the DN or credential is empty, it
 * logs and changes nothing.
 */
package com.raldaro.nitro.upgrade.db;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.QuestHome;
import com.raldaro.nitro.keyman.NitroKeyManager;
import com.raldaro.nitro.service.util.JDBCHelper;
import com.raldaro.nitro.upgrade.UpgradeException;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;

public class CustomConvertLdapPwdTask extends DBUpgradeTask
{
    private static final LogCategory CAT = LogCategory.getInstance(CustomConvertLdapPwdTask.class);

    /**
     * Returns the trimmed text between the first '=' and the first ',', or up to the end when
     * there is no comma. For example, "cn=Bind User,ou=Svc" gives "Bind User". Returns null when
     * the DN has no '='.
     */
    public static String getUserCNFromDN(String dn)
    {
        if (dn == null)
        {
            return null;
        }
        String cn = null;
        int pos1 = dn.indexOf('=');
        int pos2 = dn.indexOf(',');
        if (pos1 == -1)
        {
            return null;
        }
        if (pos2 == -1)
        {
            pos2 = dn.length();
        }
        cn = dn.substring(pos1 + 1, pos2).trim();
        return cn;
    }

    /**
     * Key name is the prefix plus the CN with spaces turned into underscores and lowercased. For
     * example, prefix "p_" with "cn=Bind User,o=x" gives "p_bind_user". A DN without '=' yields a
     * null CN, and the resulting NullPointerException is rethrown as IllegalArgumentException.
     */
    public static String getBindKeyNameFromDN(String dn, String bindPwdPrefix)
    {
        if (dn == null)
        {
            return null;
        }
        try
        {
            String username = getUserCNFromDN(dn);
            return bindPwdPrefix + username.replace(' ', '_').toLowerCase(Locale.getDefault());
        }
        catch(NullPointerException npe)
        {
            throw new IllegalArgumentException("Invalid BindDN: " + dn , npe);
        }
    }


    @Override
    public void execute(DBUpgradeStepContext context) throws UpgradeException
    {
        // The key manager is opened on the config directory under QuestHome.
        File configDir = QuestHome.getFile("config");
        NitroKeyManager km = NitroKeyManager.getInstance(configDir.getAbsolutePath());

        Connection conn = context.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            stmt = conn.prepareStatement("select * from sec_jaas_ldap_config where jaassourceuuid = ?");
            stmt.setString(1, "3544adcb-9b5a-4f81-a347-8536d05c71ad");
            String bindUserDN = null;
            String bindCred = null;
            String bindPwdPrefix = null;
            rs = stmt.executeQuery();
            // If several rows match, the values from the last row are used.
            while (rs.next())
            {
                bindUserDN = rs.getString("bindUserDN");
                bindCred = rs.getString("bindCredential");
                bindPwdPrefix = rs.getString("bindPwdPrefix");
            }
            // These are closed here because stmt is reused for the update. The finally block then
            // cleans up only whatever stmt and rs last referred to.
            rs.close();
            stmt.close();

            if (bindUserDN == null || bindUserDN.length() == 0 || bindCred == null || bindCred.length() == 0)
            {
                CAT.log("bindInfoNotAvail");
                return;
            }

            // The anonymous bind marker is used as the key name itself rather than being parsed as
            // a DN.
            String keyName = bindUserDN.equals("__anonymous__") ? "__anonymous__" : getBindKeyNameFromDN(bindUserDN, bindPwdPrefix);
            String keyText = null;
            String encrypted;
            try
            {
                // If no key exists under this name, the row is left untouched and the task
                // completes without error.
                if (km.keyExists(keyName))
                {
                    keyText = km.getAppKey(keyName, bindCred);
                    encrypted = km.encryptPwdWithDefaultKey(keyText);
                    stmt = conn.prepareStatement("update sec_jaas_ldap_config set bindcredential = ? where jaassourceuuid = ?");
                    stmt.setString(1, encrypted);
                    stmt.setString(2, "3544adcb-9b5a-4f81-a347-8536d05c71ad");
                    stmt.executeUpdate();
                    // The old key entry is removed only after the update has executed. The commit
                    // happens later, in DBUpgradeStep.upgradeComplete.
                    km.removeAppKeyByToken(keyName, bindCred);
                }
            } catch (Exception e)
            {
                throw new UpgradeException(e);
            }
        } catch (SQLException e)
        {
            throw new UpgradeException(e);
        } finally
        {
            JDBCHelper.cleanUp(stmt, rs);
        }
    }
}
