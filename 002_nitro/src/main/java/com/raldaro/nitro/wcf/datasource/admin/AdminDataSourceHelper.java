/*
 * Builds and serves the type model of the admin datasource from XML configuration files under the
 * server home. initHandlers turns config/admin-lazy-handler-definition.xml into service-backed
 * lazy handlers and unique-id resolvers. initMainTypeMap reads config/admin-types.xml and every
 * file it lists into AdminDataType objects. initRootType assembles the root type whose properties
 * point at types from a caller-supplied map, and updateRootObject wires the resulting root
 * handlers onto a root data object. All results live in static state: the AdminDataSourceMapHolder
 * (type resolvers, root handlers, per-type instance info) and the basic-type map, which class
 * initialisation fills with wrapper types for plain Java value classes before any other method
 * runs. getService maps the service names used in the XML to objects obtained from the service
 * locator.
 */
package com.raldaro.nitro.wcf.datasource.admin;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.extension.ExtensionException;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.policyconfig.PolicyConfigService;
import com.raldaro.nitro.service.sl.ServiceLocatorFactory;
import com.raldaro.nitro.service.sl.interfaces.ServiceLocator;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyServiceInterface;
import com.raldaro.nitro.util.ServerHome;
import com.raldaro.nitro.wcf.data.AdminDataProperty;
import com.raldaro.nitro.wcf.data.AdminDataType;
import com.raldaro.nitro.wcf.data.handler.AdminDataLoadHandler;
import com.raldaro.nitro.wcf.data.handler.AdminServiceHandler;
import com.raldaro.nitro.wcf.data.handler.AdminSimpleDataHandler;
import com.raldaro.nitro.wcf.data.handler.ResolveUniqueIdHandler;
import com.raldaro.nitro.wcf.data.handler.ValueMethodWrapper;
import com.raldaro.nitro.wcf.data.impl.AdminDataObjectImpl;
import com.raldaro.nitro.wcf.data.impl.AdminDataPropertyHelper;
import com.raldaro.nitro.wcf.data.impl.AdminDataTypeInfo;
import com.raldaro.nitro.wcf.data.impl.AdminDataUniqueIdPropertyHelper;
import com.raldaro.nitro.wcf.datasource.admin.util.AdminDataSourceMapHolder;
import com.raldaro.nitro.wcf.datasource.admin.util.TypeInstanceInfoHolder;
import com.raldaro.nitro.wcf.type.ActionServiceWrapper;
import com.raldaro.nitro.wcf.type.agentproperties.AgentAdapterServiceWrapper;
import com.raldaro.nitro.wcf.type.agentproperties.AgentPropertyServiceWrapper;
import com.raldaro.nitro.wcf.type.license.LicenseServiceWrapper;
import com.raldaro.nitro.wcf.type.retention.ObservationLifecycleService;
import com.raldaro.nitro.wcf.type.retention.TopologyServiceWrapper;
import com.raldaro.wcf.data.datasource.DataSource;
import com.raldaro.wcf.data.datasource.DataSourceType;
import com.raldaro.wcf.data.datasource.LegacyDataSourceType;
import com.raldaro.wcf.data.wcfdo.DataObject;
import com.raldaro.wcf.data.wcfdo.SpecificTimeRange;
import com.raldaro.wcf.data.wcfdo.Type;
import com.raldaro.wcf.datasource.wcfdo.Handler;
import com.raldaro.wcf.datasupport.datasource.DataSourceManager;
import com.raldaro.wcf.datasupport.datasource.InstanceHandler;
import com.raldaro.wcf.datasupport.wcfdo.TypeRegistry;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class AdminDataSourceHelper
{
  private static final LogCategory CAT = LogCategory.getInstance(AdminDataSourceHelper.class);
  
  /**
   * Set on the first getInstance call. The helper has no instance fields, so all of its work is
   * done in static methods.
   */
  private static AdminDataSourceHelper mInstance;
  
  private static String WCFANNOTATION_PRIVATE = "private";
  private static String WCFANNOTATION_RELOADABLE = "reloadable";
  
  /**
   * Obtained once at class load. Every lookup in getService goes through this locator, except the
   * policy config service, which asks the locator factory for an extension context instead.
   */
  private static ServiceLocator mFactory = ServiceLocatorFactory.getLocator();
  /**
   * Filled lazily by getService only when asked for TOPOLOGY_SERVICE_SL or
   * TOPOLOGY_SERVICE_WRAPPER, and reused afterwards. _updateType and _updateListProperty read the
   * field directly for topology-typed properties, so it must already hold a service by the time
   * such a property is built.
   */
  private static TopologyServiceInterface mTopologyService = null;

  /**
   * Names accepted by getService. The service-name and service attributes in the configuration XML
   * carry these strings.
   */
  public static final String SCHEDULE_SERVICE_SL = "scheduleService";
  public static final String TOPOLOGY_SERVICE_SL = "topologyService2";
  public static final String REGISTRY_SERVICE_SL = "registryService";
  public static final String SECURITY_SERVICE_SL = "securityService";
  public static final String RULE_SERVICE_SL = "ruleService";
  public static final String DERIVATION_SERVICE_SL = "derivationService";
  public static final String ACTION_SERVICE_SL = "actionService";
  public static final String AGENTPROPERTY_SERVICE_SL = "agentPropertyService";
  public static final String AGENTPROPERTY_SERVICE_WRAPPER = "agentPropertyServiceWrapper";
  public static final String AGENTADAPTER_SERVICE_WRAPPER = "agentAdapterServiceWrapper";
  public static final String THRESHOLD_SERVICE_SL = "thresholdService";
  public static final String CONFIGURATION_SERVICE_SL = "configurationService";
  public static final String TOPOLOGY_SERVICE_WRAPPER = "topologyServiceWrapper";
  public static final String PERSISTENCE_CONFIG_SERVICE_SL = "persistenceConfigService";
  public static final String OBSERVATION_LIFECYCLE_SERVICE = "observationLifecycleService";
  public static final String CARTRIDGE_SERVICE_SL = "cartridgeService";
  public static final String LICENSE_SERVICE_SL = "licensingService";
  public static final String LICENSE_SERVICE_WARPPER = "licensingHelperService";
  public static final String AUDIT_SERVICE_SL = "auditService";
  public static final String SUPPORT_BUNDLE_SERVICE_SL = "supportBundleService";
  public static final String AGENT_SERVICE_SL = "agentService";
  public static final String AGENT_ADAPTER_SERVICE_SL = "agentAdapterService";
  public static final String AGENT_BLACKOUT_SERVICE_SL = "agentBlackoutService";
  public static final String REMOTE_AGENT_MANAGEMENT_SERVICE_SL = "remoteAgentManagementService";
  public static final String QUERY_SERVICE_SL = "queryService";
  public static final String SCRIPTING_SERVICE_SL = "scriptingService";
  public static final String INSTALLER_REPOSITORY_SERVICE_SL = "installerRepositoryService";
  public static final String TASKMANAGER_SERVICE_SL = "taskmanagerService";
  public static final String BASELINE_SERVICE_SL = "baselineService";
  public static final String FEDERATION_MANAGER_SERVICE_SL = "FederationManagerService";
  public static final String HA_MEMBERSHIP_SERVICE_SL = "haMembershipService";
  public static final String POLICY_CONFIG_SERVICE_SL = "policyConfigService";

  /**
   * Prefix of the wrapper types registered by initTypeMap. For example, Long gets the wrapper
   * "Admin_Long", and getSimpleAdminInstanceWithDefaultValue strips the prefix back off to find
   * the plain type.
   */
  public static final String ADMINSIMPLETYPE = "Admin_";
  /**
   * Name of the single property every Admin_ wrapper type carries. getSimpleAdminInstance stores
   * the wrapped value under it.
   */
  public static final String ADMINSIMPLETYPE_PROPERTY = "value";
  
  /**
   * Type name for which getSimpleInstance and getSimpleInstanceWithValue take the concrete number
   * class from a separate class argument or real instance class, falling back to Long.
   */
  private static final String NUMBER_TYPE = "Number";
  
  /**
   * A property's method attribute with this value means the property value is the instance itself.
   * No getter is resolved, and the handler method is matched against the real instance class.
   */
  private static final String SPECIAL_METHOD_FLAG_THIS = "this";
  
  /**
   * Built during class initialisation; initTypeMap also fills mBasicTypeMap as a side effect.
   * mBasicTypeMap, declared below, has no initializer, so the map assigned inside initTypeMap is
   * not overwritten when static initialisation reaches that field. CAT is declared earlier, so it
   * is ready for initTypeMap's logging.
   */
  private static AdminDataSourceMapHolder mapHolder = new AdminDataSourceMapHolder(initTypeMap());
  /**
   * Keys are simple class names, WCF qualified names, Admin_ wrapper names and "Millisecond". The
   * property types of the XML-defined types are resolved through this map first.
   */
  private static Map<String, Type> mBasicTypeMap;
  
  private AdminDataSourceHelper()
  {    
  }
  
  public static AdminDataSourceHelper getInstance(){
    if(mInstance == null){
      mInstance = new AdminDataSourceHelper();
    }
    return mInstance;
  }

  /**
   * Returns the resolver that initHandlers registered under a handler's content type. If
   * _handleUniqueId moved that resolver, it returns the one registered under the type's unique-id
   * constant.
   */
  protected static ResolveUniqueIdHandler resolveUniqueId(String startSuff){
    return mapHolder.getTypeResolver(startSuff);
  }
  
  /**
   * Resolves a configured service name by exact, case-sensitive comparison. A null name yields
   * null. A name that matches no branch is returned unchanged as a String;
   * _getPropertyHelperFromService relies on this and treats such a string as a class name.
   */
  public static Object getService(String serviceName){
    if(serviceName == null){
      return null;
    }
  
    if(serviceName.equals(SCHEDULE_SERVICE_SL)){
      return mFactory.getScheduleService();
    }else if(serviceName.equals(TOPOLOGY_SERVICE_SL)){
      // The topology service is fetched once and cached in the static field, so this branch and
      // the wrapper branch share one instance.
      if(mTopologyService == null){
        mTopologyService = mFactory.getTopologyService();
      }
      return mTopologyService;
    }else if(serviceName.equals(REGISTRY_SERVICE_SL)){
      return mFactory.getRegistryService();
    } else if(serviceName.equals(ACTION_SERVICE_SL)){
      // Wrapper branches hand the raw locator service to a wrapper class. Some obtain it via
      // getInstance, and others, such as the agent adapter and licensing wrappers, via a new
      // object on each call.
      return ActionServiceWrapper.getInstance(mFactory.getActionService());
    } else if(serviceName.equals(RULE_SERVICE_SL)){
      return mFactory.getRuleService();
    } else if(serviceName.equals(DERIVATION_SERVICE_SL)){
      return mFactory.getDerivationService();
    } else if(serviceName.equals(SECURITY_SERVICE_SL)){
      return mFactory.getSecurityService();
    } else if(serviceName.equals(AGENTPROPERTY_SERVICE_SL)){
      return mFactory.getAgentPropertyService();
    } else if(serviceName.equals(AGENTPROPERTY_SERVICE_WRAPPER)){
      return AgentPropertyServiceWrapper.getInstance(mFactory.getAgentPropertyService());      
    } else if(serviceName.equals(AGENT_ADAPTER_SERVICE_SL)){
      return mFactory.getAgentAdapterService();
    } else if(serviceName.equals(AGENT_BLACKOUT_SERVICE_SL)){
      return mFactory.getAgentBlackoutService();
    } else if(serviceName.equals(REMOTE_AGENT_MANAGEMENT_SERVICE_SL)){
      return mFactory.getRemoteAgentManagementService();
    } else if(serviceName.equals(AGENTADAPTER_SERVICE_WRAPPER)){
      return new AgentAdapterServiceWrapper(mFactory.getAgentAdapterService());
    } else if(serviceName.equals(THRESHOLD_SERVICE_SL)){
      return mFactory.getThresholdService();
    } else if(serviceName.equals(CONFIGURATION_SERVICE_SL)){
      return mFactory.getConfigurationService();
    } else if(serviceName.equals(TOPOLOGY_SERVICE_WRAPPER)){
      if(mTopologyService == null){
        mTopologyService = mFactory.getTopologyService();
      }
      return TopologyServiceWrapper.getInstance(mTopologyService);
    } else if(serviceName.equals(PERSISTENCE_CONFIG_SERVICE_SL)){
      return mFactory.getPersistenceConfigService();
    } else if(serviceName.equals(OBSERVATION_LIFECYCLE_SERVICE)){
      return ObservationLifecycleService.getInstance(mFactory.getPersistenceConfigService());
    } else if(serviceName.equals(CARTRIDGE_SERVICE_SL)){
      return mFactory.getCartridgeService();
    } else if(serviceName.equals(LICENSE_SERVICE_SL)){
      return mFactory.getLicensingService();
    } else if(serviceName.equals(LICENSE_SERVICE_WARPPER)){
      return new LicenseServiceWrapper(mFactory.getLicensingService());
    } else if(serviceName.equals(AUDIT_SERVICE_SL)){
      return mFactory.getAuditService();
    } else if(serviceName.equals(SUPPORT_BUNDLE_SERVICE_SL)){
      return mFactory.getSupportBundleService();
    } else if(serviceName.equals(AGENT_SERVICE_SL)){
      return mFactory.getAgentService();
    } else if (serviceName.equals(QUERY_SERVICE_SL)) {
      return mFactory.getQueryService();
    } else if (serviceName.equals(SCRIPTING_SERVICE_SL)) {
      return mFactory.getScriptingService();
    } else if (serviceName.equals(INSTALLER_REPOSITORY_SERVICE_SL)) {
      return mFactory.getInstallerRepositoryService();
    } else if (serviceName.equals(TASKMANAGER_SERVICE_SL)) {
      return mFactory.getTaskmanagerService();
    } else if (serviceName.equals(BASELINE_SERVICE_SL)) {
      return mFactory.getBaselineService();
    } else if (serviceName.equals(FEDERATION_MANAGER_SERVICE_SL)) {
      return mFactory.getFederationManagerService();
    } else if (serviceName.equals(HA_MEMBERSHIP_SERVICE_SL)) {
      return mFactory.getHAMembershipService();
    } else if (serviceName.equals(POLICY_CONFIG_SERVICE_SL)) {
      // This is the only service taken from the extension context rather than from mFactory. A
      // lookup failure is logged and the name string is returned, the same result as for an
      // unknown name.
      try {
        return ServiceLocatorFactory.getLocator().getExtensionContext(AdminDataSourceHelper.class)
            .get(PolicyConfigService.class);
      } catch (ExtensionException e) {
        CAT.ignoreException("Cannot load PolicyConfigService", e);
        return serviceName;
      }       
    }

    return serviceName;
  }
  
  /**
   * Looks a type up in the basic-type map. If the map is still null, it creates an empty map and
   * returns null; since class initialisation assigns the map through initTypeMap, callers normally
   * get a plain lookup.
   */
  public static Type getBasicType(String typeName){
    if(mBasicTypeMap == null){
      mBasicTypeMap = new HashMap<String, Type>(4);
      return null;
    }    
    return mBasicTypeMap.get(typeName);
  }
  
  /**
   * Registers every class in basicClasses under its simple name, under the WCF qualified name when
   * TypeRegistry knows the class, under an Admin_ wrapper, and finally under Millisecond. For Long
   * with a registry type, tMap gets "Long" and the registry type's qualified name, mBasicTypeMap
   * maps both to the registry type, and "Admin_Long" gets one "value" property defaulting to 0L.
   * The returned map seeds the AdminDataSourceMapHolder.
   */
  private static Map<String, AdminDataTypeInfo> initTypeMap(){
    if(mBasicTypeMap == null){
      mBasicTypeMap = new HashMap<String,Type>(4);
    }
    Map<String, AdminDataTypeInfo> tMap = new HashMap<String,AdminDataTypeInfo>(4);
    Class[] basicClasses = {String.class, Number.class, Long.class, Integer.class, Double.class,
        Float.class, Short.class, Byte.class, Boolean.class, Date.class, Object.class};
    // Default values line up with basicClasses by index. Number and Long both default to 0L, and
    // Date defaults to the time at which the class was initialised.
    Object[] defaultValues = {"", (long)0, (long)0, 0, new Double(0), new Float(0), (short)0, (byte)0, 
        true, Calendar.getInstance().getTime(), new Object()};
    for(int i = 0;i < basicClasses.length;i++){
      Class c = basicClasses[i];     
      // If the WCF registry already has a type for the class, that type is reused. Otherwise a
      // non-public AdminDataType is built from the info object, which has no property creators.
      Type wcfBasicType = TypeRegistry.getWCFTypeForClass(c);
      if(wcfBasicType != null){
        AdminDataTypeInfo sNode = new AdminDataTypeInfo(c.getSimpleName(), c, false);
        AdminDataTypeInfo sNode2 = new AdminDataTypeInfo(wcfBasicType.getQualifiedName(), c, false);
        sNode.setRealInstanceClass(c);
        sNode2.setRealInstanceClass(c);
        sNode.setBasicType(true);
        sNode2.setBasicType(true);
        tMap.put(sNode.getName(), sNode);
        tMap.put(sNode2.getName(), sNode);
        mBasicTypeMap.put(c.getSimpleName(), wcfBasicType);
        mBasicTypeMap.put(wcfBasicType.getQualifiedName(), wcfBasicType);
      }else{
        AdminDataTypeInfo sNode = new AdminDataTypeInfo(c.getSimpleName(), c);
        sNode.setRealInstanceClass(c);
        sNode.setBasicType(true);
        sNode.setPublic(false);
        mBasicTypeMap.put(sNode.getName(), _updateBasicType(sNode));
        tMap.put(sNode.getName(), sNode);
      }
      // The wrapper is backed by AdminDataObjectImpl, while its real instance class stays the
      // plain class. Its unique-id helper uses the wrapper name as a constant, so every wrapper of
      // one class shares that constant.
      AdminDataTypeInfo wrapperType = new AdminDataTypeInfo(ADMINSIMPLETYPE + c.getSimpleName(), 
          AdminDataObjectImpl.class);
      wrapperType.setPublic(true);
      wrapperType.setBasicType(true);
      wrapperType.setRealInstanceClass(c);
      wrapperType.setUniqueIdHelper(new AdminDataUniqueIdPropertyHelper(ADMINSIMPLETYPE + c.getSimpleName(), 
          null, false, false, false));
      try{
        // The property type is looked up by simple name, an entry that both branches above have
        // just put into mBasicTypeMap.
        AdminDataPropertyHelper h = new AdminDataPropertyHelper(ADMINSIMPLETYPE_PROPERTY, 
            mBasicTypeMap.get(basicClasses[i].getSimpleName()), true, c);
        h.setTypeDefaultValue(defaultValues[i]);
        List<AdminDataPropertyHelper> creators = new ArrayList<AdminDataPropertyHelper>(1);
        creators.add(h);
        wrapperType.setPropertyCreators(creators);
      }catch(Exception e){
        // If the property helper cannot be built, the wrapper type is still registered below, but
        // with no "value" property creator.
        CAT.debug("Basic type creation failed for property " + ADMINSIMPLETYPE_PROPERTY, e);
      }
      mBasicTypeMap.put(wrapperType.getName(), _updateBasicType(wrapperType));
      tMap.put(wrapperType.getName(), wrapperType);
    }    
    
    // Millisecond is a public, Long-backed basic type with no WCF registry counterpart and no
    // Admin_ wrapper.
    AdminDataTypeInfo millisecondType = new AdminDataTypeInfo("Millisecond", Long.class);
    millisecondType.setRealInstanceClass(Long.class);
    millisecondType.setBasicType(true);
    millisecondType.setPublic(true);
    mBasicTypeMap.put(millisecondType.getName(), _updateBasicType(millisecondType));
    tMap.put(millisecondType.getName(), millisecondType);
    
    return tMap;
  }
  
  /**
   * The unique id is the value's hashCode as a string, so equal values get equal ids; for example,
   * Long 5 gives "5". A null value produces a wrapper built through the constructor that takes a
   * single object and carries no property map.
   */
  public static AdminDataObjectImpl getSimpleAdminInstance(Type t, Object o){
    AdminDataObjectImpl myInstance = null;
    if(o != null){
      Map<String, Object> propMap = new HashMap<String, Object>(4);
      propMap.put("uniqueId", String.valueOf(o.hashCode()));
      propMap.put(ADMINSIMPLETYPE_PROPERTY, o);
      myInstance = new AdminDataObjectImpl(t, propMap);
    }else{
      myInstance = new AdminDataObjectImpl(t, (Object)null);
    }
    return myInstance;
  }
  
  /**
   * Strips the Admin_ prefix to find the plain basic type. For example, "Admin_Integer" becomes
   * "Integer"; the method builds that type's default value and wraps it. The type name must start
   * with the prefix.
   */
  private static AdminDataObjectImpl getSimpleAdminInstanceWithDefaultValue(Type t, Class c) throws IllegalAccessException, 
      NoSuchMethodException, InvocationTargetException, InstantiationException
  {
    Type simpleType = getBasicType(t.getName().substring(ADMINSIMPLETYPE.length()));
    Object o = getSimpleInstance(simpleType, c);
    return getSimpleAdminInstance(t, o);
  }
  
  /**
   * Builds the default value for a basic type. For Number, it starts from 0L and, when a class is
   * given, tries that class's String constructor with "0"; for example, Integer gives Integer 0.
   * Any failure keeps 0L. Other numbers go through getSimpleInstanceWithValue with "0"; Boolean
   * gives false, Date the current time, String the empty string, and anything else a new Object.
   */
  private static Object getSimpleInstance(Type t, Class c) throws  InstantiationException, 
    IllegalAccessException, NoSuchMethodException, InvocationTargetException
  {
    if(t.getName().equals(NUMBER_TYPE)){
      Object myObject = Long.valueOf(0L);
      if(c != null){
        try{
          Constructor constructor = c.getConstructor(new Class[]{String.class});
          if(constructor != null){
            myObject = constructor.newInstance(new Object[]{"0"});
          }
        }catch(Exception e){
          CAT.debug("Exception trying to create an instance for simple number type", e);
        }
      }
      return myObject;
    }
    
    Class typeClass = t.getInstanceClass();
    if(Number.class.isAssignableFrom(t.getInstanceClass())){
      return getSimpleInstanceWithValue(t, "0");
    }else if(Boolean.class.isAssignableFrom(typeClass)){
      return false;
    }else if(Date.class.isAssignableFrom(typeClass)){
      return new Date();
    }else if(String.class.isAssignableFrom(typeClass)){
      return "";
    }else{
      return new Object();
    }    
  }
  
  /**
   * With a concrete class, the text is first passed to that class's String constructor, and the
   * result is then converted to the type. Without one, the text is converted directly. A missing
   * String constructor makes getConstructor throw NoSuchMethodException.
   */
  private static Object getSimpleInstanceWithValue(Type t, Class c,
      String svalue) throws InstantiationException, IllegalAccessException, NoSuchMethodException, InvocationTargetException{
    if(c == null){
      return getSimpleInstanceWithValue(t, svalue);
    }
    Constructor constructor = c.getConstructor(
        new Class[]{String.class});
    return getSimpleInstanceWithValue(t, constructor.newInstance(
        new Object[]{svalue}));
  }
  
  /**
   * Converts a value to the instance class of a basic type. Null gives null. The Date branch
   * applies only when the class and Date are assignable both ways: a Date is returned as is, blank
   * text gives the current time, and other text is parsed as epoch milliseconds, so "1000" gives
   * one second after the epoch. Otherwise, a value that already fits the class is returned
   * unchanged, and anything else is rebuilt through the class's String constructor; for example,
   * "42" on Integer gives 42.
   */
  public static Object getSimpleInstanceWithValue(Type t, Object ovalue) throws InstantiationException, IllegalAccessException, NoSuchMethodException, InvocationTargetException{
    if(ovalue == null){
      return null;
    }
    
    Class c = t.getInstanceClass();
    
    String value = null;
    if(ovalue instanceof String){
      value = (String)ovalue;
    }else{
      value = String.valueOf(ovalue);
    }
    
    if(c.isAssignableFrom(Date.class)){
      if(Date.class.isAssignableFrom(c)){
        if(ovalue instanceof Date){
          return ovalue;
        }
        if(value == null || value.trim().equals("")){
          return new Date();
        }else{
          return new Date(Long.parseLong(value));
        }
      }
    }
    
    // For AdminDataType, a set real instance class overrides the declared instance class. A Number
    // type without one falls back to Long. Types of other kinds keep their instance class.
    if(t instanceof AdminDataType){
      if(t.getName().equals(NUMBER_TYPE)){
        c = ((AdminDataType)t).getRealInstanceClass();
        if(c == null){
          c = Long.class;
        }
      }
      if(((AdminDataType)t).getRealInstanceClass() != null){
        c = ((AdminDataType)t).getRealInstanceClass();
      }
    }else{
      c = t.getInstanceClass();
    }

    if(c.isAssignableFrom(ovalue.getClass())){
      return ovalue;
    }else{
      Constructor constructor = c.getConstructor(new Class[]{String.class});
      if(constructor != null){
        return constructor.newInstance(new Object[]{value});
      }else{
        return null;
      }
    }
  }
  
  // Parser factory for the configuration files with external entity resolution turned off
  private static DocumentBuilderFactory newDocumentBuilderFactory() throws ParserConfigurationException{
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    return factory;
  }
  
  /**
   * Each lazy-handler element becomes an AdminServiceHandler registration and a
   * ResolveUniqueIdHandler keyed by the element's type attribute. Exceptions are not caught inside
   * the loop, so an unloadable server-interface or an unmatched method name ends processing of the
   * remaining elements. initMainTypeMap catches and logs that failure.
   */
  private static void initHandlers() throws ParserConfigurationException, SAXException, IOException, NoSuchMethodException, 
      InstantiationException, IllegalAccessException, InvocationTargetException, ClassNotFoundException{
    File configFile = ServerHome.getFile("config/admin-lazy-handler-definition.xml");
    if(!configFile.exists()){
      CAT.log("handlerFileNotFound", configFile.getAbsolutePath());
    }
    Document configDoc = newDocumentBuilderFactory().newDocumentBuilder().parse(configFile);
    NodeList handlerList = configDoc.getElementsByTagName("lazy-handler");
    if(handlerList != null && handlerList.getLength() > 0){
      for(int i = 0;i < handlerList.getLength();i++){
        String handlerName = null;
        String handlerContentType = null;
        Node handlerNode = handlerList.item(i);
        handlerName = getAttribute(handlerNode, "name");
        handlerContentType = getAttribute(handlerNode, "type");
        String serverInterfaceString = getAttribute(handlerNode, "server-interface");
        String getMethodString = getAttribute(handlerNode, "get-method");
        String getAllMethodString = getAttribute(handlerNode, "get-all-method");
        String getTimerangeMethodString = getAttribute(handlerNode, 
            "get-timerange-method");
        String lazyDatasourceId = getAttribute(handlerNode, 
            "datasource-id");
        String simpleHandlerClassName = getAttribute(handlerNode, 
            "simple-handler-class");
        String simpleHandlerMethodName = getAttribute(handlerNode, 
            "simple-handler-method");
        
        // Method signatures are fixed by role: the get method takes one String, the get-all method
        // takes none, and the time-range method takes two Dates. Blank or absent attributes leave
        // the corresponding method null.
        Class interfaceClass = Class.forName(serverInterfaceString);
        Method getMethod = null;
        if(getMethodString != null && !getMethodString.trim().equals("")){
          getMethod = interfaceClass.getMethod(getMethodString, 
              new Class[]{String.class});
        }
        Method getAllMethod = null;
        if(getAllMethodString != null && !getAllMethodString.trim().equals("")){
          getAllMethod = interfaceClass.getMethod(getAllMethodString, 
              (Class[])null);
        }
        Method getTimerangeMethod = null;
        if(getTimerangeMethodString != null && !getTimerangeMethodString.trim().equals("")){
          getTimerangeMethod = interfaceClass.getMethod(getTimerangeMethodString, 
              new Class[]{Date.class, Date.class});
        }
        Method simpleHandlerMethod = null;
        if(simpleHandlerClassName != null && !simpleHandlerClassName.trim().equals("") && 
            simpleHandlerMethodName != null && !simpleHandlerMethodName.trim().equals("")){
          // The simple handler method is looked up only when a get method exists. Its single
          // parameter must match the get method's return type exactly.
          Class hClass = Class.forName(simpleHandlerClassName);
          if(getMethod != null){
            simpleHandlerMethod = hClass.getMethod(simpleHandlerMethodName, new Class[]{getMethod.getReturnType()});          
          }
        }
        
        String serviceName = getAttribute(handlerNode, "service-name");
        // Resolved through getService, so an unrecognised service-name results in the name string
        // itself being stored as the service.
        Object service = getService(serviceName);
        AdminServiceHandler.addNewHandler(handlerName, service, getMethod, getAllMethod, 
            getTimerangeMethod, handlerContentType, lazyDatasourceId, simpleHandlerMethod);
        // Keyed by content type. _handleUniqueId may later remove the resolver and re-register it
        // under a unique-id constant.
        mapHolder.putTypeResolver(handlerContentType, 
            new ResolveUniqueIdHandler(service, getMethod, simpleHandlerMethod, handlerContentType));        
      }
    }            
  }  
  
  /**
   * Only the first root-type element is used. Each property child takes one of three roles: a
   * default-value makes it the root's unique-id constant and adds no property; is-many with a
   * lazy-handler-type adds a list property whose root handler names that lazy handler; a single
   * property without a lazy handler adds a plain or service-backed property. Other combinations,
   * such as is-many without a lazy handler, are skipped silently.
   */
  protected static Type initRootType(Map<String, Type> dMap) throws ParserConfigurationException, SAXException,
        IOException, Exception{
      File cFile = ServerHome.getFile("config/admin-types.xml");
      if(!cFile.exists()){
        CAT.log("typeFileNotFound", cFile.getAbsolutePath());
      }
      Document cDoc = newDocumentBuilderFactory().newDocumentBuilder().parse(cFile);
      
      NodeList typeList = cDoc.getElementsByTagName("root-type");
      if(typeList == null || typeList.getLength() == 0){
        // With no root-type element, the whole root type fails to build, and the exception reaches
        // the caller.
        throw new Exception("Could not find root type");
      }
      Node rNode = typeList.item(0);
      String rootTypeName = getAttribute(rNode, "name");        
         
      AdminDataTypeInfo rootTypeInfo = new AdminDataTypeInfo(rootTypeName, AdminDataObjectImpl.class);
      rootTypeInfo.setPublic(false);
      List<AdminDataPropertyHelper> propHelpers = new ArrayList<AdminDataPropertyHelper>();
      NodeList propNodes = rNode.getChildNodes();
      
      for(int i = 0;i < propNodes.getLength();i++){      
        Node prop = propNodes.item(i);
        if((prop.getNodeType() == Node.ELEMENT_NODE) && 
            ((Element)(prop)).getTagName().equals("property")){
          String propertyName = getAttribute(prop, "name");
          String isManyString = getAttribute(prop, "is-many");
          boolean isMany = false;
          if(isManyString != null && !isManyString.trim().equals("")){
            isMany = Boolean.valueOf(isManyString).booleanValue();
          }
          String typeName = getAttribute(prop, "type");
          
          String defaultValueString = getAttribute(prop, "default-value");
          String lazyHandlerString = getAttribute(prop, "lazy-handler-type");
          String serviceString = getAttribute(prop, "service");
          String methodString = getAttribute(prop, "method");
       
          if(defaultValueString != null && !defaultValueString.trim().equals("")){
            AdminDataUniqueIdPropertyHelper uIdHelper = new AdminDataUniqueIdPropertyHelper(
                defaultValueString, null, false, false, false);
            rootTypeInfo.setUniqueIdHelper(uIdHelper);
          } else if(isMany && lazyHandlerString != null && !lazyHandlerString.trim().equals("")){
            List myList = new ArrayList();
            // The list's element type must already be in the supplied map. An unknown name is
            // logged and the property is left out.
            Type myType = dMap.get(typeName);
            if(myType == null){
              CAT.log("typeNotFound", new Object[]{typeName, propertyName});
            }else{
              myList.add(myType);
              propHelpers.add(new AdminDataPropertyHelper(propertyName, myType, myList));
              ValueMethodWrapper wp = new ValueMethodWrapper(null, (Set)null, lazyHandlerString);
              wp.setListHandler(true);
              mapHolder.putRootHandler(propertyName, wp);
              // Records which root property lists instances of this type. An existing holder, for
              // example one created by _updateInstanceQueryClass, is kept so that its query method
              // and type info survive.
              TypeInstanceInfoHolder holder = mapHolder.getTypeInstanceInfo(myType.getName());
              if(holder == null){
                holder = new TypeInstanceInfoHolder(propertyName);
              }else{
                holder.setRootProperty(propertyName);
              }
              mapHolder.putTypeInstanceInfo(myType.getName(), holder);
            }
          }
          else if(!isMany && (lazyHandlerString == null || lazyHandlerString.trim().equals(""))){
            Type myType = dMap.get(typeName);
            
            AdminDataProperty myProperty = new AdminDataProperty(propertyName, null, myType);

            propHelpers.add(new AdminDataPropertyHelper(propertyName, myType, (List)null));
            // Without a service attribute, the root handler just carries the type and property.
            // With a service and a method, the method is called later through getService. A
            // service without a method registers no root handler, although the property itself was
            // already added.
            if(serviceString == null || serviceString.trim().equals("")){
              mapHolder.putRootHandler(propertyName, new ValueMethodWrapper(myType, myProperty));
            }else if(methodString != null && !methodString.trim().equals("")){
              mapHolder.putRootHandler(propertyName, new ValueMethodWrapper(methodString, serviceString, myType, myProperty));              
            }
          }
        }
      }
      rootTypeInfo.setPropertyCreators(propHelpers);
      
      // The loop visits every root handler in the map holder, not only those added in this call,
      // and points each one at the newly built root type.
      Type returnType = _updateRootType(rootTypeInfo);
      for(Map.Entry<String, ValueMethodWrapper> wp : mapHolder.getRootHandler()){
        wp.getValue().setContainingType(returnType);
      }
      
      // The root type's info is registered under its name with a fresh holder, replacing any
      // holder stored there before.
      TypeInstanceInfoHolder holder = new TypeInstanceInfoHolder();
      holder.setTypeInfo(rootTypeInfo);
      mapHolder.putTypeInstanceInfo(rootTypeInfo.getName(), holder);
      
      return returnType;        
  }
  
  /**
   * Attaches one AdminDataLoadHandler to the root object for every root handler entry. The handler
   * is set on the node at the end of each iteration, so later entries find and extend it. An entry
   * skipped by the continue below leaves the node's handler as it was.
   */
  protected static void updateRootObject(AdminDataObjectImpl rNode){
    Set<Map.Entry<String, ValueMethodWrapper>> eSet = mapHolder.getRootHandler();
    for(Map.Entry<String, ValueMethodWrapper> entry : eSet){
      Object loadHandler = rNode.getHandler();
      if(!(loadHandler instanceof AdminDataLoadHandler)){
        Map<String, ValueMethodWrapper> myMap = new HashMap<String, ValueMethodWrapper>(4);
        loadHandler = new AdminDataLoadHandler(myMap);
      }
      ValueMethodWrapper myValue = entry.getValue();
      // Composite entries get a handler that builds the composite type with no source object. It
      // uses the first instance of the admin datasource and returns null when that datasource has
      // no instances.
      if(myValue.isComposite()){
        AdminSimpleDataHandler sHandler = new AdminSimpleDataHandler(myValue){
          public DataObject evalData(DataObject node){
            InstanceHandler handler = DataSourceManager.getInstanceHandler("foglight-5-admin");
            AdminDataSource dataSource = null;
            Collection<String> ids = handler.getInstanceIds();
            if (ids == null || ids.isEmpty())
            {
              return null;
            }
            // Only the first registered instance id is used, so with several instances the result
            // depends on the collection's iteration order.
            String id = ids.iterator().next();
            dataSource = (AdminDataSource)handler.getInstance(id);                  
            
            return dataSource.createDataObject(null, getValueMethodWrapper().getCompositeType(), 
                node, getValueMethodWrapper().getCompositeProperty(), -1);
          }         
        };
        ((AdminDataLoadHandler)loadHandler).setOtherHandler(entry.getKey(), sHandler);
      }else if(myValue.getMethodName() != null){
        try{
          // The service is resolved here only to skip entries whose lookup yields null. evalData
          // resolves it again on every evaluation, then invokes the configured method with no
          // arguments through reflection.
          Object service = getService(myValue.getActualHandlerName());
          if(service == null){
            continue;
          }
                    
          AdminSimpleDataHandler sHandler = new AdminSimpleDataHandler(myValue){
            public DataObject evalData(DataObject node){
              DataObject returnObject = null;
              try{
                ValueMethodWrapper myValue = getValueMethodWrapper();
                Object service = AdminDataSourceHelper.getService(myValue.getActualHandlerName());
                Method method = service.getClass().getMethod(myValue.getMethodName(), (Class[])null);
                Object obj = method.invoke(service, (Object[])null);                                
                InstanceHandler handler = DataSourceManager.getInstanceHandler("foglight-5-admin");
                AdminDataSource dataSource = null;
                Collection<String> ids = handler.getInstanceIds();
                if (ids == null || ids.isEmpty())
                {
                  return null;
                }
                String id = ids.iterator().next();
                dataSource = (AdminDataSource)handler.getInstance(id);
                returnObject = dataSource.createDataObject(obj, myValue.getCompositeType(), node,
                    myValue.getCompositeProperty(), -1);
              }catch(Exception e){
                // Any reflection or datasource failure during evaluation is rethrown unchecked, so
                // it reaches whoever evaluates the property.
                throw new RuntimeException(e);
              }
              return returnObject;
            }         
          };
          ((AdminDataLoadHandler)loadHandler).setOtherHandler(entry.getKey(), sHandler);
        }catch(Exception e){
          // When building the handler fails, the error is logged and a handler that answers null
          // is installed, so the property resolves to no value instead of throwing.
          CAT.log("errorUpdatingRoot", new Object[]{entry.getKey(), 
              myValue.getActualHandlerName(), myValue.getMethodName(), myValue.getCompositeType().getName()}, e);
          AdminSimpleDataHandler nullHandler = new AdminSimpleDataHandler(myValue) {
            public DataObject evalData(DataObject node)
            {
              return null;
            }
          };
          ((AdminDataLoadHandler)loadHandler).setOtherHandler(entry.getKey(), nullHandler);
        }
      }else{
        ((AdminDataLoadHandler)loadHandler).addHandler(entry.getKey(), myValue);
      }
      rNode.setHandler((Handler)loadHandler);
    }
  }
  
  /**
   * Handlers are loaded first because _handleUniqueId moves resolvers that initHandlers
   * registered; a handler failure is only logged. Types from admin-types.xml get file id 1, and
   * the file named by the i-th file element gets i + 2, so the first extra file is 2. All files
   * fill one map, so a later file can depend on or extend types from earlier ones. A failing extra
   * file is logged and the next one is still read.
   */
  protected static Map<String, Type> initMainTypeMap() throws ParserConfigurationException,
      SAXException, IOException{
    try{
      initHandlers();
    }catch(Exception e){
      CAT.log("errorInitHandler", String.valueOf(e), e);
    }
    Map<String, Type> tMap = new HashMap<String,Type>(4);
    File configFile = ServerHome.getFile("config/admin-types.xml");
    if(!configFile.exists()){
      CAT.log("typeFileNotFound", configFile.getAbsolutePath());
    }
    Document configDoc = newDocumentBuilderFactory().newDocumentBuilder().parse(configFile);
    // getElementsByTagName matches type elements at any depth of the document, in document order.
    NodeList typeList = configDoc.getElementsByTagName("type");
    tMap = initMainTypeMapHelper(tMap, typeList, 1);
    NodeList typeFileList = configDoc.getElementsByTagName("file");
    if(typeFileList != null && typeFileList.getLength() > 0){
      for(int i = 0;i < typeFileList.getLength();i++){
        String fileName = null;
        try{
          Node fileNode = typeFileList.item(i);
          fileName = getAttribute(fileNode, "name");
          File moreFile = ServerHome.getFile("config/" + fileName);
          if(!moreFile.exists()){
            CAT.log("typeFileNotFound", moreFile.getAbsolutePath());
          }
          Document moreConfigDoc = newDocumentBuilderFactory().newDocumentBuilder().parse(moreFile);
          NodeList moreTypeList = moreConfigDoc.getElementsByTagName("type");
          tMap = initMainTypeMapHelper(tMap, moreTypeList, i + 2);
        }catch(Exception e){
          CAT.log("errorCreatingTypeFromExternalFile", fileName, e);
        }
      }
    }    
    return tMap;
  }
  
  /**
   * Processes type elements in order, so a type can only see dependencies and super types that
   * came earlier. The depends attribute is split on commas without trimming, and names not yet in
   * the map are dropped. Key properties are ignored for the main file (fileId 1). Any exception
   * for one type is logged and that type is left out of the map.
   */
  private static Map<String, Type> initMainTypeMapHelper(Map<String, Type> tMap, 
      NodeList typeList, int fileId){
    for(int i = 0;i < typeList.getLength();i++){
      Node node = typeList.item(i);
      
      String typeName = getAttribute(node, "name");
    
      String dependentTypes = getAttribute(node, "depends");
      
      HashMap<String, Type> dTypes = new HashMap<String, Type>(4);
      if(dependentTypes != null && !dependentTypes.trim().equals("")){
        StringTokenizer tkn = new StringTokenizer(dependentTypes, ",");
        while(tkn.hasMoreTokens()){
          String key = tkn.nextToken();
          Type mType = tMap.get(key);
          if(mType != null){
            dTypes.put(key, mType);
          }
        }
      }
      
      // Id example: fileId 2 and position 13 concatenate to "213", giving type id 213. In the main
      // file, position 5 gives 15.
      try{
        AdminDataTypeInfo t = getDataTypeInfoFromNode(typeName, node, dTypes,
            fileId == 1);
        
        // Type id is the file id followed by the position of the type within that file
        t.setFileId(Integer.parseInt((String.valueOf(fileId) + String.valueOf(i))));
                
        Class realInstanceClass = t.getRealInstanceClass();
        if(realInstanceClass != null){
          String superTypeName = t.getSuperType();
          if(superTypeName != null){
            // When the super type's info is available, this type is registered as its child under
            // the real instance class's canonical name. The updated holder is then stored back.
            TypeInstanceInfoHolder holder = mapHolder.getTypeInstanceInfo(superTypeName);
            AdminDataTypeInfo superType = holder == null ? null : holder.getTypeInfo();
            if(superType != null){
              superType.setChild(realInstanceClass.getCanonicalName(), typeName);
              holder.setTypeInfo(superType);
              mapHolder.putTypeInstanceInfo(superTypeName, holder);
            }
          }
        }
        
        // Both visibility flags are the negation of is-public, so a non-public type is marked for
        // both.
        Type tt = new AdminDataType(typeName, AdminDataObjectImpl.class,
            !t.isPublic(), !t.isPublic());
        
        Type updatedType = _updateType((AdminDataType)tt, t, tMap);
        tMap.put(typeName, updatedType);        
      }catch(Exception e){
        CAT.log("errorCreatingType2", typeName, e);
      }
      
    }
    return tMap;    
  }
  
  /**
   * Builds the AdminDataType for a basic or wrapper type. Only when the instance class can hold an
   * AdminDataObjectImpl (as for the Admin_ wrappers) does it add a String uniqueId plus every
   * property creator with its type default. Plain value classes get a bare type.
   */
  private static Type _updateBasicType(AdminDataTypeInfo info){
    Type wcfString = TypeRegistry.getWCFTypeForClass(String.class);
    AdminDataType returnType = new AdminDataType(info.getName(), info.getInstanceClass(),
        !info.isPublic(), !info.isPublic());
    if(info.getInstanceClass().isAssignableFrom(AdminDataObjectImpl.class)){
      returnType.set("uniqueId", "", wcfString, true);
      for (AdminDataPropertyHelper creator : info.getPropertyCreators())
      {
        returnType.set(creator.getPropertyName(), creator.getTypeDefaultValue(),
            creator.getPropertyType(), true);
      }      
    }
    return returnType;
  }
  
  /**
   * Gives the root type a String uniqueId and each property. A property whose helper carries a
   * default value is set from that value; otherwise it is set from its type.
   */
  private static Type _updateRootType(AdminDataTypeInfo info){
    AdminDataType returnType = new AdminDataType(info.getName(), info.getInstanceClass(), !info.isPublic(), 
        !info.isPublic());
    returnType.set("uniqueId", "", getBasicType("wcf:String"), true);
    for(AdminDataPropertyHelper h : info.getPropertyCreators()){
      Object defaultValue = h.getDefaultValue();
      String propertyName = h.getPropertyName();
      Type propertyType = h.getPropertyType();
      if(defaultValue != null){
        returnType.set(propertyName, defaultValue, (SpecificTimeRange)null, true);
      }else{
        returnType.set(propertyName, propertyType, (SpecificTimeRange)null, true);
      }
    }
    return returnType;
  }
  
  /**
   * Fills a type built in initMainTypeMapHelper: a uniqueId, a super type when it is already in
   * the map, the file-based type id, abstract properties as non-containment, and then one entry
   * per property creator. A single property gets its default for simple types, an empty
   * AdminDataObjectImpl shell for the admin datasource, or a topology shell for topology types.
   * wcf-datasource types are only logged. Lists go through _updateListProperty. A failing creator
   * is logged and skipped, so the type is still returned.
   */
  private static Type _updateType(AdminDataType t, AdminDataTypeInfo info, Map<String, Type> dTypes){
    if(t == null || info == null){
      return null;
    }
    
    t.set("uniqueId", "", getBasicType("wcf:String"), true);
    
    Type superType = null;
    if(info.getSuperType() != null){
      superType = dTypes.get(info.getSuperType());
    }    
    if(superType != null){
      t.setSuperType(superType);
    }
    t.setTypeId(info.getFileId());
    
    for(Map.Entry<String, Object> absProp : info.getAbstractProperties().entrySet()){
      t.set(absProp.getKey(), absProp.getValue(), false);
    }
    
    for(AdminDataPropertyHelper creator : info.getPropertyCreators()){
      try{
        if(!creator.isMany()){
          if(creator.isSimpleType()){
            t.set(creator.getPropertyName(), 
                creator.getTypeDefaultValue(), creator.getPropertyType(), 
                creator.isContainment());
          }else if(creator.getDataSourceIdString().equals("foglight-5-admin")){
            t.set(creator.getPropertyName(), new AdminDataObjectImpl(creator.getPropertyType(), (Object)null), 
                creator.isContainment());
          }else if(creator.getPropertyType() instanceof TopologyType){
            // mTopologyService is only assigned inside getService, so this branch relies on an
            // earlier topology service lookup.
            t.set(creator.getPropertyName(), mTopologyService.getObjectShell((TopologyType)creator.getPropertyType()), 
                creator.getPropertyType(), creator.isContainment());
          }else if(creator.getDataSourceIdString().equalsIgnoreCase("wcf")){
            CAT.debug("Unexpected wcf type " + creator.getPropertyType().getName() + " Not supported");
          }
        }else{
          _updateListProperty(creator.isSimpleType(), creator.getPropertyType(),
              creator.getNumberInstance(), creator.getPropertyName(), creator.isContainment(), 
              t, creator.getDataSourceIdString());
        }
      }catch(Exception e){
        CAT.log("errorCreatingType3", creator.getPropertyName(), e);
      }
    }
    return t;
  }
  
  /**
   * Returns null for a null node, a node without attributes or a missing attribute, and the raw
   * text otherwise. A present but empty attribute gives "", which is why callers test both null
   * and trimmed-empty.
   */
  private static String getAttribute(Node node, String attribute){
    if (node == null)
      return null;
    NamedNodeMap attributes = node.getAttributes();
    if (attributes == null)
      return null;
    Node attributeNode = attributes.getNamedItem(attribute);
    if (attributeNode == null)
      return null;
    return attributeNode.getNodeValue();
  }
  
  /**
   * Searches direct children only and returns the first element with the tag. Deeper matches are
   * not found.
   */
  private static Node getNamedSingleNode(Node node, String tagName){
    NodeList children = node.getChildNodes();
    if(children == null || children.getLength() == 0){
      return null;
    }
    for(int i = 0;i < children.getLength();i++){
      Node n = children.item(i);
      if(n.getNodeType() == Node.ELEMENT_NODE && ((Element)n).getTagName().equals(tagName)){
        return n;
      }
    }
    return null;
  }
  
  /**
   * Reads the unique-id element: use-index defaults to false, use-parent to true and use-property
   * to false. The method attribute must name a public no-argument method of the real instance
   * class. For an interface, a missing method is retried on Object, so names such as toString
   * still resolve.
   */
  private static AdminDataTypeInfo _handleUniqueId(AdminDataTypeInfo sNode,
      Node prop, String typeName){
    String constantString = getAttribute(prop, "constant");
    String methodString = getAttribute(prop, "method");
    boolean useIndex = false;
    String useIndexString = getAttribute(prop, "use-index");
    if(useIndexString != null && !useIndexString.trim().equals("")){
      useIndex = Boolean.parseBoolean(useIndexString);
    }
    boolean useParent = true;
    String useParentString = getAttribute(prop, "use-parent");
    if(useParentString != null && !useParentString.trim().equals("")){
      useParent = Boolean.parseBoolean(useParentString);
    }
    boolean useProperty = false;
    String usePropertyString = getAttribute(prop, "use-property");
    if(usePropertyString != null && !usePropertyString.trim().equals("")){
      useProperty = Boolean.parseBoolean(usePropertyString);
    }
    
    Class realInstance = sNode.getRealInstanceClass();
    Method method = null;
    if(methodString != null){
      try{
        method = realInstance.getMethod(methodString.trim(), (Class[])null);
      }catch(NoSuchMethodException e){
        if(realInstance.isInterface()){
          CAT.debug2("Instance is interface. Maybe the method is in Object", e);
          try{
            method = Object.class.getMethod(methodString.trim(), (Class[])null);
          }catch(NoSuchMethodException e2){
            CAT.log("errorCreatingTypeNoMethod", new Object[]{"Object", methodString}, e2);
          }
        }else{
          CAT.log("errorCreatingTypeNoMethod", new Object[]{realInstance.getSimpleName(),
              methodString}, e);      
        }
      }      
    }
    sNode.setUniqueIdHelper(
        new AdminDataUniqueIdPropertyHelper(constantString, method, useIndex, useParent, useProperty));
    // With use-parent off and a constant set, the resolver that initHandlers stored under the type
    // name is moved to the constant. A resolver for type T with constant C is then found by
    // resolveUniqueId(C), and the constant is recorded on the type info.
    if(!useParent && constantString != null && !constantString.trim().equals("")){
      ResolveUniqueIdHandler uIdHandler = mapHolder.removeTypeResolver(typeName);
      if(uIdHandler != null){
        uIdHandler.setConstantName(constantString);
        mapHolder.putTypeResolver(constantString, uIdHandler);
        sNode.setConstantString(constantString);
      }else{
        // When no resolver existed, an absent or blank nowarning attribute leads to
        // errorTypeResolverNull being logged.
        String shouldWarn = getAttribute(prop, "nowarning");
        if(shouldWarn == null || shouldWarn.trim().equals("") ||
            Boolean.getBoolean(shouldWarn)){
          CAT.log("errorTypeResolverNull", new Object[]{typeName, constantString});
        }          
      }
    }      
    return sNode;
  }
    
  /**
   * Returns null when no handler class is given. An unloadable class throws
   * ClassNotFoundException. The method is first looked up with one parameter of the real instance
   * class (Object when that is null). If that fails, public methods with the same name and one
   * parameter are scanned, and the first whose parameter accepts the instance class or is Object
   * wins; for example, a handle(List) method serves an ArrayList instance. If nothing matches, the
   * miss is logged and null is returned.
   */
  private static Method getHandlerMethod(String handlerClassString, 
      String handlerMethodString, Class realInstance) throws ClassNotFoundException{
    Method handlerMethod = null;
    if(handlerClassString != null && !handlerClassString.trim().equals("")){
      Class handlerClass = Class.forName(handlerClassString.trim());
      try{
        if(realInstance == null){
          handlerMethod = handlerClass.getMethod(handlerMethodString, 
              new Class[]{Object.class});            
        }else{
          handlerMethod = handlerClass.getMethod(handlerMethodString, 
              new Class[]{realInstance});
        }
      }catch(NoSuchMethodException e){
        CAT.debug2("Maybe the method takes super class instead of specific class: " + 
            handlerMethodString, e);
        if(realInstance != null){
          Method[] methods = handlerClass.getMethods();
          if(methods != null){
            for(Method method: methods){
              if(method.getName().equals(handlerMethodString)){
                Class[] params = method.getParameterTypes();
                if(params != null && params.length == 1){
                  if(params[0].isAssignableFrom(realInstance) ||
                      params[0].equals(Object.class)){
                    handlerMethod = method;
                    break;
                  }
                }                
              }
            }
          }
        }
        
        if(handlerMethod == null){
          CAT.log("errorCreatingTypeNoHandlerMethod", 
              new Object[]{handlerMethodString, handlerClassString});
        }
      }
    }
    return handlerMethod;
  }
  
  /**
   * Runs first for every type and stores a fresh holder under its name, replacing any earlier one.
   * A loadable instance-query-class contributes its public no-argument execute method. Without the
   * attribute, the holder is empty; getDataTypeInfoFromNode later puts the finished type info into
   * this holder.
   */
  private static void _updateInstanceQueryClass(String typeName, Node node){
    String instanceQueryClass = getAttribute(node, "instance-query-class");
    TypeInstanceInfoHolder instanceInfoHolder = null;
    if(instanceQueryClass != null && !instanceQueryClass.trim().equals("")){
      try{
        Class q = Class.forName(instanceQueryClass);
        Method m = q.getMethod("execute", (Class[])null);
        instanceInfoHolder = new TypeInstanceInfoHolder(m);
      }catch(Exception e){
        CAT.debug("Exception trying to get instance query class " + 
          instanceQueryClass + " in type " + typeName, e);
      }
    }else{
      instanceInfoHolder = new TypeInstanceInfoHolder();
    }    
    mapHolder.putTypeInstanceInfo(typeName, instanceInfoHolder);
  }
  
  private static AdminDataTypeInfo _updateSaver(Node node, AdminDataTypeInfo sNode){
    String saverName = getAttribute(node, "saver");
    if(saverName != null && !saverName.trim().equals("")){
      sNode.setSaverName(saverName);
    }
    String validatorType = getAttribute(node, "validator-type");
    if(validatorType != null && !validatorType.trim().equals("")){
      sNode.setValidatorType(validatorType);
    }
    return sNode;
  }
  
  private static AdminDataTypeInfo _updateInstanceOnCreate(Node node, 
      AdminDataTypeInfo sNode){
    String setInstanceOnCreateString = getAttribute(node, "set-instance-on-create");
  if(setInstanceOnCreateString != null && !setInstanceOnCreateString.trim().equals("")){
      sNode.setSetInstanceOnCreate(Boolean.parseBoolean(setInstanceOnCreateString));
    }
    return sNode;
  }
  
  /**
   * search-subclass defaults to the opposite of is-composite. A composite type never searches
   * subclasses, whatever search-subclass says; a non-composite type searches them unless the
   * attribute says false.
   */
  private static AdminDataTypeInfo _updateCompositeSearchSubclass(Node node, 
      AdminDataTypeInfo sNode){
    boolean isComposite = false;
    String compositeString = getAttribute(node, "is-composite");
    if(compositeString != null && !compositeString.trim().equals("")){
      isComposite = Boolean.parseBoolean(compositeString);      
    }
    sNode.setComposite(isComposite);
    
    String searchSubClassString = getAttribute(node, "search-subclass");
    boolean searchSubClass = !isComposite;
    if(!isComposite && searchSubClassString != null && !searchSubClassString.trim().equals("")){
      searchSubClass = Boolean.parseBoolean(searchSubClassString.trim());
    }
    sNode.setSearchSubClass(searchSubClass);
    return sNode;
  }
  
  /**
   * The super type is found through instance info, so it must have been processed earlier in this
   * file or an earlier one. A super type that was not processed is logged at debug level, and the
   * type gets none.
   */
  private static AdminDataTypeInfo _updateSuperType(Node node,
      AdminDataTypeInfo sNode, Map<String, Type> dTypes){
    String superTypeString = getAttribute(node, "extends");
    if(superTypeString == null){
      return sNode;
    }
    TypeInstanceInfoHolder holder = mapHolder.getTypeInstanceInfo(superTypeString);
    if(holder != null){
      AdminDataTypeInfo info = holder.getTypeInfo();
      if(info != null){
        sNode.setSuperType(info);
      }
    }else{
      CAT.debug("Could not find super type " + superTypeString);
    }
    return sNode;
  }
  
  private static AdminDataTypeInfo _updateSortingKey(Node node,
      AdminDataTypeInfo sNode){
    String sortingKeyString = getAttribute(node, "sorting-key");
    if(sortingKeyString != null && !sortingKeyString.trim().equals("")){
      sNode.setKeySortingField(sortingKeyString);
    }
    return sNode;
  }
  
  private static AdminDataTypeInfo _updateAbstract(Node node,
      AdminDataTypeInfo sNode){
    String isAbstractString = getAttribute(node, "is-abstract");
    boolean isAbstract = false;
    if(isAbstractString != null && !isAbstractString.trim().equals("")){
      isAbstract = Boolean.valueOf(isAbstractString.trim()).booleanValue();
    }
    sNode.setAbstract(isAbstract);
    return sNode;
  }
  
  /**
   * is-reloadable defaults to false, and any value other than a case-insensitive "true" also gives
   * false.
   */
  private static AdminDataTypeInfo _updateReloadable(Node node,
      AdminDataTypeInfo sNode){
    String isReloadableString = getAttribute(node, "is-reloadable");
    boolean isReloadable = false;
    if(isReloadableString != null && !isReloadableString.trim().equals("")){
      isReloadable = Boolean.valueOf(isReloadableString.trim()).booleanValue();
    }
    sNode.setReloadable(isReloadable);
    return sNode;
  }
  
  /**
   * Any present instance-class attribute is loaded, including an empty one. A load failure
   * propagates, and initMainTypeMapHelper then logs and drops the type.
   */
  private static AdminDataTypeInfo _updateClassName(Node node,
      AdminDataTypeInfo sNode) throws ClassNotFoundException{
    String className = getAttribute(node, "instance-class");
    if(className != null){
      sNode.setRealInstanceClass(Class.forName(className));
    }
    return sNode;
  }
  
  /**
   * These raw strings stay null when the attributes are absent. getDataTypeInfoFromNode reads null
   * as "collect all eligible property names" instead.
   */
  private static AdminDataTypeInfo _updateKeyAndSameProperties(Node node,
      AdminDataTypeInfo sNode){
    String keyProperties = getAttribute(node, "keyproperty");
    sNode.setKeyProperties(keyProperties);
    String sameProperties = getAttribute(node, "sameproperty");
    sNode.setSameProperties(sameProperties);
    String nowarningKeyProperties = getAttribute(node, "nowarningkeyproperty");
    sNode.setNoWarningKeyProperties(nowarningKeyProperties);
    return sNode;
  }
    
  /**
   * Asks the first instance of another datasource for a type by name. Only legacy datasource types
   * can supply one; other kinds give null, as do errors and a datasource with no instances. The
   * caller then falls back to wcf:String.
   */
  private static Type _getAttributeTypeFromAnotherDS(String datasourceIdString,
      String path, String typeName, String attributeTypeString){
    DataSource anotherDataSource = null;
    InstanceHandler handler = DataSourceManager.getInstanceHandler(datasourceIdString);
    Collection<String> ids = handler.getInstanceIds();
    if (ids != null && !ids.isEmpty())
    {
      String id = ids.iterator().next();
      anotherDataSource = handler.getInstance(id);
    }
    if(anotherDataSource != null){
      try{
        String dataSourceTypeString = anotherDataSource.getDataSourceType();
        DataSourceType anotherDataSourceType = 
            DataSourceManager.getType(dataSourceTypeString);
        if(anotherDataSourceType instanceof LegacyDataSourceType){
          return ((LegacyDataSourceType)anotherDataSourceType).getDataObjectType(
              attributeTypeString);
        }else{
          return null;
        }
      }catch(Exception e){
        CAT.log("errorNoTypeFromAnotherDatasource",
            new Object[]{datasourceIdString, path, typeName, e}, e);        
      }
    }else{
      CAT.log("errorNoDatasource", new Object[]{datasourceIdString,
          path, typeName});            
    }
    return null;
  }
  
  /**
   * Reads the property's instance-class attribute, which chooses the concrete number class for
   * default values. An absent or unloadable class gives null, so defaults fall back to the type's
   * own class.
   */
  private static Class _getNumberInstance(Node prop, String defaultValueString){
    String realNumberInstanceClassString = getAttribute(prop, "instance-class");
    Class numberInstance = null;
    if(realNumberInstanceClassString != null && !realNumberInstanceClassString.trim().equals("")){
      try{
        numberInstance = Class.forName(realNumberInstanceClassString.trim());
      }catch(ClassNotFoundException e){
        CAT.debug("Class " + realNumberInstanceClassString + " was not found", e);
      }
    }      
    return numberInstance;
  }
  
  /**
   * Sets a list property holding one prototype element: a default-valued Admin_ wrapper for simple
   * types, an empty AdminDataObjectImpl for the admin datasource, or a topology shell. wcf types
   * and unknown kinds get an empty list. An unknown kind also throws "UnexpectedType" after the
   * list is set, which _updateType logs. An exception while building the element is logged here
   * and leaves the property unset.
   */
  private static void _updateListProperty(boolean isSimpleType, Type attributeType, 
      Class numberInstance, String path, boolean isContainment, AdminDataType sNode,
      String datasourceIdString) throws Exception{
    ArrayList listing = new ArrayList(4);
    boolean isUnexpectedType = false;
    String typeName = attributeType == null ? null : attributeType.getName();
    try{
      if(isSimpleType){
        listing.add(getSimpleAdminInstanceWithDefaultValue(attributeType, numberInstance));
      }else if(datasourceIdString.equals("foglight-5-admin")){
        listing.add(new AdminDataObjectImpl(attributeType, (Object)null));
      }else if(attributeType instanceof TopologyType){
        listing.add(mTopologyService.getObjectShell((TopologyType)attributeType));
      }else if(datasourceIdString.equalsIgnoreCase("wcf")){
        CAT.debug("Unexpected wcf type " + typeName + " Not supported");
      }else{
        CAT.log("unexpectedType",
            new Object[]{attributeType.getClass().getCanonicalName(), typeName, path});
        isUnexpectedType = true;
      }
      sNode.set(path, listing, isContainment);
    }catch(Exception e){
      CAT.log("errorCreatingType3", path, e);
    }
    if(isUnexpectedType){
      throw new Exception("UnexpectedType");
    }
  }
  
  /**
   * Builds a helper whose value comes from a no-argument method of a configured service. A blank
   * method or a null service gives null, and the caller then drops the property. When getService
   * returns a String (an unrecognised name), that string is loaded as a class and the method is
   * looked up there. A failed method lookup is logged, and the helper is still built with a null
   * method.
   */
  private static AdminDataPropertyHelper _getPropertyHelperFromService(
      String methodString, String serviceString, boolean isSimpleType, boolean isSize,
      Type attributeType, String path, AdminDataTypeInfo sNode){
    AdminDataPropertyHelper h = null;
    if(methodString != null && !methodString.trim().equals("")){
      Method method = null;
      Object service = getService(serviceString);
      if(service == null){
        CAT.log("errorCreatingPropertyHelper2",
            new Object[]{serviceString, path});
        return null;
      }
      sNode.setServiceReference(serviceString, service);
      try{
        Class serviceClass = null;
        if(service instanceof String){
          try{
            serviceClass = Class.forName((String)service);
          }catch(Exception e){
            CAT.log("errorCreatingPropertyHelper4",
                new Object[]{service, path}, e);
          }
        }else{
          serviceClass = service.getClass();              
        }
        if(serviceClass != null){
          method = serviceClass.getMethod(methodString);
        }
      }catch(Exception e){
        CAT.log("errorCreatingPropertyHelper3", 
            new Object[]{serviceString, path, methodString}, e);
      }                
      
      try{
        h = new AdminDataPropertyHelper(path, attributeType, isSimpleType, method, (Method)null);
        h.setServiceName(serviceString);
        h.setIsSize(isSize);
      }catch(Exception e){
        CAT.log("errorCreatingPropertyHelper", path, e);
      }
      return h;
    }
    return null;
  }
  
  /**
   * Builds a helper from the property's method and handler settings. A getter name (other than
   * "this") is resolved as a public no-argument method of the real instance class, unless a
   * lazy-handler-class is set. The handler method must then accept the getter's return type, or
   * the instance class when there is no getter. "this" matches the handler against the instance
   * class itself. Without a method, a lazy handler class or a constant is used instead.
   */
  private static AdminDataPropertyHelper _getPropertyHelperFromProps(
      String methodString, String specialLazyHandler, Class realInstance,
      Method handlerMethod, Node prop, boolean isAllProps, boolean isAllSameProps,
      Node handlerNode, boolean isSimpleType, Type attributeType, String path,
      StringBuilder keyPropBuilder, StringBuilder samePropBuilder, String constantString)
      throws ClassNotFoundException{
    AdminDataPropertyHelper h = null;
    Method method = null;
    if(methodString != null && !methodString.trim().equals(SPECIAL_METHOD_FLAG_THIS)){
      if(realInstance != null && (specialLazyHandler == null || 
          specialLazyHandler.trim().equals(""))){
        try{
          method = realInstance.getMethod(methodString.trim(), (Class[])null);          
        }catch(NoSuchMethodException e){
          if(realInstance.isInterface()){
            CAT.debug2("Instance is interface. Maybe the method is in Object", e);
            try{
              method = Object.class.getMethod(methodString.trim(), (Class[])null);
            }catch(NoSuchMethodException e2){
              CAT.log("errorCreatingTypeNoMethod", new Object[]{"Object", methodString}, e2);              
            }
          }else{
            CAT.log("errorCreatingTypeNoMethod", new Object[]{realInstance.getSimpleName(),
              methodString}, e);      
          }
        }                
      }
      String handlerClassString = getAttribute(handlerNode, "handler-class");
      String handlerMethodString = getAttribute(handlerNode, "handler-method");
      handlerMethod = getHandlerMethod(handlerClassString, 
      handlerMethodString, method != null ? method.getReturnType() : realInstance);        
    }
    
    if(methodString != null && methodString.trim().equals(SPECIAL_METHOD_FLAG_THIS)){
      String handlerClassString = getAttribute(handlerNode, "handler-class");
      String handlerMethodString = getAttribute(handlerNode, "handler-method");
      handlerMethod = getHandlerMethod(handlerClassString, 
          handlerMethodString, realInstance);
    }
    String lazyHandler = getAttribute(prop, "lazy-handler-type");
    
    try{
      // && binds tighter than ||, so this holds when a getter was resolved or when the method
      // attribute is exactly "this". A handler method takes precedence over a lazy-handler-type,
      // and both take precedence over a plain getter.
      if(method != null || methodString != null && methodString.equals(SPECIAL_METHOD_FLAG_THIS)){
        if(handlerMethod != null){
          h = new AdminDataPropertyHelper(path, 
              attributeType, isSimpleType, method, handlerMethod);
        }else if(lazyHandler != null){
          h = new AdminDataPropertyHelper(path, 
              attributeType, isSimpleType, method, lazyHandler);
        }else{
          h = new AdminDataPropertyHelper(path, 
              attributeType, isSimpleType, method);
        }
      }else{
        if(specialLazyHandler != null){
          h = new AdminDataPropertyHelper(path, attributeType, isSimpleType,
              specialLazyHandler);
        }else{
          // A constant is converted according to the attribute type's instance class: "42" on
          // Integer gives 42 and "true" on Boolean gives true. Other classes keep the string. With
          // neither a lazy class nor a constant, the helper stays null, and the caller records an
          // abstract property.
          if(constantString != null && !constantString.trim().equals("") &&
              attributeType.getInstanceClass() != null){
            Object constantObject = constantString;
            Class attributeInstanceClass = attributeType.getInstanceClass();
            if(Boolean.class.isAssignableFrom(attributeInstanceClass)){
              constantObject = Boolean.parseBoolean(constantString);
            }else if(Integer.class.isAssignableFrom(attributeInstanceClass)){
              constantObject = Integer.parseInt(constantString);
            }else if(Long.class.isAssignableFrom(attributeInstanceClass)){
              constantObject = Long.parseLong(constantString);
            }
            h = new AdminDataPropertyHelper(path, attributeType, constantObject);            
          }
        }
      }
    }catch(Exception e){
      CAT.log("errorCreatingPropertyHelper", path, e);
    }
    // Only properties without either kind of lazy handler count as key or same properties. Names
    // are appended with a trailing comma, so a and b give "a,b,". uniqueId is never added to the
    // same list, and names are added even when no helper was built.
    if(lazyHandler == null || lazyHandler.trim().equals("")){
      if(specialLazyHandler == null || specialLazyHandler.trim().equals("")){
        if(isAllProps){
          keyPropBuilder.append(path + ",");
        }
        if(isAllSameProps){
          if(!path.equals("uniqueId")){
            samePropBuilder.append(path + ",");
          }
        }
      }
    }    
    return h;
  }
  
  /**
   * Builds the type info for one type element. It first applies the type-level attributes through
   * the _update helpers, whose order matters: _updateInstanceQueryClass must create the holder
   * that is filled at the end. It then turns each unique-id and property child into settings,
   * property creators or abstract properties. Key and same property lists are derived here when
   * the XML does not give them.
   */
  private static AdminDataTypeInfo getDataTypeInfoFromNode(String typeName, Node node, Map<String, Type> dTypes,
      boolean ignoreKeyProps) throws ClassNotFoundException, InstantiationException{
    boolean isPublic = true;
    String isPublicString = getAttribute(node, "is-public");
    if(isPublicString != null && !isPublicString.trim().equals("")){
      isPublic = Boolean.valueOf(isPublicString.trim()).booleanValue();
    }
    
    AdminDataTypeInfo sNode = new AdminDataTypeInfo(typeName, AdminDataObjectImpl.class);
    sNode.setPublic(isPublic);
    
    _updateInstanceQueryClass(typeName, node);
    sNode = _updateSaver(node, sNode);
    sNode = _updateInstanceOnCreate(node, sNode);
    sNode = _updateCompositeSearchSubclass(node, sNode);
    sNode = _updateSuperType(node, sNode, dTypes);
    sNode = _updateSortingKey(node, sNode);
    sNode = _updateAbstract(node, sNode);
    sNode = _updateReloadable(node, sNode);
    sNode = _updateClassName(node, sNode);
    sNode = _updateKeyAndSameProperties(node, sNode);
    
    // A null keyproperty means every eligible property becomes a key property. ignoreKeyProps, set
    // for the main file, turns collection off, so an absent keyproperty stays null there.
    // sameproperty is collected the same way but never skipped.
    boolean isAllProps = sNode.getKeyProperties() == null;
    if(ignoreKeyProps){
      isAllProps = false;
    }
    boolean isAllSameProps = sNode.getSameProperties() == null;
    StringBuilder keyPropBuilder = new StringBuilder();
    StringBuilder samePropBuilder = new StringBuilder();
    
    NodeList children = node.getChildNodes();
    List<AdminDataPropertyHelper> creators = new ArrayList<AdminDataPropertyHelper>(4);    
    for(int i = 0;i < children.getLength();i++){
      Node prop = children.item(i);
      if(prop.getNodeType() == Node.ELEMENT_NODE){
        if(((Element)prop).getTagName().equals("unique-id")){
          sNode = _handleUniqueId(sNode, prop, typeName);
        }else if(((Element)prop).getTagName().equals("property")){
          // The handler child is optional. With none, getAttribute returns null for its
          // attributes, and getHandlerMethod then returns null.
          Node handlerNode = getNamedSingleNode(prop, "handler");
          String path = getAttribute(prop, "name");
          String attributeTypeString = getAttribute(prop, "type");
          String datasourceIdString = getAttribute(prop, "datasource-id");
          
          String unmodifiableString = getAttribute(prop, "unmodifiable");
          // A property element without an "unmodifiable" attribute makes getAttribute return null
          // here, and such a property stays modifiable.
          if(unmodifiableString != null && unmodifiableString.trim().equals("true")){
            sNode.addUnmodifiableProperties(path);
          }
          
          // A type string may carry a datasource prefix ("ds:Type"); for properties of
          // the foglight-5-admin datasource the prefix selects the datasource of the type
          int colonLocation = attributeTypeString.indexOf(":");
          // With the admin datasource id and type "wcf:Foo", the property moves to datasource
          // "wcf" and type "Foo". When datasource-id already equals the prefix, nothing is
          // rewritten and the type string keeps its prefix. Any other mismatch is logged and the
          // property is skipped. Both the type and datasource-id attributes are dereferenced
          // without null checks.
          if(colonLocation != -1){
            String dsIDString = attributeTypeString.substring(0, colonLocation);
            String newAttributeTypeString = attributeTypeString.substring(colonLocation + 1);
            if(datasourceIdString.equals("foglight-5-admin") || dsIDString.equals(datasourceIdString)){
              if(datasourceIdString.equals("foglight-5-admin")){
                datasourceIdString = dsIDString;
                attributeTypeString = newAttributeTypeString;                
              }
            }else{
              CAT.log("inconsistentDS",
                  new Object[]{attributeTypeString, datasourceIdString, path, typeName});
              continue;
            }
          }
          
          String isManyString = getAttribute(prop, "is-many");
          boolean isMany = false;
          if(isManyString != null && !isManyString.trim().equals("")){
            isMany = Boolean.valueOf(isManyString);
          }
          String isContainmentString = getAttribute(prop, "is-containment");
          boolean isContainment = false;
          if(isContainmentString != null && !isContainmentString.trim().equals("")){
            isContainment = Boolean.valueOf(isContainmentString);
          }
          String serviceString = getAttribute(prop, "service");
          String propString = getAttribute(prop, "system-property-name");
          
          String defaultValueString = getAttribute(prop, "default-value");
          Class numberInstance = _getNumberInstance(prop, defaultValueString);
          
          Type attributeType = null;
          boolean isSimpleType = false;
          // A many-valued property looks up the Admin_ wrapper ("Long" becomes "Admin_Long"), so
          // list elements are wrapper objects; a single property uses the plain name. A hit marks
          // the property simple; otherwise the type is resolved by datasource: the map for the
          // admin datasource, TypeRegistry for wcf, and another datasource for anything else.
          if(isMany){
            attributeType = getBasicType(ADMINSIMPLETYPE + attributeTypeString);
          }else{
            attributeType = getBasicType(attributeTypeString);
          }
          if(attributeType != null){
            isSimpleType = true;
          }
          else if(datasourceIdString.equals("foglight-5-admin")){
              attributeType = dTypes.get(attributeTypeString);
          }else if(datasourceIdString.equalsIgnoreCase("wcf")){
           attributeType = TypeRegistry.getType(datasourceIdString, attributeTypeString);
          }
          else{
            attributeType = _getAttributeTypeFromAnotherDS(datasourceIdString, path, typeName,
                attributeTypeString);
          }

          // An unresolved type falls back to wcf:String so the property can still be built, and
          // the gap is logged.
          if(attributeType == null){
            attributeType = getBasicType("wcf:String");
            CAT.log("cantfindType", new Object[]{path, attributeTypeString, typeName});
          }
          
          // Defaults are computed only for single simple properties. With a Number type,
          // instance-class Integer and default-value "5", the result is Integer 5; without a
          // default-value, the type's zero value is used. A conversion failure drops the whole
          // property.
          Object myDefaultValue = null;
          try{
            if(!isMany && isSimpleType){
              if(defaultValueString != null && !defaultValueString.trim().equals("")){
                myDefaultValue = getSimpleInstanceWithValue(attributeType, numberInstance, defaultValueString);
              }else{
                myDefaultValue = getSimpleInstance(attributeType, numberInstance);
              }
            }
          }catch(Exception e){
            CAT.debug("unexpectedType", e);
            continue;
          }
          
          AdminDataPropertyHelper h = null;
          String specialLazyHandler = getAttribute(prop, "lazy-handler-class");
          String methodString = getAttribute(prop, "method");
          String isSizeString = getAttribute(prop, "is-size");
          String constantString = getAttribute(prop, "constant");
          Method handlerMethod = null;
          Class realInstance = sNode.getRealInstanceClass();
          boolean isSize = false;
          if(isSizeString != null && !isSizeString.trim().equals("")){
            isSize = Boolean.parseBoolean(isSizeString);
          }
          // The helper source is chosen in priority order: a service attribute, then a
          // system-property-name, then a method or missing default-value, and finally a plain
          // default-value. A service attribute that yields no helper drops the property instead of
          // falling through.
          if(serviceString != null){
            h = _getPropertyHelperFromService(methodString, serviceString, isSimpleType, isSize,
                attributeType, path, sNode);
            if(h == null){
              continue;
            }
          }else if(propString != null && !propString.trim().equals("")){
            try{
              String handlerClassString = getAttribute(handlerNode, "handler-class");
              String handlerMethodString = getAttribute(handlerNode, "handler-method");
              handlerMethod = getHandlerMethod(handlerClassString, 
                      handlerMethodString, realInstance);        
              h = new AdminDataPropertyHelper(path, attributeType, isSimpleType, (Method)null, handlerMethod);
              h.setSystemPropertyName(propString);
            }catch(Exception e){
              CAT.log("errorCreatingPropertyHelper", path, e);
            }      
          }else{
            // A default-value without a method gives a constant-valued helper, from the converted
            // default when there is one and from the raw string otherwise. The property also
            // counts toward the derived key and same lists.
            if((methodString != null && !methodString.trim().equals("")) || defaultValueString == null ||
                defaultValueString.trim().equals("")){
              h = _getPropertyHelperFromProps(methodString, specialLazyHandler,
                  realInstance, handlerMethod, prop, isAllProps, isAllSameProps,
                  handlerNode, isSimpleType, attributeType, path, keyPropBuilder,
                  samePropBuilder, constantString);              
            }else{
              try{
                if(myDefaultValue != null){
                  h = new AdminDataPropertyHelper(path, attributeType, myDefaultValue);
                }else{
                  h = new AdminDataPropertyHelper(path, attributeType, defaultValueString);
                }
              }catch(Exception e){
                CAT.log("errorCreatingPropertyHelper", path, e);
              }
              if(isAllProps){
                keyPropBuilder.append(path + ",");
              }
              if(isAllSameProps){
                if(!path.equals("uniqueId")){
                  samePropBuilder.append(path + ",");
                }
              }
            }
          }
          // Settings shared by all helper kinds. A converted default fills the helper's type
          // default only when the helper has none of its own.
          if(h != null){
           h.setMany(isMany);
           h.setDataSourceIdString(datasourceIdString);
           h.setContainment(isContainment);
           h.setNumberInstance(numberInstance);
           if(h.getTypeDefaultValue() == null && myDefaultValue != null){
             h.setTypeDefaultValue(myDefaultValue);
           }
           creators.add(h);
          }else{
            // Without a helper, the property is kept as an abstract property with its default,
            // which may be null. _updateType sets these as non-containment values.
            sNode.setAbstractProperty(path, myDefaultValue);
          }
        }
      }
    }
  
    // Derived key and same lists replace the null settings only when the XML gave none, keeping
    // their trailing comma.
    sNode.setPropertyCreators(creators);
    if(isAllProps){
      sNode.setKeyProperties(keyPropBuilder.toString());
    }
    if(isAllSameProps){
      sNode.setSameProperties(samePropBuilder.toString());
    }
    
    CAT.debug("Type: " + typeName + " has been created");
    // The holder was stored by _updateInstanceQueryClass at the start of this method. Storing the
    // info in it lets later types find this one as a super type and lets initMainTypeMapHelper
    // register children on it.
    TypeInstanceInfoHolder holder = mapHolder.getTypeInstanceInfo(typeName);
    holder.setTypeInfo(sNode);
    mapHolder.putTypeInstanceInfo(typeName, holder);
    return holder.getTypeInfo();
  }
  
  /**
   * Returns the holder stored for a type name, carrying its type info, query method and root
   * property, or null for an unknown name.
   */
  public static TypeInstanceInfoHolder getTypeInstanceInfo(String typeName){
    return mapHolder.getTypeInstanceInfo(typeName);
  }

}
