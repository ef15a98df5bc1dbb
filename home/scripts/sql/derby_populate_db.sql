-- Initial rows of the server's embedded Derby database, run after derby_create_schema.sql.

-- The schema version these scripts create (the last version of upgrade/DBUpgradeContext.xml).
INSERT INTO database_version (dbv_version, dbv_date_applied) VALUES ('5.6.0.0', CURRENT_TIMESTAMP);

-- Built-in security data (the ids are those of SecurityConsts): authentication sources, roles,
-- groups, the administrator and the internal service account, the administrative resources.
-- Built-in administrator: foglight, password nitro4admin (MD5 hash below).
-- Authentication sources: the default external (LDAP) one and the internal one (this database).
insert into SEC_JAAS_SOURCE values ('3544adcb-9b5a-4f81-a347-8536d05c71ad', 'LDAP', 1, 'Users and groups of an LDAP directory', 'F', 'T');
insert into SEC_JAAS_SOURCE values ('68a76cfa-ba4e-44fa-9de3-77d415efbe7c', 'Internal', 2, 'Users and groups of this server', 'T', 'F');

-- Login configuration of the security domain (LDAP itself is off: internal users log in).
insert into sec_jaas_ldap_config (jaassourceuuid, SEC_SVC_NAME, LDAP_INITIAL_FACTORY, LDAP_AUTH_TYPE, LOGIN_MODULE_NAME, SEC_DOMAIN_NAME, ROLE_SEARCH_MODE, LDAP_ENABLED) values ('3544adcb-9b5a-4f81-a347-8536d05c71ad', 'nitro:service=NitroSecurityService', 'com.sun.jndi.ldap.LdapCtxFactory', 'simple', 'com.raldaro.nitro.service.security.auth.spi.NitroExtendedLdapLoginModule', 'NitroSecurityDomain', 'disabled', 0);

-- Built-in roles.
insert into SEC_ROLE values ('3ba37895-b224-407d-a034-e6c70826565d', 'Administrator', 'Administers the management server', 'T');
insert into SEC_ROLE values ('2f3bc80c-38ad-4eb6-acf8-413cd3ddd03f', 'Security', 'Administers users, groups, roles and permissions', 'T');
insert into SEC_ROLE values ('6a7cd3f3-e369-4c67-b9f6-3689f866b1a3', 'Operations Console User', 'Uses the operations console', 'T');
insert into SEC_ROLE values ('59a35851-6797-47ed-929f-d42b3373b2ae', 'Cartridge Developer', 'Develops cartridges', 'T');
insert into SEC_ROLE values ('240d94ce-41ce-4358-9357-da4d77be0016', 'Dashboard Designer', 'Designs dashboards', 'T');
insert into SEC_ROLE values ('9ef60bfa-7f41-462d-9425-91af9ca52165', 'Dashboard User', 'Views dashboards', 'T');
insert into SEC_ROLE values ('df530a9b-8a0b-4745-a7bf-211d76c42a81', 'Operator', 'Works with alarms and monitored data', 'T');
insert into SEC_ROLE values ('be3c7c66-ebf4-4bf5-9744-a10e1dcd6c76', 'Advanced Operator', 'Operator who also changes monitoring settings', 'T');
insert into SEC_ROLE values ('be2cbf9d-fc41-4c93-8ac6-734daef4f7ef', 'General Access', 'Logs in and reads', 'T');
insert into SEC_ROLE values ('963b4d54-6ce0-400f-a383-ed0a7444f40c', 'JMX Console Access', 'Uses the JMX console', 'T');
insert into SEC_ROLE values ('5155ec46-0d91-48cd-bbf0-79f01d5f8f01', 'Anybody', 'Held by every user', 'T');
insert into SEC_ROLE values ('a353b250-e67b-47fd-b90a-dfa3aa87514d', 'Service Account', 'Internal service account', 'T');

