-- Stands in for the database of an installation of the previous product generation (MySQL), the
-- server that the migration dumper (004 migration/dumper) and the migration service
-- (004 service/migration) read. Only the tables and columns that their SQL names, in the
-- layout it expects: the morph tables (morphname, morphology, fglgroup) map each logical table
-- to its physical one; a rule group's tables carry its number (rules_0007 for group 7).
-- One server host and one agent host, one DCM (HostMonitor) with its agent, its ASP, three rules,
-- a data schema, registry entries and lists, and one report of each kind.
-- Load into an empty database: mysql <database> < fgl4-install.sql

CREATE TABLE morphname (name VARCHAR(64), morphId INT);
CREATE TABLE morphology (id INT AUTO_INCREMENT PRIMARY KEY, morphId INT, logicalTableName VARCHAR(64),
  physicalTableName VARCHAR(64), fieldName VARCHAR(64), fieldType INT, attributes INT);
CREATE TABLE fglgroup (groupId INT, morphId INT, name VARCHAR(128));

INSERT INTO morphname VALUES ('infrastructure', 1), ('discovery', 2), ('sysinfo', 3), ('DTEMPs', 4),
  ('World', 5), ('TemplateReports', 6), ('HostMonitor_Rules', 7), ('Reports', 8), ('HostMonitor', 10);

INSERT INTO morphology (morphId, logicalTableName, physicalTableName, fieldName, fieldType, attributes) VALUES
  (1, 'entities', 'infrastructure_entities', 'entity_name', 6, 1),
  (1, 'hosts', 'infrastructure_hosts', 'host_name', 6, 1),
  (2, 'hosts', 'discovery_hosts', 'IPAddress', 5, 1),
  (3, 'sysinfo', 'sysinfo_values', 'name', 6, 0),
  (4, 'dtemps', 'dtemps_templates', 'name', 6, 1),
  (5, 'BindVars', 'world_bindvars', 'Variable', 6, 0),
  (5, 'BindStr', 'world_bindstr', 'Tag', 5, 0),
  (5, 'ListName', 'world_listname', 'Name', 6, 0),
  (5, 'ListItem', 'world_listitem', 'Data', 7, 0),
  (5, 'ListProp', 'world_listprop', 'Prop', 5, 0),
  (6, 'reports', 'templatereports_reports', 'report_name', 7, 0),
  (8, 'RptMaster', 'reports_rptmaster', 'report_name', 7, 0),
  (8, 'RptViews', 'reports_rptviews', 'view_name', 7, 0),
  (10, 'asp', 'hostmonitor_asp', 'ParamName', 6, 0),
  (10, 'cpu', 'hostmonitor_cpu', '.id', 9, 0),
  (10, 'cpu', 'hostmonitor_cpu', 'Time', 8, 0),
  (10, 'cpu', 'hostmonitor_cpu', 'host', 6, 3),
  (10, 'cpu', 'hostmonitor_cpu', 'busy', 3, 0),
  (10, 'memory', 'hostmonitor_memory', '.id', 9, 0),
  (10, 'memory', 'hostmonitor_memory', 'Time', 8, 0),
  (10, 'memory', 'hostmonitor_memory', 'host', 6, 3),
  (10, 'memory', 'hostmonitor_memory', 'free', 1, 0);

-- groups: the DCM's ASP, the agent and its ASP, the rule group, the hosts' system information
INSERT INTO fglgroup VALUES (90, 10, 'HostMonitor_asp'), (100, 10, 'HostMonitor_asp@alpha'),
  (101, 10, 'HostMonitor@alpha'), (70, 7, 'HostMonitor_Rules'), (30, 3, 'sysinfo@alpha'),
  (31, 3, 'sysinfo@central');

-- infrastructure: agents (entity_type DCM, pad5 = DCM name) and hosts (pad2 = host type)
CREATE TABLE infrastructure_entities (entity_name VARCHAR(128), entity_type VARCHAR(16), entity_status INT,
  global_id INT, host_id INT, pad5 VARCHAR(64));
INSERT INTO infrastructure_entities VALUES ('HostMonitor@alpha', 'DCM', 1, 5001, 2, 'HostMonitor'),
  ('alpha', 'HOST', 1, 5002, 2, NULL);

CREATE TABLE infrastructure_hosts (host_id INT, host_name VARCHAR(128), ip_address VARCHAR(64),
  platform_name VARCHAR(64), platform_version VARCHAR(64), timezone INT, cpu_id VARCHAR(64),
  pad1 VARCHAR(64), pad2 VARCHAR(64), pad6 VARCHAR(128));
