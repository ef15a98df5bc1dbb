/*
 * Ant task that gathers a cartridge's attributes and nested elements and turns them into a
 * Cartridge model. Ant calls the setters for attributes and the add methods for nested elements.
 * Those methods append components to componentList, and dependency, incompatibility and supersede
 * relationships to relationshipList, in document order. listComponents checks each component's
 * domain against the cartridge's and drops those whose valid check fails for the current project.
 * createCartridge checks name and version, then copies identity, flags, type, domain, class
 * loading style and every relationship into a new Cartridge, and createLocalizationCartidge builds
 * a companion cartridge that depends on the main one.
 */
package com.raldaro.nitro.tools.ant.cartridge;

import com.raldaro.nitro.service.cartridge.api.Cartridge;
import com.raldaro.nitro.service.cartridge.api.Dependency;
import com.raldaro.nitro.service.cartridge.api.DependencyMatchType;
import com.raldaro.nitro.service.cartridge.api.DomainNameUtil;
import com.raldaro.nitro.service.cartridge.api.Identity;
import com.raldaro.nitro.service.cartridge.api.VersionName;
import com.raldaro.nitro.util.ServerVersion;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

public class CartridgeAnt extends Task
{
	private String name;
	private VersionName version;
	private String buildId;
	private String author = "";
	private String domain = null;
	private boolean isCore = false;
	private boolean finalCar = false;
	/**
	 * True once setFinal has been called, so createCartridge can tell an explicit final='false'
	 * from an absent attribute and sets the final flag on the cartridge only in the explicit case.
	 */
	private boolean finalFlagSet = false;
	
	/**
	 * Defaults to the running platform version; if setFoglightVersion stores null, createCartridge
	 * skips setting it on the cartridge.
	 */
	private String foglightVersion = ServerVersion.getPlatformVersion();
	private String type = null;
	
	/**
	 * Null means no style was given; createCartridge passes the value to the cartridge as is, null
	 * included.
	 */
	private String classLoadingStyle = null;
	
	/**
	 * Holds every nested component element in the order Ant added it; listComponents builds a
	 * filtered copy and never changes this list.
	 */
	private Vector<ComponentAnt> componentList;
	/**
	 * Dependencies, incompatibilities and supersedes share this one list, and createCartridge
	 * converts them in order.
	 */
	private List<RelationshipAnt> relationshipList;

