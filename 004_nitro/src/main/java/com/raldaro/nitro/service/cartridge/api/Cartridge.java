package com.raldaro.nitro.service.cartridge.api;

import com.raldaro.nitro.service.sl.interfaces.cartridge.IdentitySL;
import com.raldaro.nitro.util.ServerVersion;
import com.raldaro.nitro.util.annotation.Hibernated;

import java.io.PrintStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.Utility;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Identity and version information for a cartridge. 
 */
@Hibernated
public class Cartridge implements DependencyItem, Serializable, IUnmarshallable, IMarshallable
{    
    //-------------------------------------------------------------------------
    // Public Static variables
    //-------------------------------------------------------------------------
    
    /**
     * Cartridge type of core cartridges 
     */
    public static final String TYPE_CORE = "core";
    
    public static final String CLASSLOADING_LOCAL_FIRST = "local_first";    
    
    //-------------------------------------------------------------------------
    // Private instance variables
    //-------------------------------------------------------------------------

    /** Cartridges name, version, provider */
    protected Identity identity;

    /** foglight version for which this cartridge is built*/
    protected String foglightVersion;

    /** final flag for this cartridge, prevents this cartridge from being uninstalled */
    protected boolean finalFlag;
    
    /**
     * The id is an alias for the identifying name of the identity.
     */
    public String getId() {
        // Returns the identifying name of the identity, so this throws if the cartridge was built
        // with a null identity, as the no-argument constructor does until unmarshalling fills it
        // in.
        return identity.getIdentfingName();
    }

    /**
     * Only asserts its argument; the id always comes from the identity and is never stored here.
     */
    protected void setId(String id) {
        assert id != null;
    }

    /**
     * hashcode algorithm 
     */
    protected String hashAlgorithm = null;    
    
    /**
     * The type of this cartridge
     */
    protected String type = "";
    
    /** Deployed */
    private boolean deployed = false;
    
    /** A dependency check is pending */
    private Boolean pendingDependency = false;  

    /** 
     * List of relationships this cartridge has with other cartridges
     * (dependencies, incompatibilities and superseded cartridges).
     * This has a deserialization factory.
     */
    protected List<Relationship> relationshipList;


    /**
     * This contains list of abstract Component factory objects. This has a deserialization factory.
     */
    protected List<Component> componentList;

    /**
     * Allows classes in the cartridge to load attempt to load this cartridge's
     * local classes first.
     */

    private String mClassLoadingStyle = null;

    /** The domain this cartridge is targeted at */
    private String mDomain = null;

    /**
     * Names the JiBX binding factory that the runtime looks up for this class; it must match the
     * generated factory class name exactly.
     */
    public static final String JiBX_bindingList = "|com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxFactory|";

    /*
     * Private constructor needed for JiBX no-argument unmarshalling
     */
    private Cartridge()
    {
        // Identity starts as null and is set by the unmarshaller, so methods that read identity
        // must not be called before unmarshalling ends.
        this(null);
    }
    
    /**
     * Creates a neew cartridge with the specified identity.
     * 
     * @param identity The identity of this cartridge.
     */
    public Cartridge(Identity identity)
    {
        // Both lists start empty rather than null, so the component loops and getters that do not
        // check for null work on a new cartridge.
        this.relationshipList = new ArrayList<Relationship>(4);
        this.componentList = new ArrayList<Component>();
        this.identity = identity;
    }
    
    /**
     * Return the Identity instance this cartridge was created with.
     * 
     * @return the identity this cartridge was created with.
     */
    public Identity getIdentity()
    {
        return identity;
    }
    
