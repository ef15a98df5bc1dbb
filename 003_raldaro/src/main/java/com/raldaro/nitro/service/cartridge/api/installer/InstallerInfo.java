/*
 * Holds one installer entry of the deployer manifest and converts it to and from XML attributes,
 * plus an optional agent-types child element, through the JiBX runtime. Legacy os, os-version and
 * arch fields sit beside target-os, target-os-version and target-arch fields, and the getters read
 * only the target- ones. After parsing, normalize has to run so that valid legacy values are
 * copied across and invalid target values are cleared. normalizeAgentTypes then fills an empty
 * agent-type list from the component's agent_type attribute and the cartridge identity.
 */
package com.raldaro.nitro.service.cartridge.api.installer;

import com.raldaro.nitro.service.cartridge.api.Cartridge;
import com.raldaro.nitro.service.cartridge.api.Component;
import com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxMungeAdapter;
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

/**
 * This holds the deployer meta data for an installer (as specified in "deployer.xml").
 */
public class InstallerInfo implements IUnmarshallable, IMarshallable {
    // Installer info fields, as specified by user (in deployer.xml)
    protected String name;
    protected String version;

    // Deprecated legacy attributes; new installers should use target-os, target-os-version and target-arch instead
    private String os;
    /**
     * Legacy platform fields, set only by unmarshalling or by the test factory; the public
     * constructors leave them null, and normalize reads them only as a fallback.
     */
    private String osVersion;
    private String arch;

    protected String locale;
    protected String filename;
    protected String type; // installer type

    /**
     * Platform fields that the getters and InstallerUtil matching use; a null value places no
     * restriction on that part of the platform.
     */
    private String targetOS;
    private String targetOSVersion;
    private String targetArch;
    
    /**
     * Null when parsed XML had no agent-types element; getAgentTypes maps null to an empty
     * collection and normalizeAgentTypes treats it like an empty list.
     */
    private Collection<AgentTypeInfo> agentTypes;

    /** This is the value of installer type "manual". */
    public static final String INSTALLER_TYPE_MANUAL = "manual";

    public static final String JiBX_bindingList = "|com.raldaro.nitro.service.cartridge.api.installer.JiBX_installer_deployer_jibxFactory|";

    /**
     * Blank instance for the JiBX factory method, whose fields unmarshalling then overwrites; the
     * empty type passed here becomes "manual" until the parsed type replaces it.
     */
    InstallerInfo() {
        this("", "", "", "", "", "", "", "");
    }

    public InstallerInfo(String name, String version, String os, String osVersion, String arch, String locale, String filename, String type) {
        this(name, version, os, osVersion, arch, locale, filename, type, Collections.<AgentTypeInfo>emptyList());
    }

    public InstallerInfo(String name, String version, String os, String osVersion, String arch, String locale, String filename, String type, Collection<AgentTypeInfo> agentTypes) {
        this.name = name;
        this.version = version;
        this.locale = locale;
        // the given platform values go to the target- fields; the legacy fields stay unset
        this.os = null;
        this.osVersion = null;
        this.arch = null;

        this.targetOS = os;
        this.targetOSVersion = osVersion;
        this.targetArch = arch;

        this.filename = filename;
        // A null or empty type becomes "manual", so InstallerInfo("a", "1", "f") stores type
        // "manual"; the unmarshal path skips this rule, and a parsed entry without a type
        // attribute keeps "".
        if (type == null || type.length() == 0) {
            this.type = INSTALLER_TYPE_MANUAL;
        } else {
            this.type = type;
        }

        // Copies the given collection, so the caller's later changes are not seen; the argument
        // must be non-null, or the ArrayList constructor throws NullPointerException.
        this.agentTypes = new ArrayList<AgentTypeInfo>(agentTypes);
    }

    public InstallerInfo(String name, String version, String filename) {
        this(name, version, "", "", "", "", filename, "", Collections.<AgentTypeInfo>emptyList());
    }

    /**
     * Sets every field, legacy and target alike, with no "manual" defaulting and no legacy
     * clearing, so any mix that normalize must handle can be built.
     */
    private InstallerInfo(String name, String version, String os, String osVersion, String arch, String locale, String filename, String type, String targetOS,
            String targetOSVersion, String targetArch) {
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

        this.agentTypes = Collections.emptyList();
    }

