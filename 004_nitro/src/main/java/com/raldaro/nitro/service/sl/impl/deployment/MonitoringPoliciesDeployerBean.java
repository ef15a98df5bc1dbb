/*
 * Moves monitoring-policy configuration between XML documents and the persisted store, in both
 * directions. For deploy, undeploy and import, the stream is first upgraded to the latest document
 * format by mUpgrade and then unmarshalled with JiBX. Each item is then handed to the service that
 * getService picks by its type; deploy and import first sort the items by mImportOrder. For
 * export, the HQL queries limited to current versions are run in order, an optional filter drops
 * items, and the rest is marshalled as one UTF-8 document stamped with LATEST_VERSION. The query
 * arrays and the order map are static and shared by every instance, while the Hibernate session
 * factory and the per-type services are injected through setters and used as given.
 */
package com.raldaro.nitro.service.sl.impl.deployment;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.CartridgeDeployable;
import com.raldaro.nitro.service.DeploymentSupport;
import com.raldaro.nitro.service.DeploymentSupportException;
import com.raldaro.nitro.service.Versionable;
import com.raldaro.nitro.service.baseline.BaselineConfigEntry;
import com.raldaro.nitro.service.cartridge.CartridgeService;
import com.raldaro.nitro.service.config.ConfigurationServiceMBean;
import com.raldaro.nitro.service.config.model.common.PersistableConfigModel;
import com.raldaro.nitro.service.derivation.ComplexDerivationDefinition;
import com.raldaro.nitro.service.derivation.DerivationDefinition;
import com.raldaro.nitro.service.derivation.DerivationServiceMBean;
import com.raldaro.nitro.service.model.DynamicModelServiceMBean;
import com.raldaro.nitro.service.model.ModelAssociationImpl;
import com.raldaro.nitro.service.persistence.config.impl.GroupingPolicyImpl;
import com.raldaro.nitro.service.persistence.config.impl.LifecycleImpl;
import com.raldaro.nitro.service.persistence.config.impl.PersistenceConfigServiceMBean;
import com.raldaro.nitro.service.persistence.config.impl.RetentionPolicyImpl;
import com.raldaro.nitro.service.persistence.config.impl.SchemaImpl;
import com.raldaro.nitro.service.registry.RegistryServiceMBean;
import com.raldaro.nitro.service.registry.RegistryVariable;
import com.raldaro.nitro.service.reporting.ReportingServiceMBean;
import com.raldaro.nitro.service.reporting.ScheduledReportImpl;
import com.raldaro.nitro.service.rule.rule.Rule;
import com.raldaro.nitro.service.rule.service.RuleServiceMBean;
import com.raldaro.nitro.service.schedule.service.NamedSchedule;
import com.raldaro.nitro.service.schedule.service.ScheduleServiceMBean;
import com.raldaro.nitro.service.scripting.PersistableScript;
import com.raldaro.nitro.service.scripting.ScriptingServiceMBean;
import com.raldaro.nitro.service.security.auth.SecGroup;
import com.raldaro.nitro.service.security.auth.SecRole;
import com.raldaro.nitro.service.security.core.NitroSecurityServiceMBean;
import com.raldaro.nitro.service.security.util.SecUtils;
import com.raldaro.nitro.service.sl.XMLExportException;
import com.raldaro.nitro.service.sl.aop.Auditable;
import com.raldaro.nitro.service.sl.interfaces.deployment.DeploymentContext;
import com.raldaro.nitro.service.sl.interfaces.deployment.MonitoringPoliciesDeployment;
import com.raldaro.nitro.service.sl.interfaces.deployment.MonitoringPoliciesDeploymentException;
import com.raldaro.nitro.service.sl.interfaces.deployment.MonitoringPoliciesImportExport;
import com.raldaro.nitro.service.sl.interfaces.deployment.MonitoringPoliciesToolingExport;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.GroupingPolicy;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.Lifecycle;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.RetentionPolicy;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.Schema;
import com.raldaro.nitro.service.sl.interfaces.threshold.Threshold;
import com.raldaro.nitro.service.sl.jibx.FoglightConfiguration;
import com.raldaro.nitro.service.threshold.ThresholdServiceMBean;
import com.raldaro.nitro.service.threshold.impl.ThresholdImpl;
import com.raldaro.nitro.upgrade.UpgradeException;
import com.raldaro.nitro.upgrade.policy.MonitoringPolicyUpgradeManager;
import com.raldaro.nitro.util.UTF8EscaperIgnoreIllegalChar;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.jibx.runtime.BindingDirectory;
import org.jibx.runtime.IBindingFactory;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.springframework.transaction.annotation.Transactional;

public class MonitoringPoliciesDeployerBean implements MonitoringPoliciesDeployment, MonitoringPoliciesImportExport, MonitoringPoliciesToolingExport
{
	private static final transient LogCategory CAT = LogCategory.getInstance(MonitoringPoliciesDeployerBean.class);
    /**
     * Used for three things: the charset of the export writer, the encoding declared in the
     * marshalled document, and the charset that decodes exported bytes back into a String.
     */
    public static final String DEFAULT_ENCODING = "UTF-8";

    /**
     * Passed to the JiBX marshaller's setIndent, so nested XML elements are indented by this many
     * spaces.
     */
    private static final int OUTPUT_INDENT = 4;
	
	/**
	 * The exists clause against CurrentVersion keeps only rows whose version ID is a current one,
	 * so only the current version of each rule is exported. Each EXPORT_* array holds one or more
	 * queries in this style.
	 */
	private static final String[] EXPORT_RULES = {"from Rule as rule " + 
		"where exists (from CurrentVersion as version where version.VersionID = rule.mVersionID)"};
	
	/**
	 * Selects security roles except those with RoleType 'T', and, unlike the other exports, has no
	 * CurrentVersion condition.
	 */
	private static final String[] EXPORT_SECURITY_SETTINGS = {"from SecRole as r where r.RoleType <> 'T'"};

