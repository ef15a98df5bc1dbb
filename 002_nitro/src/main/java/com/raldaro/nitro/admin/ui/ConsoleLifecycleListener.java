/*
 * Sets up the web console when the servlet context starts and tears it down when it stops. On
 * start it builds a locator holding the console's service objects, registers each with the
 * extension context and installs it as the WCF registry's locator before the parent portal
 * listener starts. It then schedules reports through the reporting MBean and creates task queues
 * described in an XML file. On stop it unschedules reports, clears the WCF version info, runs the
 * parent shutdown and finally unregisters the locator's services. contextDestroyed uses fields
 * that only contextInitialized sets, so it must run after it.
 */
package com.raldaro.nitro.admin.ui;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.extension.ExtensionContext;
import com.raldaro.nitro.extension.ExtensionException;
import com.raldaro.nitro.service.extension.InternalExtensionContextAccessor;
import com.raldaro.nitro.service.reporting.ReportingService;
import com.raldaro.nitro.service.sl.ServiceLocatorFactory;
import com.raldaro.nitro.service.sl.impl.support.SystemVersionInfoImpl;
import com.raldaro.nitro.service.sl.interfaces.ServiceLocator;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.DuplicateTaskQueueNameException;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.TaskManagerService;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.TaskQueueDefinition;
import com.raldaro.nitro.service.util.JmxHelper;
import com.raldaro.nitro.util.ServerHome;
import com.raldaro.nitro.webconsole.reporting.PerformanceReportGenerator;
import com.raldaro.nitro.webconsole.reporting.WCFReportProvider;
import com.raldaro.nitro.webconsole.scripts.ScriptCustomQueryService;
import com.raldaro.nitro.webconsole.services.AuditServiceImpl;
import com.raldaro.nitro.webconsole.services.AuthorizationServiceImpl;
import com.raldaro.nitro.webconsole.services.BrandingServiceImpl;
import com.raldaro.nitro.webconsole.services.I18nServiceImpl;
import com.raldaro.nitro.webconsole.services.JarServiceImpl;
import com.raldaro.nitro.webconsole.services.PayloadServiceImpl;
import com.raldaro.nitro.webconsole.services.PerformanceServiceImpl;
import com.raldaro.nitro.webconsole.services.RoleServiceImpl;
import com.raldaro.nitro.webconsole.services.SQLParserServiceImpl;
import com.raldaro.nitro.webconsole.services.ScriptServiceImpl;
import com.raldaro.nitro.webconsole.services.TaggedViewServiceImpl;
import com.raldaro.nitro.webconsole.services.UsageServiceImpl;
import com.raldaro.nitro.webconsole.services.WCFPersistenceService;
import com.raldaro.nitro.webconsole.services.WCFTaskManagerImpl;
import com.raldaro.wcf.core.util.Version;
import com.raldaro.wcf.portal.impl.PortalServletContextListener;
import com.raldaro.wcf.servicelayer.ServiceRegistry;
import com.raldaro.wcf.services.Registry;

import java.io.File;
import java.util.ArrayList;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.servlet.ServletContextEvent;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jboss.mx.util.MBeanServerLocator;
import org.jboss.mx.util.ObjectNameFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This listener loads up the wcf services.
 * 
 */
public class ConsoleLifecycleListener extends PortalServletContextListener implements InternalExtensionContextAccessor{
    
    private static final LogCategory CAT = LogCategory.getInstance(
            ConsoleLifecycleListener.class);
    /**
     * Resolved once, when the class loads, relative to the server home, so every startup reads
     * this same file.
     */
    private static final File taskconfigfile = ServerHome.getFile(
            "config/ui/taskqueueconfig.xml");	
    /**
     * Element and attribute names read from the config, as in a queue element carrying name,
     * maxnum and stop-timeout attributes.
     */
    private static final String queueTag = "queue";
    private static final String queTag_attrName = "name";
    private static final String queTag_attrMaxnum = "maxnum";
    private static final String queTag_attrStopTimeout = "stop-timeout";
    private final ServiceLocator serviceLocator = ServiceLocatorFactory.getLocator();    
    private WcfServiceLocator mWcfServiceLocator;	
	private ReportingService mReportingService;
	/**
	 * Obtained at construction by passing this listener. The same context receives the
	 * registrations from init and the unregistrations from destroy, and it answers
	 * getImplementation lookups.
	 */
	private ExtensionContext mExtensionContext = serviceLocator.getExtensionContext(this);	

