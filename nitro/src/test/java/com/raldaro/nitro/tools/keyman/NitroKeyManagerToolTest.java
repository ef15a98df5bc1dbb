package com.raldaro.nitro.tools.keyman;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.Collections;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.raldaro.nitro.keyman.NitroKeyManager;

/**
 * The key manager tool adds application keys to the key store of a folder and deletes one of them
 * again: the other stays and still reads back with its token.
 */
public class NitroKeyManagerToolTest
{
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void deletesAnAppKeyItAdded() throws Exception
    {
        String dir = mFolder.getRoot().getPath();
        NitroKeyManagerTool.main(new String[] {"-d", dir, "addappkey", "ldap", "bind secret", "pwd1"});
        NitroKeyManagerTool.main(new String[] {"-d", dir, "addappkey", "other", "other text", "pwd2"});
        assertEquals(java.util.Arrays.asList("appkey.ldap", "appkey.other"), aliases(dir));

        NitroKeyManagerTool.main(new String[] {"-d", dir, "delappkey", "ldap"});

        assertEquals(Collections.singletonList("appkey.other"), aliases(dir));
        NitroKeyManager km = NitroKeyManager.getInstance(dir);
        assertEquals("other text", km.getAppKey("other", km.getAppToken("other", "pwd2")));
    }

    /**
     * Locking the key store of another folder with a new master key leaves this folder's key
     * store readable with its own master key.
     */
    @Test
    public void changesTheMasterKeyOfAnotherKeyStoreOnly() throws Exception
    {
        String dir = mFolder.newFolder("own").getPath();
        String otherDir = mFolder.newFolder("other").getPath();
        NitroKeyManagerTool.main(new String[] {"-d", dir, "addappkey", "ldap", "bind secret", "pwd1"});
        NitroKeyManagerTool.main(new String[] {"-d", otherDir, "addappkey", "other", "other text", "pwd2"});
        Properties otherMaster = new Properties();
        InputStream in = new FileInputStream(new File(otherDir, "mstkey.properties"));
        otherMaster.load(in);
        in.close();

        NitroKeyManager km = NitroKeyManager.getInstance(dir);
        km.changeMasterKey(new File(otherDir, "server.keystore").getPath(), null,
                           otherMaster.getProperty("foglight.masterkey"), "new master key");

        assertEquals("bind secret", km.getAppKey("ldap", km.getAppToken("ldap", "pwd1")));
    }

    /** The entries of the key store, as keytool -list shows them. */
    private static java.util.List<String> aliases(String dir) throws Exception
    {
        Properties master = new Properties();
        InputStream in = new FileInputStream(new File(dir, "mstkey.properties"));
        master.load(in);
        in.close();
        KeyStore ks = KeyStore.getInstance("JCEKS");
        in = new FileInputStream(new File(dir, "server.keystore"));
        ks.load(in, master.getProperty("foglight.masterkey").toCharArray());
        in.close();
        java.util.List<String> aliases = Collections.list(ks.aliases());
        Collections.sort(aliases);
        return aliases;
    }
}
