/*
 * Saves and deletes rule policy configurations edited through admin data objects. saveData first
 * validates the edited object, then either builds a new configuration from the rule and topology
 * object it names or reuses the one already attached. It copies the rule's enabled flag and each
 * severity's enabled flag onto that configuration and passes it to the policy config service.
 * Deleting does not remove a configuration: it resets it and passes it to the same service. Both
 * services come from the constructor, or getInstance looks them up once and caches the result in a
 * static field.
 */
package com.raldaro.nitro.wcf.type.policyconfig;

import com.raldaro.nitro.extension.ExtensionException;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.policyconfig.PolicyConfig;
import com.raldaro.nitro.service.policyconfig.PolicyConfigException;
import com.raldaro.nitro.service.policyconfig.PolicyConfigService;
import com.raldaro.nitro.service.rule.RuleNotFoundException;
import com.raldaro.nitro.service.rule.rule.Rule;
import com.raldaro.nitro.service.rule.rule.RulePolicyConfig;
import com.raldaro.nitro.service.rule.rule.SeverityPolicyConfig;
import com.raldaro.nitro.service.rule.service.RuleService;
import com.raldaro.nitro.service.sl.ServiceLocatorFactory;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyObjectNotFoundException;
import com.raldaro.nitro.service.util.JmxHelper;
import com.raldaro.nitro.wcf.data.impl.TemporaryEditableAdminDataObject;
import com.raldaro.nitro.wcf.datasource.admin.AdminObjectSaver;
import com.raldaro.nitro.wcf.interfaces.AdminDataObjectInterface;
import com.raldaro.nitro.wcf.interfaces.exception.InvalidValueException;
import com.raldaro.nitro.wcf.interfaces.exception.LicensingException;
import com.raldaro.nitro.wcf.interfaces.exception.SaveException;
import com.raldaro.wcf.data.wcfdo.DataObject;
import com.raldaro.wcf.data.wcfdo.Type;

import java.util.Collection;
import java.util.Set;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import org.jboss.mx.util.MBeanServerLocator;
import org.springframework.transaction.annotation.Transactional;

public class RuleConfigSaver extends AdminObjectSaver
{
	/**
	 * Filled by the first successful getInstance call; every later call returns this object
	 * without repeating the lookups.
	 */
	private static RuleConfigSaver sInstance;
	
	private PolicyConfigService mPolicyConfigService;
	
	private RuleService mRuleService;
	
	public RuleConfigSaver(PolicyConfigService policyConfigService, RuleService ruleService)
	{
		mPolicyConfigService = policyConfigService;
		mRuleService = ruleService;
	}

	/**
	 * The policy config service comes from the extension context registered for this class, and
	 * the rule service from the JBoss MBean named service=Rule. A failed extension lookup or a
	 * malformed MBean name propagates to the caller, and nothing is cached in that case.
	 */
	public static AdminObjectSaver getInstance() throws MalformedObjectNameException, ExtensionException
	{
		if (sInstance != null)
			return sInstance;
			
		sInstance = new RuleConfigSaver((PolicyConfigService) ServiceLocatorFactory.getLocator().getExtensionContext(RuleConfigSaver.class).get(
			PolicyConfigService.class),
			(RuleService) JmxHelper.getMBeanImpl(MBeanServerLocator.locateJBoss(), new ObjectName("com.raldaro.nitro:service=Rule"))
		);
		
		return sInstance;
	}
	
	@Transactional
	public void deleteData(Set<AdminDataObjectInterface> deletingObjects) throws SaveException, LicensingException, InvalidValueException
	{
		try
		{
			// Objects are handled in set order, so a PolicyConfigException on one element stops
			// the loop and is rethrown as SaveException after earlier elements were already
			// reconfigured.
			for (AdminDataObjectInterface obj: deletingObjects)
			{
				Object iObj = obj.getInstanceObject();
				// A data object without an instance was never saved, so there is no stored
				// configuration to reset.
				if (iObj == null)
					throw new InvalidValueException("Cannot delete a newly created rule config object");
				if (!(iObj instanceof RulePolicyConfig))
					throw new InvalidValueException("Cannot delete object that is not a rule config");
					
				PolicyConfig config = (PolicyConfig) iObj;
				// The reset configuration is written back through configure, which is how deletion
				// reaches the service.
				config.reset();
				mPolicyConfigService.configure(config);
			}
		}
		catch (PolicyConfigException pce)
		{
			throw new SaveException(pce);
		}
	}