	private static final String[] EXPORT_DERIVATION = {"from ComplexDerivationDefinition as derivation " +
		"where exists (from CurrentVersion as version where version.VersionID = derivation.mVersionID)"};
	
	private static final String[] EXPORT_SCHEDULES = {"from NamedScheduleImpl as schedule" +
		" where exists (from CurrentVersion as version where version.VersionID = schedule.mVersionID)"};
	
	/**
	 * One query per persistence-policy kind; exportPersistenceConfigToFile runs all four in this
	 * order and concatenates their results into one document.
	 */
	private static final String[] EXPORT_PERSIST_POLICY = {"from LifecycleImpl as lifecycle " + 
		"where exists (from CurrentVersion as version where version.VersionID = lifecycle.mVersionID)",
		"from SchemaImpl as schema " +
		"where exists (from CurrentVersion as version where version.VersionID = schema.mVersionID)",
		"from RetentionPolicyImpl as retentionPolicy " +
		"where exists (from CurrentVersion as version where version.VersionID = retentionPolicy.mVersionID)" ,
		"from GroupingPolicyImpl as groupingPolicy" +
		" where exists (from CurrentVersion as version where version.VersionID = groupingPolicy.mVersionID)",
	};
	
	private static final String[] EXPORT_REGISTRY_VARIABLES = {"from RegistryVariable as registry " +
		"where exists (from CurrentVersion as version where version.VersionID = registry.mVersionID)"};

	private static final String[] EXPORT_AGENT_CONFIG = {"from PersistableConfigModel as model " + 
		"where exists (from CurrentVersion as version where version.VersionID = model.mVersionID)"};

	private static final String[] EXPORT_THRESHOLDS = {"from ThresholdImpl as threshold " + 
		"where exists (from CurrentVersion as version where version.VersionID = threshold.mVersionID)"};
	
	/**
	 * This entity's version property is written mVersionId, while the other queries use
	 * mVersionID, so the HQL must match each entity's own property name.
	 */
	private static final String[] EXPORT_BASELINE_CONFIGS = { "from BaselineConfigEntry as blc where " +
		"exists (from CurrentVersion as version where version.VersionID = blc.mVersionId)" };
	
	private static final String[] EXPORT_REPORTS = { "from ScheduledReportImpl as report " +
	"where exists (from CurrentVersion as version where version.VersionID = report.mVersionID)"};
	
	private static final String[] EXPORT_SCRIPTS = { "from PersistableScript as script " +
	"where exists (from CurrentVersion as version where version.VersionID = script.mVersionID)"};
	
	private static final String[] EXPORT_MODEL_ASSOCIATIONS = { "from ModelAssociationImpl as assoc " +
	"where exists (from CurrentVersion as version where version.VersionID = assoc.mVersionID)"};
	
	/**
	 * Built once in the static block below from the EXPORT_* arrays. It is the full query set used
	 * by exportToFile(String), exportUserEditsToFile, exportAsString and export.
	 */
	private static String[] mExportQueries;
	/**
	 * Each query has two positional '?' placeholders. executeQuery binds them in order to the
	 * values passed down from exportMonitoringPolicies. For example, ("X", "1.0") binds position 0
	 * to X and position 1 to 1.0 in every query, giving only current items stamped with that
	 * cartridge name and version.
	 */
	private static final String[] EXPORT_TOOLING_QUERIES = {
		"from RegistryVariable as registry where exists (from CurrentVersion as version where version.VersionID = registry.mVersionID) " + 
		"and (registry.mCartridgeName = ? and registry.mCartridgeVersion = ?)",
		"from NamedScheduleImpl as schedule where exists (from CurrentVersion as version where version.VersionID = schedule.mVersionID) " + 
		"and (schedule.mCartridgeName = ? and schedule.mCartridgeVersion = ?)",
		"from ComplexDerivationDefinition as derivation where exists (from CurrentVersion as version where version.VersionID = derivation.mVersionID) " + 
		"and (derivation.mCartridgeName = ? and derivation.mCartridgeVersion = ?)",
		"from LifecycleImpl as lifecycle where exists (from CurrentVersion as version where version.VersionID = lifecycle.mVersionID) " + 
		"and (lifecycle.cartridgeName = ? and lifecycle.cartridgeVersion = ?)",
		"from SchemaImpl as schema where exists (from CurrentVersion as version where version.VersionID = schema.mVersionID) " + 
		"and (schema.cartridgeName = ? and schema.cartridgeVersion = ?)",
		"from RetentionPolicyImpl as retentionPolicy where exists (from CurrentVersion as version where version.VersionID = retentionPolicy.mVersionID) " + 
		"and (retentionPolicy.cartridgeName = ? and retentionPolicy.cartridgeVersion = ?)",
		"from GroupingPolicyImpl as groupingPolicy where exists (from CurrentVersion as version where version.VersionID = groupingPolicy.mVersionID) " +  
		"and (groupingPolicy.cartridgeName = ? and groupingPolicy.cartridgeVersion = ?)",
		"from Rule as rule where exists (from CurrentVersion as version where version.VersionID = rule.mVersionID) " + 
		"and (rule.mCartridgeName = ? and rule.mCartridgeVersion = ?)",
		"from PersistableConfigModel as model where exists (from CurrentVersion as version where version.VersionID = model.mVersionID) " + 
		"and (model.mCartridgeName = ? and model.mCartridgeVersion = ?)",
		"from ThresholdImpl as threshold where exists (from CurrentVersion as version where version.VersionID = threshold.mVersionID) " + 
		"and (threshold.mCartridgeName = ? and threshold.mCartridgeVersion = ?)",
		"from ScheduledReportImpl as report where exists (from CurrentVersion as version where version.VersionID = report.mVersionID) " + 
		"and (report.mCartridgeName = ? and report.mCartridgeVersion = ?)",
		"from PersistableScript as script where exists (from CurrentVersion as version where version.VersionID = script.mVersionID) " + 
		"and (script.mCartridgeName = ? and script.mCartridgeVersion = ?)",
		"from ModelAssociationImpl as assoc where exists (from CurrentVersion as version where version.VersionID = assoc.mVersionID) " + 
		"and (assoc.mCartridgeName = ? and assoc.mCartridgeVersion = ?)"
		
	};
	
