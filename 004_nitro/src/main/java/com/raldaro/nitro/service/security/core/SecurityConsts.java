/*
 * Holds the shared constants of the security core as static final fields, plus one timestamp built
 * once in a static block when the class loads. It carries user status codes, policy key names,
 * reserved account and group UUIDs, hash algorithm names, authentication and LDAP group modes, a
 * permission bitmap with matching string names, resource type codes, attribute indices and LDAP
 * option names. No field changes after class initialisation, so any caller can read them freely.
 */
package com.raldaro.nitro.service.security.core;

import java.util.Calendar;
import java.util.Date;

/**
 * Every member is public, static and final, so the class is used only through its fields and never
 * needs an instance.
 */
public class SecurityConsts {

	/// 
	/// user status
	///
	public static final String SEC_USER_STATUS_ACTIVE = "A";
	/**
	 * Each status is a single-character code, so comparisons against stored values must match case
	 * and length exactly.
	 */
	public static final String SEC_USER_STATUS_DISABLED = "D";
	public static final String SEC_USER_STATUS_PWD_EXPIRED = "E";
	public static final String SEC_USER_STATUS_LOCKED = "L";
	public static final String SEC_USER_STATUS_PWD_TBC = "C";
	public static final String SEC_USER_STATUS_PWD_EXP_SOON = "S";

	// security policy keys
	public static final String SEC_POLICY_KEY_USRPWD_EXP_AFTER = "usrPwdExpireAfter";
	/**
	 * User and admin passwords have separate expiry and complexity keys, so each policy can be set
	 * on its own while the other keys are shared.
	 */
	public static final String SEC_POLICY_KEY_ADMPWD_EXP_AFTER = "admPwdExpireAfter";
	public static final String SEC_POLICY_KEY_MAX_BAD_LOGONS = "maxBadLogons";
	public static final String SEC_POLICY_KEY_DEF_HASH_ALG = "defHashAlg";
	public static final String SEC_POLICY_KEY_LOCKOUT_DURATION = "lockoutDuration";	
	public static final String SEC_POLICY_KEY_PWD_MIN_LEN = "pwdMinLen";
	public static final String SEC_POLICY_KEY_PWD_HIST_SIZE = "pwdHistSize";
	public static final String SEC_POLICY_KEY_EXP_REMIND_BEFORE = "expRemindBefore";
	public static final String SEC_POLICY_KEY_USRPWD_CMPX_LEVEL = "usrPwdComplexLevel";
	public static final String SEC_POLICY_KEY_ADMPWD_CMPX_LEVEL = "admPwdComplexLevel";
	public static final String SEC_POLICY_KEY_USERCACHE_TIMEOUT = "userCacheTimeout";
	public static final String SEC_POLICY_KEY_MAX_USERNAME_LEN = "maxUsernameLength";
	public static final String SEC_POLICY_KEY_MAX_PASSWORD_LEN = "maxPasswordLength";


	///
	/// Reserved JAAS entry ids
	///
	public static final String SEC_DEFAULT_JASS_SOURCE_ID = "3544adcb-9b5a-4f81-a347-8536d05c71ad";
	/**
	 * The two reserved JAAS entry ids are distinct UUIDs, so the default source and the internal
	 * source can be told apart by id alone.
	 */
	public static final String SEC_INTERNAL_JASS_SOURCE_ID = "68a76cfa-ba4e-44fa-9de3-77d415efbe7c";
	
	///
	/// the default group for user
	///
	public static final String SEC_DEFAULT_USER_GROUP_ID = "4f044b0b-adc7-464b-9ff5-f93590ec0792";

	///
	/// the following denote the user's password is in external authentication
	///	
	public static final String SEC_PWD_EXTERNAL = "__external__";
	
	///
	/// the following denote the user's password is in nitro internal authentication 
	///	
	public static final String SEC_IND_INTERNAL = "__internal__";
	
