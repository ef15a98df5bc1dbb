-- Schema of a derby database. Made by nitro/schema/export.xml: do not edit here.
-- Part 1: the tables of the Hibernate mappings (SchemaExporter, com.raldaro.nitro.hibernate.DerbyDialect).

    create table AGENT_CONFIG_BINDER (
        ID varchar(64) not null,
        ADAPTER varchar(255),
        AGENT_TYPE varchar(255),
        AGENT_NAME varchar(1000),
        KNOWN_CONFIG_NAME varchar(1000),
        CONFIG_UUID varchar(255),
        primary key (ID)
    );

    create table ALARM_ALARM (
        ID varchar(64) not null,
        SOURCE_ID varchar(255),
        IS_CLEARED smallint not null,
        SEVERITY integer not null,
        TOPOLOGY_OBJECT_ID varchar(255),
        MESSAGE clob(255),
        IS_ACKNOWLEDGED smallint not null,
        CREATED_TIME timestamp,
        CLEARED_TIME timestamp,
        ACKNOWLEDGED_TIME timestamp,
        ACKNOWLEDGED_BY varchar(255),
        CLEARED_BY varchar(255),
        SOURCE_NAME varchar(1000),
        RULE_ID varchar(255),
        AUTO_ACKNOWLEDGED smallint not null,
        USER_DEFINED_DATA_ID bigint,
        primary key (ID)
    );

    create table ALARM_ANNOTATION (
        ID varchar(64) not null,
        ANNOTATION_TEXT clob(255),
        USERNAME varchar(255),
        CREATED_TIME timestamp,
        ALARM_ID varchar(64),
        primary key (ID)
    );

    create table ALARM_USER_DEFINED_DATA (
        ID bigint not null generated always as identity,
        DATA_BIN blob(10485760),
        primary key (ID)
    );

    create table AUDITING_RECORD (
        ID varchar(64) not null,
        ENTITY_ID varchar(255),
        NAME varchar(2000),
        USER_NAME varchar(255),
        SERVICE_NAME varchar(255),
        METHOD_NAME varchar(255),
        TIME_STAMP timestamp,
        DATA clob(255),
        OLD_VERSION varchar(64),
        NEW_VERSION varchar(64),
        SERVICE_TYPE integer not null,
        primary key (ID)
    );

    create table BASELINE_CONFIG (
        VERSION_ID varchar(64) not null,
        ID varchar(255) not null,
        NAME varchar(1000),
        BASELINE_TYPE varchar(255),
        CONFIG_TYPE_VERSION varchar(255),
        OBSERVATION_NAME varchar(1000),
        TOPOLOGY_QUERY varchar(4000),
        CREATED_TIMESTAMP bigint not null,
        IS_USER_CREATED smallint not null,
        CARTRIDGE_NAME varchar(255),
        CARTRIDGE_VERSION varchar(255),
        primary key (VERSION_ID)
    );

    create table BASELINE_CONFIG_PROPERTY (
        CONFIG_VERSION_ID varchar(64) not null,
        NAME varchar(255),
        PROPERTY_VALUE varchar(4000)
    );

    create table CARTRIDGE (
        CARTRIDGE_ID varchar(255) not null,
        CARTRIDGE_NAME varchar(255),
        VERSION_NAME varchar(1000) for bit data,
        BUILD_ID varchar(255),
        CREATION_DATE timestamp,
        AUTHOR varchar(255),
        FOGLIGHT_VERSION varchar(255),
        FINAL_FLAG smallint,
        HASH_ALGORITHM varchar(255),
        CARTRIDGE_TYPE varchar(255),
        DEPLOYED smallint,
        PENDING_DEPENDENCY smallint,
        CLASSLOADING_STYLE varchar(255),
        DOMAIN_NAME varchar(255),
        primary key (CARTRIDGE_ID)
    );

    create table CARTRIDGE_COMPONENT (
        ID varchar(64) not null,
        COMPONENT_NAME varchar(255),
        VERSION_NAME varchar(1000) for bit data,
        BUILD_ID varchar(255),
        CREATION_DATE timestamp,
        AUTHOR varchar(255),
        COMPONENT_TYPE varchar(255),
        DEPLOY_TYPE varchar(255),
        DOMAIN_NAME varchar(255),
        FEDERATE_DEPLOY_TYPE varchar(1000) for bit data,
        DEPLOYMENT_ITEM_NAME varchar(1000),
        ATTRIBUTES blob(1048576),
        DEPLOYED smallint,
        CARTRIDGE_ID varchar(255),
        LIST_INDEX integer,
        primary key (ID)
    );

    create table CARTRIDGE_ITEM (
        ID varchar(64) not null,
        ITEM_TYPE varchar(32) not null,
        ITEM_NAME varchar(1000),
        ITEM_SIZE bigint,
        HASH varchar(255),
        SOURCE varchar(1000),
        DIRECTORY smallint,
        FINAL_FLAG smallint,
        COMPONENT_ID varchar(64),
        LIST_INDEX integer,
        primary key (ID)
    );

    create table CARTRIDGE_RELATIONSHIP (
        ID varchar(64) not null,
        RELATIONSHIP_TYPE varchar(32) not null,
        RELATED_NAME varchar(255),
        RELATED_VERSION varchar(255),
        MATCH_TYPE varchar(1000) for bit data,
        CARTRIDGE_ID varchar(255),
        LIST_INDEX integer,
        primary key (ID)
    );

    create table CURRENT_VERSION (
        ID varchar(255) not null,
        VERSION_ID varchar(64),
        IS_USER_CREATED smallint not null,
        SERVICE_TYPE integer not null,
        primary key (ID)
    );

    create table DATA_COLLECTION_SCHEDULE (
        AGENT_ID integer not null,
        SCHEDULE_ID varchar(255),
        DATA_COLLECTION_DISABLED smallint not null,
        primary key (AGENT_ID)
    );

    create table DERIVATION_DEFINITION (
        VERSION_ID varchar(64) not null,
        ID varchar(255) not null,
        CREATED_TIMESTAMP timestamp,
        IS_USER_CREATED smallint not null,
        CARTRIDGE_NAME varchar(255),
        CARTRIDGE_VERSION varchar(255),
        COMMENTS varchar(4000),
        PROPERTY_NAME varchar(1000),
        UNIT_NAME varchar(255),
        VALUE_TYPE varchar(255),
        CALCULATIONS blob(10485760),
        primary key (VERSION_ID)
    );

    create table DERIVATION_DEFINITION_V1 (
        VERSION_ID varchar(64) not null,
        ID varchar(255) not null,
        CREATED_TIMESTAMP timestamp,
        IS_USER_CREATED smallint not null,
        CARTRIDGE_NAME varchar(255),
        CARTRIDGE_VERSION varchar(255),
        COMMENTS varchar(4000),
        PROPERTY_NAME varchar(1000),
        DOMAIN_QUERY varchar(4000),
        EXPRESSION_TEXT clob(1048576),
        VALUE_TYPE varchar(255),
        UNIT_NAME varchar(255),
        DEFAULT_VALUE varchar(4000),
        TRIGGER_WITHOUT_DATA smallint not null,
        FIRING_INTERVAL bigint not null,
        TRIGGER_TYPE varchar(1000) for bit data,
        SCHEDULE_TRIGGER_TIMING varchar(1000) for bit data,
        TRIGGERING_SCHEDULE varchar(32672) for bit data,
        primary key (VERSION_ID)
    );

    create table DIAGNOSTIC_SESSION (
        ID bigint not null generated always as identity,
        NAME varchar(1000),
        START_TIME bigint not null,
        END_TIME bigint not null,
        primary key (ID)
    );

    create table INCIDENT (
        ID varchar(64) not null,
        START_TIME timestamp,
        END_TIME timestamp,
        REPORTED_START_TIME timestamp,
        REPORTED_END_TIME timestamp,
        SEVERITY integer not null,
        MESSAGE clob(255),
        CREATED_BY varchar(255),
        ACKNOWLEDGED_BY varchar(255),
        ACKNOWLEDGED_TIME timestamp,
        ENDED_BY varchar(255),
        LAST_UPDATED timestamp,
        LAST_UPDATED_BY varchar(255),
        INCIDENT_TYPE varchar(255),
        PARENT_INCIDENT_ID varchar(64),
        primary key (ID)
    );

    create table INCIDENT_AFFECTED_OBJECT (
        INCIDENT_ID varchar(64) not null,
        OBJECT_ID varchar(255)
    );

    create table INCIDENT_LINKED_ALARM (
        INCIDENT_ID varchar(64) not null,
        ALARM_ID varchar(64)
    );

    create table INCIDENT_PROBLEM_TICKET (
        INCIDENT_ID varchar(64) not null,
        TICKET_ID varchar(64)
    );

    create table INCIDENT_TICKET (
        ID varchar(64) not null,
        SOURCE_ID varchar(255),
        TICKET_NUMBER varchar(255),
        CREATED_TIME timestamp,
        STATUS varchar(255),
        UPDATED_BY varchar(255),
        TICKET_URL varchar(2000),
        primary key (ID)
    );

    create table LICENSE (
        SERIAL_NUMBER varchar(64) not null,
        LICENSE_PROPERTIES clob(255),
        INSTALLED_ON timestamp,
        DELETED smallint not null,
        primary key (SERIAL_NUMBER)
    );

    create table MGMT_OBJECT_SIZE (
        MOBJ_OBJECT_ID integer not null,
        MOBJ_TOPOLOGY_ROWS integer not null,
        MOBJ_TOPOLOGY_TOTAL_ROWS integer not null,
        MOBJ_TOPOLOGY_AGGREGATE_ROWS integer not null,
        MOBJ_MEMORY_SIZE bigint not null,
        MOBJ_MEMORY_TOTAL_SIZE bigint not null,
        MOBJ_MEMORY_AGGREGATE_SIZE bigint not null,
        MOBJ_OBSERVATION_ROWS integer not null,
        MOBJ_OBSERVATION_TOTAL_ROWS integer not null,
        MOBJ_OBSERVATION_AGGREGATE_ROWS integer not null,
        MOBJ_OBSERVATION_SIZE bigint not null,
        MOBJ_OBSERVATION_TOTAL_SIZE bigint not null,
        MOBJ_OBSERVATION_AGGREGATE_SIZE bigint not null,
        primary key (MOBJ_OBJECT_ID)
    );

    create table MGMT_OBSERVATION_SIZE (
        MOBS_ID integer not null generated always as identity,
        MOBS_TIMESLICE_ID integer,
        MOBS_OBJECT_ID integer not null,
        MOBS_NUMBER_ROWS bigint not null,
        MOBS_TOTAL_NUMBER_ROWS bigint not null,
        primary key (MOBS_ID)
    );

    create table MGMT_TIMESLICE (
        MT_ID integer not null generated always as identity,
        MT_TIMESLICE_ID varchar(255),
        MT_GENERATION integer not null,
        MT_STORAGE_TYPE varchar(255),
        MT_START_TIME bigint not null,
        MT_END_TIME bigint not null,
        MT_NUMBER_ROWS bigint not null,
        MT_TOTAL_NUMBER_ROWS bigint not null,
        MT_SIZE bigint not null,
        MT_IS_STALE smallint not null,
        primary key (MT_ID)
    );

    create table MIGRATION_F4_AGENT (
        ID varchar(64) not null,
        AGENT_NAME varchar(255),
        AGENT_STATUS integer,
        GLOBAL_ID integer,
        HOST_ID integer,
        DCM_NAME varchar(255),
        GROUP_ID integer,
        ASP_GROUP_ID integer,
        MORPH_ID integer,
        AGENT_UNIQUE_ID varchar(64),
        SERVER_ID varchar(64),
        primary key (ID)
    );

    create table MIGRATION_F4_DATASPAN (
        ID varchar(64) not null,
        TIME_SPAN varchar(255),
        END_TIME timestamp,
        PERSISTED smallint,
        AGENT_ID varchar(64),
        primary key (ID)
    );

    create table MIGRATION_F4_DCM (
        ID varchar(64) not null,
        DCM_NAME varchar(255),
        F4_ID integer,
        PARENT_DCM varchar(255),
        DCM_VERSION varchar(64),
        CATEGORY varchar(255),
        DESCRIPTION varchar(4000),
        ASP_NAME varchar(255),
        RULES_FILE varchar(1000),
        PLATFORMS varchar(1000),
        SERVER_ID varchar(64),
        primary key (ID)
    );

    create table MIGRATION_F4_HOST (
        ID varchar(64) not null,
        F4_ID integer,
        HOST_NAME varchar(255),
        DOMAIN_NAME varchar(255),
        IP_ADDRESS varchar(64),
        CPU_ID varchar(255),
        F4_VERSION varchar(64),
        PLATFORM_NAME varchar(255),
        PLATFORM_VERSION varchar(255),
        TIMEZONE integer,
        HOST_TYPE varchar(255),
        DESCRIPTION varchar(4000),
        SYSINFO varchar(32672) for bit data,
        SERVER_ID varchar(64),
        primary key (ID)
    );

    create table MIGRATION_F4_SERVER (
        ID varchar(64) not null,
        SERVER_NAME varchar(255),
        DB_TYPE varchar(64),
        DB_HOST varchar(255),
        DB_PORT integer,
        DB_NAME varchar(255),
        DB_USER varchar(255),
        DB_PASSWORD varchar(255),
        FILE_ACCESS_COMMAND varchar(1000),
        SERVER_UNIQUE_ID varchar(64),
        primary key (ID)
    );

    create table MIGRATION_HOST_NAME_MAPPING (
        OLD_HOST_NAME varchar(1000) not null,
        NEW_HOST_NAME varchar(1000),
        primary key (OLD_HOST_NAME)
    );

    create table MIGRATION_LOG_ENTRY (
        ID varchar(64) not null,
        SERVER_ID varchar(64),
        ITEM_ID varchar(64),
        ACTION varchar(255),
        START_TIME timestamp,
        END_TIME timestamp,
        RESULT varchar(255),
        COMMENT_TEXT varchar(4000),
        LOG_MESSAGES clob(1048576),
        primary key (ID)
    );

    create table MODEL_ASSOCIATION (
        VERSION_ID varchar(64) not null,
        ID varchar(255) not null,
        NAME varchar(1000),
        CREATE_SOURCE smallint not null,
        UPDATE_DELAY bigint not null,
        CREATED_TIMESTAMP timestamp,
        IS_USER_CREATED smallint not null,
        CARTRIDGE_NAME varchar(255),
        CARTRIDGE_VERSION varchar(255),
        SOURCE_ID varchar(64),
        primary key (VERSION_ID)
    );

    create table MODEL_PROPERTY_FORMULA (
        ID varchar(64) not null,
        FORMULA_KIND varchar(16) not null,
        CONSTANT_VALUE varchar(4000),
        TOPOLOGY_QUERY varchar(4000),
        INSTANCE_PROPERTY varchar(1000),
        TOPOLOGY_TYPE varchar(1000),
        ASSOCIATION_VERSION_ID varchar(64),
        PROPERTY_NAME varchar(1000),
        primary key (ID)
    );

    create table MODEL_QUERY_CRITERION (
        ID varchar(64) not null,
        NAME varchar(1000),
        COMPARATOR varchar(1000) for bit data,
        CRITERION_VALUE varchar(4000),
        IS_EXPRESSION smallint not null,
        QUERY_ID varchar(64) not null,
        CRITERION_INDEX integer,
        primary key (ID)
    );

    create table NAMED_SCHEDULE (
        VERSION_ID varchar(64) not null,
        ID varchar(255) not null,
        NAME varchar(1000) not null,
        DESCRIPTION varchar(4000),
        SCHEDULE_XML clob(1048576),
        CREATED_TIMESTAMP timestamp,
        IS_USER_CREATED smallint not null,
        CARTRIDGE_NAME varchar(255),
        CARTRIDGE_VERSION varchar(255),
        primary key (VERSION_ID)
    );

    create table NAMED_SCRIPT (
        VERSION_ID varchar(64) not null,
        ID varchar(1000),
        NAME varchar(255) not null,
        NAMESPACE varchar(255),
        DESCRIPTION varchar(4000),
        LANGUAGE varchar(64),
        SCRIPT_TEXT clob(1048576),
        CREATED_TIMESTAMP timestamp,
        IS_USER_CREATED smallint not null,
        CARTRIDGE_NAME varchar(255),
        CARTRIDGE_VERSION varchar(255),
        RETURN_TYPE varchar(1000),
        RETURN_DESCRIPTION varchar(4000),
        primary key (VERSION_ID)
    );

    create table NAMED_SCRIPT_ANNOTATION (
        ID varchar(64) not null,
        NAME varchar(255),
        ANNOTATION_VALUE varchar(4000),
        RETURN_SCRIPT_VERSION_ID varchar(64),
        SCRIPT_VERSION_ID varchar(64),
        ARGUMENT_ID varchar(64),
        primary key (ID)
    );

    create table NAMED_SCRIPT_ANNOTATION_ATTR (
        ANNOTATION_ID varchar(64) not null,
        NAME varchar(255),
        ATTRIBUTE_VALUE varchar(4000)
    );

    create table NAMED_SCRIPT_ARGUMENT (
        ID varchar(64) not null,
        NAME varchar(255),
        TYPE varchar(1000),
        DESCRIPTION varchar(4000),
        IS_OPTIONAL smallint not null,
        IS_METRIC smallint not null,
        SCRIPT_VERSION_ID varchar(64),
        ARGUMENT_INDEX integer,
        primary key (ID)
    );

    create table NAMED_SCRIPT_EXAMPLE (
        SCRIPT_VERSION_ID varchar(64) not null,
        DESCRIPTION varchar(4000),
        USAGE_TEXT varchar(4000)
    );

    create table PERSISTABLE_CONFIG_MODEL (
        VERSION_ID varchar(64) not null,
        CONFIG_CLASS varchar(16) not null,
        ID varchar(255) not null,
        ADAPTER varchar(255),
        AGENT_TYPE varchar(255),
        ENCODING_SYSTEM varchar(255),
        ENCODED_DATA clob(1048576),
        CONFIG_TYPE varchar(255),
        CONFIG_QUALIFIER varchar(255),
        SHARING_NAME varchar(1000),
        KNOWN_NAME varchar(1000),
        TYPE_ID varchar(255),
        IDENTIFY_BY_KNOWN_NAME smallint not null,
        IS_AGENT_VOLATILE smallint not null,
        AGENT_INSTANCE_NAME varchar(1000),
        CREATED_TIMESTAMP timestamp,
        IS_USER_CREATED smallint not null,
        CARTRIDGE_NAME varchar(255),
        CARTRIDGE_VERSION varchar(255),
        primary key (VERSION_ID)
    );

    create table PERSISTENCE_COLUMN (
        ID varchar(64) not null,
        NAME varchar(255),
        TABLE_ID varchar(64),
        SQL_EXPRESSION varchar(4000),
        AGGREGATION_FUNCTION varchar(255),
        primary key (ID)
    );

    create table PERSISTENCE_COLUMN_MAPPING (
        ID varchar(64) not null,
        GROUPING_POLICY_VERSION_ID varchar(64),
        COLUMN_NAME varchar(255),
        EXPRESSION varchar(4000),
        OBSERVATION_PROPERTY varchar(1000),
        AGGREGATION varchar(1000) for bit data,
        OBSERVATION_ALIAS varchar(1000),
        UNITS_NAME varchar(255),
        IS_IDENTITY smallint not null,
        primary key (ID)
    );

    create table PERSISTENCE_GROUPING_POLICY (
        VERSION_ID varchar(64) not null,
        ID varchar(255) not null,
        NAME varchar(1000),
        CREATED_TIMESTAMP timestamp,
        IS_USER_CREATED smallint not null,
        CARTRIDGE_NAME varchar(255),
        CARTRIDGE_VERSION varchar(255),
        LIFECYCLE_ID varchar(255),
        SCHEMA_ID varchar(255),
        TABLE_NAME varchar(1000),
        SCOPING_EXPRESSION varchar(4000),
        PERIOD bigint not null,
        DISCRIMINATOR varchar(1000),
        CONDITIONAL_EXPRESSION varchar(4000),
        primary key (VERSION_ID)
    );

    create table PERSISTENCE_LIFECYCLE (
        VERSION_ID varchar(64) not null,
        ID varchar(255) not null,
        NAME varchar(1000),
        CREATED_TIMESTAMP timestamp,
        IS_USER_CREATED smallint not null,
        CARTRIDGE_NAME varchar(255),
        CARTRIDGE_VERSION varchar(255),
        primary key (VERSION_ID)
    );

    create table PERSISTENCE_LIFECYCLE_PERIOD (
        ID varchar(64) not null,
        AGE bigint not null,
        GRANULARITY bigint not null,
        LIFECYCLE_VERSION_ID varchar(64),
        primary key (ID)
    );

    create table PERSISTENCE_RETENTION_POLICY (
        VERSION_ID varchar(64) not null,
        ID varchar(255) not null,
        NAME varchar(1000),
        CREATED_TIMESTAMP timestamp,
        IS_USER_CREATED smallint not null,
        CARTRIDGE_NAME varchar(255),
        CARTRIDGE_VERSION varchar(255),
        LIFECYCLE_ID varchar(255),
        TOPOLOGY_TYPE varchar(1000),
        PROPERTY_NAME varchar(1000),
        TOPOLOGY_OBJECT varchar(1000),
        CACHE_DURATION bigint not null,
        IS_TRANSIENT_POLICY smallint not null,
        primary key (VERSION_ID)
    );

    create table PERSISTENCE_SCHEMA (
        VERSION_ID varchar(64) not null,
        ID varchar(255) not null,
        NAME varchar(1000),
        CREATED_TIMESTAMP timestamp,
        IS_USER_CREATED smallint not null,
        CARTRIDGE_NAME varchar(255),
        CARTRIDGE_VERSION varchar(255),
        primary key (VERSION_ID)
    );

    create table PERSISTENCE_TABLE (
        ID varchar(64) not null,
        NAME varchar(1000),
        SCHEMA_VERSION_ID varchar(64),
        AUTO_INCREMENT_COLUMN varchar(255),
        START_TIME_COLUMN varchar(255),
        END_TIME_COLUMN varchar(255),
        MAX_SIZE bigint not null,
        HIGH_WATER_MARK float not null,
        LOW_WATER_MARK float not null,
        primary key (ID)
    );

    create table REGISTRY_PERFORMANCE_CALENDAR (
        ID varchar(64) not null,
        CALENDAR_VALUE varchar(32672) for bit data,
        SCHEDULE_XML clob(1048576),
        REGISTRY_VALUE_ID varchar(64) not null,
        CALENDAR_INDEX integer,
        primary key (ID)
    );

    create table REGISTRY_VALUE (
        ID varchar(64) not null,
        VALUE_KIND varchar(16) not null,
        VARIABLE_NAME varchar(1000),
        DEFAULT_VALUE varchar(32672) for bit data,
        IS_USER_CREATED smallint not null,
        TOPOLOGY_TYPE varchar(1000),
        OBJECT_UNIQUE_ID varchar(1000),
        VARIABLE_VERSION_ID varchar(64) not null,
        primary key (ID)
    );

    create table REGISTRY_VARIABLE (
        VERSION_ID varchar(64) not null,
        ID varchar(255) not null,
        NAME varchar(1000) not null,
        VALUE_CLASS_NAME varchar(1000) not null,
        COMMENT_TEXT varchar(4000),
        CREATED_TIMESTAMP timestamp,
        IS_USER_CREATED smallint not null,
        CARTRIDGE_NAME varchar(255),
        CARTRIDGE_VERSION varchar(255),
        primary key (VERSION_ID)
    );

    create table REPORT_OUTPUT (
        RO_ID varchar(64) not null,
        RO_REPORT_SCHEDULE_ID varchar(255),
        RO_DATE_RUN timestamp,
        RO_ERROR_MESSAGE clob(1048576),
        RO_SIZE integer not null,
        RO_DATA blob(2147483647),
        RO_REPORT_TYPE varchar(255),
        RO_REPORT_ID varchar(255),
        RO_REPORT_FORMAT varchar(64),
        RO_REPORT_NAME varchar(1000),
        RO_USER_NAME varchar(255),
        RO_EMAIL_RECIPIENTS varchar(4000),
        RO_IS_GENERATED_MANUALLY smallint,
        RO_PARAMETERS blob(1048576),
        primary key (RO_ID)
    );

    create table RULE_RULE (
        VERSION_ID varchar(64) not null,
        RULE_KIND varchar(32) not null,
        ID varchar(255) not null,
        NAME varchar(1000),
        COMMENTS varchar(4000),
        HELP varchar(4000),
        CREATED_TIMESTAMP timestamp,
        IS_USER_CREATED smallint not null,
        CARTRIDGE_NAME varchar(255),
        CARTRIDGE_VERSION varchar(255),
        IS_EXTERNAL smallint not null,
        IS_TRANSIENT smallint not null,
        SUSPENDED smallint not null,
        ACTIONS_SUSPENDED_TILL timestamp,
        ALARMS_SUSPENDED_TILL timestamp,
        TIME_DRIVEN_EVALUATION_DELAY integer not null,
        TRIGGER_WITHOUT_DATA smallint not null,
        TRIGGER_TYPE varchar(1000) for bit data,
        TRIGGERING_EVENT_NAME varchar(1000),
        FIRING_INTERVAL bigint not null,
        TRIGGERING_SCHEDULE varchar(32672) for bit data,
        DOMAIN_QUERY varchar(32672) for bit data,
        INSTANCE_ENABLED varchar(32672) for bit data,
        SEVERITIES blob(10485760),
        EXPRESSIONS varchar(32672) for bit data,
        MESSAGES varchar(32672) for bit data,
        FIRING_STRATEGIES varchar(32672) for bit data,
        EFFECTIVE_SCHEDULE_IDS varchar(32672) for bit data,
        BLACKOUT_SCHEDULE_IDS varchar(32672) for bit data,
        primary key (VERSION_ID)
    );

    create table SCHEDULED_REPORT (
        VERSION_ID varchar(64) not null,
        ID varchar(255) not null,
        NAME varchar(1000),
        SCHEDULE_ID varchar(255),
        NUM_RESULTS_RETAINED integer not null,
        IS_DISABLED smallint not null,
        CREATED_TIMESTAMP timestamp,
        IS_USER_CREATED smallint not null,
        CARTRIDGE_NAME varchar(255),
        CARTRIDGE_VERSION varchar(255),
        REPORT_TYPE varchar(255),
        REPORT_ID varchar(255),
        REPORT_FORMAT varchar(64),
        REPORT_NAME varchar(1000),
        USER_NAME varchar(255),
        EMAIL_RECIPIENTS varchar(4000),
        IS_GENERATED_MANUALLY smallint,
        PARAMETERS blob(1048576),
        primary key (VERSION_ID)
    );

    create table SEC_GROUP (
        GROUP_UUID varchar(64) not null,
        GROUP_NAME varchar(255),
        GROUP_DESC varchar(2000),
        JAAS_SOURCE_ID varchar(64),
        IS_BUILTIN char(1),
        IS_HIDDEN char(1),
        primary key (GROUP_UUID)
    );

    create table SEC_GROUP_NESTING (
        GROUP_UUID varchar(64) not null,
        CHILD_GROUP_UUID varchar(64) not null,
        primary key (GROUP_UUID, CHILD_GROUP_UUID)
    );

    create table SEC_GROUP_ROLE (
        GROUP_UUID varchar(64) not null,
        ROLE_UUID varchar(64) not null,
        primary key (ROLE_UUID, GROUP_UUID)
    );

    create table SEC_GROUP_ROLE_MATCH (
        ROLE_NAME_PAT varchar(255) not null,
        GROUP_NAME_PAT varchar(255) not null,
        primary key (ROLE_NAME_PAT, GROUP_NAME_PAT)
    );

    create table SEC_JAAS_SOURCE (
        SOURCE_ID varchar(255) not null,
        JAAS_SOURCE_NAME varchar(2000),
        JAAS_AUTH_TYPE integer,
        JAAS_SOURCE_DESC varchar(2000),
        SERVICE_SOURCE char(1),
        DEFAULT_EXT_SOURCE char(1),
        primary key (SOURCE_ID)
    );

    create table SEC_OBJECT (
        OBJ_UUID varchar(64) not null,
        OBJ_NAME varchar(255),
        OBJ_DESC varchar(2000),
        CREATED_BY varchar(255),
        MODIFIED_BY varchar(255),
        DELETED_BY varchar(255),
        CREATED_TS timestamp,
        MODIFIED_TS timestamp,
        DELETED_TS timestamp,
        OWNER_PERM integer,
        GROUP_PERM integer,
        OTHER_PERM integer,
        IS_DELETED char(1),
        GROUP_UUID varchar(64),
        OBJ_TYPE_UUID varchar(64),
        OWNER_UUID varchar(64),
        primary key (OBJ_UUID)
    );

    create table SEC_OBJECT_MASK (
        GROUP_UUID varchar(64) not null,
        OBJ_TYPE_UUID varchar(64) not null,
        OWNER_PERM integer,
        GROUP_PERM integer,
        OTHER_PERM integer,
        primary key (GROUP_UUID, OBJ_TYPE_UUID)
    );

    create table SEC_OBJECT_PERMISSION (
        ROLE_UUID varchar(64) not null,
        OBJ_UUID varchar(64) not null,
        ACCESS_PERM integer,
        ACCESS_TYPE varchar(1),
        PERM_DESC varchar(2000),
        primary key (ROLE_UUID, OBJ_UUID)
    );

    create table SEC_OBJECT_TYPE (
        OBJ_TYPE_UUID varchar(64) not null,
        OBJ_TYPE_NAME varchar(255),
        OBJ_TYPE_DESC varchar(2000),
        OBJ_CLASS_NAME varchar(2000),
        OBJ_FACTORY_CLASS_NAME varchar(2000),
        OBJ_CREATION_METHOD_NAME varchar(255),
        primary key (OBJ_TYPE_UUID)
    );

    create table SEC_PERMISSION (
        ROLE_UUID varchar(64) not null,
        RES_UUID varchar(64) not null,
        PERM_DESC varchar(2000),
        ACCESS_PERM integer,
        ACCESS_TYPE varchar(1),
        primary key (ROLE_UUID, RES_UUID)
    );

    create table SEC_POLICY (
        POLICY_KEY varchar(255) not null,
        POLICY_VALUE varchar(2000),
        primary key (POLICY_KEY)
    );

    create table SEC_PWD_HISTORY (
        OLD_PWD varchar(255) not null,
        USER_UUID varchar(64) not null,
        INSERTED_TS timestamp,
        primary key (OLD_PWD, USER_UUID)
    );

    create table SEC_RESOURCE (
        RES_UUID varchar(64) not null,
        RES_NAME varchar(255),
        RES_DESC varchar(2000),
        RES_TYPE_ID integer,
        primary key (RES_UUID)
    );

    create table SEC_ROLE (
        ROLE_UUID varchar(64) not null,
        ROLE_NAME varchar(255),
        ROLE_DESC varchar(2000),
        ROLE_TYPE char(1),
        primary key (ROLE_UUID)
    );

    create table SEC_USER (
        USER_UUID varchar(64) not null,
        USERNAME varchar(255),
        PWD varchar(2000),
        IS_EXTERNAL char(1),
        IS_SERVICE char(1),
        JAAS_SOURCE_ID varchar(64),
        STATUS varchar(1),
        CREATED_TS timestamp,
        MODIFIED_TS timestamp,
        DELETED_TS timestamp,
        PRIMARY_GROUP varchar(64),
        IS_PRIVILEGED char(1),
        PWD_NOT_EXPIRING char(1),
        PWD_FIXED char(1),
        BAD_PWD_COUNT smallint,
        BAD_PWD_TIME timestamp,
        PWD_EXPIRY_TS timestamp,
        LAST_LOGON_TS timestamp,
        LOCKOUT_TS timestamp,
        LOGON_COUNT bigint,
        PWD_LAST_SET_TS timestamp,
        primary key (USER_UUID)
    );

    create table SEC_USERS_SECONDARY_CREDENTIAL (
        CREDENTIAL_UUID varchar(64) not null,
        USER_UUID varchar(64),
        primary key (CREDENTIAL_UUID)
    );

    create table SEC_USER_ALIAS (
        ALIAS varchar(255) not null,
        USER_NAME varchar(2000),
        IS_DELETED smallint,
        primary key (ALIAS)
    );

    create table SEC_USER_GROUP (
        USER_UUID varchar(64) not null,
        GROUP_UUID varchar(64) not null,
        primary key (USER_UUID, GROUP_UUID)
    );

    create table SEC_USER_OBJ_PERMISSION (
        USER_UUID varchar(64) not null,
        OBJ_UUID varchar(64) not null,
        ACCESS_PERM integer,
        ACCESS_TYPE varchar(1),
        PERM_DESC varchar(2000),
        primary key (USER_UUID, OBJ_UUID)
    );

    create table SEC_USER_RES_PERMISSION (
        USER_UUID varchar(64) not null,
        RES_UUID varchar(64) not null,
        PERM_DESC varchar(2000),
        ACCESS_PERM integer,
        ACCESS_TYPE varchar(1),
        primary key (USER_UUID, RES_UUID)
    );

    create table SEC_USER_ROLE (
        ROLE_UUID varchar(64) not null,
        USER_UUID varchar(64) not null,
        primary key (USER_UUID, ROLE_UUID)
    );

    create table SEC_WORD (
        WORD varchar(255) not null,
        primary key (WORD)
    );

    create table SEC_XATTRIBUTE (
        ATTR_INDEX integer not null,
        ATTR_NAME varchar(255),
        ATTR_DESC varchar(2000),
        primary key (ATTR_INDEX)
    );

    create table SEC_XATTRIBUTE_VALUE (
        ATTR_INDEX integer not null,
        UNIQUE_ID varchar(64) not null,
        ATTR_VALUE varchar(2000),
        primary key (ATTR_INDEX, UNIQUE_ID)
    );

    create table THRESHOLD (
        VERSION_ID varchar(64) not null,
        ID varchar(255) not null,
        CREATED_TIMESTAMP timestamp,
        IS_USER_CREATED smallint not null,
        CARTRIDGE_NAME varchar(255),
        CARTRIDGE_VERSION varchar(255),
        TOPOLOGY_TYPE varchar(1000),
        OBSERVATION_PROPERTY varchar(1000),
        ENUM_TYPE varchar(1000),
        primary key (VERSION_ID)
    );

    create table THRESHOLD_BOUND (
        ID varchar(64) not null,
        BOUND_KIND varchar(16) not null,
        STATE varchar(1000),
        IS_INCLUSIVE smallint not null,
        IS_OVERRIDE smallint not null,
        CONSTANT_VALUE double,
        REGISTRY_VARIABLE varchar(1000),
        METRIC varchar(1000),
        NUM_STD_DEVIATIONS double,
        BASELINE_CONFIG_ID varchar(255),
        BASELINE_BOUND_ID varchar(255),
        THRESHOLD_VERSION_ID varchar(64) not null,
        BOUND_INDEX integer,
        primary key (ID)
    );

    create table WCF_RESOURCE (
        ID varchar(1000) not null,
        RES_GROUP varchar(1000),
        RES_NAME varchar(1000),
        DATA blob(104857600),
        primary key (ID)
    );

    create table database_version (
        dbv_version varchar(32) not null,
        dbv_date_applied timestamp not null,
        primary key (dbv_version, dbv_date_applied)
    );

    create table persistence_obs_generation (
        pog_id varchar(64) not null,
        pog_storage_id varchar(64),
        pog_generation_number integer,
        primary key (pog_id)
    );

    create table persistence_obs_purge_operation (
        popo_id varchar(64) not null,
        popo_topology_query varchar(4000) not null,
        popo_purge_age bigint not null,
        popo_created_by_user varchar(255),
        popo_created_timestamp timestamp,
        primary key (popo_id)
    );

    create table persistence_obs_storage (
        pos_id varchar(64) not null,
        pos_config_id integer,
        pos_storage_type varchar(255) not null,
        pos_next_table_number integer not null,
        primary key (pos_id)
    );

    create table persistence_obs_table (
        pot_id varchar(64) not null,
        pot_version integer not null,
        pot_storage_id varchar(64),
        pot_destination_id varchar(64),
        pot_sequence_number integer not null,
        pot_name varchar(255) not null,
        pot_state varchar(32) not null,
        pot_rollup_timestamp bigint not null,
        pot_timeslice_id varchar(64),
        pot_partition integer,
        primary key (pot_id)
    );

    create table persistence_obs_temp_table (
        pott_id varchar(64) not null,
        pott_timeslice_id varchar(64),
        pott_table_id varchar(64) not null,
        pott_partition integer not null,
        pott_allocated_timestamp bigint not null,
        primary key (pott_id)
    );

    create table persistence_obs_timeslice (
        pots_id varchar(64) not null,
        pots_generation_id varchar(64),
        pots_state varchar(32) not null,
        pots_start_time bigint not null,
        pots_end_time bigint not null,
        pots_rollup_timestamp bigint not null,
        pots_is_rollup_complete smallint not null,
        pots_last_purge_age bigint not null,
        primary key (pots_id)
    );

    create table persistence_observation_index (
        poi_id integer not null generated always as identity,
        poi_type_id bigint not null,
        poi_property_id bigint not null unique,
        poi_row integer not null,
        poi_column integer not null,
        primary key (poi_id)
    );

    create table persistence_operation (
        po_id varchar(64) not null,
        po_version integer not null,
        po_operation_type varchar(255) not null,
        po_start_time bigint not null,
        po_details blob(16777216),
        primary key (po_id)
    );

    create table persistence_rollup_progress (
        prp_id varchar(64) not null,
        prp_handler varchar(255) not null,
        prp_start_time bigint not null,
        prp_end_time bigint not null,
        prp_partition integer not null,
        prp_policy varchar(255) not null,
        prp_last_object_id bigint not null,
        primary key (prp_id)
    );

    create table persistence_rollup_retry (
        prr_id varchar(64) not null,
        prr_handler varchar(255) not null,
        prr_start_time bigint not null,
        prr_end_time bigint not null,
        prr_partition integer not null,
        prr_policy varchar(255) not null,
        prr_number_attempts integer not null,
        prr_error_message varchar(4000),
        prr_batch_details blob(16777216),
        primary key (prr_id)
    );

    create table persistence_storage_config (
        psc_id integer not null,
        psc_version integer not null,
        psc_partitions_per_destination integer not null,
        psc_config_destination_id varchar(64),
        primary key (psc_id)
    );

    create table persistence_storage_destination (
        psd_id varchar(64) not null,
        psd_kind varchar(16) not null,
        psd_config_id integer,
        psd_number integer not null,
        psd_is_effective smallint not null,
        psd_directory varchar(1000),
        psd_name varchar(255),
        psd_data_tablespace varchar(255),
        psd_index_tablespace varchar(255),
        psd_lob_tablespace varchar(255),
        primary key (psd_id)
    );

    create table persistence_storage_generation (
        psg_id varchar(64) not null,
        psg_version integer not null,
        psg_config_id integer,
        psg_number integer,
        psg_timeslice_length integer,
        psg_timeslice_unit varchar(16),
        psg_generation_length integer,
        psg_generation_unit varchar(16),
        primary key (psg_id)
    );

    create table sec_jaas_ldap_config (
        jaassourceuuid varchar(255) not null,
        LDAP_SVR_URL varchar(2000),
        PRINCIPAL_DNPREFIX varchar(2000),
        PRINCIPAL_DNSUFFIX varchar(2000),
        ROLE_ATTRIBUTE_ID varchar(2000),
        ROLE_ATTRIBUTE_IS_DN varchar(2000),
        SEC_SVC_NAME varchar(2000),
        UALIAS_ATTRIBUTE_ID varchar(2000),
        ROLES_CTX_DN varchar(2000),
        UID_ATTRIBUTE_ID varchar(2000),
        MATCH_ON_USER_DN varchar(2000),
        LDAP_INITIAL_FACTORY varchar(2000),
        LDAP_AUTH_TYPE varchar(2000),
        LOGIN_MODULE_NAME varchar(2000),
        SEC_DOMAIN_NAME varchar(2000),
        PARENT_GROUP_ATTR_ID varchar(2000),
        GID_ATTRIBUTE_ID varchar(2000),
        SEARCH_ORDER integer,
        bindUserDN varchar(2000),
        bindCredential varchar(2000),
        USER_CTX_DN varchar(2000),
        LDAP_SVR_URL2 varchar(2000),
        ROLES_CTX_DN2 varchar(2000),
        ROLES_CTX_DN3 varchar(2000),
        MAX_REC_DEPTH integer,
        SEARCH_TIME_LIMIT integer,
        ROLE_SEARCH_MODE varchar(2000),
        bindPwdPrefix varchar(2000),
        LDAP_ENABLED smallint,
        primary key (jaassourceuuid)
    );

    alter table ALARM_ALARM 
        add constraint FKCE733EA31EEA842F 
        foreign key (USER_DEFINED_DATA_ID) 
        references ALARM_USER_DEFINED_DATA;

    create index FKBF5E94389D4B4CB6_idx on BASELINE_CONFIG_PROPERTY (CONFIG_VERSION_ID);

    alter table BASELINE_CONFIG_PROPERTY 
        add constraint FKBF5E94389D4B4CB6 
        foreign key (CONFIG_VERSION_ID) 
        references BASELINE_CONFIG;

    create index FK600D5D09F04A346E_idx on CARTRIDGE_COMPONENT (CARTRIDGE_ID);

    alter table CARTRIDGE_COMPONENT 
        add constraint FK600D5D09F04A346E 
        foreign key (CARTRIDGE_ID) 
        references CARTRIDGE;

    create index FK4411D767701AE72E_idx on CARTRIDGE_ITEM (COMPONENT_ID);

    alter table CARTRIDGE_ITEM 
        add constraint FK4411D767701AE72E 
        foreign key (COMPONENT_ID) 
        references CARTRIDGE_COMPONENT;

    create index FKC1432E8CF04A346E_idx on CARTRIDGE_RELATIONSHIP (CARTRIDGE_ID);

    alter table CARTRIDGE_RELATIONSHIP 
        add constraint FKC1432E8CF04A346E 
        foreign key (CARTRIDGE_ID) 
        references CARTRIDGE;

    create index FK33D534D2BB8C4B33_idx on INCIDENT (PARENT_INCIDENT_ID);

    alter table INCIDENT 
        add constraint FK33D534D2BB8C4B33 
        foreign key (PARENT_INCIDENT_ID) 
        references INCIDENT;

    create index FK3B06DFD493E9348_idx on INCIDENT_AFFECTED_OBJECT (INCIDENT_ID);

    alter table INCIDENT_AFFECTED_OBJECT 
        add constraint FK3B06DFD493E9348 
        foreign key (INCIDENT_ID) 
        references INCIDENT;

    create index FK94DBE2D8493E9348_idx on INCIDENT_LINKED_ALARM (INCIDENT_ID);

    alter table INCIDENT_LINKED_ALARM 
        add constraint FK94DBE2D8493E9348 
        foreign key (INCIDENT_ID) 
        references INCIDENT;

    create index FKB8A54BD9493E9348_idx on INCIDENT_PROBLEM_TICKET (INCIDENT_ID);

    alter table INCIDENT_PROBLEM_TICKET 
        add constraint FKB8A54BD9493E9348 
        foreign key (INCIDENT_ID) 
        references INCIDENT;

    create index FK436C1412F5908BB2_idx on MGMT_OBSERVATION_SIZE (MOBS_TIMESLICE_ID);

    alter table MGMT_OBSERVATION_SIZE 
        add constraint FK436C1412F5908BB2 
        foreign key (MOBS_TIMESLICE_ID) 
        references MGMT_TIMESLICE;

    create index FK78852D85B76D9578_idx on MIGRATION_F4_AGENT (SERVER_ID);

    alter table MIGRATION_F4_AGENT 
        add constraint FK78852D85B76D9578 
        foreign key (SERVER_ID) 
        references MIGRATION_F4_SERVER;

    create index FK252C8B5497AADEF1_idx on MIGRATION_F4_DATASPAN (AGENT_ID);

    alter table MIGRATION_F4_DATASPAN 
        add constraint FK252C8B5497AADEF1 
        foreign key (AGENT_ID) 
        references MIGRATION_F4_AGENT;

    create index FK7EA9124EB76D9578_idx on MIGRATION_F4_DCM (SERVER_ID);

    alter table MIGRATION_F4_DCM 
        add constraint FK7EA9124EB76D9578 
        foreign key (SERVER_ID) 
        references MIGRATION_F4_SERVER;

    create index FK567B3708B76D9578_idx on MIGRATION_F4_HOST (SERVER_ID);

    alter table MIGRATION_F4_HOST 
        add constraint FK567B3708B76D9578 
        foreign key (SERVER_ID) 
        references MIGRATION_F4_SERVER;

    create index FK43FEAC26B76D9578_idx on MIGRATION_LOG_ENTRY (SERVER_ID);

    alter table MIGRATION_LOG_ENTRY 
        add constraint FK43FEAC26B76D9578 
        foreign key (SERVER_ID) 
        references MIGRATION_F4_SERVER;

    create index FKC3198C2B66C2C458_idx on MODEL_ASSOCIATION (SOURCE_ID);

    alter table MODEL_ASSOCIATION 
        add constraint FKC3198C2B66C2C458 
        foreign key (SOURCE_ID) 
        references MODEL_PROPERTY_FORMULA;

    create index FK22F05F52313D772_idx on MODEL_PROPERTY_FORMULA (ASSOCIATION_VERSION_ID);

    alter table MODEL_PROPERTY_FORMULA 
        add constraint FK22F05F52313D772 
        foreign key (ASSOCIATION_VERSION_ID) 
        references MODEL_ASSOCIATION;

    create index FKDE1BAE74F856F161_idx on MODEL_QUERY_CRITERION (QUERY_ID);

    alter table MODEL_QUERY_CRITERION 
        add constraint FKDE1BAE74F856F161 
        foreign key (QUERY_ID) 
        references MODEL_PROPERTY_FORMULA;

    create index FK319F7DF8B6FB83_idx on NAMED_SCRIPT_ANNOTATION (SCRIPT_VERSION_ID);

    create index FK319F7DC64D2106_idx on NAMED_SCRIPT_ANNOTATION (ARGUMENT_ID);

    create index FK319F7DA4E53634_idx on NAMED_SCRIPT_ANNOTATION (RETURN_SCRIPT_VERSION_ID);

    alter table NAMED_SCRIPT_ANNOTATION 
        add constraint FK319F7DF8B6FB83 
        foreign key (SCRIPT_VERSION_ID) 
        references NAMED_SCRIPT;

    alter table NAMED_SCRIPT_ANNOTATION 
        add constraint FK319F7DA4E53634 
        foreign key (RETURN_SCRIPT_VERSION_ID) 
        references NAMED_SCRIPT;

    alter table NAMED_SCRIPT_ANNOTATION 
        add constraint FK319F7DC64D2106 
        foreign key (ARGUMENT_ID) 
        references NAMED_SCRIPT_ARGUMENT;

    create index FKA3A11173C36FC6_idx on NAMED_SCRIPT_ANNOTATION_ATTR (ANNOTATION_ID);

    alter table NAMED_SCRIPT_ANNOTATION_ATTR 
        add constraint FKA3A11173C36FC6 
        foreign key (ANNOTATION_ID) 
        references NAMED_SCRIPT_ANNOTATION;

    create index FKFC2ED28BF8B6FB83_idx on NAMED_SCRIPT_ARGUMENT (SCRIPT_VERSION_ID);

    alter table NAMED_SCRIPT_ARGUMENT 
        add constraint FKFC2ED28BF8B6FB83 
        foreign key (SCRIPT_VERSION_ID) 
        references NAMED_SCRIPT;

    create index FKE5A067BCF8B6FB83_idx on NAMED_SCRIPT_EXAMPLE (SCRIPT_VERSION_ID);

    alter table NAMED_SCRIPT_EXAMPLE 
        add constraint FKE5A067BCF8B6FB83 
        foreign key (SCRIPT_VERSION_ID) 
        references NAMED_SCRIPT;

    create index FK47207116936D6ED4_idx on PERSISTENCE_COLUMN (TABLE_ID);

    alter table PERSISTENCE_COLUMN 
        add constraint FK47207116936D6ED4 
        foreign key (TABLE_ID) 
        references PERSISTENCE_TABLE;

    create index FK34846856478474E_idx on PERSISTENCE_COLUMN_MAPPING (GROUPING_POLICY_VERSION_ID);

    alter table PERSISTENCE_COLUMN_MAPPING 
        add constraint FK34846856478474E 
        foreign key (GROUPING_POLICY_VERSION_ID) 
        references PERSISTENCE_GROUPING_POLICY;

    create index FK774C02168FB2A21B_idx on PERSISTENCE_LIFECYCLE_PERIOD (LIFECYCLE_VERSION_ID);

    alter table PERSISTENCE_LIFECYCLE_PERIOD 
        add constraint FK774C02168FB2A21B 
        foreign key (LIFECYCLE_VERSION_ID) 
        references PERSISTENCE_LIFECYCLE;

    create index FK7F1361EE37417547_idx on PERSISTENCE_TABLE (SCHEMA_VERSION_ID);

    alter table PERSISTENCE_TABLE 
        add constraint FK7F1361EE37417547 
        foreign key (SCHEMA_VERSION_ID) 
        references PERSISTENCE_SCHEMA;

    create index FK5CD57D4FC1D98B83_idx on REGISTRY_PERFORMANCE_CALENDAR (REGISTRY_VALUE_ID);

    alter table REGISTRY_PERFORMANCE_CALENDAR 
        add constraint FK5CD57D4FC1D98B83 
        foreign key (REGISTRY_VALUE_ID) 
        references REGISTRY_VALUE;

    create index FK653D3ACF1BF69AFA_idx on REGISTRY_VALUE (VARIABLE_VERSION_ID);

    alter table REGISTRY_VALUE 
        add constraint FK653D3ACF1BF69AFA 
        foreign key (VARIABLE_VERSION_ID) 
        references REGISTRY_VARIABLE;

    create index FK33B3132434759596_idx on SEC_GROUP_ROLE (GROUP_UUID);

    create index FK33B31324B870313E_idx on SEC_GROUP_ROLE (ROLE_UUID);

    alter table SEC_GROUP_ROLE 
        add constraint FK33B3132434759596 
        foreign key (GROUP_UUID) 
        references SEC_GROUP;

    alter table SEC_GROUP_ROLE 
        add constraint FK33B31324B870313E 
        foreign key (ROLE_UUID) 
        references SEC_ROLE;

    create index FK8633EB0DC5A20876_idx on SEC_OBJECT (OWNER_UUID);

    create index FK8633EB0D34759596_idx on SEC_OBJECT (GROUP_UUID);

    create index FK8633EB0D40688F55_idx on SEC_OBJECT (OBJ_TYPE_UUID);

    alter table SEC_OBJECT 
        add constraint FK8633EB0D40688F55 
        foreign key (OBJ_TYPE_UUID) 
        references SEC_OBJECT_TYPE;

    alter table SEC_OBJECT 
        add constraint FK8633EB0D34759596 
        foreign key (GROUP_UUID) 
        references SEC_GROUP;

    alter table SEC_OBJECT 
        add constraint FK8633EB0DC5A20876 
        foreign key (OWNER_UUID) 
        references SEC_USER;

    create index FK8014ACDE34759596_idx on SEC_OBJECT_MASK (GROUP_UUID);

    create index FK8014ACDE40688F55_idx on SEC_OBJECT_MASK (OBJ_TYPE_UUID);

    alter table SEC_OBJECT_MASK 
        add constraint FK8014ACDE40688F55 
        foreign key (OBJ_TYPE_UUID) 
        references SEC_OBJECT_TYPE;

    alter table SEC_OBJECT_MASK 
        add constraint FK8014ACDE34759596 
        foreign key (GROUP_UUID) 
        references SEC_GROUP;

    create index FK61AEA2412A4CA726_idx on SEC_OBJECT_PERMISSION (OBJ_UUID);

    create index FK61AEA241B870313E_idx on SEC_OBJECT_PERMISSION (ROLE_UUID);

    alter table SEC_OBJECT_PERMISSION 
        add constraint FK61AEA2412A4CA726 
        foreign key (OBJ_UUID) 
        references SEC_OBJECT;

    alter table SEC_OBJECT_PERMISSION 
        add constraint FK61AEA241B870313E 
        foreign key (ROLE_UUID) 
        references SEC_ROLE;

    create index FKC6A56E9DB870313E_idx on SEC_PERMISSION (ROLE_UUID);

    create index FKC6A56E9D79D0B4EC_idx on SEC_PERMISSION (RES_UUID);

    alter table SEC_PERMISSION 
        add constraint FKC6A56E9D79D0B4EC 
        foreign key (RES_UUID) 
        references SEC_RESOURCE;

    alter table SEC_PERMISSION 
        add constraint FKC6A56E9DB870313E 
        foreign key (ROLE_UUID) 
        references SEC_ROLE;

    create index FK325C72E7B8A6FE5E_idx on SEC_USERS_SECONDARY_CREDENTIAL (USER_UUID);

    alter table SEC_USERS_SECONDARY_CREDENTIAL 
        add constraint FK325C72E7B8A6FE5E 
        foreign key (USER_UUID) 
        references SEC_USER;

    create index FK8EC3BDB934759596_idx on SEC_USER_GROUP (GROUP_UUID);

    create index FK8EC3BDB9B8A6FE5E_idx on SEC_USER_GROUP (USER_UUID);

    alter table SEC_USER_GROUP 
        add constraint FK8EC3BDB9B8A6FE5E 
        foreign key (USER_UUID) 
        references SEC_USER;

    alter table SEC_USER_GROUP 
        add constraint FK8EC3BDB934759596 
        foreign key (GROUP_UUID) 
        references SEC_GROUP;

    create index FK9684A01D2A4CA726_idx on SEC_USER_OBJ_PERMISSION (OBJ_UUID);

    create index FK9684A01DB8A6FE5E_idx on SEC_USER_OBJ_PERMISSION (USER_UUID);

    alter table SEC_USER_OBJ_PERMISSION 
        add constraint FK9684A01DB8A6FE5E 
        foreign key (USER_UUID) 
        references SEC_USER;

    alter table SEC_USER_OBJ_PERMISSION 
        add constraint FK9684A01D2A4CA726 
        foreign key (OBJ_UUID) 
        references SEC_OBJECT;

    create index FK4CE5E0D479D0B4EC_idx on SEC_USER_RES_PERMISSION (RES_UUID);

    create index FK4CE5E0D4B8A6FE5E_idx on SEC_USER_RES_PERMISSION (USER_UUID);

    alter table SEC_USER_RES_PERMISSION 
        add constraint FK4CE5E0D479D0B4EC 
        foreign key (RES_UUID) 
        references SEC_RESOURCE;

    alter table SEC_USER_RES_PERMISSION 
        add constraint FK4CE5E0D4B8A6FE5E 
        foreign key (USER_UUID) 
        references SEC_USER;

    create index FKC28F65DCB8A6FE5E_idx on SEC_USER_ROLE (USER_UUID);

    create index FKC28F65DCB870313E_idx on SEC_USER_ROLE (ROLE_UUID);

    alter table SEC_USER_ROLE 
        add constraint FKC28F65DCB8A6FE5E 
        foreign key (USER_UUID) 
        references SEC_USER;

    alter table SEC_USER_ROLE 
        add constraint FKC28F65DCB870313E 
        foreign key (ROLE_UUID) 
        references SEC_ROLE;

    create index FKC109F46AA5416E8B_idx on THRESHOLD_BOUND (THRESHOLD_VERSION_ID);

    alter table THRESHOLD_BOUND 
        add constraint FKC109F46AA5416E8B 
        foreign key (THRESHOLD_VERSION_ID) 
        references THRESHOLD;

    create index FK76C9EB57D1A5C3DF_idx on persistence_obs_generation (pog_storage_id);

    alter table persistence_obs_generation 
        add constraint FK76C9EB57D1A5C3DF 
        foreign key (pog_storage_id) 
        references persistence_obs_storage;

    create index FK1A25409C82B0C442_idx on persistence_obs_storage (pos_config_id);

    alter table persistence_obs_storage 
        add constraint FK1A25409C82B0C442 
        foreign key (pos_config_id) 
        references persistence_storage_config;

    create index FK5CC04E2F35AB29B2_idx on persistence_obs_table (pot_storage_id);

    create index FK5CC04E2F82BE2E72_idx on persistence_obs_table (pot_timeslice_id);

    create index FK5CC04E2F5BD6CA23_idx on persistence_obs_table (pot_destination_id);

    alter table persistence_obs_table 
        add constraint FK5CC04E2F82BE2E72 
        foreign key (pot_timeslice_id) 
        references persistence_obs_timeslice;

    alter table persistence_obs_table 
        add constraint FK5CC04E2F35AB29B2 
        foreign key (pot_storage_id) 
        references persistence_obs_storage;

    alter table persistence_obs_table 
        add constraint FK5CC04E2F5BD6CA23 
        foreign key (pot_destination_id) 
        references persistence_storage_destination;

    create index FK9D1EF5E2ACC68448_idx on persistence_obs_temp_table (pott_timeslice_id);

    create index FK9D1EF5E299F07A28_idx on persistence_obs_temp_table (pott_table_id);

    alter table persistence_obs_temp_table 
        add constraint FK9D1EF5E2ACC68448 
        foreign key (pott_timeslice_id) 
        references persistence_obs_timeslice;

    alter table persistence_obs_temp_table 
        add constraint FK9D1EF5E299F07A28 
        foreign key (pott_table_id) 
        references persistence_obs_table;

    create index FKC4739CC67AAD1B8B_idx on persistence_obs_timeslice (pots_generation_id);

    alter table persistence_obs_timeslice 
        add constraint FKC4739CC67AAD1B8B 
        foreign key (pots_generation_id) 
        references persistence_obs_generation;

    create index FK23544726A9ECC557_idx on persistence_storage_config (psc_config_destination_id);

    alter table persistence_storage_config 
        add constraint FK23544726A9ECC557 
        foreign key (psc_config_destination_id) 
        references persistence_storage_destination;

    create index FKE9444EAAE810E06F_idx on persistence_storage_destination (psd_config_id);

    alter table persistence_storage_destination 
        add constraint FKE9444EAAE810E06F 
        foreign key (psd_config_id) 
        references persistence_storage_config;

    create index FK24C0DAFCA6BEF8B2_idx on persistence_storage_generation (psg_config_id);

    alter table persistence_storage_generation 
        add constraint FK24C0DAFCA6BEF8B2 
        foreign key (psg_config_id) 
        references persistence_storage_config;

