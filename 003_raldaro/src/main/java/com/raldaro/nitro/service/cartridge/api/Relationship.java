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
 * Base class for relationship between two cartridges. 
 */
public class Relationship implements Serializable, RelationshipSL, IUnmarshallable, IMarshallable
{
	private static final long serialVersionUID = 6728555076723621706l;
	private String mId = null;
	
	protected String name;
	protected String version;
	protected DependencyMatchType match;
	public static final String JiBX_bindingList = "|com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxFactory|";
	
	protected Relationship()
	{
	}
	/**
	 * Relationship which specifies the application context
	 * @param name name of the parent or child item
	 * @param version version of the specified object.  may be non standard but should follow major.minor.build convention.
	 * @param match how versions are matched
	 * @see DependencyMatchType for an explanation about each modifier
	 */
	public Relationship(String name, String version, DependencyMatchType match)
	{
		// Only the name is checked. Version and match may be null, but isMatch, getVersionName and
		// marshalling need them set.
		if (name == null) throw new IllegalArgumentException("Dependency name must not be null.");
		this.name = name;
		this.version = version;
		this.match = match;
	}
	/**
	 * Relationship which specifies the application context with a VersionName instead of the string
	 * @param name name of the parent or child item
	 * @param versionName version of the specified object
	 * @param match how versions are matched
	 * @see DependencyMatchType for an explanation about each modifier
	 */
	public Relationship(String name, VersionName versionName, DependencyMatchType match)
	{
		if (name == null) throw new IllegalArgumentException("Dependency name must not be null.");
		this.name = name;
		// The version is stored in its string form and parsed again on each call to
		// getVersionName.
		this.version = versionName.toString();
		this.match = match;
	}
	/**
	 * returns related name
	 * @return related name
	 */
	public String getName()
	{
		return this.name;
	}
    /**
     * returns related version
     * @return related version
     */
	public String getVersion()
	{
		return this.version;
	}
	/**
	 * returns related version name object
	 * @return version name
	 */
	public VersionName getVersionName()
	{
		return VersionName.create(this.version);
	}
    /**
     * returns value used to determine which version is selected as a match
     * @return match value
     */
	public DependencyMatchType getMatch()
	{
		return this.match;
	}
	public String getDescription()
	{
		StringBuffer sb = new StringBuffer(this.name);
		sb.append("-").append(this.version).append(" (matches: ").append(this.match).append(")");
		return sb.toString();
	}
    /**
     * Builds the Identity of the related cartridge.
     *
     * @return Identity of the related cartridge.
     */
    public Identity getIdentityOfRelated()
    {
        return new Identity(name, version);
    }
    /**
     * @see java.lang.Object#toString()
     */
	@Override
	public String toString()
	{
		return this.getDescription();
	}
	/**
	 * @see com.raldaro.nitro.service.sl.interfaces.cartridge.RelationshipSL#isMatch(com.raldaro.nitro.service.sl.interfaces.cartridge.IdentitySL)
	 */
	public boolean isMatch(IdentitySL otherId) 
	{
		// The names must match exactly, including case, before any version rule is looked at.
		if (!this.name.equals(otherId.getName())) return(false);
		boolean isMatch = false;
		VersionName versionName = getVersionName();
		switch (this.match)
		{
			case EXACT: 		isMatch = versionName.isExactMatch(otherId.getVersionName()); break;
			case EXACTBUILD: 	isMatch = versionName.isExactBuildMatch(otherId.getVersionName()); break;
			case SIMILAR: 		isMatch = versionName.isSimilarMatch(otherId.getVersionName()); break;
			case MINORLATEST: 	isMatch = versionName.isMinorLatestMatch(otherId.getVersionName()); break;
			case LATEST: 		isMatch = versionName.isLatestMatch(otherId.getVersionName()); break;
			// OLDER and OLDERONLY reverse the comparison: the other cartridge's version is the
			// reference, and this relationship's version is tested against it.
			case OLDER:			isMatch = otherId.getVersionName().isLatestMatch(versionName); break;
			case OLDERONLY:		isMatch = otherId.getVersionName().isOlderVersion(versionName); break;
			// A null match throws NullPointerException at the switch, and any type not listed here
			// leaves the result false.
			case ALL:			isMatch = true;
		}
		return(isMatch);
	}
	/**
	 * Prints out a text snapshot of the class and its contents to the Diagnostic output stream
	 *
	 * @param os PrintStream object where the snapshot is to be written
	 * @param indent String which should be used as the prefix of each line of generated output
	 */
	public void diagnosticSnapshot(PrintStream os, String indent)
	{
		os.print(indent);
		os.print("Type: ");
		os.print(this.getClass());
		os.print("\n");
		os.print(indent);
		os.print("Name: ");
		os.print(this.name);
		os.print("\n");
		os.print(indent);
		os.print("Version: ");
		os.print(this.version);
		os.print("\n");
		os.print(indent);
		os.print("Match: ");
		os.print(this.match);
		os.print("\n");
		os.print("\n");
	}

	// JiBX binding support
	public static Relationship JiBX_cartridge_jibx_newinstance_1_0(Relationship relationship, UnmarshallingContext ctx)
		throws JiBXException
	{
		if (relationship == null)
		{
			relationship = new Relationship();
		}
		return relationship;
	}
	public static Relationship JiBX_cartridge_jibx_unmarshalAttr_1_0(Relationship relationship, UnmarshallingContext ctx)
		throws JiBXException
	{
		ctx.pushTrackedObject(relationship);
		relationship.name = ctx.attributeText(null, "name");
		relationship.version = ctx.attributeText(null, "version");
		String matchText = ctx.attributeText(null, "match");
		// A missing match attribute leaves match null. Text that is not a DependencyMatchType
		// constant name makes valueOf throw IllegalArgumentException.
		relationship.match = matchText == null ? null : DependencyMatchType.valueOf(matchText);
		ctx.popObject();
		return relationship;
	}
	public void unmarshal(IUnmarshallingContext ctx) throws JiBXException
	{
		ctx.getUnmarshaller("com.raldaro.nitro.service.cartridge.api.Relationship").unmarshal(this, ctx);
	}
	public String JiBX_getName()
	{
		return "com.raldaro.nitro.service.cartridge.api.Relationship";
	}
	public static void JiBX_cartridge_jibx_marshalAttr_1_0(Relationship relationship, MarshallingContext ctx)
		throws JiBXException
	{
		ctx.pushObject(relationship);
		ctx.attribute(0, "name", relationship.name).attribute(0, "version", relationship.version)
			.attribute(0, "match", relationship.match.toString());
		ctx.popObject();
	}
	public void marshal(IMarshallingContext ctx) throws JiBXException
	{
		ctx.getMarshaller("com.raldaro.nitro.service.cartridge.api.Relationship").marshal(this, ctx);
	}
}
