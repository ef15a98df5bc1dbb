/*
 * Base action for the retention screens. It holds the services given to it through its setters,
 * and offers helpers that list the topology types descended from the "TopologyObject" type, sorted
 * by TopologyTypeComparator: all of them, those with no cartridge, or those of one cartridge. It
 * also collects cartridge names from the cartridge finder, and reads and writes entries in the map
 * returned by getSession(), including the dialog state under "#{dialog.data}". The services must
 * be set before the helpers run: the type helpers call topologyService directly, and
 * getCartridgeNames calls cartridgeFinder directly.
 */
package com.raldaro.nitro.admin.ui.xwork.action.retention;

import com.opensymphony.xwork2.ActionContext;
import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.data.common.CartridgeBasedTopology;
import com.raldaro.nitro.admin.ui.data.common.ListGenerator;
import com.raldaro.nitro.admin.ui.data.retention.TopologyTypeComparator;
import com.raldaro.nitro.admin.ui.data.retention.TopologyTypeWrapper;
import com.raldaro.nitro.admin.ui.xwork.action.QuestActionSupport;
import com.raldaro.nitro.admin.ui.xwork.support.SecurityHelper;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.sl.interfaces.EntityInfo;
import com.raldaro.nitro.service.sl.interfaces.Finder;
import com.raldaro.nitro.service.sl.interfaces.FinderException;
import com.raldaro.nitro.service.sl.interfaces.licensing.Licensing;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.IPersistenceConfigService;
import com.raldaro.nitro.service.sl.interfaces.query.IQueryService;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyServiceInterface;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

@SuppressWarnings("serial")
public class RetentionPolicyAction extends QuestActionSupport {

   private static final LogCategory CAT = LogCategory.getInstance(RetentionPolicyAction.class);

   private Finder cartridgeFinder;

   private TopologyServiceInterface topologyService;

   private IQueryService queryService;

   private IPersistenceConfigService configService;

   private Licensing licensingService;

   private String from;
   
   /**
    * Created lazily on the first getSecurityHelper call, not when the action is built.
    */
   private SecurityHelper securityHelper;
      
   /**
    * Builds the helper only once per action instance, from the ActionContext current on the
    * calling thread at that moment; later calls reuse it.
    */
   protected void initSecurityHelper() {
      if (securityHelper == null) {
         securityHelper = new SecurityHelper(ActionContext.getContext());
      }
   }
   
   /**
    * Passes the finder, the topology service and the current locale to ListGenerator, which does
    * the grouping.
    */
   protected CartridgeBasedTopology getTypeNamesDescendentOfTopologyObjectGroupByCartridge() {
      return ListGenerator.getTypeNamesDescendentOfTopologyObjectGroupByCartridge(cartridgeFinder, topologyService, getLocale());
   }

   /**
    * Unlike the two filtered variants below, this one has no try/catch, so a failure from
    * topologyService reaches the caller.
    */
   protected ArrayList<TopologyTypeWrapper> getTypesDescendentOfTopologyObject() {
      TopologyType mType = topologyService.getType("TopologyObject");
      Set<TopologyType> ttypes = topologyService.getDescendentTypes(mType);
      ArrayList<TopologyTypeWrapper> tWrappers = new ArrayList<TopologyTypeWrapper>();

      // The TreeSet orders wrappers by TopologyTypeComparator and drops any wrapper that
      // comparator ranks equal to one already added. The sorted result is then copied into an
      // ArrayList so callers get an indexable list.
      TreeSet<TopologyTypeWrapper> sortingSet = new TreeSet<TopologyTypeWrapper>(new TopologyTypeComparator());
      for (TopologyType tType : ttypes) {
         sortingSet.add(new TopologyTypeWrapper(tType));
      }
      tWrappers.addAll(sortingSet);
      return tWrappers;
   }

