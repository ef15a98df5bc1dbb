/*
 * Dependency is a Relationship that carries a name, a version string and a match type, and reads
 * and writes all three as XML attributes through JiBX. Unmarshalling fills the fields on an empty
 * instance made by the no-argument factory, and marshalling writes the same three attributes back.
 * Both entry points hand off to the binding's marshaller or unmarshaller at index 2, the value
 * JiBX_getIndex reports.
 */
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
 * External dependencies of a cartridge or external component
 */
public class Dependency extends Relationship implements DependencySL, IUnmarshallable, IMarshallable {

    /**
     * No parameter constructor for creating a dependency object.
     */
    protected Dependency() {

    }


    /**
     * Version is passed as plain text; storing and matching are left to Relationship.
     */
    public Dependency(String name, String version, DependencyMatchType match)
    {
        super(name, version, match);
    }


    /**
     * Same as the string form, but the version is given as a VersionName.
     */
    public Dependency(String name, VersionName versionName, DependencyMatchType match)
    {
        super(name, versionName, match);
    }

    /** JiBX generated binding definition */
    public static final String JiBX_bindingList =
            "|com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxFactory|";

    /** JiBX generated newinstance method */
    public static Dependency JiBX_cartridge_jibx_newinstance_2_0
            (UnmarshallingContext ctx)  throws JiBXException {
        // Returns an empty instance through the protected constructor; unmarshalAttr fills its
        // fields afterwards.
        return new Dependency();
    }

    /** JiBX generated unmarshalAttr method */
    public final Dependency JiBX_cartridge_jibx_unmarshalAttr_2_0
            (UnmarshallingContext ctx)  throws JiBXException {
        ctx.pushTrackedObject(this);

        this.name = ctx.attributeText
            (null, "name");
        this.version = ctx.attributeText
            (null, "version");
        // valueOf needs the exact constant name, such as "EXACT"; any other text, including a
        // lowercase form, throws IllegalArgumentException.
        this.match = DependencyMatchType.valueOf(ctx.attributeText
            (null, "match"));
        ctx.popObject();
        return this;
    }

    /** JiBX generated unmarshal method */
    @Override
    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
        // Index 2 must agree with marshal and JiBX_getIndex.
        ctx.getUnmarshaller(2).unmarshal(this, ctx);
    }

    /** JiBX generated marshalAttr method */
    public final void JiBX_cartridge_jibx_marshalAttr_2_0
            (MarshallingContext ctx)  throws JiBXException {
        ctx.pushObject(this);
        MarshallingContext chain = ctx.attribute(0, "name", this.name)
                .attribute(0, "version", this.version);
        // match must be non-null here; toString gives the constant name, which is the form valueOf
        // reads back.
        chain.attribute(0, "match", this.match.toString());
        ctx.popObject();
    }

    /** JiBX generated marshal method */
    @Override
    public void marshal(IMarshallingContext ctx) throws JiBXException {
        ctx.getMarshaller(2, "com.raldaro.nitro.service.cartridge.api.Dependency").marshal(this, ctx);
    }

    /** JiBX generated marshalling index method */
    @Override
    public int JiBX_getIndex() {
        return 2;
    }
}
