package com.raldaro.nitro.service.cartridge.api;

import com.raldaro.nitro.service.sl.interfaces.cartridge.IdentitySL;
import com.raldaro.nitro.service.sl.interfaces.cartridge.RelationshipSL;

import java.io.PrintStream;
import java.io.Serializable;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Defines a relationship between cartridges.
 *
 */
public class Relationship implements Serializable, RelationshipSL, IUnmarshallable, IMarshallable
{
	private String mId = null;

	/** Name of the cartridge which stands in a given relationship. */
	protected String name;

	/** Version of the cartridge which stands in a given relationship. */
	protected String version;

	/** Type of match for versions. */
	protected DependencyMatchType match;
	
	/** Binding factory list. Used by JIBX. Internal. */
	public static final String JiBX_bindingList = "|com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxFactory|";

	/** Needed by jibx. */
	protected Relationship()
	{

	}

	/**
	 * Constructor.
	 *
	 * @param theName Name of the cartridge of this relationship.
	 * @param theVersion Version of the cartridge of this relationship.
	 * @param theMatch Type of match for versions.
	 */
	public Relationship(String theName, String theVersion, DependencyMatchType theMatch)
	{
		// Only the name is checked. Version and match are stored as given, so a null version later
		// parses as an empty VersionName.
		if (theName == null)
		{
			throw new IllegalArgumentException("Dependency name must not be null.");
		}
		name = theName;
		version = theVersion;
		match = theMatch;
	}

	/**
	 * Constructor.
	 *
	 * @param theName Name of the cartridge of this relationship.
	 * @param theVersionName Parsed version of the cartridge of this relationship.
	 * @param theMatch Type of match for versions.
	 */
	public Relationship(String theName, VersionName theVersionName, DependencyMatchType theMatch)
	{
		if (theName == null)
		{
			throw new IllegalArgumentException("Dependency name must not be null.");
		}
		name = theName;
		// The version is kept in its normalized string form: a VersionName parsed from "1.2" is
		// stored as "1.2.0".
		version = theVersionName.toString();
		match = theMatch;
	}

	/**
	 * Get the name of the cartridge of this relationship.
	 *
	 * @return Name.
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Get the version of the cartridge of this relationship.
	 *
	 * @return Version string.
	 */
	public String getVersion()
	{
		return version;
	}

	/**
	 * Get the version of the cartridge of this relationship.
	 *
	 * @return VersionName.
	 */
	public VersionName getVersionName()
	{
		// Parses the stored string on every call, so each call returns a new object. A malformed
		// version string throws IllegalArgumentException here, not in the string constructor.
		return VersionName.create(version);
	}

	/**
	 * Get the type of match for versions of this relationship.
	 *
	 * @return Match type.
	 */
	public DependencyMatchType getMatch()
	{
		return match;
	}

	/**
	 * Get a user-ready description of this relationship.
	 *
	 * @return Text description.
	 */
	public String getDescription()
	{
		return new StringBuffer(name).append("-").append(version).append(" (matches: ").append(match).append(")").toString();
	}

	/** {@inheritDoc} */
	public Identity getIdentityOfRelated()
	{
		return new Identity(name, version);
	}

	/** {@inheritDoc} */
	public String toString()
	{
		return getDescription();
	}

	/** {@inheritDoc} */
	public boolean isMatch(IdentitySL otherId)
	{
		// Names must be equal, case-sensitively, before any version rule applies. Even ALL does
		// not match a different name.
		if (!name.equals(otherId.getName()))
		{
			return false;
		}
		VersionName versionName = getVersionName();
		switch (match)
		{
		case EXACT:
			return versionName.isExactMatch(otherId.getVersionName());
		case SIMILAR:
			return versionName.isSimilarMatch(otherId.getVersionName());
		case MINORLATEST:
			return versionName.isMinorLatestMatch(otherId.getVersionName());
		case LATEST:
			return versionName.isLatestMatch(otherId.getVersionName());
		// Operands are swapped, so this matches versions no newer than the stored one. With stored
		// 2.0, both 1.5 and 2.0 match, but 2.1 does not.
		case OLDER:
			return (otherId.getVersionName().isLatestMatch(versionName));
		case ALL:
			return true;
	    // Any other match type never matches.
	    default:
	        return false;
		}
	}

	/** {@inheritDoc} */
	public void diagnosticSnapshot(PrintStream os, String indent)
	{
		// Fields are printed without parsing, so a malformed version is still shown. Any exception
		// is written to the same stream, and the final blank line is printed in every case.
		try
		{
			os.print(indent); os.print("Type: "); os.print(this.getClass()); os.print("\n");
			os.print(indent); os.print("Name: "); os.print(name); os.print("\n");
			os.print(indent); os.print("Version: "); os.print(version); os.print("\n");
			os.print(indent); os.print("Match: "); os.print(match); os.print("\n");
		}
		catch (Exception e)
		{
			os.print("Exception generating diagnosticSnapshot: " + e + "\n");
			os.print(CartridgeUtil.getStackTrace(e));
			os.print("\n\n");
		}
		os.print("\n");
	}