    /**
     * This is called when the servlet context is initialized at startup. It
     * loads the wcf services and creates the UI task queues.
     * 
     * @param ce Specifies the ServletContextEvent containing the 
     * ServletContet that is being initialized 
     * @see javax.servlet.ServletContextListener#contextInitialized
     * (javax.servlet.ServletContextEvent)
     */
    public void contextInitialized(ServletContextEvent ce) {
        // The locator is installed in the registry before init fills it and before
        // super.contextInitialized runs, so WCF code started by the parent can already resolve
        // services through it.
        mWcfServiceLocator = new WcfServiceLocator(); 
        Registry.setLocator(mWcfServiceLocator);
        mWcfServiceLocator.init();		
        super.contextInitialized(ce);
        // The notification service is registered directly and is not added to the locator's list,
        // so WcfServiceLocator.destroy does not unregister it.
        mExtensionContext.register(ServiceRegistry.getNotificationService());
        SystemVersionInfoImpl.getInstance().setWcfInfo(Version.getVersion(), 
        		Version.getBuild());
		// The reporting service is the implementation behind the MBean registered under this name
		// on the JBoss MBean server. Reports are scheduled before the queue file is read, so a
		// parse failure below does not undo the scheduling.
		MBeanServer server = MBeanServerLocator.locateJBoss();
		ObjectName reportingServiceName = ObjectNameFactory.create(
				"com.raldaro.nitro:service=Reporting");
		mReportingService = (ReportingService) 
		    JmxHelper.getMBeanImpl(server, ObjectName.getInstance(reportingServiceName));
		mReportingService.scheduleReports();		
        //create and add the UI required task Queues
        TaskManagerService tService = serviceLocator.getTaskmanagerService();
        Document configDoc = null;
        try {
        	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        	// do not resolve external entities or DTDs
        	factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        	factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        	factory.setExpandEntityReferences(false);
        	DocumentBuilder builder = factory.newDocumentBuilder();
        	configDoc = builder.parse(taskconfigfile);
        } catch (Exception ex) {
            CAT.log("taskconfigParseFail", taskconfigfile.getAbsolutePath(), 
                    ex);
            return;
        }        
        // getElementsByTagName searches the whole document in document order, so queue elements at
        // any depth are picked up.
        NodeList nodeList = configDoc.getElementsByTagName(queueTag);
        if(nodeList != null && nodeList.getLength() > 0) {
            for(int i=0; i<nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                // A missing attribute comes back as null, and a null name is passed as is to
                // createTaskQueueDefinition.
                String queueName = getAttribute(node, queTag_attrName);
                String maxSizeString = getAttribute(node, queTag_attrMaxnum);
                String stopTimeoutString = getAttribute(node, 
                    queTag_attrStopTimeout);
                try {
                    TaskQueueDefinition tDef = 
                        tService.createTaskQueueDefinition(queueName);
                    // The -1 values stay local. The setters are called only for non-blank
                    // attributes, so the definition otherwise keeps whatever defaults
                    // createTaskQueueDefinition gave it.
                    int maxSize=-1;
                    long stopTimeout=-1;
                    if(maxSizeString!=null && !maxSizeString.trim().equals("")) {
                        // The value is trimmed first, so maxnum=" 5 " gives 5. A non-numeric value
                        // throws NumberFormatException, which the generic catch below logs,
                        // skipping only this queue.
                        maxSize = Integer.parseInt(maxSizeString.trim());
                        // The setter's return value is assigned back, so later steps use the
                        // definition it returns.
                        tDef = tDef.setMaxSize(maxSize);
                    }
                    if(stopTimeoutString!=null && 
                            !stopTimeoutString.trim().equals("")) {	
                        stopTimeout = Long.parseLong(stopTimeoutString.trim());
                        tDef = tDef.setStopTimeoutMillis(stopTimeout);
                    }
                    // Each queue is created on its own. A failure is logged and the loop goes on
                    // with the next element.
                    tService.createQueue(tDef);
                    CAT.debug2("created a queue "+queueName);
                } 
                catch (DuplicateTaskQueueNameException e) {
                    // Duplicate names are logged with the exception's task name, and other
                    // failures with the name read from the file.
                    CAT.log("queueException", e.getTaskName(), e);
                }
                catch (Exception e) {
                    CAT.log("queueException2", queueName, e);
                }
            }
        }		
    }
    
