package com.raldaro.nitro.service.cartridge.api;

import com.raldaro.nitro.service.cartridge.api.ext.Binding;
import com.raldaro.nitro.service.cartridge.api.installer.InstallerInfo;

import java.util.ArrayList;

import org.jibx.runtime.IAbstractMarshaller;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/** JiBX marshal/unmarshal adapter class.
  */
public abstract class JiBX_cartridge_jibxMungeAdapter {

    /**
     * Test if more occurrences of Relationship are present.
     * @param ictx unmarshalling context
     * @return <code>true</code> if more found, <code>false</code> if not
     * @exception JiBXException on unmarshalling error
     */
	public static boolean JiBX_cartridge_jibx_test_1_0(UnmarshallingContext ictx)
            throws JiBXException {
        // access the unmarshaller for the collection item class
        IUnmarshaller iuFactory1 =
            ((IUnmarshallingContext)ictx).getUnmarshaller("com.raldaro.nitro.service.cartridge.api.Relationship");
        return iuFactory1.isPresent(ictx);
    }

	/**
	 * Returns the caller's list when one is given, so parsed items are appended to it, and creates
	 * an empty ArrayList only when obj is null.
	 */
	public static ArrayList JiBX_cartridge_jibx_newinstance_1_0(ArrayList obj,
            UnmarshallingContext ictx) throws JiBXException {
        if (obj == null) {
            obj = new ArrayList();
        }
        return obj;
    }

	public static ArrayList JiBX_cartridge_jibx_unmarshal_1_0(ArrayList obj,
            UnmarshallingContext ictx) throws JiBXException {
        // Unmarshals Relationship elements into obj for as long as the next element is one. obj
        // must not be null; callers pass it through the matching newinstance method first. No
        // matching elements leaves obj unchanged.
        ictx.pushTrackedObject(obj);
        // The test runs before each item, so parsing stops at the first element that is not a
        // Relationship. Elements after it are left for the caller.
        while (JiBX_cartridge_jibx_test_1_0(ictx)) {
            // access the unmarshaller for the collection item class
            IUnmarshaller iu =
                ((IUnmarshallingContext)ictx).getUnmarshaller("com.raldaro.nitro.service.cartridge.api.Relationship");
            // Passing null lets the item unmarshaller create a new instance for each element.
            Relationship item = (Relationship)iu.unmarshal(null, ictx);
            obj.add(item);
        }
        // Balances the push above. If an item fails and throws, this pop is skipped and the
        // context stack stays unbalanced.
        ictx.popObject();
        return obj;
    }

    /**
     * Test if more occurrences of Component are present.
     * @param ictx unmarshalling context
     * @return <code>true</code> if more found, <code>false</code> if not
     * @exception JiBXException on unmarshalling error
     */
	public static boolean JiBX_cartridge_jibx_test_1_1(UnmarshallingContext ictx)
            throws JiBXException {
        // access the unmarshaller for the collection item class
        IUnmarshaller iuFactory1 =
            ((IUnmarshallingContext)ictx).getUnmarshaller("com.raldaro.nitro.service.cartridge.api.Component");
        return iuFactory1.isPresent(ictx);
    }

    /**
     * Unmarshal object occurrences in to the indicated collection.
     * @param obj unmarshalled object
     * @param ictx unmarshalling context
     * @return object
     * @exception JiBXException on unmarshalling error
     */
	public static ArrayList JiBX_cartridge_jibx_unmarshal_1_1(ArrayList obj,
            UnmarshallingContext ictx) throws JiBXException {
        // Same contract as the Relationship loop, but for Component elements. obj must be
        // non-null, and existing contents are kept.
        ictx.pushTrackedObject(obj);
        while (JiBX_cartridge_jibx_test_1_1(ictx)) {
            // access the unmarshaller for the collection item class
            IUnmarshaller iu =
                ((IUnmarshallingContext)ictx).getUnmarshaller("com.raldaro.nitro.service.cartridge.api.Component");
            Component item = (Component)iu.unmarshal(null, ictx);
            obj.add(item);
        }
        ictx.popObject();
        return obj;
    }