    /**
     * ONLY used for testing.
     */
    static InstallerInfo testNewInstallerInfo(String name, String version, String os, String osVersion, String arch, String locale, String filename, String type,
            String targetOS, String targetOSVersion, String targetArch) {
        return new InstallerInfo(name, version, os, osVersion, arch, locale, filename, type, targetOS, targetOSVersion, targetArch);
    }

    /**
     * Returns the target architecture, not the legacy one; an entry that declares only legacy arch
     * reports null here until normalize has run.
     */
    public String getArch() {
        return this.targetArch;
    }

    public String getFilename() {
        return this.filename;
    }

    public String getName() {
        return this.name;
    }

    public String getOs() {
        return this.targetOS;
    }

    public String getOsVersion() {
        return this.targetOSVersion;
    }

    public String getLocale() {
        return this.locale;
    }

    public String getVersion() {
        return this.version;
    }

    public String getType() {
        return this.type;
    }

    /**
     * Align the deprecated fields with operational ones in such a way that we will always have  
     * the operational fields set to the meaningful values.
     * Check if both declared values of os name and arc are acceptable for further processing.
     *  
     * @return true if invalid values are detected
     */
    public boolean normalize() {

        // Legacy values are copied only when the legacy OS and the legacy arch both validate; a
        // canonical OS paired with an unknown arch copies neither of them, nor the legacy OS
        // version. Null or blank legacy values count as valid.
        boolean validOldFields = InstallerUtil.validateOSName(os).isEmpty() && InstallerUtil.validateArch(arch).isEmpty();        
        boolean warn = false;

        if (this.targetOS == null && validOldFields)
            this.targetOS = this.os;

        // After copying, a target OS that is not a comma list of canonical names sets the warning
        // and is cleared to null, which later matches any OS.
        if (!InstallerUtil.validateOSName(this.targetOS).isEmpty()) {
            warn = true;
            this.targetOS = null;
        }

        if (this.targetArch == null && validOldFields)
            this.targetArch = this.arch;

        if (!InstallerUtil.validateArch(this.targetArch).isEmpty()) {
            warn = true;
            this.targetArch = null;
        }

        if (this.targetOSVersion == null && validOldFields)
            this.targetOSVersion = this.osVersion;

        // The OS version is only checked as a pattern, and a bad one sets the warning but is kept;
        // matching later falls back to comparing it as literal text.
        if (!InstallerUtil.validateDeclaredRE(this.targetOSVersion))
            warn = true;
        
        return warn;
    }

    /**
     * When no agent types are declared, reads them from the component's "agent_type" attribute and fills in
     * missing versions and builds from the cartridge.
     * @param cartridge Cartridge containing the component.
     * @param component Component for which a list of agent types is being normalized.
     * @return <code>false</code> if there are no changes, <code>true</code> otherwise.
     */
    public boolean normalizeAgentTypes(Cartridge cartridge, Component component) {
        // Does nothing when a list was already declared: the existing list stays and false is
        // returned.
        if(agentTypes == null || agentTypes.size() == 0) {
            String typesString = component.getSingleAttribute("agent_type");
            // With no agent_type attribute, the field becomes an empty list and false is returned,
            // even if it was null before.
            if(typesString != null) {
                // Reads space-separated name[:namespace[:version[:build]]] specs; a malformed spec
                // throws IllegalArgumentException out of this method, and the field is then left
                // unchanged.
                agentTypes = InstallerUtil.parseAgentTypesSpec(typesString);
                for(AgentTypeInfo agentType : agentTypes) {
                    // Missing parts are taken from the cartridge identity, so a bare spec "jvm"
                    // gets the cartridge's version and build ID, while a spec that gives a version
                    // keeps it.
                    if(agentType.getVersion() == null)
                        agentType.setVersion(cartridge.getIdentity().getVersion());
                    if(agentType.getBuildId() == null)
                        agentType.setBuildId(cartridge.getIdentity().getBuildId());
                }
                return true;
            } else
                agentTypes = Collections.emptyList();
        }
        return false;
    }

    /**
     * @return The agent types associated with this installer.  Cannot return <code>null</code>.
     */
    public Collection<? extends AgentType> getAgentTypes() {
        // Read once into a local so that the null check and the wrapping use the same collection.
        final Collection<AgentTypeInfo> types = agentTypes;
        if (types == null) {
            return Collections.emptyList();
        }

        // Read-only view; if normalizeAgentTypes later assigns a new list, views already handed
        // out still show the old one.
        return Collections.unmodifiableCollection(types);
    }

