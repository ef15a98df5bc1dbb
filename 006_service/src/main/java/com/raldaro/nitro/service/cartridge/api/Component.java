/*
 * Holds one service component's cartridge metadata (an identity, a type, an ordered item list, a
 * chosen deployment item, deployment settings and a map of multi-valued string attributes) and
 * converts it to and from XML through JiBX. Unmarshalling runs in two passes driven by the JiBX
 * runtime: the attribute pass fills the scalar fields, including only the deployment item's name,
 * and the content pass reads the identity, then the items, then an optional attributes element,
 * and finally calls jibxPostset. getDeploymentItem resolves the deployment item from that name on
 * first use, and the file and URL helpers use it to place the item under a component directory.
 * Marshalling writes the same pieces in the same order and leaves out empty collections and null
 * optional fields.
 */
package com.raldaro.nitro.service.cartridge.api;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.tools.annotation.FindbugsSuppressWarnings;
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
import java.util.Map.Entry;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * A top-level object rooted in cartridge metadata that represents a managable component of a service, and is therefore capable of relating to other components.
 */
public class Component implements IdentityItem, Serializable, IUnmarshallable, IMarshallable {

    private static final long serialVersionUID = 1L;

    /** Component id. */
    private String              mId = null;

    private static final LogCategory CAT = LogCategory.getInstance(Component.class);

    private Identity identity;
    /**
     * The ordered items of the component; jibxPostset and setItemsForJibx replace a missing list
     * with an empty one, so the other methods iterate it without a null check.
     */
    private ArrayList<Item> items;
    protected String type;
    /**
     * Read from and written to the "deploy-type" XML attribute; no other method in this class
     * reads it.
     */
    protected String deployType = null;
    private FederateDeployType mFederateDeployType = null; /* How this component is to be deployed in the federation */
    /**
     * Cached deployment item; it may start null with only deploymentItemName set, for example
     * after unmarshalling, and is then looked up by name in getDeploymentItem.
     */
    private Item deploymentItem = null;
    private String deploymentItemName = null;
    /**
     * Maps each attribute name to its values in insertion order; a single-valued attribute is a
     * one-element list.
     */
    private HashMap<String, ArrayList<String>> attributes = new HashMap<String, ArrayList<String>>(4);
    
    /** The domain the component node is deployed to. */
    private String              mDomain = null;
    
    /** Set true after the component is deployed */
    private boolean             isDeployed = false;

    public static final String JiBX_bindingList = "|com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxFactory|";
    
    /**
     * Used by the JiBX newinstance method; the identity stays null until the content pass calls
     * setIdentity.
     */
    Component() { this(null); }
    
    // Deploy Item name can be set after the items have been added.
    public Component(Identity identity) {
        this.identity = identity;
        items = new ArrayList<Item>();
    }

    public Component(Identity identity, String type) {
        this(identity);
        this.type = type;
    }

    public Component(Identity identity, String type, String deploymentItemName) {
        this(identity);
        this.type = type;
        this.deploymentItemName = deploymentItemName;
    }

    /**
     * The deployment item is both appended to the items list and recorded as the deployment item,
     * so getDeploymentItem later finds it without a name lookup.
     */
    public Component(Identity identity, String type, Item deploymentItem) {
        this(identity);
        this.type = type;
        if (deploymentItem != null) {
            items.add(deploymentItem);
        }
        /* In case the deployment item wasn't inited with a it's name, get it */
        setDeploymentItem(deploymentItem);
    }

    /** @return the List containing the Items in the Component */
    public List<Item> getItems() {
        // Returns the live list, so changes made by the caller alter this component's items.
        return items;
    }

    public void setItems(List<Item> items) {
        if (items != null) {
            // Copies the given list, so later changes to the caller's list do not reach this
            // component; null becomes an empty list.
            this.items = new ArrayList<Item>(items);
        } else {
            this.items = new ArrayList<Item>();
        }
    }