	/**
	 * Covers the same thirteen entity kinds as the tooling queries, but selects items with a null
	 * cartridge name. None of these contains '?', so exportXMLConfig runs them without binding
	 * parameters.
	 */
	private static final String[] EXPORT_TOOLING_QUERIES_UNASSIGNED = {
		"from RegistryVariable as registry where exists (from CurrentVersion as version where version.VersionID = registry.mVersionID) " + 
		"and (registry.mCartridgeName = NULL)",
		"from NamedScheduleImpl as schedule where exists (from CurrentVersion as version where version.VersionID = schedule.mVersionID) " + 
		"and (schedule.mCartridgeName = NULL)",
		"from ComplexDerivationDefinition as derivation where exists (from CurrentVersion as version where version.VersionID = derivation.mVersionID) " + 
		"and (derivation.mCartridgeName = NULL)",
		"from LifecycleImpl as lifecycle where exists (from CurrentVersion as version where version.VersionID = lifecycle.mVersionID) " + 
		"and (lifecycle.cartridgeName = NULL)",
		"from SchemaImpl as schema where exists (from CurrentVersion as version where version.VersionID = schema.mVersionID) " + 
		"and (schema.cartridgeName = NULL)",
		"from RetentionPolicyImpl as retentionPolicy where exists (from CurrentVersion as version where version.VersionID = retentionPolicy.mVersionID) " + 
		"and (retentionPolicy.cartridgeName = NULL)",
		"from GroupingPolicyImpl as groupingPolicy where exists (from CurrentVersion as version where version.VersionID = groupingPolicy.mVersionID) " +  
		"and (groupingPolicy.cartridgeName = NULL)",
		"from Rule as rule where exists (from CurrentVersion as version where version.VersionID = rule.mVersionID) " + 
		"and (rule.mCartridgeName = NULL)",
		"from PersistableConfigModel as model where exists (from CurrentVersion as version where version.VersionID = model.mVersionID) " + 
		"and (model.mCartridgeName = NULL)",
		"from ThresholdImpl as threshold where exists (from CurrentVersion as version where version.VersionID = threshold.mVersionID) " + 
		"and (threshold.mCartridgeName = NULL)",
		"from ScheduledReportImpl as report where exists (from CurrentVersion as version where version.VersionID = report.mVersionID) " + 
		"and (report.mCartridgeName = NULL)",
		"from PersistableScript as script where exists (from CurrentVersion as version where version.VersionID = script.mVersionID) " + 
		"and (script.mCartridgeName = NULL)",
		"from ModelAssociationImpl as assoc where exists (from CurrentVersion as version where version.VersionID = assoc.mVersionID) " + 
		"and (assoc.mCartridgeName = NULL)"
	};
	
	static {
		// The order of these addAll calls sets the order of items in a full export: rules first,
		// then derivations, schedules, the four persistence policies and so on, with security
		// roles and baseline configs last. Import and deploy re-sort by mImportOrder, so this
		// order does not govern how items are applied.
		List<String> exportAll = new ArrayList<String>();
		exportAll.addAll(Arrays.asList(EXPORT_RULES));
		exportAll.addAll(Arrays.asList(EXPORT_DERIVATION));
		exportAll.addAll(Arrays.asList(EXPORT_SCHEDULES));
		exportAll.addAll(Arrays.asList(EXPORT_PERSIST_POLICY));
		exportAll.addAll(Arrays.asList(EXPORT_REGISTRY_VARIABLES));
		exportAll.addAll(Arrays.asList(EXPORT_AGENT_CONFIG));
		exportAll.addAll(Arrays.asList(EXPORT_THRESHOLDS));
		exportAll.addAll(Arrays.asList(EXPORT_REPORTS));
		exportAll.addAll(Arrays.asList(EXPORT_SCRIPTS));
		exportAll.addAll(Arrays.asList(EXPORT_MODEL_ASSOCIATIONS));
		exportAll.addAll(Arrays.asList(EXPORT_SECURITY_SETTINGS));
		exportAll.addAll(Arrays.asList(EXPORT_BASELINE_CONFIGS));
		mExportQueries = exportAll.toArray(new String[exportAll.size()]);
	}
	
	/**
	 * Maps a class to a rank read by configObjectComparator, and lower ranks are deployed and
	 * imported first. The comparator looks up each item's exact runtime class, so a subclass that
	 * is not listed here gets no rank and sorts after all ranked items.
	 */
	private static Map<Object, Integer> mImportOrder = new HashMap<Object, Integer>(4);
	
	static {
		// Ranks run from 1 for registry variables through 15 for baseline config entries. The
		// security types below use 101 and 102, which leaves room to add new kinds between them
		// without renumbering.
		mImportOrder.put(RegistryVariable.class, 1);
		mImportOrder.put(NamedSchedule.class, 2);
		mImportOrder.put(DerivationDefinition.class,3);
		mImportOrder.put(Rule.class,4);
		mImportOrder.put(LifecycleImpl.class,5);
		mImportOrder.put(SchemaImpl.class,6);
		mImportOrder.put(RetentionPolicyImpl.class,7);
		mImportOrder.put(GroupingPolicyImpl.class,8);
		mImportOrder.put(PersistableConfigModel.class,9);
		mImportOrder.put(ThresholdImpl.class,10);
		mImportOrder.put(ScheduledReportImpl.class,11);
		mImportOrder.put(PersistableScript.class,12);
		mImportOrder.put(ModelAssociationImpl.class,13);
		mImportOrder.put(ComplexDerivationDefinition.class,14);
		mImportOrder.put(BaselineConfigEntry.class,15);
		// Security items are ordered last.
		mImportOrder.put(SecRole.class,101);
		mImportOrder.put(SecGroup.class,102);
		
	}
	