	///
	/// name for service/inter-component access
	///
	public static final String SEC_USERNAME_SERVICE = "__service__";
	
	///
	/// name for an anonymous user
	///
	public static final String SEC_LDAP_USER_ANONYMOUS = "__anonymous__";
	
	///
	/// NULL timestamp
	///
	public static final Date SEC_NULL_TS;
	/**
	 * The static initialiser runs once when the class loads, which lets SEC_NULL_TS stay final
	 * while still being computed from a Calendar.
	 */
	static
	{
		Calendar cal = Calendar.getInstance();
		// Without clear(), getInstance() keeps the current time of day, so the date would carry
		// today's hours and milliseconds and two loads would give unequal values. After clear(),
		// it is midnight on 1 January 1971 in the default time zone.
		cal.clear();
		cal.set(1971,Calendar.JANUARY,1);
		// getTime() returns a new Date, but the field itself is a mutable Date shared by all
		// readers.
		SEC_NULL_TS = cal.getTime();
	}
	
	///
	/// constants of convenience 
	///
	public static final long SEC_MILLSECS_PER_DAY  = 86400000L;
	/**
	 * Every reserved name here, such as __external__, __internal__, __service__, __anonymous__ and
	 * __report__, begins with this two-underscore prefix, so one startsWith check spots all of
	 * them.
	 */
	public static final String SEC_HIDDEN_NAME_PREFIX = "__";

	///
	/// User for scheduled report
	///
	public static final String SEC_USERNAME_REPORT = "__report__";
	///
	/// indicator of the user password attribute is a serialized hashdata
	///
	public static final String SEC_HASH_INDICATOR = "<![HDATA[";
	
	///
	/// field separate in user password string when it is serialized hash data
	///
	public static final String SEC_PWD_FIELD_SEP = "$";

	///
	/// hashing algorithm
	///
	public static final String SEC_HASH_MD5 = "MD5";
	/**
	 * These strings match the standard Java MessageDigest algorithm names, so they can be passed
	 * straight to MessageDigest.getInstance.
	 */
	public static final String SEC_HASH_SHA1 = "SHA-1";
	public static final String SEC_HASH_SHA256 = "SHA-256";

	/// authetication modes
	public static final int SEC_AUTH_TYPE_LDAP = 1;
	/**
	 * Authentication modes are plain ints, so code compares them with == rather than by name.
	 */
	public static final int SEC_AUTH_TYPE_DB = 2;

	/// ldap group proc modes
	public static final String SEC_LDAP_GROUP_DIRECT_MODE = "direct";
	/**
	 * LDAP group handling has three named modes, and one of them turns the processing off.
	 */
	public static final String SEC_LDAP_GROUP_INDIRECT_MODE = "indirect";
	public static final String SEC_LDAP_GROUP_DISABLED_MODE = "disabled";
	
	///
	/// Security doamin name
	///
	public static final String SEC_DOMAIN_NAME = "NitroSecurityDomain";
	/**
	 * The service account uses its own domain name, kept apart from the main security domain, and
	 * it also begins with the double-underscore prefix.
	 */
	public static final String SEC_DOMAIN_SVC_ACCT_NAME = "__NitroServiceAccountDomain__";
	
	///
	/// Boolean
	///
	public static final String SEC_TRUE = "T";
	/**
	 * Booleans are stored as the one-letter strings T and F, not as Java booleans.
	 */
	public static final String SEC_FALSE = "F";
	
	///
	/// Permission bitmap constants
	///
	public static final int SEC_PERM_READ = 		0x0004;
	/**
	 * Each permission takes a different single bit, so permissions join with | and are tested with
	 * &, for example READ|WRITE is 0x0006 and (0x0006 & SEC_PERM_WRITE) != 0.
	 */
	public static final int SEC_PERM_WRITE = 		0x0002;
	public static final int SEC_PERM_EXECUTE = 	0x0001;
	public static final int SEC_PERM_CONTROL = 	0x0020;
	public static final int SEC_PERM_INSERT = 	0x0010;
	public static final int SEC_PERM_DELETE = 	0x0008;
	public static final int SEC_PERM_BIND = 		0x0040;
	