    /**
     * Marshal object occurrences in the indicated collection.
     * @param obj object marshalled
     * @param ictx marshalling context
     * @exception JiBXException on marshalling error
     */
	public static void JiBX_cartridge_jibx_marshal_1_1(ArrayList obj,
            MarshallingContext ictx) throws JiBXException {
        // Each element must be a Relationship; any other type throws ClassCastException at the
        // cast below. Items are written in list order.
        ictx.pushObject(obj);
        // i starts at -1 and is pre-incremented, so it visits 0 to size-1. For example, with e = 3
        // it visits i = 0, 1 and 2. The size is read once, so elements added during the loop are
        // not written. An empty list writes nothing.
        for (int i = -1, e = obj.size(); ++i - e < 0;) {
            // access the marshaller for the collection item class
            Relationship item = (Relationship)obj.get(i);
            // The marshaller is looked up on every pass. baseMarshal writes the item's content
            // through the Relationship marshaller.
            IAbstractMarshaller im = (IAbstractMarshaller)ictx.getMarshaller(
                "com.raldaro.nitro.service.cartridge.api.Relationship");
            im.baseMarshal(item, ictx);
        }
        ictx.popObject();
    }

    /**
     * Marshal object occurrences in the indicated collection.
     * @param obj object marshalled
     * @param ictx marshalling context
     * @exception JiBXException on marshalling error
     */
	public static void JiBX_cartridge_jibx_marshal_1_2(ArrayList obj,
            MarshallingContext ictx) throws JiBXException {
        // Same index loop as above. Each element must be a Component and is written with the full
        // Component marshaller.
        ictx.pushObject(obj);
        for (int i = -1, e = obj.size(); ++i - e < 0;) {
            // access the marshaller for the collection item class
            Component item = (Component)obj.get(i);
            ictx.getMarshaller("com.raldaro.nitro.service.cartridge.api.Component").marshal(item, ictx);
        }
        ictx.popObject();
    }

    /**
     * Test if more occurrences of Item are present.
     * @param ictx unmarshalling context
     * @return <code>true</code> if more found, <code>false</code> if not
     * @exception JiBXException on unmarshalling error
     */
	public static boolean JiBX_cartridge_jibx_test_1_2(UnmarshallingContext ictx)
            throws JiBXException {
        // access the unmarshaller for the collection item class
        IUnmarshaller iuFactory1 =
            ((IUnmarshallingContext)ictx).getUnmarshaller("com.raldaro.nitro.service.cartridge.api.Item");
        return iuFactory1.isPresent(ictx);
    }

    /**
     * Unmarshal object occurrences in to the indicated collection.
     * @param obj unmarshalled object
     * @param ictx unmarshalling context
     * @return object
     * @exception JiBXException on unmarshalling error
     */
	public static ArrayList JiBX_cartridge_jibx_unmarshal_1_2(ArrayList obj,
            UnmarshallingContext ictx) throws JiBXException {
        // Collects consecutive Item elements into obj, keeping any existing entries.
        ictx.pushTrackedObject(obj);
        while (JiBX_cartridge_jibx_test_1_2(ictx)) {
            // access the unmarshaller for the collection item class
            IUnmarshaller iu =
                ((IUnmarshallingContext)ictx).getUnmarshaller("com.raldaro.nitro.service.cartridge.api.Item");
            Item item = (Item)iu.unmarshal(null, ictx);
            obj.add(item);
        }
        ictx.popObject();
        return obj;
    }

