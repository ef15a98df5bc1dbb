package com.raldaro.nitro.migration.common;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.migration.Fgl4DbConstants;
import com.raldaro.nitro.migration.util.MigUtils;
import com.raldaro.nitro.service.util.JDBCHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Properties;

/**
 * This class models the data attributable to the host in the Foglight 4.x database as it is stored in the
 * infrastructure_<n>.hosts table. It also contains all the attributes of the sysinfo group for the host.
 */
public class HostInfo
{
	
	private static final LogCategory CAT = LogCategory.getInstance(HostInfo.class);
    /**
     * Value of the host type column, pad2, that marks the server host. Both server lookups and
     * isF4ServerHost compare against it exactly.
     */
    private static final String FOGLIGHT_SERVER_TYPE = "Foglight Server";
    private static final String FOGLIGHT_CLIENT_TYPE = "Foglight Client";

    // this value may be present in the SysInfo values
    private static final String SYSINFO_KEY_OSINFO = "version";

   
    /**
     * Returns the host with this ID, or null when no infrastructure row has it. The physical table
     * names are resolved again on every call.
     */
    public static HostInfo getHostInfo(Connection conn, int hostId) throws SQLException
    {
    	PreparedStatement stmt = null;
		ResultSet rs = null;
		HostInfo host = null;
		try
        {
        	String hostInfrastructureTable = Fgl4SysInfo.getPhysicalTableName(conn, "infrastructure", "hosts");
        	String hostDiscoveryTable = Fgl4SysInfo.getPhysicalTableName(conn, "discovery", "hosts");
        	
            // Left outer join, so a host missing from the discovery table is still returned, with
            // a null Domain.
            String query = "select host_name, host_id, ip_address, platform_name, platform_version, " +
            			   "timezone, cpu_id, pad1 as version, pad2 as type, pad6 as description, Domain from " + hostInfrastructureTable + 
                           " h left outer join " + hostDiscoveryTable + " h2 on h.ip_address=h2.IPAddress " +          				   
                           "where host_id=?";
    		stmt = JDBCHelper.prepareStatement(conn, query, Fgl4DbConstants.NO_IDENTITY_COLS);
    		stmt.setInt(1, hostId);
    		MigUtils.logStatement(CAT, query, hostId);
    		rs = stmt.executeQuery();
    		
    		//there should be at most one row.
    		if (!rs.next()) { return null; }
    		host = loadHost(rs);
    		
        }
        finally
        {
        	JDBCHelper.cleanUp(stmt, rs);
        }
    	
    	// F4.0 Host and SysInfo information is spread across several locations. We must also load the relevant information from the sysinfo group contained in every agent
    	return loadSysInfo(conn, host);
    	
    }

    /**
     * Get the HostInfo for the host that runs Foglight Server. If the database holds more than one such
     * host, the first row returned is used.
     * 
     * @return a HostInfo object for the host that runs Foglight Server in this Foglight installation. <code>null</code> if no such host could be identified.
     */
    
    public static HostInfo getFoglightServerHostInfo(Connection conn) throws SQLException
    {
    	
    	PreparedStatement stmt = null;
		ResultSet rs = null;
		HostInfo host = null;
		try
        {
        	String hostInfrastructureTable = Fgl4SysInfo.getPhysicalTableName(conn, "infrastructure", "hosts");
        	String hostDiscoveryTable = Fgl4SysInfo.getPhysicalTableName(conn, "discovery", "hosts");
        	
        	String query = "select host_name, host_id, ip_address, platform_name, platform_version, " +
			   			   "timezone, cpu_id, pad1 as version, pad2 as type, pad6 as description, Domain from " + hostInfrastructureTable +  
			   			   " h left outer join " + hostDiscoveryTable + " h2 on h.ip_address=h2.IPAddress " + "where pad2=?";
			stmt = JDBCHelper.prepareStatement(conn, query, Fgl4DbConstants.NO_IDENTITY_COLS);
			stmt.setString(1, FOGLIGHT_SERVER_TYPE);
			MigUtils.logStatement(CAT, query, FOGLIGHT_SERVER_TYPE);
			rs = stmt.executeQuery();
			
			//there should be at most one row.
			if (!rs.next()) { return null; }
			host = loadHost(rs);
			
        }
        finally
        {
        	JDBCHelper.cleanUp(stmt, rs);
        }
    	
    	// F4.0 Host and SysInfo information is spread across several locations. We must also load the relevant information from the sysinfo group contained in every agent
    	return loadSysInfo(conn, host);    	
    }
    