    /**
     * See if this cartridge, or it's supersede set relates by the relationship specified. 
     * That is, it match the relationship name and at least one matches the version range criteria. 
     * NOTE: that we use this method to see if cartridges (that includes supersede installed cartridges)
     * satisfy dependencies and we should not use the supersede dependency relationship for that. 
     * 
     * @param relationship The relationship
     * @return true if the dependency matches this cartridge or its supersede list.
     */
    public boolean relatesBy(Relationship relationship)
    {
    	// Only dependencies are also checked against superseded identities, so a cartridge that
    	// supersedes another satisfies dependencies on it; incompatibilities and supersedes match
    	// the own identity only.
    	if (relationship instanceof Dependency) {
    		Dependency d = (Dependency)relationship;
    		if (d.isMatch(getIdentity())) {
    			return true;
    		}
    		// See if any superseded cartridges match
    		for (Supersede s : this.getSupersedeList()) {
    			if(d.isMatch(s.getIdentityOfRelated())){
    				return true;
    			}
    		}
    		return false;
    	} else {
    		return relationship.isMatch(identity);
    	}
    }
    
	/**
	 * Gets the foglight version
	 * @return foglight version
	 */
	public String getFoglightVersion() {
		return foglightVersion;
	}

	/**
	 * Sets the foglight version
	 * 
	 * @param foglightVersion
	 */
	public void setFoglightVersion(String foglightVersion) {
		this.foglightVersion = foglightVersion;
	}
	
	/**
	 * Gets the final Flag
	 * 
	 * @return final flag
	 */
	public Boolean isFinalFlag() {
		// Returns a boxed value of a primitive field, so it is never null.
		return finalFlag;
	}

	/**
	 * Sets the final flag
	 */
	public void setFinalFlag(boolean finalFlag) {
		this.finalFlag = finalFlag;
	}
	
    /**
     * Get the hash algorithm. This method may return null.
     * 
     * @return the hash algorithm
     */
    public String getHashAlgorithm() {
		return hashAlgorithm;
	}

	/**
	 * Sets the hash algorithm
	 * 
	 * @param hashAlgorithm
	 */
    public void setHashAlgorithm(String hashAlgorithm) {
		this.hashAlgorithm = hashAlgorithm;
	}		

	/**
	 * Returns the type
	 * @return type
	 */
	public String getType() {
		// Maps a null type to the empty string, so callers such as isCore can compare without a
		// null check.
		return type == null ? "" : type;
	}

	/**
	 * Sets the type
	 */
	public void setType(String type) {
		this.type = type;
	}
	
    /**
     * Return the component with the specified identity.  If no such component exists within this cartridge, return null.
     * 
     * @param identity The identity of the desired component.
     * @return the requested Component or null.
     */
    public Component getComponent(Identity identity)
    {
        for (Component component : componentList) {
            if (component.getIdentity().equals(identity)) {
                return component;
            }                
        }                
        
        return null;
    }
    
    
    /**
     * Return a filtered list of dependencies on this cartridge.
     * @return a filtered list of dependencies on this cartridge. If there are no dependencies then this list will be empty.
     */
    public List<Dependency> getDependencies() {
        // A fresh list is built on each call and wrapped read-only, so callers cannot change the
        // relationship list through it.
        List<Dependency> dependencies =  new ArrayList<Dependency>(0);
        if(relationshipList != null) {
        	for (Relationship relationship : relationshipList) {
        		if (relationship instanceof Dependency) {
        			dependencies.add((Dependency)relationship);
        		}		
        	}
        }
        return Collections.unmodifiableList(dependencies);
    }  
    
    /**
     * This method returns true if this cartridge depends on the cartridge passed in.
     */
    public boolean depends(Cartridge cartridge) {
        for (Dependency dependency : this.getDependencies()) {
            // Direction matters: the other cartridge is matched against this cartridge's
            // dependencies, including its superseded identities.
            if (cartridge.relatesBy(dependency)) {
            	return true;
            }	
        }    	
        return false;
   }
    
    /**
     * Return a filtered list of incompatibilies against this cartridge.
     * @return a list of incompatibilities against this cartridge. If there are no such incompatibilies, this list will
     *         be empty.
     */
    public List<Incompatible> getIncompatibleList() 
    {
        List<Incompatible> incompatibles = new ArrayList<Incompatible>(0);
        
        if(relationshipList != null) {
            for (Relationship relationship : relationshipList) {
            	if (relationship instanceof Incompatible) {
            		incompatibles
                    .add((Incompatible)relationship);
            	}
            	
            }
        }


        return Collections.unmodifiableList(incompatibles);
    }
    