	/**
	 * getHibernateSessionFactory and setHibernateSessionFactory read and write this field.
	 * executeQuery opens a fresh session from it for each export query and closes that session
	 * after the query.
	 */
	protected SessionFactory mHibernateSessionFactory;
	protected RuleServiceMBean mRuleServiceMBean;
    protected ScheduleServiceMBean mScheduleServiceMBean;
    protected DerivationServiceMBean mDerivationServiceMBean;
    protected PersistenceConfigServiceMBean mPersistenceConfigServiceMBean;
    protected RegistryServiceMBean mRegistryServiceMBean;
    protected ConfigurationServiceMBean mConfigurationServiceMBean;
    protected ThresholdServiceMBean mThresholdServiceMBean;
    protected ReportingServiceMBean mReportingServiceMBean;
    protected ScriptingServiceMBean mScriptingServiceMBean;
    protected DynamicModelServiceMBean mDynamicModelServiceMBean;
    protected NitroSecurityServiceMBean mSecurityServiceMBean;
    /**
     * Handles BaselineConfigEntry items in getService. It is typed only as DeploymentSupport and
     * can be set through setBaselineConfigMBean, but no getter is shown.
     */
    private DeploymentSupport mBaselienConfigMBean;
    
    /**
     * Written as the version of every exported document. Inbound documents are brought up to the
     * latest format by mUpgrade before unmarshalling, so an export can be read back without
     * changes.
     */
    private static final String LATEST_VERSION = "1.0.3.0";
    /**
     * One instance per bean. unmarshalConfig passes every inbound stream through it before JiBX
     * parses the stream.
     */
    private final MonitoringPolicyUpgradeManager mUpgrade = new MonitoringPolicyUpgradeManager();

	/**
	 * The transaction rolls back on MonitoringPoliciesDeploymentException, named by class. The
	 * four-argument deploy wraps JiBX, support and upgrade failures in that type, so any of them
	 * thrown while deploying causes a rollback.
	 */
	@Transactional(rollbackForClassName = "com.raldaro.nitro.service.sl.interfaces.deployment.MonitoringPoliciesDeploymentException")
	public void forceDeploy(InputStream in, String cartridgeName, String cartridgeVersion) throws MonitoringPoliciesDeploymentException {
		deploy(in, cartridgeName, cartridgeVersion, true);
	}
	
	public void deploy(InputStream in, String cartridgeName, String cartridgeVersion) {
		deploy(in, cartridgeName, cartridgeVersion, false);
	}
	
	/**
	 * Deploys (forced or not) or undeploys (for upgrade or not) as the context says, under the
	 * context's cartridge name and version.
	 */
	public void deploy(InputStream in, DeploymentContext context) throws MonitoringPoliciesDeploymentException {
		// The context's isDeploy flag chooses the direction. When deploying, isForceDeployment
		// picks forced or normal deploy. When undeploying, isForUpgrade is passed to every item's
		// service.
		if (context.isDeploy()) {
			deploy(in, context.getCartridgeName(), context.getCartridgeVersion(), context.isForceDeployment());
		} else {
			undeploy(in, context.getCartridgeName(), context.getCartridgeVersion(), context.isForUpgrade());
		}
	}

	/**
	 * The order of steps matters. The stream is upgraded and unmarshalled, the current user is
	 * resolved once, and the items are sorted by rank. IDs are then checked for duplicates before
	 * any item reaches a service. Finally each item is stamped with the cartridge and sent to
	 * forceDeployObject or deployObject.
	 */
	public void deploy(InputStream in, String cartridgeName, String cartridgeVersion, boolean force) throws MonitoringPoliciesDeploymentException {
		try {
			FoglightConfiguration config = unmarshalConfig(in);

			// Recover the user name used for deployment
			String username = getUserName();
			
			Object[] sortedConfigItems = sortConfig(config.getConfigItems());
			// Runs before the loop, so a duplicate ID aborts the whole deploy before any item has
			// been handed to a service.
			ensureUniqueIDs(sortedConfigItems);
			
			for(Object configItem : sortedConfigItems) {
				// Stamps the item before the service call, so what the service stores already
				// carries this cartridge name and version.
				updateComponentInfo(configItem, cartridgeName, cartridgeVersion);
				if (force) {
					getService(configItem).forceDeployObject(configItem, cartridgeName, cartridgeVersion, username);
				} else {
					getService(configItem).deployObject(configItem, cartridgeName, cartridgeVersion, username);
				}
			}
			
		} catch (JiBXException jibxe) {
			CAT.errorUnexpected(jibxe.getMessage(), jibxe);
			throw new MonitoringPoliciesDeploymentException("XML import failed, configuration file is invalid: " + jibxe.getMessage(), jibxe);
		} catch (DeploymentSupportException e) {
			throw new MonitoringPoliciesDeploymentException(e.getMessage(), e);
		} catch (UpgradeException e) {
			throw new MonitoringPoliciesDeploymentException("Version upgrade failed.", e);
		}
	}
	
	/**
	 * Only items implementing Versionable are checked; any other item is skipped. For example,
	 * with IDs A, B, A the third item throws. Because a HashSet accepts null, two items that both
	 * have a null ID also count as duplicates.
	 */
	private void ensureUniqueIDs(Object[] configItems) throws MonitoringPoliciesDeploymentException
    {
	    final Set<String> objectIds = new HashSet<String>(4);
	    for (final Object configItem : configItems) {
	        if (configItem instanceof Versionable) {
	            final Versionable item = (Versionable)configItem;
	            if (objectIds.contains(item.getId())) {
	                throw new MonitoringPoliciesDeploymentException("Duplicate IDs found during monitoring policies deployment.");
	            }
	            objectIds.add(item.getId());
	            
	        }
	    }
    }

