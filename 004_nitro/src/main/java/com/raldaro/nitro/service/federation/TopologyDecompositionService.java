/*
 * Builds TopologySection snapshots of local topology objects and types, and also answers ID
 * queries and derived property evaluations through the injected topology, query and derivation
 * services. sliceTopology adds a node for an object. Attributes that reference other topology
 * objects are sliced recursively with identity properties only. Type export walks every type name
 * and adds supertypes before their subtypes, filtered by effective start date. Every path that
 * slices an object, lists object IDs or evaluates a derived property calls accessCheck, which
 * throws in federation mode. writeTopologySectionToFile serializes a query's section with Java
 * object serialization and returns either "done." or a stack trace as text.
 */
package com.raldaro.nitro.service.federation;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.federation.TopologySection.Node;
import com.raldaro.nitro.service.query.QueryServiceMBean;
import com.raldaro.nitro.service.sl.interfaces.query.errors.QueryVerificationException;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyObjectNotFoundException;
import com.raldaro.nitro.service.topology.CoreSchemaConstants;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;
import com.raldaro.wcf.data.wcfdo.Property;
import com.raldaro.wcf.data.wcfdo.SpecificTimeRange;
import com.raldaro.wcf.data.wcfdo.Type;
import com.raldaro.wcf.datasource.wcfdo.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