    /**
     * Return a list of cartridges superseded by this cartridge.
     * 
     * @return a list of the superseded cartridges. If there are no such cartridges, this list will be empty.
     */
    public List<Supersede> getSupersedeList()
    {
        List<Supersede> supersedeLists = new ArrayList<Supersede>(0);
        
        if(relationshipList != null) {
            for (Relationship relationship : relationshipList) {
            	if (relationship instanceof Supersede) {
                    supersedeLists.add((Supersede)relationship);
            	}
            }
        }
        
        return Collections.unmodifiableList(supersedeLists);
    }
    
    
    /**
     * Return true if this cartridge is incompatible with the cartridge specified.  
     * <P>Note that this not a symmetric relationship - we check if this cartridge is incompatible with the cartridge specified.
     * 
     * @param id An identity to check whether this cartridge is incompatible with.
     * @return true if this cartridge is incompatable with the cartridges identified by the name and version range specified.
     */
    public boolean isIncompatible(IdentitySL id)
    {
        for (Incompatible incompatible : getIncompatibleList()) {
        	if (incompatible.isMatch(id)) {
        		// A Supersede that is also an Incompatible counts as a conflict with any version
        		// of the same name, even outside the version range it declares.
        		return true;
        	} else if (incompatible instanceof Supersede) {
        		// Handle same name different version 
        		if (incompatible.getName().equals(id.getName())) {
        			return true;
        		}
        		
        	}
        }
        return false;
    }
    
    /**
     * Return true if this cartridge is incompatible with the cartridge specified.
     * 
     * @param cartridge A cartridge to check whether this cartridge is incompatable with.
     * @return true if this cartridge is incompatable with the cartridges specified.
     */
    public boolean isIncompatible(Cartridge cartridge)
    {
    	assert cartridge != null;
        // Checked both ways, since each cartridge's incompatible list applies only from its own
        // side.
        return cartridge.isIncompatible(getIdentity()) || isIncompatible(cartridge.getIdentity());
    }
    
    
    /**
     * Return true if this cartridge supersedes the cartridge identity specified.
     * 
     * @param id The cartridge identity to check whether this cartridge supersedes.
     * @return true if this cartridge supersedes the cartridge specified.
     */
    public boolean supersedes(IdentitySL id)
    {
        for (Supersede supersede : getSupersedeList()) {
        	if (supersede.isMatch(id)) {
        		return true;
        	}
        }        
        return false;
    }

	/**
     * Return true if this cartridge supersedes the cartridge specified.
     * 
     * @param cartridge The cartridge to check whether this cartridge supersedes.
     * @return true if this cartridge supersedes the cartridge specified.
     */
    public boolean supersedes(Cartridge cartridge)
    {        
    	assert cartridge != null;
    	return supersedes(cartridge.getIdentity());
    }
        
    
	/**
	 * Utility method to get a properly formated file name for the cartridge    
	 * @return the filename for the cartridge.
	 */
	public String getProperFilename() {
		// Spaces become hyphens and dots underscores, so a safe name like "My Cart 1.0" gives
		// "My-Cart-1_0.car".
		return getProperDirName().replace(' ', '-').replace('.', '_') + ".car";
	}
	
	/**
	 * Utility method to get a properly formated directory name for the cartridge    
	 * 
	 * @return the directory name for the cartridge.
	 */
    /**
     * Returns the file name of the localization cartridge of this cartridge for a locale.
     *
     * @param locale the locale of the name.
     * @return a valid file system filename.
     */
    public String getLocalizationFilename(Locale locale)
    {
        return getIdentity().getLocalizationFileSystemSafeName(locale) + ".car";
    }

	/**
	 * get domain name
	 *
	 * @return String domain name
	 */
    public String getDomainName() {
        return mDomain;
    }

	/**
	 * set domain name
	 *
	 * @param domain domain name
	 */
    public void setDomainName(String domain) {
        mDomain = domain;
    }