	/**
	 * Changes the unmarshalled object in place. Items that are not CartridgeDeployable pass
	 * through unchanged, and a null name or version is set as given.
	 */
	private void updateComponentInfo(Object configItem, String cartridgeName, String cartridgeVersion) {
	    if (configItem instanceof CartridgeDeployable) {
        	CartridgeDeployable cartridgeDeployable = (CartridgeDeployable) configItem;
        	cartridgeDeployable.setCartridgeName(cartridgeName);
        	cartridgeDeployable.setCartridgeVersion(cartridgeVersion);
        }
	    
    }

	/**
	 * Arrays.sort on an object array is a stable sort, so items of equal rank keep their file
	 * order. For example, file order ThresholdImpl(10), SchemaImpl(6), LifecycleImpl(5) comes out
	 * as Lifecycle, Schema, Threshold.
	 */
	private Object[] sortConfig(Collection configItems) {
		Object[] configItemsArray = configItems.toArray();
		Arrays.sort(configItemsArray, new configObjectComparator());
		return configItemsArray;
	}
	
	public void undeploy(InputStream in, String cartridgeName, String cartridgeVersion) throws MonitoringPoliciesDeploymentException {
		undeploy(in, cartridgeName, cartridgeVersion, false);
	}
	
	/**
	 * Unlike deploy, this method does not sort, check IDs or stamp cartridge info. Each item goes
	 * to undeployObject with the given cartridge name and version and the isForUpgrade flag.
	 * Failures are wrapped the same way as in deploy.
	 */
	public void undeploy(InputStream in, String cartridgeName, String cartridgeVersion, boolean isForUpgrade) throws MonitoringPoliciesDeploymentException {
		try {
			FoglightConfiguration config = unmarshalConfig(in);

			// Recover the user name used for deployment
			String username = getUserName();			
	
			// note: items are undeployed in file order, without sorting.
			for(Object configItem : config.getConfigItems()) {
				// A failure on any item stops the loop and leaves the earlier items already
				// undeployed. No rollback annotation covers this method.
				getService(configItem).undeployObject(configItem, cartridgeName, cartridgeVersion, username, isForUpgrade);
			}
		} catch (JiBXException jibxe) {
			CAT.errorUnexpected(jibxe.getMessage(), jibxe);
			throw new MonitoringPoliciesDeploymentException("XML undeploy failed, configuration file is invalid: " + jibxe.getMessage(), jibxe);
		} catch (DeploymentSupportException e) {
			throw new MonitoringPoliciesDeploymentException(e.getMessage(), e);
		} catch (UpgradeException e) {
			throw new MonitoringPoliciesDeploymentException("Version upgrade failed.", e);
		}	
	}
	
	/**
	 * Same as undeploy, with isForUpgrade set to true for every item.
	 */
	public void undeployForUpgrade(InputStream in, String cartridgeName, String cartridgeVersion) throws MonitoringPoliciesDeploymentException {
		undeploy(in, cartridgeName, cartridgeVersion, true);
	}
	
	/**
	 * Follows undeploy step for step, but calls undeployObjectClean, which takes no upgrade flag.
	 */
	public void undeployClean(InputStream in, String cartridgeName, String cartridgeVersion) throws MonitoringPoliciesDeploymentException {
		try {
			FoglightConfiguration config = unmarshalConfig(in);
	
			// Recover the user name used for deployment
			String username = getUserName();			
	
			// note: items are undeployed in file order, without sorting.
			for(Object configItem : config.getConfigItems()) {
				getService(configItem).undeployObjectClean(configItem, cartridgeName, cartridgeVersion, username);
			}
		} catch (JiBXException jibxe) {
			CAT.errorUnexpected(jibxe.getMessage(), jibxe);
			throw new MonitoringPoliciesDeploymentException("XML clean undeploy failed, configuration file is invalid: " + jibxe.getMessage(), jibxe);	
		} catch (DeploymentSupportException e) {
			throw new MonitoringPoliciesDeploymentException(e.getMessage(), e);
		} catch (UpgradeException e) {
			throw new MonitoringPoliciesDeploymentException("Version upgrade failed.", e);
		}
	}

