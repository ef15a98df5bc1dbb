/*
 * Models a cartridge: its validated identity, type, domain, class-loading style, deployment state,
 * and lists of relationships and components, together with rules that compare cartridges.
 * Dependency, incompatibility and supersede checks each filter the one relationship list by
 * subtype. Replacement and version checks compare identities, and a server version read once at
 * class load. setDeployed, setPendingDependency and setUndeployed keep deployed and pending from
 * both being true. The JiBX methods read and write the scalar fields as attributes, then the
 * identity, relationship list and component list as content in that order, and jibxPostset turns
 * absent lists into empty ones.
 */
package com.raldaro.nitro.service.cartridge.api;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.sl.interfaces.cartridge.IdentitySL;
import com.raldaro.nitro.util.ServerVersion;
import com.raldaro.nitro.util.annotation.Hibernated;

import java.io.PrintStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.Utility;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

@Hibernated
public class Cartridge implements DependencyItem, Serializable, IUnmarshallable, IMarshallable
{
    private static final long serialVersionUID = -7439598015363211690L;
    private static final LogCategory CAT = LogCategory.getInstance(Cartridge.class);

    /**
     * Core type cartridge is required by server.
     */
    public static final String TYPE_CORE = "core";
    /**
     * Free type cartridge is not needed by server.
     */
    public static final String TYPE_FREE = "free";
    /**
     * license required type cartridge requires license applied to server successfully before being deployed.
     */
    public static final String TYPE_LICENSE_REQUIRED = "license_required";

    /** Indicates the class loading is local first. */
    public static final String CLASSLOADING_LOCAL_FIRST = "local_first";

    /**
     * Evaluated once when the class loads, so every comparison against the server version below
     * uses that one value.
     */
    private static final VersionName SERVER_CORE_VERSION =
            VersionName.create(com.raldaro.nitro.util.ServerVersion.getPlatformVersion());

    public String getId()
    {
        // Needs a non-null identity; a cartridge built with the no-argument constructor has none
        // until unmarshalling sets it.
        return identity.getIdentfingName();
    }

    protected void setId(String id)
    {
        assert id != null;
    };

    private Identity identity;

    protected String foglightVersion;

    protected boolean finalFlag;

    protected String hashAlgorithm = null;

    /**
     * Empty means no type. getType also maps null to empty, and the type checks compare it
     * ignoring case.
     */
    protected String type = "";

    private boolean deployed = false;

    /**
     * Boxed, so it can hold null; isPendingDependency treats null as false.
     */
    private Boolean pendingDependency = false;

    private List<Relationship> relationshipList;

    private List<Component> componentList;

    /**
     * Null unless set; only local_first, in any letter case, turns on local-first loading.
     */
    private String mClassLoadingStyle = null;

    /** Domain name of the cartridge. */
    private String mDomain = null;

    /**
     * Only for jibx
     */
    Cartridge()
    {
        this(null);
    }

    public Cartridge(Identity id)
    {
        // Validation runs before assignment, so anything validate throws propagates and leaves the
        // field unset.
        if(id != null)
            id.validate();

        identity = id;
        // Both lists start empty and mutable; getComponentList and getRelationshipList hand out
        // these same instances.
        relationshipList = new ArrayList<>(4);
        componentList = new ArrayList<>();
    }

    public Identity getIdentity()
    {
        return identity;
    }

    private void setIdentity(Identity id) throws IllegalArgumentException
    {
        if(id != null)
            id.validate();

        identity = id;
    }

    public boolean relatesBy(Relationship relationship)
    {
        // A dependency is met by this cartridge's own identity or by the identity named in any of
        // its supersede entries, so a cartridge that supersedes X also meets a dependency on X.
        if(relationship instanceof Dependency)
        {
            Dependency dependency = (Dependency) relationship;

            // do we have it?
            if(dependency.isMatch(getIdentity()))
                return true;

            // if we match a supersede, then superseded by module will relate by.
            for(Supersede supersede : getSupersedeList())
                if(dependency.isMatch(supersede.getIdentityOfRelated()))
                    return true;

            return false;
        }

        // i can't match a dependency by itself (we handle this above).
        return relationship.isMatch(identity);
    }

