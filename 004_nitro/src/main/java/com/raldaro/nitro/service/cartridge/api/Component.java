package com.raldaro.nitro.service.cartridge.api;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.sl.jibx.EnumType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.UnrecoverableException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Cartridge component
 */
public class Component implements IdentityItem, Serializable, IUnmarshallable, IMarshallable {

    private static final long serialVersionUID = 1L;

    private String mId = null;

    private static final LogCategory CAT = LogCategory.getInstance(Component.class);

    /**
     * Component identification.
     */
    protected Identity identity;

    /**
     * List of items making up the component.
     */
    protected List<Item> items;

    /**
     * Component type describing the identities of the items and required processing.
     */
    protected String type;

    /**
     * Deploy type of component.
     */
    protected String deployType = null;

    /** The domain this component is targeted at */
    private String mDomain = null;


    /**
     * Whether to deploy this component when in FederatedMaster cartridge.
     *
     * If this value is not set, getFederateDeployType() reports FederateDeployType.DEFAULT_DEPLOY.
     */
    private FederateDeployType mFederateDeployType = null;

    /**
     * Item to deploy / undeploy.
     */
    private Item deploymentItem = null;
    /**
     * Name of the deployment item. This refers to an item in the items collection.
     */
    private String deploymentItemName = null;

    /**
     * Attributes allow lists of string data to be stored with the component, keyed by attribute name.
     */
    private Map<String, ArrayList<String>> attributes = new HashMap<String, ArrayList<String>>(4);

    /**
     * State to identify whether the component is already deployed.
     */
    private boolean isDeployed = false;

    /**
     * Default constructor for a new Component.
     */
    private Component() {
        // Used only by the JiBX newinstance method. Identity starts null and is filled in by
        // unmarshalling, while the delegated constructor still creates an empty items list.
        this(null);
    }


    /**
     * Constructker for a new Component.
     *
     * @param identity
     *            Component identity
     */
    public Component(Identity identity) {
        // Items always starts as an empty list so getItems, findItemByName and clearItemSource can
        // iterate without a null check. Unmarshalling can set it to null, and jibxPostset restores
        // it.
        this.items = new ArrayList<Item>();
        this.identity = identity;
    }

    /**
     * Constructor for a new Component.
     *
     * @param identity
     *            Component identity
     * @param type
     *            Component type
     */
    public Component(Identity identity, String type) {
        this(identity);
        this.type = type;
    }

    /**
     * Constructor for a new Component.
     *
     * @param identity
     *            Component identity
     * @param type
     *            Component type
     * @param deploymentItemName
     *            Component deployment item name
     */
    public Component(Identity identity, String type, String deploymentItemName) {
        this(identity);
        this.type = type;
        // Only the name is stored here. getDeploymentItem resolves the matching Item later and
        // throws if items holds no item of that name.
        this.deploymentItemName = deploymentItemName;
    }

    /**
     * Constructor for a new Component.
     *
     * @param identity
     *            Component identity
     * @param type
     *            Component type
     * @param deploymentItem
     *            Component deployment item
     */
    public Component(Identity identity, String type, Item deploymentItem) {

        this(identity);
        this.type = type;

        // The deployment item is added to items so name lookups in getDeploymentItem and the file
        // listing find it. A null item adds nothing and leaves the component with no deployment
        // item.
        if (deploymentItem != null) {
            this.items.add(deploymentItem);
        }

        // This also sets deploymentItemName, keeping the name in step with the object.
        setDeploymentItem(deploymentItem);
    }

    /**
     * Access the component items.
     *
     * @return the component's items list.
     */
    public List<Item> getItems() {
        // Returns the live list, not a copy. Changes made through it affect name resolution and
        // the files listed for deployment.
        return items;
    }

    /**
     * Is attribute present.
     *
     * @param name
     *            Attribute name
     *
     * @return Is attribute present
     */
    public boolean hasAttribute(String name) {
        if (this.attributes != null) {
            return this.attributes.containsKey(name);
        }
        return false;
    }