    public boolean hasAttribute(String name) {
        if (attributes != null) {
            return attributes.containsKey(name);
        }
        return false;
    }

    public String getSingleAttribute(String name) {
        if (attributes != null) {
            ArrayList<String> attr = attributes.get(name);
            // Returns only the first value; for an attribute holding ["x", "y"] the result is "x",
            // and an unknown name gives null.
            return (attr == null) ? null : attr.get(0);
        }
        return null;
    }

    public String[] getAttribute(String name) {
        if (attributes != null) {
            ArrayList<String> attr = attributes.get(name);
            // Unknown names give an empty array rather than null, so callers can loop over the
            // result directly.
            return (attr == null) ? new String[0] : attr.toArray(new String[attr.size()]);
        }
        return new String[0];
    }

    /**
     * Replaces all values of the name with the single given value and returns the values it
     * replaced, or null if the name was new.
     */
    public String[] setAttribute(String name, String value) { 
        if (attributes == null) {
            attributes = new HashMap<String, ArrayList<String>>(4);
        }
        ArrayList<String> newAttr = new ArrayList<String>();
        newAttr.add(value);
        ArrayList<String> oldAttr = attributes.put(name, newAttr);
        return (oldAttr == null) ? null : oldAttr.toArray(new String[oldAttr.size()]);
    }

    /**
     * Adds a value after any existing ones and returns every value now held; appending "b" to an
     * attribute holding ["a"] returns ["a", "b"].
     */
    public String[] appendAttribute(String name, String value) {
        if (attributes == null) {
            attributes = new HashMap<String, ArrayList<String>>(4);
        }
        ArrayList<String> attr = attributes.get(name);
        if (attr != null) {
            attr.add(value);
            return attr.toArray(new String[attr.size()]); 
        } else {
            ArrayList<String> newAttr = new ArrayList<String>();
            newAttr.add(value);
            attributes.put(name, newAttr);
            return new String[] {value};
        }
    }

    /**
     * Returns the removed values, or null when the name was absent.
     */
    public String[] removeAttribute(String name) {
        if (attributes == null) {
            attributes = new HashMap<String, ArrayList<String>>(4);
        }
        ArrayList<String> attr = attributes.remove(name);
        return (attr == null) ? null : attr.toArray(new String[attr.size()]);
    }

    /** Run after Jibx gathers all components and item arguments */
    void jibxPostset() {
        if (items == null) {
            items = new ArrayList<Item>();
        }
    }

    // Support JiBX

    // TODO: Replace with jibx method usage?
    ArrayList<Attribute> getAttributesForJibx() {
        if ((attributes == null) || (attributes.size() == 0)) {
            return null;
        }
        ArrayList<Attribute> attrs = new ArrayList<Attribute>();
        for (Entry<String, ArrayList<String>> attribute : attributes.entrySet()) {
            for (String value : attribute.getValue()) {
                attrs.add(new Attribute(attribute.getKey(), value));
            }
        }
        return attrs;
    }

    /**
     * Function used by JiBX to set the attributes
     */
    void setAttributesForJibx(ArrayList<Attribute> attrs) {
        if (attrs != null) {
            for (Attribute attr : attrs) {
                appendAttribute(attr.getName(), attr.getValue());
            }
        } else {
            attributes = new HashMap<String, ArrayList<String>>(4);
        }
    }

    // TODO: to be replaced with jibx method usage
    ArrayList<Item> getItemsForJibx() {
        if ((items == null) || (items.size() == 0)) {
            return null;
        }
        ArrayList<Item> jibxItems = new ArrayList<Item>(items.size());
        for (Item item : items) {
            if (item instanceof CartFileGeneratingItem) {
                jibxItems.add(((CartFileGeneratingItem) item).getCartFile());
            } else {
                jibxItems.add(item);
            }
        }
        return jibxItems;
    }

    void setItemsForJibx(ArrayList<Item> jibxItems) {
        if (jibxItems != null) {
            // The given list is kept as is, not copied.
            items = jibxItems;
        } else {
            items = new ArrayList<Item>();
        }
    }