   /**
    * Returns an empty list rather than null if anything throws, because the copy into tWrappers
    * only runs after the loop finishes; the error is logged at debug level only.
    */
   protected ArrayList<TopologyTypeWrapper> getTopologyTypesWithNoCartridge() {
      ArrayList<TopologyTypeWrapper> tWrappers = new ArrayList<TopologyTypeWrapper>();
      try {
         TreeSet<TopologyTypeWrapper> sortingSet = new TreeSet<TopologyTypeWrapper>(new TopologyTypeComparator());

         TopologyType objectType = topologyService.getType("TopologyObject");
         Set<TopologyType> types = topologyService.getDescendentTypes(objectType);

         for (TopologyType tType : types) {
            // A null cartridge name and an empty one both count as having no cartridge.
            if (tType.getCartridgeName() == null || tType.getCartridgeName().equals("")) {
               sortingSet.add(new TopologyTypeWrapper(tType));
            }
         }
         tWrappers.addAll(sortingSet);
      }
      catch (Exception e) {
         CAT.debug("error getting topologytype wrapper", e);
      }

      return tWrappers;
   }
   
   /**
    * A null cName yields an empty list: types with a null cartridge name are skipped, and
    * equals(null) is false for all the others.
    */
   protected ArrayList<TopologyTypeWrapper> getTopologyTypeWrappersForCartridge(String cName) {
      ArrayList<TopologyTypeWrapper> tWrappers = new ArrayList<TopologyTypeWrapper>();
      try {
         TreeSet<TopologyTypeWrapper> sortingSet = new TreeSet<TopologyTypeWrapper>(new TopologyTypeComparator());

         TopologyType objectType = topologyService.getType("TopologyObject");
         Set<TopologyType> types = topologyService.getDescendentTypes(objectType);

         for (TopologyType tType : types) {
            if (tType.getCartridgeName() != null && tType.getCartridgeName().equals(cName)) {
               sortingSet.add(new TopologyTypeWrapper(tType));
            }
         }
         tWrappers.addAll(sortingSet);
      }
      catch (Exception e) {
         CAT.debug("error getting topologytype wrapper", e);
      }

      return tWrappers;
   }

   /**
    * The suppression covers treating each element of the finder result as EntityInfo.
    */
   @SuppressWarnings("unchecked")
   protected Set<String> getCartridgeNames() throws FinderException {
      TreeSet<String> names = new TreeSet<String>();
      for (EntityInfo entity : cartridgeFinder.find()) {
         String cName = entity.getName();
         names.add(cName);
      }
      // "Core" is added after the finder's names. Because names is a TreeSet, it appears only once
      // even if the finder also returns it, and iteration follows natural String order.
      names.add("Core");
      return names;
   }

   /**
    * Values go into the session map, so they stay with the user's session rather than with this
    * action instance.
    */
   public void setValue(String key, Object val) {
      getSession().put(key, val);
   }

   public Object getValue(String key) {
      return getSession().get(key);
   }
   
   /**
    * Returns the dialog state stored under "#{dialog.data}"; subclasses cast it to their own state
    * type.
    */
   public Object getDialog() {
      return getValue("#{dialog.data}");
   }

   public String getFrom() {
      return from;
   }

   public void setFrom(String from) {
      this.from = from;
   }

   public void setQueryService(IQueryService queryService) {
      this.queryService = queryService;
   }

   public void setFindAllActiveCartridges(Finder cf) {
      cartridgeFinder = cf;
   }

   public void setTopologyService2(TopologyServiceInterface topologyService) {
      this.topologyService = topologyService;
   }

   public void setPersistenceConfigService(IPersistenceConfigService cofigService) {
      configService = cofigService;
   }

   public void setLicensingService(Licensing licensingService) {
      this.licensingService = licensingService;
   }

   public Finder getCartridgeFinder() {
      return cartridgeFinder;
   }

   public IPersistenceConfigService getConfigService() {
      return configService;
   }

   public Licensing getLicensingService() {
      return licensingService;
   }

   public IQueryService getQueryService() {
      return queryService;
   }
   
   /**
    * Initializes the helper on first access through initSecurityHelper.
    */
   public SecurityHelper getSecurityHelper() {
      initSecurityHelper();
      return securityHelper;
   }
   
   public TopologyServiceInterface getTopologyService() {
      return topologyService;
   }

}