    /**
     * Provide access to a single attribute, will pull the first if multiple are present.
     *
     * @param name
     *            Attribute name
     *
     * @return Attribute value
     */
    public String getSingleAttribute(String name) {
        if (this.attributes != null) {
            ArrayList<String> attr = this.attributes.get(name);
            // Only the first value is returned. The result is null when the name has no entry.
            return attr == null ? null : attr.get(0);
        }
        return null;
    }

    /**
     * Provide access to all values of an attribute.
     *
     * @param name
     *            Attribute name
     *
     * @return Attribute values, or an empty array if none
     */
    public String[] getAttribute(String name) {
        if (this.attributes != null) {
            ArrayList<String> attr = this.attributes.get(name);
            // Returns a copy, so changing the array does not change the stored values.
            return attr == null ? new String[0] : attr.toArray(new String[attr.size()]);
        }
        return new String[0];
    }

    /**
     * Set a single attribute to the provided value only, removes multiple or other values provided.
     *
     * @param name
     *            Attribute name
     * @param value
     *            Attribute value
     *
     * @return The prior attribute value or null
     */
    public String[] setAttribute(String name, String value) {
        if (this.attributes == null) {
            this.attributes = new HashMap<String, ArrayList<String>>(4);
        }

        ArrayList<String> newAttr = new ArrayList<String>();
        newAttr.add(value);

        // Replaces every earlier value for the name. For example, after values a and b,
        // setAttribute(name, c) leaves only c and returns {a, b}.
        ArrayList<String> oldAttr = this.attributes.put(name, newAttr);

        return oldAttr == null ? null : oldAttr.toArray(new String[oldAttr.size()]);
    }

    /**
     * Add an attribute value to existing attributes with same name.
     *
     * @param name
     *            Attribute name
     * @param value
     *            Attribute value
     *
     * @return All values of the attribute after appending
     */
    public String[] appendAttribute(String name, String value) {

        if (this.attributes == null) {
            this.attributes = new HashMap<String, ArrayList<String>>(4);
        }

        // Values keep insertion order and duplicates are kept. For example, appending x twice
        // gives {x, x}.
        ArrayList<String> attr = this.attributes.get(name);
        if (attr != null) {
            attr.add(value);
            return attr.toArray(new String[attr.size()]);
        } else {
            ArrayList<String> newAttr = new ArrayList<String>();
            newAttr.add(value);

            this.attributes.put(name, newAttr);
            return new String[]{value};
        }
    }

    /**
     * Remove the attribute(s) specified from existing attributes with same name.
     *
     * @param name
     *            Attribute name
     *
     * @return The prior attribute value or null
     */
    public String[] removeAttribute(String name) {

        if (this.attributes == null) {
            this.attributes = new HashMap<String, ArrayList<String>>(4);
        }

        // Returns null, not an empty array, when the name was absent.
        ArrayList<String> attr = this.attributes.remove(name);

        return attr == null ? null : attr.toArray(new String[attr.size()]);
    }

    /**
     * Successful return for JiBX parsing.
     */
    void jibxPostset() {
        // Unmarshalling sets items to null when the XML has no item list. Restoring an empty list
        // keeps the rest of the class free of null checks.
        if (this.items == null) {
            this.items = new ArrayList<Item>();
        }

    }

    /**
     * Returns a list of Attribute objects built from our internal Map<String, ArrayList<String>>
     *
     * @return The list of Attribute objects or null if none;
     */
    ArrayList<Attribute> getAttributesForJibx()
    {
        // Returning null for an empty map makes the marshaller omit the attributes element
        // entirely.
        if ((this.attributes == null) || (this.attributes.size() == 0))
        {
            return null;
        }
        ArrayList<Attribute> attrs = new ArrayList<Attribute>();

        // Flattens each name into one Attribute per value. For example, {k=[a, b]} becomes (k, a),
        // (k, b). Order across names follows the HashMap, so it is not stable.
        for (Map.Entry<String, ArrayList<String>> attribute : this.attributes.entrySet())
        {
            for (String value : attribute.getValue())
            {
                attrs.add(new Attribute(attribute.getKey(), value));
            }
        }

        return attrs;
    }

