/*
 * Maps the AdminHomeData object to and from two config files: the server config (database, ports,
 * startup and the federation flag) and the federation config (the list of federated JNDI URLs).
 * saveData copies only changed properties into WritableConfig objects, writes both files, passes
 * the nested directory service and security settings objects to their own savers, then rebuilds
 * the object by reading the files back through getAdminHomeFromFile. File locations are static,
 * resolved by reloadConfig when the class loads, and a backup is made on the first successful
 * write of each file.
 */
package com.raldaro.nitro.wcf.type;

import com.raldaro.common.config.ConfigBackupFailureException;
import com.raldaro.common.config.InvalidConfigException;
import com.raldaro.common.config.WritableConfig;
import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.startup.FoglightServer;
import com.raldaro.nitro.util.ServerHome;
import com.raldaro.nitro.wcf.data.impl.AdminDataObjectImpl;
import com.raldaro.nitro.wcf.data.impl.TemporaryEditableAdminDataObject;
import com.raldaro.nitro.wcf.datasource.admin.AdminDataSource;
import com.raldaro.nitro.wcf.datasource.admin.AdminObjectSaver;
import com.raldaro.nitro.wcf.interfaces.AdminDataObjectEditableInterface;
import com.raldaro.nitro.wcf.interfaces.AdminDataObjectInterface;
import com.raldaro.nitro.wcf.interfaces.exception.SaveException;
import com.raldaro.nitro.wcf.interfaces.exception.UnexpectedTypeException;
import com.raldaro.nitro.wcf.interfaces.exception.adminhome.AdminHomeDataNotDeletableException;
import com.raldaro.wcf.data.DataSourceException;
import com.raldaro.wcf.data.wcfdo.DataObject;
import com.raldaro.wcf.data.wcfdo.Type;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Saves the admin home data into the server config file
 *
 */
public class AdminHomeSaver extends AdminObjectSaver
{
    /**
     * System property that, when set, overrides the default federation config file location used
     * by reloadConfig.
     */
    public static final String FEDERATION_CONFIG_FILE_PROPERTY = "foglight.server.federation.config";
    
    /**
     * Config key holding the boolean federation flag; getAdminHomeFromFile reads it back as false
     * when it is absent.
     */
    private static final String FOGLIGHT_FEDERATION = "server.federation";
    private static final LogCategory CAT = LogCategory.getInstance(AdminHomeSaver.class);
    
    /**
     * Holds the single saver; getInstance fills it with compareAndSet, so only the first instance
     * stored is ever returned.
     */
    private static AtomicReference<AdminHomeSaver> sInstance = 
        new AtomicReference<AdminHomeSaver>();
    
    /**
     * Delegate saver for the nested directory service object, assigned by the constructor.
     */
    private static DirectoryServiceInfoSaver dsInstance;
    
    /**
     * Delegate saver for the nested security settings object, assigned by the constructor.
     */
    private static SecuritySettingsInfoSaver siInstance;
    
    /**
     * Both paths are set by reloadConfig and shared by every read and write in this class.
     */
    private static File sConfigFile;
    private static File sFederationConfigFile;
    
    /**
     * Becomes true only once a backup of the matching file has been made; while it is false, each
     * save retries the backup write.
     */
    private static AtomicBoolean configBackupCompleted = new AtomicBoolean(false);
    private static AtomicBoolean federationConfigBackupCompleted = new AtomicBoolean(false);
    
    /**
     * Resolves the file paths at class load, so saveData and getAdminHomeFromFile can run before
     * anyone calls reloadConfig.
     */
    static
    {
        reloadConfig();
    }
    /**
     * Private constructor for this singleton.
     */
    private AdminHomeSaver()
    {
        dsInstance = DirectoryServiceInfoSaver.getInstance();
        siInstance = SecuritySettingsInfoSaver.getInstance();
    }
    