    /**
     * Unmarshal object occurrences in to the indicated collection.
     * @param obj unmarshalled object
     * @param ictx unmarshalling context
     * @return object
     * @exception JiBXException on unmarshalling error
     */
	public static ArrayList JiBX_cartridge_jibx_unmarshal_1_3(ArrayList obj,
            UnmarshallingContext ictx) throws JiBXException {
        // Same loop for Attribute, with the presence test inline instead of in a separate test
        // method.
        ictx.pushTrackedObject(obj);
        while (((IUnmarshallingContext)ictx).getUnmarshaller("com.raldaro.nitro.service.cartridge.api.Attribute").isPresent(ictx)) {
            // access the unmarshaller for the collection item class
            IUnmarshaller iu =
                ((IUnmarshallingContext)ictx).getUnmarshaller("com.raldaro.nitro.service.cartridge.api.Attribute");
            Attribute item = (Attribute)iu.unmarshal(null, ictx);
            obj.add(item);
        }
        ictx.popObject();
        return obj;
    }

    /**
     * Marshal object occurrences in the indicated collection.
     * @param obj object marshalled
     * @param ictx marshalling context
     * @exception JiBXException on marshalling error
     */
	public static void JiBX_cartridge_jibx_marshal_1_3(ArrayList obj,
            MarshallingContext ictx) throws JiBXException {
        // Elements must be Item instances, written in index order with baseMarshal.
        ictx.pushObject(obj);
        for (int i = -1, e = obj.size(); ++i - e < 0;) {
            // access the marshaller for the collection item class
            Item item = (Item)obj.get(i);
            IAbstractMarshaller im = (IAbstractMarshaller)ictx.getMarshaller(
                "com.raldaro.nitro.service.cartridge.api.Item");
            im.baseMarshal(item, ictx);
        }
        ictx.popObject();
    }

    /**
     * Marshal object occurrences in the indicated collection.
     * @param obj object marshalled
     * @param ictx marshalling context
     * @exception JiBXException on marshalling error
     */
	public static void JiBX_cartridge_jibx_marshal_1_4(ArrayList obj,
            MarshallingContext ictx) throws JiBXException {
        // Elements must be Attribute instances. An empty list writes nothing.
        ictx.pushObject(obj);
        for (int i = -1, e = obj.size(); ++i - e < 0;) {
            // access the marshaller for the collection item class
            Attribute item = (Attribute)obj.get(i);
            ictx.getMarshaller("com.raldaro.nitro.service.cartridge.api.Attribute").marshal(item, ictx);
        }
        ictx.popObject();
    }

    /**
     * Unmarshal object occurrences in to the indicated collection.
     * @param obj unmarshalled object
     * @param ictx unmarshalling context
     * @return object
     * @exception JiBXException on unmarshalling error
     */
	public static ArrayList JiBX_cdt_config_unmarshal_1_4(ArrayList obj,
            UnmarshallingContext ictx) throws JiBXException {
        // Shared by both adapter formats (cdt-bindings and ext-bindings). It appends every
        // consecutive Binding element to obj.
        ictx.pushTrackedObject(obj);
        while (((IUnmarshallingContext)ictx).getUnmarshaller("com.raldaro.nitro.service.cartridge.api.ext.Binding").isPresent(ictx)) {
            // access the unmarshaller for the collection item class
            IUnmarshaller iu =
                ((IUnmarshallingContext)ictx).getUnmarshaller("com.raldaro.nitro.service.cartridge.api.ext.Binding");
            Binding item = (Binding)iu.unmarshal(null, ictx);
            obj.add(item);
        }
        ictx.popObject();
        return obj;
    }

    /**
     * Marshal object occurrences in the indicated collection.
     * @param obj object marshalled
     * @param ictx marshalling context
     * @exception JiBXException on marshalling error
     */
	public static void JiBX_cdt_config_marshal_1_4(ArrayList obj,
            MarshallingContext ictx) throws JiBXException {
        // Writes each Binding in list order. A non-Binding element throws ClassCastException.
        ictx.pushObject(obj);
        for (int i = -1, e = obj.size(); ++i - e < 0;) {
            // access the marshaller for the collection item class
            Binding item = (Binding)obj.get(i);
            ictx.getMarshaller("com.raldaro.nitro.service.cartridge.api.ext.Binding").marshal(item, ictx);
        }
        ictx.popObject();
    }