    /**
     * Get host information for the host with a name or IP address matching the <code>hostnameOrIP</code>.
     * @param hostnameOrIP - the wildcard pattern to use to match the host name or IP address field
     * @return the list of matching Foglight 4 hosts. May be empty, if no match was found.
     * @throws SQLException
     */
    public static Collection<HostInfo> getHostInfo(Connection conn, String hostnameOrIP) throws SQLException
    {
        Collection<HostInfo> hosts = new ArrayList<HostInfo>();

        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
        	String hostInfrastructureTable = Fgl4SysInfo.getPhysicalTableName(conn, "infrastructure", "hosts");
        	String hostDiscoveryTable = Fgl4SysInfo.getPhysicalTableName(conn, "discovery", "hosts");
        	
        	String query = "select host_name, host_id, ip_address, platform_name, platform_version, " + 
			   			   "timezone, cpu_id, Domain, pad1 as version, pad2 as type, pad6 as description from " + hostInfrastructureTable + 
			   			   " h left outer join " + hostDiscoveryTable + " h2 ON h.ip_address=h2.IPAddress " +
			   			   "where host_name like ? or ip_address like ?";
            stmt = JDBCHelper.prepareStatement(conn, query, Fgl4DbConstants.NO_IDENTITY_COLS);
            stmt.setString(1, hostnameOrIP);
            stmt.setString(2, hostnameOrIP);
            MigUtils.logStatement(CAT, query, hostnameOrIP, hostnameOrIP);

            rs = stmt.executeQuery();
            while (rs.next())
            {
            	hosts.add(loadHost(rs));
            }
        }
        finally
        {
        	JDBCHelper.cleanUp(stmt, rs);
        }
        
        // F4.0 Host and SysInfo information is spread across several locations. We must also load the relevant information from the sysinfo group contained in every agent
        for (HostInfo host : hosts)
        {
            loadSysInfo(conn, host);
        }