	public String getProperDirName() 
	{
		return getIdentity().getFileSystemSafeName();
	}
	
	
    /**
     * Clears the item source of every component of this cartridge.
     */
    public void clearItemSource() {
        for (Component component : componentList) {
        	component.clearItemSource();
        }
    }
    
    /**
     * Returns the list of components that make up the cartridge
     * @return
     */
    public List<Component> getComponentList() {
		// Returns the live list, so changes made by the caller change this cartridge.
		return componentList;
	}	
    

    /**
     * Returns a list of the relationships that this Cartridge has with
     * other cartridges (dependencies, incompatibilities and superseded cartridges).
     * 
     */    
	public List<Relationship> getRelationshipList() {
		return relationshipList;
	}

	/**
     * Return true if the cartridge is deployed. <P>This method will return a value false after the cartridge is
     * created - that is, if you are testing whether the cartridge is installed prior to deployment, this method will
     * not indicate that. Used {@link #isDeployedOrPending()} if that's what you're looking for.
     * 
     * @return true if the cartridge is deployed false otherwise.
     */
    public boolean isDeployed()
    {
        return deployed;
    }
    
    /**
     * Return true if the cartridge is pending dependency
     */
    public boolean isPendingDependency() {
        // The flag can be null after unmarshalling when the attribute is absent; null reads as not
        // pending.
        return pendingDependency != null && pendingDependency;
    }
    
    /**
     * Return true if the cartridge is deployed or pending. This method is used in higher-level SL methods to test for
     * whether the cartridge is installed.
     * 
     * @return true if the cartridge is deployed or pending, false otherwise.
     */
    public boolean isDeployedOrPending()
    {
        return deployed || isPendingDependency();
    }


    /**
     * Set this cartridge to deployed.
     */
    public void setDeployed()
    {
        this.deployed = true;
        
        // Deployed and pending are kept mutually exclusive by every setter.
        this.pendingDependency = false;
    }

    @Override
	public String toString() {
		return "Cartridge: " + identity.getFullyQualifiedName();	
	}

	/**
     * Set this cartridge to undeployed. Also sets every component to undeployed.
     */
    public void setUndeployed()
    {
        this.deployed = false;
        
        // Components are reset only here; setDeployed and setPendingDependency leave component
        // state alone.
        for (Component component : componentList) {
            component.setDeployed(false);
        }

        this.pendingDependency = false;
    }

    /**
     * Set this cartridge to pending.
     */
    public void setPendingDependency() {
        this.pendingDependency = true;
        this.deployed = false;
    }

    /**
     * Find a component with the specified name.
     * @param name The name of the component to find.
     * @return the Component object or null
     */
    public Component findComponentByProperName(String name)
    {
        for (Component component : componentList) {
        	Identity id = component.getIdentity();
        	if (id.getFileSystemSafeName().equals(name)) {
        		return component;
            }	
        }
        return null;
    }
    
    
    /**
     * Find a component with the specified identity.
     * @param componentId The identity of the component to find.
     * @return the Component object or null
     */
    public Component findComponent(Identity componentId)
    {
        for (Component component : componentList) {
        	Identity id = component.getIdentity();
        	if (id.equals(componentId)) {
        		return component;
            }	
        }
        return null;
    }
    

    
    //-------------------------------------------------------------------------
    // JiBX Generated/customized serialization/deserialization code
    //-------------------------------------------------------------------------
    
	/**
	 * JiBX override for post-setting unmarshalled data.
	 */
	void jibxPostset() {
		// JiBX sets a list to null when its element is absent from the XML, so the lists are put
		// back to empty for the null-free loops.
		if(this.componentList == null) {
			this.componentList = new ArrayList<Component>();
		}
		if(this.relationshipList == null) {
			this.relationshipList = new ArrayList<Relationship>(4);
		}		
	}
    
    
    
    //-------------------------------------------------------------------------
    // Snapshot code
    //-------------------------------------------------------------------------

