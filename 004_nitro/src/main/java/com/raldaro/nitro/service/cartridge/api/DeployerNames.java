/*
 * Shared string constants for deployment. The first group holds file-name endings, from dotted
 * extensions such as ".car" to whole trailing names such as "agent-config.xml"; the second holds
 * labels naming kinds of deployment. The interface declares no methods, so classes reach the
 * values by name or by implementing it.
 */
package com.raldaro.nitro.service.cartridge.api;

public interface DeployerNames {

    /*
          * xml suffiex deployment
         */
    public static final String AGENT_CONFIG_XML_SUFFIX = "agent-config.xml";
    public static final String CAR_SUFFIX = ".car";
    public static final String SAR_SUFFIX = ".sar";
    /**
     * A name ending in ".csar" has "csar" as its last four characters, so it never also ends with
     * ".sar".
     */
    public static final String CARTRIDGE_SAR_SUFFIX = ".csar";
    public static final String JAR_SUFFIX = ".jar";
    /**
     * Endings without a leading dot match the tail of a longer file name: "host-cdt-binding.xml"
     * ends with "cdt-binding.xml".
     */
    public static final String CDT_BINDINGS_XML_SUFFIX = "cdt-binding.xml";
    public static final String INSTALLERS_XML_SUFFIX = "installers.xml";
    public static final String MONITORING_POLICY_XML_SUFFIX = "monitoring-policy.xml";
    public static final String TOPOLOGY_TYPES_XML_SUFFIX = "topology-types.xml";
    /**
     * WCF_SUFFIX lacks the ".jar" of WCF_TASK_SUFFIX, so "x-wcf-task.jar" does not end with "wcf".
     */
    public static final String WCF_SUFFIX = "wcf";
    public static final String WCF_TASK_SUFFIX = "-wcf-task.jar";
    /**
     * This and WCF_TASK_SUFFIX both end in ".jar", so any name matching either also ends with
     * JAR_SUFFIX.
     */
    public static final String ONLINE_HELP_SUFFIX = "-help.jar";
    public static final String TEST_ERROR_SUFFIX = "testerror.properties";
    public static final String LIFECYCLE_SCRIPT_SUFFIX = ".groovy";
    public static final String F4_MIGRATION_BASELINE_XML_SUFFIX = "dcm.xml";
    public static final String F4_MIGRATION_UNITS_XML_SUFFIX = "units.xml";
    public static final String F4_MIGRATION_MIGRATION_XML_SUFFIX = "migration.xml";
    public static final String F4_MIGRATION_TRANSFORMATION_XSLT_SUFFIX = "configtransform.xslt";
    public static final String BRANDING_SUFFIX = "branding.xml";

    /*
      * deployment types.
     */
    public static final String AGENT_CONFIG_XML_TYPE = "Agent Configuration";
    /**
     * Labels below are exact, case-sensitive strings, several containing spaces; "CDT" here and
     * "CdtRecording" in CDT_RECORDING_TYPE are distinct values.
     */
    public static final String CDT_BINDINGS_XML_TYPE = "CDT";
    public static final String EXT_BINDINGS_XML_TYPE = "Adapter Extension Config";
    public static final String INSTALLERS_XML_TYPE = "Installers";
    public static final String MONITORING_POLICY_XML_TYPE = "Monitoring Policy";
    public static final String TOPOLOGY_TYPES_XML_TYPE = "Topology Types";
    public static final String WCF_TYPE = "WCF Dashboard";
    public static final String WCF_TASK_TYPE = "WCF Task Jar";
    public static final String ONLINE_HELP_TYPE = "Help";
    public static final String JBOSS_DEPLOYMENT_TYPE = "JBoss Artifacts";
    public static final String AGENT_ADAPTER_DEPLOYMENT_TYPE = "Agent-Adapter";
    public static final String TEST_ERROR_TYPE = "Test Error";

    public static final String PERSISTENT_LIFECYCLE_TYPE = "Persistent Cartridge Lifecycle Handler";

    public static final String F4_MIGRATION_BASELINE_XML_TYPE = "Foglight4 Migration Baseline";

    public static final String COMMAND_LINE_DEPLOYER_TYPE = "Pluggable Command Line";

    public static final String BRANDING_TYPE = "Branding";

    public static final String LOCALIZATION_DEPLOYER_TYPE = "Localization";

    public static final String CDT_RECORDING_TYPE = "CdtRecording";

    /**
     * These labels are separate from JAR_SUFFIX and SAR_SUFFIX and carry no dot; SPRING_JAR_TYPE
     * is a third, distinct label.
     */
    public static final String JAR_TYPE = "Jar";
    public static final String SAR_TYPE = "Sar";
    public static final String SPRING_JAR_TYPE = "Spring Jar";
}
