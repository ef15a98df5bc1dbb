/*
 * Holds one configuration record as it is stored in the database. The record has identifying
 * strings, versioning and cartridge metadata, and a payload kept both as an encoded string and as
 * a decoded root ConfigVariable that is built only when first read. The string and the tree are
 * kept in step by the AgentConfigTransformer that the configuration service returns for the
 * encoding system: reading the root decodes the string, and syncConfigVariables encodes a tree
 * back into it. When only a version ID is known, the payload is fetched on demand through a
 * ConfigLoader inside a Hibernate unit of work. The same fields are written to and read from XML
 * through JiBX, and for one encoding system the decoded root object is written in place of the raw
 * string. A configuration service must be set, either on the instance or as the static default
 * taken at construction, before any decoding or encoding.
 */
package com.raldaro.nitro.service.config.model.common;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.CartridgeDeployable;
import com.raldaro.nitro.service.Versionable;
import com.raldaro.nitro.service.config.AgentInstanceInfo;
import com.raldaro.nitro.service.config.ConfigLoader;
import com.raldaro.nitro.service.config.ConfigTypeKey;
import com.raldaro.nitro.service.config.ConfigurationService;
import com.raldaro.nitro.service.config.NamedConfigAware;
import com.raldaro.nitro.service.config.model.agent.AgentConfigTransformer;
import com.raldaro.nitro.service.config.model.agent.fgl4.Asp;
import com.raldaro.nitro.service.config.model.agent.fgl4.Fgl4ConfigTransformer;
import com.raldaro.nitro.service.config.model.agent.fgl4.UnmarshalContext;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;
import com.raldaro.nitro.service.util.HibernateHelper;

import java.io.StringWriter;
import java.sql.Timestamp;
import java.util.UUID;

import org.hibernate.HibernateException;
import org.hibernate.Session;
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
 * Internal generic configuration model, as it is persisted to the database. The main data payload of the configuration is stored as
 * encoded data, which is decoded into a root ConfigVariable via the AgentConfigTransformer of its encoding system.
 */
public class PersistableConfigModel implements Versionable, CartridgeDeployable, AgentInstanceInfo, NamedConfigAware, IUnmarshallable, IMarshallable
{
	private static final long serialVersionUID = 1L;

	// config types
	public static final String sDefaultConfigType = "default";
	public static final String sPrivateConfigType = "private";
	public static final String sSharableConfigType = "sharable";

	// named configs
	public static final String sNamedConfigQualifier = "named";
	public static final String sUnnamedConfigQualifier = "unnamed";
	public static final String sTemplateConfigQualifier = "template";

	/**
	 * Substituted for null in the encoding system, names and fingerprint.
	 */
	public static final String sBlank = "";

	// persistable attributes
	protected String mAdapter;
	protected String mAgentType;	
	protected String mEncodingSystem;
	protected String mEncodedData;
	/**
	 * Decoded form of mEncodedData, excluded from Java serialization; setEncodedData clears it so
	 * that the next read rebuilds it.
	 */
	private transient ConfigVariable mRootConfigVariable = null;
	protected String mConfigType;
	protected String mConfigQualifier;
	protected String mSharingName;
	protected String mKnownName;
	protected String mTypeID;
	protected boolean mUseTransformerForGUI;
	protected boolean mIsClone;
	protected boolean mIdentifyByKnownName; // a way to get this model to identify by Known
																									// Name

	private String mId;
	/**
	 * When this is non-null and there is neither encoded data nor a decoded root, the payload is
	 * loaded from the database by this ID on demand; generateID and makeShallowClone clear it.
	 */
	private String mVersionID;
	private Timestamp mCreatedTimestamp;
	private boolean mIsUserCreated;
	private boolean mIsAgentVolatile;
	private String mCartridgeName;
	private String mCartridgeVersion;
	private String mAgentInstanceId;
	private boolean mSaveAsDefault;
	
	// Transient variable to say which agent instance this model came from.
	private transient String mOriginatingAgentInstanceId = null;
	