    /**
     * Sets the given list of Attribute objects on our internal Map<String, ArrayList<String>>
     *
     * @param attrs
     *            The list of Attribute or null.
     */
    void setAttributesForJibx(ArrayList<Attribute> attrs)
    {
        if (attrs != null)
        {
            for (Attribute attr : attrs)
            {
                // Goes through appendAttribute so repeated names regroup into one list, reversing
                // the flattening done in getAttributesForJibx.
                appendAttribute(attr.getName(), attr.getValue());
            }

        }
        else
        {
            // No attributes element means no attributes, so the map is reset to empty rather than
            // left null.
            this.attributes = new HashMap<String, ArrayList<String>>(4);
        }
    }

    /**
     * Identity of the item.
     *
     * @return the identity.
     */
    @Override
    public Identity getIdentity() {
        return identity;
    }

    /**
     * @see com.raldaro.nitro.service.cartridge.api.IdentityItem#relatesBy(com.raldaro.nitro.service.cartridge.api.Relationship)
     */
    @Override
    public boolean relatesBy(Relationship relationship) {
        return relationship.isMatch(this.identity);
    }

    /**
     * Type of the item.
     *
     * @return the type.
     */
    public String getType() {
        return type;
    }

    /**
     * Change the type of a component.
     *
     * @param type
     *            the type.
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Identify the item which is the primary representation of the component, resolving it from the items list by
     * deploymentItemName if needed.
     *
     * @return the primary dependency.
     */
    public Item getDeploymentItem() {
        // Post processing has not been completed
        if ((deploymentItem == null) && (deploymentItemName != null)) {
            // Names are matched exactly with String.equals, unlike findItemByName, which compares
            // File paths. The first match wins and is cached in deploymentItem.
            Iterator<Item> i = items.iterator();
            while (i.hasNext()) {
                Item item = i.next();
                if (item.getName().equals(deploymentItemName)) {
                    deploymentItem = item;
                    break;
                }
            }

            if (deploymentItem == null) {
                // A name that matches no item is reported with this exception, not with null.
                // getDeployFileURL, getDeployFileURI and getDeployItemFiles pass it on to their
                // callers.
                throw new IllegalStateException("DeploymentItemName is not set to an Item from items List.");
            }
        } else if (deploymentItem != null) {
            // Maintain the deployment item name to avoid having to set it when valid
            // user may set the object directly while not touching items list.
            deploymentItemName = deploymentItem.getName();
        }

        // This is null only when neither an item nor a name was set.
        return deploymentItem;
    }

    /**
     * Set the item which is the primary representation of the component.
     *
     *
     * @param deploymentItem
     *            the item to be set, if null then deploymentItemName will be set to null
     */
    public void setDeploymentItem(Item deploymentItem) {

        // A null item clears the name as well, so getDeploymentItem then reports no deployment
        // item instead of resolving a stale name.
        this.deploymentItemName = (deploymentItem != null) ? deploymentItem.getName() : null;
        this.deploymentItem = deploymentItem;
    }

    /**
     * @return the federate deploy type, or FederateDeployType.DEFAULT_DEPLOY if not set
     */
    public FederateDeployType getFederateDeployType()
    {
        // Callers never see null. The null field still marks the value as unset, so marshalling
        // omits the attribute.
        return (this.mFederateDeployType == null) ? FederateDeployType.DEFAULT_DEPLOY : this.mFederateDeployType;
    }


    /**
     * @param federateDeployType
     *            the federate deploy type
     */
    public void setFederateDeployType(FederateDeployType federateDeployType)
    {
        this.mFederateDeployType = federateDeployType;
    }

    @Override
    public String toString() {
        // Uses the stored name, not getDeploymentItem, so printing never triggers resolution or
        // its exception. The identity must be non-null.
        return identity.getFileSystemSafeName() + ":" + deploymentItemName + ":" + type;
    }