	@Transactional
	public DataObject saveData(TemporaryEditableAdminDataObject editedObject)
		throws InvalidValueException, SaveException, LicensingException
	{
		// Callers only ever see InvalidValueException from validation: one thrown by validateData
		// passes through unchanged, and any other exception is wrapped in one.
		try
		{
			validateData(editedObject);
		}
		catch (InvalidValueException ive)
		{
			throw ive;
		}
		catch (Exception e)
		{
			throw new InvalidValueException(e);
		}
		
		Object iObj = editedObject.getInstanceObject();
		
		RulePolicyConfig ruleConfig;
		if (iObj == null)
		{
			// A new config is created from the rule and topology object named in the data object
			String ruleId = (String) editedObject.get("ruleId", null);
			String objectId = (String) editedObject.get("objectId", null);
			
			try
			{
				TopologyObject object = getTopologyService().getObject(objectId);
				Rule rule = mRuleService.get(ruleId);
				// The rule builds a configuration scoped to the looked-up topology object, and the
				// result is used as a RulePolicyConfig.
				ruleConfig =  (RulePolicyConfig) rule.createConfiguration(object);
			}
			catch (TopologyObjectNotFoundException e)
			{
				throw new InvalidValueException("Topology object with the following id does not exist: " + objectId, e);
			}
			catch (RuleNotFoundException e)
			{
				throw new InvalidValueException("Rule with the following id does not exist: " + ruleId, e);
			}
		}
		else
			ruleConfig = (RulePolicyConfig) iObj;
			
		// Flags are applied in the same way to new and existing configurations before anything is
		// stored.
		updateRuleConfig(editedObject, ruleConfig);
		
		try
		{
			mPolicyConfigService.configure(ruleConfig);
		}
		catch (PolicyConfigException pce)
		{
			throw new SaveException(pce);
		}

		// Returns the same edited data object that was passed in, not an object built from the
		// stored configuration.
		return editedObject;
	}
	
	/**
	 * The rule-level enabledField is optional, and leaving it out keeps the current flag. Each
	 * severityConfigs entry is matched to a severity by its "name". An unknown name aborts with
	 * InvalidValueException, but severities handled earlier in the loop keep their new flags on
	 * the config object. For example, with entries "a" (known) then "b" (unknown), "a" is updated
	 * before the exception is thrown.
	 */
	private RulePolicyConfig updateRuleConfig(TemporaryEditableAdminDataObject editedObject, RulePolicyConfig config) throws InvalidValueException
	{
		DataObject enabledField = (DataObject) editedObject.get("enabledField", null);
		if (enabledField != null)
		{
			config.getEnabledField().setValue((Boolean)enabledField.get("isEnabled", null));
		}
		
		@SuppressWarnings("unchecked")
		Collection<DataObject> severities = (Collection<DataObject>) editedObject.get("severityConfigs", null);
		for (DataObject severity: severities)
		{
			String level = (String) severity.get("name", null);
			SeverityPolicyConfig severityConfig = config.getSeverity(level);
			if (severityConfig == null)
				throw new InvalidValueException("Invalid severity level: " + level);
				
			DataObject severityEnabledField = (DataObject) severity.get("enabledField", null);
			severityConfig.getEnabledField().setValue((Boolean)severityEnabledField.get("isEnabled", null));
		}
		
		return config;
	}

	/**
	 * The type name must be exactly "RuleConfig". For an existing configuration, the data's ruleId
	 * must equal the configuration's rule id, and its objectId must match the scoping object id.
	 * The final result comes from the superclass check.
	 */
	public boolean validateData(TemporaryEditableAdminDataObject validatingObject) throws Exception
	{
		Type type = validatingObject.getType();
		if (!type.getName().equals("RuleConfig"))
			throw new InvalidValueException("Invalid object type: " + type);

		Object iObj = validatingObject.getInstanceObject();
		if (iObj != null)
		{
			if (!(iObj instanceof RulePolicyConfig))
				throw new InvalidValueException("Invalid rule config object : " + iObj);
				
			String ruleId = (String) validatingObject.get("ruleId", null);
			String objectId = (String) validatingObject.get("objectId", null);
			
			RulePolicyConfig config = ((RulePolicyConfig)iObj);
			if (!config.getRuleId().equals(ruleId))
				throw new InvalidValueException("Invalid rule Id: " + ruleId);
				
			// A null objectId is accepted only when the configuration has no scoping object. For
			// example, a configuration scoped to "x" with a null objectId fails here.
			if (objectId != null && !objectId.equals(config.getScopingObjectId()))
				throw new InvalidValueException("Invalid topology object Id: " + objectId);
			if (objectId == null && config.getScopingObjectId() != null)
				throw new InvalidValueException("Invalid null topology object Id");
		}
		
		return super.validateData(validatingObject);
	}
}
