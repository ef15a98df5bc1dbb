package com.raldaro.nitro.tools.ant.cartridge;

import com.raldaro.nitro.service.cartridge.api.CartridgeUtil;
import com.raldaro.nitro.service.cartridge.api.installer.InstallerInfo;
import com.raldaro.nitro.service.cartridge.api.installer.InstallerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

/**
 * This class represents a Remote Installer item binding.
 * 
 */
public class InstallerBinding extends AbstractItemBinding {
	/**
	 * The installer name
	 */
	private String mName;
	/**
	 * Target install version
	 */
	private String mVersion;
	/**
	 * Target install OS
	 */
	private String mOS;
	/**
	 * Target OS version
	 */
	private String mOSVersion;
	/**
	 * Target OS arch
	 */
	private String mArch;
	/**
	 * Target file locale
	 */
	private String mLocale;
	/**
	 * Installer component end-user type
	 */
	private String mType;

	/**
	 * Collection of {@link AgentTypeInfoHolder}.
	 */
	private final Collection<AgentTypeInfoHolder> mAgentTypes = new ArrayList<AgentTypeInfoHolder>();

	/**
	 * The 'agentTypes' attribute (mutually exclusive with the list of 'agent' tasks)
	 */
	private String mAgentTypesString;

	/**
	 * Returns the installer name
	 */
	public String getName() {
		return mName;
	}

	/**
	 * Sets the installer name
	 */
	public void setName(String name) {
		mName = name;
	}

	/**
	 * Returns the 'target Remote Agent version'
	 */
	public String getVersion() {
		return mVersion;
	}

	/**
	 * Sets the 'target Remote Agent version'
	 */
	public void setVersion(String version) {
		mVersion = version;
	}

	/**
	 * Returns the 'target Operating System'
	 */
	public String getTargetOS() {
		return mOS;
	}

	/**
	 * Sets the 'target Operating System'
	 */
	public void setTargetOS(String os) {
		// A non-empty result is the list of accepted names, meaning the value was rejected; an
		// empty one means it passed.
		List<String> validNames = InstallerUtil.validateOSName(os);
		if (!validNames.isEmpty()) {
			throw new BuildException("Unsupported OS name declaration: '" + os + "'; valid names are " + validNames);
		}
		mOS = os;
	}

	/**
	 * Sets the 'target Operating System'
	 */
	public void setOs(String os) {
		// The old attribute still works but logs at error level before it is passed on.
		logDeprecatedAttrError("os", "targetOs");
		setTargetOS(os);
	}

	/**
	 * Returns the 'target Operating System version'
	 */
	public String getTargetOSVersion() {
		return mOSVersion;
	}

	/**
	 * Sets the 'target Operating System version'
	 */
	public void setTargetOSVersion(String osVersion) {
		if (!InstallerUtil.validateDeclaredRE(osVersion)) {
			throw new BuildException("Invalid value specified for Target OS Version: '" + osVersion + "'");
		}
		mOSVersion = osVersion;
	}

	/**
	 * Sets the 'target Operating System version'
	 */
	public void setOSVersion(String osVersion) {
		logDeprecatedAttrError("osversion", "targetOsVersion");
		setTargetOSVersion(osVersion);
	}

	/**
	 * Returns the 'target architecture'
	 */
	public String getTargetArch() {
		return mArch;
	}

	/**
	 * Sets the 'target architecture'
	 */
	public void setTargetArch(String arch) {
		List<String> validNames = InstallerUtil.validateArch(arch);
		if (!validNames.isEmpty()) {
			throw new BuildException("Unsupported architecture name declaration: '" + arch + "'; valid names are " + validNames);
		}
		mArch = arch;
	}

	/**
	 * Sets the 'target architecture'
	 */
	public void setArch(String arch) {
		logDeprecatedAttrError("arch", "targetArch");
		setTargetArch(arch);
	}

	/**
	 * Returns the 'locale of the file'
	 */
	public String getLocale() {
		return mLocale;
	}

	/**
	 * Sets the 'locale of the file'
	 */
	public void setLocale(String locale) {
		mLocale = locale;
		// Still stored, but every use logs a deprecation warning.
		logDeprecatedAttrWarning("locale");
	}