    /**
     * Returns the URL to the deploy file indicated under the design time directory.
     *
     * @param componentDir
     *            File of the component directory to use as the base
     *
     * @return The URL matching to the deployed item file
     * @throws FileNotFoundException
     *             An unexpected exception occurred from calling toURL()
     */
    public URL getDeployFileURL(File componentDir) throws FileNotFoundException {

        try {
            // An unresolvable deployment item name throws IllegalStateException here, and it is
            // not converted.
            Item item = getDeploymentItem();
            if (item == null) {
                return null;
            } else {
                return new File(componentDir, item.getName()).toURL();
            }

        } catch (MalformedURLException e) {
            CAT.errorUnexpected("Cannot generate a valid URL for component " + this.toString() + " under directory " + componentDir,
                    e);
            // The error is logged, then rethrown as FileNotFoundException so callers handle a
            // single checked exception type.
            throw new FileNotFoundException(e.toString());
        }
    }

    /**
     * Returns the URI to the deploy file indicated under the design time directory.
     *
     * @param componentDir
     *            File of the component directory to use as the base
     *
     * @return The File matching to the deployed item file
     */
    public URI getDeployFileURI(File componentDir) {

        Item item = getDeploymentItem();
        if (item == null) {
            return null;
        } else {
            return new File(componentDir, item.getName()).toURI();
        }
    }

    /**
     * Returns the list of files indicated under the design time directory.
     *
     * @param componentDir
     *            File of the component directory to use as the base
     *
     * @return The deployment item file, or the files of all items if there is no deployment item.
     */
    public List<File> getDeployItemFiles(File componentDir) {
        List<File> results = new ArrayList<File>();
        Item deployItem = getDeploymentItem();

        // With no deployment item, every item file is returned. With one, only that file is
        // returned, even if other items exist.
        if (deployItem == null) {
            // This component has no deploy item, add all files
            for (Item item : getItems()) {
                results.add(new File(componentDir, item.getName()));
            }
        } else {
            results.add(new File(componentDir, deployItem.getName()));
        }
        return results;
    }

    /**
     * {@inheritDoc}
     */
    public String getProperDirName() throws CartridgeDeploymentException {

        String name = getIdentity().getFileSystemSafeName();
        // An empty name cannot serve as a directory name, so it is rejected with a deployment
        // exception.
        if (name.length() == 0) {
            throw new CartridgeDeploymentException("No name availabe to produce a proper component directory.");
        }

        return name;
    }

    /**
     * Clear the item source to save memory during runtime operation.
     */
    public void clearItemSource() {
        for (Item item : this.items) {
            // This writes the field directly and drops the source of every item, so nothing may
            // read item sources afterwards.
            item.source = null;
        }
    }

    /**
     * Find the specified item (if it is listed) from an item list. This allows a specified item to verify where the item is and
     * how to access it.
     *
     * @param name
     *            Name to lookup - case sensitive
     *
     * @return The item on the list (if found) or null
     */
    public Item findItemByName(String name) {
        for (Item item : this.items) {
            // Compares File paths rather than strings, so case sensitivity and separator handling
            // follow the platform's File.equals rules.
            File itemFile = new File(item.getName());
            File nameFile = new File(name);

            if (itemFile.equals(nameFile)) {
                return item;
            }
        }

        return null;
    }

    /**
     * Diagnostic snapshot for logging or display
     *
     * @param os
     *            Output stream to return data on
     * @param indent
     *            Spaces to indent for relationship display
     */
    public void diagnosticSnapshot(PrintStream os, String indent) {

        // Using a try to ensure we generate some of the snapshot
        try {
            // The try keeps a failure in one step, such as an unresolvable deployment item, from
            // losing the lines already printed. The exception and its stack trace are appended
            // instead.
            os.print(indent);
            os.print("Component: ");
            os.print(this.identity.getFullyQualifiedName());
            os.print("\n\n");

            this.identity.diagnosticSnapshot(os, indent);

            os.print(indent);
            os.print("Component Type: ");
            os.print(this.type);
            os.print("\n");

            os.print(indent);
            os.print("Federate deployment: ");
            // Printed raw, so an unset value shows as null rather than DEFAULT_DEPLOY.
            os.print(this.mFederateDeployType);
            os.print("\n");
            os.print(indent);
            os.print("Deployment Item Name: ");
            os.print(this.deploymentItemName);
            os.print("\n");

            os.print(indent);
            os.print("Deployment Item:\n");
            if (this.getDeploymentItem() != null) {
                getDeploymentItem().diagnosticSnapshot(os, indent + "    ");
            }

            os.print(indent);
            os.print("Item List:\n");
            for (Item item : this.items) {
                item.diagnosticSnapshot(os, indent + "    ");
            }
        } catch (Exception e) {
            os.print("Exception generating diagnosticSnapshot: " + e + "\n");
            os.print(CartridgeUtil.getStackTrace(e));
            os.print("\n\n");
        }

        os.print("\n");
    }