    public String getFoglightVersion()
    {
        return foglightVersion;
    }

    public void setFoglightVersion(String version)
    {
        foglightVersion = version;
    }

    public Boolean isFinalFlag()
    {
        return finalFlag;
    }

    public void setFinalFlag(boolean v)
    {
        finalFlag = v;
    }

    public String getHashAlgorithm()
    {
        return hashAlgorithm;
    }

    public void setHashAlgorithm(String algorithm)
    {
        hashAlgorithm = algorithm;
    }

    /**
     * Get cartridge type as Cartridge.TYPE_CORE / TYPE_FREE or
     * TYPE_LICENSE_REQUIRED
     * 
     * @return the cartridge type
     */
    public String getType()
    {
        // A null type reads as empty, so callers can compare the result without a null check.
        return type == null ? "" : type;
    }

    /**
     * Set cartridge type
     * 
     * @param type cartridge type
     */
    public void setType(String type)
    {
        this.type = type;
    }

    public Component getComponent(Identity identity)
    {
        for(Component component : componentList)
        {
            // Uses Identity.equals, as findComponent does; the first match wins, and null means no
            // match.
            if(component.getIdentity().equals(identity))
                return component;
        }

        return null;
    }

    public List<Dependency> getDependencies()
    {
        // Builds a fresh filtered copy on each call and wraps it read-only, so callers cannot
        // change relationshipList through it; a null list gives an empty result.
        List<Dependency> dependencies = new ArrayList<>(0);

        if(relationshipList != null)
        {
            for(Relationship relationship : relationshipList)
            {
                if(relationship instanceof Dependency)
                {
                    dependencies.add((Dependency) relationship);
                }
            }
        }

        return Collections.unmodifiableList(dependencies);
    }

    public boolean depends(Cartridge cartridge)
    {
        // True as soon as the given cartridge meets any one of this cartridge's dependencies; with
        // no dependencies the result is false.
        for(Dependency dependency : getDependencies())
            if(cartridge.relatesBy(dependency))
                return true;

        return false;
    }

    public List<Incompatible> getIncompatibleList()
    {
        // Same filtering as getDependencies, keeping Incompatible entries instead.
        List<Incompatible> incompatibles = new ArrayList<>(0);

        if(relationshipList != null)
        {
            for(Relationship relationship : relationshipList)
            {
                if(relationship instanceof Incompatible)
                    incompatibles.add((Incompatible) relationship);
            }
        }

        return Collections.unmodifiableList(incompatibles);
    }

    public List<Supersede> getSupersedeList()
    {
        // Same filtering again, keeping Supersede entries.
        List<Supersede> supersedeLists = new ArrayList<>(0);

        if(relationshipList != null)
        {
            for(Relationship relationship : relationshipList)
            {
                if(relationship instanceof Supersede)
                    supersedeLists.add((Supersede) relationship);
            }
        }

        return Collections.unmodifiableList(supersedeLists);
    }

    public boolean isIncompatible(IdentitySL id)
    {
        for(Incompatible incompatible : getIncompatibleList())
        {
            if(incompatible.isMatch(id))
                return true;

            // For an entry that is also a Supersede, an equal name alone counts as incompatible,
            // without the full isMatch test.
            if((incompatible instanceof Supersede) && (incompatible.getName().equals(id.getName())))
                return true;
        }

        return false;
    }

    public boolean isIncompatible(Cartridge cartridge)
    {
        assert cartridge != null;
        // Checked in both directions, so either side declaring the other incompatible is enough.
        return cartridge.isIncompatible(getIdentity()) || isIncompatible(cartridge.getIdentity());
    }

    public boolean supersedes(IdentitySL id)
    {
        for(Supersede supersede : getSupersedeList())
        {
            // True when any supersede entry matches the identity; an empty supersede list gives
            // false.
            if(supersede.isMatch(id))
                return true;
        }

        return false;
    }

    public boolean supersedes(Cartridge cartridge)
    {
        assert cartridge != null;
        return supersedes(cartridge.getIdentity());
    }

