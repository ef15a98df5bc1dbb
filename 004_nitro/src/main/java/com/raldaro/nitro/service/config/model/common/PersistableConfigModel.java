/*
 * Holds one agent configuration as an encoding-system name plus a string of encoded data, together
 * with identity, versioning, cartridge and naming metadata, and writes itself to XML through the
 * JiBX runtime. The encoded data can also be seen as a ConfigVariable tree, which a transformer
 * decodes and encodes. The configuration service looks up that transformer by encoding system. The
 * data can also be held as a cached ConfigModelObject tree, which syncConfigObjects marshals back
 * into the string. Both sync methods drop the cached tree, and getRootConfigVariable flushes it
 * before decoding. The service is read from a static field at construction, so
 * setConfigurationService must run before models are built.
 */
package com.raldaro.nitro.service.config.model.common;

import com.raldaro.nitro.service.CartridgeDeployable;
import com.raldaro.nitro.service.Versionable;
import com.raldaro.nitro.service.config.ConfigurationServiceMBean;
import com.raldaro.nitro.service.config.model.agent.AgentConfigTransformer;
import com.raldaro.nitro.service.config.model.agent.fgl4.Asp;
import com.raldaro.nitro.service.config.model.agent.fgl4.Fgl4ConfigTransformer;
import com.raldaro.nitro.service.config.model.agent.fgl4.UnmarshalContext;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;

import java.io.StringWriter;
import java.sql.Timestamp;
import java.util.UUID;

import org.jibx.runtime.BindingDirectory;
import org.jibx.runtime.IBindingFactory;
import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.Utility;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * A PersistableConfigModel is how our DISM can persist a generic config
 * model to file(s) just as a number of other configuration artifacts in
 * the system are.  Because the actual type of the "encoded data" may change
 * from one encoding system to another, the encoded data should be stored as a
 * String with the encoding system acting as a hint as to how the string view
 * can be parsed into the "raw" encoded data.
 */