    /*
    * Prints a representation of the instance data 
    * This is useful for testing and debugging.
    */
   public void diagnosticSnapshot(PrintStream os, String indent)
   {
    	
    	try {
    		os.print(indent);
    		os.print("Cartridge: ");        	
    		os.print(identity.getFullyQualifiedName());
    		os.print("\n\n");
    		
    		identity.diagnosticSnapshot(os, indent);
    		
    		os.print(indent);
    		os.print("Hashcode Algorithm: ");
    		os.print(this.hashAlgorithm);
    		os.print("\n");
    		
    		os.print(indent);
    		os.print("Foglight Version: ");
    		os.print(this.foglightVersion);
    		os.print("\n");
    		
    		os.print(indent);
    		os.print("Final Flag: ");
    		os.print(finalFlag);
    		os.print("\n");   		
    		
    		os.print(indent);
    		os.print("Deployed: ");
    		os.print(this.deployed);
    		os.print("\n");  
    		    		
    		os.print(indent);
    		os.print("Dependency List: \n");
	       	// Throws if identity is null; the catch prints the failure to the same stream rather
	       	// than letting it reach the caller.
	       	for (Relationship relationship : relationshipList) {
	    		relationship.diagnosticSnapshot(os, indent + "    ");	
	    	}
	
	       	os.print(indent);
	       	os.print("Component List: \n");
	       	for (Component component : componentList) {
	    		component.diagnosticSnapshot(os, indent + "    ");	
	    	}
	    	
    	} catch (Exception e) {
    		// Any failure partway through is written to the stream, so output may be partial and
    		// followed by a stack trace.
    		os.print("Exception generating diagnosticSnapshot: " + e + "\n");
    		os.print(CartridgeUtil.getStackTrace(e));
    		os.print("\n\n");
    	}
    	os.print("\n");
    }

   /**
    * Determines whether <code>this</code> cartridge should be used instead of the cartridge
    * passed as a parameter.
    * This would be the case if the other cartridge has the same name and the same or an earlier version,
    * or if this cartridge supersedes it.
    * @param cartridge The cartridge to compare this one against
    * @return True, if <code>this</code> cartridge replaces the cartridge passed as an argument,
    * otherwise False
    */
	public boolean replaces(Cartridge cartridge) {
		Identity cartId = cartridge.getIdentity();
		
		if (cartId.getName().equals(identity.getName())) {
			// For the same name this returns true for a later version, or for the same version
			// of a different build.
			int versionDiff = identity.getVersionName().compareTo(cartId.getVersionName());			
			return versionDiff > 0 || (versionDiff == 0 &&
					!cartId.exactlyMatches(identity));
		} else {
			// Across names, replacement is only by explicit supersede.
			return supersedes(cartridge);
		}
	}


	public boolean isCore() {
		return this.getType().equalsIgnoreCase(TYPE_CORE);
	}

	
	/**
	 * Determines if a Cartridge has the same name as this cartridge, but not the same version
	 * @param cart
	 * @return
	 */
	public boolean isDifferentVersion(Cartridge cart) {
		Identity cartId = cart.getIdentity();
		return (cartId.getName().equals(identity.getName()) &&
				!cartId.equals(identity));
		
	}

	/**
	 * Determines if this cartridge has a later version than a given cartridge
	 * @param cart
	 * @return
	 */
	public boolean isLaterVersion(Cartridge cart) {
		return getIdentity().after(cart.getIdentity());
		
	}
	
	/**
	 * Determines if this cartridge has an earlier version than a given cartridge
	 * @param cart
	 * @return
	 */
	public boolean isEarlierVersion(Cartridge cart) {
		return getIdentity().before(cart.getIdentity());
		
	}
	
	
	/**
	 * Determines if a given cartridge equals the identity of this cartridge
	 * but does not match it exactly.
	 * @param cart
	 * @return
	 */
	public boolean isDifferentBuild(Cartridge cart) {
		Identity cartId = cart.getIdentity();
		return (cartId.equals(identity) &&
				!cartId.exactlyMatches(identity));		
	}