    public String getProperFilename()
    {
        // Spaces become hyphens and dots become underscores, so a safe name of "a b.c" gives
        // "a-b_c.car".
        return getProperDirName().replace(' ', '-').replace('.', '_') + ".car";
    }

    public String getLocalizationFilename(Locale locale)
    {
        // Unlike getProperFilename, the localization name is used without any character
        // replacement.
        return getIdentity().getLocalizationFileSystemSafeName(locale) + ".car";
    }

    public String getProperDirName()
    {
        String name = getIdentity().getFileSystemSafeName();
        return name;
    }

    public void clearItemSource()
    {
        // Only the components clear their item sources; the cartridge's own fields are not
        // touched.
        for(Component component : componentList)
            component.clearItemSource();
    }

    public List<Component> getComponentList()
    {
        // Returns the live list, not a copy, as getRelationshipList does; changes made through
        // either one change this cartridge.
        return componentList;
    }

    public List<Relationship> getRelationshipList()
    {
        return relationshipList;
    }

    public boolean isDeployed()
    {
        return deployed;
    }

    public boolean isPendingDependency()
    {
        // The null check keeps the unboxing from throwing.
        return (pendingDependency != null) && pendingDependency;
    }

    public boolean isDeployedOrPending()
    {
        return deployed || isPendingDependency();
    }

    public void setDeployed()
    {
        deployed = true;
        // Clearing pending keeps deployed and pending from both being true.
        pendingDependency = false;
    }
    
	/**
	 * get domain name
	 * 
	 * @return String domain name
	 */
    public String getDomainName(){
    	return mDomain;
    }

    /**
     * get component domain or default to cartridge domain.
     *
     * @param component component object
     * @return String domain name
     */
    public String getDomain(Component component)
    {
        // A non-empty component domain wins. A null component, or a null or empty component
        // domain, falls back to the cartridge domain, which may itself be null.
        String domain = (component == null) ? null : component.getDomainName();
        if (StringUtils.isEmpty(domain))
        {
            domain =  getDomainName();
        }
        return domain;
    }

	/**
	 * set domain name
	 * 
	 * @param domain domain name
	 */
    public void setDomainName(String domain){
    	mDomain = domain;
    }

    @Override
    public String toString()
    {
        // Like getId, this needs a non-null identity.
        return "Cartridge: " + identity.getFullyQualifiedName();
    }

    public void setUndeployed()
    {
        deployed = false;
        // Undeploying also clears every component's deployed flag, whereas setDeployed leaves the
        // components as they are.
        for(Component component : componentList)
            component.setDeployed(false);

        pendingDependency = false;
    }

    public void setPendingDependency()
    {
        pendingDependency = true;
        // Pending and deployed are set together so that they are never both true.
        deployed = false;
    }

    public Component findComponentByProperName(String properName)
    {
        for(Component component : componentList)
        {
            Identity id = component.getIdentity();
            // Matches on the file-system-safe name, the same form that getProperDirName gives for
            // the cartridge itself.
            if(id.getFileSystemSafeName().equals(properName))
                return component;
        }

        return null;
    }

    public Component findComponent(Identity componentId)
    {
        for(Component component : componentList)
        {
            Identity id = component.getIdentity();
            if(id.equals(componentId))
                return component;
        }

        return null;
    }
    
    void jibxPostset()
    {
        // Unmarshalling sets a list to null when its content is absent; an empty list in its place
        // lets the loops over componentList and relationshipList run without null checks.
        if(componentList == null)
            componentList = new ArrayList<>();
        if(relationshipList == null)
            relationshipList = new ArrayList<>(4);
    }

