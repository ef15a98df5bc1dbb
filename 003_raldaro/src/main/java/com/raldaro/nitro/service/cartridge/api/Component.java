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
 * Defines all elements of a component of a cartridge. Each component has an
 * identity, a type and a list of items (files) belonging to it.
 * 
 */
public class Component implements IdentityItem, Serializable, IUnmarshallable, IMarshallable {
    
    /**
     * SerialVersionUID ensuring persistence object backward compatibility
     */
    private static final long serialVersionUID = 1L;   // Declare which version of the class this is
    
    /** Legacy identifier field, not used */
    private String mId = null;
    
    private static final LogCategory CAT = LogCategory.getInstance(Component.class);
    
    /**
     * Unique identity of this component.
     */
    private Identity identity;
    
    /**
     * Files to be distributed for this component. Details the files but does
     * not imply the location.
     */
    private List<Item> items;
    
    /**
     * Component type for which this component is an instance of.
     */
    protected String type;
    
    /* Deploy type, read from and written to the deploy-type attribute */
    protected String deployType = null;
    
    /**
     * The federate deploy type that specifies where the component will be instantiated
     */
    private FederateDeployType mFederateDeployType = null;
    
    /* Used to refer to the Item in items[] */
    private Item deploymentItem = null;
    
    /**
     * Identifies the key filename within <code>items</code>.
     */
    private String deploymentItemName = null;
    
    /** Attributes outside of the name-version identification */
    private HashMap<String, ArrayList<String>> attributes = new HashMap<String, ArrayList<String>>(4);
    
    /** The domain this component is targeted at */
    private String mDomain = null;
    
    /** Indicates successful deployment. */
    private boolean isDeployed = false;
    
    /**
     * Default constructor used by JiBX.
     */
    Component() {
        // Routes through the identity constructor so that items is never null, even for an
        // instance JiBX creates before it reads any element.
        this(null);
        
    }
    
    /**
     * Creates a new <code>Component</code> instance. Does not populate this
     * <code>Component</code> with any <code>Item</code>s.
     * 
     * @param identity Identification for this component, validated if not null.
     */
    public Component(Identity identity) {
        // A null identity is accepted here without validation; toString, diagnosticSnapshot and
        // getProperDirName dereference identity and fail until one is set.
        if (identity != null) {
            identity.validate();
        }
        this.identity = identity;
        // Every constructor reaches this line, so items starts as an empty list rather than null.
        items = new ArrayList<Item>();
    }
    
    /**
     * Creates a new <code>Component</code> instance. The deployment item
     * identification are deduced by this <code>Component</code>.
     * 
     * @param identity - Identification for this component, required.
     * @param type - The type of component, required.
     */
    public Component(final Identity identity, final String type) {
        this(identity);
        this.type = type;
    }
    
    /**
     * Creates a new <code>Component</code> instance. The deployment item
     * identification are explicitly assigned for this <code>Component</code>.
     * 
     * @param identity - Identification for this component, required.
     * @param type - The type of component, required.
     * @param deploymentItemName - Deployment item, likely the "main" file for
     * this component.
     */
    public Component(final Identity identity, final String type,
            final String deploymentItemName) {
        this(identity);
        this.type = type;
        // Only the name is stored; getDeploymentItem resolves it against items on first use and
        // throws if no item has this name by then.
        this.deploymentItemName = deploymentItemName;
        
    }
    
    /**
     * Creates a new <code>Component</code> instance. The deployment item, if
     * not null, is added to this <code>Component</code>'s items.
     * 
     * @param identity Identification for this component.
     * @param type The type of component.
     * @param deploymentItem <code>Item</code> designated as this
     * <code>Component</code>'s deployment item.
     * 
     */
    public Component(final Identity identity, final String type,
            final Item deploymentItem) {
        this(identity);
        this.type = type;
        // A null deployment item leaves items empty and clears deploymentItemName through
        // setDeploymentItem.
        if (deploymentItem != null) {
            items.add(deploymentItem);
        }
        setDeploymentItem(deploymentItem);
        
    }
    
