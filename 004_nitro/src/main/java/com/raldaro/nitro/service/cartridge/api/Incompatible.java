package com.raldaro.nitro.service.cartridge.api;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * <code>Incompatible</code> are used by Deployables to indicated adapter incompatibilities.
 * See <code>Relationship</code> for more details. Everything on the class is basically inherited, except
 * the implicit <code>DependencyMatchType</code> being <code>OLDER</code>.
 *
 */
public class Incompatible extends Relationship implements IUnmarshallable, IMarshallable {
 
    /**
     * Same as Relationship except that the two-argument constructor fixes the match type to OLDER.
     */
    public static final String JiBX_bindingList = "|com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxFactory|";

    /**
     * to satisfy JiBX
     */
    protected Incompatible() {
    }

    /**
     * Creates a satisfyable relationship with the name, version, and
     * DependencyMatchType.OLDER
     *
     * @param name the name of the relationship
     * @param version satisfying version of the relationship
     */
    public Incompatible(String name, String version) {
        super(name, version, DependencyMatchType.OLDER);
    }

    /**
     * Creates a satisfyable relationship with the name, version, and
     * DependencyMatchType
     *
     * @param name the name of the relationship
     * @param version satisfying version of the relationship
     * @param versionType satisfying match type
     */
    public Incompatible(String name, String version, DependencyMatchType versionType) {
        super(name, version, versionType);
    }

    /**
     * Creates a satisfyable relationship with the name, version name and
     * DependencyMatchType
     *
     * @param name the name of the relationship
     * @param versionName satisfying version of the relationship
     * @param versionType satisfying match type
     */
    public Incompatible(String name, VersionName versionName, DependencyMatchType versionType) {
        super(name, versionName, versionType);
    }

    /**
     * Builds an empty instance through the protected constructor. Fields are then filled by the
     * attribute unmarshaller, not by the public constructors.
     */
    public static Incompatible JiBX_cartridge_jibx_newinstance_2_0(UnmarshallingContext ctx) throws JiBXException
    {
        return new Incompatible();
    }

    public final Incompatible JiBX_cartridge_jibx_unmarshal_2_0(UnmarshallingContext ctx) throws JiBXException {
        // starting class marshaller(s)
        ctx.pushTrackedObject(this);
        // Reads attributes from a "relationship" element and then skips to its end tag, so any
        // child content is ignored.
        ctx.parseToStartTag(null, "relationship");
        JiBX_cartridge_jibx_unmarshalAttr_1_1(ctx);
        ctx.parsePastStartTag(null, "relationship");
        ctx.parsePastCurrentEndTag(null, "relationship");
        ctx.popObject();
        return this;
	}


    @Override
    public void unmarshal(IUnmarshallingContext ctx)
        throws JiBXException
    {
        // starting class marshaller
        ctx.getUnmarshaller(3).unmarshal(this, ctx);
	}

    public final void JiBX_cartridge_jibx_marshal_2_0(MarshallingContext ctx) throws JiBXException {
        // starting class marshaller(s)
        ctx.pushObject(this);
        // Writes an empty "relationship" element that carries attributes only.
        ctx.startTagAttributes(0, "relationship");
        JiBX_cartridge_jibx_marshalAttr_1_1(ctx);
        ctx.closeStartEmpty();
        ctx.popObject();
	}

    @Override
    public void marshal(IMarshallingContext ctx) throws JiBXException {
        // starting class marshaller
        ctx.getMarshaller(3, "com.raldaro.nitro.service.cartridge.api.Incompatible").marshal(this, ctx);
	}

    /**
     * Must match the index 3 used by getMarshaller and getUnmarshaller here.
     */
    @Override
    public int JiBX_getIndex()
    {
        return 3;
    }
}