	/**
	 * OR of all seven bits: 0x04|0x02|0x01|0x20|0x10|0x08|0x40 gives 0x7F, which is 127. A new
	 * permission bit would have to be added here as well.
	 */
	public static final int SEC_PERM_ALL = SEC_PERM_READ | SEC_PERM_WRITE	| SEC_PERM_EXECUTE	| 
				SEC_PERM_CONTROL | SEC_PERM_INSERT | SEC_PERM_DELETE	| SEC_PERM_BIND; 	

	/**
	 * Lower-case text names, one for each permission bit above.
	 */
	public static final String SEC_PERM_STR_READ = "read";
	public static final String SEC_PERM_STR_WRITE = "write";
	public static final String SEC_PERM_STR_EXECUTE = "execute";
	public static final String SEC_PERM_STR_CONTROL = "control";
	public static final String SEC_PERM_STR_INSERT = "insert";
	public static final String SEC_PERM_STR_DELETE = "delete";
	public static final String SEC_PERM_STR_BIND = "bind";
	
	///
	/// Resource (Target) type constants
	///
	public static final int	SEC_RES_TYPE_OBJ_SINGLE	= 1;
	/**
	 * Resource type codes are grouped in steps of ten, and the two TOID codes sit next to each
	 * other at 140 and 141.
	 */
	public static final int	SEC_RES_TYPE_CARTRIDGE = 100;
	public static final int	SEC_RES_TYPE_UI_ELEMENT = 110;
	public static final int	SEC_RES_TYPE_ORG_REGION = 120;
	public static final int	SEC_RES_TYPE_TOPO_TYPE = 130;
	public static final int	SEC_RES_TYPE_TOID_RANGE = 140;
	public static final int	SEC_RES_TYPE_TOID_SINGLE = 141;
	public static final int	SEC_RES_TYPE_ADM_ACTION = 200;
	public static final int	SEC_RES_TYPE_OBJ_TYPE = 210;
	
	///
	/// Attribute/Tag Index (fixed)
	///
	public static final int	SEC_ATTR_INDEX_RES_OWNER = 1;
	/**
	 * The attribute indices are fixed positions starting at 1, not 0.
	 */
	public static final int	SEC_ATTR_INDEX_REGION_UUID = 2;
	public static final int	SEC_ATTR_INDEX_TOPO_TYPE = 3;
	public static final int	SEC_ATTR_INDEX_TOPO_INSTANCE = 4;
	
	/// 
	/// Security target name prefixes
	/// 
	public static final String SEC_TRGT_NAME_RES_UID 	= "rid:";
	/**
	 * Both target name prefixes are four characters ending in a colon, so stripping four
	 * characters gives the id that follows.
	 */
	public static final String SEC_TRGT_NAME_OBJ_UID 	= "oid:";
	
	
	///
	/// Pre-defined security related resource type UUIDs
	/// 
	public static final String SEC_RES_UUID_TYPE_UNKNOWN 			= "79f54075-d72f-431e-bd4e-faaa9d766e54";
	/**
	 * The resource type, action, role, group and user ids below are fixed UUID strings, compared
	 * as text.
	 */
	public static final String SEC_RES_UUID_TYPE_SCHEDULE 		= "007ae7e9-21b7-4454-a433-dcbc3ea97fb3";
	public static final String SEC_RES_UUID_TYPE_REGISTRY			= "0ad7134b-d2ec-41e8-9389-fae79cf4cb62";
	public static final String SEC_RES_UUID_TYPE_RULE				= "6a5c460a-5dec-4060-b5b7-ea917d3f1b60";
	public static final String SEC_RES_UUID_TYPE_DASHBOARD		= "d69d59ea-d854-42e6-b2c2-216879789c66";
	public static final String SEC_RES_UUID_TYPE_REPORT			= "d6ba03b3-dd3b-4770-8f98-cd54d48fc03d";	

