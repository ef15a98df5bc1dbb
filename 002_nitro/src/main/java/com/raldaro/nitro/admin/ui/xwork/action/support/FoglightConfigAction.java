/*
 * Reads a fixed set of server settings from JVM system properties: database connection, cluster
 * multicast, web, JNDI, invoker and HA ports. It stores them as strings so a page can read them
 * back through the getters. Nothing is parsed or checked. A property that is not set leaves its
 * field null.
 */
package com.raldaro.nitro.admin.ui.xwork.action.support;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.xwork.action.QuestActionSupport;

public class FoglightConfigAction extends QuestActionSupport {

    
    private static final LogCategory CAT = LogCategory.getInstance(FoglightConfigAction.class);

        
    /**
     * The database settings come from the foglight.database.* properties. The port is kept as text
     * like the others.
     */
    private String dbType;
    private String dbHost;
    private String dbPort;
    private String dbName;
    
    /**
     * The cluster multicast port is read from foglight.cluster.mcast_port.
     */
    private String clusterMcastPort;    
    
    /**
     * The HTTP and HTTPS ports are read from foglight.http.port and foglight.https.port.
     */
    private String httpPort;
    private String httpsPort; 
    
    /**
     * The two JNDI ports and the JRMP invoker port below are read from the non-HA keys.
     */
    private String jndiRmiPort;
    private String jndiJnpPort; 
    
    private String jrmpInvokerPort;

    /**
     * These five HA values use the foglight.ha.* keys, separate from the non-HA ports above.
     */
    private String haJndiRmiPort;
    private String haJndiJnpPort; 
    private String haJrmpInvokerPort;
    private String haPooledInvokerPort;
    private String haJndiUdpgroupPort;


            
	/**
	 * execute reassigns all fifteen fields from system properties. Any value put in through a
	 * setter before this call is overwritten, with null if its property is absent.
	 */
	@Override
    public String execute() {
        //Database
        dbType=System.getProperty("foglight.database.type");
        dbHost=System.getProperty("foglight.database.host");
        dbPort=System.getProperty("foglight.database.port");
        dbName=System.getProperty("foglight.database.name");
        
        //clustering service
        clusterMcastPort=System.getProperty("foglight.cluster.mcast_port");
            
        //web ports
        httpPort=System.getProperty("foglight.http.port");
        httpsPort=System.getProperty("foglight.https.port");
        
        //jndi ports
        jndiRmiPort=System.getProperty("foglight.jndi.rmi.port");
        jndiJnpPort=System.getProperty("foglight.jndi.jnp.port");
        jrmpInvokerPort=System.getProperty("foglight.jrmp.invoker.port");
        
        //HA jndi ports
        haJndiRmiPort=System.getProperty("foglight.ha.jndi.rmi.port");
        haJndiJnpPort=System.getProperty("foglight.ha.jndi.jnp.port");
        haJrmpInvokerPort=System.getProperty("foglight.ha.jrmp.invoker.port");
        haPooledInvokerPort=System.getProperty("foglight.ha.pooled.invoker.port");
        haJndiUdpgroupPort=System.getProperty("foglight.ha.jndi.udpgroup.port");
        
        // The result is always SUCCESS, even when every property is missing.
        return SUCCESS;
    }

    

    /**
     * Before execute runs, and for any unset property afterwards, these getters return null.
     */
    public String getDbHost() {
        return dbHost;
    }

    /**
     * A value set through this or any other setter lasts only until the next execute call.
     */
    public void setDbHost(String dbHost) {
        this.dbHost = dbHost;
    }

    public String getDbName() {
        return dbName;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public String getDbPort() {
        return dbPort;
    }

    public void setDbPort(String dbPort) {
        this.dbPort = dbPort;
    }

    public String getDbType() {
        return dbType;
    }

    public void setDbType(String dbType) {
        this.dbType = dbType;
    }



    /**
     * The multicast port comes back exactly as the property text. No range or number check is
     * done.
     */
    public String getClusterMcastPort() {
        return clusterMcastPort;
    }



    public void setClusterMcastPort(String clusterMcastPort) {
        this.clusterMcastPort = clusterMcastPort;
    }



    public String getHaJndiJnpPort() {
        return haJndiJnpPort;
    }



    public void setHaJndiJnpPort(String haJndiJnpPort) {
        this.haJndiJnpPort = haJndiJnpPort;
    }



    public String getHaJndiRmiPort() {
        return haJndiRmiPort;
    }



    public void setHaJndiRmiPort(String haJndiRmiPort) {
        this.haJndiRmiPort = haJndiRmiPort;
    }



    public String getHaJndiUdpgroupPort() {
        return haJndiUdpgroupPort;
    }



    public void setHaJndiUdpgroupPort(String haJndiUdpgroupPort) {
        this.haJndiUdpgroupPort = haJndiUdpgroupPort;
    }



    /**
     * The HA invoker ports are independent of jrmpInvokerPort, and both may be null.
     */
    public String getHaJrmpInvokerPort() {
        return haJrmpInvokerPort;
    }



    public void setHaJrmpInvokerPort(String haJrmpInvokerPort) {
        this.haJrmpInvokerPort = haJrmpInvokerPort;
    }



    public String getHaPooledInvokerPort() {
        return haPooledInvokerPort;
    }



    public void setHaPooledInvokerPort(String haPooledInvokerPort) {
        this.haPooledInvokerPort = haPooledInvokerPort;
    }



    public String getHttpPort() {
        return httpPort;
    }



    public void setHttpPort(String httpPort) {
        this.httpPort = httpPort;
    }



    public String getHttpsPort() {
        return httpsPort;
    }



    public void setHttpsPort(String httpsPort) {
        this.httpsPort = httpsPort;
    }



    public String getJndiJnpPort() {
        return jndiJnpPort;
    }



    public void setJndiJnpPort(String jndiJnpPort) {
        this.jndiJnpPort = jndiJnpPort;
    }



    public String getJndiRmiPort() {
        return jndiRmiPort;
    }



    public void setJndiRmiPort(String jndiRmiPort) {
        this.jndiRmiPort = jndiRmiPort;
    }



    public String getJrmpInvokerPort() {
        return jrmpInvokerPort;
    }



    public void setJrmpInvokerPort(String jrmpInvokerPort) {
        this.jrmpInvokerPort = jrmpInvokerPort;
    }

}
