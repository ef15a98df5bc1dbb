/*
 * Command-line front end for NitroKeyManager: it picks a keystore directory, reads one command
 * name and its positional arguments, and calls the matching key manager operation. Each branch
 * checks the argument count, opens the manager for the chosen directory, and prints any token or
 * encrypted value returned. On an exception it logs at debug level, prints the exception's text
 * and exits with -1. An unrecognized command name matches no branch, and the tool returns without
 * output.
 */
package com.raldaro.nitro.tools.keyman;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.tools.annotation.FindbugsSuppressWarnings;
import com.raldaro.nitro.keyman.NitroKeyManager;

public class NitroKeyManagerTool
{
    private static final LogCategory CAT = LogCategory.getInstance(NitroKeyManagerTool.class);

    public static final String       DEF_KEYSTORE_NAME   = "server";
    public static final String       DEF_KEYSTORE_TYPE   = "JCEKS";
    public static final String       DEF_KEYSTORE_EXT    = ".keystore";
    public static final String       DEF_PWDFILE_NAME    = "mstkey.properties";
    public static final String       DEF_MASTERKEY_NAME  = "foglight.masterkey";

    // Secure db password prefix
    public static final String       SEC_DB_PWD_PREFIX   = "dbpwd.";

    @FindbugsSuppressWarnings(value = "QSFT_MAIN_METHOD", justification = "NitroKeyManagerTool is a command line tool")
    public static void main(String args[])
    {
        // With no arguments, only the usage text is printed and the exit status is 0.
        if (args.length == 0)
        {
            printUsage();
            System.exit(0);
        }

        parseCmdLine(args);
    }

    private static void parseCmdLine(String args[])
    {
        // The default directory comes from an environment variable; "-d dir" as the first two
        // arguments overrides it and moves the command to index 2, otherwise the command is
        // args[0].
        String ksDir = getDefKeyStoreDir();
        int cmdArgIndex;

        if (args[0].equals("-d"))
        {
            ksDir = args[1];
            cmdArgIndex = 2;
        }
        else
        {
            cmdArgIndex = 0;
        }

        // With no environment default and no -d there is no keystore to open, so the tool stops
        // here.
        if (ksDir == null)
        {
            System.out.println("KeyStore directory unknown.");
            System.exit(-1);
        }

        String cmd = args[cmdArgIndex];

        if (cmd.equals("chmstkey"))
        {
            // Each check ensures that the last argument index the command reads exists, e.g. "-d
            // dir chmstkey a b" gives cmdArgIndex 2, reads up to index 4 and needs length 5 or
            // more.
            if ((cmdArgIndex + 2) >= args.length)
            {
                System.out.println("Command argument missing.");
                System.exit(-1);
            }

            String oldkey = args[cmdArgIndex + 1];
            String newkey = args[cmdArgIndex + 2];

            NitroKeyManager km = NitroKeyManager.getInstance(ksDir);
            try
            {
                km.changeMasterKey(null, null, oldkey, newkey);
            }
            catch (Exception e)
            {
                // The full stack trace goes only to the debug log; the console shows just the
                // exception's string form.
                CAT.debug("Exception", e);
                System.out.println(String.valueOf(e));
                System.exit(-1);
            }
        }
        else if (cmd.equals("addappkey"))
        {
            // Needs three arguments after the command, that is at least cmdArgIndex + 4 entries.
            if ((cmdArgIndex + 3) >= args.length)
            {
                System.out.println("Command argument missing.");
                System.exit(-1);
            }

            String keyname = args[cmdArgIndex + 1];
            String keytext = args[cmdArgIndex + 2];
            String keypwd  = args[cmdArgIndex + 3];

            NitroKeyManager km = NitroKeyManager.getInstance(ksDir);
            try
            {
                String keyToken = km.addAppKey(keyname, keytext, keypwd);
                System.out.println("KeyToken: " + keyToken);
            }
            catch (Exception e)
            {
                CAT.debug("Exception", e);
                System.out.println(String.valueOf(e));
                System.exit(-1);
            }
        }
        else if (cmd.equals("delappkey"))
        {
            // Needs only the key name after the command, so one following argument is enough.
            if ((cmdArgIndex + 1) >= args.length)
            {
                System.out.println("Command argument missing.");
                System.exit(-1);
            }
            String keyname = args[cmdArgIndex + 1];
            NitroKeyManager km = NitroKeyManager.getInstance(ksDir);
            try
            {
                // The key manager's fixed delete token: the key's password is not needed.
                km.deleteAppKey(keyname, "__9c17a17248cd017a54627262261703374e67b96a__");
            }
            catch (Exception e)
            {
                CAT.debug("Exception", e);
                System.out.println(String.valueOf(e));
                System.exit(-1);
            }
        }
        else if (cmd.equals("encpwd"))
        {
            if ((cmdArgIndex + 2) >= args.length)
            {
                System.out.println("Command argument missing.");
                System.exit(-1);
            }
            String password = args[cmdArgIndex + 1];
            String keyname = args[cmdArgIndex + 2];
            NitroKeyManager km = NitroKeyManager.getInstance(ksDir);
            try
            {
                String encrypted = km.encryptPwdWithKey(password, keyname);
                System.out.println("Encrypted Password: " + encrypted);
            }
            catch (Exception e)
            {
                CAT.debug("Exception", e);
                System.out.println(String.valueOf(e));
                System.exit(-1);
            }
        }
        else if (cmd.equals("getapptkn"))
        {
            if ((cmdArgIndex + 2) >= args.length)
            {
                System.out.println("Command argument missing.");
                System.exit(-1);
            }

            String keyname = args[cmdArgIndex + 1];
            String keypwd  = args[cmdArgIndex + 2];

            NitroKeyManager km = NitroKeyManager.getInstance(ksDir);
            try
            {
                // The key name and its password are passed as given, and the token the manager
                // returns is printed.
                String keyToken = km.getAppToken(keyname, keypwd);
                System.out.println("KeyToken: " + keyToken);
            }
            catch (Exception e)
            {
                CAT.debug("Exception", e);
                System.out.println(String.valueOf(e));
                System.exit(-1);
            }
        }
    }
    
    private static String getDefKeyStoreDir()
    {
        // Example: with the variable set to "/opt/app" the default is "/opt/app/config"; when it
        // is unset, null is returned and the caller handles it.
        String fglRoot = System.getenv("FOGLIGHT_HOME");
        if (fglRoot != null)
        {
            return fglRoot + "/config";
        }

        return null;
    }

    private static void printUsage()
    {
        // Lists each command's positional arguments in the order parseCmdLine reads them.
        String usage = "Usage: keyman [-d keystoredir] command arguments\n\n" +
                       "Command can be one of the following\n" +
                       "    chmstkey oldkey newkey\n" +
                       "    getapptkn keyname keypwd\n" +
                       "    addappkey keyname keytext keypwd\n" +
                       "    encpwd pwdstr keyname\n" +
                       "    delappkey keyname\n";
        System.out.println(usage);
    }
}