	/**
	 * Determines if this is a core cartridge that matching the current
	 * version of Foglight running.  
	 * @return
	 */
	public boolean isCurrentVersionCore() {
		// Requires an exact version match with the running server, unlike hasSameVersionAsServer,
		// which uses equals.
		return isCore() && getIdentity().getVersionName().isExactMatch(
				VersionName.create(ServerVersion.getProductVersion()));
	}


	public boolean isLoadLocalClassFirst() {
		// Matched ignoring case, so "LOCAL_FIRST" also enables local-first loading.
		return mClassLoadingStyle != null && mClassLoadingStyle.equalsIgnoreCase(CLASSLOADING_LOCAL_FIRST);
	}

	public String getClassLoadingStyle() {
		return mClassLoadingStyle;
	}

	public void setClassLoadingStyle(String classloadingStyle) {
		this.mClassLoadingStyle = classloadingStyle;
	}
	
    /**
     * @return true if no classloading style is given or it is one this cartridge supports
     */
    public boolean validateClassLoadingStyle() {
        // Compared the same way as isLoadLocalClassFirst reads the style.
        return mClassLoadingStyle == null || mClassLoadingStyle.length() == 0
            || mClassLoadingStyle.equalsIgnoreCase(CLASSLOADING_LOCAL_FIRST);
    }

	public boolean hasSameVersionAsServer() {
		return getIdentity().getVersionName().equals(VersionName.create(ServerVersion.getProductVersion()));
	}

/**
 * Factory that JiBX calls to make an empty instance through the private constructor.
 */
public static Cartridge JiBX_cartridge_jibx_newinstance_1_0(UnmarshallingContext ctx) throws JiBXException {
	Cartridge object = new Cartridge();
	return object;
}

public final Cartridge JiBX_cartridge_jibx_unmarshalAttr_1_0
 (UnmarshallingContext ctx) throws JiBXException {
	
	Cartridge object = this;
	String value;
	
	// The object is tracked while attributes are read and popped once every attribute has been
	// read.
	ctx.pushTrackedObject(object);
	
	// start extraction of element attributes for JiBX_cartridge_jibx
	
	object.mDomain = ctx.attributeText(null, "domain", null);
	
	object.deployed = ctx.attributeBoolean(null, "deployed", false);
	
	value = ctx.attributeText(null, "pending-dependency", null);
	// Absent attribute leaves null, not false, so marshalling writes the attribute back only when
	// it was present or set.
	object.pendingDependency = value == null ? null : new Boolean(value);
	
	object.foglightVersion = ctx.attributeText(null, 
	 "foglight-version", null);
	
	object.finalFlag = ctx.attributeBoolean(null, "final", false);
	
	object.mClassLoadingStyle = ctx.attributeText(null, 
	 "classloading-style", null);
	
	object.hashAlgorithm = ctx.attributeText(null, 
	 "hash-algorithm", null);
	
	// An absent type becomes "", which marshalling in turn omits, so a round trip keeps it absent.
	object.type = ctx.attributeText(null, "type", "");
	ctx.popObject();
	return object;
}



public final Cartridge JiBX_cartridge_jibx_unmarshal_1_0
 (UnmarshallingContext ctx) throws JiBXException {
	
	Cartridge object = this;
	List new0;
	List new1;
	
	ctx.pushObject(object);
	
	// handling for content component Identity
	{
		Identity old0 = object.identity;
		// Unmarshaller indices 0, 1, 7 and 8 are binding slots fixed by the JiBX factory and must
		// stay in step with it.
		object.identity = (Identity)
		 ((IUnmarshallingContext)ctx).getUnmarshaller(0).
		 unmarshal(old0, ctx);
	}
	// handling for optional collection of Relationship
	if (((IUnmarshallingContext)ctx).getUnmarshaller(1).
	 isPresent(ctx)) {
		new0 = object.relationshipList;
		if (new0 == null) {
			new0 = JiBX_MungeAdapter.
			 JiBX_cartridge_jibx_newinstance_1_0(ctx);
		}
		new0 = JiBX_MungeAdapter.JiBX_cartridge_jibx_unmarshal_1_0(new0, ctx);
	} else {
		// An absent relationship element gives null here; jibxPostset replaces it with an empty
		// list.
		new0 = null;
	}
	object.relationshipList = new0;
	
	// handling for optional collection of Component
	if (((IUnmarshallingContext)ctx).getUnmarshaller(8).
	 isPresent(ctx)) {
		new1 = object.componentList;
		if (new1 == null) {
			new1 = JiBX_MungeAdapter.
			 JiBX_cartridge_jibx_newinstance_1_0(ctx);
		}
		new1 = JiBX_MungeAdapter.JiBX_cartridge_jibx_unmarshal_1_1(new1, ctx);
	} else {
		new1 = null;
	}
	object.componentList = new1;
	ctx.popObject();
	// Must run after both lists are assigned, since either may have just been set to null.
	jibxPostset();
	return object;
}

public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
	ctx.getUnmarshaller(7).unmarshal(this, ctx);
}