    public static InstallerInfo JiBX_installer_deployer_jibx_newinstance_1_0(InstallerInfo instance,
            UnmarshallingContext context) throws JiBXException {
        // Reuses an instance passed in by the caller, otherwise creates a blank one.
        if (instance == null) {
            instance = new InstallerInfo();
        }
        return instance;
    }

    public static InstallerInfo JiBX_installer_deployer_jibx_unmarshalAttr_1_0(InstallerInfo instance,
            UnmarshallingContext context) throws JiBXException {
        context.pushTrackedObject(instance);
        // The two-argument attributeText calls make name and filename required; the other
        // attributes fall back to null, except type, which falls back to "".
        instance.name = context.attributeText(null, "name");
        instance.version = context.attributeText(null, "version", null);
        instance.os = context.attributeText(null, "os", null);
        instance.osVersion = context.attributeText(null, "os-version", null);
        instance.arch = context.attributeText(null, "arch", null);
        instance.locale = context.attributeText(null, "locale", null);
        instance.filename = context.attributeText(null, "filename");
        // This empty default bypasses the constructor's "manual" rule, and marshalAttr leaves an
        // empty type out, so an entry without a type attribute is written back the same way.
        instance.type = context.attributeText(null, "type", "");
        instance.targetOS = context.attributeText(null, "target-os", null);
        instance.targetOSVersion = context.attributeText(null, "target-os-version", null);
        instance.targetArch = context.attributeText(null, "target-arch", null);
        context.popObject();
        return instance;
    }

    public static InstallerInfo JiBX_installer_deployer_jibx_unmarshal_1_0(InstallerInfo instance,
            UnmarshallingContext context) throws JiBXException {
        context.pushObject(instance);
        // The agent-types element is optional; when it is absent the field is set to null,
        // replacing the empty list that the constructor made.
        if (context.isAt(null, "agent-types")) {
            context.parsePastStartTag(null, "agent-types");
            // The adapter supplies a collection, starting from the current field, and fills it
            // from the child elements; whatever it returns replaces the field.
            instance.agentTypes = JiBX_cartridge_jibxMungeAdapter.JiBX_installer_deployer_jibx_unmarshal_1_5(
                    JiBX_cartridge_jibxMungeAdapter.JiBX_installer_deployer_jibx_newinstance_1_4(instance.agentTypes, context), context);
            context.parsePastCurrentEndTag(null, "agent-types");
        } else {
            instance.agentTypes = null;
        }
        context.popObject();
        return instance;
    }

    /**
     * Looks up the unmarshaller registered under this class name and delegates to it; marshal
     * below does the same for writing.
     */
    public void unmarshal(IUnmarshallingContext context) throws JiBXException {
        context.getUnmarshaller("com.raldaro.nitro.service.cartridge.api.installer.InstallerInfo").unmarshal(this, context);
    }

    public String JiBX_getName() {
        return "com.raldaro.nitro.service.cartridge.api.installer.InstallerInfo";
    }

    public static void JiBX_installer_deployer_jibx_marshalAttr_1_0(InstallerInfo instance, MarshallingContext context)
            throws JiBXException {
        context.pushObject(instance);
        // Attributes are written in this order; name and filename are always written, and every
        // other attribute is written only when non-null. Each attribute call returns the context
        // that the next call chains on.
        MarshallingContext ctx = context.attribute(0, "name", instance.name);
        if (instance.version != null) {
            ctx = ctx.attribute(0, "version", instance.version);
        }
        if (instance.os != null) {
            ctx = ctx.attribute(0, "os", instance.os);
        }
        if (instance.osVersion != null) {
            ctx = ctx.attribute(0, "os-version", instance.osVersion);
        }
        if (instance.arch != null) {
            ctx = ctx.attribute(0, "arch", instance.arch);
        }
        if (instance.locale != null) {
            ctx = ctx.attribute(0, "locale", instance.locale);
        }
        ctx = ctx.attribute(0, "filename", instance.filename);
        // the default (empty) type is not written
        if (instance.type != null && !Utility.isEqual(instance.type, "")) {
            ctx = ctx.attribute(0, "type", instance.type);
        }
        if (instance.targetOS != null) {
            ctx = ctx.attribute(0, "target-os", instance.targetOS);
        }
        if (instance.targetOSVersion != null) {
            ctx = ctx.attribute(0, "target-os-version", instance.targetOSVersion);
        }
        if (instance.targetArch != null) {
            ctx.attribute(0, "target-arch", instance.targetArch);
        }
        context.popObject();
    }

