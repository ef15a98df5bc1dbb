package com.raldaro.nitro.service.deployer;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.keyman.NitroKeyManager;
import com.raldaro.nitro.service.NitrogenService;

import java.util.HashMap;
import java.util.Map;

import javax.management.ObjectName;

public class NitroDynDataSourceDeployer extends NitrogenService implements NitroDynDataSourceDeployerMBean
{
    private static final LogCategory CAT = LogCategory.getInstance(NitroDynDataSourceDeployer.class);

    protected String mDBDialect;
    protected ObjectName mMainDeployerName;
    protected String mConfigPathURL;
    protected Map<String, String> mDBTypeToDSFileMap = new HashMap<String, String>(4);
    protected Map<String, String> mDBTypeToSecureDSFileMap = new HashMap<String, String>(4);
    /**
     * we want to decode jdbc password
     * @throws Exception
     */
    protected void decodeCredential() throws Exception {
    	CAT.debug("deciphering and setting the database password");
    	
    	// A missing property makes the startsWith call below throw, aborting service start.
    	String credential = System.getProperty("foglight.database.password");

    	// The key store is looked up under the server home config directory.
    	String ksDir = System.getProperty("jboss.home.dir") + "/config";
    	NitroKeyManager keyMan = NitroKeyManager.getInstance(ksDir);
    	
    	String decrypted = null;
    	// Only values starting with q and of odd length are treated as encrypted; any other value
    	// is left in place as a plain password.
    	if(credential.startsWith("q") && credential.length() % 2 == 1) {
        	 //encrypted password will start with q
        	 //and encrypted prefix pattern is q $string with length % 2 == 1
        	
    		try {
    			decrypted = keyMan.decryptPwdWithDefaultKey(credential);
    			// Overwrites the system property so later data source deployment reads the clear
    			// text value.
    			System.setProperty("foglight.database.password", decrypted);
    			CAT.debug("Decoded crendential: ********");
        	}
        	catch (Exception ex) {
        		//just pass through and still allow the password to be an unencrypted password
        		CAT.debug("Failed to decrypt the database password stored in foglight config file", ex);
        		// On failure the original value is restored, letting a plain password that happens
        		// to match the pattern still work.
        		CAT.log("badDbPwd");
        		System.setProperty("foglight.database.password", credential);			
        	}
    	}
    }

    /**********************************************************************************************************************
     * To support multiple mechanisms coming in, split out on type of JDBC dialect,
     * work out XML file to deploy for which to use, decrypt password if necessary.
     * 
     */
    @Override
    protected void startService() throws Exception
    {
        // Dialect maps are filled in createService, which runs before this, so lookups below see
        // them.
        super.startService();

        //work out xml file according to the JDBC dialect - USED to deploy
        mConfigPathURL = System.getProperty("jboss.server.config.url");
        mDBDialect = System.getProperty("foglight.hibernate.dialect");

        // Throws if jboss.server.name is unset; unit test servers always use the Derby file
        // regardless of dialect.
        if(System.getProperty("jboss.server.name").equals("unit_test"))
        {
            mConfigPathURL += "derby-ds.xml";
        }
        else
        {
            //check on to see if we have secure database connections turned on.
            boolean secureDbConn = Boolean.getBoolean("foglight.database.secureconn");
            // Secure files exist only for some dialects, so secure mode falls back to the plain
            // file when none is mapped.
            if(secureDbConn && mDBTypeToSecureDSFileMap.containsKey(mDBDialect))
            {
                mConfigPathURL += mDBTypeToSecureDSFileMap.get(mDBDialect);
            }
            else
            {
                // An unmapped dialect appends the string null to the URL.
                mConfigPathURL += mDBTypeToDSFileMap.get(mDBDialect);
            }

        }

        //decrypt credential
        decodeCredential();

        CAT.debug("deploying dynamic data source: " + mConfigPathURL);
        getServer().invoke(mMainDeployerName, "deploy", new Object[] { mConfigPathURL }, new String[] { String.class.getName() });
    }

    @Override
    protected void stopService() throws Exception
    {
        CAT.debug("undeploying dynamic data source: " + mConfigPathURL);
        // Undeploys the same URL computed at start, so it depends on startService having set it.
        getServer().invoke(mMainDeployerName, "undeploy", new Object[] { mConfigPathURL }, new String[] { String.class.getName() });

        super.stopService();
    }

    @Override
    protected void createService() throws Exception
    {
        super.createService();
        
        // Cleared so a repeated create does not keep stale entries.
        mDBTypeToDSFileMap.clear();
        mDBTypeToDSFileMap.put("com.raldaro.nitro.hibernate.MySQLDialect", "mysql-ds.xml");
        mDBTypeToDSFileMap.put("com.raldaro.nitro.hibernate.OracleDialect", "oracle-ds.xml");
        mDBTypeToDSFileMap.put("com.raldaro.nitro.hibernate.SQLServerUnicodeDialect", "sqlsvr-ds.xml");
        mDBTypeToDSFileMap.put("com.raldaro.nitro.hibernate.DerbyDialect", "derby-ds.xml");

        mDBTypeToSecureDSFileMap.put("com.raldaro.nitro.hibernate.MySQLDialect", "mysql-secure-ds.xml");
        mDBTypeToSecureDSFileMap.put("com.raldaro.nitro.hibernate.OracleDialect", "oracle-secure-ds.xml");
        
    }

    public ObjectName getMainDeployerName()
    {
        return mMainDeployerName;
    }

    public void setMainDeployerName(ObjectName mName)
    {
        mMainDeployerName = mName;
    }
}