public final void JiBX_cartridge_jibx_marshalAttr_1_0
 (MarshallingContext ctx) throws JiBXException {
	
	Cartridge object = this;
	
	// start marshalling of attributes for JiBX_cartridge_jibx
	ctx.pushObject(object);
	if (this.mDomain != null) {
		ctx.attribute(0, "domain", this.mDomain);
	}
	boolean flag0a = this.deployed;
	// False booleans are omitted and read back as false by the default in the unmarshaller.
	if (flag0a) {
		ctx.attribute(0, "deployed", Utility.
		 serializeBoolean(flag0a));
	}
	boolean flag0 = this.pendingDependency != null;
	if (flag0) {
		ctx.attribute(0, "pending-dependency", 
		 this.pendingDependency.toString());
	}
	boolean flag1 = this.foglightVersion != null;
	if (flag1) {
		ctx.attribute(0, "foglight-version", this.foglightVersion);
	}
	boolean flag1b = this.finalFlag;
	if (flag1b) {
		ctx.attribute(0, "final", Utility.
		 serializeBoolean(flag1b));
	}
	boolean flag2 = this.mClassLoadingStyle != null;
	if (flag2) {
		ctx.attribute(0, "classloading-style", 
		 this.mClassLoadingStyle);
	}
	boolean flag3 = this.hashAlgorithm != null;
	if (flag3) {
		ctx.attribute(0, "hash-algorithm", this.hashAlgorithm);
	}
	// Empty and null type are both left out of the XML.
	boolean flag4 = (this.type != null) && !
		Utility.isEqual(this.type, "");
	if (flag4) {
		ctx.attribute(0, "type", this.type);
	}
	ctx.popObject();
	
	// end of element JiBX_cartridge_jibx begin attributes only 
}

public final void JiBX_cartridge_jibx_marshal_1_0
 (MarshallingContext ctx) throws JiBXException {
	
	Cartridge object = this;
	
	
	ctx.pushObject(object);
	// start marshalling of content component Identity
	Identity new0 = this.identity;
	((IMarshallingContext)ctx).
	 getMarshaller(0, "com.raldaro.nitro.service.cartridge.api.Identity").
	 marshal(new0, ctx);
	
	// start marshalling of content component Relationship list
	List new1 = this.relationshipList;
	// Identity is always written, while null lists write nothing.
	if (new1 != null) {
		JiBX_MungeAdapter.JiBX_cartridge_jibx_marshal_1_1
		 (new1, ctx);
	}
	
	// start marshalling of content component Component list
	List new2 = this.componentList;
	if (new2 != null) {
		JiBX_MungeAdapter.JiBX_cartridge_jibx_marshal_1_2
		 (new2, ctx);
	}
	ctx.popObject();
	
	// end of element JiBX_cartridge_jibx begin content only 
}

public void marshal(IMarshallingContext ctx) throws JiBXException {
	ctx.getMarshaller(7, "com.raldaro.nitro.service.cartridge.api.Cartridge").
	 marshal(this, ctx);
}

/**
 * This index must match the slot used in marshal and unmarshal.
 */
public int JiBX_getIndex() {
	return 7;
}



}