-- pad2 holds the host type; the server host carries the value HostInfo.FOGLIGHT_SERVER_TYPE names
INSERT INTO infrastructure_hosts VALUES
  (1, 'central', '192.0.2.10', 'Linux', ' 2.6', -300, 'x86', '4.3.1', 'Foglight Server', 'management server'),
  (2, 'alpha', '192.0.2.11', 'Linux', ' 2.6', -300, 'unknown', '4.3.1', 'Foglight Client', 'monitored host');

CREATE TABLE discovery_hosts (IPAddress VARCHAR(64), Domain VARCHAR(64));
INSERT INTO discovery_hosts VALUES ('192.0.2.10', 'example.com'), ('192.0.2.11', 'example.com');

CREATE TABLE sysinfo_values (groupId_ INT, name VARCHAR(64), value VARCHAR(128));
INSERT INTO sysinfo_values VALUES (30, 'version', 'Linux 2.6.32'), (30, 'memory', '4096'),
  (31, 'version', 'Linux 2.6.18');

-- DCM templates (padstr1 "Parent=<name>" marks a clone)
CREATE TABLE dtemps_templates (id_ INT, name VARCHAR(64), category VARCHAR(64), description VARCHAR(128),
  version VARCHAR(16), icdName VARCHAR(64), platforms VARCHAR(64), rulesFN VARCHAR(64), padstr1 VARCHAR(64));
INSERT INTO dtemps_templates VALUES
  (1, 'HostMonitor', 'Operating Systems', 'Monitors processor and memory of a host', '2.0', 'HostMonitor_asp',
   'Linux', 'HostMonitor.rules', NULL);

-- the DCM's ASP (Type 10 starts a page; 2..6 strings, 0 int, 7 bool; Attribs 0x2 must-enter)
CREATE TABLE hostmonitor_asp (Id_ INT, groupId_ INT, Attribs INT, ParamData VARCHAR(255),
  ParamName VARCHAR(64), Prompt VARCHAR(128), Type INT);
INSERT INTO hostmonitor_asp VALUES
  (1, 90, 0, 'General', NULL, NULL, 10),
  (2, 90, 2, '60', 'SampleInterval', 'Sample interval (seconds)', 0),
  (3, 90, 0, '1', 'CollectMemory', 'Collect memory data', 7),
  (4, 90, 0, 'Thresholds', NULL, NULL, 10),
  (5, 90, 0, '95', 'CpuLimit', 'Processor limit (%)', 0),
  (6, 100, 0, 'General', NULL, NULL, 10),
  (7, 100, 2, '30', 'SampleInterval', 'Sample interval (seconds)', 0),
  (8, 100, 0, '1', 'CollectMemory', 'Collect memory data', 7),
  (9, 100, 0, 'Thresholds', NULL, NULL, 10),
  (10, 100, 0, '90', 'CpuLimit', 'Processor limit (%)', 0);

-- the agent's data tables (read by data migration)
CREATE TABLE hostmonitor_cpu (groupId_ INT, Time DATETIME, host VARCHAR(64), busy DOUBLE);
INSERT INTO hostmonitor_cpu VALUES (101, '2009-03-02 10:00:00', 'alpha', 42.5),
  (101, '2009-03-02 10:05:00', 'alpha', 97.0);
CREATE TABLE hostmonitor_memory (groupId_ INT, Time DATETIME, host VARCHAR(64), free INT);
INSERT INTO hostmonitor_memory VALUES (101, '2009-03-02 10:00:00', 'alpha', 1024);

-- rule group 7 (HostMonitor_Rules): one row per rule severity "<rule>:<severity>"; the Normal row
-- carries the rule's Enabled flag and description (Spare4)
CREATE TABLE rules_0007 (groupId_ INT, Name VARCHAR(64), Cond_ID INT, Enabled INT, Promotion INT,
  Duration INT, Refire INT, Delay INT, Compliance INT, ddType INT, ddPointer VARCHAR(64),
  Help VARCHAR(255), Spare4 VARCHAR(255));
INSERT INTO rules_0007 VALUES
  (70, 'CpuBusy:Normal', 1, 1, 0, 0, 0, 0, 100, 0, NULL, 'Processor back to normal', 'Processor is busy'),
  (70, 'CpuBusy:Warning', 2, 1, 0, 300, 0, 0, 100, 0, NULL, 'Processor busy for five minutes', NULL),
  (70, 'CpuBusy:Critical', 3, 1, 0, 300, 600, 0, 100, 0, NULL, 'Processor very busy', NULL),
  (70, 'CpuBusy:Fatal', 4, 1, 1, 300, 600, 0, 100, 1, 'cpu', 'Processor saturated', NULL),
  (70, 'MemoryLow:Normal', 5, 0, 0, 0, 0, 0, 100, 0, NULL, 'Memory back to normal', 'Free memory is low'),
  (70, 'MemoryLow:Warning', 6, 0, 0, 600, 0, 0, 100, 0, NULL, 'Free memory below 100 MB', NULL),
  (70, 'AgentDown:Normal', 7, 1, 0, 0, 0, 0, 100, 0, NULL, 'The agent stopped sending data', 'Agent stopped');

