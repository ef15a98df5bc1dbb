package com.raldaro.nitro.upgrade.policy.script;

import com.raldaro.nitro.service.CartridgeDeployable;
import com.raldaro.nitro.service.Versionable;

import java.sql.Timestamp;
import java.util.List;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * A legacy copy of PersistableScript, used to read and write scripts in the older XML formats.
 */
public class LegacyPersistableScript implements Versionable, CartridgeDeployable, IUnmarshallable, IMarshallable {

    /**
     * Prefix of every id returned by getId.
     */
    public static final String ID_PREFIX = "Scr_";

    private static final String SEP_NAMESPACE = "@";

    private String mNamespaceName = null;

    private String mScriptName = null;

    private String mScriptText = null;

    private String mLanguageSpecifier;

    private LegacyPersistableScriptMetaInformation mMetaInformation = null;

    private String mVersionID;

    private Timestamp mCreatedTimestamp;

    private boolean mIsUserCreated;

    private String mCartridgeName;

    private String mCartridgeVersion;

    /**
     * Default constructor needed for persistence.
     */
    public LegacyPersistableScript() {
        // Default language used whenever a script is built without an explicit specifier; the read
        // binding may later overwrite it with null when the element is missing.
        mLanguageSpecifier = "GROOVY-1.5.4";
    }

    /**
     * <p>Creates a new PersistableScript. Please note that a namespace is optional, so the <c>namespaceName</c> paramter
     * may be <code>null</code>.</p>
     *
     * @param namespaceName the name of the namespace
     * @param scriptName the name of the script, without the namespace
     * @param scriptText the text of the script
     */
    public LegacyPersistableScript(String namespaceName, String scriptName, String scriptText) {
        this();
        setNamespaceName(namespaceName);
        setScriptName(scriptName);
        setScriptText(scriptText);
    }
    
    /**
     * The id is computed, not stored. For example, namespace "ns" and name "cpu" give
     * "Scr_@ns@cpu", and no namespace gives "Scr_cpu"; a null script name yields the text "null"
     * in the id.
     */
    public String getId() {
        if (mNamespaceName != null) {
            return ID_PREFIX + SEP_NAMESPACE + mNamespaceName + SEP_NAMESPACE + mScriptName;
        }
        return ID_PREFIX + mScriptName;
    }
    
    /**
     * Intentionally ignored, so ids read from storage cannot disagree with the namespace and
     * script name.
     */
    public void setId(String id) {
      // empty, the id is derived from the namespace and script name
    }
    
    public String getVersionID() {
        return mVersionID;
    }
    
    public void setVersionID(String versionID) {
        mVersionID = versionID;
    }

    public Timestamp getCreatedTimestamp() {
        return mCreatedTimestamp;
    }

    public void setCreatedTimestamp(Timestamp createdTimestamp) {
        mCreatedTimestamp = createdTimestamp;
    }
    
    public void clearVersioningInfo() {
        setVersionID(null);
    }

    public boolean getIsUserCreated() {
        return mIsUserCreated;
    }

    public void setIsUserCreated(boolean isUserCreated) {
        mIsUserCreated = isUserCreated;
    }
    
    public String getCartridgeName() {
        return mCartridgeName;
    }
    
    public void setCartridgeName(String componentName) {
        mCartridgeName = componentName;
    }
    
    public String getCartridgeVersion() {
        return mCartridgeVersion;
    }
    
    public void setCartridgeVersion(String componentVersion) {
        mCartridgeVersion = componentVersion;
    }

    /**
     * <p>Sets the namespace name of this script. Please note, that this method will also change the getId()
     * return value.</p>
     *
     * @param namespaceName the new namespace name
     * @return this object, for fluid-interface calls
     */
    public LegacyPersistableScript setNamespaceName(String namespaceName) {
        mNamespaceName = namespaceName;
        return this;
    }

    /**
     * <p>Returns the namespace name of this script, or <code>null</code> if it has no namespace</p>
     *
     * @return the namespace name of this script
     */
    public String getNamespaceName() {
        return mNamespaceName;
    }