    /**
     * Retrieves the <code>List</code> of this <code>Component</code>'s items.
     * 
     * @return Files to be distributed for this component.
     */
    public List<Item> getItems() {
        // Returns the live list, so a caller adding or removing items changes this component and
        // may invalidate a cached deployment item.
        return items;
    }
    
    /**
     * Test if this component contains a given attribute.
     * 
     * @param name
     * @return true is specified attribute found, false otherwise
     */
    public boolean hasAttribute(String name) {
        if (attributes != null) {
            return attributes.containsKey(name);
        }
        return false;
    }
    
    /**
     * Retrieve and return a single valued attribute. Grossly assumes that only
     * one attribute value exists.
     * 
     * @param name - The name of the attribute
     * @return The first value of the attribute, null if the attribute is not
     *         set
     */
    public String getSingleAttribute(String name) {
        if (attributes != null) {
            final ArrayList<String> attr = attributes.get(name);
            // Values are only ever stored through lists holding at least one element, so get(0)
            // finds a value; with several values, the rest are ignored.
            return attr == null ? null : attr.get(0);
        }
        return null;
    }
    
    /**
     * Retrieves a set of attributes with the given name.
     * 
     * @param name - The name of the attribute(s) to be returned.
     * @return - the list of attribute values; an empty array if none exist
     */
    public String[] getAttribute(String name) {
        if (attributes != null) {
            final ArrayList<String> attr = attributes.get(name);
            // A fresh copy is returned, so changing the array leaves the stored values untouched.
            return attr == null ? new String[0] : attr.toArray(new String[attr.size()]);
        }
        return new String[0];
    }
    
    /**
     * Sets the attribute value for the named attribute
     * 
     * @param name - The name of the attribute to be set with specified value
     * @param value - The value of the attribute
     * @return The old value of the attribute, null if attribute is new or
     * nonvalued
     */
    public String[] setAttribute(final String name, final String value) {
        if (attributes == null) {
            attributes = new HashMap<String, ArrayList<String>>(4);
        }
        // Replaces every earlier value of the attribute with exactly one value; appendAttribute
        // keeps the earlier ones.
        final ArrayList<String> newAttr = new ArrayList<String>();
        newAttr.add(value);
        final ArrayList<String> oldAttr = attributes.put(name, newAttr);
        return oldAttr == null ? null : oldAttr.toArray(new String[oldAttr.size()]);
    }
    
    /**
     * Appends the specified attribute to the set of values with name. This
     * method is analogous to setAttribute(..), but keeps previous values.
     * 
     * @param name - The name of the attribute to be set with specified value
     * @param value - The value of the attribute
     * @return All values of the attribute, including the appended one
     */
    public String[] appendAttribute(final String name, final String value) {
        if (attributes == null) {
            attributes = new HashMap<String, ArrayList<String>>(4);
        }
        // The returned array is a copy taken after the add. For example, with "a" already stored,
        // appending "b" returns {"a","b"}.
        ArrayList<String> attr = attributes.get(name);
        if (attr != null) {
            attr.add(value);
            return attr.toArray(new String[attr.size()]);
        } else {
            final ArrayList<String> newAttr = new ArrayList<String>();
            newAttr.add(value);
            attributes.put(name, newAttr);
            return new String[] { value };
        }
    }
    
    /**
     * Removes the attribute value from the list of attributes
     * 
     * @param name - The name of the attribute to be removed
     * @return The old value of the attribute, null if attribute is not set
     */
    public String[] removeAttribute(final String name) {
        // Re-creates the map even though the remove that follows can find nothing in a new map.
        if (attributes == null) {
            attributes = new HashMap<String, ArrayList<String>>(4);
        }
        final ArrayList<String> attr = attributes.remove(name);
        return attr == null ? null : attr.toArray(new String[attr.size()]);
    }
    