    public void diagnosticSnapshot(PrintStream os, String indent)
    {
        // Any exception, including one from a null identity or a null list, is logged at debug
        // level and written to the same stream instead of propagating.
        try
        {
            os.print(indent);
            os.print("Cartridge: ");
            os.print(identity.getFullyQualifiedName());
            os.print("\n\n");
            identity.diagnosticSnapshot(os, indent);
            os.print(indent);
            os.print("Hashcode Algorithm: ");
            os.print(hashAlgorithm);
            os.print("\n");
            os.print(indent);
            os.print("Foglight Version: ");
            os.print(foglightVersion);
            os.print("\n");
            os.print(indent);
            os.print("Domain: ");
            os.print(mDomain);
            os.print("\n");
            os.print(indent);
            os.print("Final Flag: ");
            os.print(finalFlag);
            os.print("\n");
            os.print(indent);
            os.print("Deployed: ");
            os.print(deployed);
            os.print("\n");
            os.print(indent);
            // Prints every relationship, not only dependencies, one level deeper in the indent.
            os.print("Dependency List: \n");
            for(Relationship relationship : relationshipList)
            {
                relationship.diagnosticSnapshot(os, indent + "    ");
            }

            os.print(indent);
            os.print("Component List: \n");
            for(Component component : componentList)
            {
                component.diagnosticSnapshot(os, indent + "    ");
            }
        }
        catch(Exception e)
        {
            CAT.debug("Exception generating diagnosticSnapshot", e);

            os.print("Exception generating diagnosticSnapshot: ");
            os.print(e + "\n");
            os.print(CartridgeUtil.getStackTrace(e));
            os.print("\n\n");
        }

        // Runs on both the normal and the failure path.
        os.print("\n");
    }

    /**
     * With equal names, the result is true for a newer version, or for an equal version that does
     * not exactly match; other names fall back to supersedes.
     */
    public boolean replaces(Cartridge cartridge)
    {
        // Example: with equal names, version 2.0 against 1.5 gives versionDiff > 0, so the result
        // is true. Equal versions give true only when the identities are not an exact match.
        Identity cartId = cartridge.getIdentity();
        if(cartId.getName().equals(identity.getName()))
        {
            int versionDiff = identity.getVersionName().compareTo(cartId.getVersionName());
            return (versionDiff > 0) || ((versionDiff == 0) && !cartId.exactlyMatches(identity));
        }

        // When the names differ, only an explicit supersede entry counts as a replacement.
        return supersedes(cartridge);
    }

    /** for jibx */
    public String getPendingDependencyForJibx()
    {
        // Always null, so marshalling writes no pending-dependency attribute and the pending state
        // is not stored in the XML.
        return null;
    }

    /** for jibx */
    public void setPendingDependencyForJibx(String v)
    {
        // nothing, value is not directly tracked.
    }

    /**
     * Check if this cartridge is core type
     * 
     * @return boolean true if it is core type or false
     */
    public boolean isCore()
    {
        return getType().equalsIgnoreCase(TYPE_CORE);
    }

    /**
     * Check if this cartridge is license required type
     * 
     * @return boolean true if it is license required type or false
     */
    public boolean isLicenseRequired()
    {
        return getType().equalsIgnoreCase(TYPE_LICENSE_REQUIRED);
    }

    /**
     * Check if this cartridge is free type
     * 
     * @return boolean true if it is free type or false
     */
    public boolean isFree()
    {
        // A core cartridge counts as free as well.
        return isCore() || getType().equalsIgnoreCase(TYPE_FREE);
    }


    public boolean isDifferentVersion(Cartridge cart)
    {
        Identity cartId = cart.getIdentity();
        // True when the names are the same but the identities are not equal.
        return cartId.getName().equals(identity.getName()) && !cartId.equals(identity);
    }

    /** is this cartridge's identity after the specified cartridge's identity? */
    public boolean isLaterVersion(Cartridge cart)
    {
        return getIdentity().after(cart.getIdentity());
    }

    /** is this cartridge's identity before the specified cartridge's identity? */
    public boolean isEarlierVersion(Cartridge cart)
    {
        return getIdentity().before(cart.getIdentity());
    }

    public boolean isDifferentBuild(Cartridge cart)
    {
        Identity cartId = cart.getIdentity();
        // True when the identities are equal but not an exact match, the opposite split from
        // isDifferentVersion.
        return cartId.equals(identity) && !cartId.exactlyMatches(identity);
    }

