/*
 * Reads agent instances, stored as entities of type DCM, from the infrastructure entities table
 * joined to fglgroup by name, and maps each row to an AgentInstance. The four static finders
 * differ only in their filter: one name, one host id, one pad5 value, or none. Each row goes
 * through loadAgent, which sets the ASP group id to groupId minus one, and then through
 * updateAspGroupId, which replaces it with the id of the matching _asp group when that group
 * exists. Every finder releases its statement and result set through JDBCHelper.cleanUp in a
 * finally block, also when the query throws.
 */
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
import java.util.List;

public class AgentInstance{
	
    /**
     * Category passed to MigUtils.logStatement along with each query and its bound values.
     */
    private static final LogCategory CAT = LogCategory.getInstance(AgentInstance.class);
	private String mAgentInstanceName;
	/**
	 * Holds the entity_status column as read; toString shows it, but no code in this class
	 * interprets its values.
	 */
	private int mAgentStatus;
	private int mGlobalId;
	private int mHostId;
	/**
	 * Filled from the entities table's pad5 column, the same column getAgentInstanceByDcm filters
	 * on.
	 */
	private String mDcmName;
	private int mGroupId;
  /**
   * Starts as groupId minus one in loadAgent and is overwritten when a group named after the agent
   * with _asp inserted exists; e.g. groupId 42 gives 41 unless that group holds another id.
   */
  private int mAspGroupId;
	private int mMorphId;
	