    public static AdminObjectSaver getInstance()
    {
        // A new AdminHomeSaver is built on every call, and its constructor refreshes the static
        // delegate savers, but compareAndSet stores it only when the slot is still empty.
        sInstance.compareAndSet(null, new AdminHomeSaver());
        return sInstance.get();
    }
    
    /**
     * Recomputes both file locations; after changing the system properties, this must be called
     * for the change to take effect.
     */
    public static void reloadConfig()
    {
        // The foglight.server.config property wins; otherwise the file is server.config in the
        // server's config directory.
        String configFileProp = System.getProperty("foglight.server.config");
        if (configFileProp != null)
        {
            sConfigFile = new File(configFileProp);    
        }
        else
        {
            sConfigFile = new File(FoglightServer.CONFIG_DIR, "server.config");
        }
        
        String federationFileProp = System.getProperty(FEDERATION_CONFIG_FILE_PROPERTY);
        if (federationFileProp != null)
        {
            sFederationConfigFile = new File(federationFileProp);
        }
        else
        {
            // Without the property, the federation file comes from ServerHome under the name
            // federation.config.
            sFederationConfigFile = ServerHome.getConfigFile("federation.config");
        }
    }
    

    @Override
    public void deleteData(Set<AdminDataObjectInterface> deletingObjects)
    throws SaveException
    {
        // Admin home data can only be edited, so any delete request fails.
        throw new AdminHomeDataNotDeletableException();
    }

    @Override
    public DataObject saveData(TemporaryEditableAdminDataObject editedObject)
        throws ConfigBackupFailureException, UnexpectedTypeException, SaveException
    { 
        Type homeType = editedObject.getType(); 
        
        // Only AdminHomeData objects are accepted; a FederatedServer object, for example, is
        // rejected with both type names in the exception.
        if (!homeType.getName().equals("AdminHomeData"))
        {
            throw new UnexpectedTypeException("AdminHomeData", homeType.getName()); 
        }
        try
        {
            // Both configs are opened up front, even when only one file's properties changed, and
            // both are written further down.
            WritableConfig writableConfig = new WritableConfig(
                    "FoglightConfig", sConfigFile);
            WritableConfig writableFederationConfig = new WritableConfig(
                    "FederationConfig", sFederationConfigFile);            
            
            // Each group is applied only when it appears in getChangedProps; groups that were not
            // changed leave their keys in the file untouched.
            if(editedObject.getChangedProps().contains("startup_config"))
                this.updateStartupConfig(writableConfig, (DataObject)editedObject.get("startup_config", null));
            if(editedObject.getChangedProps().contains("port_info"))
                this.updatePortInfo(writableConfig, (DataObject)editedObject.get("port_info", null));
            if(editedObject.getChangedProps().contains("db_info"))
                this.updateDBInfo(writableConfig, (DataObject)editedObject.get("db_info", null));
        
            // The cast expects is_federation to hold a Boolean; a null value here throws, and the
            // exception is wrapped in a SaveException by the last catch.
            if (editedObject.getChangedProps().contains("is_federation"))
                writableConfig.setBoolean(FOGLIGHT_FEDERATION, 
                        ((Boolean)editedObject.get("is_federation", null)).booleanValue());
            
            // Replaces the whole JndiURLs list with the URLs of the edited servers.
            if(editedObject.getChangedProps().contains("federated_servers"))
                this.updateFederationInfo(writableFederationConfig, (List<DataObject>)editedObject.get("federated_servers", null));
            
            // The first save writes with a backup; if no backup is made the flag stays false and
            // the next save tries again, otherwise later saves write plainly.
            if (!configBackupCompleted.get())
            {
                configBackupCompleted.set(this.updateConfigFileWithBackup(
                    writableConfig, sConfigFile));
            }
            else
            {
                writableConfig.writeToFile(false, false);
            }
            
            // The federation file has its own flag, so its backup state is tracked apart from the
            // server config.
            if (!federationConfigBackupCompleted.get())
            {
                federationConfigBackupCompleted.set(this.updateConfigFileWithBackup(
                    writableFederationConfig, sFederationConfigFile));
            }
            else
            {
                writableFederationConfig.writeToFile(false, false);
            }
            
            /*
             * Extract the directory service & security settings
             * Then save them through the appropriate instances
             */
            
            dsInstance.saveData((TemporaryEditableAdminDataObject)editedObject.
                get("directory_service_info", null));

            // Security settings are saved last, through their own saver; the directory service
            // object was handed to its saver just before.
            siInstance.saveData((TemporaryEditableAdminDataObject)editedObject.
                get("security_settings_info", null));
           
            // The result is rebuilt from the files just written, so callers get what was stored
            // rather than the object they submitted.
            return getAdminHomeFromFile(this.getDataSource());
        }
        catch (FileNotFoundException e)
        {
            // A missing config file is reported as a save failure.
            throw new SaveException(e);
        }
        catch (ConfigBackupFailureException e)
        {
            // Backup failures are rethrown as declared, not wrapped.
            throw e;
        }
        catch (Exception e)
        {
            // A SaveException thrown inside the try, including one from the delegate savers,
            // passes out unchanged instead of being wrapped again.
            if (e instanceof SaveException)
            {
                throw (SaveException)e;
            }
            else
            {
                throw new SaveException(e);
            }
        }
    }
    