public class PersistableConfigModel
    implements Versionable, CartridgeDeployable, IUnmarshallable, IMarshallable
{
    /**
     * isDefault, isPrivate and isSharable compare mConfigType against these values.
     */
    public final static String sDefaultConfigType = "default";
    public final static String sPrivateConfigType = "private";
    public final static String sSharableConfigType = "sharable";

    /**
     * isNamed, isUnnamed and isTemplate compare mConfigQualifier against these values, and getName
     * builds a different path for named configs.
     */
    public final static String sNamedConfigQualifier = "named";
    public final static String sUnnamedConfigQualifier = "unnamed";
    public final static String sTemplateConfigQualifier = "template";

    /**
     * The default for the encoding system, encoded data, sharing name and known name, and the
     * value the name getters store in place of null.
     */
    public static final String sBlank = "";

    protected String mAdapter;
    protected String mAgentType = null;
    protected String mEncodingSystem;
    protected String mEncodedData;
    /**
     * The parsed object view of the encoded data. While it is set, marshalling writes it in place
     * of the encoded_data element, and syncConfigObjects flushes it into the string.
     */
    protected ConfigModelObject mRootConfigObject;

    protected String mConfigType;
    protected String mConfigQualifier;
    protected String mSharingName;
    protected String mKnownName;
    /**
     * The default constructor gives it a random UUID, so each new model has a distinct type id
     * unless one is set or parsed.
     */
    protected String mTypeID;
    protected boolean mUseTransformerForGUI;
    protected boolean mIsClone;

    protected boolean mIdentifyByKnownName;

    private String mId;
    private String mVersionID;
    private Timestamp mCreatedTimestamp;
    private boolean mIsUserCreated;
    private boolean mIsAgentVolatile;
    private String mCartridgeName;
    private String mCartridgeVersion;
    private String mAgentInstanceName;
    private boolean mSaveAsDefault;

    /**
     * Used for every transformer lookup. It is copied from sConfigService when the model is
     * constructed, and copyOther does not change it.
     */
    private ConfigurationServiceMBean mConfigService;
    /**
     * The shared default. Changing it later does not affect models that already exist.
     */
    private static ConfigurationServiceMBean sConfigService = null;

    public static void setConfigurationService(ConfigurationServiceMBean configService)
    {
        sConfigService = configService;
    }

    public PersistableConfigModel()
    {   
        // -----------------------------------------------------------------------
        // These four fields are the absolute minimum defined fields for
        // a PersistableConfigModel
        // -----------------------------------------------------------------------
        setEncodingSystem(sBlank);
        setEncodedData(sBlank);

        setSharingName(sBlank);
        setKnownName(sBlank);
        setTypeID();
        setAgentInstanceName(null);
        setSaveAsDefault(false);

        // Takes the static service as it is now. A model built before setConfigurationService has
        // no service, and its transformer lookups throw IllegalStateException.
        setConfigServiceMBean(sConfigService);

        mUseTransformerForGUI = true;
        mIsClone = false;

        mRootConfigObject = null;
        
        mIdentifyByKnownName = false;
        mIsAgentVolatile = false;
    }

    public PersistableConfigModel(String adapter, String agentType, String encodingSystem, String encodedData)
    {
        // The default constructor runs first and sets the metadata defaults and the random type
        // id. The four core fields are then overwritten.
        this();
        mAdapter = adapter;
        mAgentType = agentType;
        setEncodingSystem(encodingSystem).setEncodedData(encodedData);
    }

    /**
     * Builds one "Label: value" line per identifying field and writes null fields as empty text.
     * For example, adapter "a1" with a null agent type starts the result with "Adapter: a1\nAgent
     * Type: \n". The encoded data is not included.
     */
    public String getFingerprint()
    {
        StringBuilder fingerprint = new StringBuilder();

        fingerprint.append("Adapter: ").append(mAdapter == null ? "" : mAdapter).append('\n');

        fingerprint.append("Agent Type: ").append(mAgentType == null ? "" : mAgentType).append('\n');

        fingerprint.append("Encoding System: ").append(mEncodingSystem == null ? "" : mEncodingSystem).append(
                '\n');

        fingerprint.append("Config Type: ").append(mConfigType == null ? "" : mConfigType).append('\n');

        fingerprint.append("Config Qualifier: ").append(mConfigQualifier == null ? "" : mConfigQualifier).append(
                '\n');

        fingerprint.append("Sharing Name: ").append(mSharingName == null ? "" : mSharingName).append('\n');

        fingerprint.append("Known Name: ").append(mKnownName == null ? "" : mKnownName).append('\n');

        fingerprint.append("Type Id: ").append(mTypeID == null ? "" : mTypeID).append('\n');

        fingerprint.append("Id: ").append(mId == null ? "" : mId).append('\n');

        fingerprint.append("Version Id: ").append(mVersionID == null ? "" : mVersionID).append('\n');

        fingerprint.append("Cartridge Name: ").append(mCartridgeName == null ? "" : mCartridgeName).append('\n');

        fingerprint.append("Cartridge Version : ").append(mCartridgeVersion == null ? "" : mCartridgeVersion)
                .append('\n');

        fingerprint.append("Agent Instance Name: ").append(mAgentInstanceName == null ? "" : mAgentInstanceName)
                .append('\n');

        return fingerprint.toString();
    }

    public void setId(String id)
    {
        mId = id;
    }

    public String getVersionID()
    {
        return mVersionID;
    }

    public void setVersionID(String versionID)
    {
        mVersionID = versionID;
    }

    public Timestamp getCreatedTimestamp()
    {
        return mCreatedTimestamp;
    }

    public void setCreatedTimestamp(Timestamp createdTimestamp)
    {
        mCreatedTimestamp = createdTimestamp;
    }

    /**
     * Only the version id is cleared; the created timestamp is kept.
     */
    public void clearVersioningInfo()
    {
        setVersionID(null);
    }

    public boolean getIsUserCreated()
    {
        return mIsUserCreated;
    }

    public void setIsUserCreated(boolean isUserCreated)
    {
        mIsUserCreated = isUserCreated;
    }

    public boolean isAgentVolatile()
    {
        return mIsAgentVolatile;
    }

    public boolean isIdentifiedByKnownName()
    {
        return mIdentifyByKnownName;
    }

    public void setIdentifiedByKnownName(boolean value)
    {
        mIdentifyByKnownName = value;
    }

    public PersistableConfigModel setConfigServiceMBean(ConfigurationServiceMBean configServiceMBean)
    {
        mConfigService = configServiceMBean;
        return this;
    }

    public PersistableConfigModel setConfigType(String configType)
    {
        mConfigType = configType;
        return this;
    }

    /**
     * mConfigType must be set before this call; if it is null, equals throws NullPointerException,
     * here and in isPrivate and isSharable.
     */
    public boolean isDefault()
    {
        return mConfigType.equals(sDefaultConfigType);
    }

    public boolean isPrivate()
    {
        return mConfigType.equals(sPrivateConfigType);
    }

    public boolean isSharable()
    {
        return mConfigType.equals(sSharableConfigType);
    }

    public boolean getIsClone()
    {
        return mIsClone;
    }

    /**
     * This method marks the current object as a Clone Config. 
     */
    public void setIsClone(boolean clone)
    {
        mIsClone = clone;
    }

    public PersistableConfigModel setConfigQualifier(String configQualifier)
    {
        mConfigQualifier = configQualifier;
        return this;
    }

    /**
     * mConfigQualifier must be set before this call, or the same NullPointerException follows here
     * and in the other two qualifier checks.
     */
    public boolean isNamed()
    {
        return mConfigQualifier.equals(sNamedConfigQualifier);
    }

    public boolean isUnnamed()
    {
        return mConfigQualifier.equals(sUnnamedConfigQualifier);
    }

    public boolean isTemplate()
    {
        return mConfigQualifier.equals(sTemplateConfigQualifier);
    }

    public void setSharingName(String configName)
    {
        mSharingName = configName;
    }

    /**
     * A null name is replaced with the blank string and stored, so this getter and getKnownName
     * never return null.
     */
    public String getSharingName()
    {
        if (mSharingName == null)
        {
            mSharingName = PersistableConfigModel.sBlank;
        }

        return mSharingName;
    }

    public void setKnownName(String configName)
    {
        mKnownName = configName;
    }

    public String getKnownName()
    {
        if (mKnownName == null)
        {
            mKnownName = PersistableConfigModel.sBlank;
        }

        return mKnownName;
    }

    public String getAgentInstanceName()
    {
        return mAgentInstanceName;
    }

    public PersistableConfigModel setAgentInstanceName(String agentInstanceName)
    {
        mAgentInstanceName = agentInstanceName;
        return this;
    }

    public boolean isSavedAsDefault()
    {
        return mSaveAsDefault;
    }

    public PersistableConfigModel setSaveAsDefault(boolean saveAsDefault)
    {
        mSaveAsDefault = saveAsDefault;
        return this;
    }

    public boolean hasID()
    {
        return mId != null;
    }

    /**
     * Gives "adapter/agentType/sharingName/knownName" for named configs, for example
     * "a1/t1/shared/cpu", and "adapter/agentType/id" for all others. The second form calls getId,
     * which may create an id and clear the version id.
     */
    public String getName()
    {
        StringBuilder sb = new StringBuilder();

        sb.append(getAdapterName());
        sb.append("/");
        sb.append(getAgentType());
        sb.append("/");

        if (isNamed())
        {
            sb.append(getSharingName());
            sb.append("/");
            sb.append(getKnownName());
        }
        else
        {
            sb.append(getId());
        }
        return sb.toString();
    }

    public PersistableConfigModel generateID()
    {
        // A new random id makes the old version id meaningless, so it is cleared as well.
        mId = UUID.randomUUID().toString();
        setVersionID(null);

        return this;
    }

    public String getId()
    {
        // Assigns an id the first time one is read, so the result is never null.
        if (!hasID())
            generateID();

        return mId;
    }

    public PersistableConfigModel setTypeID()
    {
        // A random UUID that has no link to mId.
        mTypeID = UUID.randomUUID().toString();
        return this;
    }

    public PersistableConfigModel setTypeID(String typeID)
    {
        mTypeID = typeID;
        return this;
    }

    public String getTypeID()
    {
        return mTypeID;
    }

    /**
     * Given an arbitrary ConfigVariable (even one not contained in the same config
     * hierarchy as our root), synchronize our encoded data to the values it holds.
     * 
     * @param root
     *            the root config variable to use in conjunction with the
     *            transformer to sync our transformed data
     * @return ourself so that this method can be chained with others (along with
     *         syncConfigObjects())
     */
    public PersistableConfigModel syncConfigVariables(ConfigVariable root)
    {
        // Discard any cached config object tree
        mRootConfigObject = null;

        // A null root leaves the encoded data unchanged, but the cached tree has already been
        // dropped.
        if (root != null)
        {
            // Throws IllegalStateException when no service is set or the encoding system has no
            // transformer.
            AgentConfigTransformer tx = getAgentConfigTransformer(false);

            // The transformer writes the root's values back into this model's encoded data.
            if (tx != null)
                tx.encodeConfigVariableAndStore(this, root);
        }

        return this;
    }

    /**
     * Marshal the cached config object tree, if any, into the encoded data and
     * drop the cached tree.
     * 
     * @return ourself
     */
    public PersistableConfigModel syncConfigObjects()
    {
        PersistableConfigModel pcm = this;

        // With nothing cached, the encoded data is already current.
        if (mRootConfigObject == null)
            return pcm;

        Object rootObj = mRootConfigObject;
        // The cache is cleared before marshalling starts, so a failed marshal still loses the
        // tree.
        mRootConfigObject = null;

        try
        {
            // The binding factory is looked up through the Asp class. The root object is written
            // as an indented UTF-8 document, and that text replaces the encoded data.
            IBindingFactory bfact = BindingDirectory.getFactory(Asp.class);
            IMarshallingContext mctx = bfact.createMarshallingContext();
            mctx.setIndent(2);

            StringWriter writer = new StringWriter();
            mctx.marshalDocument(rootObj, "UTF-8", null, writer);
            setEncodedData(writer.toString());
        }
        catch (org.jibx.runtime.JiBXException je)
        {
            // Marshalling failures reach the caller as an unchecked RuntimeException that wraps
            // the JiBX exception.
            throw new RuntimeException(je);
        }

        return pcm;
    }

    /**
     * Helper method to retrieve the appropriate transformer for this config. Do not
     * expose this method to clients since it is only intended for internal use.
     */
    private AgentConfigTransformer getAgentConfigTransformer(boolean silentFailure)
    {
        // At each failed step, silentFailure decides between returning null and throwing
        // IllegalStateException.
        AgentConfigTransformer tx = null;

        if (mConfigService == null)
        {
            if (silentFailure)
                return null;

            throw new IllegalStateException("Configuration Service has not yet been defined for this "
                    + "PersistableConfigModel.");
        }

        // The transformer is chosen by mEncodingSystem, so that field must be set before any sync
        // or decode.
        tx = mConfigService.getAgentConfigTransformer(mEncodingSystem);
        if (tx == null)
        {
            if (silentFailure)
                return null;

            throw new IllegalStateException("Unknown encoding system: " + mEncodingSystem);
        }

        return tx;
    }

    public ConfigVariable getRootConfigVariable()
    {
        /*
         * Flush any cached config objects into the encoded data first.
         */
        syncConfigObjects();

        /*
         * Now, get the "basic" ConfigVariable view of the data
         */
        AgentConfigTransformer tx = getAgentConfigTransformer(false);
        if (tx != null)
            return tx.getDecodedConfigVariable(this);

        return getAgentConfigTransformer(false).getDecodedConfigVariable(this);
    }

    public PersistableConfigModel setEncodedData(String encodedData)
    {
        mEncodedData = encodedData;
        return this;
    }

    public String getEncodedData()
    {
        return mEncodedData;
    }

    /**
     * We must override both the set & the get of Encoded Data so that we can tell
     * when to set/get it in special fashion for non represented-as-string config
     * types
     */
    public void setEncodedDataJibx(String encodedData)
    {
        // Unmarshalled text is stored unchanged; only the getter used for marshalling takes a
        // special path.
        setEncodedData(encodedData);
    }

    public String getEncodedDataJibx()
    {
        // For this one encoding system, when a transformer is found, the string is parsed into
        // mRootConfigObject and null is returned. Marshalling then leaves out encoded_data and
        // writes the object tree instead. In every other case the plain string is returned.
        if ("Foglight4-XML".equals(getEncodingSystem()))
        {
            // The lookup uses silentFailure true, so a missing service or transformer falls back
            // to returning the string.
            Fgl4ConfigTransformer tx = (Fgl4ConfigTransformer) getAgentConfigTransformer(true);

            if (tx != null)
            {
                // The agent type and adapter are placed on UnmarshalContext before
                // getSpecializedRoot runs, and UnmarshalContext.gc() is called once it returns.
                UnmarshalContext.setAgentType(getAgentType());
                UnmarshalContext.setAdapter(getAdapterName());

                mRootConfigObject = tx.getSpecializedRoot(this, getEncodedData());
                UnmarshalContext.gc();

                return null;
            }
        }

        return getEncodedData();
    }

    public String getEncodingSystem()
    {
        return mEncodingSystem;
    }

    public PersistableConfigModel setEncodingSystem(String encodingSystem)
    {
        mEncodingSystem = encodingSystem;
        return this;
    }

    public String getAdapterName()
    {
        return mAdapter;
    }

    public String getAgentType()
    {
        return mAgentType;
    }

    public String getCartridgeName()
    {
        return mCartridgeName;
    }

    public void setCartridgeName(String componentName)
    {
        mCartridgeName = componentName;
    }

    public String getCartridgeVersion()
    {
        return mCartridgeVersion;
    }

    public void setCartridgeVersion(String componentVersion)
    {
        mCartridgeVersion = componentVersion;
    }

    /**
     * Copies every field except the service, which keeps the value this object's constructor
     * captured. The root config object is shared by reference.
     */
    protected void copyOther(PersistableConfigModel other)
    {
        mId = other.mId;
        mVersionID = other.mVersionID;
        mCreatedTimestamp = other.mCreatedTimestamp;
        mIsUserCreated = other.mIsUserCreated;
        mIsAgentVolatile = other.mIsAgentVolatile;
        mCartridgeName = other.mCartridgeName;
        mCartridgeVersion = other.mCartridgeVersion;
        mAgentInstanceName = other.mAgentInstanceName;
        mSaveAsDefault = other.mSaveAsDefault;
        mAdapter = other.mAdapter;
        mAgentType = other.mAgentType;
        mEncodingSystem = other.mEncodingSystem;
        mEncodedData = other.mEncodedData;
        mRootConfigObject = other.mRootConfigObject;
        mConfigType = other.mConfigType;
        mConfigQualifier = other.mConfigQualifier;
        mSharingName = other.mSharingName;
        mKnownName = other.mKnownName;
        mTypeID = other.mTypeID;
        mUseTransformerForGUI = other.mUseTransformerForGUI;
        mIsClone = other.mIsClone;
        mIdentifyByKnownName = other.mIdentifyByKnownName;

    }

    /**
     * Unlike copyOther, the copy is marked as a clone and as user-created. It keeps the same id
     * and version id and shares the root config object.
     */
    public PersistableConfigModel makeShallowClone()
    {
        PersistableConfigModel other = new PersistableConfigModel();

        other.mAdapter = mAdapter;
        other.mAgentType = mAgentType;
        other.mEncodingSystem = mEncodingSystem;
        other.mEncodedData = mEncodedData;
        other.mRootConfigObject = mRootConfigObject;
        other.mConfigType = mConfigType;
        other.mConfigQualifier = mConfigQualifier;
        other.mSharingName = mSharingName;
        other.mKnownName = mKnownName;
        other.mTypeID = mTypeID;
        other.mUseTransformerForGUI = mUseTransformerForGUI;
        other.mIsClone = true;

        other.mIdentifyByKnownName = mIdentifyByKnownName;

        other.mId = mId;
        other.mVersionID = mVersionID;
        // The clone gets the current time as its creation timestamp, not the source's timestamp.
        other.mCreatedTimestamp = new java.sql.Timestamp((new java.util.Date()).getTime());
        other.mIsUserCreated = true;
        other.mIsAgentVolatile = mIsAgentVolatile;
        other.mCartridgeName = mCartridgeName;
        other.mCartridgeVersion = mCartridgeVersion;
        other.mAgentInstanceName = mAgentInstanceName;
        other.mSaveAsDefault = mSaveAsDefault;

        return other;
    }

    // END JiBX non-generated helper methods

    public final static String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";

    /**
     * The access class calls this factory when it unmarshals without an existing instance.
     */
    public static PersistableConfigModel JiBX_MonitoringPolicies_newinstance_1_0(UnmarshallingContext ctx) throws JiBXException 
    {
        return new PersistableConfigModel();
    }
    
    public final PersistableConfigModel JiBX_MonitoringPolicies_unmarshal_1_0(UnmarshallingContext ctx) throws JiBXException 
    {
        // trackDirect not turned on, so cyclic structures NOT supported by code
        ctx.pushTrackedObject(this);
        // Elements are read in a fixed order that must match the order in which the marshal method
        // writes them. Each text element is optional, and a missing one yields null.
        mId = ctx.parseElementText(null, "config_id", null);
        mAdapter = ctx.parseElementText(null, "adapter", null);
        mAgentType = ctx.parseElementText(null, "agent_type", null);
        mEncodingSystem = ctx.parseElementText(null, "encoding_system", null);
        // Passes through setEncodedDataJibx, which stores the text in mEncodedData.
        setEncodedDataJibx(ctx.parseElementText(null, "encoded_data", null));
        mConfigType = ctx.parseElementText(null, "config_type", null);
        mConfigQualifier = ctx.parseElementText(null, "config_qualifier", null);
        // A null read here becomes blank later, when getSharingName or getKnownName is called.
        setSharingName(ctx.parseElementText(null, "sharing_name", null));
        setKnownName(ctx.parseElementText(null, "known_name", null));
        mTypeID = ctx.parseElementText(null, "type_id", null);
        // A missing boolean element defaults to false, which matches marshal writing these only
        // when they are true.
        mIdentifyByKnownName = ctx.parseElementBoolean(null, "identify_by_known_name", false);
        mIsAgentVolatile = ctx.parseElementBoolean(null, "is_agent_volatile", false);
        // A child element left over after the fields is unmarshalled as the cached config object
        // tree; if there is none, the cache is cleared.
        if (ctx.isEnd()) {
            mRootConfigObject = null;
        } else {
            mRootConfigObject = (ConfigModelObject)ctx.unmarshalElement();
        }
        ctx.popObject();
        return this;
    }
    
    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
        // Index 122 names this class's mapping in the binding factory; JiBX_getIndex and marshal
        // use the same number.
        ctx.getUnmarshaller(122).unmarshal(this, ctx);
    }
    
    public int JiBX_getIndex() {
        return 122;
    }
    
    public final void JiBX_MonitoringPolicies_marshal_1_0(MarshallingContext ctx) throws JiBXException 
    {
        // Each field is written only when it is non-null, so unmarshalling later reads a missing
        // field back as null.
        ctx.pushObject(this);
        MarshallingContext mctx0 = ctx;
        if (mId != null) {
            mctx0 = mctx0.element(0, "config_id", mId);
        }
        if (mAdapter != null) {
            mctx0 = mctx0.element(0, "adapter", mAdapter);
        }
        if (mAgentType != null) {
            mctx0 = mctx0.element(0, "agent_type", mAgentType);
        }
        if (mEncodingSystem != null) {
            mctx0 = mctx0.element(0, "encoding_system", mEncodingSystem);
        }
        // getEncodedDataJibx may parse the data into mRootConfigObject and return null. When it
        // does not, it is called again to get the element's value.
        if (getEncodedDataJibx() != null) {
            mctx0 = mctx0.element(0, "encoded_data", getEncodedDataJibx());
        }
        if (mConfigType != null) {
            mctx0 = mctx0.element(0, "config_type", mConfigType);
        }
        if (mConfigQualifier != null) {
            mctx0 = mctx0.element(0, "config_qualifier", mConfigQualifier);
        }
        // The name getters never return null, so sharing_name and known_name are always written,
        // possibly blank.
        if (getSharingName() != null) {
            mctx0 = mctx0.element(0, "sharing_name", getSharingName());
        }
        if (getKnownName() != null) {
            mctx0 = mctx0.element(0, "known_name", getKnownName());
        }
        if (mTypeID != null) {
            mctx0 = mctx0.element(0, "type_id", mTypeID);
        }
        boolean identifyByKnownName = mIdentifyByKnownName;
        if (identifyByKnownName) {
            mctx0 = mctx0.element(0, "identify_by_known_name", Utility.serializeBoolean(identifyByKnownName));
        }
        boolean isAgentVolatile = mIsAgentVolatile;
        if (isAgentVolatile) {
            mctx0.element(0, "is_agent_volatile", Utility.serializeBoolean(isAgentVolatile));
        }
        // Set either by getEncodedDataJibx above or by unmarshalling, and written as the last
        // child element, which unmarshal reads back.
        if (mRootConfigObject != null) {
            ((IMarshallable)mRootConfigObject).marshal(ctx);
        }
        ctx.popObject();
    }
    
    public void marshal(IMarshallingContext ictx) throws JiBXException {
        // Delegates to the marshaller registered under index 122 and this class name.
        ictx.getMarshaller(122, "com.raldaro.nitro.service.config.model.common.PersistableConfigModel").marshal(this, ictx);
    }

}