    /**
     *
     * @return whether this component is already deployed
     */
    public boolean isDeployed() {
        return this.isDeployed;
    }

    /**
     * @param isDeployed
     *            whether this component is already deployed
     */
    public void setDeployed(boolean isDeployed) {
        this.isDeployed = isDeployed;
    }

    /**
     * Retrieves the name of the domain targeted by this component. If null, then this is not a
     * domain targeted component.
     */
    public String getDomainName() {
        return mDomain;
    }

    /**
     * Set the domain this component targets.
     *
     * @param domain
     */
    public void setDomainName(String domain) {
        mDomain = domain;
    }

    /**
     * @return the internal attribute map
     */
    Object getAttributes() {
        return this.attributes;
    }

    /**
     * Sets the attributes from a map of either list values (taken as is) or single string values.
     *
     * @param attrs
     *            The attribute map
     */
    @SuppressWarnings("unchecked")
    void setAttributes(Object attrs) {

        // When a visited value is an ArrayList, the given map itself is adopted as the attribute
        // map, without copying, and the loop stops. Other entries are stored as single-value
        // attributes through setAttribute.
        if (attrs instanceof Map<?, ?>) {
            for (Map.Entry<Object, Object> entry : ((Map<Object, Object>)attrs).entrySet()) {
                if (entry.getValue() instanceof ArrayList<?>) {
                    this.attributes = (Map<String, ArrayList<String>>)attrs;
                    break;
                } else {
                    setAttribute((String)entry.getKey(), (String)entry.getValue());
                }
            }
        } else {
            // Anything other than a Map, including null, is rejected.
            throw new IllegalArgumentException("Unexpected attributes type: " + attrs);
        }

    }

    /** JiBX generated binding definition */
    public static final String JiBX_bindingList =
            "|com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxFactory|";

    /** JiBX generated newinstance method */
    public static Component JiBX_cartridge_jibx_newinstance_1_0
            (UnmarshallingContext ctx)  throws JiBXException {
        return new Component();
    }

    /** JiBX generated unmarshalAttr method */
    public final Component JiBX_cartridge_jibx_unmarshalAttr_1_0
            (UnmarshallingContext ctx)  throws JiBXException {
        try {
            // The type attribute is read without a default, so it must be present. The other three
            // attributes are optional and come back as null when absent.
            ctx.pushTrackedObject(this);

            this.type = ctx.attributeText
                (null, "type");
            this.mDomain = ctx.attributeText
                (null, "domain", null);
            this.deployType = ctx.attributeText
                (null, "deploy-type", null);
            this.mFederateDeployType = EnumType.deserializeFederateDeployType(ctx.attributeText
                    (null, "federateDeployType", null));
            this.deploymentItemName = ctx.attributeText
                (null, "deployment-item", null);
            ctx.popObject();
            return this;
        } catch (UnrecoverableException e) {
            // Failures are wrapped with the parse position to show where the input went wrong.
            throw new JiBXException
                ("Error while unmarshalling " + ctx.buildPositionString(), e);
        }
    }

