/*
 * Validates edited threshold admin objects, saves them through the threshold service, and deletes
 * thresholds. saveData checks the type name and access, then loads or creates the Threshold. It
 * checks the topology type and metric against that type's Metric-typed properties and keeps one
 * threshold per topology and metric pair. It then validates the level enumeration, rebuilds every
 * bound through getBound, saves, and wraps the result as a DataObject. deleteData resolves and
 * checks every object before deleting any. The expected checked exceptions pass through unchanged,
 * and any other failure is wrapped in a SaveException.
 */
package com.raldaro.nitro.wcf.type.threshold;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.sl.interfaces.query.IQueryResult;
import com.raldaro.nitro.service.sl.interfaces.query.IQueryStatement;
import com.raldaro.nitro.service.sl.interfaces.threshold.ConstantThresholdBound;
import com.raldaro.nitro.service.sl.interfaces.threshold.MetricThresholdBound;
import com.raldaro.nitro.service.sl.interfaces.threshold.RegistryVariableThresholdBound;
import com.raldaro.nitro.service.sl.interfaces.threshold.Threshold;
import com.raldaro.nitro.service.sl.interfaces.threshold.ThresholdBound;
import com.raldaro.nitro.util.CollectionFactory;
import com.raldaro.nitro.wcf.data.impl.TemporaryEditableAdminDataObject;
import com.raldaro.nitro.wcf.datasource.admin.AdminObjectSaver;
import com.raldaro.nitro.wcf.interfaces.AdminDataObjectInterface;
import com.raldaro.nitro.wcf.interfaces.exception.LicensingException;
import com.raldaro.nitro.wcf.interfaces.exception.NoIdException;
import com.raldaro.nitro.wcf.interfaces.exception.SaveException;
import com.raldaro.nitro.wcf.interfaces.exception.UnexpectedTypeException;
import com.raldaro.nitro.wcf.interfaces.exception.ValueInvalidSetException;
import com.raldaro.nitro.wcf.interfaces.exception.ValueNotSetException;
import com.raldaro.nitro.wcf.interfaces.exception.threshold.InvalidBoundException;
import com.raldaro.nitro.wcf.interfaces.exception.threshold.NotMetricForTopologyException;
import com.raldaro.nitro.wcf.interfaces.exception.threshold.ThresholdAlreadyExistsException;
import com.raldaro.wcf.data.wcfdo.DataObject;
import com.raldaro.wcf.data.wcfdo.Type;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class ThresholdSaver extends AdminObjectSaver
{
   private static final LogCategory CAT = LogCategory.getInstance(ThresholdSaver.class);
   /**
    * Created on the first getInstance call and reused afterwards; the private constructor keeps
    * other code from creating instances.
    */
   private static ThresholdSaver myInstance;
   private ThresholdSaver()
   {

   }

   public static AdminObjectSaver getInstance()
   {
      if (myInstance == null)
         myInstance = new ThresholdSaver();
      return myInstance;
   }

   /**
    * Requires a non-null object whose type name is exactly "Threshold" and whose "realId" is set.
    * Only the first two entries of the array from canReadWriteControl are checked, and both must
    * be true.
    */
   private String extractThresholdId(AdminDataObjectInterface deletingObject)
         throws NullPointerException, UnexpectedTypeException, NoIdException, LicensingException
   {
      if (deletingObject == null)
         throw new NullPointerException("No object");

      Type thresholdType = deletingObject.getType();
      if (!thresholdType.getName().equals("Threshold"))
         throw new UnexpectedTypeException("Threshold", thresholdType.getName());

      String thresholdId = (String)deletingObject.get("realId", null);

      if (thresholdId == null)
         throw new NoIdException();

      boolean[] rwc = getSecurityService().canReadWriteControl(thresholdId);
      if (!rwc[0] || !rwc[1])
         throw new LicensingException();

      return thresholdId;
   }

   /**
    * Wraps the single object in a one-element set so it goes through the same access checks and
    * exception wrapping as a batch delete.
    */
   public void deleteData(AdminDataObjectInterface deletingObject)
         throws SaveException, LicensingException
   {
      Set<AdminDataObjectInterface> deletingObjects = new HashSet<AdminDataObjectInterface>(1);
      deletingObjects.add(deletingObject);
      deleteData(deletingObjects);
   }

   @Override
   public void deleteData(Set<AdminDataObjectInterface> deletingObjects)
         throws SaveException, LicensingException
   {
      try
      {
         // This resource-level check runs before any object is inspected, so a caller without
         // access gets a LicensingException even for an empty set.
         if (!getSecurityService().checkResourceAccess("38d136df-68e1-4c6a-85ca-c26589ae72a1",
               "execute"))
            throw new LicensingException();
         // All ids are collected first, so a bad object anywhere in the batch stops the method
         // before the first deletion; duplicate ids are deleted once. A failure inside
         // deleteThreshold still leaves the earlier deletions in place.
         Set<String> thresholdIds = CollectionFactory.getSet();
         for (Iterator<AdminDataObjectInterface> it = deletingObjects.iterator(); it.hasNext(); )
         {
            thresholdIds.add(extractThresholdId(it.next()));
         }
         for (Iterator<String> it = thresholdIds.iterator(); it.hasNext(); )
         {
            getThresholdService().deleteThreshold(it.next());
         }
      }
      catch (LicensingException e)
      {
         // LicensingException passes through as it is; NullPointerException,
         // UnexpectedTypeException, NoIdException and service errors all become SaveException.
         throw e;
      }
      catch (Exception e)
      {
         throw new SaveException(e);
      }
   }
   @Override
   public DataObject saveData(TemporaryEditableAdminDataObject editedObject)
         throws SaveException, UnexpectedTypeException, LicensingException, ValueNotSetException, NotMetricForTopologyException, ThresholdAlreadyExistsException, ValueInvalidSetException, InvalidBoundException
   {
      Threshold instanceObject = null;
      Type thresholdType = editedObject.getType();
      if (!thresholdType.getName().equals("Threshold"))
         throw new UnexpectedTypeException("Threshold", thresholdType.getName());
      try
      {
         // A null realId marks a new threshold, which needs the resource-level execute right; an
         // existing one needs per-id access instead.
         String thresholdId = editedObject.getRealId();
         // Filled with the names of the topology type's Metric-typed properties, then reused by
         // getBound to validate metric bounds.
         Set<String> props = new TreeSet<String>();
         if (thresholdId == null)
         {
            if (!getSecurityService().checkResourceAccess("38d136df-68e1-4c6a-85ca-c26589ae72a1", "execute"))
               throw new LicensingException();
            instanceObject = getThresholdService().createThreshold();
         }
         else
         {
            boolean[] rwc = getSecurityService().canReadWriteControl(thresholdId);
            if (!rwc[0] || !rwc[1])
               throw new LicensingException();
            instanceObject = getThresholdService().editThreshold(thresholdId);
         }

         String topologyName = (String)editedObject.get("topology_type", null);
         if (topologyName == null)
            throw new ValueNotSetException("topology_type", "Threshold");

         String metricName = (String)editedObject.get("metric", null);
         if (metricName == null)
            throw new ValueNotSetException("metric", "Threshold");

         TopologyType t = getTopologyService().getType(topologyName);
         TopologyType mt = getTopologyService().getType("Metric");

         // For example, if the topology type has Metric properties "cpu" and "memory", props is
         // {"cpu", "memory"} and a metric of "disk" is rejected just below.
         for (TopologyProperty pr : t.getPropertiesOfType(mt))
         {
            props.add(pr.getName());
         }

         if (!props.contains(metricName))
            throw new NotMetricForTopologyException(metricName, topologyName);

         // The uniqueness check runs for new thresholds and when an existing threshold is moved to
         // a different topology and metric pair.
         if (thresholdId == null || (!instanceObject.getTopologyType().equals(topologyName) ||
               !instanceObject.getObservationProperty().equals(metricName)))
         {
            // Scanning is skipped for an edited threshold whose pair is unchanged, because
            // otherwise that threshold would match itself and block its own save.
            Collection<Threshold> thresholdCollection =
                  getThresholdService().getThresholds(t);
            if (thresholdCollection != null && thresholdCollection.size() > 0)
            {
               for (Threshold tr : thresholdCollection)
               {
                  if (tr.getTopologyType().equals(topologyName) &&
                        tr.getObservationProperty().equals(metricName))
                     throw new ThresholdAlreadyExistsException(metricName, topologyName);
               }
            }
         }

         // These setters run only after the uniqueness check, because that check compares against
         // the threshold's previous topology and metric.
         instanceObject.setTopologyType(topologyName);
         instanceObject.setObservationProperty(metricName);

         String enumType = (String)editedObject.get("threshold_level", null);
         if (enumType == null)
            throw new ValueNotSetException("threshold_level", "Threshold");

         // A valid threshold_level is the name of a concrete descendant type of "Enumeration".
         Set<String> enumtypes = new TreeSet<String>();
         for (TopologyType enumT : getTopologyService().getConcreteDescendentTypes(getTopologyService().getType("Enumeration")))
         {
            enumtypes.add(enumT.getName());
         }

         if (!enumtypes.contains(enumType))
            throw new ValueInvalidSetException("threshold_level", "Threshold", enumType);

         instanceObject.setEnumType(enumType);

         // A null or empty bound list is refused, so every saved threshold carries at least one
         // bound.
         List<TemporaryEditableAdminDataObject> thresholdBounds = (List<TemporaryEditableAdminDataObject>)editedObject.get("threshold_bounds", null);
         if (thresholdBounds == null || thresholdBounds.size() == 0)
            throw new ValueNotSetException("threshold_bounds", "Threshold");

         // For an enumeration type E the statement reads E: topologyTypeName = 'E'; E has already
         // been matched against the known enumeration type names.
         IQueryStatement stmt =
               getQueryService().createStatement(enumType + ": topologyTypeName = '" + enumType + "'");
         stmt.setQueryTopologyObjects(true);
         IQueryResult result = getQueryService().executeStatement(stmt);
         List<TopologyObject> objects;
         objects = result.getTopologyObjects();

         Set<String> boundLevels = CollectionFactory.getSet();

         // If the query finds no objects, boundLevels stays empty and every bound then fails its
         // state check in getBound.
         if (objects != null && objects.size() > 0)
         {
            for (TopologyObject o : objects)
            {
               boundLevels.add(o.getString("value"));
            }
         }

         // Existing bounds are dropped and rebuilt from the submitted list, so a bound left out of
         // the submission disappears. If any getBound call throws, saveThreshold is never reached.
         instanceObject.getBounds().clear();
         for (TemporaryEditableAdminDataObject bound : thresholdBounds)
         {
            ThresholdBound tBound = getBound(bound, boundLevels, props, topologyName);
            instanceObject.addBound(tBound);
         }

         // The threshold returned by the service replaces the local one, so the DataObject below
         // is built from the saved state.
         instanceObject = getThresholdService().saveThreshold(instanceObject);


      }
      catch (LicensingException e)
      {
         // Each of these checked exceptions is rethrown unchanged so the caller can report the
         // specific validation failure; only other exceptions are wrapped in SaveException.
         throw e;
      }
      catch (ValueNotSetException e)
      {
         throw e;
      }
      catch (NotMetricForTopologyException e)
      {
         throw e;
      }
      catch (ThresholdAlreadyExistsException e)
      {
         throw e;
      }
      catch (ValueInvalidSetException e)
      {
         throw e;
      }
      catch (InvalidBoundException e)
      {
         throw e;
      }
      catch (Exception e)
      {
         throw new SaveException(e);
      }
      return getDataSource().createDataObject(instanceObject, thresholdType);
   }
   /**
    * Picks one of three bound kinds from the type name and reuses the edited object's existing
    * bound instance when there is one, or creates a new one otherwise. It validates that kind's
    * own fields, then the shared "state" and "is_inclusive" fields. Any other type name gives an
    * InvalidBoundException.
    */
   private ThresholdBound getBound(TemporaryEditableAdminDataObject editedObject,
                                   Set<String> levels, Set<String> metrics, String topologyName)
         throws ValueNotSetException, ValueInvalidSetException, InvalidBoundException, NotMetricForTopologyException
   {
      Type thresholdBoundType = editedObject.getType();
      ThresholdBound instanceObject = null;

      if (thresholdBoundType.getName().equals("ConstantThresholdBound"))
      {
         ConstantThresholdBound cInstanceObject = (ConstantThresholdBound)editedObject.getInstanceObject();
         if (cInstanceObject == null)
            cInstanceObject = getThresholdService().createConstantThresholdBound();

         Double value = (Double)editedObject.get("value", null);
         if (value == null)
            throw new ValueNotSetException("value", "ConstantThresholdBound");

         cInstanceObject.setValue(value);
         instanceObject = cInstanceObject;
      }
      else if (thresholdBoundType.getName().equals("MetricThresholdBound"))
      {
         MetricThresholdBound mInstanceObject = (MetricThresholdBound)editedObject.getInstanceObject();
         if (mInstanceObject == null)
            mInstanceObject = getThresholdService().createMetricThresholdBound();

         Double sigma = (Double)editedObject.get("std_deviation", null);
         if (sigma == null)
            throw new ValueNotSetException("std_deviation", "MetricThresholdBound");

         String metric = (String)editedObject.get("metric", null);
         if (metric == null)
            throw new ValueNotSetException("metric", "MetricThresholdBound");

         // metrics is the saveData set of Metric properties, so a metric bound can only refer to a
         // metric of the same topology type.
         if (!metrics.contains(metric))
            throw new NotMetricForTopologyException(metric, topologyName);

         mInstanceObject.setNumStdDeviations(sigma);
         mInstanceObject.setMetric(metric);
         instanceObject = mInstanceObject;
      }
      else if (thresholdBoundType.getName().equals("RegistryVariableThresholdBound"))
      {
         RegistryVariableThresholdBound vInstanceObject = (RegistryVariableThresholdBound)editedObject.getInstanceObject();
         if (vInstanceObject == null)
            vInstanceObject = getThresholdService().createRegistryVariableThresholdBound();

         String variable = (String)editedObject.get("variable", null);
         if (variable == null)
            throw new ValueNotSetException("variable", "RegistryVariableThresholdBound");

         // The variable must name an existing registry variable; the full name list is fetched
         // again for each bound.
         if (!getRegistryService().getAllRegistryVariableNames().contains(variable))
            throw new ValueInvalidSetException("variable", "RegistryVariableThresholdBound", variable);

         vInstanceObject.setVariable(variable);
         instanceObject = vInstanceObject;
      }
      else
         throw new InvalidBoundException(thresholdBoundType.getName());

      // The state must be one of the enumeration values that saveData collected from the query.
      String state = (String)editedObject.get("state", null);
      if (state == null)
         throw new ValueNotSetException("state", thresholdBoundType.getName());

      if (!levels.contains(state))
         throw new ValueInvalidSetException("state", thresholdBoundType.getName(), state);

      instanceObject.setState(state);

      // The flag is required; a missing value fails here rather than falling back to a default.
      Boolean isInclusive = (Boolean)editedObject.get("is_inclusive", null);
      if (isInclusive == null)
         throw new ValueNotSetException("is_inclusive", thresholdBoundType.getName());

      instanceObject.setInclusive(isInclusive);
      return instanceObject;
   }
}