	public String getOriginatingAgentInstanceId() {
		return mOriginatingAgentInstanceId;
	}
	
	public void setOriginatingAgentInstanceId( String agentId )	{
		mOriginatingAgentInstanceId = agentId;
	}
	
	
	/**
	 * Per-instance service used to look up transformers and to encrypt or decrypt ASP fields;
	 * being transient, it is null after deserialization until setConfigService is called.
	 */
	private transient ConfigurationService mConfigService;
	/**
	 * Default service copied into each instance built by the no-arg constructor; loadEncodedData
	 * also uses it directly for the loader and the session factory.
	 */
	private static ConfigurationService sConfigService = null;
	
	/**
	 * Only instances constructed after this call pick up the new service; instances built earlier
	 * keep the one they already hold.
	 */
	public static void setConfigurationService( ConfigurationService configService )
	{
		sConfigService = configService;
	}

	/**
	 * Starts with a blank encoding system, blank sharing and known names, a fresh random type ID
	 * and the static configuration service; adapter, config type, qualifier and ID stay null.
	 */
	public PersistableConfigModel()
	{
		mAgentType = null;
		setEncodingSystem( sBlank );
		setEncodedData( null );
		setSharingName( sBlank );
		setKnownName( sBlank );
		setTypeID(); // Ensure a non-null mTypeID value on construction
		setAgentInstanceId( null );
		setSaveAsDefault( false );
		setConfigService( sConfigService );

		mUseTransformerForGUI = true;
		mIsClone = false;
		mRootConfigVariable = null;
		mIdentifyByKnownName = false;
		mIsAgentVolatile = false;
	}

	/**
	 * this() runs first so that its defaults are in place before the given values override them;
	 * setEncodingSystem returns this, which lets the encoded data setter be chained onto it.
	 */
	public PersistableConfigModel( String adapter, String agentType, String encodingSystem, String encodedData )
	{
		this();

		mAdapter = adapter;
		mAgentType = agentType;
		setEncodingSystem( encodingSystem ).setEncodedData( encodedData );
	}

	/**
	 * Skips the no-arg constructor, so every field comes from copyOther, and the configuration
	 * service is the source's rather than the static default.
	 */
	public PersistableConfigModel( PersistableConfigModel config )
	{
		copyOther( config );
	}

	/**
	 * Builds one "Label: value" line per field, each ending in a newline, and shows null as empty;
	 * for example, a null adapter gives "Adapter: \n". Encoded data, the timestamp and the boolean
	 * flags are left out.
	 */
	public String getFingerprint()
	{
		StringBuilder sb = new StringBuilder();
		
		sb.append( "Adapter: " ).append( mAdapter == null ? sBlank : mAdapter ).append( '\n' );
		sb.append( "Agent Type: " ).append( mAgentType == null ? sBlank : mAgentType ).append( '\n' );
		sb.append( "Encoding System: " ).append( mEncodingSystem == null ? sBlank : mEncodingSystem ).append( '\n' );
		sb.append( "Config Type: " ).append( mConfigType == null ? sBlank : mConfigType ).append( '\n' );
		sb.append( "Config Qualifier: " ).append( mConfigQualifier == null ? sBlank : mConfigQualifier ).append( '\n' );
		sb.append( "Sharing Name: " ).append( mSharingName == null ? sBlank : mSharingName ).append( '\n' );
		sb.append( "Known Name: " ).append( mKnownName == null ? sBlank : mKnownName ).append( '\n' );
		sb.append( "Type Id: " ).append( mTypeID == null ? sBlank : mTypeID ).append( '\n' );

		sb.append( "Id: " ).append( mId == null ? sBlank : mId ).append( '\n' );
		sb.append( "Version Id: " ).append( mVersionID == null ? sBlank : mVersionID ).append( '\n' );
		sb.append( "Cartridge Name: " ).append( mCartridgeName == null ? sBlank : mCartridgeName ).append( '\n' );
		sb.append( "Cartridge Version : " ).append( mCartridgeVersion == null ? sBlank : mCartridgeVersion ).append( '\n' );
		sb.append( "Agent Instance ID: " ).append( mAgentInstanceId == null ? sBlank : mAgentInstanceId ).append( '\n' );
		return sb.toString();
	}