    /** JiBX generated unmarshal method */
    public final Component JiBX_cartridge_jibx_unmarshal_1_0
            (UnmarshallingContext ctx)  throws JiBXException {
        IUnmarshallingContext ictx = (IUnmarshallingContext)ctx;
        ctx.pushObject(this);
        Identity identityValue = this.identity;
        this.identity = ((Identity)ictx.getUnmarshaller(0).unmarshal(identityValue, ctx));
        boolean itemsPresent = ictx.getUnmarshaller(9).isPresent(ctx);
        if (!itemsPresent) {
            this.items = null;
        } else {
            List itemList = this.items;
            if (itemList == null) {
                itemList = JiBX_MungeAdapter.JiBX_cartridge_jibx_newinstance_1_0(ctx);
            }
            this.items = JiBX_MungeAdapter.JiBX_cartridge_jibx_unmarshal_1_2(itemList, ctx);
        }
        boolean attributesPresent = ictx.isAt(null, "attributes");
        if (attributesPresent) {
            ctx.parsePastStartTag(null, "attributes");
            // On a newly created component the map is empty, so a fresh list is used.
            ArrayList attributeList = getAttributesForJibx();
            if (attributeList == null) {
                attributeList = JiBX_MungeAdapter.JiBX_cartridge_jibx_newinstance_1_2(ctx);
            }
            setAttributesForJibx(JiBX_MungeAdapter.JiBX_cartridge_jibx_unmarshal_1_3(attributeList, ctx));
            ctx.parsePastCurrentEndTag(null, "attributes");
        } else {
            setAttributesForJibx((ArrayList)null);
        }
        ctx.popObject();
        // This runs last so an absent items element still leaves an empty list.
        this.jibxPostset();
        return this;
    }

    /** JiBX generated unmarshal entry point */
    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
        // Marshaller and unmarshaller indexes refer to the binding factory's tables. They must
        // match JiBX_getIndex and that factory, so change them only together.
        ctx.getUnmarshaller(8).unmarshal(this, ctx);
    }

    /** JiBX generated marshalAttr method */
    public final void JiBX_cartridge_jibx_marshalAttr_1_0
            (MarshallingContext ctx)  throws JiBXException {
        ctx.pushObject(this);
        // The type attribute is always written, matching its required read. The optional
        // attributes are written only when non-null, so absent values round-trip as null.
        MarshallingContext chain = ctx.attribute(0, "type", this.type);
        if (this.mDomain != null) {
            chain = chain.attribute(0, "domain", this.mDomain);
        }
        if (this.deployType != null) {
            chain = chain.attribute(0, "deploy-type",
                this.deployType);
        }
        if (this.mFederateDeployType != null)
        {
            chain = chain.attribute(0, "federateDeployType", EnumType.serializeEnum(this.mFederateDeployType));
        }
        if (this.deploymentItemName != null) {
            // This is the last attribute in the chain, so the returned context is not kept.
            chain.attribute(0, "deployment-item", this.deploymentItemName);
        }
        ctx.popObject();
    }

    /** JiBX generated marshal method */
    public final void JiBX_cartridge_jibx_marshal_1_0
            (MarshallingContext ctx)  throws JiBXException {
        IMarshallingContext ictx = (IMarshallingContext)ctx;
        ctx.pushObject(this);
        Identity identityValue = this.identity;
        ictx.getMarshaller(0, "com.raldaro.nitro.service.cartridge.api.Identity").marshal(identityValue, ctx);
        List itemList = this.items;
        if (itemList != null) {
            JiBX_MungeAdapter.JiBX_cartridge_jibx_marshal_1_3(itemList, ctx);
        }
        if (getAttributesForJibx() != null) {
            ArrayList attributeList = getAttributesForJibx();
            ctx.startTag(0, "attributes");
            JiBX_MungeAdapter.JiBX_cartridge_jibx_marshal_1_4(attributeList, ctx);
            ctx.endTag(0, "attributes");
        }
        ctx.popObject();
    }

    /** JiBX generated marshal entry point */
    public void marshal(IMarshallingContext ctx) throws JiBXException {
        ctx.getMarshaller(8, "com.raldaro.nitro.service.cartridge.api.Component").marshal(this, ctx);
    }

    /** JiBX generated marshalling index method */
    public int JiBX_getIndex() {
        // Must equal the index used by marshal and unmarshal above.
        return 8;
    }
}