    /**
     * Starts from an editable copy of the admin_home_data child of the data source root, then
     * overwrites its fields with values read from the two config files.
     */
    public static TemporaryEditableAdminDataObject getAdminHomeFromFile(AdminDataSource source) throws FileNotFoundException, DataSourceException, InvalidConfigException, IOException
    {
        TemporaryEditableAdminDataObject originalData = (TemporaryEditableAdminDataObject) 
        ((AdminDataObjectImpl)source.getRootNode().get("admin_home_data", null)).getEditable();
        /* Make sure the data is set editable */
        originalData.setExceptionOnUnmodifiable(false);
        /*
         * Start extracting from the config file: Grab the config file
         */
        WritableConfig latestConfig = new WritableConfig("foglightConfig", sConfigFile);
        /* Get the property map composition already (prevents having to litter the
         * method with overhead calls)
         */
        Map latestMap = latestConfig.getPropertiesOfFile(false);
        
        /* Get the federation config file */
        WritableConfig latestFederationConfig = new WritableConfig("foglightFederationConfig", sFederationConfigFile);
        
        // Federated servers are built first so num_federated_children can be taken from the same
        // list; two JndiURLs entries, for example, give two FederatedServer objects and a count of
        // 2.
        List<DataObject> federatedServers = AdminHomeSaver.getUpdatedFederationInfo(latestFederationConfig, source);
        originalData.set("federated_servers", federatedServers, null);
        // A missing federation key reads as false rather than null.
        originalData.set("is_federation", latestConfig.containsName(FOGLIGHT_FEDERATION) 
                ? latestMap.get(FOGLIGHT_FEDERATION) : Boolean.valueOf(false), null);
        originalData.set("num_federated_children", federatedServers.size(), null);
        
        AdminHomeSaver.updateDBInfo(latestConfig, latestMap,
            (AdminDataObjectImpl)originalData.get("db_info", null));
        AdminHomeSaver.updatePortInfo(latestConfig, latestMap,
            (AdminDataObjectImpl)originalData.get("port_info", null));
        AdminHomeSaver.updateStartupConfig(latestConfig, latestMap,
            (AdminDataObjectImpl)originalData.get("startup_config", null));
        
        return originalData;
    }
    

    
    /**
     * Builds one new FederatedServer object per URL in JndiURLs, using the URL as both jndi_url
     * and uniqueId. Without a JndiURLs key the list is empty, and duplicate URLs give two objects
     * with the same uniqueId.
     */
    private static List<DataObject> getUpdatedFederationInfo(WritableConfig latestFederationConfig, AdminDataSource datasource) throws DataSourceException, IOException, InvalidConfigException
    {
        final String JNDI_URL_LIST = "JndiURLs";
        List<DataObject> jndilist = new ArrayList<DataObject>();
        
        if (latestFederationConfig.containsName(JNDI_URL_LIST))
        {
            Map federationMap = latestFederationConfig.getPropertiesOfFile(false);
            List<String> federationList = (List<String>)federationMap.get(JNDI_URL_LIST);
            
            for (String jndi : federationList)
            {
                AdminDataObjectEditableInterface d = 
                    datasource.createNewEditableObject("FederatedServer");
                
                d.set("jndi_url", jndi, null);
                d.set("uniqueId", jndi, null);
                
                jndilist.add(d);
            }
            
        }
        return jndilist;
    }
    
