package com.raldaro.nitro.service.cartridge.api;

import com.raldaro.nitro.service.sl.interfaces.cartridge.DependencySL;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Defines a single cartridge dependency. Cartridge dependencies may be cartridge
 * level dependencies or component level dependencies
 */
public class Dependency extends Relationship implements DependencySL, IUnmarshallable, IMarshallable {
	private static final long serialVersionUID = -2043283363200767171L;	// Declare which version of the class this is
	
	public static final String JiBX_bindingList = 
"|com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxFactory|";
	
	/**
	 * Construct a <code>Dependency</code> instance. Default constructor for JiBX seeding
	 */
	protected Dependency() {
		super();
	}
	
    public Dependency(final String name, final String version, final DependencyMatchType match) {
        super(name, version, match);
    }
	
    /**
     * Convenience constructor using VersionName instead of String version  .
     * 
     * @param name Name to be compared to.
     * @param version version of the interested cartridge
     * @param match Match type for relationship.
     */
    public Dependency(final String  name, final VersionName version, final DependencyMatchType match) {
        super(name, version, match);
    }
	
public static Dependency JiBX_cartridge_jibx_newinstance_2_0(Dependency instance, UnmarshallingContext ctx) throws JiBXException {
if (instance == null)
instance = new Dependency();
return instance;
}

public static Dependency JiBX_cartridge_jibx_unmarshalAttr_2_0(Dependency instance, UnmarshallingContext ctx) throws JiBXException {
ctx.pushTrackedObject(instance);
instance.name = ctx.attributeText(null, "name");
// Name, version and match are read without defaults, unlike the optional attributes of Component.
instance.version = ctx.attributeText(null, "version");
String tmpType = ctx.attributeText(null, "match");
// valueOf needs the exact constant name, so only upper-case text such as "EXACT" is accepted;
// lower-case text such as "exact" throws IllegalArgumentException.
instance.match = tmpType == null ? null : com.raldaro.nitro.service.cartridge.api.DependencyMatchType.valueOf(tmpType);
ctx.popObject();
return instance;
}

public void unmarshal(IUnmarshallingContext ctx) throws JiBXException { ctx.getUnmarshaller("com.raldaro.nitro.service.cartridge.api.Dependency").unmarshal(this, ctx); }

public String JiBX_getName() { return "com.raldaro.nitro.service.cartridge.api.Dependency"; }

public static void JiBX_cartridge_jibx_marshalAttr_2_0(Dependency instance, MarshallingContext ctx) throws JiBXException {
ctx.pushObject(instance);
ctx.attribute(0, "name", instance.name);
ctx.attribute(0, "version", instance.version);
// Writes the constant name, which valueOf in the unmarshaller reads back; a null match throws
// NullPointerException here.
ctx.attribute(0, "match", instance.match.toString());
ctx.popObject();
}

public void marshal(IMarshallingContext ctx) throws JiBXException { ctx.getMarshaller("com.raldaro.nitro.service.cartridge.api.Dependency").marshal(this, ctx); }

}