    /**
     * JiBX postset to create initial List if unmarshalled element didn't
     * provide one.
     */
    void jibxPostset() {
        if (items == null) {
            items = new ArrayList<Item>();
        }
    }
    
    /**
     * JiBX access to attributes, needed to map hashmap of names and values to
     * an ArrayList of Attribute objects, one per value.
     * 
     * @return ArrayList, or null if there are no attributes
     */
    ArrayList<Attribute> getAttributesForJibx() {
        // Returning null rather than an empty list makes the marshaller skip the attributes
        // element entirely.
        if ((attributes == null) || (attributes.size() == 0)) {
            return null;
        }
        
        final ArrayList<Attribute> attrs = new ArrayList<Attribute>();
        // Flattens the map into one Attribute per value. For example, {x=[1,2], y=[3]} becomes
        // three Attribute objects, so a name with several values is written once per value.
        for (final Map.Entry<String, ArrayList<String>> attribute : attributes.entrySet()) {
            for (final String value : attribute.getValue()) {
                attrs.add(new Attribute(attribute.getKey(), value));
            }
        }
        return attrs;
    }
    
    /**
     * JiBX access for attributes, needed to map ArrayList of Attribute objects
     * to the attributes hashmap of names and values.
     * 
     * @param attrs ArrayList
     */
    void setAttributesForJibx(final ArrayList<Attribute> attrs) {
        // Appends rather than replaces, so values unmarshalled onto an object that already holds
        // attributes are added to what is there; repeated names collect into one list.
        if (attrs != null) {
            for (final Attribute attr : attrs) {
                appendAttribute(attr.getName(), attr.getValue());
            }
        } else {
            // A null input resets the map, clearing any attributes set before unmarshalling.
            attributes = new HashMap<String, ArrayList<String>>(4);
        }
    }
    
    /**
     * Get a List of the Items to be used for JiBX processing. This creates a
     * second list that turns each CartFileGeneratingItem into its wrapped
     * CartFile Item.
     * 
     * @return a new List, or null if there are no items
     */
    ArrayList<Item> getItemsForJibx() {
        // Null rather than an empty list tells the marshaller to write no item elements.
        if ((items == null) || (items.size() == 0)) {
            return null;
        }
        
        final ArrayList<Item> jibxItems = new ArrayList<Item>(items.size());
        for (final Item item : items) {
            // Each generating item is written as the cart file it wraps, so a round trip through
            // XML yields plain items, not the generating wrappers.
            if (item instanceof CartFileGeneratingItem) {
                jibxItems.add(((CartFileGeneratingItem) item).getCartFile());
            } else {
                jibxItems.add(item);
            }
        }
        
        return jibxItems;
    }
    
    /**
     * Method to set up the items from a JiBX created ArrayList
     * 
     * @param jibxItems - the items created by JiBX
     */
    void setItemsForJibx(final ArrayList<Item> jibxItems) {
        if (jibxItems != null) {
            // Adopts the unmarshalled list itself rather than copying it.
            items = jibxItems;
        } else {
            items = new ArrayList<Item>();
        }
    }
    
    /**
     * Returns the unique identity of this component.
     */
    @Override
    public Identity getIdentity() {
        return identity;
    }
    
    /**
     * Compares relationship to this <code>Component</code>, returning
     * <code>true</code> if is true.
     * 
     * @param relationship The relationship to test.
     * @return <code>true</code> if <code>relationship</code> relates to this
     * <code>Component</code>.
     */
    public boolean relatesBy(final Relationship relationship) {
        return relationship.isMatch(identity);
    }
    
    /**
     * Retrieves the component type for which this component is an instance
     * of.
     * 
     * @return The component type for which this component is an instance
     * of.
     */
    public String getType() {
        return type;
    }
    