-- condition texts, in chunks "<condition id>[<chunk>]"
CREATE TABLE conditions_0007 (groupId_ INT, item_id VARCHAR(16), data VARCHAR(255));
INSERT INTO conditions_0007 VALUES
  (70, '1[0]', 'busy <= 70'), (70, '2[0]', 'busy > 70'), (70, '2[1]', ' && busy <= 85'),
  (70, '3[0]', 'busy > 85 && busy <= 95'), (70, '4[0]', 'busy > 95'),
  (70, '5[0]', 'free >= 100'), (70, '6[0]', 'free < 100'), (70, '7[0]', 'age > 900');

-- actions (Kind 1 mail, 2 alert log, 5 remote command, 6 SNMP), their strings
-- "<action id * 100 + parameter>[<chunk>]" and the severities they belong to (Rule_ID = Cond_ID)
CREATE TABLE actions_0007 (groupId_ INT, ID INT, Kind INT, Name VARCHAR(64), Beacon INT, Enabled INT);
INSERT INTO actions_0007 VALUES (70, 1, 1, 'CpuBusy:Fatal', 0, 1), (70, 2, 2, 'CpuBusy:Critical', 0, 1);
CREATE TABLE actions_str_0007 (groupId_ INT, item_id VARCHAR(16), data VARCHAR(255));
INSERT INTO actions_str_0007 VALUES (70, '101[0]', 'ops@example.com'), (70, '102[0]', 'Processor saturated on '),
  (70, '102[1]', 'alpha'), (70, '201[0]', 'processor critical');
CREATE TABLE relations_0007 (groupId_ INT, Rule_ID INT, Action_ID INT);
INSERT INTO relations_0007 VALUES (70, 4, 1), (70, 3, 2);

-- registry: variables (Context "<dcm>/<group>/<host>/<agent>", "." unset) with their values
-- (Tag "<TagID>[0]"), lists and groups (a list whose property is "group")
CREATE TABLE world_bindvars (TagID INT, Variable VARCHAR(64), Domain VARCHAR(32), Context VARCHAR(128));
INSERT INTO world_bindvars VALUES (1, 'MailServer', 'WORLD', '.'), (2, 'CpuLimit', 'WORLD', 'HostMonitor'),
  (3, 'MemoryLimit', 'WORLD', 'HostMonitor'), (4, 'CpuLimit', 'WORLD', 'HostMonitor/./alpha'),
  (5, 'Operators', 'WORLD', 'HostMonitor');
CREATE TABLE world_bindstr (Tag VARCHAR(16), str VARCHAR(255));
INSERT INTO world_bindstr VALUES ('1[0]', 'mail.example.com'), ('2[0]', '95'), ('3[0]', '100'),
  ('4[0]', '90'), ('5[0]', '#WORLD::LIST.Operators#');
CREATE TABLE world_listname (ID INT, Domain VARCHAR(128), Name VARCHAR(64));
INSERT INTO world_listname VALUES (1, 'WORLD/HostMonitor', 'Operators'), (2, 'WORLD', 'Production');
CREATE TABLE world_listitem (id_ INT, NameID INT, Data VARCHAR(255));
INSERT INTO world_listitem VALUES (1, 1, 'ops@example.com'), (2, 1, 'oncall@example.com'), (3, 2, 'alpha');
CREATE TABLE world_listprop (id_ INT, NameID INT, Prop VARCHAR(32));
INSERT INTO world_listprop VALUES (1, 2, 'group');

-- reports
CREATE TABLE templatereports_reports (name VARCHAR(64), report_id INT, enabled INT, report_name VARCHAR(128),
  report_type VARCHAR(32), template_name VARCHAR(64), time_range VARCHAR(32));
INSERT INTO templatereports_reports VALUES ('HostMonitor', 1, 1, 'Daily processor', 'html', 'cpu-daily', '1 day');
CREATE TABLE reports_rptmaster (report_id INT, report_name VARCHAR(128), report_type INT,
  report_description VARCHAR(255), create_owner VARCHAR(64), modification_owner VARCHAR(64), report_view_id INT);
INSERT INTO reports_rptmaster VALUES (1, 'Weekly hosts', 1, 'Processor and memory of all hosts', 'admin', 'admin', 1);
CREATE TABLE reports_rptviews (report_view_id INT, view_name VARCHAR(128), agent_name VARCHAR(128), view_id INT,
  next_report_view_id INT);
INSERT INTO reports_rptviews VALUES (1, 'Processor', 'HostMonitor@alpha', 11, 2),
  (2, 'Memory', 'HostMonitor@alpha', 12, -1);
