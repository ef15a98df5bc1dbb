/*
 * Adapts the internal configuration service to the service-layer configuration interface. It
 * creates configuration tables, strings and secondary ASP models, and forwards lookup, save,
 * remove, clone and upgrade calls to the injected ConfigurationServiceMBean. Internal
 * PersistableConfigModel results are wrapped in PersistableConfigModelBean, and models passed in
 * are unwrapped from that same bean class. The delegating methods need setConfigurationService to
 * have been called first, while the factory methods for tables, strings, secondary ASPs and their
 * parameters do not touch the service.
 */
package com.raldaro.nitro.service.sl.impl.config;

import com.raldaro.nitro.service.config.ConfigurationServiceMBean;
import com.raldaro.nitro.service.config.model.agent.fgl4.factory.PrimaryAspCvf;
import com.raldaro.nitro.service.config.model.agent.fgl4.factory.SecondaryAspCvf;
import com.raldaro.nitro.service.config.model.common.PersistableConfigModel;
import com.raldaro.nitro.service.config.model.common.factory.ConfigVariableSimpleFactoryFactory;
import com.raldaro.nitro.service.config.model.common.variables.ConfigString;
import com.raldaro.nitro.service.config.model.common.variables.ConfigTable;
import com.raldaro.nitro.service.sl.impl.config.model.common.PersistableConfigModelBean;
import com.raldaro.nitro.service.sl.impl.config.model.common.variables.ConfigTableBean;
import com.raldaro.nitro.service.sl.interfaces.EntityInfo;
import com.raldaro.nitro.service.sl.interfaces.EntityLookupSupport;
import com.raldaro.nitro.service.sl.interfaces.ServiceLayerException;
import com.raldaro.nitro.service.sl.interfaces.config.IConfigurationService;
import com.raldaro.nitro.service.sl.interfaces.config.IPersistableConfigModel;
import com.raldaro.nitro.service.sl.interfaces.config.SecondaryASPParams;
import com.raldaro.nitro.service.sl.interfaces.config.model.IAgentTypeIdentifier;
import com.raldaro.nitro.service.sl.interfaces.config.model.common.variables.IConfigString;
import com.raldaro.nitro.service.sl.interfaces.config.model.common.variables.IConfigTable;
import com.raldaro.nitro.service.sl.util.ListWrapper;
import com.raldaro.nitro.service.sl.util.WrapFactory;

import java.util.ArrayList;
import java.util.List;

public class ConfigurationServiceBean implements IConfigurationService, EntityLookupSupport {

  /**
   * Target of every delegating call; never null-checked.
   */
  private ConfigurationServiceMBean mConfigurationService;

  /**
   * Selector codes for makeConfigTable(int).
   */
  public static final int GENERIC = 0;
  public static final int PRIMARY_ASP = 1;
  public static final int SECONDARY_ASP = 2;

  public ConfigurationServiceMBean getConfigurationService() {
    return mConfigurationService;
  }

  public void setConfigurationService(ConfigurationServiceMBean configurationService) {
    mConfigurationService = configurationService;
  }

  public IConfigTable makeConfigTable() {
    return new ConfigTableBean(new ConfigTable());
  }

  /**
   * For example, 1 gives a table built by the primary ASP factory, and 2 one built by the
   * secondary ASP factory. 0, or any other value such as 7, falls through to a plain empty table.
   */
  public IConfigTable makeConfigTable(int specializedType) {
    switch (specializedType) {
      case PRIMARY_ASP:
        return new ConfigTableBean((ConfigTable) PrimaryAspCvf.getInstance().make(null));
      case SECONDARY_ASP:
        return new ConfigTableBean((ConfigTable) SecondaryAspCvf.getInstance().make(null));
      case GENERIC:
      default:
        return makeConfigTable();
    }
  }

  public IConfigString makeConfigString(String value) {
    // The value from the factory chosen by code 2 is cast to ConfigString and returned as the raw
    // model object, not wrapped in a bean the way tables are. A factory returning another type
    // would throw ClassCastException.
    return (ConfigString) ConfigVariableSimpleFactoryFactory.make(2).make(
        new Object[]{value});
  }

  public IPersistableConfigModel makeSecondaryASP(String agentType, String knownName, String sharingName,
                                                  boolean identifyToAgentByKnownName) {
    // The adapter is not set here, so this overload always uses the default held by
    // SecondaryASPParamsImpl.
    return makeSecondaryASP(new SecondaryASPParamsImpl().setAgentType(agentType).setKnownName(knownName).
        setSharingName(sharingName).setIdentifyToAgentByKnownName(identifyToAgentByKnownName));
  }

