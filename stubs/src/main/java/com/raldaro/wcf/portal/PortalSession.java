// Stand-in for the portal framework that hosts the admin console (the web console framework,
// com.raldaro.wcf, not in the tree): the portal's session of one browser session. Once the user is
// signed in to the portal, the session holds the user's settings, kept in the portal's settings
// folder (wcf/settings under the server data directory) as <user>.properties.
package com.raldaro.wcf.portal;

import com.raldaro.wcf.core.settings.CustomSettings;

import java.io.File;
import java.io.IOException;

public class PortalSession
{
    private CustomSettings mUserSettings;

    public boolean isUserAuthenticated()
    {
        return mUserSettings != null;
    }

    /** The settings of the signed-in user, null while no user is signed in. */
    public CustomSettings getUserSettings()
    {
        return mUserSettings;
    }

    /** Signs the user in to this session and reads the user's settings. */
    public void signIn(String userName) throws IOException
    {
        File folder = new File(System.getProperty("jboss.server.data.dir", "."), "wcf/settings");
        if (!folder.isDirectory() && !folder.mkdirs())
            throw new IOException("Cannot create " + folder);
        mUserSettings = new CustomSettings(new File(folder, userName + ".properties"));
    }
}
