/*
 * Declares a service that registers remote servers as Fgl4Server entries and migrates agents, DCM
 * instances and data from them. The calls that register, refresh, unregister, migrate, cancel or
 * change host name mappings are marked @Auditable. Lookups and migration calls report failure
 * through Fgl4MigrationException.
 */
package com.raldaro.nitro.service.sl.interfaces.migration;

import com.raldaro.nitro.service.migration.Fgl4MigrationException;
import com.raldaro.nitro.service.migration.Fgl4MigrationItem;
import com.raldaro.nitro.service.migration.Fgl4Server;
import com.raldaro.nitro.service.sl.aop.Auditable;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface Foglight4MigrationServiceSL {

  public static final String HOSTNAME_SEP = " : ";
  
  Collection<Fgl4Server> getRegisteredServers() throws Fgl4MigrationException;

  Fgl4Server getRegisteredServer(String id) throws Fgl4MigrationException;

  List<Fgl4MigrationItem> getMigrationItems(String hostName) throws Fgl4MigrationException;

  /**
   * The port is a boxed Integer, so a caller can pass null; the certificate file and the verify
   * flag are passed together for agent SSL settings.
   */
  @Auditable
  Fgl4Server registerFgl4Server(String url, String name, String userName, Integer port,
      String password, String domain, String description, File agentSSLCert, boolean verifyAgentSslCert)
      throws Fgl4MigrationException;

  @Auditable
  Fgl4Server refreshFgl4Server(String id, boolean force) throws Fgl4MigrationException;

  @Auditable
  Fgl4Server unregisterFgl4Server(String id) throws Fgl4MigrationException;

  /**
   * Each migrate call names its source server by id and returns a String; options is an untyped
   * map whose keys and values the implementation reads.
   */
  @Auditable
  String migrateAgent(String id, String hostName, String ip, Map<String, Object> options) throws Fgl4MigrationException;

  @Auditable
  String migrateDcm(String id, String instanceName, String clusterId, Map<String, Object> options) throws Fgl4MigrationException;

  @Auditable
  String migrateData(String id, String hostName, String ip, Map<String, Object> options) throws Fgl4MigrationException;

  @Auditable
  String cancelScheduledTasks(String fgl4Name, String definitionName) throws Fgl4MigrationException;
  
  /**
   * The host names arrive as one comma-separated String, and neither mapping call declares a
   * checked exception.
   */
  @Auditable
  void registerHostNameMapping(String fgl4HostName, String agentFglHostId, String commaSeparatedHostNames);
  
  @Auditable
  void unregisterHostNameMapping(String fgl4HostName, String agentFglHostId);
  
  Map<String,String> getHostNameMappings();
  
}