-- Built-in groups (all of the internal source).
insert into SEC_GROUP values ('403d9826-099c-45c4-ae97-a03781de487a', 'Administrators', 'Administrators of the management server', '68a76cfa-ba4e-44fa-9de3-77d415efbe7c', 'T', 'F');
insert into SEC_GROUP values ('b81a1009-f122-44cb-80bb-51d209dd993c', 'Security Administrators', 'Administrators of security', '68a76cfa-ba4e-44fa-9de3-77d415efbe7c', 'T', 'F');
insert into SEC_GROUP values ('4f044b0b-adc7-464b-9ff5-f93590ec0792', 'Users', 'Every user (the default group)', '68a76cfa-ba4e-44fa-9de3-77d415efbe7c', 'T', 'F');
insert into SEC_GROUP values ('665eb88a-afc8-4be9-be08-4608cd3b8099', 'Operators', 'Operators', '68a76cfa-ba4e-44fa-9de3-77d415efbe7c', 'T', 'F');
insert into SEC_GROUP values ('de448713-9409-4993-92e6-db3cdc486cb0', 'Service Accounts', 'Internal service accounts', '68a76cfa-ba4e-44fa-9de3-77d415efbe7c', 'T', 'T');

insert into SEC_GROUP_ROLE values ('403d9826-099c-45c4-ae97-a03781de487a', '3ba37895-b224-407d-a034-e6c70826565d');
insert into SEC_GROUP_ROLE values ('403d9826-099c-45c4-ae97-a03781de487a', '6a7cd3f3-e369-4c67-b9f6-3689f866b1a3');
insert into SEC_GROUP_ROLE values ('b81a1009-f122-44cb-80bb-51d209dd993c', '2f3bc80c-38ad-4eb6-acf8-413cd3ddd03f');
insert into SEC_GROUP_ROLE values ('4f044b0b-adc7-464b-9ff5-f93590ec0792', 'be2cbf9d-fc41-4c93-8ac6-734daef4f7ef');
insert into SEC_GROUP_ROLE values ('665eb88a-afc8-4be9-be08-4608cd3b8099', 'df530a9b-8a0b-4745-a7bf-211d76c42a81');
insert into SEC_GROUP_ROLE values ('de448713-9409-4993-92e6-db3cdc486cb0', 'a353b250-e67b-47fd-b90a-dfa3aa87514d');

-- Built-in users: the administrator, the internal service account (it logs in only through the
-- service account domain, with the password stored here) and the report account, which the
-- reporting service signs in to the console with, posting the password stored here (plain text, so
-- the login compares it as it is; a fixed password that never expires).
insert into SEC_USER values ('c700c557-07cb-4a5b-b67b-1efa8a8bcc9e', 'foglight', '<![HDATA[MD5$315271efc691a8d16df74032a2c21bf5', 'F', 'F', '68a76cfa-ba4e-44fa-9de3-77d415efbe7c', 'A', CURRENT_TIMESTAMP, '1971-01-01 00:00:00', '1971-01-01 00:00:00', '4f044b0b-adc7-464b-9ff5-f93590ec0792', 'T', 'T', 'F', 0, '1971-01-01 00:00:00', '1971-01-01 00:00:00', '1971-01-01 00:00:00', '1971-01-01 00:00:00', 0, CURRENT_TIMESTAMP);
insert into SEC_USER values ('eb593bce-b242-4ddc-8bdf-50cde3f37ab1', '__service__', 'e0c3b1f4-5d7a-4c36-9a0e-2b8f7d41c9a6', 'F', 'T', '68a76cfa-ba4e-44fa-9de3-77d415efbe7c', 'A', CURRENT_TIMESTAMP, '1971-01-01 00:00:00', '1971-01-01 00:00:00', 'de448713-9409-4993-92e6-db3cdc486cb0', 'T', 'T', 'T', 0, '1971-01-01 00:00:00', '1971-01-01 00:00:00', '1971-01-01 00:00:00', '1971-01-01 00:00:00', 0, CURRENT_TIMESTAMP);
insert into SEC_USER values ('2c64d76a-816d-4096-af1d-3b2d7b66b805', '__report__', '657719b6-788c-4231-9d1d-d1423fc2105a', 'F', 'F', '68a76cfa-ba4e-44fa-9de3-77d415efbe7c', 'A', CURRENT_TIMESTAMP, '1971-01-01 00:00:00', '1971-01-01 00:00:00', '4f044b0b-adc7-464b-9ff5-f93590ec0792', 'T', 'T', 'T', 0, '1971-01-01 00:00:00', '1971-01-01 00:00:00', '1971-01-01 00:00:00', '1971-01-01 00:00:00', 0, CURRENT_TIMESTAMP);