    // NEW API SUPPORT METHODS

    public Identity getIdentity() { return identity; }

    /**
     * Matching is done by the relationship against this component's identity.
     */
    public boolean relatesBy(Relationship relationship) { return relationship.isMatch(identity); }

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    /**
     * Resolves the deployment item from its name on first use and caches it; if a name is set but
     * no item in the list has that exact name it throws IllegalStateException. When the item is
     * already known, the name is refreshed from it. Both null gives null.
     */
    public Item getDeploymentItem() {
        if ((deploymentItem == null) && (deploymentItemName != null)) {
            for (Iterator<Item> i = items.iterator(); i.hasNext();) {
                Item item = i.next();
                if (item.getName().equals(deploymentItemName)) {
                    deploymentItem = item;
                    break;
                }
            }
            if (deploymentItem == null) {
                throw new IllegalStateException("DeploymentItemName is not set to an Item from items List.");
            }
        } else if (deploymentItem != null) {
            deploymentItemName = deploymentItem.getName();
        }
        return deploymentItem;
    }

    /**
     * @param deploymentItem the deploy item for the Component instance; its name is recorded
     * as the deployment item name. It is not added to the items list.
     */
    public void setDeploymentItem(Item deploymentItem) {
        // Keeps the name and the item in step so toString and the marshaller, which read the name
        // field, see the current item.
        deploymentItemName = (deploymentItem != null) ? deploymentItem.getName() : null;
        this.deploymentItem = deploymentItem;
    }

    /** @return the {@link FederateDeployType}, or FederateDeployType.DEFAULT_DEPLOY
     * if it hasn't been explicitly set
     */
    public FederateDeployType getFederateDeployType() {
        // A null field is reported as DEFAULT_DEPLOY, but the marshaller checks the field itself,
        // so an unset type is not written to XML.
        return (mFederateDeployType == null) ? FederateDeployType.DEFAULT_DEPLOY : mFederateDeployType;
    }

    public void setFederateDeployType(FederateDeployType federateDeployType) { 
        mFederateDeployType = federateDeployType;
    }

    @Override
    public String toString() {
        // Reads the name field without resolving the item, so it prints "null" when no deployment
        // item name is known.
        return identity.getFileSystemSafeName() + ":" +
            deploymentItemName + ":" + type;
    }

    /**
     * Resolves the deployment item, which can throw IllegalStateException, and builds a URL for
     * its file under the given directory; with no deployment item it returns null.
     */
    public URL getDeployFileURL(File componentDir) throws FileNotFoundException {
        try {
            Item item = getDeploymentItem();
            if (item == null) {
                return null;
            }
            
            return new File(componentDir, item.getName()).toURL();
            
        } catch (MalformedURLException e) {
            // A URL that cannot be formed is logged and rethrown as FileNotFoundException, the
            // only checked exception this method declares.
            CAT.errorUnexpected("Cannot generate a valid URL for component " + toString() +
                    " under directory " + componentDir, e);
            throw new FileNotFoundException(e.toString());
        }
    }
    
    public URI getDeployFileURI(File componentDir) {
        Item item = getDeploymentItem();
        if (item == null) {
            return null;
        }
        
        return new File(componentDir, item.getName()).toURI();
    }
    
    /**
     * With a deployment item the list holds just that item's file; without one it holds a file for
     * every item, each resolved against componentDir.
     */
    public List<File> getDeployItemFiles(File componentDir) {
        List<File> results = new ArrayList<File>();
        
        Item deployItem = getDeploymentItem();
        
        if (deployItem == null) {
            for (Item item : getItems()) {
                results.add(new File(componentDir, item.getName()));
            }
        } else {
            results.add(new File(componentDir, deployItem.getName()));
        }
        return results;
    }
    
