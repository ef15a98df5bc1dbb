/*
 * Models one script annotation (an optional name, an optional value and a set of attributes looked
 * up by name) and binds it to XML through JiBX. As an IUnmarshallable and IMarshallable it can be
 * read and written on its own: unmarshal and marshal fetch the handler registered under the index
 * that JiBX_getIndex reports. The numbered methods read and write the name attribute and the
 * content, value first and then attributes.
 */
package com.raldaro.nitro.service.scripting.named;

import com.raldaro.nitro.service.cartridge.api.JiBX_MungeAdapter;
import com.raldaro.nitro.service.sl.interfaces.scripting.named.ScriptAnnotation;
import com.raldaro.nitro.service.sl.interfaces.scripting.named.ScriptAttribute;

import java.util.HashSet;
import java.util.Set;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class ScriptAnnotationImpl implements ScriptAnnotation, IUnmarshallable,IMarshallable {

	public ScriptAnnotationImpl() {
		super();
	}

	/* (non-Javadoc)
	 * @see com.raldaro.nitro.service.sl.interfaces.scripting.named.ScriptAnnotation#getAttribute(java.lang.String)
	 */
	public ScriptAttribute getAttribute(String name) {
		return findAttribute (name);
	}

	/* (non-Javadoc)
	 * @see com.raldaro.nitro.service.sl.interfaces.scripting.named.ScriptAnnotation#getAttributes()
	 */
	public ScriptAttribute[] getAttributes() {
		// Returns a new array in HashSet order; it is empty when there are no attributes.
		return mAttributes.toArray(new ScriptAttribute[0]);
	}

	/* (non-Javadoc)
	 * @see com.raldaro.nitro.service.sl.interfaces.scripting.named.ScriptAnnotation#getName()
	 */
	public String getName() {
		return mName;
	}

	/* (non-Javadoc)
	 * @see com.raldaro.nitro.service.sl.interfaces.scripting.named.ScriptAnnotation#getValue()
	 */
	public String getValue() {
		return mValue;
	}
	
	/* (non-Javadoc)
	 * @see com.raldaro.nitro.service.sl.interfaces.scripting.named.ScriptAnnotation#setName(java.lang.String)
	 */
	public void setName(String name) {
		mName = name;
	}

	/* (non-Javadoc)
	 * @see com.raldaro.nitro.service.sl.interfaces.scripting.named.ScriptAnnotation#setValue(java.lang.String)
	 */
	public void setValue(String value) {
		this.mValue = value;
	}
/* (non-Javadoc)
	 * @see com.raldaro.nitro.service.sl.interfaces.scripting.named.ScriptAnnotation#isAttributePresent(java.lang.String)
	 */
	public boolean isAttributePresent(String name) {
		return null != findAttribute (name);
	}
	/* (non-Javadoc)
	 * @see com.raldaro.nitro.service.sl.interfaces.scripting.named.ScriptAnnotation#getAttributeValue(java.lang.String)
	 */
	public String getAttributeValue(String name) {
		ScriptAttribute attribute = findAttribute (name);
		if (null != attribute) return attribute.getValue ();
		return null;
	}
	/**
	 * Linear scan returning the first attribute with an equal name; which of several same-named
	 * attributes wins depends on HashSet order.
	 */
	private ScriptAttributeImpl findAttribute (String name) {
		for (ScriptAttributeImpl attribute : mAttributes) {
			if (attribute.getName ().equals (name)) return attribute;
		}
		return null;
	}
	private String mName;
	private String mValue;
	/**
	 * Starts empty, so getAttributes and the lookups work before any unmarshalling.
	 */
	private Set <ScriptAttributeImpl> mAttributes  =new HashSet<ScriptAttributeImpl>(4);
	public final static String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";
public static ScriptAnnotationImpl JiBX_MonitoringPolicies_newinstance_1_0(UnmarshallingContext ctx) throws JiBXException {
    return new ScriptAnnotationImpl();
}
public final ScriptAnnotationImpl JiBX_MonitoringPolicies_unmarshalAttr_1_0(UnmarshallingContext ctx) throws JiBXException {
    ctx.pushTrackedObject(this);
    // The name is optional: an absent attribute sets mName to null rather than keeping an earlier
    // value.
    mName = ctx.attributeText(null, "name", null);
    ctx.popObject();;
    return this;
}
public final ScriptAnnotationImpl JiBX_MonitoringPolicies_unmarshal_1_0(UnmarshallingContext ctx) throws JiBXException {
    Set attributes;

    ctx.pushObject(this);
    // The value is optional on input; if its element is missing, mValue keeps its earlier value.
    if (((IUnmarshallingContext)ctx).isAt(null, "value")) {
        ctx.parsePastStartTag(null, "value");
        mValue = ctx.parseContentText();
        ctx.parsePastCurrentEndTag(null, "value");
    }
    // Attributes follow the value; the existing set is filled, and a new one is created first only
    // when the field is null.
    attributes = mAttributes;
    if (attributes == null) {
        attributes = JiBX_MungeAdapter.JiBX_MonitoringPolicies_newinstance_1_35(ctx);
    }
    mAttributes = JiBX_MungeAdapter.JiBX_MonitoringPolicies_unmarshal_1_36(attributes, ctx);
    ctx.popObject();;
    return this;
}
public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
    // Delegates to the unmarshaller registered under 141, the same index that JiBX_getIndex
    // returns and marshal uses, passing this as the object to fill.
    ctx.getUnmarshaller(141).unmarshal(this, ctx);
}
public final void JiBX_MonitoringPolicies_marshalAttr_1_0(MarshallingContext ctx) throws JiBXException {
    ctx.pushObject(this);
    // A null name leaves the attribute out, and it reads back as null.
    if (mName != null) {
        ctx.attribute(0, "name", mName);
    }
    ctx.popObject();;
}
public final void JiBX_MonitoringPolicies_marshal_1_0(MarshallingContext ctx) throws JiBXException {
    ctx.pushObject(this);
    // The value element is always written, so a null value reads back as an empty string, not
    // null.
    ctx.startTag(0, "value");
    if (mValue != null) {
        try { ctx.writeCData(mValue); } catch (java.io.IOException e) { throw new org.jibx.runtime.JiBXException("Error writing text content", e); }
    }
    ctx.endTag(0, "value");
    JiBX_MungeAdapter.JiBX_MonitoringPolicies_marshal_1_38(mAttributes, ctx);
    ctx.popObject();;
}
public void marshal(IMarshallingContext ctx) throws JiBXException {
    ctx.getMarshaller(141, "com.raldaro.nitro.service.scripting.named.ScriptAnnotationImpl").marshal(this, ctx);
}
/**
 * Returns the same index that marshal and unmarshal use to find their handler.
 */
public int JiBX_getIndex() {
    return 141;
}
}