    /**
     * <p>Sets the script name of this script. Please note: You should not prepend an optional namespace
     * to the name here, use setNamespaceName for this.</p>
     *
     * @param scriptName the new script name
     * @return this object, for fluid-interface calls
     */
    public LegacyPersistableScript setScriptName(String scriptName) {
        mScriptName = scriptName;
        return this;
    }

    public String getName() {
        return getScriptName();
    }
    
    public String getScriptName() {
        return mScriptName;
    }

    /**
     * <p>Sets the script text of this script</p>
     *
     * @param scriptText the new script text
     * @return this object, for fluid-interface calls
     */
    public LegacyPersistableScript setScriptText(String scriptText) {
        mScriptText = scriptText;
        return this;
    }

    public String getScriptText() {
        return mScriptText;
    }

    /**
     * <p>Sets the language specifier of this script. The value is not validated.</p>
     *
     * @param languageSpecifier the new language specifier
     * @return this object, for fluid-interface calls
     */
    public LegacyPersistableScript setLanguageSpecifier(String languageSpecifier) {
        mLanguageSpecifier = languageSpecifier;
        return this;
    }

    /**
     * <p>Gets the language specifier of this script</p>
     *
     * @return the language specifier of this script
     */
    public String getLanguageSpecifier() {
        return mLanguageSpecifier;
    }

    /**
     * <p>Sets the script properties on the meta information, together with this script's cartridge name.</p>
     *
     * @param properties the script properties
     */
    public void setInfoMap(List<LegacyScriptProperty> properties) {
        // Creates the meta information if needed, which also makes the save binding write it from
        // then on.
        getPersistableMetaInformation().setInfoMap(properties);
        // Copies the cartridge name current at this moment; a later setCartridgeName does not
        // update the meta information.
        getPersistableMetaInformation().setCartridgeName(mCartridgeName);
    }

    /**
     * <p>Gets the script properties from the meta information.</p>
     *
     * @return the script properties
     */
    public List<LegacyScriptProperty> getInfoMap() {
        return getPersistableMetaInformation().getInfoMap();
    }

    /**
     * <p>Returns the script meta-information for this script's name.</p>
     *
     * @return the script meta-information for this script
     */
    public LegacyScriptMetaInformation getScriptMetaInformation() {
        // Always creates the meta information if it is missing, so the save marshaller calling
        // this method causes meta information to exist on the object afterwards.
        return getPersistableMetaInformation().getScriptMetaInformation(mScriptName);
    }
    
    /**
     * <p>Gets the serializable meta information for this object, and creates it if it does yet not exist.</p>
     *
     * <p>mMetaInformation is created lazily instead of in the constructor, so that the marshaller only writes
     * the meta information when it has been used.</p>
     *
     * @return this instances persistable meta information object
     */
    private synchronized LegacyPersistableScriptMetaInformation getPersistableMetaInformation() {
        if (mMetaInformation == null) {
            mMetaInformation = new LegacyPersistableScriptMetaInformation();
        }
        
        return mMetaInformation;
    }

    /**
     * Lists the bindings compiled into this class; the methods below with matching prefixes belong
     * to those bindings and must stay in step with them.
     */
    public static final String JiBX_bindingList = "|com.raldaro.nitro.upgrade.policy.script.JiBX_ReadScript_v1020Factory|com.raldaro.nitro.upgrade.policy.script.JiBX_SaveScript_v1030Factory|";

    public static LegacyPersistableScript JiBX_ReadScript_v1020_newinstance_1_0(UnmarshallingContext ctx) throws JiBXException {
        return new LegacyPersistableScript();
    }

