package com.raldaro.nitro.service.cartridge.api.ext;

import com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxMungeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/** Defines the expected file format.
 */
public final class Adapter implements IUnmarshallable, IMarshallable
{
    /** The adapter type for this adapter. */
    private String mType;
    /** The list of CDT bindings contained within the adapter. */
    private ArrayList<Binding> mBindings;
    /** The JiBX binding factories for this adapter. */
    public static final String JiBX_bindingList = "|com.raldaro.nitro.service.cartridge.api.ext.JiBX_cdt_configFactory|com.raldaro.nitro.service.cartridge.api.ext.JiBX_adapter_extension_configFactory|";

    /** Constructor.  Initializes internal member variables. */
    public Adapter()
    {
        // The list exists from construction, so getBindings and addBinding never see null.
        this.mBindings = new ArrayList<Binding>();
    }

    /**
     * Constructor.  Accepts the adapter type and sets up internal
     * properties.
     *
     * @param type The adapter type.
     */
    public Adapter(String type)
    {
        this();

        this.mType = type;
    }

    public String getType()
    {
        return mType;
    }

    /**
     * Returns the live internal list, not a copy. Changes made through it affect what is
     * marshalled.
     */
    public List<Binding> getBindings()
    {
        return this.mBindings;
    }

    public void addBinding(Binding binding)
    {
        this.mBindings.add(binding);
    }

    // The following code provides specific JiBX marshalling support.

    /** JiBX record creation code.
     *
     * @param obj - The object to populate with data.
     * @param ictx - The context for data binding.
     * @return              The initialized object.
     *
     * @exception JiBXException Thrown on any data binding error.
     */
    public static Adapter JiBX_cdt_config_newinstance_1_0(Adapter obj,
            UnmarshallingContext ictx) throws JiBXException {
            if (obj == null) {
                obj = new Adapter();
            }
            return obj;
        }

    /** JiBX Attribute unmarshalling property code.
     *
     * @param obj - The object to populate with data.
     * @param ictx - The context for data binding.
     * @return              The initialized object.
     *
     * @exception JiBXException Thrown on any data binding error.
     */
    public static Adapter JiBX_cdt_config_unmarshalAttr_1_0(Adapter obj,
            UnmarshallingContext ictx) throws JiBXException {
            ictx.pushTrackedObject(obj);
            // No default value is given, so a missing type attribute makes attributeText throw.
            obj.mType = ictx.attributeText(null, "type");
            ictx.popObject();
            return obj;
        }

    /** JiBX unmarshalling adapter code.
     *
     * @param obj - The object to populate with data.
     * @param ictx - The context for data binding.
     * @return              The initialized object.
     *
     * @exception JiBXException Thrown on any data binding error.
     */
    public static Adapter JiBX_cdt_config_unmarshal_1_0(Adapter obj,
            UnmarshallingContext ictx) throws JiBXException {
            ictx.pushObject(obj);
            // The cdt-bindings wrapper is required. Its Binding children are read into the
            // existing list, so bindings already present in this object are kept and new ones
            // appended.
            ictx.parsePastStartTag(null, "cdt-bindings");
                // Reassigning mBindings matches the returned list. newinstance returns the same
                // list when it is non-null.
                obj.mBindings = JiBX_cartridge_jibxMungeAdapter.JiBX_cdt_config_unmarshal_1_4(JiBX_cartridge_jibxMungeAdapter.JiBX_cartridge_jibx_newinstance_1_0(obj.mBindings, ictx), ictx);
            ictx.parsePastCurrentEndTag(null, "cdt-bindings");
    
    
            ictx.popObject();
            return obj;
        }

    /** Unmarshalling interface code.
     *
     * @param ictx The context for data binding.
     *
     * @exception JiBXException Thrown on any data binding error.
     */
    public void unmarshal(IUnmarshallingContext ictx) throws JiBXException {
            ictx.getUnmarshaller("com.raldaro.nitro.service.cartridge.api.ext.Adapter").unmarshal(this, ictx);
        }

    /**
     * Returns the binding name.
     *
     * @return The binding name.
     */    
    public String JiBX_getName() {
            return "com.raldaro.nitro.service.cartridge.api.ext.Adapter";
        }

    /** JiBX Attribute marshalling property code.
     *
     * @param obj - The object to write.
     * @param ictx - The context for data binding.
     *
     * @exception JiBXException Thrown on any data binding error.
     */
    public static void JiBX_cdt_config_marshalAttr_1_0(Adapter obj,
            MarshallingContext ictx) throws JiBXException {
            ictx.pushObject(obj);
            // Writes mType as the type attribute, which the unmarshal side expects to find.
            ictx.attribute(0, "type", obj.mType);
            ictx.popObject();
        }

    /** JiBX marshalling adapter code.
     *
     * @param obj - The object to write.
     * @param ictx - The context for data binding.
     *
     * @exception JiBXException Thrown on any data binding error.
     */
    public static void JiBX_cdt_config_marshal_1_0(Adapter obj,
            MarshallingContext ictx) throws JiBXException {
            ictx.pushObject(obj);
            // Opens the cdt-bindings wrapper. An empty list still writes the element, just without
            // children.
            MarshallingContext ictxTmp_1 = ictx.startTag(0, "cdt-bindings");
                    JiBX_cartridge_jibxMungeAdapter.JiBX_cdt_config_marshal_1_4(obj.mBindings, ictx);
            ictxTmp_1.endTag(0, "cdt-bindings");
            ictx.popObject();
        }

    /** JiBX marshalling interface code.
     *
     * @param ictx The context for data binding.
     *
     * @exception JiBXException Thrown on any data binding error.
     */
    public void marshal(IMarshallingContext ictx) throws JiBXException {
            ictx.getMarshaller("com.raldaro.nitro.service.cartridge.api.ext.Adapter").marshal(this, ictx);
        }

	public static Adapter JiBX_adapter_extension_config_unmarshal_1_0(Adapter obj,
            UnmarshallingContext ictx) throws JiBXException {
        // Alternative layout: the same binding list under an ext-bindings wrapper instead of
        // cdt-bindings.
        ictx.pushObject(obj);
        ictx.parsePastStartTag(null, "ext-bindings");
        obj.mBindings = JiBX_cartridge_jibxMungeAdapter.JiBX_cdt_config_unmarshal_1_4(JiBX_cartridge_jibxMungeAdapter.JiBX_cartridge_jibx_newinstance_1_0(obj.mBindings, ictx), ictx);
        ictx.parsePastCurrentEndTag(null, "ext-bindings");
        ictx.popObject();
        return obj;
	}

	public static void JiBX_adapter_extension_config_marshal_1_0(Adapter obj,
            MarshallingContext ictx) throws JiBXException {
        ictx.pushObject(obj);
        // Must stay symmetric with the ext-bindings unmarshal above so files written here read
        // back.
        MarshallingContext ictxTmp_1 = ictx.startTag(0, "ext-bindings");
        JiBX_cartridge_jibxMungeAdapter.JiBX_cdt_config_marshal_1_4(obj.mBindings, ictx);
        ictxTmp_1.endTag(0, "ext-bindings");
        ictx.popObject();
    }
}