    public static void JiBX_installer_deployer_jibx_marshal_1_0(InstallerInfo instance, MarshallingContext context)
            throws JiBXException {
        context.pushObject(instance);
        // A null list writes no element, while an empty list writes an empty agent-types element,
        // so reading that back gives an empty list rather than null.
        if (instance.agentTypes != null) {
            context.startTag(0, "agent-types");
            JiBX_cartridge_jibxMungeAdapter.JiBX_installer_deployer_jibx_marshal_1_5(instance.agentTypes, context);
            context.endTag(0, "agent-types");
        }
        context.popObject();
    }

    public void marshal(IMarshallingContext context) throws JiBXException {
        context.getMarshaller("com.raldaro.nitro.service.cartridge.api.installer.InstallerInfo").marshal(this, context);
    }

    /**
     * One agent type as declared in XML or in a component attribute; only the name is required,
     * and namespace, version and build may be null.
     */
    public static class AgentTypeInfo implements AgentType, IUnmarshallable, IMarshallable {
        private String mName;
        private String mNamespace;
        private String mVersion;
        private String mBuildId;

        public static final String JiBX_bindingList = "|com.raldaro.nitro.service.cartridge.api.installer.JiBX_installer_deployer_jibxFactory|";

        AgentTypeInfo() {
        }
        
        public AgentTypeInfo(String name, String namespace, String version, String buildId) {
        	// Rejects only a null name; an empty name gets past here, and parseAgentTypesSpec
        	// rejects empty names itself.
        	if(name == null)
        		throw new IllegalArgumentException("Null agent type names are not allowed");
            mName = name;
            mNamespace = namespace;
            mVersion = version;
            mBuildId = buildId;
        }

        @Override
        public String getTypeName() {
            return mName;
        }

        @Override
        public String getNamespace() {
            return mNamespace;
        }

        @Override
        public String getVersion() {
            return mVersion;
        }

        @Override
        public String getBuildId() {
            return mBuildId;
        }
        
        /**
         * Private, so only the enclosing InstallerInfo can fill in missing values, which
         * normalizeAgentTypes does.
         */
        private void setVersion(String version) {
            mVersion = version;
        }

        private void setBuildId(String buildId) {
            mBuildId = buildId;
        }

        public static AgentTypeInfo JiBX_installer_deployer_jibx_newinstance_1_0(AgentTypeInfo instance,
                UnmarshallingContext context) throws JiBXException {
            if (instance == null) {
                instance = new AgentTypeInfo();
            }
            return instance;
        }

        public static AgentTypeInfo JiBX_installer_deployer_jibx_unmarshalAttr_1_0(AgentTypeInfo instance,
                UnmarshallingContext context) throws JiBXException {
            context.pushTrackedObject(instance);
            // Name is required; namespace, version and the "build" attribute (stored as the build
            // ID) default to null when absent.
            instance.mName = context.attributeText(null, "name");
            instance.mNamespace = context.attributeText(null, "namespace", null);
            instance.mVersion = context.attributeText(null, "version", null);
            instance.mBuildId = context.attributeText(null, "build", null);
            context.popObject();
            return instance;
        }

        public void unmarshal(IUnmarshallingContext context) throws JiBXException {
            context.getUnmarshaller("com.raldaro.nitro.service.cartridge.api.installer.InstallerInfo$AgentTypeInfo")
                    .unmarshal(this, context);
        }

        public String JiBX_getName() {
            return "com.raldaro.nitro.service.cartridge.api.installer.InstallerInfo$AgentTypeInfo";
        }

        public static void JiBX_installer_deployer_jibx_marshalAttr_1_0(AgentTypeInfo instance, MarshallingContext context)
                throws JiBXException {
            context.pushObject(instance);
            // Only the name is always written; the other attributes are left out when null, which
            // matches the null defaults used when reading.
            MarshallingContext ctx = context.attribute(0, "name", instance.mName);
            if (instance.mNamespace != null) {
                ctx = ctx.attribute(0, "namespace", instance.mNamespace);
            }
            if (instance.mVersion != null) {
                ctx = ctx.attribute(0, "version", instance.mVersion);
            }
            if (instance.mBuildId != null) {
                ctx.attribute(0, "build", instance.mBuildId);
            }
            context.popObject();
        }

        public void marshal(IMarshallingContext context) throws JiBXException {
            context.getMarshaller("com.raldaro.nitro.service.cartridge.api.installer.InstallerInfo$AgentTypeInfo")
                    .marshal(this, context);
        }
    }

}