    /**
     * Unmarshal object occurrences in to the indicated collection.
     * @param obj unmarshalled object
     * @param ictx unmarshalling context
     * @return object
     * @exception JiBXException on unmarshalling error
     */
	public static ArrayList JiBX_installer_deployer_jibx_unmarshal_1_4(ArrayList obj,
            UnmarshallingContext ictx) throws JiBXException {
        // Collects consecutive InstallerInfo elements into obj, which must be non-null.
        ictx.pushTrackedObject(obj);
        while (((IUnmarshallingContext)ictx).getUnmarshaller("com.raldaro.nitro.service.cartridge.api.installer.InstallerInfo").isPresent(ictx)) {
            // access the unmarshaller for the collection item class
            IUnmarshaller iu =
                ((IUnmarshallingContext)ictx).getUnmarshaller("com.raldaro.nitro.service.cartridge.api.installer.InstallerInfo");
            InstallerInfo item = (InstallerInfo)iu.unmarshal(null, ictx);
            obj.add(item);
        }
        ictx.popObject();
        return obj;
    }

    /**
     * Marshal object occurrences in the indicated collection.
     * @param obj object marshalled
     * @param ictx marshalling context
     * @exception JiBXException on marshalling error
     */
	public static void JiBX_installer_deployer_jibx_marshal_1_4(ArrayList obj,
            MarshallingContext ictx) throws JiBXException {
        // Elements must be InstallerInfo instances, written in index order.
        ictx.pushObject(obj);
        for (int i = -1, e = obj.size(); ++i - e < 0;) {
            // access the marshaller for the collection item class
            InstallerInfo item = (InstallerInfo)obj.get(i);
            ictx.getMarshaller("com.raldaro.nitro.service.cartridge.api.installer.InstallerInfo").marshal(item, ictx);
        }
        ictx.popObject();
    }

	/**
	 * Collection is an interface and cannot be created here, so the caller must supply the
	 * collection. Null input always throws.
	 */
	public static java.util.Collection JiBX_installer_deployer_jibx_newinstance_1_4(java.util.Collection obj,
            UnmarshallingContext ictx) throws JiBXException {
        if (obj == null) {
            throw new JiBXException("Cannot create instance of interface or abstract class java.util.Collection");
        }
        return obj;
    }

	public static java.util.Collection JiBX_installer_deployer_jibx_unmarshal_1_5(java.util.Collection obj,
            UnmarshallingContext ictx) throws JiBXException {
        // Uses only Collection.add, so it works with any caller-supplied collection type. Ordering
        // and duplicates follow that collection's own rules.
        ictx.pushTrackedObject(obj);
        while (((IUnmarshallingContext)ictx).getUnmarshaller("com.raldaro.nitro.service.cartridge.api.installer.InstallerInfo$AgentTypeInfo").isPresent(ictx)) {
            // access the unmarshaller for the collection item class
            IUnmarshaller iu =
                ((IUnmarshallingContext)ictx).getUnmarshaller("com.raldaro.nitro.service.cartridge.api.installer.InstallerInfo$AgentTypeInfo");
            InstallerInfo.AgentTypeInfo item = (InstallerInfo.AgentTypeInfo)iu.unmarshal(null, ictx);
            obj.add(item);
        }
        ictx.popObject();
        return obj;
    }

	/**
	 * Uses an iterator rather than an index because a plain Collection has no get(int). The order
	 * follows the collection's iterator.
	 */
	public static void JiBX_installer_deployer_jibx_marshal_1_5(java.util.Collection obj,
            MarshallingContext ictx) throws JiBXException {
        ictx.pushObject(obj);
        for (java.util.Iterator i = obj.iterator(); i.hasNext();) {
            // access the marshaller for the collection item class
            InstallerInfo.AgentTypeInfo item = (InstallerInfo.AgentTypeInfo)i.next();
            ictx.getMarshaller("com.raldaro.nitro.service.cartridge.api.installer.InstallerInfo$AgentTypeInfo").marshal(item, ictx);
        }
        ictx.popObject();
    }
}
