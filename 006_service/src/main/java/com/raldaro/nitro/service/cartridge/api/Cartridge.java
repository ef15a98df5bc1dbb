package com.raldaro.nitro.service.cartridge.api;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.tools.annotation.FindbugsSuppressWarnings;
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

/**
 * Persisted entity describing one cartridge, which holds an identity, typed relationships and
 * components. It is also bound to XML through JiBX. Relationships and components start as empty
 * lists, and jibxPostset restores them after unmarshalling, so the loops below can assume they are
 * non-null.
 */
@Hibernated
public class Cartridge implements DependencyItem, Serializable, IUnmarshallable, IMarshallable
{
    private static final long serialVersionUID = -7439598015363211690L;
    private static final LogCategory CAT = LogCategory.getInstance(Cartridge.class);

    public static final String TYPE_CORE = "core";
    public static final String TYPE_FREE = "free";
    public static final String TYPE_LICENSE_REQUIRED = "license_required";
    public static final String CLASSLOADING_LOCAL_FIRST = "local_first";

    private static final VersionName SERVER_CORE_VERSION = VersionName.create(ServerVersion.getPlatformVersion());
    
    public String getId() {
        return identity.getIdentfingName();
    }

    /**
     * The value is only asserted non-null and then discarded. The id always comes from the
     * identity, so setting it here has no effect.
     */
    protected void setId(String id) {
        assert (id != null);
    }

    private Identity identity;
    protected String foglightVersion;
    protected String hashAlgorithm = null;
    protected boolean finalFlag;
    protected String type = "";
    private boolean deployed = false;
    /**
     * A boxed Boolean, so it can be null when loaded. isPendingDependency treats null as false.
     */
    private Boolean pendingDependency = false;
    private ArrayList<Relationship> relationshipList;
    private ArrayList<Component> componentList;
    private String mClassLoadingStyle = null;
    private String mDomain = null;

    Cartridge()
    {
        // Leaves identity null until JiBX or Hibernate fills it. Until then, getId, toString and
        // the name helpers would throw.
        this(null);
    }

    public Cartridge(Identity identity)
    {
        this.identity = identity;
        relationshipList = new ArrayList<Relationship>(4);
        componentList = new ArrayList<Component>();
    }

    public Identity getIdentity()
    {
        return identity;
    }

    @FindbugsSuppressWarnings(value = "UPM_UNCALLED_PRIVATE_METHOD", justification = "Used by hibernate or Jibx")
    private void setIdentity(Identity id) throws IllegalArgumentException
    {
        identity = id;
    }

    /**
     * For a Dependency, the check also accepts a match against any identity this cartridge
     * supersedes. A cartridge that supersedes a required one can therefore satisfy the dependency.
     * Other relationship kinds are matched against the identity only.
     */
    public boolean relatesBy(Relationship relationship)
    {
        if (relationship instanceof Dependency)
        {
            Dependency dependency = (Dependency) relationship;
            if (dependency.isMatch(getIdentity()))
            {
                return true;
            }

            for (Supersede supersede : getSupersedeList())
            {
                if (dependency.isMatch(supersede.getIdentityOfRelated()))
                {
                    return true;
                }
            }
            return false;
        }
        else
        {
            return relationship.isMatch(identity);
        }
    }

    public String getFoglightVersion()
    {
        return foglightVersion;
    }

    public void setFoglightVersion(String foglightVersion)
    {
        this.foglightVersion = foglightVersion;
    }

    /**
     * Autoboxes the primitive field, so the result is never null.
     */
    public Boolean isFinalFlag()
    {
        return finalFlag;
    }

    public void setFinalFlag(boolean finalFlag)
    {
        this.finalFlag = finalFlag;
    }

    public String getHashAlgorithm()
    {
        return hashAlgorithm;
    }

    public void setHashAlgorithm(String hashAlgorithm)
    {
        this.hashAlgorithm = hashAlgorithm;
    }
    
    public String getType()
    {
        // A null type reads as an empty string, so isCore, isFree and isLicenseRequired never
        // throw, and they are all false for it.
        return type == null ? "" : type;
    }

    public void setType(String type)
    {
        this.type = type;
    }
    