	/**
	 * Returns null when no row matches, and only the first row if several do. The ASP lookup runs
	 * after the first statement has been cleaned up, and does nothing when result is null.
	 */
	public static AgentInstance getAgentInstance(Connection conn, String agentName) throws SQLException {
	  AgentInstance result = null;	  
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      // The entities table name is resolved at run time, so it is concatenated into the query; the
      // filter values still go in as bind parameters.
      String entitiesTable = Fgl4SysInfo.getPhysicalTableName(conn, "infrastructure", "entities");
      StringBuilder builder = new StringBuilder();
      builder.append("select entity_name, entity_status, global_id, host_id, pad5 as dcm_name, groupId, morphId from ")
             .append(entitiesTable).append(" e inner join fglgroup g ")
             .append("ON e.entity_name = g.name ")
             .append("where entity_type = ? and entity_name = ?");
      String query = builder.toString();
      stmt = JDBCHelper.prepareStatement(conn, query, Fgl4DbConstants.NO_IDENTITY_COLS);
      stmt.setString(1, "DCM");
      stmt.setString(2, agentName);
      MigUtils.logStatement(CAT, query, "DCM", agentName);
      rs = stmt.executeQuery();
      if (rs.next()) {
        result = loadAgent(rs);
      }
    } finally {
      JDBCHelper.cleanUp(stmt, rs);
    }
    updateAspGroupId(conn, agentName, result);
    return result;
	}
	
	private static void updateAspGroupId(Connection conn, String agentName, AgentInstance agentInstance) throws SQLException {
	   if(agentInstance != null){
      PreparedStatement stmt = null;
      ResultSet rs = null;
      try {
          String query = "select groupId from fglgroup where name = ? ";
          stmt = JDBCHelper.prepareStatement(conn, query, Fgl4DbConstants.NO_IDENTITY_COLS);
          // Every @ in the name becomes _asp@, so agent1@hostA is looked up as agent1_asp@hostA; a
          // name without @ looks up itself and so yields the agent's own groupId.
          stmt.setString(1, agentName.replace("@", "_asp@"));    
          MigUtils.logStatement(CAT, query, agentName.replace("@", "_asp@"));
          rs = stmt.executeQuery();    
          // With no matching group the groupId minus one value from loadAgent is kept; with
          // several, the first row returned wins.
          if (rs.next()) {
            agentInstance.setAspGroupId(rs.getInt("groupId"));
          }
      } finally {
          JDBCHelper.cleanUp(stmt, rs);
      }
	   }
	}	
	
	/**
	 * Reads only the current row and does not advance the cursor, so callers call rs.next first.
	 * It does no ASP lookup itself, so a caller that skips updateAspGroupId keeps the minus-one
	 * value.
	 */
	private static AgentInstance loadAgent(ResultSet rs) throws SQLException {
    AgentInstance agent = new AgentInstance();
    agent.setAgentInstanceName(rs.getString("entity_name"));
    agent.setAgentStatus(rs.getInt("entity_status"));
    agent.setGlobalId(rs.getInt("global_id"));
    agent.setHostId(rs.getInt("host_id"));
    agent.setDcmName(rs.getString("dcm_name"));
    agent.setGroupId(rs.getInt("groupId"));
    agent.setAspGroupId(rs.getInt("groupId") - 1);
    agent.setMorphId(rs.getInt("morphId"));
	  return agent;
	}
	
  /**
   * Returns an empty list, never null, when the host has no agents.
   */
  public static Collection<AgentInstance> getAgentInstanceByHost(Connection conn, int hostId) throws SQLException {
    List<AgentInstance> agentInsts = new ArrayList<AgentInstance>();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      String entitiesTable = Fgl4SysInfo.getPhysicalTableName(conn, "infrastructure", "entities");
      StringBuilder builder = new StringBuilder();
      builder.append("select entity_name, entity_status, global_id, host_id, pad5 as dcm_name, groupId, morphId from ")
             .append(entitiesTable).append(" e inner join fglgroup g ")
             .append("ON e.entity_name = g.name ")
             .append("where entity_type = ? and host_id= ?");
      String query = builder.toString();
      stmt = JDBCHelper.prepareStatement(conn, query, Fgl4DbConstants.NO_IDENTITY_COLS);
      stmt.setString(1, "DCM");
      stmt.setInt(2, hostId);
      MigUtils.logStatement(CAT, query, "DCM", hostId);
      rs = stmt.executeQuery();
      while (rs.next()) {
        AgentInstance ai = loadAgent(rs);
        // Runs one extra query per row on the same connection while the outer result set is still
        // open.
        updateAspGroupId(conn, ai.getAgentInstanceName(), ai);
        agentInsts.add(ai);
      }
    } finally {
      JDBCHelper.cleanUp(stmt, rs);
    }
    return agentInsts;
  }
  
  /**
   * Matches on pad5, the column also loaded as dcmName, so it returns every agent whose DCM name
   * equals dcm.
   */
  public static Collection<AgentInstance> getAgentInstanceByDcm(Connection conn, String dcm) throws SQLException {
    List<AgentInstance> agentInsts = new ArrayList<AgentInstance>();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      String entitiesTable = Fgl4SysInfo.getPhysicalTableName(conn, "infrastructure", "entities");
      StringBuilder builder = new StringBuilder();
      builder.append("select entity_name, entity_status, global_id, host_id, pad5 as dcm_name, groupId, morphId from ")
             .append(entitiesTable).append(" e inner join fglgroup g ")
             .append("ON e.entity_name = g.name ")
             .append("where entity_type = ? and pad5= ?");
      String query = builder.toString();
      stmt = JDBCHelper.prepareStatement(conn, query, Fgl4DbConstants.NO_IDENTITY_COLS);
      stmt.setString(1, "DCM");
      stmt.setString(2, dcm);
      MigUtils.logStatement(CAT, query, "DCM", dcm);
      rs = stmt.executeQuery();
      while (rs.next()) {
        AgentInstance ai = loadAgent(rs);
        updateAspGroupId(conn, ai.getAgentInstanceName(), ai);
        agentInsts.add(ai);
      }
    } finally {
      JDBCHelper.cleanUp(stmt, rs);
    }
    return agentInsts;
  }
  
	public static List<AgentInstance> getAgentInstances(Connection conn) throws SQLException {
	  List<AgentInstance> agentInsts = new ArrayList<AgentInstance>();
	  // Unlike the other finders, the table name is resolved before the try; if that lookup
	  // throws, no statement exists yet to release.
	  String entitiesTable = Fgl4SysInfo.getPhysicalTableName(conn, "infrastructure", "entities");
	  StringBuilder builder = new StringBuilder();
    builder.append("select entity_name, entity_status, global_id, host_id,")
           .append("   pad5 as dcm_name, groupId, morphId ")
           .append("from ").append(entitiesTable).append(" e ")
           .append("inner join fglgroup g ")
           .append("  ON e.entity_name = g.name ")
           .append("where entity_type = ?");
    String query = builder.toString();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      stmt = JDBCHelper.prepareStatement(conn, query, Fgl4DbConstants.NO_IDENTITY_COLS);
      stmt.setString(1, "DCM");
      MigUtils.logStatement(CAT, query, "DCM");
      rs = stmt.executeQuery();
      while (rs.next()) {
        AgentInstance ai = loadAgent(rs);
        updateAspGroupId(conn, ai.getAgentInstanceName(), ai);
        agentInsts.add(ai);
      }
    } finally {
      JDBCHelper.cleanUp(stmt, rs);
    }
    return agentInsts;
	}
	
	public int getAspGroupId() {
    return mAspGroupId;
  }

  public void setAspGroupId(int aspGroupId) {
    mAspGroupId = aspGroupId;
  }

  public int getGroupId() {
		return mGroupId;
	}

	public int getMorphId() {
		return mMorphId;
	}

	public void setMorphId(int morphId) {
		mMorphId = morphId;
	}

	public void setGroupId(int groupId) {
		mGroupId = groupId;
	}

	public String getAgentInstanceName() {
		return mAgentInstanceName;
	}
	
	public void setAgentInstanceName(String agentInstanceName) {
		this.mAgentInstanceName = agentInstanceName;
	}
	
	public int getAgentStatus() {
		return mAgentStatus;
	}
	
	public void setAgentStatus(int agentStatus) {
		this.mAgentStatus = agentStatus;
	}
	
	public String getDcmName() {
		return mDcmName;
	}
	
	public void setDcmName(String dcmName) {
		mDcmName = dcmName;
	}
	
	
	public int getGlobalId() {
		return mGlobalId;
	}
	
	public void setGlobalId(int globalId) {
		this.mGlobalId = globalId;
	}
	
	public int getHostId() {
		return mHostId;
	}
	
	public void setHostId(int hostId) {
		this.mHostId = hostId;
	}

  /**
   * Leaves out the group, ASP group and morph ids.
   */
  @Override
  public String toString() {
    StringBuilder buf = new StringBuilder();
    buf.append(getClass().getSimpleName())
       .append("[")
       .append("instName: ").append(getAgentInstanceName()).append(", ")
       .append("Status: ").append(getAgentStatus()).append(", ")
       .append("dcmName: ").append(getDcmName()).append(", ")
       .append("globalId: ").append(getGlobalId()).append(", ")
       .append("hostId: ").append(getHostId())
       .append("]");
    return buf.toString();
  }

}
