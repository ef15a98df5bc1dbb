/*
 * Describes one installer entry of a manifest (name, version, filename, type, locale, platform
 * constraints and installed agent types) and binds it to XML through JiBX. Platform values exist
 * twice: legacy os/os-version/arch attributes and target-* attributes. Public constructors set
 * only the targets, and the getters expose only the targets; normalize() fills missing targets
 * from valid legacy values after reading. Reading runs newinstance, then unmarshalAttr for
 * attributes, then unmarshal for the <agent-type> children. Writing emits attributes through
 * marshalAttr and children through marshal.
 */
package com.raldaro.nitro.service.cartridge.api.installer;

import com.raldaro.nitro.service.sl.interfaces.agent.AgentType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.Utility;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class InstallerInfo implements IUnmarshallable, IMarshallable {

	// Declared fields.
	protected String name;
	protected String version;
	/**
	 * Legacy platform field, set only by attribute unmarshalling or the private full constructor;
	 * the public constructors leave it null so it is not marshalled.
	 */
	private String os;
	private String osVersion;
	private String arch;

	protected String locale;

	// Installer packaging.
	protected String filename;

	protected String type;
	
	// Target fields (final values).
	private String targetOS;
	/**
	 * Treated by InstallerUtil as an expression: a prefix match unless it starts with "/", in
	 * which case it is a regular expression.
	 */
	private String targetOSVersion;
	private String targetArch;

	// Agent types the installer installs (written as <agent-type> children).
	private Collection<AgentTypeInfo> agentTypes;
	
	/**
	 * Default type, applied by the public constructor when the given type is null or empty.
	 */
	public static final String INSTALLER_TYPE_MANUAL = "manual";

	/**
	 * Used by the JiBX newinstance method; unmarshalAttr then overwrites every scalar field.
	 */
	private InstallerInfo() {
		this("", "", "", "", "", "", "", "");
	}
	
	public InstallerInfo(String name, String version, String os, String osVersion, String arch, String locale, String filename, String type) {
		// Delegates with an empty agent type list.
		this(name, version, os, osVersion, arch, locale, filename, type, Collections.<AgentTypeInfo>emptyList());
	}

	/**
	 * As above, with the agent types the installer installs (copied).
	 */
	public InstallerInfo(String name, String version, String os, String osVersion, String arch, String locale, String filename, String type, Collection<AgentTypeInfo> agentTypes) {
		// The os, osVersion and arch arguments become target values, while the legacy fields are
		// cleared; the agent types are copied into a new list, so later changes to the caller's
		// collection have no effect.
		this.name = name;
		this.version = version;
		this.locale = locale;
		this.os = null;
		this.osVersion = null;
		this.arch = null;
		this.targetOS = os;
		this.targetOSVersion = osVersion;
		this.targetArch = arch;
		this.filename = filename;
		// For example, a type of "" is stored as "manual".
		if (type == null || type.length() == 0) {
			type = INSTALLER_TYPE_MANUAL;
		}
		this.type = type;
		this.agentTypes = new ArrayList<AgentTypeInfo>(agentTypes);
	}
	
	public InstallerInfo(String name, String version, String filename) {
		// Blank platform and locale values; blank targets match any platform in InstallerUtil
		// matching.
		this(name, version, "", "", "", "", filename, "");
	}

	// Full constructor setting both the old and the target fields; not exposed externally.
	private InstallerInfo(String name, String version, String os, String osVersion, String arch, String locale, String filename, String type, String targetOS, String targetOSVersion, String targetArch) {
		// Unlike the public constructors, this one applies no type default and leaves agentTypes
		// null, which getAgentTypes turns into an empty list.
		this.name = name;
		this.version = version;
		this.os = os;
		this.osVersion = osVersion;
		this.arch = arch;
		this.locale = locale;
		this.filename = filename;
		this.type = type;
		
		this.targetOS = targetOS;
		this.targetOSVersion = targetOSVersion;
		this.targetArch = targetArch;
	}
	
	// For testing
	static InstallerInfo testNewInstallerInfo(String name, String version, String os, String osVersion, String arch, String locale, String filename, String type, String targetOS, String targetOSVersion, String targetArch) {
		return new InstallerInfo(name, version, os, osVersion, arch, locale, filename, type, targetOS, targetOSVersion, targetArch);
	}

	public String getArch() {
		// Returns the target value, not the legacy arch field.
		return targetArch;
	}

	public String getFilename() {
		return filename;
	}

	public String getName() {
		return name;
	}

	public String getOs() {
		return targetOS;
	}

	public String getOsVersion() {
		return targetOSVersion;
	}

	public String getLocale() {
		return locale;
	}

	public String getVersion() {
		return version;
	}

	public String getType() {
		return type;
	}

	/**
	 * Mainly used when reading a manifest containing the old os, osVersion and arch properties.
	 * Missing target os, os version and arch values are taken from the old fields when those are valid.
	 * Invalid target os and arch values are cleared.
	 * 
	 * @return true if invalid target os, arch or os version values were found.
	 */
	public boolean normalize() {
		// Legacy values are usable only if both os and arch pass validation; blank or null lists
		// count as valid. For example, with os "a,b" and "b" not a canonical name, targetOS stays
		// null, and validating null yields no warning.
		boolean validOldFields = (InstallerUtil.validateOSName(os).isEmpty() && InstallerUtil.validateArch(arch).isEmpty());
		boolean warn = false;

		if (targetOS == null && validOldFields) {
			targetOS = os;
		}
		// Invalid targets are cleared to null, which then matches every platform when installers
		// are filtered.
		if (!InstallerUtil.validateOSName(targetOS).isEmpty()) {
			warn = true;
			targetOS = null;
		}

		if (targetArch == null && validOldFields) {
			targetArch = arch;
		}
		if (!InstallerUtil.validateArch(targetArch).isEmpty()) {
			warn = true;
			targetArch = null;
		}

		if (targetOSVersion == null && validOldFields) {
			targetOSVersion = osVersion;
		}
		// An invalid OS version expression is kept rather than cleared, because matching falls
		// back to comparing it literally; it still raises the warning.
		if (!InstallerUtil.validateDeclaredRE(targetOSVersion)) {
			warn = true;
		}

		return warn;
	}

	/**
	 * @return The agent types associated with this installer. Cannot return <code>null</code>.
	 */
	public Collection<? extends AgentType> getAgentTypes() {
		// The field is null only after the private full constructor; the returned view is
		// read-only.
		final Collection<AgentTypeInfo> types = agentTypes;
		if (types == null) {
			return Collections.emptyList();
		}
		return Collections.unmodifiableCollection(types);
	}

	public static InstallerInfo JiBX_installer_deployer_jibx_newinstance_1_0(UnmarshallingContext ctx) throws JiBXException {
		// Bare instance for JiBX; its values are replaced by the attribute unmarshalling that
		// follows.
		return new InstallerInfo();
	}

	public final InstallerInfo JiBX_installer_deployer_jibx_unmarshalAttr_1_0(UnmarshallingContext ctx) throws JiBXException {
		ctx.pushTrackedObject(this);
		// name and filename use attributeText without a default, so JiBX fails if they are
		// missing. A missing type becomes "" here, bypassing the "manual" default of the public
		// constructor.
		this.name = ctx.attributeText(null, "name");
		this.version = ctx.attributeText(null, "version", null);
		this.os = ctx.attributeText(null, "os", null);
		this.osVersion = ctx.attributeText(null, "os-version", null);
		this.arch = ctx.attributeText(null, "arch", null);
		this.locale = ctx.attributeText(null, "locale", null);
		this.filename = ctx.attributeText(null, "filename");
		this.type = ctx.attributeText(null, "type", "");
		this.targetOS = ctx.attributeText(null, "target-os", null);
		this.targetOSVersion = ctx.attributeText(null, "target-os-version", null);
		this.targetArch = ctx.attributeText(null, "target-arch", null);
		ctx.popObject();
		return this;
	}

	/**
	 * Unmarshals the <agent-type> children of the installer element (the parser stands past its
	 * start tag).
	 */
	public final InstallerInfo JiBX_installer_deployer_jibx_unmarshal_1_0(UnmarshallingContext ctx) throws JiBXException {
		ctx.pushTrackedObject(this);
		// Collects consecutive <agent-type> children and replaces any previous list wholesale; no
		// children gives an empty list.
		ArrayList<AgentTypeInfo> types = new ArrayList<AgentTypeInfo>();
		while (ctx.isAt(null, "agent-type")) {
			types.add(AgentTypeInfo.JiBX_installer_deployer_jibx_unmarshal_1_0(ctx));
		}
		this.agentTypes = types;
		ctx.popObject();
		return this;
	}

	/**
	 * Tells whether the installer element has content (agent types) to marshal.
	 */
	public final boolean JiBX_installer_deployer_jibx_test_1_0() {
		// False for both a null and an empty list, so no child content is written in either case.
		return this.agentTypes != null && !this.agentTypes.isEmpty();
	}

	/**
	 * Marshals the agent types as <agent-type> children.
	 */
	public final void JiBX_installer_deployer_jibx_marshal_1_0(MarshallingContext mctx) throws JiBXException {
		mctx.pushObject(this);
		if (this.agentTypes != null) {
			for (AgentTypeInfo agentType : this.agentTypes) {
				agentType.JiBX_installer_deployer_jibx_marshal_1_0(mctx);
			}
		}
		mctx.popObject();
	}

	@Override
	public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
		// Delegates to the unmarshaller registered under the same index that JiBX_getIndex
		// returns.
		ctx.getUnmarshaller(18).unmarshal(this, ctx);
	}

	public final void JiBX_installer_deployer_jibx_marshalAttr_1_0(MarshallingContext mctx) throws JiBXException {
		mctx.pushObject(this);
		// name and filename are always written; the other attributes only when non-null, and type
		// only when also non-empty, so a "" type read back stays "".
		MarshallingContext what = mctx.attribute(0, "name", this.name);
		if (this.version != null) {
			what = what.attribute(0, "version", this.version);
		}
		if (this.os != null) {
			what = what.attribute(0, "os", this.os);
		}
		if (this.osVersion != null) {
			what = what.attribute(0, "os-version", this.osVersion);
		}
		if (this.arch != null) {
			what = what.attribute(0, "arch", this.arch);
		}
		if (this.locale != null) {
			what = what.attribute(0, "locale", this.locale);
		}
		what = what.attribute(0, "filename", this.filename);
		if (this.type != null && !Utility.isEqual(type, "")) {
			what = what.attribute(0, "type", this.type);
		}
		if (this.targetOS != null) {
			what = what.attribute(0, "target-os", this.targetOS);
		}
		if (this.targetOSVersion != null) {
			what = what.attribute(0, "target-os-version", this.targetOSVersion);
		}
		if (this.targetArch != null) {
			what = what.attribute(0, "target-arch", this.targetArch);
		}
		mctx.popObject();
	}

	@Override
	public void marshal(IMarshallingContext ctx) throws JiBXException {
		ctx.getMarshaller(18, "com.raldaro.nitro.service.cartridge.api.installer.InstallerInfo").marshal(this, ctx);
	}

	@Override
	public int JiBX_getIndex() {
		return 18;
	}

	/**
	 * Names the binding factory class used to look up the marshallers and unmarshallers above.
	 */
	public static final String JiBX_bindingList = "|com.raldaro.nitro.service.cartridge.api.installer.JiBX_installer_deployer_jibxFactory|";


	/**
	 * One agent type an installer installs: &lt;agent-type name=".." namespace=".." version=".."
	 * build=".."/&gt;.
	 */
	public static class AgentTypeInfo implements AgentType {
		private String mName;
		private String mNamespace;
		private String mVersion;
		private String mBuildId;

		/**
		 * Used only by unmarshalling, which fills mName from a required attribute.
		 */
		AgentTypeInfo() {
		}

		public AgentTypeInfo(String name, String namespace, String version, String buildId) {
			if (name == null)
				throw new IllegalArgumentException("Null agent type names are not allowed");
			mName = name;
			mNamespace = namespace;
			mVersion = version;
			mBuildId = buildId;
		}

		public String getTypeName() {
			return mName;
		}

		public String getNamespace() {
			return mNamespace;
		}

		public String getVersion() {
			return mVersion;
		}

		public String getBuildId() {
			return mBuildId;
		}

		/**
		 * Reads one &lt;agent-type&gt; element; name is required.
		 */
		static AgentTypeInfo JiBX_installer_deployer_jibx_unmarshal_1_0(UnmarshallingContext ctx) throws JiBXException {
			AgentTypeInfo inst = new AgentTypeInfo();
			// Reads the attributes at the start tag, then moves past the element's end tag,
			// leaving the parser at the next sibling for the isAt loop in the installer's
			// unmarshal.
			ctx.parseToStartTag(null, "agent-type");
			ctx.pushTrackedObject(inst);
			inst.mName = ctx.attributeText(null, "name");
			inst.mNamespace = ctx.attributeText(null, "namespace", null);
			inst.mVersion = ctx.attributeText(null, "version", null);
			inst.mBuildId = ctx.attributeText(null, "build", null);
			ctx.popObject();
			ctx.parsePastStartTag(null, "agent-type");
			ctx.parsePastCurrentEndTag(null, "agent-type");
			return inst;
		}

		/**
		 * Writes this agent type as an empty &lt;agent-type&gt; element; unset values are left out.
		 */
		void JiBX_installer_deployer_jibx_marshal_1_0(MarshallingContext mctx) throws JiBXException {
			mctx.pushObject(this);
			// Opens the start tag for attributes, and closeStartEmpty below finishes it as an
			// empty element; mName is written unconditionally because both construction paths
			// require it.
			mctx.startTagAttributes(0, "agent-type");
			mctx.attribute(0, "name", mName);
			if (mNamespace != null) {
				mctx.attribute(0, "namespace", mNamespace);
			}
			if (mVersion != null) {
				mctx.attribute(0, "version", mVersion);
			}
			if (mBuildId != null) {
				mctx.attribute(0, "build", mBuildId);
			}
			mctx.closeStartEmpty();
			mctx.popObject();
		}
	}
}