    public final LegacyPersistableScript JiBX_ReadScript_v1020_unmarshal_1_0(UnmarshallingContext ctx) throws JiBXException {
        ctx.pushTrackedObject(this);
        // Namespace is optional in the read format and stays null when the element is absent.
        this.mNamespaceName = ctx.parseElementText(null, "script_namespace_name", null);
        this.mScriptName = ctx.parseElementText(null, "script_name");
        // The script text is the unnamed text content between the name and the language elements,
        // so element order in the XML must match this sequence.
        this.mScriptText = ctx.parseContentText();
        // A missing element sets the language to null, replacing the constructor default.
        this.mLanguageSpecifier = ctx.parseElementText(null, "script_language", null);
        // Unmarshaller index 23 is LegacyPersistableScriptMetaInformation; the element is optional
        // and null is stored when it is absent.
        this.mMetaInformation = !((IUnmarshallingContext)ctx).getUnmarshaller(23).isPresent(ctx)?null:(LegacyPersistableScriptMetaInformation)((IUnmarshallingContext)ctx).getUnmarshaller(23).unmarshal(this.mMetaInformation, ctx);
        ctx.popObject();
        return this;
    }

    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
        // Index 22 is this class's own mapping in the active binding.
        ctx.getUnmarshaller(22).unmarshal(this, ctx);
    }

    public final void JiBX_ReadScript_v1020_marshal_1_0(MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(this);
        MarshallingContext context = ctx;
        if(this.mNamespaceName != null) {
            context = ctx.element(0, "script_namespace_name", this.mNamespaceName);
        }

        context = context.element(0, "script_name", this.mScriptName);
        // The text is written only when present, mirroring the optional content on read.
        if(this.mScriptText != null) {
            try { context = context.writeCData(this.mScriptText); } catch (java.io.IOException e) { throw new org.jibx.runtime.JiBXException("Error writing text content", e); }
        }

        if(this.mLanguageSpecifier != null) {
            context.element(0, "script_language", this.mLanguageSpecifier);
        }

        if(this.mMetaInformation != null) {
            ((IMarshallingContext)ctx).getMarshaller(23, "com.raldaro.nitro.upgrade.policy.script.LegacyPersistableScriptMetaInformation").marshal(this.mMetaInformation, ctx);
        }

        ctx.popObject();
    }

    public void marshal(IMarshallingContext ctx) throws JiBXException {
        ctx.getMarshaller(22, "com.raldaro.nitro.upgrade.policy.script.LegacyPersistableScript").marshal(this, ctx);
    }

    public int JiBX_getIndex() {
        return 22;
    }

    public final void JiBX_SaveScript_v1030_marshalAttr_1_0(MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(this);
        ctx.attribute(0, "name", this.mScriptName);
        ctx.popObject();
    }

    /**
     * Writes, in order, a signature element with optional language and namespace attributes,
     * documentation, further meta information, and a body with the script text as CDATA; this
     * order defines the v1030 output.
     */
    public final void JiBX_SaveScript_v1030_marshal_1_0(MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(this);
        MarshallingContext context = ctx;
        // Attributes start here and must be written before closeStartContent below.
        ctx.startTagAttributes(0, "signature");
        if(this.mLanguageSpecifier != null) {
            context = ctx.attribute(0, "language", this.mLanguageSpecifier);
        }

        if(this.mNamespaceName != null) {
            context = ctx.attribute(0, "namespace", this.mNamespaceName);
        }

        ctx.closeStartContent();
        // Each getScriptMetaInformation call looks up meta information by the current script name,
        // creating the holder if it is missing.
        this.getScriptMetaInformation().JiBX_SaveScript_v1030_marshal_1_0(ctx);
        ctx.endTag(0, "signature");
        ctx.startTag(0, "documentation");
        this.getScriptMetaInformation().JiBX_SaveScript_v1030_marshal_1_1(ctx);
        ctx.endTag(0, "documentation");
        this.getScriptMetaInformation().JiBX_SaveScript_v1030_marshal_1_2(ctx);
        ctx.startTag(0, "body");
        if(this.mScriptText != null) {
            try { context.writeCData(this.mScriptText); } catch (java.io.IOException e) { throw new org.jibx.runtime.JiBXException("Error writing text content", e); }
        }

        ctx.endTag(0, "body");
        ctx.popObject();
    }
}