insert into SEC_USER_GROUP (GROUP_UUID, USER_UUID) values ('403d9826-099c-45c4-ae97-a03781de487a', 'c700c557-07cb-4a5b-b67b-1efa8a8bcc9e');
insert into SEC_USER_GROUP (GROUP_UUID, USER_UUID) values ('b81a1009-f122-44cb-80bb-51d209dd993c', 'c700c557-07cb-4a5b-b67b-1efa8a8bcc9e');
insert into SEC_USER_GROUP (GROUP_UUID, USER_UUID) values ('4f044b0b-adc7-464b-9ff5-f93590ec0792', 'c700c557-07cb-4a5b-b67b-1efa8a8bcc9e');
insert into SEC_USER_GROUP (GROUP_UUID, USER_UUID) values ('de448713-9409-4993-92e6-db3cdc486cb0', 'eb593bce-b242-4ddc-8bdf-50cde3f37ab1');
insert into SEC_USER_GROUP (GROUP_UUID, USER_UUID) values ('4f044b0b-adc7-464b-9ff5-f93590ec0792', '2c64d76a-816d-4096-af1d-3b2d7b66b805');

-- Administrative actions (resource type 200) and who may perform them (mask 127: every action).
insert into SEC_RESOURCE values ('c11aa55c-cb7a-4e94-9069-02d17ee20161', 'Security Administration', 'Manage users, groups, roles and permissions', 200);
insert into SEC_RESOURCE values ('106717df-6950-4973-b2ae-4f56d4cc6a08', 'Management Server Administration', 'Administer the management server', 200);
insert into SEC_RESOURCE values ('c4fcdc20-f173-4025-8fa9-7733a7bb264f', 'Cartridge Deployment', 'Deploy cartridges', 200);
insert into SEC_RESOURCE values ('20781c54-c1ff-4147-9728-4be0f5febb35', 'Dashboard Creation', 'Create dashboards', 200);
insert into SEC_RESOURCE values ('38d136df-68e1-4c6a-85ca-c26589ae72a1', 'Rule Creation', 'Create rules, schedules, registry variables and thresholds', 200);
insert into SEC_RESOURCE values ('9d9b101f-f5db-4b62-8930-e1cf5f409eeb', 'Report Creation', 'Create reports', 200);
insert into SEC_RESOURCE values ('6d4678a1-1edc-4f1d-a1fd-3d8d8a018a4b', 'Operational Data Access', 'Read operational data', 200);
insert into SEC_RESOURCE values ('c102d7f0-71e3-4f43-98ac-4fe634cbe871', 'Remote Tooling Access', 'Use the remote tools', 200);
insert into SEC_RESOURCE values ('4b9de262-b61c-417c-a94b-14173fe089a3', 'Remote Command Line Access', 'Use the command-line client', 200);

insert into SEC_PERMISSION values ('2f3bc80c-38ad-4eb6-acf8-413cd3ddd03f', 'c11aa55c-cb7a-4e94-9069-02d17ee20161', 'Security administration', 127, 'T');
insert into SEC_PERMISSION values ('3ba37895-b224-407d-a034-e6c70826565d', '106717df-6950-4973-b2ae-4f56d4cc6a08', 'Server administration', 127, 'T');
insert into SEC_PERMISSION values ('3ba37895-b224-407d-a034-e6c70826565d', 'c4fcdc20-f173-4025-8fa9-7733a7bb264f', 'Cartridge deployment', 127, 'T');
insert into SEC_PERMISSION values ('3ba37895-b224-407d-a034-e6c70826565d', '20781c54-c1ff-4147-9728-4be0f5febb35', 'Dashboard creation', 127, 'T');
insert into SEC_PERMISSION values ('3ba37895-b224-407d-a034-e6c70826565d', '38d136df-68e1-4c6a-85ca-c26589ae72a1', 'Rule creation', 127, 'T');
insert into SEC_PERMISSION values ('3ba37895-b224-407d-a034-e6c70826565d', '9d9b101f-f5db-4b62-8930-e1cf5f409eeb', 'Report creation', 127, 'T');
insert into SEC_PERMISSION values ('3ba37895-b224-407d-a034-e6c70826565d', '6d4678a1-1edc-4f1d-a1fd-3d8d8a018a4b', 'Operational data access', 127, 'T');
insert into SEC_PERMISSION values ('3ba37895-b224-407d-a034-e6c70826565d', 'c102d7f0-71e3-4f43-98ac-4fe634cbe871', 'Remote tooling access', 127, 'T');
insert into SEC_PERMISSION values ('3ba37895-b224-407d-a034-e6c70826565d', '4b9de262-b61c-417c-a94b-14173fe089a3', 'Remote command line access', 127, 'T');