	///
	/// Pre-defined well-known administestrative action UUIDs
	/// 
	public static final String SEC_RES_UUID_ACTION_CARTRIDGE_DEPLOY		= "c4fcdc20-f173-4025-8fa9-7733a7bb264f";
	/**
	 * Each administrative action has its own fixed UUID.
	 */
	public static final String SEC_RES_UUID_ACTION_DASHBOARD_CREATE		= "20781c54-c1ff-4147-9728-4be0f5febb35";
	public static final String SEC_RES_UUID_ACTION_RULE_ETC_CREATE			= "38d136df-68e1-4c6a-85ca-c26589ae72a1";
	public static final String SEC_RES_UUID_ACTION_REPORT_CREATE			= "9d9b101f-f5db-4b62-8930-e1cf5f409eeb";
	public static final String SEC_RES_UUID_ACTION_SECURITY_ADMIN			= "c11aa55c-cb7a-4e94-9069-02d17ee20161";
	public static final String SEC_RES_UUID_ACTION_MGMTSVR_ADMIN			= "106717df-6950-4973-b2ae-4f56d4cc6a08";
	public static final String SEC_RES_UUID_ACTION_OPDATA_ETC_ACCESS		= "6d4678a1-1edc-4f1d-a1fd-3d8d8a018a4b";	
	public static final String SEC_RES_UUID_ACTION_REMOTE_TOOLING_ACCESS		= "c102d7f0-71e3-4f43-98ac-4fe634cbe871";	
	public static final String SEC_RES_UUID_ACTION_REMOTE_CMDLINE_ACCESS		= "4b9de262-b61c-417c-a94b-14173fe089a3";	

	///
	/// Pre-defined well-known role UUIDs
	/// 	
	public static final String SEC_ROLE_UUID_SECURITY_ADMIN		= "2f3bc80c-38ad-4eb6-acf8-413cd3ddd03f";
	/**
	 * Role UUIDs are fixed strings, so renaming a constant does not change the stored role it
	 * refers to.
	 */
	public static final String SEC_ROLE_UUID_CART_DEV						= "59a35851-6797-47ed-929f-d42b3373b2ae";
	public static final String SEC_ROLE_UUID_DASHBOARD_DESIGNER	= "240d94ce-41ce-4358-9357-da4d77be0016";
	public static final String SEC_ROLE_UUID_SVC_ACCT						= "a353b250-e67b-47fd-b90a-dfa3aa87514d";
	public static final String SEC_ROLE_UUID_OPS_CONSOLE_USER		= "6a7cd3f3-e369-4c67-b9f6-3689f866b1a3";
	public static final String SEC_ROLE_UUID_SYSTEM_ADMIN				= "3ba37895-b224-407d-a034-e6c70826565d";
	public static final String SEC_ROLE_UUID_ANYBODY								= "5155ec46-0d91-48cd-bbf0-79f01d5f8f01";
	public static final String SEC_ROLE_UUID_JMX_CONSOLE_ACCESS			= "963b4d54-6ce0-400f-a383-ed0a7444f40c";	
	public static final String SEC_ROLE_UUID_DASHBOARD_USER					= "9ef60bfa-7f41-462d-9425-91af9ca52165";	
	public static final String SEC_ROLE_UUID_OPERATOR								= "df530a9b-8a0b-4745-a7bf-211d76c42a81";
	public static final String SEC_ROLE_UUID_ADV_OPERATOR						= "be3c7c66-ebf4-4bf5-9744-a10e1dcd6c76";
	public static final String SEC_ROLE_UUID_GENERAL_ACCESS						= "be2cbf9d-fc41-4c93-8ac6-734daef4f7ef";
	