-- Part 2: the tables the code reaches with plain JDBC (no Hibernate mapping), written by hand
-- (nitro/schema/derby_jdbc_tables.sql).

-- Topology types, properties, objects and their versions (TopologySQL). Dates are milliseconds.
CREATE TABLE topology_type (
  tt_id BIGINT GENERATED BY DEFAULT AS IDENTITY NOT NULL,
  tt_name VARCHAR(255) NOT NULL,
  PRIMARY KEY (tt_id),
  UNIQUE (tt_name)
);

CREATE TABLE topology_type_history (
  tth_id BIGINT GENERATED BY DEFAULT AS IDENTITY NOT NULL,
  tth_type_id BIGINT NOT NULL,
  tth_name VARCHAR(255) NOT NULL,
  tth_class_name VARCHAR(255),
  tth_version INTEGER NOT NULL,
  tth_effective_start_date BIGINT NOT NULL,
  tth_effective_end_date BIGINT NOT NULL,
  tth_super_type BIGINT,
  tth_cartridge_name VARCHAR(255),
  tth_cartridge_version VARCHAR(255),
  PRIMARY KEY (tth_id),
  FOREIGN KEY (tth_type_id) REFERENCES topology_type (tt_id)
);
CREATE INDEX tth_name_version_idx ON topology_type_history (tth_name, tth_version);
CREATE INDEX tth_effective_idx ON topology_type_history (tth_effective_end_date, tth_effective_start_date);