    private static void updateStartupConfig(WritableConfig config, 
            Map prop, AdminDataObjectImpl originalData)
    {
        // An absent key means false; a present value goes through Boolean.parseBoolean, so
        // anything other than a case-insensitive true is false.
        originalData.set("is_https_only", config.containsName("server.console.httpsonly") ?
                Boolean.parseBoolean((String)prop.get("server.console.httpsonly"))
                : false, null);
    }

    
    /**
     * Writes the edited list back to JndiURLs; a null or empty list writes an empty list, clearing
     * every federated server.
     */
    private void updateFederationInfo(WritableConfig writableConfig, List<DataObject> federatedServers)
    {
        List<String> newServers = new ArrayList<String>(1);
        if (federatedServers != null && federatedServers.size()>0)
        {
            for (DataObject federatedServer : federatedServers)
            {
                newServers.add((String)federatedServer.get("jndi_url", null));
            }

        }
        writableConfig.setList("JndiURLs", newServers);
    }
    
    /**
     * Reads each database key into the db_info object, using null when the key is absent.
     */
    private static void updateDBInfo(WritableConfig config, Map prop,
            AdminDataObjectImpl originalData)
    {
        /*
         * Update database info
         */
        originalData.set("db_host", config.containsName("server.database.host") ?
                (String) prop.get("server.database.host"): null, null);
        originalData.set("db_port", config.containsName("server.database.port") ?
                (String) prop.get("server.database.port"): null, null);
        originalData.set("db_name", config.containsName("server.database.name") ?
                (String) prop.get("server.database.name"): null, null);
        originalData.set("db_user", config.containsName("server.database.user") ?
                (String) prop.get("server.database.user"): null, null);
        originalData.set("db_password", config.containsName("server.database.password") ?
                (String) prop.get("server.database.password"): null, null);
        originalData.set("db_type", config.containsName("server.database.type") ?
                (String) prop.get("server.database.type"): null, null);
        // db_embedded defaults to false when absent, while db_secureconn below defaults to null;
        // both are parsed from the value's string form.
        originalData.set("db_embedded", config.containsName("server.database.embedded")?
                Boolean.parseBoolean(prop.get("server.database.embedded").toString()) : false, null);
        originalData.set("db_embedded_socket", config.containsName("server.database.embedded.socket") ?
                (String) prop.get("server.database.embedded.socket") : null, null);
        originalData.set("db_secureconn", config.containsName("server.database.secureconn") ?
                Boolean.parseBoolean(prop.get("server.database.secureconn").toString()) : null, null);
        originalData.set("db_embedded_password", config.containsName("server.database.embedded.password") ?
                (String) prop.get("server.database.embedded.password") : null, null);
        
        // The version and product fields are always cleared, since they are not read from the
        // config file.
        originalData.set("db_minor_version", null, null);
        originalData.set("db_major_version", null, null);
        originalData.set("db_product_version", null, null);
        originalData.set("db_product_name", null, null);
    }