    /**
     * Set a new component type.
     * 
     * @param type
     */
    public void setType(String type) {
        this.type = type;
    }
    
    /**
     * This method will return the Item that is the deployment point to the
     * component.
     * 
     * @return The <code>Item</code> which is the deployment point to the
     * component. If no such exists, this method will return <code>null</code>.
     * @throws IllegalStateException if the deployment item name matches no item
     * 
     */
    public Item getDeploymentItem() {
        // The name wins only while no item object is cached; once an item is cached, its current
        // name overwrites deploymentItemName instead.
        if ((deploymentItem == null) && (deploymentItemName != null)) {
            // Compute and store the object reference from the name to optimize
            // access in the future.
            final Iterator<Item> i = items.iterator();
            while (i.hasNext()) {
                final Item item = i.next();
                // The first item with an equal name wins; the comparison here is plain string
                // equality, unlike findItemByName.
                if (item.getName().equals(deploymentItemName)) {
                    deploymentItem = item;
                    break;
                }
            }
            
            // If we cannot match the name with the list, throw error
            if (deploymentItem == null) {
                
                // Unlike a component with no deployment item name, which returns null, a name with
                // no matching item is treated as a broken state.
                throw new IllegalStateException(
                        "DeploymentItemName is not set to an Item from items List.");
            }
        } else if (deploymentItem != null) {
            deploymentItemName = deploymentItem.getName();
        }
        
        return deploymentItem;
    }
    
    /**
     * Returns the component's {@link FederateDeployType}.
     * 
     * @return Returns the component's {@link FederateDeployType}. A default
     * value is returned if not specified.
     */
    public FederateDeployType getFederateDeployType() {
        // A null stored value is reported as the default, but the marshaller writes the attribute
        // only when the stored value is non-null, so the default never appears in XML.
        return mFederateDeployType == null ? FederateDeployType.DEFAULT_DEPLOY
                : mFederateDeployType;
    }
    
    public void setDeploymentItem(final Item deploymentItem) {
        // Keeps the name and the cached object in step, so getDeploymentItem does not search items
        // again.
        deploymentItemName = deploymentItem != null ? deploymentItem.getName() : null;
        this.deploymentItem = deploymentItem;
    }
    
    public void setFederateDeployType(final FederateDeployType federateDeployType) {
        mFederateDeployType = federateDeployType;
    }
    
    @Override
    public String toString() {
        // Throws NullPointerException while identity is null.
        return identity.getFileSystemSafeName() + ":" + deploymentItemName + ":" + type;
    }
    
    /**
     * Returns the URL for the deployment item.
     * 
     * @param componentDir Directory where the cartridge has been (or will be)
     * locally unzipped into.
     * @return URL for accessing the local deploy file.
     * @throws FileNotFoundException if no valid URL can be built
     */
    public URL getDeployFileURL(final File componentDir) throws FileNotFoundException {
        try {
            final Item item = getDeploymentItem();
            if (item == null) {
                return null;
            }
            
            // File.toURL does not escape characters such as spaces; getDeployFileURI uses toURI,
            // which does.
            return new File(componentDir, item.getName()).toURL();
        } catch (final MalformedURLException e) {
            CAT.errorUnexpected("Cannot generate a valid URL for component " + toString()
                    + " under directory " + componentDir, e);
            throw new FileNotFoundException(e.toString());
        }
    }
    
    /**
     * Returns the URI for the deployment item.
     * 
     * @param componentDir Directory where the cartridge has been (or will be)
     * locally unzipped into.
     * @return URI for accessing the local deploy file.
     */
    public URI getDeployFileURI(final File componentDir) {
        final Item item = getDeploymentItem();
        if (item == null) {
            return null;
        }
        
        return new File(componentDir, item.getName()).toURI();
    }
    