CREATE TABLE topology_type_annotation (
  tta_type BIGINT NOT NULL,
  tta_annotation BIGINT NOT NULL,
  tta_index INTEGER NOT NULL,
  tta_value VARCHAR(4000),
  FOREIGN KEY (tta_type) REFERENCES topology_type_history (tth_id)
);

CREATE TABLE topology_property_name (
  tpn_id INTEGER GENERATED BY DEFAULT AS IDENTITY NOT NULL,
  tpn_name VARCHAR(255) NOT NULL,
  PRIMARY KEY (tpn_id),
  UNIQUE (tpn_name)
);

CREATE TABLE topology_property (
  tp_id BIGINT GENERATED BY DEFAULT AS IDENTITY NOT NULL,
  tp_containing_type BIGINT NOT NULL,
  tp_name_id INTEGER NOT NULL,
  tp_name VARCHAR(255) NOT NULL,
  PRIMARY KEY (tp_id),
  FOREIGN KEY (tp_containing_type) REFERENCES topology_type (tt_id)
);

CREATE TABLE topology_property_history (
  tph_containing_type BIGINT NOT NULL,
  tph_property BIGINT NOT NULL,
  tph_type BIGINT NOT NULL,
  tph_description VARCHAR(4000),
  tph_is_containment SMALLINT NOT NULL,
  tph_is_many SMALLINT NOT NULL,
  tph_is_identity SMALLINT NOT NULL,
  tph_default_value VARCHAR(4000),
  tph_unit_name VARCHAR(255),
  FOREIGN KEY (tph_containing_type) REFERENCES topology_type_history (tth_id),
  FOREIGN KEY (tph_property) REFERENCES topology_property (tp_id)
);