    /** @return the file-system-safe identity name, used as the component's directory name */
    public String getProperDirName() throws CartridgeDeploymentException {
        String name = getIdentity().getFileSystemSafeName();
        // An empty file-system-safe name would give no usable directory, so it is rejected with
        // CartridgeDeploymentException.
        if (name.length() == 0) {
            throw new CartridgeDeploymentException("No name availabe to produce a proper component directory.");
        }
        return name;
    }

    /**
     * Names are compared as File objects, so the comparison follows File equality on this platform
     * rather than plain string equality. Returns the first match, or null when none matches.
     */
    public Item findItemByName(String name) {
        for (Item item : items) {
            File itemFile = new File(item.getName());
            File nameFile = new File(name);

            if (itemFile.equals(nameFile)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Writes a readable dump of the component and its items to the stream; any exception is logged
     * and its stack trace is written into the same stream, and a final blank line is printed
     * either way.
     */
    public void diagnosticSnapshot(PrintStream os, String indent) {
        try {
            os.print(indent);
            os.print("Component: ");
            os.print(identity.getFullyQualifiedName());
            os.print("\n\n");

            identity.diagnosticSnapshot(os, indent);
            os.print(indent);
            os.print("Component Type: "); os.print(type); os.print("\n");
            os.print(indent);
            os.print("Domain: "); os.print(mDomain); os.print("\n");
            os.print(indent);
            os.print("Federate deployment: "); os.print(mFederateDeployType);
            os.print(indent);
            os.print("Deployment Item Name: "); os.print(deploymentItemName); os.print("\n");

            os.print(indent); os.print("Deployment Item:\n");
            // getDeploymentItem may resolve the item by name here, and it may throw; the catch
            // below handles that case.
            if (getDeploymentItem() != null) {
                getDeploymentItem().diagnosticSnapshot(os, indent + "    ");
            }

            os.print(indent); os.print("Item List:\n");
            for (Item item : items) {
                item.diagnosticSnapshot(os, indent + "    ");
            }
        } catch (Exception e) {
            CAT.debug("Exception generating diagnosticSnapshot", e);
            os.print("Exception generating diagnosticSnapshot: " + e + "\n");
            os.print(CartridgeUtil.getStackTrace(e));
            os.print("\n\n");
        }
        os.print("\n");
    }

    public boolean isDeployed() {
		return isDeployed;
	}

	public void setDeployed(boolean isDeployed) {
		this.isDeployed = isDeployed;
	}
	
	public String getDomainName() {
        return mDomain;
    }
	
	public void setDomainName(String domain) {
	    mDomain = domain;
    }
	
	Object getAttributes() {
		return attributes;
	}

	/**
	 * Used as the property setter for an untyped attribute map: null resets it to empty, and any
	 * type other than a Map is logged and also reset to empty.
	 */
	@SuppressWarnings("unchecked")
    void setAttributes(Object attrs) {
	    if (attrs == null) {
	        attributes = new HashMap<String, ArrayList<String>>(4);
	    } else if (attrs instanceof Map) {
	        // As soon as an entry holds an ArrayList the whole incoming map is copied in as the
	        // attribute map and the loop stops; entries holding plain strings are stored one by
	        // one as single-valued attributes through setAttribute.
	        for (Entry entry : ((Map<String, String>) attrs).entrySet()) {
	            if (entry.getValue() instanceof ArrayList) {
	                attributes = new HashMap<String, ArrayList<String>>((Map<String, ArrayList<String>>) attrs);
	                break;
	            } else {
		            setAttribute((String) entry.getKey(), (String) entry.getValue());
	            }
	        }
	    } else {
	        CAT.errorUnexpected("Unexpected attributes type: " + attrs);
	        attributes = new HashMap<String, ArrayList<String>>(4);
	    }
	}

    /** Not final, a deserializer is allowed to modify the identity reference */
    @FindbugsSuppressWarnings( 
        value = "UPM_UNCALLED_PRIVATE_METHOD", 
        justification = "Used by hibernate or Jibx")
    private void setIdentity(Identity id) throws IllegalArgumentException {
        // Private and called by the JiBX content unmarshaller after it reads the identity element.
        identity = id;
    }

    /* ************************************************************************ */

    /*-----> AUTO-GENERATED JIBX VALUES BEGIN HERE <-----*/

    /** Returns the given instance, or a new Component if none is given */
    public static Component JiBX_cartridge_jibx_newinstance_1_0(Component value, UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        // Gives the JiBX runtime the object to fill; a new Component starts with a null identity
        // and an empty items list.
        return (value == null) ? new Component() : value;
    }

    /** Decode from XML according to JiBX rules */
    public static Component JiBX_cartridge_jibx_unmarshalAttr_1_0(Component value, UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        try {
            String s;
            ctx.pushTrackedObject(value);
            // "type" is read with no default value, unlike the other attributes here, which all
            // default to null when absent.
            value.type = ctx.attributeText(null, "type");
            value.mDomain = ctx.attributeText(null, "domain", null);
            value.deployType = ctx.attributeText(null, "deploy-type", null);
            s = ctx.attributeText(null, "federateDeployType", null);
            // The federate deploy type is decoded only when the attribute is present, so a missing
            // value leaves the field null and the getter falls back to the default.
            value.mFederateDeployType = (s == null) ? null : EnumType.deserializeFederateDeployType(s);
            // Only the name is stored here; the matching item is looked up later by
            // getDeploymentItem, after the items have been read.
            value.deploymentItemName = ctx.attributeText(null, "deployment-item", null);
            ctx.popObject();
            return value;
        } catch (org.jibx.runtime.UnrecoverableException e) {
            throw new org.jibx.runtime.JiBXException("Error while unmarshalling " + ctx.buildPositionString(), e);
        }
    }

    /** Decode from XML according to JiBX rules */
    public static Component JiBX_cartridge_jibx_unmarshal_1_0(Component value, UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        try {
            boolean alt; 
            Identity val_IdentityItem = null; 
 
            ctx.pushObject(value); 
            val_IdentityItem = value.getIdentity(); 
            // The identity comes first in the content and is read by the unmarshaller registered
            // for Identity, which is given the current identity, possibly null, to fill or
            // replace.
            val_IdentityItem = (Identity)((IUnmarshallingContext)ctx).getUnmarshaller("com.raldaro.nitro.service.cartridge.api.Identity").unmarshal(val_IdentityItem, ctx); 
            value.setIdentity(val_IdentityItem); 
            // Checks whether the next content is an items list; if not, setItemsForJibx(null)
            // leaves an empty list.
            alt = com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxMungeAdapter.JiBX_cartridge_jibx_test_1_2(ctx); 
            if (alt) { 
                // parsing element per aMapping entry pMapping items 
                ArrayList val_ArrayList = null; 
 
                val_ArrayList = value.getItemsForJibx(); 
                val_ArrayList = com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxMungeAdapter.JiBX_cartridge_jibx_newinstance_1_0(val_ArrayList, ctx); 
                val_ArrayList = com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxMungeAdapter.JiBX_cartridge_jibx_unmarshal_1_2(val_ArrayList, ctx); 
                value.setItemsForJibx(val_ArrayList);
                val_ArrayList = null; 
            } else { 
                // set extension property to null 
                value.setItemsForJibx((ArrayList)null); 
            } 
            if (ctx.isAt(null, "attributes")) { 
                ArrayList val_ArrayList = null; 
 
                // parsing normal element property pMapping attributes 
                ctx.parsePastStartTag(null, "attributes"); 
 
                // The existing attributes are handed to the adapter's list step, and the result is
                // then applied through setAttributesForJibx, which appends to the current map.
                val_ArrayList = value.getAttributesForJibx(); 
                val_ArrayList = com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxMungeAdapter.JiBX_cartridge_jibx_newinstance_1_0(val_ArrayList, ctx); 
                val_ArrayList = com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxMungeAdapter.JiBX_cartridge_jibx_unmarshal_1_3(val_ArrayList, ctx); 
                value.setAttributesForJibx(val_ArrayList);
                val_ArrayList = null;
                ctx.parsePastCurrentEndTag(null, "attributes"); 
            } else { 
                // set extension property to null 
                value.setAttributesForJibx((ArrayList)null); 
            } 
            ctx.popObject(); 
            // Runs after the object is popped, so the items list is guaranteed non-null even if
            // the earlier steps left it unset.
            value.jibxPostset();
            return value; 
        } catch (IllegalArgumentException e) { 
            throw new org.jibx.runtime.JiBXException("Error while unmarshalling " + ctx.buildPositionString(), e); 
        } 
    } 

    /** From IUnmarshallable interface, performs jibx unmarshalling */
    @Override
    public void unmarshal(IUnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        // Delegates to the unmarshaller registered under this class's mapping name, the same name
        // that JiBX_getName returns.
        IUnmarshaller thisJiBXMunge = ctx.getUnmarshaller("com.raldaro.nitro.service.cartridge.api.Component");
        thisJiBXMunge.unmarshal(this, ctx);
    }

    /** From IMarshallable interface, returns the global class JiBX mapping name */
    @Override
    public String JiBX_getName() { return "com.raldaro.nitro.service.cartridge.api.Component"; }

    /** Encode to XML according to JiBX rules */
    public static void JiBX_cartridge_jibx_marshalAttr_1_0(Component obj, MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        ctx.pushObject(obj);
        // "type" is always written, as the unmarshaller requires it; each optional attribute below
        // is written only when its field is non-null.
        ctx = ctx.attribute(0, "type", obj.type);
        if (obj.mDomain != null) {
            ctx = ctx.attribute(0, "domain", obj.mDomain);
        }
        if (obj.deployType != null) {
            ctx = ctx.attribute(0, "deploy-type", obj.deployType);
        }
        if (obj.mFederateDeployType != null) {
            ctx = ctx.attribute(0, "federateDeployType", EnumType.serializeEnum(obj.mFederateDeployType));
        }
        if (obj.deploymentItemName != null) {
            ctx = ctx.attribute(0, "deployment-item", obj.deploymentItemName);
        }
        ctx.popObject();
    }

    /** Encode to XML according to JiBX rules */
    public static void JiBX_cartridge_jibx_marshal_1_0(Component obj, MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        ctx.pushObject(obj);
        Identity val_Identity = null;
        val_Identity = obj.getIdentity();
        ((IMarshallingContext)ctx).getMarshaller("com.raldaro.nitro.service.cartridge.api.Identity").marshal(val_Identity, ctx);
        // Items are written directly after the identity with no wrapper element, matching the
        // order the unmarshaller expects.
        if (obj.getItemsForJibx() != null) {
            // marshal element list aMapping.name pMapping.items
            ArrayList list = obj.getItemsForJibx();
            {
                com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxMungeAdapter.JiBX_cartridge_jibx_marshal_1_3(list, ctx);
            }
        }
        if (obj.getAttributesForJibx() != null) {
            // marshal element with name pMapping.name
            // marshal element aMapping.name pMapping.attributes
            ArrayList val_ArrayList = obj.getAttributesForJibx();
            {
                // Attributes are wrapped in an "attributes" element, which the unmarshaller checks
                // for with isAt before reading them.
                ctx.startTag(0,"attributes");
                com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxMungeAdapter.JiBX_cartridge_jibx_marshal_1_4(val_ArrayList, ctx);
                ctx.endTag(0,"attributes");
            }
        }
        ctx.popObject();
    }

    /** From IMarshallable interface, performs jibx marshalling */
    @Override
    public void marshal(IMarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        // Looks up the marshaller registered under this class's mapping name and has it write this
        // object.
        IMarshaller thisJiBXMunge = ctx.getMarshaller("com.raldaro.nitro.service.cartridge.api.Component");
        thisJiBXMunge.marshal(this, ctx);
    }
}