    /**
     * Writes the edited db_info fields back to their server.database keys, the same keys the
     * static updateDBInfo reads.
     */
    private void updateDBInfo(WritableConfig writableConfig, DataObject dbInfo)
    {
        writableConfig.setString("server.database.host",
                (String) dbInfo.get("db_host", null));
        writableConfig.setString("server.database.port",
                (String) dbInfo.get("db_port", null));
        writableConfig.setString("server.database.name",
                (String) dbInfo.get("db_name", null));
        writableConfig.setString("server.database.user",
                (String) dbInfo.get("db_user", null));
        // A password that is null or equal to the mask "***" is skipped, leaving the stored
        // password as it was; an unedited form still showing *** therefore keeps the old value.
        String dbPassword = (String) dbInfo.get("db_password", null);
        if (dbPassword != null && !dbPassword.equals("***"))
        {
            writableConfig.setString("server.database.password", dbPassword);
        }
        writableConfig.setString("server.database.type",
                (String) dbInfo.get("db_type", null));
        // String.valueOf on a null Boolean picks the Object overload and yields the text "null",
        // which is what gets written when db_embedded is unset.
        writableConfig.setString("server.database.embedded", String
                .valueOf((Boolean) dbInfo.get("db_embedded", null)));
        writableConfig.setString("server.database.embedded.socket",
                (String) dbInfo.get("db_embedded_socket", null));
        // The embedded password follows the same rule: null or "***" leaves the stored value
        // unchanged.
        String embPassword = (String) dbInfo.get("db_embedded_password", null);
        if (embPassword != null && !embPassword.equals("***"))
        {
            writableConfig.setString("server.database.embedded.password",
                    embPassword);
        }
        writableConfig.setString("server.database.secureconn", String
                .valueOf((Boolean) dbInfo.get("db_secureconn", null)));
    }

    /**
     * Reads each port key into port_info as a string, or null when absent; the keys mirror those
     * written by the instance updatePortInfo.
     */
    private static void updatePortInfo(WritableConfig config, Map prop,
            AdminDataObjectImpl originalData)
    {
        originalData.set("http", config.containsName("server.http.port") ?
                (String) prop.get("server.http.port"): null, null);
        originalData.set("https", config.containsName("server.https.port") ?
                ((String) prop.get("server.https.port")) : null, null);
        originalData.set("cluster_mcast", config.containsName("server.cluster.mcast_port") ?
                (String) prop.get("server.cluster.mcast_port") : null, null);
        originalData.set("cluster_bind", config.containsName("foglight.cluster.bind_port") ?
                (String) prop.get("foglight.cluster.bind_port") : null, null);
        originalData.set("qp5_app", config.containsName("server.qp5app.port") ?
                (String) prop.get("server.qp5app.port") : null, null);
        originalData.set("jndi_rmi", config.containsName("server.jndi.rmi.port") ?
                (String) prop.get("server.jndi.rmi.port") : null, null);
        originalData.set("jndi_jnp", config.containsName("server.jndi.jnp.port") ?
                (String) prop.get("server.jndi.jnp.port") : null, null);
        originalData.set("jrmp_invoker", config.containsName("server.jrmp.invoker.port") ?
                (String) prop.get("server.jrmp.invoker.port") : null, null);
        originalData.set("pooled_invoker", config.containsName("server.pooled.invoker.port") ?
                (String) prop.get("server.pooled.invoker.port") : null, null);
        originalData.set("unified_invoker", config.containsName("server.unified.invoker.port") ?
                (String) prop.get("server.unified.invoker.port") : null, null);
        originalData.set("ha_jndi_rmi", config.containsName("server.ha.jndi.rmi.port") ?
                (String) prop.get("server.ha.jndi.rmi.port") : null, null);
        originalData.set("ha_jndi_jnp", config.containsName("server.ha.jndi.jnp.port") ? 
                (String) prop.get("server.ha.jndi.jnp.port") : null, null);
        originalData.set("ha_jrmp_invoker", config.containsName("server.ha.jrmp.invoker.port") ? 
                (String) prop.get("server.ha.jrmp.invoker.port") : null, null);
        originalData.set("ha_pooled_invoker", config.containsName("server.ha.pooled.invoker.port") ?
                (String) prop.get("server.ha.pooled.invoker.port") : null, null);
        originalData.set("ha_jndi_udpgroup", config.containsName("server.ha.jndi.udpgroup.port") ?
                (String) prop.get("server.ha.jndi.udpgroup.port") : null, null);
        originalData.set("orb", config.containsName("server.orb.port") ?
                (String) prop.get("server.orb.port") : null, null);
        originalData.set("orb_ssl", config.containsName("server.orb.ssl.port") ?
                (String) prop.get("server.orb.ssl.port") : null, null);
    }