    /**
     * Get a List containing all of this file system files to be deployed. This
     * will return the specified deployment item if present. If not present,
     * this will return all the items in this Component.
     * 
     * @param componentDir Directory where the cartridge has been (or will be)
     * locally unzipped into.
     * @return List
     */
    public List<File> getDeployItemFiles(final File componentDir) {
        final List<File> results = new ArrayList<File>();
        final Item deployItem = getDeploymentItem();
        // Without a deployment item, every item is returned, so a component that names none
        // deploys all of its files.
        if (deployItem == null) {
            // May throw IllegalStateException through getDeploymentItem when the deployment item
            // name matches no item.
            for (final Item item : getItems()) {
                results.add(new File(componentDir, item.getName()));
            }
        } else {
            results.add(new File(componentDir, deployItem.getName()));
        }
        return results;
    }
    
    /**
     * Returns the local name for the component.
     * 
     * @return String containing the filesystem equivalent of component name
     * @throws CartridgeDeploymentException if not name
     */
    public String getProperDirName() throws CartridgeDeploymentException {
        final String name = getIdentity().getFileSystemSafeName();
        // An empty safe name would resolve to the parent directory, so it is rejected here.
        if (name.length() == 0) {
            throw new CartridgeDeploymentException(
                    "No name availabe to produce a proper component directory.");
        }
        
        return name;
    }
    
    /**
     * Marks every item of this component as final.
     */
    public void clearItemSource() {
        for (final Item item : items) {
            item.setFinalFlag(true);
        }
    }
    
    /**
     * Looks for an item by name. This method will return the <b>first</b> item
     * whose name denotes the same path as the given name.
     * 
     * @param name Name of item to find. Relative paths to cartridge root may exist.
     * @return Item matched up by name, or NULL if nothing found
     */
    public Item findItemByName(final String name) {
        for (final Item item : items) {
            // Compares File objects rather than raw strings, so the match follows the platform's
            // path comparison, which on Windows ignores case; no normalisation of "." or ".." is
            // done.
            final File itemFile = new File(item.getName());
            final File nameFile = new File(name);
            if (itemFile.equals(nameFile)) {
                return item;
            }
        }
        
        return null;
    }
    
    /**
     * Dump the contents of this component to a PrintStream. Useful for
     * debuggin. No attempt to flush and close the stream is made.
     * 
     * @param os Stream to dump to.
     * @param indent Prefix printed before each line.
     */
    public void diagnosticSnapshot(final PrintStream os, final String indent) {
        // Any failure, including a null identity or an unresolvable deployment item name, is
        // written to the stream instead of being thrown, so a snapshot never aborts its caller.
        try {
            os.print(indent);
            os.print("Component: ");
            os.print(identity.getFullyQualifiedName());
            os.print("\n\n");
            
            identity.diagnosticSnapshot(os, indent);
            
            os.print(indent);
            os.print("Component Type: ");
            os.print(type);
            os.print("\n");
            
            os.print(indent);
            os.print("Domain: ");
            os.print(mDomain);
            os.print("\n");
            
            os.print(indent);
            os.print("Federate deployment: ");
            os.print(mFederateDeployType);
            os.print("\n");
            
            os.print(indent);
            os.print("Deployment Item Name: ");
            os.print(deploymentItemName);
            os.print("\n");
            
            os.print(indent);
            os.print("Deployment Item:\n");
            if (getDeploymentItem() != null) {
                getDeploymentItem().diagnosticSnapshot(os, indent + "    ");
            }
            
            os.print(indent);
            os.print("Item List:\n");
            for (final Item item : items) {
                item.diagnosticSnapshot(os, indent + "    ");
            }
        } catch (final Exception e) {
            CAT.debug("Exception generating diagnosticSnapshot", e);
            os.print("Exception generating diagnosticSnapshot: " + e + "\n");
            os.print(CartridgeUtil.getStackTrace(e));
            os.print("\n\n");
        }
        // Printed on both the normal and the failure path, so every snapshot ends with a blank
        // line.
        os.print("\n");
    }
    