	///
	/// Pre-defined well-known group UUIDs
	///		
	public static final String SEC_GROUP_UUID_SVC_ACCOUNTS			= "de448713-9409-4993-92e6-db3cdc486cb0";
	public static final String SEC_GROUP_UUID_FOGLIGHT_ADMINS	= "403d9826-099c-45c4-ae97-a03781de487a";
	/**
	 * This value is the same UUID as SEC_DEFAULT_USER_GROUP_ID, so the default group for new users
	 * is this group.
	 */
	public static final String SEC_GROUP_UUID_FOGLIGHT_USERS	= "4f044b0b-adc7-464b-9ff5-f93590ec0792";
	public static final String SEC_GROUP_UUID_SECURITY_ADMINS = "b81a1009-f122-44cb-80bb-51d209dd993c";
	public static final String SEC_GROUP_UUID_FOGLIGHT_OPS	= "665eb88a-afc8-4be9-be08-4608cd3b8099";
	
	///
	/// Pre-defined well-known user UUIDs
	///		
	public static final String SEC_USER_UUID_SVC_ACCOUNT		= "eb593bce-b242-4ddc-8bdf-50cde3f37ab1";
	/**
	 * StandaloneSecurityIntegrationAdapterImpl.getSubject uses this same UUID as its user id.
	 */
	public static final String SEC_USER_UUID_FGL_ACCOUNT		= "c700c557-07cb-4a5b-b67b-1efa8a8bcc9e";
	
	///
	/// options (subpart of digestopt string in jaas descriptor)
	/// (option strings are case sensitive)
	///
	public static final String	PRINCIPAL_DN_PREFIX_OPT	="principalDNPrefix";
	public static final String	PRINCIPAL_DN_SUFFIX_OPT	="principalDNSuffix";
	public static final String	ROLES_CTX_DN_OPT				=	"rolesCtxDN";
	public static final String	UID_ATTRIBUTE_ID_OPT		=	"uidAttributeID";
	public static final String  ROLE_ATTRIBUTE_ID_OPT		= "roleAttributeID";
	public static final String	MATCH_ON_USER_DN_OPT		=	"matchOnUserDN";
	public static final String	ROLE_ATTRIBUTE_IS_DN_OPT		=	"roleAttributeIsDN";
	public static final String	ROLE_NAME_ATTRIBUTE_ID_OPT	=	"roleNameAttributeID";
	public static final String	SEARCH_TIME_LIMIT_OPT		=	"searchTimeLimit";
	public static final String	SEARCH_SCOPE_OPT				=	"searchScope";
	public static final String	SECURITY_SERVICE_NAME		=	"secSvcName";
	public static final String	UALIAS_ATTR_ID_OPT				= "ualiasAttributeID";
	/**
	 * The option names from here on follow the same case-sensitive rule as those above.
	 */
	public static final String PARENT_GROUP_ATTR_ID_OPT = "parentGroupAttrID";
	public static final String GID_ATTRIBUTE_ID_OPT			= "gidAttributeID";
	public static final String SEARCH_ORDER_OPT					= "searchOrder";
	public static final String BIND_USER_DN_OPT					= "bindUserDN";
	public static final String BIND_CREDENTIAL_OPT			= "bindCredential";
	public static final String USER_CTX_DN_OPT					= "userCtxDN"; 
	public static final String ROLES_CTX_DN2_OPT				= "rolesCtxDN2";
	public static final String ROLES_CTX_DN3_OPT				= "rolesCtxDN3";
	public static final String LDAP_SVR_URL2_OPT				= "ldapSvrUrl2";
	public static final String MAX_REC_DEPTH_OPT				= "maxRecDepth";
	public static final String ROLE_SEARCH_MODE_OPT			= "roleSearchMode";
	public static final String BIND_PWD_PREFIX_OPT = "bindPwdPrefix";
	public static final String LDAP_ENABLED_OPT = "ldapEnabled";
}