CREATE TABLE topology_property_annotation (
  tpa_type BIGINT NOT NULL,
  tpa_property BIGINT NOT NULL,
  tpa_annotation BIGINT NOT NULL,
  tpa_index INTEGER NOT NULL,
  tpa_value VARCHAR(4000),
  FOREIGN KEY (tpa_type) REFERENCES topology_type_history (tth_id),
  FOREIGN KEY (tpa_property) REFERENCES topology_property (tp_id)
);

CREATE TABLE topology_object (
  to_id BIGINT GENERATED BY DEFAULT AS IDENTITY NOT NULL,
  to_type BIGINT NOT NULL,
  to_unique_id VARCHAR(255) NOT NULL,
  to_object_name VARCHAR(4000),
  to_object_name_hash CHAR(32),
  to_last_updated BIGINT,
  PRIMARY KEY (to_id),
  FOREIGN KEY (to_type) REFERENCES topology_type (tt_id)
);
CREATE INDEX to_unique_id_idx ON topology_object (to_unique_id);
CREATE INDEX to_object_name_hash_idx ON topology_object (to_object_name_hash);

CREATE TABLE topology_object_history (
  toh_id BIGINT GENERATED BY DEFAULT AS IDENTITY NOT NULL,
  toh_type BIGINT NOT NULL,
  toh_object_id BIGINT NOT NULL,
  toh_unique_id VARCHAR(255) NOT NULL,
  toh_version INTEGER NOT NULL,
  toh_effective_start_date BIGINT NOT NULL,
  toh_effective_end_date BIGINT NOT NULL,
  toh_num_changes INTEGER NOT NULL,
  PRIMARY KEY (toh_id)
);
CREATE INDEX toh_unique_id_idx ON topology_object_history (toh_unique_id, toh_version);
CREATE INDEX toh_object_id_idx ON topology_object_history (toh_object_id);
CREATE INDEX toh_type_idx ON topology_object_history (toh_type, toh_effective_end_date);