	/**
	 * Opens the file, delegates to importConfig and closes the stream in finally. A missing file
	 * is wrapped in MonitoringPoliciesDeploymentException, while a failure to close is only
	 * logged.
	 */
	@Auditable
	public void importFromFile(String filePath) throws MonitoringPoliciesDeploymentException {
		FileInputStream in = null;
		try {
			in = new FileInputStream(filePath);
			importConfig(in);
		} catch (FileNotFoundException e) {
			throw new MonitoringPoliciesDeploymentException(e.getMessage(), e);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				CAT.ignoreException("could not close import file", e);
			}
		}
	}
	
	/**
	 * Sorts items by rank like deploy but skips the duplicate-ID check and cartridge stamping, and
	 * calls importObject with only the item and the user. The items are imported between
	 * CartridgeService.createDeploymentTransaction and completeDeploymentTransaction.
	 */
	private void importConfig(InputStream in) throws MonitoringPoliciesDeploymentException {
		try {
			FoglightConfiguration config = unmarshalConfig(in);

			// Recover the user name used for deployment
			String username = getUserName();			

			Object[] sortedConfigItems = sortConfig(config.getConfigItems());

			// The inner finally makes completeDeploymentTransaction run even when an item fails.
			// The failure then reaches the outer catch clauses to be wrapped.
			CartridgeService.createDeploymentTransaction();
			try {
				for(Object configItem : sortedConfigItems) {
					getService(configItem).importObject(configItem, username);
				}
			}
			finally {
				CartridgeService.completeDeploymentTransaction();
			}
			
		} catch (JiBXException jibxe) {
			CAT.errorUnexpected(jibxe.getMessage(), jibxe);
			throw new MonitoringPoliciesDeploymentException("XML import failed, configuration file is invalid: " + jibxe.getMessage(), jibxe);
		} catch (DeploymentSupportException e) {
			throw new MonitoringPoliciesDeploymentException(e.getMessage(), e);
		} catch (UpgradeException e) {
			throw new MonitoringPoliciesDeploymentException("Version upgrade failed.", e);
		}
	}

	/**
	 * The upgrade step runs first and returns the stream that JiBX actually parses, so the binding
	 * only ever sees the latest format. No explicit encoding is passed to unmarshalDocument.
	 */
	private FoglightConfiguration unmarshalConfig(InputStream in) throws JiBXException, UpgradeException {
		IBindingFactory bfact = BindingDirectory.getFactory(FoglightConfiguration.class);
		IUnmarshallingContext uctx = bfact.createUnmarshallingContext();
		return (FoglightConfiguration) uctx.unmarshalDocument(mUpgrade.upgradeToLatestVersion(in), null);
	}

	/**
	 * Resolved once per operation and passed to every service call in it.
	 */
	private String getUserName() {
		String username;
		try {
			// Catches Throwable, so any failure to resolve a user, including an Error, falls back
			// to the literal "Unknown" rather than aborting the operation.
			username = SecUtils.getCurrentUsername();
		} catch (Throwable e) {
			// No current user (e.g. in tests); any failure falls back to "Unknown".
			CAT.ignoreException("Debug/Tests - no real user", e);
			username = "Unknown";
		}
		return username;
	}
	
	/**
	 * Exports with no filter, so every row the queries return is written.
	 */
	protected void exportToFile(String filePath, String[] queries) throws MonitoringPoliciesDeploymentException {
		exportToFile(filePath, queries, null);
	}
	
	/**
	 * FileOutputStream creates or truncates the target file, so an existing file is overwritten. A
	 * file that cannot be opened is wrapped with the path in the message. The stream is closed in
	 * finally, and a failure to close is only logged.
	 */
	protected void exportToFile(String filePath, String[] queries, ExportImportFilter filter) throws MonitoringPoliciesDeploymentException {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(filePath);
			exportXMLConfig(queries, filter, out, filter);
		} catch (FileNotFoundException e) {
			throw new MonitoringPoliciesDeploymentException("Could not export to file " + filePath + ": " + e.getMessage(), e);
		} catch (XMLExportException e) {
			throw new MonitoringPoliciesDeploymentException(e.getMessage(), e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					CAT.ignoreException("cannot close import file stream", e);
				}
			}
		}
	}
	
	/**
	 * Exports the full mExportQueries set.
	 */
	@Auditable
	public void exportToFile(String filePath) throws MonitoringPoliciesDeploymentException {
		exportToFile(filePath, MonitoringPoliciesDeployerBean.mExportQueries);
	}
	
	public void exportRulesToFile(String filePath) throws MonitoringPoliciesDeploymentException {
		exportToFile(filePath, EXPORT_RULES);
	}

	/**
	 * The anonymous filter receives each queried item after all queries have run. Returning false
	 * removes that item from the export.
	 */
	public void exportUserEditsToFile(String filePath) throws MonitoringPoliciesDeploymentException {
		// Keeps non-versionable items and user-created versionable items.
		exportToFile(filePath, MonitoringPoliciesDeployerBean.mExportQueries, new ExportImportFilter(){
			public boolean include(Object object) {
				// Any item not implementing Versionable is kept. A Versionable item is kept only
				// when getIsUserCreated is true.
				return !(object instanceof Versionable) || ((Versionable)object).getIsUserCreated(); 
			}});
	}

	public void exportSecuritySettingsToFile(String filePath) throws MonitoringPoliciesDeploymentException
	{
		exportToFile(filePath, EXPORT_SECURITY_SETTINGS);
	}
	
	public void exportDerivationsToFile(String filePath) throws MonitoringPoliciesDeploymentException {
		exportToFile(filePath, EXPORT_DERIVATION);
	}
	
	public void exportSchedulesToFile(String filePath) throws MonitoringPoliciesDeploymentException {
		exportToFile(filePath, EXPORT_SCHEDULES);
	}
	
	public void exportRegistryVariablesToFile(String filePath) throws MonitoringPoliciesDeploymentException {
		exportToFile(filePath, EXPORT_REGISTRY_VARIABLES);
	}
	
	public void exportAgentConfigToFile(String filePath) throws MonitoringPoliciesDeploymentException {
		exportToFile(filePath, EXPORT_AGENT_CONFIG);		
	}
	
	public void exportPersistenceConfigToFile(String filePath) throws MonitoringPoliciesDeploymentException {
		exportToFile(filePath, EXPORT_PERSIST_POLICY);
	}
	
	public void exportThresholdsToFile(String filePath) throws MonitoringPoliciesDeploymentException {
		exportToFile(filePath, EXPORT_THRESHOLDS);
	}
	
	public void exportScheduledReportsToFile(String filePath) throws MonitoringPoliciesDeploymentException {
		exportToFile(filePath, EXPORT_REPORTS);
	}
	
	public void exportDynamicModelAssociationsToFile(String filePath) throws MonitoringPoliciesDeploymentException {
		exportToFile(filePath, EXPORT_MODEL_ASSOCIATIONS);
	}
	
	/**
	 * String.getBytes() encodes with the platform default charset. The bytes then follow the same
	 * path as a file import, including the upgrade step and the deployment transaction.
	 */
	public void importAsString(String config) throws MonitoringPoliciesDeploymentException {
		ByteArrayInputStream in = new ByteArrayInputStream(config.getBytes());
		importConfig(in);
	}
	
	/**
	 * Builds the full export in memory, then decodes it with the same charset the writer used, so
	 * the String holds the characters that were marshalled.
	 */
	public String exportAsString() throws MonitoringPoliciesDeploymentException {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		try {
			exportXMLConfig(MonitoringPoliciesDeployerBean.mExportQueries, outStream);
		} catch (XMLExportException e) {
			throw new MonitoringPoliciesDeploymentException(e.getMessage(), e);
		}
		// The bytes are decoded with the document encoding.
		return new String(outStream.toByteArray(), Charset.forName(DEFAULT_ENCODING));
	}	
	
	/**
	 * Writes the full export directly to the caller's stream.
	 */
	public void export(OutputStream os) throws MonitoringPoliciesDeploymentException {
		try {
			exportXMLConfig(MonitoringPoliciesDeployerBean.mExportQueries, os);
		} catch (XMLExportException e) {
			throw new MonitoringPoliciesDeploymentException(e.getMessage(), e);
		}
	}
	
	/**
	 * Every tooling query contains '?', so component and version are bound to each of the thirteen
	 * queries as cartridge name and version.
	 */
	public String exportMonitoringPolicies(String component, String version) throws MonitoringPoliciesDeploymentException
	{
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		try {
			exportXMLConfig(MonitoringPoliciesDeployerBean.EXPORT_TOOLING_QUERIES, outStream, component, version);
		} catch (XMLExportException e) {
			throw new MonitoringPoliciesDeploymentException(e.getMessage(), e);
		}
		return new String(outStream.toByteArray(), Charset.forName(DEFAULT_ENCODING));
	}
	
	/**
	 * Calls exportXMLConfig with no parameters, which matches the tooling queries that contain no
	 * '?'.
	 */
	public String exportUnassignedMonitoringPolicies() throws MonitoringPoliciesDeploymentException
	{
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		try {
			exportXMLConfig(MonitoringPoliciesDeployerBean.EXPORT_TOOLING_QUERIES_UNASSIGNED, outStream);
		} catch (XMLExportException e) {
			throw new MonitoringPoliciesDeploymentException(e.getMessage(), e);
		}
		return new String(outStream.toByteArray(), Charset.forName(DEFAULT_ENCODING));
	}
	
	public SessionFactory getHibernateSessionFactory() {
		return mHibernateSessionFactory;
	}
	
	public void setHibernateSessionFactory(SessionFactory hibernateSessionFactory) {
		mHibernateSessionFactory = hibernateSessionFactory;
	}	

	/**
	 * Same as the filtered overload, with the filter set to null, so nothing is removed.
	 */
	protected void exportXMLConfig(String[] queries, OutputStream out, Object... params) throws XMLExportException {
		exportXMLConfig(queries, null, out, params);
	}
	
	/**
	 * Builds a new configuration stamped with LATEST_VERSION and runs the queries in array order,
	 * appending their items. The filter is applied after all queries have run, and the list is
	 * then marshalled as one document. A JiBX failure is logged and rethrown as
	 * XMLExportException.
	 */
	protected void exportXMLConfig(String[] queries, ExportImportFilter filter, OutputStream out, Object... params) throws XMLExportException {
		try {
			IBindingFactory bfact = BindingDirectory.getFactory(FoglightConfiguration.class);
			IMarshallingContext mctx = bfact.createMarshallingContext();
			mctx.setIndent(OUTPUT_INDENT);
			
			FoglightConfiguration config = new FoglightConfiguration();
			config.setVersion(LATEST_VERSION);
			List<Object> configItemList = new ArrayList<Object>();
	
			for (int i = 0; i < queries.length; i++) {
			    // A query containing '?' gets all the params; any other query is run with none.
			    // For example, EXPORT_RULES runs unbound even when params were passed in.
			    if (queries[i].indexOf('?') == -1) {
			        configItemList.addAll(executeQuery(queries[i]));
			    } else {
			        configItemList.addAll(executeQuery(queries[i], params));
			    }
			}
			
			if (filter != null) {
				// Removing through the ListIterator drops rejected items during the walk without a
				// ConcurrentModificationException.
				ListIterator<Object> li = configItemList.listIterator();
				while (li.hasNext()) {
					if (!filter.include(li.next())) {
						li.remove();
					}
				}
			}
			
			config.setConfigItems(configItemList);
			// The writer's charset and the encoding declared in marshalDocument are both
			// DEFAULT_ENCODING, so the bytes match the XML declaration. Character escaping is
			// delegated to UTF8EscaperIgnoreIllegalChar.
			mctx.setOutput(new OutputStreamWriter(out, Charset.forName(DEFAULT_ENCODING)), UTF8EscaperIgnoreIllegalChar.getInstance());
			mctx.marshalDocument(config, DEFAULT_ENCODING, null);
		} catch (JiBXException jibxe) {
			CAT.errorUnexpected(jibxe.getMessage(), jibxe);
			throw new XMLExportException("XML export failed: " + jibxe.getMessage(), jibxe);
		}
	}
	
	/**
	 * Opens a new session for each query and binds params positionally from index 0 in the order
	 * given. For example, ("X", "1.0") becomes setParameter(0, "X") and setParameter(1, "1.0").
	 * The rows are flattened by toConfigItems, and the session is closed in finally.
	 */
	private List executeQuery(String queryString, Object... params) {
		List list = new ArrayList<Object>();
		Session session = null;
		try {
			session = mHibernateSessionFactory.openSession();
			Query query = session.createQuery(queryString);
			int pos = 0;
			for(Object param : params) {
				query.setParameter(pos, param);
				pos++;
			}
			list.addAll(toConfigItems(query.list()));
		} finally {
			session.close();
		}
		return list;
	}
	
	/**
	 * A row that is an Object[], as HQL returns when a query selects several values, is spread
	 * into its elements. Any other row is added as is. For example, a row [a, b] appends a and
	 * then b.
	 */
	private List toConfigItems(List objectList) {
		List<Object> configItems = new ArrayList<Object>();
		for (Object object : objectList) {
			if (object instanceof Object[]) {
				configItems.addAll(Arrays.asList((Object[]) object));
			} else {
				configItems.add(object);
			}
		}
		return configItems;
	}
	
	/**
	 * The first matching instanceof branch wins, so the order of the checks decides the service
	 * for an object that implements several of these types. Unlike mImportOrder, these checks
	 * include interfaces such as Threshold and Lifecycle. Any other type throws, and that
	 * exception reaches callers unwrapped.
	 */
	protected DeploymentSupport getService(Object configItem) throws MonitoringPoliciesDeploymentException {
		if (configItem instanceof Rule) {
			return mRuleServiceMBean;
		} else if (configItem instanceof NamedSchedule) {
			return mScheduleServiceMBean;
		} else if (configItem instanceof DerivationDefinition || configItem instanceof ComplexDerivationDefinition) {
			return mDerivationServiceMBean;
		} 
		else if (configItem instanceof Lifecycle || configItem instanceof Schema || configItem instanceof RetentionPolicy || configItem instanceof GroupingPolicy) {
			return mPersistenceConfigServiceMBean;
		} else if (configItem instanceof RegistryVariable) {
			return mRegistryServiceMBean;
		} else if (configItem instanceof PersistableConfigModel) {
			return mConfigurationServiceMBean;
		} else if (configItem instanceof Threshold) {
			return mThresholdServiceMBean;
		} else if (configItem instanceof BaselineConfigEntry) {
			// Returns the baseline handler as injected through setBaselineConfigMBean.
			return mBaselienConfigMBean;
		}else if (configItem instanceof ScheduledReportImpl) {
			return mReportingServiceMBean;
		} else if (configItem instanceof PersistableScript) {
			return mScriptingServiceMBean;
		} else if (configItem instanceof ModelAssociationImpl) {
			return mDynamicModelServiceMBean;
		} else if (configItem instanceof SecRole || configItem instanceof SecGroup)
		{
			return mSecurityServiceMBean;
		} else {			
			throw new MonitoringPoliciesDeploymentException("Unsupported foglight configuration item: [" + configItem + "].");
		}
	}
	
	public NitroSecurityServiceMBean getSecurityServiceMBean()
	{
		return mSecurityServiceMBean;
	}
	
	public void setSecurityServiceMBean(NitroSecurityServiceMBean secServiceMBean)
	{
		mSecurityServiceMBean = secServiceMBean;
	}
	
    /**
     * Sets the baselineConfigMBean.
     * @param baselienConfigMBean the mbean to set.
     */
    public void setBaselineConfigMBean(DeploymentSupport baselienConfigMBean)
    {
        mBaselienConfigMBean = baselienConfigMBean;
    }

    public RuleServiceMBean getRuleServiceMBean() {
		return mRuleServiceMBean;
	}

	public void setRuleServiceMBean(RuleServiceMBean ruleServiceMBean) {
		mRuleServiceMBean = ruleServiceMBean;
	}

    public ScheduleServiceMBean getScheduleServiceMBean() {
		return mScheduleServiceMBean;
	}

	public void setScheduleServiceMBean(ScheduleServiceMBean scheduleServiceMBean) {
		mScheduleServiceMBean = scheduleServiceMBean;
	}

    public DerivationServiceMBean getDerivationServiceMBean() {
		return mDerivationServiceMBean;
	}

	public void setDerivationServiceMBean(DerivationServiceMBean derivationServiceMBean) {
		mDerivationServiceMBean = derivationServiceMBean;
	}

	public PersistenceConfigServiceMBean getPersistenceConfigServiceMBean()
	{
		return mPersistenceConfigServiceMBean;
	}

	public void setPersistenceConfigServiceMBean(
			PersistenceConfigServiceMBean persistenceConfigServiceMBean)
	{
		mPersistenceConfigServiceMBean = persistenceConfigServiceMBean;
	}

	public RegistryServiceMBean getRegistryServiceMBean() {
		return mRegistryServiceMBean;
	}

	public void setRegistryServiceMBean(RegistryServiceMBean registryServiceMBean) {
		mRegistryServiceMBean = registryServiceMBean;
	}

	public ConfigurationServiceMBean getConfigurationServiceMBean() {
		return mConfigurationServiceMBean;
	}

	public void setConfigurationServiceMBean(
			ConfigurationServiceMBean configurationServiceMBean) {
		mConfigurationServiceMBean = configurationServiceMBean;
	}

	public ThresholdServiceMBean getThresholdServiceMBean() {
		return mThresholdServiceMBean;
	}

	public void setThresholdServiceMBean(ThresholdServiceMBean thresholdServiceMBean) {
		mThresholdServiceMBean = thresholdServiceMBean;
	}

	public ReportingServiceMBean getReportingServiceMBean() {
		return mReportingServiceMBean;
	}

	public void setReportingServiceMBean(ReportingServiceMBean reportingServiceMBean) {
		mReportingServiceMBean = reportingServiceMBean;
	}

	/**
     * Sets the scriptingServiceMBean.
     * @param scriptingServiceMBean the new mbean.
     */
    public void setScriptingServiceMBean(ScriptingServiceMBean scriptingServiceMBean)
    {
        mScriptingServiceMBean = scriptingServiceMBean;
    }

    /**
     * Sets the dynamicModelServiceMBean.
     * @param dynamicModelServiceMBean the mbean to set.
     */
    public void setDynamicModelServiceMBean(DynamicModelServiceMBean dynamicModelServiceMBean)
    {
        mDynamicModelServiceMBean = dynamicModelServiceMBean;
    }

    /**
     * include returns true to keep an object in the export and false to drop it.
     */
    private interface ExportImportFilter {		
		public boolean include(Object object);
		
	}

	/**
	 * Orders items by their mImportOrder rank, lowest first. For example, ThresholdImpl (10)
	 * against SecRole (101) compares as negative, so thresholds come before security roles.
	 */
	private class configObjectComparator implements Comparator {
		public int compare(Object o, Object o1) {
			// The lookup uses the exact runtime class, not instanceof, so only classes that appear
			// as keys in mImportOrder get a rank.
			Integer oOrder = mImportOrder.get(o.getClass());
			Integer o1Order = mImportOrder.get(o1.getClass());
			// Items with no order sort after every ordered item. Two unordered items compare as
			// equal, so the stable sort keeps their order from the file.
			if (oOrder == null) { return o1Order == null ? 0 : 1; }
			if (o1Order == null) { return -1; }			
			return oOrder.compareTo(o1Order);
		}
	}
}