    public Component getComponent(Identity identity)
    {
        for (Component component : componentList)
        {
            // Identity equality is used here, so a component with a different build but an equal
            // identity counts as the same component.
            if (component.getIdentity().equals(identity))
            {
                return component;
            }
        }

        return null;
    }
    
    /**
     * Get the dependencies found in this object.
     * 
     * @return a read only List of the Dependency objects, or zero (0) length list.
     */
    public List<Dependency> getDependencies()
    {
        // The relationship list is filtered by type on every call. The result is a fresh snapshot,
        // so later changes to the relationship list are not reflected in it.
        List<Dependency> dependencies = new ArrayList<Dependency>(0);

        if (relationshipList != null)
        {
            for (Relationship relationship : relationshipList)
            {
                if (relationship instanceof Dependency)
                {
                    dependencies.add((Dependency) relationship);
                }
            }
        }

        return Collections.unmodifiableList(dependencies);
    }

    /**
     * True if the given cartridge, or anything it supersedes, satisfies at least one of this
     * cartridge's dependencies.
     */
    public boolean depends(Cartridge cartridge)
    {
        for (Dependency dependency : getDependencies())
        {
            if (cartridge.relatesBy(dependency))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Get the incompatible objects found in this object.
     * 
     * <p>
     * The returned list is a read only list, and may be accessed via an Enhanced for loop.
     * 
     * @return a read only List of the Incompatible items, or a zero (0) length list.
     */
    public List<Incompatible> getIncompatibleList()
    {
        List<Incompatible> incompatibles = new ArrayList<Incompatible>(0);

        if (relationshipList != null)
        {
            for (Relationship relationship : relationshipList)
            {
                if (relationship instanceof Incompatible)
                {
                    incompatibles.add((Incompatible) relationship);
                }
            }
        }

        return Collections.unmodifiableList(incompatibles);
    }

    /**
     * Get the supersede objects found in this object.
     * 
     * <p>
     * The returned list is a read only list, and may be accessed via an Enhanced for loop.
     * 
     * @return a read only List of the Supersede items, or a zero (0) length list.
     */
    public List<Supersede> getSupersedeList()
    {
        List<Supersede> supersedeLists = new ArrayList<Supersede>(0);

        if (relationshipList != null)
        {
            for (Relationship relationship : relationshipList)
            {
                if (relationship instanceof Supersede)
                {
                    supersedeLists.add((Supersede) relationship);
                }
            }
        }

        return Collections.unmodifiableList(supersedeLists);
    }

    /**
     * Returns true if the specified Cartridge Identity is incompatible with this Cartridge.
     * 
     * <p>
     * A relationship is other incompatible with this Cartridge if there is an {@link Relationship} Relationship that
     * matches the specified Cartridge Identity.
     * 
     * @param id
     *            the Cartridge identity to test against.
     * 
     * @return true if the specified cartridge is incompatible with this Cartridge.
     */
    public boolean isIncompatible(IdentitySL id)
    {
        for (Incompatible incompatible : getIncompatibleList())
        {
            if (incompatible.isMatch(id))
            {
                return true;
            }
            // A Supersede that is also an Incompatible conflicts with every version of the same
            // name, not only the versions it matches.
            if ((incompatible instanceof Supersede) && incompatible.getName().equals(id.getName()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Is this cartridge incompatible another cartridge
     * 
     * <p>
     * A relationship is found to be other incompatible if either this Cartridge is marked incompatible with the
     * specified Cartridge or if the specified Cartridge is marked incompatible with this Cartridge.
     * 
     * @param cartridge
     *            the cartridge to test against.
     * 
     * @return true if the specified cartridge is incompatible with this Cartridge.
     */
    public boolean isIncompatible(Cartridge cartridge)
    {
        assert cartridge != null;
        // The check is symmetric: either side declaring the other incompatible is enough.
        return cartridge.isIncompatible(getIdentity()) || isIncompatible(cartridge.getIdentity());
    }

    /**
     * Returns true if an Incompatible Supersede Relationship is found that matches the specified Cartridge Identity.
     * 
     * @param id
     *            the cartridge Identity to test against.
     * 
     * @return true if the specified cartridge is superseded by this Cartridge.
     */
    public boolean supersedes(IdentitySL id)
    {
        for (Supersede supersede : getSupersedeList())
        {
            if (supersede.isMatch(id))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if an Incompatible Supersede Relationship is found that matches the specified Cartridge.
     * 
     * @param cartridge
     *            the cartridge to test against.
     * 
     * @return true if the specified cartridge is superseded by this Cartridge.
     */
    public boolean supersedes(Cartridge cartridge)
    {
        assert cartridge != null;
        return supersedes(cartridge.getIdentity());
    }

    /**
     * Returns the filename for this cartridge.
     * 
     * <p>
     * A filename extension of .car is post-pended to the output of getProperDirName.
     * 
     * <p>
     * Note: All spaces will be replaced with a dash (-). All dots (A.B.C) will be replaced with an underscore (A_B_C).
     *  
     * @return the file system safe name with a .car extension.
     */
    public String getProperFilename()
    {
        // Example: a safe name "My Cart.5.0" becomes "My-Cart_5_0.car".
        return getProperDirName().replace(' ','-').replace('.','_') + ".car";
    }
    
    /**
     * Returns the file system safe name encoded to the locale.
     * 
     * @param locale the locale of the name.
     * @return a valid file system filename.
     */
    public String getLocalizationFilename(Locale locale)
    {
        return getIdentity().getLocalizationFileSystemSafeName(locale) + ".car";
    }

    /**
     * Returns the file system safe name of this cartridge's identity.
     * 
     * @return a file system safe directory name.
     */
    public String getProperDirName()
    {
        String name = getIdentity().getFileSystemSafeName();
        return name;
    }

    /**
     * Returns the live list, not a copy. Callers such as CartridgeOutputStream.putNextEntry add to
     * it directly.
     */
    public List<Component> getComponentList()
    {
        return componentList;
    }

    /**
     * Takes a defensive copy, and null becomes an empty list, so the field is never left null.
     */
    public void setComponentList(List<Component> componentList)
    {
        if (componentList != null)
        {
            this.componentList = new ArrayList<Component>(componentList);
        }
        else
        {
            this.componentList = new ArrayList<Component>();
        }
    }

    public List<Relationship> getRelationshipList()
    {
        return relationshipList;
    }

    public void setRelationshipList(List<Relationship> relationshipList)
    {
        if (relationshipList != null)
        {
            this.relationshipList = new ArrayList<Relationship>(relationshipList);
        }
        else
        {
            this.relationshipList = new ArrayList<Relationship>();
        }
    }

    public boolean isDeployed()
    {
        return deployed;
    }

    public boolean isPendingDependency()
    {
        // Null counts as not pending.
        return pendingDependency != null && pendingDependency.booleanValue();
    }

    public boolean isDeployedOrPending()
    {
        return deployed || isPendingDependency();
    }

    /**
     * Deployed and pending are kept mutually exclusive: setting one clears the other.
     */
    public void setDeployed()
    {
        deployed = true;
        pendingDependency = false;
    }

    /**
     * Gets the domain this Cartridge belongs to.
     * 
     * @return the domain name, or null.
     */
    public String getDomainName()
    {
        return mDomain;
    }

    /**
     * A component's own non-empty domain wins. A null component or an empty domain falls back to
     * the cartridge's domain, which may itself be null.
     */
    public String getDomain(Component component)
    {
        String domain = component == null ? null : component.getDomainName();

        if (StringUtils.isEmpty(domain))
        {
            return getDomainName();
        }
        return domain;
    }

    /**
     * Sets this cartridge's owning domain.
     * 
     * @param domain
     *            the domain to set
     */
    public void setDomainName(String domain)
    {
        mDomain = domain;
    }

    @Override
    public String toString()
    {
        return "Cartridge: " + identity.getFullyQualifiedName();
    }

    /**
     * Unlike setDeployed, this also marks every component undeployed.
     */
    public void setUndeployed()
    {
        deployed = false;

        for (Component component : componentList)
        {
            component.setDeployed(false);
        }

        pendingDependency = false;
    }

    /**
     * Indicate this Cartridge is waiting for another Cartridge either to be installed or to be Uninstalled.
     */
    public void setPendingDependency()
    {
        pendingDependency = true;
        deployed = false;
    }

    public Component findComponentByProperName(String name)
    {
        for (Component component : componentList)
        {
            Identity id = component.getIdentity();
            if (id.getFileSystemSafeName().equals(name))
            {
                return component;
            }
        }

        return null;
    }

    public Component findComponent(Identity componentId)
    {
        for (Component component : componentList)
        {
            Identity id = component.getIdentity();
            if (id.equals(componentId))
            {
                return component;
            }
        }

        return null;
    }

    /**
     * Called after unmarshalling, because the XML may omit either list and leave it null.
     */
    void jibxPostset()
    {
        if (componentList == null)
        {
            componentList = new ArrayList<Component>();
        }
        
        if (relationshipList == null)
        {
            relationshipList = new ArrayList<Relationship>(4);
        }
    }

    public void diagnosticSnapshot(PrintStream os, String indent)
    {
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
            os.print("Dependency List: \n");
            // Only the relationship list is printed under this label; entries of every
            // relationship type appear, not only dependencies.
            for (Relationship relationship : relationshipList)
            {
                relationship.diagnosticSnapshot(os, indent + "    ");
            }

            os.print(indent);
            os.print("Component List: \n");
            for (Component component : componentList)
            {
                component.diagnosticSnapshot(os, indent + "    ");
            }

        }
        catch (Exception e)
        {
            // Any failure is written into the snapshot output instead of being thrown, so a
            // partial dump still ends with a newline.
            CAT.debug("Exception generating diagnosticSnapshot", e);
            os.print("Exception generating diagnosticSnapshot: " + e + "\n");
            os.print(CartridgeUtil.getStackTrace(e));
            os.print("\n\n");

        }
        os.print("\n");
    }

    /**
     * For the same name, the comparison returns true for a later version, or for the same version
     * of a different build. For a different name, this cartridge replaces the other only
     * if it supersedes it.
     */
    public boolean replaces(Cartridge cartridge)
    {
        Identity cartId = cartridge.getIdentity();
        if (cartId.getName().equals(identity.getName()))
        {
            int versionDiff = identity.getVersionName().compareTo(cartId.getVersionName());
            return versionDiff > 0 //Later version.
                || (versionDiff == 0 //Same Version
                && !cartId.exactlyMatches(identity)); //Same version, different build.
        }
        else
        {
            return supersedes(cartridge);
        }
    }

    /**
     * Getter for the pending-dependency attribute used by Jibx.
     * 
     * <p>
     * This method returns null thus no pending-dependency attribute will actually be marshalled.
     * 
     * <p>
     * There is a matching empty/noop setPendingDependencyForJibx method.
     * 
     * @return always returns null.
     */
    public String getPendingDependencyForJibx()
    {
        // Always null, so the marshaller never writes pending-dependency, and the pending state is
        // never persisted to XML.
        return null;
    }

    /**
     * Setter for the pending-dependency attribute used by Jibx.
     * 
     * <p>
     * WARNING: the value parameter is ignored, and not set.
     * 
     * @param value
     *            a non-null value will be ignored.
     */
    public void setPendingDependencyForJibx(String value)
    {
        // Intentionally ignored.
    }

    public boolean isCore()
    {
        return getType().equalsIgnoreCase(TYPE_CORE);
    }

    public boolean isLicenseRequired()
    {
        return getType().equalsIgnoreCase(TYPE_LICENSE_REQUIRED);
    }

    public boolean isFree()
    {
        // Core cartridges count as free.
        return isCore() || getType().equalsIgnoreCase(TYPE_FREE);

    }

    public boolean isDifferentVersion(Cartridge cart)
    {
        Identity cartId = cart.getIdentity();
        // True for the same name with an unequal identity. Identity equality ignores builds, as
        // isDifferentBuild shows.
        return cartId.getName().equals(identity.getName()) && !cartId.equals(identity);
    }

    public boolean isLaterVersion(Cartridge cart)
    {
        return getIdentity().after(cart.getIdentity());
    }

    public boolean isEarlierVersion(Cartridge cart)
    {
        return getIdentity().before(cart.getIdentity());
    }

    public boolean isDifferentBuild(Cartridge cart)
    {
        Identity cartId = cart.getIdentity();
        // Equal identity but not an exact match, which means the same version with a different
        // build.
        return cartId.equals(identity) && !cartId.exactlyMatches(identity);
    }

    public boolean isCurrentVersionCore()
    {
        // Requires an exact version match with the running platform version.
        // isAfterCurrentVersionCore below accepts any version at or above it.
        return isCore() && getIdentity().getVersionName().isExactMatch(SERVER_CORE_VERSION);
    }

    public boolean isAfterCurrentVersionCore()
    {
        return isCore() && getIdentity().getVersionName().compareTo(SERVER_CORE_VERSION) >= 0;
    }

    public boolean isLoadLocalClassFirst()
    {
        // The comparison here ignores case, but validateClassLoadingStyle compares
        // case-sensitively. "LOCAL_FIRST" therefore loads local first and still fails validation.
        return mClassLoadingStyle != null && mClassLoadingStyle.equalsIgnoreCase(CLASSLOADING_LOCAL_FIRST);
    }

    /**
     * Gets classloading style
     * 
     * @return classloading style (such as local_first) or null if there was none specified
     */
    public String getClassLoadingStyle()
    {
        return mClassLoadingStyle;
    }

    public void setClassLoadingStyle(String classloadingStyle)
    {
        mClassLoadingStyle = classloadingStyle;
    }

    public boolean hasSameVersionAsServer()
    {
        return getIdentity().getVersionName().equals(SERVER_CORE_VERSION);
    }

    /**
     * Validates the classloading style to ensure it's valid
     * 
     * @return true if no value (null or empty string) or 'local_first'
     */
    public boolean validateClassLoadingStyle()
    {
        return StringUtils.isEmpty(mClassLoadingStyle) || mClassLoadingStyle.equals(CLASSLOADING_LOCAL_FIRST);
    }
    public static Cartridge JiBX_cartridge_jibx_newinstance_1_0(Cartridge cartridge, UnmarshallingContext ctx) throws JiBXException {
        if (cartridge == null) {
            cartridge = new Cartridge();
        }
        return cartridge;
    }

    public static Cartridge JiBX_cartridge_jibx_unmarshalAttr_1_0(Cartridge cartridge, UnmarshallingContext ctx) throws JiBXException {
        ctx.pushTrackedObject(cartridge);
        // The defaults here mirror the marshaller, which omits attributes that are null, false or
        // an empty type. A missing attribute therefore reads back as the same value.
        cartridge.mDomain = ctx.attributeText(null, "domain", null);
        cartridge.deployed = ctx.attributeBoolean(null, "deployed", false);
        // The value is passed to a setter that ignores it, so the pending state always comes back
        // false from XML.
        cartridge.setPendingDependencyForJibx(ctx.attributeText(null, "pending-dependency", null));
        cartridge.foglightVersion = ctx.attributeText(null, "foglight-version", null);
        cartridge.finalFlag = ctx.attributeBoolean(null, "final", false);
        cartridge.mClassLoadingStyle = ctx.attributeText(null, "classloading-style", null);
        cartridge.hashAlgorithm = ctx.attributeText(null, "hash-algorithm", null);
        cartridge.type = ctx.attributeText(null, "type", "");
        ctx.popObject();
        return cartridge;
    }

    public static Cartridge JiBX_cartridge_jibx_unmarshal_1_0(Cartridge cartridge, UnmarshallingContext ctx) throws JiBXException {
        try {
            ctx.pushObject(cartridge);
            Identity identity = cartridge.getIdentity();
            cartridge.setIdentity((Identity)((IUnmarshallingContext)ctx).getUnmarshaller("com.raldaro.nitro.service.cartridge.api.Identity").unmarshal(identity, ctx));
            // An absent relationship element yields null here, which jibxPostset below replaces
            // with an empty list.
            cartridge.relationshipList = !JiBX_cartridge_jibxMungeAdapter.JiBX_cartridge_jibx_test_1_0(ctx)? null : JiBX_cartridge_jibxMungeAdapter.JiBX_cartridge_jibx_unmarshal_1_0(JiBX_cartridge_jibxMungeAdapter.JiBX_cartridge_jibx_newinstance_1_0(cartridge.relationshipList, ctx), ctx);
            cartridge.componentList = !JiBX_cartridge_jibxMungeAdapter.JiBX_cartridge_jibx_test_1_1(ctx)? null : JiBX_cartridge_jibxMungeAdapter.JiBX_cartridge_jibx_unmarshal_1_1(JiBX_cartridge_jibxMungeAdapter.JiBX_cartridge_jibx_newinstance_1_0(cartridge.componentList, ctx), ctx);
            ctx.popObject();
            // This must run after both lists are assigned, because either may have just been set
            // to null.
            cartridge.jibxPostset();
            return cartridge;
        } catch(IllegalArgumentException e) {
            throw new JiBXException(new StringBuffer("Error while unmarshalling ").append(ctx.buildPositionString()).toString(), e);
        }
    }

    /**
     * Jibx unmarshal context
     * @param c jibx unmarshal context
     */
    public void unmarshal(IUnmarshallingContext c) throws JiBXException {
        c.getUnmarshaller("com.raldaro.nitro.service.cartridge.api.Cartridge").unmarshal(this, c);
    }

    /**
     * Must return the name of this mapping
     * @return name of this mapping
     */
    public String JiBX_getName() {
        return "com.raldaro.nitro.service.cartridge.api.Cartridge";
    }

    public static void JiBX_cartridge_jibx_marshalAttr_1_0(Cartridge cartridge, MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(cartridge);
        MarshallingContext attrCtx = ctx;
        if (cartridge.mDomain != null) {
            attrCtx = attrCtx.attribute(0, "domain", cartridge.mDomain);
        }
        boolean deployed = cartridge.deployed;
        if (deployed) {
            attrCtx = attrCtx.attribute(0, "deployed", Utility.serializeBoolean(deployed));
        }
        if (cartridge.getPendingDependencyForJibx() != null) {
            attrCtx = attrCtx.attribute(0, "pending-dependency", cartridge.getPendingDependencyForJibx());
        }
        if (cartridge.foglightVersion != null) {
            attrCtx = attrCtx.attribute(0, "foglight-version", cartridge.foglightVersion);
        }
        boolean finalFlag = cartridge.finalFlag;
        if (finalFlag) {
            attrCtx = attrCtx.attribute(0, "final", Utility.serializeBoolean(finalFlag));
        }
        if (cartridge.mClassLoadingStyle != null) {
            attrCtx = attrCtx.attribute(0, "classloading-style", cartridge.mClassLoadingStyle);
        }
        if (cartridge.hashAlgorithm != null) {
            attrCtx = attrCtx.attribute(0, "hash-algorithm", cartridge.hashAlgorithm);
        }
        // An empty type is not written, which keeps it symmetric with the unmarshal default of "".
        if (cartridge.type != null) {
            String type = cartridge.type;
            if (!Utility.isEqual(type, "")) {
                attrCtx.attribute(0, "type", type);
            }
        }
        ctx.popObject();
    }

    public static void JiBX_cartridge_jibx_marshal_1_0(Cartridge cartridge, MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(cartridge);
        Identity identity = cartridge.getIdentity();
        ((IMarshallingContext)ctx).getMarshaller("com.raldaro.nitro.service.cartridge.api.Identity").marshal(identity, ctx);
        ArrayList relationships = cartridge.relationshipList;
        if (relationships != null) {
            JiBX_cartridge_jibxMungeAdapter.JiBX_cartridge_jibx_marshal_1_1(relationships, ctx);
        }
        ArrayList components = cartridge.componentList;
        if (components != null) {
            JiBX_cartridge_jibxMungeAdapter.JiBX_cartridge_jibx_marshal_1_2(components, ctx);
        }
        ctx.popObject();
    }

    /**
     * Jibx marshal context
     * @param c jibx marshal context
     */
    public void marshal(IMarshallingContext c) throws JiBXException {
        c.getMarshaller("com.raldaro.nitro.service.cartridge.api.Cartridge").marshal(this, c);
    }

    public static final String JiBX_bindingList = "|com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxFactory|";

}