	public void setId( String id )
	{
		mId = id;
	}

	public String getVersionID()
	{
		return mVersionID;
	}

	public void setVersionID( String versionID )
	{
		mVersionID = versionID;
	}

	public Timestamp getCreatedTimestamp()
	{
		return mCreatedTimestamp;
	}

	public void setCreatedTimestamp( Timestamp createdTimestamp )
	{
		mCreatedTimestamp = createdTimestamp;
	}

	/**
	 * Only the version ID is cleared; the created timestamp and cartridge fields stay as they are.
	 */
	public void clearVersioningInfo()
	{
		setVersionID( null );
	}

	public boolean getIsUserCreated()
	{
		return mIsUserCreated;
	}

	public void setIsUserCreated( boolean isUserCreated )
	{
		mIsUserCreated = isUserCreated;
	}
	
	public boolean isAgentVolatile() {
		return mIsAgentVolatile;
	}


	public boolean isIdentifiedByKnownName()
	{
		return mIdentifyByKnownName;
	}

	public void setIdentifiedByKnownName( boolean value )
	{
		mIdentifyByKnownName = value;
	}

	
	public PersistableConfigModel setConfigService( ConfigurationService configService )
	{
		mConfigService = configService;
		return this;
	}

	public ConfigurationService getConfigService()
	{
		return mConfigService;
	}

	public String getConfigType()
	{
		return mConfigType;
	}

	public PersistableConfigModel setConfigType( String configType )
	{
		mConfigType = configType;
		return this;
	}

	/**
	 * Throws NullPointerException when no config type has been set, because the constructors leave
	 * it null; isPrivate and isSharable follow the same rule.
	 */
	public boolean isDefault()
	{
		return mConfigType.equals( sDefaultConfigType );
	}

	public boolean isPrivate()
	{
		return mConfigType.equals( sPrivateConfigType );
	}

	public boolean isSharable()
	{
		return mConfigType.equals( sSharableConfigType );
	}

	public boolean getIsClone()
	{
		return mIsClone;
	}

	public void setIsClone( boolean isClone )
	{
		mIsClone = isClone;
	}

	public String getConfigQualifier()
	{
		return mConfigQualifier;
	}

	public PersistableConfigModel setConfigQualifier( String configQualifier )
	{
		mConfigQualifier = configQualifier;
		return this;
	}

	/**
	 * Requires a qualifier to be set, for the same reason as isDefault; getName depends on this
	 * check.
	 */
	public boolean isNamed()
	{
		return mConfigQualifier.equals( sNamedConfigQualifier );
	}

	public boolean isUnnamed()
	{
		return mConfigQualifier.equals( sUnnamedConfigQualifier );
	}

	public boolean isTemplate()
	{
		return mConfigQualifier.equals( sTemplateConfigQualifier );
	}

	public void setSharingName( String configName )
	{
		mSharingName = configName;
	}

	/**
	 * A null name is replaced with the blank constant and stored, so later reads and the
	 * marshalled XML see an empty string rather than null.
	 */
	public String getSharingName()
	{
		if ( mSharingName == null )
		{
			mSharingName = sBlank;
		}

		return mSharingName;
	}

	public void setKnownName( String configName )
	{
		mKnownName = configName;
	}

	public String getKnownName()
	{
		if ( mKnownName == null )
		{
			mKnownName = sBlank;
		}

		return mKnownName;
	}

	public String getAgentInstanceId()
	{
		return mAgentInstanceId;
	}

	public PersistableConfigModel setAgentInstanceId( String agentInstanceId )
	{
		mAgentInstanceId = agentInstanceId;
		return this;
	}

	public boolean isSavedAsDefault()
	{
		return mSaveAsDefault;
	}

	public PersistableConfigModel setSaveAsDefault( boolean saveAsDefault )
	{
		mSaveAsDefault = saveAsDefault;
		return this;
	}