-- The default retention policy, which PersistenceConfigService looks up as the policy of the type
-- TopologyObject with no observation property, and its lifecycle: observations are kept as they
-- come for a week, at a granularity of one hour until they are 90 days old, then purged. Both
-- are versioned: the row of each version, and CURRENT_VERSION naming the current one (service
-- type 5, PERSISTENCE_CONFIG).
insert into PERSISTENCE_LIFECYCLE (VERSION_ID, ID, NAME, CREATED_TIMESTAMP, IS_USER_CREATED, CARTRIDGE_NAME, CARTRIDGE_VERSION) values ('6f1e0c52a3b94d7e9c1f2a4b5d6e7f80', '0b7c6d54-2f1e-4a3b-9c8d-7e6f5a4b3c21', 'defaultLifecycle', CURRENT_TIMESTAMP, 0, null, null);
insert into PERSISTENCE_LIFECYCLE_PERIOD (ID, AGE, GRANULARITY, LIFECYCLE_VERSION_ID) values ('7a2f1d63b4c85e9f0a1b2c3d4e5f6a71', 0, 0, '6f1e0c52a3b94d7e9c1f2a4b5d6e7f80');
insert into PERSISTENCE_LIFECYCLE_PERIOD (ID, AGE, GRANULARITY, LIFECYCLE_VERSION_ID) values ('7a2f1d63b4c85e9f0a1b2c3d4e5f6a72', 604800000, 3600000, '6f1e0c52a3b94d7e9c1f2a4b5d6e7f80');
insert into PERSISTENCE_LIFECYCLE_PERIOD (ID, AGE, GRANULARITY, LIFECYCLE_VERSION_ID) values ('7a2f1d63b4c85e9f0a1b2c3d4e5f6a73', 7776000000, 9223372036854775807, '6f1e0c52a3b94d7e9c1f2a4b5d6e7f80');
insert into PERSISTENCE_RETENTION_POLICY (VERSION_ID, ID, NAME, CREATED_TIMESTAMP, IS_USER_CREATED, CARTRIDGE_NAME, CARTRIDGE_VERSION, LIFECYCLE_ID, TOPOLOGY_TYPE, PROPERTY_NAME, TOPOLOGY_OBJECT, CACHE_DURATION, IS_TRANSIENT_POLICY) values ('8b3a2e74c5d96fa01b2c3d4e5f6a7b81', '1c8d7e65-3a2f-4b4c-8d9e-8f7a6b5c4d32', 'defaultRetentionPolicy', CURRENT_TIMESTAMP, 0, null, null, '0b7c6d54-2f1e-4a3b-9c8d-7e6f5a4b3c21', 'TopologyObject', null, null, 0, 0);
insert into CURRENT_VERSION (ID, VERSION_ID, IS_USER_CREATED, SERVICE_TYPE) values ('0b7c6d54-2f1e-4a3b-9c8d-7e6f5a4b3c21', '6f1e0c52a3b94d7e9c1f2a4b5d6e7f80', 0, 5);
insert into CURRENT_VERSION (ID, VERSION_ID, IS_USER_CREATED, SERVICE_TYPE) values ('1c8d7e65-3a2f-4b4c-8d9e-8f7a6b5c4d32', '8b3a2e74c5d96fa01b2c3d4e5f6a7b81', 0, 5);