        return hosts;
    }
    
    /**
     * Reads one joined row into a HostInfo. A missing Domain becomes an empty string so
     * getDomainName never returns null for loaded hosts. The timezone column is read with getInt,
     * so SQL NULL becomes 0.
     */
    private static HostInfo loadHost(ResultSet rs) throws SQLException 
    {
    	HostInfo host = new HostInfo(rs.getString("host_name"), rs.getInt("host_id"));
		host.setIpAddr(rs.getString("ip_address"));
		host.setTimezone(rs.getInt("timezone"));
		host.setPlatformName(rs.getString("platform_name"));
		host.setPlatformVersion(rs.getString("platform_version"));
		host.setCpuId(rs.getString("cpu_id"));
        host.setFoglightVersion(rs.getString("version"));
        host.setHostType(rs.getString("type"));
        host.setDescription(rs.getString("description"));
        host.setDomainName(rs.getString("Domain") != null ? rs.getString("Domain") : "");
        return host;
    }
   
    /**
     * Adds the values of the group named "sysinfo@" plus the host name to the host's properties.
     * Returns the host unchanged when no such group exists. Host must be non-null, since its name
     * is read before the query.
     */
    private static HostInfo loadSysInfo(Connection conn, HostInfo host) throws SQLException
    {
    	PreparedStatement stmt = null;
		ResultSet rs = null;
        
        // get the group id of the sysinfo 
		int groupId = -1;
		try
        {
            String query = "select groupId from fglgroup where name=?";
            stmt = JDBCHelper.prepareStatement(conn, query, Fgl4DbConstants.NO_IDENTITY_COLS);
            String groupName = "sysinfo@" + host.getHostName();
            stmt.setString(1, groupName);
            MigUtils.logStatement(CAT, query, groupName);

            rs = stmt.executeQuery();
            if (rs.next())
            {
                groupId = rs.getInt("groupId");
            }
        }
        finally
        {
        	JDBCHelper.cleanUp(stmt, rs);
        }
        
        // Only positive IDs are used. -1 means no group was found, and zero or negative IDs are
        // treated the same way.
        if (groupId > 0)
        {
        	try
            {
	        	String sysInfoTable = Fgl4SysInfo.getPhysicalTableName(conn, "sysinfo", "sysinfo");
	        	String query = "select name, value from " + sysInfoTable + " where groupId_=?";
	            stmt = JDBCHelper.prepareStatement(conn, query, Fgl4DbConstants.NO_IDENTITY_COLS);
	            stmt.setInt(1, groupId);
	            MigUtils.logStatement(CAT, query, groupId);
	
	            rs = stmt.executeQuery();
	            while (rs.next())
	            {
	            	// Properties rejects null keys and values, so a sysinfo row with a null name
	            	// or value raises an exception here.
	            	host.getSysInfo().put(rs.getString("name"), rs.getString("value"));
	            }
            }
        	finally
        	{
        		JDBCHelper.cleanUp(stmt, rs);
        	}
            
        }
        
        return host;
    }
    
    /**
     * Get the host information for all hosts contained in the Foglight 4.x database's infrastructure agent
     * @return maybe empty list of host information instances.
     */
    public static Collection<HostInfo> getAllHostInfo(Connection conn) throws SQLException
    {
        Collection<HostInfo> hosts = new ArrayList<HostInfo>();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            String hostInfrastructureTable = Fgl4SysInfo.getPhysicalTableName(conn, "infrastructure", "hosts");
            String hostDiscoveryTable = Fgl4SysInfo.getPhysicalTableName(conn, "discovery", "hosts");
            String query = "select host_name, host_id, ip_address, platform_name, platform_version, " + 
                           "timezone, cpu_id, pad1 as version, pad2 as type, pad6 as description, Domain from " + hostInfrastructureTable + 
                           " h left outer join " + hostDiscoveryTable + " h2 on h.ip_address=h2.IPAddress";
            stmt = JDBCHelper.prepareStatement(conn, query, Fgl4DbConstants.NO_IDENTITY_COLS);
		    MigUtils.logStatement(CAT, query);
            rs = stmt.executeQuery();
            while (rs.next())
            {
            	hosts.add(loadHost(rs));
            }
        }
        finally
        {
        	JDBCHelper.cleanUp(stmt, rs);
        }
        
        // F4.0 Host and SysInfo information is spread across several locations. We must also load the relevant information from the sysinfo group contained in every agent
        for (HostInfo host : hosts)
        {
            loadSysInfo(conn, host);
        }

        return hosts;
    }
    
    private int mHostId;

    private String mHostName;
    private String mDomainName;
    private String mIpAddr;
    private String mCpuId;
    private String mFoglightVersion;
    private String mPlatformName;
    private String mPlatformVersion;
    private int mTimezone;

    // SysInfo
    private String mHostType;
    private String mDescription;
    private Properties mSysInfo = new Properties();
    
    // Constructors =========================================================================================
    
    public HostInfo() {}

    /**
     * Creates host information with the given host name and host ID.
     * @param hostName
     * @param hostId
     */
    public HostInfo(String hostName, int hostId)
    {
        mHostName = hostName;
        mHostId = hostId;
    }

	// Properties begin ================================================================================
    
    public String getCpuId()
    {
        return mCpuId;
    }

    public void setCpuId(String cpuId)
    {
        mCpuId = cpuId;
    }

    public String getDescription()
    {
        return mDescription;
    }

    public void setDescription(String description)
    {
        mDescription = description;
    }

    public String getDomainName()
    {
        return mDomainName;
    }

    public void setDomainName(String domainName)
    {
        mDomainName = domainName;
    }

    public int getHostId()
    {
        return mHostId;
    }

    public String getHostName()
    {
        return mHostName;
    }

    public String getHostType()
    {
        return mHostType;
    }

    public void setHostType(String hostType)
    {
        this.mHostType = hostType;
    }

    /**
     * Throws when the host type is null, for example a host built with a constructor and never
     * given a type, or a row whose pad2 is null.
     */
    public boolean isF4ServerHost()
    {
        return mHostType.equals(FOGLIGHT_SERVER_TYPE);
    }

	public String getIpAddr()
    {
        return mIpAddr;
    }

    public void setIpAddr(String ipAddr)
    {
        mIpAddr = ipAddr;
    }

    public String getPlatformName()
    {
        return mPlatformName;
    }

    public void setPlatformName(String platformName)
    {
        this.mPlatformName = platformName;
    }

    public String getPlatformVersion()
    {
        return mPlatformVersion;
    }

    public void setPlatformVersion(String platformVersion)
    {
        mPlatformVersion = platformVersion;
    }

    public int getTimezone()
    {
        return mTimezone;
    }

    public void setTimezone(int timezone)
    {
        mTimezone = timezone;
    }

    public String getFoglightVersion()
    {
        return mFoglightVersion;
    }

    public void setFoglightVersion(String foglightVersion)
    {
        mFoglightVersion = foglightVersion;
    }

    public Properties getSysInfo()
    {
        return mSysInfo;
    }
    
    public String getSysInfoEntry(String key)
    {
        return (String) mSysInfo.get(key);
    }
    
    
    /**
     * When the platform name or version is null, the fallback joins it in as the text "null". The
     * two parts are joined without a separator.
     */
    public String getOsInfo()
    {
        // prefer the version entry from the sysinfo group when it is present
        String osInfo = getSysInfoEntry(SYSINFO_KEY_OSINFO);
        if (osInfo != null)
        {
            return osInfo;    
        }
        
        // otherwise fall back to the platform name and version from the infrastructure hosts table
        return getPlatformName() + getPlatformVersion();
    }

    /**
     * Writes into the sysinfo properties, so it overrides the version entry loaded from the
     * sysinfo group. Passing null throws, because Properties rejects null values.
     */
    public void setOsInfo(String osInfo)
    {
        mSysInfo.put(SYSINFO_KEY_OSINFO, osInfo);
    }
}