	public boolean hasID()
	{
		return mId != null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.raldaro.nitro.service.config.NamedConfigAware#getName()
	 */
	public String getName()
	{
		// Named configs give "namespace/agentType/sharingName/knownName" and all others give
		// "namespace/agentType/id". For example, adapter "a" and agent type "b" on an unnamed
		// config give "a/b/" followed by the ID, which getId generates if it is missing.
		StringBuilder sb = new StringBuilder();
		sb.append( getNamespace() );
		sb.append( "/" );
		sb.append( getAgentType() );
		sb.append( "/" );
		if ( isNamed() )
		{
			sb.append( getSharingName() );
			sb.append( "/" );
			sb.append( getKnownName() );
		}
		else
		{
			sb.append( this.getId() );
		}
		return sb.toString();
	}

	/**
	 * The stored payload is loaded first, while the version ID still points to it; once the
	 * version ID is cleared below, the data could no longer be fetched. A fresh random ID is then
	 * assigned.
	 */
	public PersistableConfigModel generateID()
	{
		if ( mVersionID != null && mEncodedData == null && mRootConfigVariable == null )
		{
			loadEncodedData();
		}

		mId = UUID.randomUUID().toString();

		setVersionID( null ); // Must clear the Version ID so generated config is
													// known to be the current version

		return this;
	}

	/**
	 * Assigns an ID on first use, so calling this method (including indirectly through getName)
	 * changes the model and drops its version ID.
	 */
	public String getId()
	{
		if ( !hasID() )
		{
			generateID();
		}

		return mId;
	}

	/**
	 * Called by the no-arg constructor, so mTypeID is never null right after construction.
	 */
	public PersistableConfigModel setTypeID()
	{
		mTypeID = UUID.randomUUID().toString();
		return this;
	}

	/**
	 * @deprecated Replaces the type id generated on construction.
	 */
	@Deprecated
	public PersistableConfigModel setTypeID( String typeID )
	{
		mTypeID = typeID;
		return this;
	}

	/**
	 * @deprecated see PersistableConfigModel.setTypeID( String typeID )
	 */
	@Deprecated
	public String getTypeID()
	{
		return mTypeID;
	}

	/**
	 * Primary ASP configs are keyed without the sharing name, and all others include it, so two
	 * non-primary configs that differ only in sharing name get separate keys.
	 */
	public ConfigTypeKey getConfigTypeKey()
	{
		if ( ConfigModelUtil.isPrimaryASP( this ) )
			return new ConfigTypeKey( this );
		else
			return new ConfigTypeKey( this, getSharingName() );
	}

	/**
	 * Adopts the given tree as the decoded root, encrypts ASP fields through the configuration
	 * service, and then has the transformer encode the tree into this model's encoded data. A null
	 * root leaves the model unchanged. Because the transformer lookup has silent failure turned
	 * off, a missing service or an unknown encoding system throws IllegalStateException.
	 */
	public synchronized PersistableConfigModel syncConfigVariables( ConfigVariable root )
	{
		if ( root != null )
		{
			if ( root != mRootConfigVariable )
			{
				mRootConfigVariable = root;
			}

			if ( ConfigModelUtil.isASP( this ) )
			{
				mConfigService.encryptPCMfields( this );
			}

			AgentConfigTransformer transformer = this.getAgentConfigTransformer( false );
			if ( transformer != null )
			{
				transformer.encodeConfigVariableAndStore( this, root );
			}
		}

		return this;
	}

	/**
	 * Makes sure the payload is present, then encodes the current decoded root again; if nothing
	 * has been decoded, the root is null and the encoded string stays as it was loaded.
	 */
	public PersistableConfigModel syncConfigObjects()
	{
		if ( mVersionID != null && mEncodedData == null && mRootConfigVariable == null )
		{
			loadEncodedData();
		}

		return syncConfigVariables( mRootConfigVariable );
	}

	private static final LogCategory CAT = LogCategory.getInstance( PersistableConfigModel.class );

	/**
	 * Runs a ConfigLoader inside a Hibernate unit of work on the static service's session factory
	 * and stores the string it returns for mVersionID. A HibernateException is logged with the
	 * version ID and rethrown. This method uses sConfigService, not the per-instance service.
	 */
	private void loadEncodedData()
	{
		mEncodedData = new HibernateHelper.UnitOfWork<String>()
		{
			@Override
			public String doWork( Session session )
			{
				try
				{
					ConfigLoader configLoader = new ConfigLoader( sConfigService, session );
					String encodedData = configLoader.loadEncodedData( mVersionID );
					return encodedData;
				}
				catch ( HibernateException e )
				{
					CAT.errorUnexpected( ("Fail to load encoded data for " + mVersionID), e );
					throw e;
				}
			}
		}.execute( sConfigService.getSessionFactory() );
	}

	
	/**
	 * will not always be non-null
	 */
	private AgentConfigTransformer getAgentConfigTransformer( boolean silentFailure )
	{
		// With silentFailure set, a missing service or an unknown encoding system returns null;
		// without it, IllegalStateException is thrown with the reason.
		if ( mConfigService == null )
		{
			if ( silentFailure )
			{
				return null;
			}
			
			throw new IllegalStateException( "Configuration Service has not yet been defined for this " + PersistableConfigModel.class.getSimpleName() + "." );
		}

		AgentConfigTransformer transformer = mConfigService.getAgentConfigTransformer( mEncodingSystem );
		if ( transformer == null )
		{
			if ( silentFailure )
			{
				return null;
			}
			
			throw new IllegalStateException( "Unknown encoding system: " + mEncodingSystem );
		} 

		return transformer;
	}

	/**
	 * Decodes on first read: the payload is loaded by version ID if needed, decoded by the
	 * transformer, and then its ASP fields are decrypted. The result is cached until
	 * setEncodedData clears it. Because the lookup throws instead of returning null, a missing
	 * transformer shows up here as IllegalStateException.
	 */
	public ConfigVariable getRootConfigVariable()
	{
		if ( mRootConfigVariable == null )
		{
			if ( mVersionID != null && mEncodedData == null )
			{
				loadEncodedData();
			}
			
			AgentConfigTransformer transformer = this.getAgentConfigTransformer( false );
			if ( transformer != null )
			{
				mRootConfigVariable = transformer.getDecodedConfigVariable( this );	
			} else {
				mRootConfigVariable = getAgentConfigTransformer( false ).getDecodedConfigVariable( this );
			}
			
			// Decrypt the ASP fields
			if ( ConfigModelUtil.isASP( this ) )
			{
			  mConfigService.decryptPCMfields( this );
			}
		}

		return mRootConfigVariable;
	}

	/**
	 * Decodes on a shallow clone, so the tree is built and cached on the clone rather than on this
	 * model.
	 */
	public ConfigVariable getRootConfigVariableCopy()
	{
		PersistableConfigModel clone = makeShallowClone();
		return clone.getRootConfigVariable();
	}

	/**
	 * Replacing the string drops the cached tree, so the next getRootConfigVariable call decodes
	 * the new data.
	 */
	public PersistableConfigModel setEncodedData( String encodedData )
	{
		mEncodedData = encodedData;
		mRootConfigVariable = null;
		
		return this;
	}

	/**
	 * Edits made to a decoded tree appear in this string only after syncConfigObjects or
	 * syncConfigVariables has run.
	 */
	public String getEncodedData()
	{
		if ( mVersionID != null && mEncodedData == null && mRootConfigVariable == null )
		{
			loadEncodedData();
		}

		return mEncodedData;
	}

	// Used by JiBX: for Foglight4-XML data with an available transformer the root
	// config object is marshalled instead of the encoded data.
	public void setEncodedDataJibx( String encodedData )
	{
		setEncodedData(encodedData);
	}

	/**
	 * For the Fgl4 encoding system with a transformer available, this returns null so that the
	 * marshaller skips the encoded_data element and writes the root object instead. Without such a
	 * transformer, or for any other system, the stored string is returned and written as it is.
	 */
	public String getEncodedDataJibx()
	{
		if ( "Foglight4-XML".equals( getEncodingSystem() ) )
		{
			Fgl4ConfigTransformer transformer = ( Fgl4ConfigTransformer ) getAgentConfigTransformer( true );
			
			if ( transformer != null )
			{
				return null;
			}
		}
		
		return getEncodedData();
	}

	/**
	 * Agent type and namespace are put on UnmarshalContext before the specialized root is built,
	 * and UnmarshalContext.gc() is called afterwards. Null is returned for other encoding systems
	 * or when no transformer is found, and in that case no root element is written.
	 */
	public ConfigModelObject getRootConfigObjectByJibx()
	{
		if ( "Foglight4-XML".equals( getEncodingSystem() ) )
		{
			Fgl4ConfigTransformer transformer = ( Fgl4ConfigTransformer ) getAgentConfigTransformer( true );
			if ( transformer != null )
			{
				UnmarshalContext.setAgentType( getAgentType() );
				UnmarshalContext.setAdapter( getNamespace() );
				ConfigModelObject rootConfigObject = transformer.getSpecializedRoot( this, getEncodedData() );
				UnmarshalContext.gc();
				return rootConfigObject;
			}
		}
		
		return null;
	}

	/**
	 * Writes the root object as UTF-8 XML with two-space indentation using the Asp binding and
	 * stores the result as the encoded data, which also drops the cached tree. A null argument
	 * changes nothing, and a JiBXException is rethrown as an unchecked exception.
	 */
	public void setRootConfigObjectByJibx( ConfigModelObject rootConfigObject )
	{
		if ( rootConfigObject != null )
		{
			try
			{
				IBindingFactory bfact = null;
				bfact = BindingDirectory.getFactory( Asp.class );
				IMarshallingContext mctx = bfact.createMarshallingContext();
				mctx.setIndent(2);
				StringWriter writer = new StringWriter();
				mctx.marshalDocument( rootConfigObject, "UTF-8", null, writer );
				setEncodedData( writer.toString() );
			}
			catch ( JiBXException je )
			{
				throw new RuntimeException(je);
			}
		}
	}

	public String getEncodingSystem()
	{
		return mEncodingSystem;
	}

	public PersistableConfigModel setEncodingSystem( String encodingSystem )
	{
		mEncodingSystem = encodingSystem;
		return this;
	}

	/**
	 * Returns the adapter field, which getName uses as the first path segment.
	 */
	public String getNamespace()
	{
		return mAdapter;
	}

	/**
	 * @deprecated This method really gets the adapter name (i.e. a namespace),
	 *             not the agent adapter name. @see getNamespace, getAgentType
	 */
	@Deprecated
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

	public void setCartridgeName( String componentName )
	{
		mCartridgeName = componentName;
	}

	public String getCartridgeVersion()
	{
		return mCartridgeVersion;
	}

	public void setCartridgeVersion( String componentVersion )
	{
		mCartridgeVersion = componentVersion;
	}

	
	/**
	 * Syncs the source first so that its encoded string reflects any decoded tree, then copies
	 * every persistent field, including the ID and version ID. The decoded tree itself is not
	 * copied: setEncodedData leaves it null, so this model decodes on its first read.
	 */
	protected void copyOther( PersistableConfigModel other )
	{
		other.syncConfigObjects();

		mId = other.mId;
		mVersionID = other.mVersionID;
		mCreatedTimestamp = other.mCreatedTimestamp;
		mIsUserCreated = other.mIsUserCreated;
		mIsAgentVolatile = other.mIsAgentVolatile;
		mCartridgeName = other.mCartridgeName;
		mCartridgeVersion = other.mCartridgeVersion;
		mAgentInstanceId = other.mAgentInstanceId;
		mSaveAsDefault = other.mSaveAsDefault;

		mAdapter = other.mAdapter;
		mAgentType = other.mAgentType;
		mEncodingSystem = other.mEncodingSystem;
		setEncodedData( other.mEncodedData );
		mConfigType = other.mConfigType;
		mConfigQualifier = other.mConfigQualifier;
		mSharingName = other.mSharingName;
		mKnownName = other.mKnownName;
		mTypeID = other.mTypeID;
		mUseTransformerForGUI = other.mUseTransformerForGUI;
		mIsClone = other.mIsClone;
		mIdentifyByKnownName = other.mIdentifyByKnownName;

		mConfigService = other.mConfigService;
	}

	/**
	 * Unlike copyOther, the clone keeps the ID and type ID but gets no version ID, is marked as a
	 * user-created clone and receives the current time as its created timestamp. It also holds the
	 * static configuration service set by its constructor, not this model's service, and the
	 * originating agent ID is not carried over.
	 */
	public PersistableConfigModel makeShallowClone()
	{
		syncConfigObjects();

		PersistableConfigModel other = new PersistableConfigModel();

		other.mId = this.mId;
		other.mVersionID = null; // A brand new clone, so there is no old versionID.
		other.mAdapter = this.mAdapter;
		other.mAgentType = this.mAgentType;
		other.mEncodingSystem = this.mEncodingSystem;
		other.mEncodedData = this.mEncodedData;
		other.mConfigType = this.mConfigType;
		other.mConfigQualifier = this.mConfigQualifier;
		other.mSharingName = this.mSharingName;
		other.mKnownName = this.mKnownName;
		other.mTypeID = this.mTypeID;
		other.mUseTransformerForGUI = this.mUseTransformerForGUI;
		other.mIsClone = true;
		other.mIdentifyByKnownName = this.mIdentifyByKnownName;

		other.mCreatedTimestamp = new Timestamp( System.currentTimeMillis() );
		other.mIsUserCreated = true;
		other.mIsAgentVolatile = this.mIsAgentVolatile;
		other.mCartridgeName = this.mCartridgeName;
		other.mCartridgeVersion = this.mCartridgeVersion;
		other.mAgentInstanceId = this.mAgentInstanceId;
		other.mSaveAsDefault = this.mSaveAsDefault;

		return other;
	}

	/**
	 * Returns the same value as getAgentInstanceId.
	 */
	public String getAgentId()
	{
		return mAgentInstanceId;
	}

	// New instance static method for PersistableConfigModel
	public static PersistableConfigModel JiBX_MonitoringPolicies_newinstance_1_0( PersistableConfigModel config, UnmarshallingContext ctx ) throws JiBXException
	{
		// Reuses the object passed in when there is one; otherwise it creates a model with the
		// constructor defaults for the unmarshaller to fill.
		if ( config != null )
		{
			return config;
		}
		return new PersistableConfigModel();
	}
	
	/**
	 * Delegates to the unmarshaller registered in the context under this class name.
	 */
	public void unmarshal( IUnmarshallingContext ctx ) throws JiBXException
	{
		ctx.getUnmarshaller( "com.raldaro.nitro.service.config.model.common.PersistableConfigModel" ).unmarshal(this, ctx);
	}

	/**
	 * Returns the class name under which the marshaller and unmarshaller for this type are looked
	 * up.
	 */
	public String JiBX_getName()
	{
		return "com.raldaro.nitro.service.config.model.common.PersistableConfigModel";
	}

	// Unmarshal static method for Element PersistableConfigModel
	public static PersistableConfigModel JiBX_MonitoringPolicies_unmarshal_1_0( PersistableConfigModel config, UnmarshallingContext ctx ) throws JiBXException
	{
		// Reads elements in a fixed order that must match the order the marshal method writes
		// them. Each text element is optional and defaults to null, and each boolean defaults to
		// false. A trailing root element, if present, is marshalled back into encoded data and
		// replaces any encoded_data text read earlier; for example, a document with both keeps the
		// string built from the root.
		ctx.pushTrackedObject( config );
		config.mId = ctx.parseElementText( null, "config_id", null );
		config.mAdapter = ctx.parseElementText( null, "adapter", null );
		config.mAgentType = ctx.parseElementText( null, "agent_type", null );
		config.mEncodingSystem = ctx.parseElementText( null, "encoding_system", null );
		config.setEncodedDataJibx( ctx.parseElementText( null, "encoded_data", null ) );
		config.mConfigType = ctx.parseElementText( null, "config_type", null );
		config.mConfigQualifier = ctx.parseElementText( null, "config_qualifier", null );
		config.setSharingName( ctx.parseElementText( null, "sharing_name", null ) );
		config.setKnownName( ctx.parseElementText( null, "known_name", null ) );
		config.mTypeID = ctx.parseElementText( null, "type_id", null );
		config.mIdentifyByKnownName = ctx.parseElementBoolean( null, "identify_by_known_name", false );
		config.mIsAgentVolatile = ctx.parseElementBoolean( null, "is_agent_volatile", false );
		config.setRootConfigObjectByJibx( ctx.isEnd() ? null : ( ConfigModelObject )ctx.unmarshalElement() );
		ctx.popObject();
		return( config );
	}

	// marshal static method for Element PersistableConfigModel
	public static void JiBX_MonitoringPolicies_marshal_1_0( PersistableConfigModel config, MarshallingContext ctx ) throws JiBXException
	{
		// Writes elements in the same order the unmarshal method reads them, skipping null strings
		// and false booleans, which read back as null and false. The root object, when there is
		// one, is written last by its own marshal method.
		ctx.pushObject( config );
		MarshallingContext context = ctx;
		
		if ( config.mId != null )
		{
			context = context.element(0, "config_id", config.mId);
		}
		
		if ( config.mAdapter != null )
		{
			context = context.element(0, "adapter", config.mAdapter);
		}
		
		if ( config.mAgentType != null )
		{
			context = context.element(0, "agent_type", config.mAgentType);
		}
		
		if ( config.mEncodingSystem != null )
		{
			context = context.element(0, "encoding_system", config.mEncodingSystem);
		}
		
		if ( config.getEncodedDataJibx() != null )
		{
			context = context.element(0, "encoded_data", config.getEncodedDataJibx());
		}
		
		if ( config.mConfigType != null )
		{
			context = context.element(0, "config_type", config.mConfigType);
		}
		
		if ( config.mConfigQualifier != null )
		{
			context = context.element(0, "config_qualifier", config.mConfigQualifier);
		}
		
		// getSharingName and getKnownName never return null because they substitute the blank
		// constant, so both elements are always written, possibly empty, and the blank is also
		// stored in the model.
		if ( config.getSharingName() != null )
		{
			context = context.element(0, "sharing_name", config.getSharingName());
		}
		
		if ( config.getKnownName() != null )
		{
			context = context.element(0, "known_name", config.getKnownName());
		}
		
		if ( config.mTypeID != null )
		{
			context = context.element(0, "type_id", config.mTypeID);
		}
		
		boolean mIdentifyByKnownName = config.mIdentifyByKnownName;
		if ( mIdentifyByKnownName )
		{
			context = context.element(0, "identify_by_known_name", Utility.serializeBoolean(mIdentifyByKnownName));
		}
		
		boolean mIsAgentVolatile = config.mIsAgentVolatile;
		if ( mIsAgentVolatile )
		{
			context.element(0, "is_agent_volatile", Utility.serializeBoolean(mIsAgentVolatile));
		}
		
		ConfigModelObject rootConfigObjectByJibx = config.getRootConfigObjectByJibx();
		if ( rootConfigObjectByJibx != null )
		{
			((IMarshallable)rootConfigObjectByJibx).marshal(ctx);
		}
		
		ctx.popObject();
	}

	/**
	 * Delegates to the marshaller registered in the context under this class name.
	 */
	public void marshal( IMarshallingContext ctx ) throws JiBXException
	{
		ctx.getMarshaller( "com.raldaro.nitro.service.config.model.common.PersistableConfigModel" ).marshal(this, ctx);
	}

	// Mapping Factory
	public static final String JiBX_bindingList = "|com.raldaro.nitro.service.auditing.JiBX_MonitoringPoliciesFactory|";
	
}