CREATE TABLE topology_property_value (
  pv_id BIGINT GENERATED BY DEFAULT AS IDENTITY NOT NULL,
  pv_object BIGINT NOT NULL,
  pv_property INTEGER NOT NULL,
  pv_effective_start_date BIGINT NOT NULL,
  pv_effective_end_date BIGINT NOT NULL,
  pv_index INTEGER NOT NULL,
  pv_value VARCHAR(32672),
  pv_reference_id BIGINT,
  PRIMARY KEY (pv_id)
);
CREATE INDEX pv_object_idx ON topology_property_value (pv_object, pv_effective_end_date);
CREATE INDEX pv_reference_id_idx ON topology_property_value (pv_reference_id);

-- Work the topology service still has to do at its next start (e.g. "Rename Topology Objects").
CREATE TABLE topology_pending_operations (
  tpo_operation VARCHAR(255) NOT NULL,
  PRIMARY KEY (tpo_operation)
);

-- Baseline profiles (baseline/BaselineProfileManager).
CREATE TABLE baseline_profile (
  bp_id VARCHAR(255) NOT NULL,
  bp_engine_id VARCHAR(255),
  bp_baseline_id VARCHAR(255),
  bp_top_obj_id VARCHAR(255),
  bp_tag VARCHAR(255),
  bp_data BLOB,
  PRIMARY KEY (bp_id)
);
CREATE INDEX bp_engine_id_idx ON baseline_profile (bp_engine_id);
CREATE INDEX bp_baseline_id_idx ON baseline_profile (bp_baseline_id);
CREATE INDEX bp_top_obj_id_idx ON baseline_profile (bp_top_obj_id);

-- Tags of objects (tag/TaggingService).
CREATE TABLE tagging_service_mapping (
  mobjectid VARCHAR(255) NOT NULL,
  mtype VARCHAR(255) NOT NULL,
  mtag VARCHAR(255) NOT NULL,
  PRIMARY KEY (mobjectid, mtype, mtag)
);
CREATE INDEX tsm_type_tag_idx ON tagging_service_mapping (mtype, mtag);

-- Purge age of each observation key that a retention policy reaches (PersistenceService fills it;
-- the observation handlers keep the rows younger than it when they purge a timeslice).
CREATE TABLE persistence_obs_key_purge_age (
  okp_object_id BIGINT NOT NULL,
  okp_observation_id BIGINT NOT NULL,
  okp_purge_age BIGINT NOT NULL,
  PRIMARY KEY (okp_object_id, okp_observation_id)
);