	/**
	 * Returns the 'category this installer is associated with'
	 */
	public String getType() {
		return mType;
	}

	/**
	 * The ID is made from name, OS, OS version and arch; changing any of these gives a different
	 * installer ID.
	 */
	String getInstallerId() {
		return CartridgeUtil.computeInstallerID(mName, mOS, mOSVersion, mArch);
	}

	/**
	 * Sets the 'category this installer is associated with'
	 */
	public void setType(String type) {
		mType = type;
	}

	/**
	 * Logs warning about deprecated 'installer' attribute
	 * 
	 * @param attrName deprecated attribute name
	 * @see #logDeprecatedAttrError(String, String)
	 */
	private void logDeprecatedAttrWarning(String attrName) {
		log("Installer attribute '" + attrName + "' has been deprecated", Project.MSG_WARN);
	}

	/**
	 * Logs error about deprecated 'installer' attribute
	 * 
	 * @param attrName deprecated attribute name
	 * @param newAttr coresponding supported attribute name
	 * @see #logDeprecatedAttrWarning(String)
	 */
	private void logDeprecatedAttrError(String attrName, String newAttr) {
		log("Installer attribute '" + attrName + "' has been deprecated, use '" + newAttr + "' instead", Project.MSG_ERR);
	}

	/**
	 * Creates a new {@link AgentTypeInfoHolder} instance.
	 * 
	 * @return new {@link AgentTypeInfoHolder} instance
	 */
	public Object createAgent() {
		// Ant fills in the returned holder through its setters after this call, so it is added to
		// the list first.
		AgentTypeInfoHolder agentType = new AgentTypeInfoHolder();
		mAgentTypes.add(agentType);
		return agentType;
	}

	/**
	 * Sets the 'agentTypes' attribute
	 * 
	 * @param agentTypesString the list of agent types to set
	 */
	public void setAgentTypes(String agentTypesString) {
		mAgentTypesString = agentTypesString;
	}

	/**
	 * Builds and returns the collection of all agent types.
	 * 
	 * @return collection of agent types
	 */
	Collection<InstallerInfo.AgentTypeInfo> getAgentTypes() {
		// Only a conflict when the attribute is set and at least one <agent> element exists;
		// either one alone is allowed.
		if (mAgentTypesString != null && !mAgentTypes.isEmpty()) {
			throw new BuildException("The 'agentTypes' attribute and <agent> sub-elements are mutually exclusive in <installer> elements");
		}

		Collection<InstallerInfo.AgentTypeInfo> types = new ArrayList<InstallerInfo.AgentTypeInfo>(mAgentTypes.size());

		// build agent types from child elements
		for (AgentTypeInfoHolder typeWrapper : mAgentTypes) {
			types.add(typeWrapper.buildAgentType());
		}

		// if no agent types yet, try parsing 'agentTypes' attribute
		if (types.isEmpty()) {
			// Called even when the attribute is null, so the parser gets null whenever neither
			// form is given.
			types.addAll(InstallerUtil.parseAgentTypesSpec(mAgentTypesString));
		}

		// if still no agent types, fail the build unless the installer is manual
		if (types.isEmpty() && mType != null && !mType.equals("manual")) {
			throw new BuildException(
					"Neither the 'agentTypes' attribute nor <agent> sub-elements is specified. Cannot build an installer component without agent type information.");
		}

		// Read-only view; a new one is built on every call.
		return Collections.unmodifiableCollection(types);
	}

	/**
	 * Helper class for constructing {@link InstallerInfo.AgentTypeInfo} from an &lt;agent&gt; sub-element.
	 * 
	 * @see InstallerInfo.AgentTypeInfo#AgentTypeInfo(String, String, String, String)
	 */
	public static class AgentTypeInfoHolder {
		private String mName;
		private String mNamespace;
		private String mVersion;
		private String mBuildId;

		public void setType(String name) {
			mName = name;
		}

		public void setNamespace(String namespace) {
			mNamespace = namespace;
		}

		public void setVersion(String version) {
			mVersion = version;
		}

		public void setBuild(String buildId) {
			mBuildId = buildId;
		}

		private InstallerInfo.AgentTypeInfo buildAgentType() {
			return new InstallerInfo.AgentTypeInfo(mName, mNamespace, mVersion, mBuildId);
		}
	}
}