    /**
     * Writes every port field back, nulls included, to the same keys read by the static
     * updatePortInfo.
     */
    private void updatePortInfo(WritableConfig writableConfig, DataObject portInfo)
    {
        writableConfig.setString("server.http.port",
                (String) portInfo.get("http", null));
        writableConfig.setString("server.https.port",
                (String) portInfo.get("https", null));
        writableConfig.setString("server.cluster.mcast_port",
                (String) portInfo.get("cluster_mcast", null));
        writableConfig.setString("foglight.cluster.bind_port",
                (String) portInfo.get("cluster_bind", null));
        writableConfig.setString("server.qp5app.port",
                (String) portInfo.get("qp5_app", null));
        writableConfig.setString("server.jndi.rmi.port",
                (String) portInfo.get("jndi_rmi", null));
        writableConfig.setString("server.jndi.jnp.port",
                (String) portInfo.get("jndi_jnp", null));
        writableConfig.setString("server.jrmp.invoker.port",
                (String) portInfo.get("jrmp_invoker", null));
        writableConfig.setString("server.pooled.invoker.port",
                (String) portInfo.get("pooled_invoker", null));
        writableConfig.setString("server.unified.invoker.port",
                (String) portInfo.get("unified_invoker", null));
        writableConfig.setString("server.ha.jndi.rmi.port",
                (String) portInfo.get("ha_jndi_rmi", null));
        writableConfig.setString("server.ha.jndi.jnp.port",
                (String) portInfo.get("ha_jndi_jnp", null));
        writableConfig.setString("server.ha.jrmp.invoker.port",
                (String) portInfo.get("ha_jrmp_invoker", null));
        writableConfig.setString("server.ha.pooled.invoker.port",
                (String) portInfo.get("ha_pooled_invoker", null));
        writableConfig.setString("server.ha.jndi.udpgroup.port",
                (String) portInfo.get("ha_jndi_udpgroup", null));
        writableConfig.setString("server.orb.port",
                (String) portInfo.get("orb", null));
        writableConfig.setString("server.orb.ssl.port",
                (String) portInfo.get("orb_ssl", null));
    }

    /**
     * Stores the HTTPS-only flag as text, so true becomes "true", the form the static reader
     * parses.
     */
    private void updateStartupConfig(WritableConfig writableConfig,
            DataObject startupConfig)
    {
        writableConfig.setString("server.console.httpsonly", String
                .valueOf((Boolean) startupConfig.get("is_https_only", null)));
    }

    /**
     * Updates the config file and create a backup of the original file
     */
    private boolean updateConfigFileWithBackup(WritableConfig writableConfig,
            File original) throws IOException, InvalidConfigException
    {
        // A backup is looked for only when the write succeeds; a failed write returns false and
        // leaves the caller's flag unset.
        if (writableConfig.writeToFile(true, true))
        {
            // The backup name is the original path plus .org, so server.config becomes
            // server.config.org.
            File backupFile = new File(original.getAbsolutePath() + ".org");
            boolean found = false;
            File[] list = original.getParentFile().listFiles();
            // Takes the first sibling whose canonical path begins with the original's path and is
            // neither the original nor the .org file, and renames it to the backup name;
            // server.config.bak, for example, would become server.config.org.
            for (File f : list)
            {
                if (f.getCanonicalPath().startsWith(
                    original.getCanonicalPath())
                        && !f.equals(original) && !f.equals(backupFile))
                {
                    found = f.renameTo(backupFile);
                    break;
                }
            }

            // True only when such a file was found and renamed; with no match the result is false,
            // so the caller tries again on the next save.
            return found;
        }
        return false;
    }

}