    /**
     * Marshalling/Unmarshalling method. Used by JIBX. Internal.
     * 
     * @param ctx marshalling/unmarshalling context.
     * @return un-marshalled object.
     * @throws JiBXException marshalling/unmarshalling exception.
     */
    public static Relationship JiBX_cartridge_jibx_newinstance_1_0(UnmarshallingContext ctx) throws JiBXException
    {
        return new Relationship();
    }

    /**
     * Marshalling/Unmarshalling method. Used by JIBX. Internal.
     * 
     * @param ctx marshalling/unmarshalling context.
     * @return marshalled/unmarshalled object value.
     * @throws JiBXException marshalling/unmarshalling exception.
     */
    public final Relationship JiBX_cartridge_jibx_unmarshalAttr_1_0(UnmarshallingContext ctx) throws JiBXException
    {
        // Unmarshalling bypasses the constructors, so the name check there does not apply. The
        // object is pushed around the reads and popped before returning.
        ctx.pushTrackedObject(this);
        this.name = ctx.attributeText(null, "name");
        this.version = ctx.attributeText(null, "version");
        // The attribute text must equal a DependencyMatchType constant name exactly. Marshalling
        // writes match.toString(), so the two must be the same string for a round trip.
        this.match = DependencyMatchType.valueOf(ctx.attributeText(null, "match"));
        ctx.popObject();
        return this;
    }

    /**
     * Marshalling/Unmarshalling method. Used by JIBX. Internal.
     * 
     * @param ctx marshalling/unmarshalling context.
     * @throws JiBXException marshalling/unmarshalling exception.
     */
	public void unmarshal(IUnmarshallingContext ctx) throws JiBXException
	{
		// Index 1 must agree with JiBX_getIndex and with the index used in marshal.
		ctx.getUnmarshaller(1).unmarshal(this, ctx);
	}

    /**
     * Marshalling/Unmarshalling method. Used by JIBX. Internal.
     * 
     * @param ctx marshalling/unmarshalling context.
     * @throws JiBXException marshalling/unmarshalling exception.
     */
    public final void JiBX_cartridge_jibx_marshalAttr_1_0(MarshallingContext ctx) throws JiBXException
    {
        ctx.pushObject(this);
        ctx.attribute(0, "name", this.name);
        ctx.attribute(0, "version", this.version);
        // match must be non-null when marshalling.
        ctx.attribute(0, "match", this.match.toString());
        ctx.popObject();
    }

	/**
	 * Marshalling/Unmarshalling method. Used by JIBX. Internal.
	 *
	 * @param ctx marshalling/unmarshalling context.
	 * @throws JiBXException marshalling/unmarshalling exception.
	 */
	public void marshal(IMarshallingContext ctx) throws JiBXException
	{
		ctx.getMarshaller(1, "com.raldaro.nitro.service.cartridge.api.Relationship").marshal(this, ctx);
	}

	/**
	 * Marshalling/Unmarshalling method. Used by JIBX. Internal.
	 *
	 * @return The correspondent index.
	 */
	public int JiBX_getIndex()
	{
		return 1;
	}

	/**
	 * Marshalling/Unmarshalling method. Used by JIBX. Internal.
	 *
	 * @param ctx marshalling/unmarshalling context.
	 * @return marshalled/unmarshalled object value.
	 * @throws JiBXException marshalling/unmarshalling exception.
	 */
	public final Relationship JiBX_cartridge_jibx_unmarshalAttr_1_1(UnmarshallingContext ctx) throws JiBXException
	{
		// No push or pop here: this relies on the caller having pushed the object already, as
		// Supersede does.
		this.name = ctx.attributeText(null, "name");
		this.version = ctx.attributeText(null, "version");
		this.match = DependencyMatchType.valueOf(ctx.attributeText(null, "match"));
		return this;
	}

	/**
	 * Marshalling/Unmarshalling method. Used by JIBX. Internal.
	 *
	 * @param ctx marshalling/unmarshalling context.
	 * @throws JiBXException marshalling/unmarshalling exception.
	 */
	public final void JiBX_cartridge_jibx_marshalAttr_1_1(MarshallingContext ctx) throws JiBXException
	{
		// The caller owns the push and pop, and must already have opened the start tag so these
		// become its attributes.
		ctx.attribute(0, "name", this.name);
		ctx.attribute(0, "version", this.version);
		ctx.attribute(0, "match", this.match.toString());
	}
}
