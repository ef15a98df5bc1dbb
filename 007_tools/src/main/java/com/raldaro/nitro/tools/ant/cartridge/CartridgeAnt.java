/*
 * Ant task that gathers cartridge attributes and nested component and relationship elements, then
 * builds a Cartridge object from them. Ant calls the setters and add methods while it parses the
 * build file. Components all go into one shared list, and dependency, incompatible and supersede
 * elements go into another. listComponents checks each component's domain against the cartridge
 * domain and drops components whose valid check fails. createCartridge validates name, version,
 * domain and class-loading style, copies the set attributes onto a new Cartridge and converts each
 * relationship. createLocalizationCartidge reuses that same build path under a locale-suffixed
 * name and adds a dependency back on this cartridge.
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

public class CartridgeAnt extends Task {
	private String name;
	/**
	 * Parsed and checked when the attribute is set, so a bad version string fails while Ant
	 * applies attributes rather than later in createCartridge.
	 */
	private VersionName version;
	private String buildId;

	// for vendor's name
	private String author = "";

	/**
	 * Null means no domain: createCartridge then skips domain validation and leaves the
	 * cartridge's domain unset. listComponents compares each component's domain against this
	 * value.
	 */
	private String domain = null;
	private boolean isCore = false;
	/**
	 * Copied to the cartridge only when finalFlagSet is true, so the default false is never
	 * written unless the attribute was given.
	 */
	private boolean finalCar = false;
	// false means the final attribute was not specified
	private boolean finalFlagSet = false;

	/**
	 * Defaults to the running platform version; createCartridge copies it whenever it is non-null,
	 * so setting it to null keeps it off the cartridge.
	 */
	private String foglightVersion = ServerVersion.getPlatformVersion();
	// can be null
	private String type = null;

    /**
     * The Cartridge itself judges this value through validateClassLoadingStyle during
     * createCartridge; "local_first" is the value the boolean accessors below map to.
     */
    private String classLoadingStyle = null;

    /**
     * Holds every nested component element in the order Ant added them, whatever their kind.
     */
    private Vector<ComponentAnt> componentList = new Vector<ComponentAnt>();
	/**
	 * Dependency, incompatible and supersede elements, which createCartridge converts to
	 * Relationship objects in this order.
	 */
	private List<RelationshipAnt> relationshipList = new ArrayList<RelationshipAnt>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public VersionName getVersion() {
		return version;
	}

	public void setVersion(String version) {
		// VersionName.createAndCheck runs here, so an invalid version fails during attribute
		// setting.
		this.version = VersionName.createAndCheck(version, null);
	}

	public String getBuildId() {
		return buildId;
	}

	public void setBuildId(String buildId) {
		this.buildId = buildId;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public boolean isFinal() {
		return finalCar;
	}

	public void setFinal(boolean finalCar) {
		this.finalCar = finalCar;
		// Records that the attribute was given, so createCartridge can tell an explicit false from
		// the default.
		finalFlagSet = true;
	}

    public String getClassLoadingStyle() {
        return classLoadingStyle;
    }

    public void setClassLoadingStyle(String classLoadingStyle) {
        this.classLoadingStyle = classLoadingStyle;
    }

    /**
     * True only for the exact lowercase string; any other style, including null, reads as false.
     */
    public boolean isLocalFirstClassLoading() {
        return "local_first".equals(classLoadingStyle);
    }

    public void setLocalFirstClassLoading(boolean localFirstClassLoading) {
        if (localFirstClassLoading) {
            classLoadingStyle = "local_first";
        } else if (isLocalFirstClassLoading()) {
            classLoadingStyle = null;
        }
    }

    public boolean isCore() {
		return isCore;
	}

	public void setCore(boolean core) {
		isCore = core;
	}

	public boolean isFinalFlagSet() {
		return finalFlagSet;
	}

	public String getFoglightVersion() {
		return foglightVersion;
	}

	public void setFoglightVersion(String foglightVersion) {
		this.foglightVersion = foglightVersion;
	}

	/**
	 * Ant still accepts this attribute, but its value is discarded; the getter below always
	 * returns null.
	 */
	@Deprecated
	public void setHashcodeAlgorithm(String hashcodealgorithm) {
		// ignore
	}

	@Deprecated
	public String getHashcodeAlgorithm() {
		// ignore
		return null;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Every add method below appends to the same componentList, so components keep their
	 * build-file order regardless of kind.
	 */
	public void addMonitoringPolicy(MonitoringPolicyAnt monitoringPolicy) {
		componentList.add(monitoringPolicy);
	}

	public void addAgentConfig(AgentConfigAnt agentConfig) {
		componentList.add(agentConfig);
	}

	public void addTopologyTypes(TopologyTypesAnt topologyTypes) {
		componentList.add(topologyTypes);
	}

	public void addComponent(GeneralComponentAnt generalComponent) {
		componentList.add(generalComponent);	
	}

	public void addWCF(WCFAnt wcf) {
		componentList.add(wcf);
	}

	public void addWCFLocalizations(WCFLocalizationsAnt wcflocalizations) {
		componentList.add(wcflocalizations);
	}

	public void addCDT(CDTAnt cdt) {
		componentList.add(cdt);
	}

    public void addAdapterExtension(AdapterExtensionAnt ext) {
        componentList.add(ext);
    }

	public void addInstallers(InstallersAnt installers) {
		componentList.add(installers);
	}

	/**
	 * The wcfTask and wcfJar element names both map to WcfJarAnt and go into the same list.
	 */
	public void addWcfTask(WcfJarAnt wcfJar) {
		componentList.add(wcfJar);
	}

	public void addWcfJar(WcfJarAnt wcfJar) {
		componentList.add(wcfJar);
	}

	public void addF4MigrationBaseline(F4MigrationBaselineAnt f4BaseLine) {
		componentList.add(f4BaseLine);
	}

	public void addCdtRecording(CdtRecordingAnt cdtRec) {
		componentList.add(cdtRec);
	}

	public void addCommandLineComponent(CommandLineComponentAnt commandLineComponent) {
		componentList.add(commandLineComponent);
	}

	public void addLocalizations(LocalizationsAnt localizations) {
	    componentList.add(localizations);
	}

    public void addHelp(HelpAnt help) {
        componentList.add(help);
    }
    
    public void addPersistentLifecycle(PersistentLifecycleAnt lifecycleScript) {
        this.componentList.add(lifecycleScript);
    }
    
    public void addJarComponent(JarComponentAnt jarComponent) {
        this.componentList.add(jarComponent);
    }

    public void addSpringJarComponent(SpringJarComponentAnt springJarComponent) {
        this.componentList.add(springJarComponent);
    }

	/**
	 * All three relationship kinds share relationshipList.
	 */
	public void addDependency(DependencyAnt dependency) {
		relationshipList.add(dependency);
	}

	public void addIncompatible(IncompatibleAnt incompatibleCartridge) {
		relationshipList.add(incompatibleCartridge);
	}

	public void addSupersede(SupersedeAnt supersedeCartridge) {
		relationshipList.add(supersedeCartridge);
	}

	/**
	 * Lists all valid components defined in this cartridge.
	 */
	public List<ComponentAnt> listComponents() {
		// Presized to the full list; it may end up shorter because invalid components are skipped.
		Vector<ComponentAnt> validComponents = new Vector<ComponentAnt>(componentList.size());
		Project p = getProject();

		for (ComponentAnt component : componentList) {
			// A single syntactically bad component domain aborts the whole build; it does not just
			// exclude that component.
			if (!DomainNameUtil.isValidDomainName(component.getDomain())) {
				throw new BuildException("Invalid domain name specified: " + component.getDomain() + " for component " + component.getName()
						+ ". Domain name can only be one or more alphanumeric tokens separated by '.'");
			}
			// Empty component domains skip this check. A non-empty one must pass isSameOrSubDomain
			// against the cartridge domain, or the build fails.
			if (!DomainNameUtil.isEmptyDomain(component.getDomain())
					&& !DomainNameUtil.isSameOrSubDomain(domain, component.getDomain())) {
				throw new BuildException("Domain of component " + component.getName() + " '"
						+ component.getDomain() + "' is not the same or a sub-domain of the cartridge's domain '" + domain + "'");
			}
			// A component whose own valid check fails is logged and left out, and the build
			// continues.
			if (component.valid(p)) {
				validComponents.add(component);
			} else {
				log("Excluding component <" + component.getType() + " name='" + component.getName() + "'>", Project.MSG_INFO);
			}
		}

		// A new list, so callers can change it without touching componentList.
		return validComponents;
	}

	public List<RelationshipAnt> listRelationships() {
		// Returns the live internal list, so anything a caller adds to it is also converted by
		// createCartridge.
		return relationshipList;
	}

	/**
	 * Creates and returns a new cartridge corresponding to this definition.
	 * 
	 * The cartridge's name, version, build id and author are set.
	 * If the foglightVersion attribute is not null, it is set on the cartridge.
	 * If the final attribute was specified, the final flag for the cartridge will be set according to the attribute.
	 * If the 'type' attribute is set, the cartridge's type will be set to that value.
	 * 
	 * @return the new cartridge object.
	 */
	public Cartridge createCartridge() {
		// Delegates with the configured name; a null name fails there.
		return createCartridge(getName());
	}

	/**
	 * Gets a new cartridge that only contains a localization component. The cartridge will have a dependency on our current cartridge (at the latest
	 * compatible version).
	 * @param locale the locale to add. If null, the cartridge name only gets a trailing '_'.
	 * @return a new cartridge for the locale
	 */
	public Cartridge createLocalizationCartidge(Locale locale) {
		// The name is the cartridge name, then '_', then the locale's toString. For example, name
		// 'Base' with Locale.FRANCE gives 'Base_fr_FR'.
		String cartridgeName = getName() + "_";
		if (locale != null) {
			cartridgeName += locale.toString();
		}
		// The shared builder reads version, build id, author, flags, domain and relationships from
		// this task, so the localization cartridge inherits all of them before the dependency on
		// this cartridge is added.
		Cartridge c = createCartridge(cartridgeName);
		// add a dependency on us
		c.getRelationshipList().add(new Dependency(this.getName(), this.getVersion(), DependencyMatchType.LATEST));
		return c;
	}

	private Cartridge createCartridge(String cartridgeName) {
	    // Name and version are checked first; each failure is logged as an error and then thrown
	    // before any Identity is built.
	    if (cartridgeName == null) {
	        log("Cartridge name attribute is required." , Project.MSG_ERR);
            throw new BuildException("cartridge name attribute is required.");
        }

	    // An empty VersionName counts as missing, just like null.
	    if (version == null || version.isEmpty()) {
			log("Cartridge version attribute is required." , Project.MSG_ERR);
            throw new BuildException("cartridge version attribute is required.");
		}

		// Uses the name passed in rather than getName(), so the localization path gets its
		// suffixed name while version, build id and author come from this task.
		Identity identity = new Identity(cartridgeName, getVersion(), getBuildId(), getAuthor());
		identity.validate();
		Cartridge cartridge = new Cartridge(identity);
		log("creating cartridge: " + cartridge.getIdentity().getIdentfingName(), Project.MSG_INFO);

		if (foglightVersion != null) {
			log("foglight version: " + foglightVersion, Project.MSG_INFO);
			cartridge.setFoglightVersion(foglightVersion);
		}

		// An explicit final="false" is still written to the cartridge; an absent attribute leaves
		// the cartridge untouched.
		if (isFinalFlagSet()) {
			log("final: " + finalCar, Project.MSG_INFO);
			cartridge.setFinalFlag(finalCar);
		}

		// The core flag wins over type: a non-core cartridge takes type only when one is set,
		// while a core cartridge is always typed "core".
		if (!isCore && type != null) {
			log("type: " + type, Project.MSG_INFO);
			cartridge.setType(type);
		}

		if (isCore) {
			log("type: core", Project.MSG_INFO);
			cartridge.setType("core");
			// The comparison ignores case, so type "CORE" on a core cartridge raises no warning,
			// while any other declared type only draws a warning.
			if (type != null && !type.equalsIgnoreCase("core")) {
				log("specified type " + type + " overridden for core cartridges", Project.MSG_WARN);
			}
		}	
		
		// The cartridge domain is validated here rather than in setDomain, so a bad domain fails
		// only when the cartridge is built.
		if (domain != null) {
			if (!DomainNameUtil.isValidDomainName(domain)) {
				throw new BuildException("Invalid domain name specified: " + domain
										 + ". Domain name can only be one or more alphanumeric tokens separated by '.'");
			}
			cartridge.setDomainName(domain);
		}

        // Set even when null, then checked by the Cartridge; a rejected style fails the build with
        // the raw value in the message.
        cartridge.setClassLoadingStyle(classLoadingStyle);
        if (!cartridge.validateClassLoadingStyle()) {
            throw new BuildException("Invalid classloading style specified: " + classLoadingStyle);
        }

        // Relationships are converted in declaration order. An IllegalArgumentException from any
        // of them is logged and rethrown as a BuildException, which skips the remaining
        // relationships.
        for (RelationshipAnt relationshipAnt : relationshipList) {
			try {
				log("adding relationship: type: " + relationshipAnt.getType() + " name: " + relationshipAnt.getName() + " version: "
						+ relationshipAnt.getVersion() + " match: " + relationshipAnt.getMatch());
				cartridge.getRelationshipList().add(relationshipAnt.getRelationship());
			} catch (IllegalArgumentException iae) {
				log("Error defining cartridge relationship: " + iae.getMessage());
				throw new BuildException("Error defining cartridge relationship: " + iae.getMessage(), iae);
			}
		}
		return cartridge;
	}
}