    /**
     * Determines if this component has been deployed
     * 
     * @return the isDeployed flag
     */
    public boolean isDeployed() {
        return isDeployed;
    }
    
    /**
     * Set the deployed state of the component
     * 
     * @param isDeployed enable flag
     */
    public void setDeployed(final boolean isDeployed) {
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
     * Package access to the raw attributes collection.
     * 
     * @return HashMap
     */
    Object getAttributes() {
        return attributes;
    }
    
    /**
     * Instead of providing a set method for attributes, leave this package and
     * implement the logic to deal with the old style attributes. setAttribute
     * should be used instead.
     * 
     * @param attrs
     */
    @SuppressWarnings("unchecked")
    void setAttributes(final Object attrs) {
        if (attrs == null) {
            attributes = new HashMap<String, ArrayList<String>>(4);
        } else if (attrs instanceof Map) {
            // Inspects only the first entries: once a list value is seen, the whole map is taken
            // as multi-valued and copied, replacing anything set by earlier single-valued entries.
            for (final Map.Entry entry : (Set<Map.Entry>) ((Map) attrs).entrySet()) {
                if (entry.getValue() instanceof ArrayList) {
                    // We have multi-valued XML attributes
                    attributes = new HashMap<String, ArrayList<String>>((Map<String, ArrayList<String>>) attrs);
                    break;
                }
                
                // Plain string values become one-element lists, matching the shape setAttribute
                // produces.
                setAttribute((String) entry.getKey(), (String) entry.getValue());
            }
        } else {
            CAT.errorUnexpected("Unexpected attributes type: " + attrs);
            attributes = new HashMap<String, ArrayList<String>>(4);
        }
    }
    
    /**
     * jibx setter for identity.
     *
     * @param id JiBX supplied Identity
     *
     * @throws IllegalArgumentException
     *         if the identity fails validation
     */
    private void setIdentity(final Identity id) throws IllegalArgumentException {
        // If we have a component, validate it
        if (id != null) {
            id.validate();
        }
        identity = id;
    }
    
public static Component JiBX_cartridge_jibx_newinstance_1_0(Component instance, UnmarshallingContext ctx) throws JiBXException {
if (instance == null)
instance = new Component();
return instance;
}

public static Component JiBX_cartridge_jibx_unmarshalAttr_1_0(Component instance, UnmarshallingContext ctx) throws JiBXException {
try {
ctx.pushTrackedObject(instance);
// "type" is read without a default, unlike the optional attributes below, which become null when
// absent.
instance.type = ctx.attributeText(null, "type");
instance.mDomain = ctx.attributeText(null, "domain", null);
instance.deployType = ctx.attributeText(null, "deploy-type", null);
String tmpFederateDeployType = ctx.attributeText(null, "federateDeployType", null);
// An absent attribute leaves the field null, so getFederateDeployType reports the default.
instance.mFederateDeployType = tmpFederateDeployType == null ? null : EnumType.deserializeFederateDeployType(tmpFederateDeployType);
// Only the name is restored; the deployment item object is resolved lazily against items after
// they have been read.
instance.deploymentItemName = ctx.attributeText(null, "deployment-item", null);
ctx.popObject();
return instance;
} 
catch (UnrecoverableException e) { throw new JiBXException(new StringBuffer("Error while unmarshalling ").append(ctx.buildPositionString()).toString(), e); }
}

public static Component JiBX_cartridge_jibx_unmarshal_1_0(Component instance, UnmarshallingContext ctx) throws JiBXException {
try {
ctx.pushObject(instance);
Identity tmpIdentity = instance.getIdentity();
// Goes through setIdentity so the unmarshalled identity is validated; an IllegalArgumentException
// from validation is rethrown below as a JiBXException carrying the parse position.
instance.setIdentity((Identity) ctx.getUnmarshaller("com.raldaro.nitro.service.cartridge.api.Identity").unmarshal(tmpIdentity, ctx));
ArrayList<Item> tmpDirectItems = null;
if (JiBX_cartridge_jibxMungeAdapter.JiBX_cartridge_jibx_test_1_2(ctx)) {
tmpDirectItems = JiBX_cartridge_jibxMungeAdapter.JiBX_cartridge_jibx_unmarshal_1_2(JiBX_cartridge_jibxMungeAdapter.JiBX_cartridge_jibx_newinstance_1_2(instance.getItemsForJibx(), ctx), ctx);
}
// Called even when no items are present, so items becomes an empty list rather than null.
instance.setItemsForJibx(tmpDirectItems);
if (ctx.isAt(null, "attributes")) {
ctx.parsePastStartTag(null, "attributes");
instance.setAttributesForJibx(JiBX_cartridge_jibxMungeAdapter.JiBX_cartridge_jibx_unmarshal_1_3(JiBX_cartridge_jibxMungeAdapter.JiBX_cartridge_jibx_newinstance_1_2(instance.getAttributesForJibx(), ctx), ctx));
ctx.parsePastCurrentEndTag(null, "attributes");
}
else {
instance.setAttributesForJibx(null);
}
ctx.popObject();
// Runs after the context is popped, as the last step, and guarantees that items is non-null.
instance.jibxPostset();
return instance;
} 
catch (IllegalArgumentException e) { throw new JiBXException(new StringBuffer("Error while unmarshalling ").append(ctx.buildPositionString()).toString(), e); }
}

public void unmarshal(IUnmarshallingContext ctx) throws JiBXException { ctx.getUnmarshaller("com.raldaro.nitro.service.cartridge.api.Component").unmarshal(this, ctx); }

public String JiBX_getName() { return "com.raldaro.nitro.service.cartridge.api.Component"; }

public static final String JiBX_bindingList = 
"|com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxFactory|";

public static void JiBX_cartridge_jibx_marshalAttr_1_0(Component instance, MarshallingContext ctx) throws JiBXException {
ctx.pushObject(instance);
// "type" is always written, matching the unmarshaller, which reads it without a default.
ctx.attribute(0, "type", instance.type);
if (instance.mDomain != null) ctx.attribute(0, "domain", instance.mDomain);
if (instance.deployType != null) ctx.attribute(0, "deploy-type", instance.deployType);
if (instance.mFederateDeployType != null) ctx.attribute(0, "federateDeployType", EnumType.serializeEnum(instance.mFederateDeployType));
if (instance.deploymentItemName != null) ctx.attribute(0, "deployment-item", instance.deploymentItemName);
ctx.popObject();
}

public static void JiBX_cartridge_jibx_marshal_1_0(Component instance, MarshallingContext ctx) throws JiBXException {
ctx.pushObject(instance);
Identity tmpIdentity = instance.getIdentity();
ctx.getMarshaller("com.raldaro.nitro.service.cartridge.api.Identity").marshal(tmpIdentity, ctx);
ArrayList<Item> tmpDirectItems = instance.getItemsForJibx();
if (tmpDirectItems != null) {
JiBX_cartridge_jibxMungeAdapter.JiBX_cartridge_jibx_marshal_1_3(tmpDirectItems, ctx);
}
ArrayList<Attribute> tmpDirectAttributes = instance.getAttributesForJibx();
if (tmpDirectAttributes != null) {
ctx.startTag(0, "attributes");
JiBX_cartridge_jibxMungeAdapter.JiBX_cartridge_jibx_marshal_1_4(tmpDirectAttributes, ctx);
ctx.endTag(0, "attributes");
}
ctx.popObject();
}

public void marshal(IMarshallingContext ctx) throws JiBXException { ctx.getMarshaller("com.raldaro.nitro.service.cartridge.api.Component").marshal(this, ctx); }

}