  public IPersistableConfigModel makeSecondaryASP(SecondaryASPParams params) {
    // A fresh table from the secondary ASP factory supplies the variables copied into the new
    // model below.
    ConfigTable table = (ConfigTable) SecondaryAspCvf.getInstance().make(null);

    // Adapter and agent type come from the params; the third argument is a fixed format string and
    // the fourth is null.
    PersistableConfigModel asp = new PersistableConfigModel(
        params.getAdapter(),
        params.getAgentType(),
        "Foglight4-XML",
        null);

    asp.setKnownName(params.getKnownName());
    asp.setSharingName(params.getSharingName());
    asp.setIdentifiedByKnownName(params.isIdentifyToAgentByKnownName());
    asp.setConfigType("sharable");
    asp.setConfigQualifier("named");
    // The model is configured as sharable and named, and its variables are synced from the table
    // before being wrapped and returned. Nothing is saved here; the caller passes the result to
    // saveConfig to persist it.
    asp.syncConfigVariables(table);

    return new PersistableConfigModelBean(asp);
  }

  public IPersistableConfigModel cloneNamedConfig(String sharingName, String knownName,
                                                  String clonesNewKnownName, String agentType) {
    // The null fifth argument is passed through unchanged; the cloned model is wrapped like other
    // results.
    return new PersistableConfigModelBean(mConfigurationService.cloneNamedConfig(sharingName, knownName,
        clonesNewKnownName, agentType, null));
  }

  public List<IPersistableConfigModel> getAgentInstanceConfigs(String adapter, String agentType,
                                                               String agentId) {
    return wrapPersistableConfigModelList(mConfigurationService.getAgentInstanceConfigs(adapter, agentType, agentId));
  }

  public List<IPersistableConfigModel> getConfigs(String adapter, String agentType) {
    return wrapPersistableConfigModelList(mConfigurationService.getConfigs(adapter, agentType));
  }

  public List<IPersistableConfigModel> getDefaultConfigs(String adapter, String agentType) {
    return wrapPersistableConfigModelList(mConfigurationService.getDefaultConfigs(adapter, agentType));
  }

  private List<IPersistableConfigModel> wrapPersistableConfigModelList(List<PersistableConfigModel> pcms) {
    // ListWrapper applies PersistableConfigModelWrapper to each element, giving a list of beans
    // that the unchecked cast exposes as the interface type.
    return (List<IPersistableConfigModel>) new ListWrapper().wrap(pcms, new PersistableConfigModelWrapper());
  }

  public void removeConfig(IPersistableConfigModel config) {
    // Only PersistableConfigModelBean instances are accepted; any other IPersistableConfigModel
    // implementation throws ClassCastException. saveConfig has the same requirement.
    mConfigurationService.removeConfig(((PersistableConfigModelBean) config).getPersistableConfigModel());
  }

  public List<IAgentTypeIdentifier> retrieveAgentTypes() {
    // Copied into a new ArrayList, so changes to the returned list do not reach the service's
    // list.
    return new ArrayList<IAgentTypeIdentifier>(mConfigurationService.retrieveAgentTypes());
  }

  public List<String> retrieveKnownNames(String sharingName, String agentType) {
    // The third argument is always null from this layer.
    return mConfigurationService.retrieveKnownNames(sharingName, agentType, null);
  }

  public void saveConfig(IPersistableConfigModel config) {
    mConfigurationService.saveConfig(((PersistableConfigModelBean) config).getPersistableConfigModel());
  }
  
  public List<String> getUpgradableCartridgeVersions() {
     return mConfigurationService.getUpgradableCartridgeVersions();
  }

  public void testUpgradeOnCustomizedPrimaryASPs(String cartridgeName,
                                                 String cartridgeVersion,
                                                 String reportFilename) {
    mConfigurationService.testUpgradeOnCustomizedPrimaryASPs(cartridgeName, cartridgeVersion, reportFilename);

  }

  public void performUpgradeOnCustomizedPrimaryASPs(String cartridgeName,
                                                    String cartridgeVersion,
                                                    String reportFilename) {
      mConfigurationService.performUpgradeOnCustomizedPrimaryASPs(cartridgeName, cartridgeVersion, reportFilename);
  }

  /**
   * Per-element wrapper used by wrapPersistableConfigModelList.
   */
  private class PersistableConfigModelWrapper implements WrapFactory {
    public Object wrap(Object obj) {
      return new PersistableConfigModelBean((PersistableConfigModel) obj);
    }
  }

  public EntityInfo getByID(String id) throws ServiceLayerException {
      // Whatever getConfig returns for the id is wrapped as a bean without checks.
      return new PersistableConfigModelBean(mConfigurationService.getConfig(id));
  }

  public SecondaryASPParams makeSecondaryASPParams() {
    // The only way callers outside this package obtain params, since the SecondaryASPParamsImpl
    // constructor is package-private.
    return new SecondaryASPParamsImpl();
  }
}