    /**
     * Check if the cartridge is a core cartridge with same version as the server.
     * 
     * @return boolean true if it is a core cartridge with same version as the server or false.
     */
    public boolean isCurrentVersionCore()
    {
        // Needs the cartridge's version to be an exact match for the server version read at class
        // load.
        return isCore() && getIdentity().getVersionName().isExactMatch(SERVER_CORE_VERSION);
    }

    public boolean isAfterCurrentVersionCore()
    {
        // Unlike isCurrentVersionCore, any version equal to or after the server's is accepted.
        return isCore() && (getIdentity().getVersionName().compareTo(SERVER_CORE_VERSION) >= 0);
    }

    public boolean isLoadLocalClassFirst()
    {
        return (mClassLoadingStyle != null) && mClassLoadingStyle.equalsIgnoreCase(CLASSLOADING_LOCAL_FIRST);
    }

    public String getClassLoadingStyle()
    {
        return mClassLoadingStyle;
    }

    public void setClassLoadingStyle(String loadingStyle)
    {
        mClassLoadingStyle = loadingStyle;
    }

    /**
     * Check if this cartridge has same version as the server.
     * 
     * @return boolean true if the cartridge has same version as the server or not.
     */
    public boolean hasSameVersionAsServer()
    {
        // Uses equals on the version name, and does not check the type, unlike the two core checks
        // above.
        return getIdentity().getVersionName().equals(SERVER_CORE_VERSION);
    }

    public static Cartridge JiBX_cartridge_jibx_newinstance_1_0(Cartridge obj, UnmarshallingContext ctx)
            throws JiBXException
    {
        // Reuses a target that is passed in; otherwise the package-private constructor gives a
        // cartridge with a null identity and empty lists.
        if(obj == null)
            obj = new Cartridge();

        return obj;
    }

    public static Cartridge JiBX_cartridge_jibx_unmarshalAttr_1_0(Cartridge obj, UnmarshallingContext ctx)
            throws JiBXException
    {
        ctx.pushTrackedObject(obj);
        // Missing attributes fall back to null or false, which matches what marshalling leaves
        // out.
        obj.mDomain = ctx.attributeText(null, "domain", null);
        obj.deployed = ctx.attributeBoolean(null, "deployed", false);
        // The value read goes to a setter that ignores it, so pendingDependency keeps its
        // constructor value of false.
        obj.setPendingDependencyForJibx(ctx.attributeText(null, "pending-dependency", null));
        obj.foglightVersion = ctx.attributeText(null, "foglight-version", null);
        obj.finalFlag = ctx.attributeBoolean(null, "final", false);
        obj.mClassLoadingStyle = ctx.attributeText(null, "classloading-style", null);
        obj.hashAlgorithm = ctx.attributeText(null, "hash-algorithm", null);
        // A missing type reads as empty, the same default the field has.
        obj.type = ctx.attributeText(null, "type", "");
        ctx.popObject();
        return obj;
    }

    public static Cartridge JiBX_cartridge_jibx_unmarshal_1_0(Cartridge obj, UnmarshallingContext ctx)
            throws JiBXException
    {
        try
        {
            ctx.pushObject(obj);
            // The current identity, which may be null, is handed in as the target, and setIdentity
            // then validates the result; a validation failure lands in the catch below.
            Identity identity = obj.getIdentity();
            obj.setIdentity((Identity) ((IUnmarshallingContext) ctx).getUnmarshaller(
                "com.raldaro.nitro.service.cartridge.api.Identity").unmarshal(identity, ctx));
            // begin unmarshalling relationshipList
            obj.relationshipList = JiBX_cartridge_jibxMungeAdapter.JiBX_cartridge_jibx_test_1_0(ctx) ?
                    JiBX_cartridge_jibxMungeAdapter.JiBX_cartridge_jibx_unmarshal_1_0(
                            JiBX_cartridge_jibxMungeAdapter.JiBX_cartridge_jibx_newinstance_1_0(obj.relationshipList, ctx), ctx) :
                            null;
            // end unmarshalling relationshipList
            // begin unmarshalling componentList
            obj.componentList = JiBX_cartridge_jibxMungeAdapter.JiBX_cartridge_jibx_test_1_1(ctx) ?
                    JiBX_cartridge_jibxMungeAdapter.JiBX_cartridge_jibx_unmarshal_1_1(
                            JiBX_cartridge_jibxMungeAdapter.JiBX_cartridge_jibx_newinstance_1_0(obj.componentList, ctx), ctx) :
                            null;
            // end unmarshalling componentList
            ctx.popObject();
            // Runs after popObject, so absent sections become empty lists before the object is
            // returned.
            obj.jibxPostset();
            return obj;
        }
        catch(IllegalArgumentException e)
        {
            // Rewraps IllegalArgumentException, such as one from identity validation, as a
            // JiBXException carrying the document position.
            throw new JiBXException("Error while unmarshalling "+ctx.buildPositionString(), e);
        }
    }

    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException
    {
        ((IUnmarshallingContext)ctx).getUnmarshaller("com.raldaro.nitro.service.cartridge.api.Cartridge").unmarshal(
                this, ctx);
    }