public class TopologyDecompositionService extends AbstractNitrogenService implements
      TopologyDecompositionServiceMBean, CoreSchemaConstants {
   private static final LogCategory CAT = LogCategory.getInstance(TopologyDecompositionService.class);

   private static final boolean sIsFederation = Boolean.getBoolean("foglight.federation");

   private TopologyServiceMBean mTopologyService;

   private QueryServiceMBean mQueryService;

   private Handler mDerivationService;

   /**
    * Throws IllegalStateException whenever the federation system property was true at class load.
    */
   private static void accessCheck() {
      if (sIsFederation) {
         throw new IllegalStateException("Remote access to topology data is not allowed in federation mode.");
      }
   }

   /**
    * When identityAttrOnly is true, only identity properties are copied. When it is false, every
    * set, non-derived property outside the core attributes is copied. Referenced objects are
    * always sliced with identity only.
    */
   private static Node sliceTopology(TopologySection section, TopologyObject obj, TopologyServiceMBean svcTop,
         boolean identityAttrOnly) {
      accessCheck();
      TopologyType type = obj.getTopologyType();
      Node node = section.addNode(type.getName(), obj.getUniqueId());
      if (identityAttrOnly) {
         for (TopologyProperty prop : type.getIdentityProperties()) {
            addAttr(section, node, prop, obj, svcTop);
         }
      } else {
         for (Property p : type.getProperties()) {
            if (p instanceof TopologyProperty) {
               TopologyProperty prop = (TopologyProperty)p;
               if (TopologyObject.CORE_ATTRIBUTES.contains(prop.getName())) {
                  continue;
               }
               if (prop.isDerived() || !obj.isSet(prop.getName())) {
                  continue;
               }
               addAttr(section, node, prop, obj, svcTop);
            }
         }
      }
      return node;
   }

   private static void addAttr(TopologySection section, Node node, TopologyProperty prop, TopologyObject obj,
         TopologyServiceMBean svcTop) {
      String propName = prop.getName();
      // Properties whose type is a topology type become node references. All other properties are
      // copied as plain values.
      if (svcTop.isTopologyObject(prop.getTopologyType())) {
         // A and B are topology types, A(PropertyName) =>B
         if (prop.isMany()) {
            List<TopologyObject> refs = obj.getList(prop.getName());
            List<Node> refdNodes = new ArrayList<Node>(refs.size());
            for (TopologyObject refdObj : refs) {
               // Null elements of a many-valued reference are skipped, so the node list can be
               // shorter than the source list.
               if (refdObj != null) {
                  Node refdNode = sliceTopology(section, refdObj, svcTop, true);
                  refdNodes.add(refdNode);
               }
            }
            node.setObjectAttr(propName, refdNodes);
         } else {
            TopologyObject refdObj = (TopologyObject)obj.get(prop.getName());
            if (refdObj != null) {
               Node refdNode = sliceTopology(section, refdObj, svcTop, true);
               node.setObjectAttr(propName, refdNode);
            }
         }
      } else {
         // A is topology type, B is core type, A(PropertyName) => B
         node.setAttr(prop.getName(), obj.get(prop.getName()));
      }
   }

   private static void addType(TopologySection section, TopologyType type, long startTimestamp) {
      if (!shouldAddType(type, startTimestamp)) {
         return;
      }
      // The supertype is added first, so a type's parent is registered before the type itself. A
      // null supertype ends the recursion through shouldAddType.
      TopologyType superType = (TopologyType)type.getSuperType();
      addType(section, superType, startTimestamp);

      String superTypeName = superType != null ? superType.getName() : null;
      boolean modified = section.addTopologyType(type.getName(), superTypeName, type.
            getCartridgeName(), type.getCartridgeVersion());
      // When addTopologyType reports no modification, the type's properties are not added again.
      // This matters because sliceTypes reaches shared supertypes once for each subtype.
      if (!modified) {
         return;
      }

      // Only properties contained in this type are added. Inherited ones come from the supertype's
      // own call.
      for (TopologyProperty p : type.getContainedProperties()) {
         TopologyType propType = p.getTopologyType();
         section.addPropertyType(((Type)p.getContainingType()).
               getName(), propType.getName(), p.getName(), p.getDescription(), p.isMany(), p
               .isContainment(), p.isIdentity(), p.getUnitName());
      }
   }

   private static boolean shouldAddType(TopologyType type, long startTimestamp) {
      if (type == null) {
         return false;
      }
      // Types effective before the timestamp are skipped, and an equal time is kept. Example: with
      // a start of 1000, a type effective at 999 is skipped and one effective at 1000 is added.
      if (type.getEffectiveStartDate().getTime() < startTimestamp) {
         return false;
      }
      return true;
   }

   private static void sliceTypes(TopologySection section, long startTimestamp, TopologyServiceMBean svcTop) {
      SortedSet<String> typeNames = svcTop.getTypeNames();
      for (String typeName : typeNames) {
         TopologyType type = svcTop.getType(typeName);
         addType(section, type, startTimestamp);
      }
   }

   @Override
   public TopologySection getTopologySectionById(String objectUniqueId) {
      TopologyObject obj = mTopologyService.getObject(objectUniqueId);
      TopologySection section = new TopologySection();
      sliceTopology(section, obj, mTopologyService, false);
      return section;
   }

   @Override
   public TopologySection getTopologySectionByIds(Collection<String> objectUniqueIds) {
      TopologyServiceMBean svcTop = mTopologyService;
      TopologySection section = new TopologySection();
      for (String id : objectUniqueIds) {
         TopologyObject object = svcTop.getObject(id);
         sliceTopology(section, object, svcTop, false);
      }
      return section;
   }

   @Override
   public TopologySection getTopologySectionByTime(Collection<String> objectUniqueIds, long startTimestamp) {
      TopologyServiceMBean svcTop = mTopologyService;
      // Objects are sliced first, and types are then added to the same section.
      TopologySection section = getTopologySectionByIds(objectUniqueIds);
      sliceTypes(section, startTimestamp, svcTop);
      return section;
   }

   @Override
   public TopologySection getTopologySectionByQuery(String topologyQuery) throws QueryVerificationException {
      // There is no explicit access check here. An empty query result returns an empty section
      // even in federation mode, because only sliceTopology checks.
      Set<TopologyObject> objects = mQueryService.queryTopologyObjects(topologyQuery);
      TopologyServiceMBean svcTop = mTopologyService;
      TopologySection section = new TopologySection();
      for (TopologyObject object : objects) {
         sliceTopology(section, object, svcTop, false);
      }
      return section;
   }

   @Override
   public Collection<String> getTopologyObjectIDsByQuery(String topologyQuery) throws QueryVerificationException {
      accessCheck();
      Set<TopologyObject> objects = mQueryService.queryTopologyObjects(topologyQuery);
      Collection<String> res = new ArrayList<String>(objects.size());
      for (TopologyObject object : objects) {
         res.add(object.getUniqueId());
      }
      // The caller receives a read-only view of the ID list.
      return Collections.unmodifiableCollection(res);
   }

   @Override
   public Object evaluateDerivedProperty(String objectUniqueId, String propertyName, long startTime,
         long endTime, long granularity, int maxPoints) {
      accessCheck();
      try {
         TopologyObject obj = mTopologyService.getObject(objectUniqueId);
         Property prop;
         try {
            prop = (Property)obj.getTopologyType().getProperty(propertyName);
         } catch (IllegalArgumentException e) {
           CAT.ignoreException("Ignoring request for data that does not exist in this server.", e);
            return null;
         }
         SpecificTimeRange tr;
         // Both bounds equal to Long.MAX_VALUE mean no time range, so null is passed to the
         // derivation service.
         if (startTime == Long.MAX_VALUE && endTime == Long.MAX_VALUE) {
            tr = null;
         } else {
            tr =
                  new SpecificTimeRange(new Date(startTime), new Date(endTime), granularity,
                        maxPoints);
         }
         mDerivationService.evaluate(obj, prop, tr);
         // evaluate stores its result on the object itself, and the value is then read back by
         // name.
         return obj.get(propertyName);
      } catch (TopologyObjectNotFoundException ex) {
         CAT.ignoreException("Ignoring request for data that does not exist in this server.", ex);
         return null;
      }
   }

   @Override
   public Collection<String> getTopologyTypeNames() {
      return mTopologyService.getTypeNames();
   }

   public void setTopologyService(TopologyServiceMBean topologyService) {
      mTopologyService = topologyService;
   }

   public void setQueryService(QueryServiceMBean queryService) {
      mQueryService = queryService;
   }

   public void setPropertyDerivationService(Handler derivationService) {
      mDerivationService = derivationService;
   }

   @Override
   public String writeTopologySectionToFile(File file, String topologyQuery, boolean includeTypes, long startTimestamp) {
      StringWriter wr = new StringWriter();
      PrintWriter pw = new PrintWriter(wr);
      try {
         TopologyServiceMBean svcTop = mTopologyService;
         TopologySection section = getTopologySectionByQuery(topologyQuery);
         if (includeTypes) {
            sliceTypes(section, startTimestamp, svcTop);
         }
         // The file is opened only after the section is built, so a failed query leaves the file
         // untouched.
         FileOutputStream fos = new FileOutputStream(file);
         try {
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(section);
            oos.close();
         } finally {
            fos.close();
         }
         pw.println("done.");
      } catch (Exception ex) {
         ex.printStackTrace(pw);
      }
      pw.close();
      return wr.toString();
   }
}