    /**
     * Returns null when the node, its attribute map or the named attribute is absent. DOM returns
     * a null attribute map for nodes that are not elements.
     */
    private String getAttribute(Node node, String attribute) {
      if(node==null) return null;
      NamedNodeMap attributes = node.getAttributes();
      if(attributes==null) return null;
      Node attributeNode = attributes.getNamedItem(attribute);
      if(attributeNode==null) return null;
      return attributeNode.getNodeValue();
    }
    
    /**
     * This is called when the servlet context is shutting down. 
     * @param ce Specifies the ServletContextEvent containing the 
     * ServletContet that is being destroyed
     * @see javax.servlet.ServletContextListener#contextDestroyed
     * (javax.servlet.ServletContextEvent)
     */
    public void contextDestroyed(ServletContextEvent ce) {
        // Reports are unscheduled and the version info cleared before the parent shutdown runs.
        try {
            mReportingService.unscheduleReports();
            SystemVersionInfoImpl.getInstance().clearWcfInfo();
            super.contextDestroyed(ce);
        } finally {
            // Placed in finally so the services are unregistered even when an earlier step throws,
            // although that exception still propagates.
            mWcfServiceLocator.destroy();				
        }
    }

    /**
     * The service locator used by WCF to load its services.
     */
    private class WcfServiceLocator implements com.raldaro.wcf.services.ServiceLocator
    {
        /**
         * Holds every object that init registers, in registration order, so destroy can unregister
         * exactly those.
         */
        private ArrayList<Object> wcfServices = new ArrayList<Object>();

        private WcfServiceLocator()
        {
        }				

        /**
         * Each service is first registered with the extension context and then recorded in
         * wcfServices.
         */
        private void init()
        {
        	Object service;
        	
            service = new AuditServiceImpl();
            mExtensionContext.register(service);
            wcfServices.add(service);

            service = new WCFReportProvider();
            mExtensionContext.register(service);
            wcfServices.add(service);
            
            service = new AuthorizationServiceImpl();
            mExtensionContext.register(service);
            wcfServices.add(service);
            
            service = new BrandingServiceImpl();
            mExtensionContext.register(service);
            wcfServices.add(service);

            service = new ScriptCustomQueryService();
            mExtensionContext.register(service);
            wcfServices.add(service);

            service = new PerformanceServiceImpl();
            mExtensionContext.register(service);
            wcfServices.add(service);	
            
            service = new PayloadServiceImpl();
            mExtensionContext.register(service);
            wcfServices.add(service);

            // Kept in a typed variable because ScriptServiceImpl is built with it below, so the
            // jar service has to be created first.
            JarServiceImpl jarService = new JarServiceImpl();
            mExtensionContext.register(jarService);
            wcfServices.add(jarService);
            
            service = new WCFPersistenceService();
            mExtensionContext.register(service);
            wcfServices.add(service);
            
            service = new RoleServiceImpl();
            mExtensionContext.register(service);
            wcfServices.add(service);	  

            service = new ScriptServiceImpl(jarService);
            mExtensionContext.register(service);
            wcfServices.add(service);

            service = new TaggedViewServiceImpl();
            mExtensionContext.register(service);
            wcfServices.add(service);	  
            
            service = new WCFTaskManagerImpl();
            mExtensionContext.register(service);
            wcfServices.add(service);
        
            service = new UsageServiceImpl();
            mExtensionContext.register(service);
            wcfServices.add(service);

            service = new SQLParserServiceImpl();
            mExtensionContext.register(service);
            wcfServices.add(service);
                
            
            service = new PerformanceReportGenerator();
            mExtensionContext.register(service);
            wcfServices.add(service);
            
            service = new I18nServiceImpl();
            mExtensionContext.register(service);
            wcfServices.add(service);	
            

        }

        public void destroy()
        {
          // Unregisters in the order of registration. The list is not cleared, so a second call
          // would unregister the same objects again.
          for (Object service : wcfServices)
          {
            mExtensionContext.unregister(service);
          }
        }

        /**
         * Lookups go to the extension context rather than wcfServices, so any extension registered
         * for the type can be returned, not only those from init.
         */
        public Object getImplementation(Class<?> svcType)
        {
          try
          {
              return mExtensionContext.get(svcType);
          }
          catch (ExtensionException e)
          {
            // A missing extension is logged as ignored, and callers get null instead of an
            // exception.
            CAT.ignoreException("Extension of " + svcType + " not found, return null",e);
            return null;
          }
        }
    }
}