    ;

    public String JiBX_getName()
    {
        return "com.raldaro.nitro.service.cartridge.api.Cartridge";
    }

    ;

    public static void JiBX_cartridge_jibx_marshalAttr_1_0(Cartridge obj, MarshallingContext ctx)
            throws JiBXException
    {
        ctx.pushObject(obj);
        MarshallingContext context = ctx;
        // Each attribute is written only when it differs from the unmarshalling default, so
        // reading it back gives the same values.
        if(obj.mDomain != null)
            context = context.attribute(0, "domain", obj.mDomain);
        boolean deployed = obj.deployed;
        if(deployed)
            context = context.attribute(0, "deployed", Utility.serializeBoolean(deployed));
        if(obj.getPendingDependencyForJibx() != null)
            context = context.attribute(0, "pending-dependency", obj.getPendingDependencyForJibx());
        if(obj.foglightVersion != null)
            context = context.attribute(0, "foglight-version", obj.foglightVersion);
        boolean finalFlag = obj.finalFlag;
        if(finalFlag)
            context = context.attribute(0, "final", Utility.serializeBoolean(finalFlag));
        if(obj.mClassLoadingStyle != null)
            context = context.attribute(0, "classloading-style", obj.mClassLoadingStyle);
        if(obj.hashAlgorithm != null)
            context = context.attribute(0, "hash-algorithm", obj.hashAlgorithm);
        // Null or empty types are left out, and both read back as empty.
        if(obj.type != null)
        {
            String type = obj.type;
            if(!Utility.isEqual(type, ""))
                context.attribute(0, "type", type);
        }
        ctx.popObject();
    }

    public static void JiBX_cartridge_jibx_marshal_1_0(Cartridge obj, MarshallingContext ctx)
            throws JiBXException
    {
        // Content goes out in the same order unmarshalling reads it: identity, then relationships,
        // then components. Null lists are skipped.
        ctx.pushObject(obj);
        // begin marshalling identity
        Identity identity = obj.getIdentity();
        ((IMarshallingContext) ctx).getMarshaller("com.raldaro.nitro.service.cartridge.api.Identity").marshal(
                identity, ctx);
        // end marshalling identity
        // begin marshalling relationshipList
        List relationshipList = obj.relationshipList;
        if(relationshipList != null)
            JiBX_cartridge_jibxMungeAdapter.JiBX_cartridge_jibx_marshal_1_1((List) relationshipList, ctx);
        // end marshalling relationshipList
        // begin marshalling componentList
        List componentList = obj.componentList;
        if(componentList != null)
            JiBX_cartridge_jibxMungeAdapter.JiBX_cartridge_jibx_marshal_1_2((List) componentList, ctx);
        // end marshalling componentList
        ctx.popObject();
    }

    public void marshal(IMarshallingContext ctx) throws JiBXException
    {
        ((IMarshallingContext)ctx).getMarshaller("com.raldaro.nitro.service.cartridge.api.Cartridge").marshal(this, ctx);
    }

    ;
}
