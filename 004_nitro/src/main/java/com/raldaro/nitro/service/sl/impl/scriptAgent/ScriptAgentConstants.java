package com.raldaro.nitro.service.sl.impl.scriptAgent;

/**
 * The constants related to cartridge.
 */
public class ScriptAgentConstants {

	/******************* Cartridge file names **************************
	 * The following are the Asset file names that be used to update the monitoring.
	 *****************************************************************************************/
	public static final String AGENT_BASEPKG_FILE="BasePkg.xml";
	/**
	 * Letter case differs between groups: the agent files here are capitalised, while the
	 * cartridge files below are lower case with hyphens. Keep each name exactly as written.
	 */
	public static final String AGENT_CONFIGDEFS_FILE="ConfigDefs.xml";
	public static final String AGENT_LOGDEFS_FILE="LogDefs.xml";
	public static final String AGENT_MANIFEST_FILE="Manifest.xml";
	public static final String AGENT_PROCEDUREDEFS_FILE="ProcedureDefs.xml";	
	public static final String MONITORING_POLICY_FILE = "monitoring-policy.xml"; 
	public static final String TOPOLOGY_TYPES_FILE="topology-types.xml";
	public static final String CDT_BINDING_FILE = "cdt-binding.xml";
	public static final String CDT_FILE = "topology-adapter.xml";
	public static final String AGENT_PLACE_HOLDER_FILE = "place.holder";

	// Agent binaries used with in a script agent.
	public static final String NT_SLEEP_BIN = "rapssleep.exe";
	/**
	 * This names an XML asset file, not a binary like NT_SLEEP_BIN.
	 */
	public static final String INSTALLERS_FILE="installers.xml";

	// Cartridge component types
	public static final String CART_COMPONENT_TYPE_AGENT = "Installers";
	/**
	 * Component types are display labels that may contain spaces. The identity names below are
	 * compact forms. The two sets are not interchangeable, even though "Installers" and "CDT"
	 * appear in both.
	 */
	public static final String CART_COMPONENT_TYPE_CDT = "CDT";
	public static final String CART_COMPONENT_TYPE_TOP = "Topology Types";
	public static final String CART_COMPONENT_TYPE_WCF = "WCF Dashboard";
	public static final String CART_COMPONENT_TYPE_MP = "Monitoring Policy";

	// Cartridge Identity names
	public static final String CART_IDENTITY_NAME_AGENT = "Installers";
	public static final String CART_IDENTITY_NAME_CDT = "CDT";
	public static final String CART_IDENTITY_NAME_MP = "MonitoringPolicy";
	public static final String CART_IDENTITY_NAME_TOP = "TopologyTypes";
	public static final String CART_IDENTITY_NAME_WCF = "WebConsole";

	// Platform strings.
	public static final String LINUX = "Linux";
	public static final String AIX = "AIX";
	public static final String HP = "HP";
	public static final String SOLARIS8 = "Solaris8";
	/**
	 * SOLARIS8 and SOLARIS10x86 both begin with this value, so a prefix test against it also
	 * matches them. Compare whole strings to tell the three apart.
	 */
	public static final String SOLARIS = "Solaris";
	public static final String SOLARIS10x86 = "Solaris10x86";
	public static final String WINDOWS = "Windows";

	// FGLConfig date-time format
	public static final String FGLCONFIG_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";

	// Attributes
	public static final String ASP_PLATFORM_SUPPORTED = "Platforms_supported";
	/**
	 * Attribute keys differ in style: ASP_PLATFORM_SUPPORTED uses a capital and an underscore,
	 * while this one is camel case.
	 */
	public static final String ASP_CMDLINE = "cmdLine";

	/**
	 * SPID install agent type.
	 */
    public final static String SPID_INSTALL_AGENT_TYPE = "spid-client-pkg";

	/**
	 * File separator.
	 */
	public final static String FILE_SEPARATOR = "/";

	/**
	 * Agent bin folder.
	 */
	public final static String SPAR_AGENT_BIN_FOLDER = "bin";

	/**
	 * The folder that contains Agent configuration-admin data.
	 */
	public final static String SPAR_AGENT_CONFIG_FOLDER = "config";

	/**
	 * The folder that contains Exported files folder.
	 */
	public final static String SPAR_AGENT_EXPORT_FOLDER = "export";

	/**
	 * The folder that contains Agent libraries.
	 */
	public final static String SPAR_AGENT_LIB_FOLDER = "lib";

	/**
	 * The folder that contains Agent logs.
	 */
	public final static String SPAR_AGENT_LOGS_FOLDER = "logs";

	/**
	 * The folder that contains Agent messages.
	 */
	public final static String SPAR_AGENT_MESSAGES_FOLDER = "messages";

	/**
	 * The folder that contains Agent mofs.
	 */
	public final static String SPAR_AGENT_MOF_FOLDER = "mof";

	/**
	 * The folder that contains Agent scripts.
	 */
	public final static String SPAR_AGENT_SCRIPTS_FOLDER = "script";


	/**
	 * The folder that contains Agent world.
	 */
	public final static String SPAR_AGENT_WORLD_FOLDER = "World";

	/**
	 * The folder that contains deploy assets.
	 */
	public final static String SPAR_DEPLOY_FOLDER = "deploy";

	/**
	 * The spid folder.
	 */
	public final static String SPAR_SPID_FOLDER = "spid";

	/**
	 * The folder that contains agent folder.
	 */
	public final static String SPAR_AGENT_FOLDER = "agent";

	/**
	 * wcf folder name
	 */
	public final static String DASHBOARDS_FOLDER_NAME = "wcf";

	public final static String AUTHOR="FMS";
}