	public CartridgeAnt()
	{
		componentList = new Vector<ComponentAnt>();
		relationshipList = new ArrayList<RelationshipAnt>();
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public VersionName getVersion()
	{
		return version;
	}

	public void setVersion(String version)
	{
		// Stores the parsed VersionName; createCartridge later rejects a version that is null or
		// empty.
		this.version = VersionName.createAndCheck(version, null);
	}

	public String getBuildId()
	{
		return buildId;
	}

	public void setBuildId(String buildId)
	{
		this.buildId = buildId;
	}

	public String getAuthor()
	{
		return author;
	}

	public void setAuthor(String author)
	{
		this.author = author;
	}

	public String getDomain()
	{
		return domain;
	}

	public void setDomain(String domain)
	{
		this.domain = domain;
	}

	public boolean isFinal()
	{
		return finalCar;
	}

	public void setFinal(boolean finalCar)
	{
		this.finalCar = finalCar;
		this.finalFlagSet = true;
	}

	public String getClassLoadingStyle()
	{
		return classLoadingStyle;
	}

	public void setClassLoadingStyle(String classLoadingStyle)
	{
		this.classLoadingStyle = classLoadingStyle;
	}
	
	public boolean isLocalFirstClassLoading()
	{
		return "local_first".equals(classLoadingStyle);
	}
	
	/**
	 * False clears the style only when it is currently local_first, so a different style set
	 * through setClassLoadingStyle is left unchanged; true overwrites any style.
	 */
	public void setLocalFirstClassLoading(boolean localFirstClassLoading)
	{
		if (localFirstClassLoading)
		{
			this.classLoadingStyle = "local_first";
		}
		else if (isLocalFirstClassLoading())
		{
			this.classLoadingStyle = null;
		}
	}

	public boolean isCore()
	{
		return isCore;
	}

	public void setCore(boolean core)
	{
		isCore = core;
	}
	
	public boolean isFinalFlagSet()
	{
		return finalFlagSet;
	}
	
	public String getFoglightVersion()
	{
		return foglightVersion;
	}
	
	public void setFoglightVersion(String foglightVersion)
	{
		this.foglightVersion = foglightVersion;
	}

	/**
	 * Do NOT build the hash code for the Ant.
	 */
	@Deprecated
	public void setHashcodeAlgorithm(String hashcodealgorithm)
	{
	}

	/**
	 * Do NOT build the hash code for the Ant.
	 */
	@Deprecated
	public String getHashcodeAlgorithm()
	{
		return null;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public void addMonitoringPolicy(MonitoringPolicyAnt monitoringPolicy)
	{
		componentList.add(monitoringPolicy);
	}

	public void addAgentConfig(AgentConfigAnt agentConfig)
	{
		componentList.add(agentConfig);
	}
	
	public void addTopologyTypes(TopologyTypesAnt topologyTypes)
	{
		componentList.add(topologyTypes);
	}

	public void addComponent(GeneralComponentAnt generalComponent)
	{
		componentList.add(generalComponent);
	}
	
	public void addWCF(WCFAnt wcf)
	{
		componentList.add(wcf);
	}

	public void addWCFLocalizations(WCFLocalizationsAnt wcflocalizations) {
		componentList.add(wcflocalizations);
	}	
	
	public void addCDT(CDTAnt cdt)
	{
		componentList.add(cdt);
	}

	public void addAdapterExtension(AdapterExtensionAnt ext)
	{
		componentList.add(ext);
	}
  public void addInstallers(InstallersAnt installers)
  {
    componentList.add(installers);
  }

	
    /**
     * Both element names go to the same component type and the same list.
     */
    public void addWcfTask(WcfJarAnt wcfJar)
    {
    	componentList.add(wcfJar);
    }
    
    public void addWcfJar(WcfJarAnt wcfJar)
    {
    	componentList.add(wcfJar);
    }
	
	public void addF4MigrationBaseline(F4MigrationBaselineAnt f4BaseLine)
	{
		componentList.add(f4BaseLine);
	}
	
	public void addCdtRecording(CdtRecordingAnt cdtRec)
	{
		componentList.add(cdtRec);
	}
	
	public void addCommandLineComponent(CommandLineComponentAnt commandLineComponent)
	{
		componentList.add(commandLineComponent);
	}
	
	public void addLocalizations(LocalizationsAnt localizations)
	{
		componentList.add(localizations);
	}
	
	public void addHelp(HelpAnt help)
	{
		componentList.add(help);
	}
	
	public void addPersistentLifecycle(PersistentLifecycleAnt lifecycleScript)
	{
		componentList.add(lifecycleScript);
	}
	
	public void addJarComponent(JarComponentAnt jarComponent)
	{
		componentList.add(jarComponent);
	}

	public void addSpringJarComponent(SpringJarComponentAnt springJarComponent)
	{
		componentList.add(springJarComponent);
	}
	
	public void addDependency(DependencyAnt dependency)
	{
		relationshipList.add(dependency);
	}
	
	public void addIncompatible(IncompatibleAnt incompatibleCartridge)
	{
		relationshipList.add(incompatibleCartridge);
	}
	
	public void addSupersede(SupersedeAnt supersedeCartridge)
	{
		relationshipList.add(supersedeCartridge);
	}

	/**
	 * Method lists all valid components for this cartridge.
	 * No guarantees that these components didn't overlap.
	 */
	public List<ComponentAnt> listComponents()
	{
		// Each component's domain must first be syntactically valid, or the build fails. A
		// component with an empty domain, or one equal to or under the cartridge's domain, is kept
		// only if valid(p) passes for this project; otherwise it is logged and dropped. A domain
		// outside the cartridge's fails the build. For example, with cartridge domain a.b, a
		// component in a.b.c goes on to the valid check, while one in x fails the build.
		Vector<ComponentAnt> validComponents = new Vector<ComponentAnt>(componentList
				.size());
		Project p = getProject();

		for (ComponentAnt component : componentList)
		{
			if (!DomainNameUtil.isValidDomainName(component.getDomain()))
				throw new BuildException("Invalid domain name specified: " + component.getDomain() + " for component " + component.getName() + ". Domain name can only be one or more alphanumeric tokens separated by '.'");
			if (DomainNameUtil.isEmptyDomain(component.getDomain()) || DomainNameUtil.isSameOrSubDomain(domain, component.getDomain()))
			{
				if (component.valid(p))
					validComponents.add(component);
				else
				{
					log("Excluding component <" + component.getType() + " name='"
							+ component.getName() + "'>", Project.MSG_INFO);
				}
			}
			else
				throw new BuildException("Domain of component " + component.getName() + " '"
							+ component.getDomain() + "' is not the same or a sub-domain of the cartridge's domain '"
							+ domain + "'");
		}
		return validComponents;
	}
	
	public List<RelationshipAnt> listRelationships()
	{
		// Returns the internal list itself, so additions made by the caller also reach
		// createCartridge.
		return relationshipList;
	}

	public Cartridge createCartridge()
	{
		return createCartridge(getName());
	}
	
	/**
	 * The name is the base name plus '_' and the locale text, so 'Foo' with Locale.FRANCE becomes
	 * 'Foo_fr_FR' and a null locale gives 'Foo_'. The result also depends on the base cartridge's
	 * name and version with LATEST matching.
	 */
	public Cartridge createLocalizationCartidge(Locale locale)
	{
		String cartridgeName = getName() + "_";
		if (locale != null)
			cartridgeName += locale.toString();

		Cartridge cartridge = createCartridge(cartridgeName);
		cartridge.getRelationshipList().add(new Dependency(getName(), getVersion(), DependencyMatchType.LATEST));
		
		return cartridge;
	}

	private Cartridge createCartridge(String cartridgeName)
	{
		// Shared by both public builders; the name and version checks run before any Cartridge is
		// created, so a failed check leaves nothing half built.
		if (cartridgeName == null)
		{
			log("Cartridge name attribute is required.", Project.MSG_ERR);
			throw new BuildException("cartridge name attribute is required.");
		}
		if (version == null || version.isEmpty())
		{
			log("Cartridge version attribute is required.", Project.MSG_ERR);
			throw new BuildException("cartridge version attribute is required.");
		}
		
		Cartridge cartridge = new Cartridge(new Identity(cartridgeName,
				getVersion(), getBuildId(), getAuthor()));
		log("creating cartridge: " + cartridge.getIdentity().getIdentfingName(),
				Project.MSG_INFO);
		
		if (foglightVersion != null)
		{
			log("foglight version: " + foglightVersion, Project.MSG_INFO);
			cartridge.setFoglightVersion(foglightVersion);
		}

		// Only an explicit final attribute reaches the cartridge; otherwise the cartridge keeps
		// its own default.
		if (isFinalFlagSet())
		{
			log("final: " + finalCar, Project.MSG_INFO);
			cartridge.setFinalFlag(finalCar);
		}
		// A user type applies only to non-core cartridges. For core, the type is forced to 'core'
		// below, and any other given type (compared without case) only draws a warning; for
		// example, core='true' with type='foo' yields type core plus a warning.
		if(!isCore && type != null) {
			log("type: " + type, Project.MSG_INFO);
			cartridge.setType(type);
		}

		// Set cartridge type to 'core' if specified by the user
		if (isCore) {
			log("type: core", Project.MSG_INFO);
			cartridge.setType("core");
			if (type != null && !type.equalsIgnoreCase("core"))
				log("specified type " + type + " overridden for core cartridges", Project.MSG_WARN);
		}

		// The cartridge domain is syntax-checked here as well, since listComponents only validates
		// the component domains.
		if (domain != null)
		{
			if (!DomainNameUtil.isValidDomainName(domain))
				throw new BuildException("Invalid domain name specified: " + domain + ". Domain name can only be one or more alphanumeric tokens separated by '.'");
			cartridge.setDomainName(domain);
		}
		
		cartridge.setClassLoadingStyle(classLoadingStyle);
		
		// Each relationship converts itself through getRelationship. An IllegalArgumentException
		// from building the log line or from the conversion stops the build at the first bad
		// relationship, wrapped in a BuildException.
		for (RelationshipAnt relationshipAnt : relationshipList)
		{
			try 
			{
				log( "adding relationship: type: " + 
						relationshipAnt.getType() + " name: " +
						relationshipAnt.getName() + " version: " +
						relationshipAnt.getVersion() + " match: " +
						relationshipAnt.getMatch());
				cartridge.getRelationshipList().add(relationshipAnt.getRelationship());
			} catch (IllegalArgumentException iae) {
				log("Error defining cartridge relationship: " + iae.getMessage()); 
				throw new BuildException("Error defining cartridge relationship: " + iae.getMessage(), iae);
			}	
		}

		return cartridge;
	}
}
