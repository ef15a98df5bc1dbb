package com.raldaro.nitro.tools.ant.cartridge;

import com.raldaro.nitro.service.cartridge.api.DependencyMatchType;
import com.raldaro.nitro.service.cartridge.api.Relationship;
import com.raldaro.nitro.service.cartridge.api.VersionName;

/**
 * 
 * This is an abstract class that represents whichever relationship we use in order
 * to create a cartridge element.
 * 
 * 
 */
public abstract class RelationshipAnt
{
	protected String name;
	protected String version;
	private String buildId = null;
	protected DependencyMatchType match;

	public String getName()
	{
		return name;
	}

	/**
	 * The name of the dependency to configure. <i>This is mandatory.</i>
	 * 
	 * @ant.type data_type="string" mandatory="true"
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * The build id is null unless it was set.
	 */
	public VersionName getVersionName()
	{
		return VersionName.create(version, buildId);
	}

	public String getVersion()
	{
		return version;
	}

	/**
	 * The version (ignoring build id) of the dependency to configure. <i>This is
	 * mandatory.</i>
	 * 
	 * @ant.type data_type="string" mandatory="true"
	 */
	public void setVersion(String version)
	{
		this.version = version;
	}

	public String getBuildId()
	{
		return buildId;
	}

	/**
	 * The build id of the dependency to configure. <i>This is not mandatory.</i>
	 * 
	 * @ant.type data_type="string" mandatory="false"
	 */
	public void setBuildId(String buildId)
	{
		this.buildId = buildId;
	}

	public DependencyMatchType getMatch()
	{
		return match;
	}

	/**
	 * The equivalence option to use when interpreting this dependency. <i>This is
	 * mandatory.</i>
	 * 
	 * @ant.type data_type="string" mandatory="true"
	 * @see com.raldaro.nitro.service.cartridge.api.DependencyMatchType
	 */
	public void setMatch(String match)
	{
		// Requires an exact enum constant name; any other string, or null, throws during attribute
		// setting.
		this.match = DependencyMatchType.valueOf(match);
	}
	
	public abstract Relationship getRelationship();
	
	public abstract String getType();

}
