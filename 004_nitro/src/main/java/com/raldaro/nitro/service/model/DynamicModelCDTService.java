/*
 * Turns topology change notifications into canonical data nodes and publishes them to the data
 * service. It does this by running every transform config registered for the changed object's type
 * or any type assignable from it. applyCdtConfig registers or removes configs by file path. A
 * config whose topology type cannot be resolved yet is parked under the type name and moved to the
 * active map when a notification for that type arrives. startService must run first, because it
 * creates the maps and counters and registers with the topology service and the CDT provider. In
 * synchronous mode the node is built on the notifying thread; otherwise the wrapper itself is
 * published.
 */
package com.raldaro.nitro.service.model;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.unit.Unit;
import com.raldaro.common.util.Debug;
import com.raldaro.nitro.model.canonical.Node;
import com.raldaro.nitro.model.canonical.NodeWrapper;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.agent.CanonicalDataHolder;
import com.raldaro.nitro.service.agent.TreeDataTransformFactoryMBean;
import com.raldaro.nitro.service.agent.spi.TreeDataTransform;
import com.raldaro.nitro.service.cartridge.api.cdt.CDTConsumer;
import com.raldaro.nitro.service.cartridge.api.cdt.CDTProvider;
import com.raldaro.nitro.service.data.DataServiceMBean;
import com.raldaro.nitro.service.notificationbridge.LocalWrapperNotification;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyTypeNotFoundException;
import com.raldaro.nitro.service.topology.TopologyChangeNotification;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;
import com.raldaro.nitro.service.util.TopologyHelper;
import com.raldaro.wcf.data.wcfdo.Property;
import com.raldaro.wcf.data.wcfdo.Type;

import java.io.File;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;

public class DynamicModelCDTService extends AbstractNitrogenService implements DynamicModelCDTServiceMBean, NotificationListener, CDTConsumer{
    
	private static final LogCategory CAT = LogCategory.getInstance(DynamicModelCDTService.class);
	
	protected TopologyServiceMBean mTopologyService;
	protected TreeDataTransformFactoryMBean mTransformFactory;
	protected DataServiceMBean mDataService;
	private CDTProvider mCdtProvider;
	/**
	 * When true, handleNotification builds the node itself and publishes the node; when false, it
	 * publishes the wrapper.
	 */
	private boolean mIsSynchronous;
  /**
   * The key under which startService registers with the CDT provider; it is also passed to the
   * factory for each new transform.
   */
  private String mCdtConsumerType;
	
	/**
	 * Active configs per resolved topology type. The inner LinkedHashMap is keyed by config file
	 * path and keeps deployment order, which is the order the transforms run in.
	 */
	protected Map<TopologyType, Map<String, TreeDataTransform.Config>> mTransforms;
	/**
	 * Configs whose type name did not resolve when they were applied, keyed by that name until a
	 * notification for the type arrives.
	 */
	protected Map<String, Map<String, TreeDataTransform.Config>> mPendingTransforms;
	
	/**
	 * Received counts every non-wrapper notification that passes the filter; processed counts only
	 * those for which at least one transform matched.
	 */
	protected AtomicLong mNumNotificationsReceived;
	protected AtomicLong mNumNotificationsProcessed;
	
	public void setTopologyService(TopologyServiceMBean topologyService)
	{
		mTopologyService = topologyService;
	}

	public void setTransformFactory(TreeDataTransformFactoryMBean transformFactory)
	{
		mTransformFactory = transformFactory;
	}

	public void setDataService(DataServiceMBean dataService)
	{
		mDataService = dataService;
	}

	public void setCdtProvider(CDTProvider provider)
	{
		mCdtProvider = provider;
	}

	public long getNumNotificationsReceived()
	{
		return mNumNotificationsReceived.get();
	}

	public long getNumNotificationsProcessed()
	{
		return mNumNotificationsProcessed.get();
	}

	public boolean isSynchronous()
	{
		return mIsSynchronous;
	}

	public void setSynchronous(boolean isSynchronous)
	{
		mIsSynchronous = isSynchronous;
	}
	
	public String getCdtConsumerType()
	{
		return mCdtConsumerType;
	}
	
	public void setCdtConsumerType(String consumerType)
	{
		mCdtConsumerType = consumerType;
	}

	protected void startService() throws Exception
	{
		// The maps and counters are created here, so the getters, applyCdtConfig and
		// handleNotification all need startService to have run.
		mTransforms = new ConcurrentHashMap<TopologyType, Map<String, TreeDataTransform.Config>>(4);
		mPendingTransforms = new ConcurrentHashMap<String, Map<String, TreeDataTransform.Config>>(4);
		
		mNumNotificationsReceived = new AtomicLong(0);
		mNumNotificationsProcessed = new AtomicLong(0);
		
		// The filter lets through only TopologyChangeNotification, and handleNotification relies
		// on this for its cast.
		mTopologyService.addNotificationListener(this, new NotificationFilter() {
			public boolean isNotificationEnabled(Notification notification)
			{
				return notification instanceof TopologyChangeNotification;
			}
		}, null);
		
		// Registering last means any config delivered through the provider finds the maps already
		// created.
		mCdtProvider.addConfigurableComponent(mCdtConsumerType, this);
	}

	protected void stopService() throws Exception
	{
		// Undoes both registrations from startService before the base class stops.
		mTopologyService.removeNotificationListener(this);
		
		mCdtProvider.removeConfigurableComponent(this);
		
		super.stopService();
	}

	/**
	 * Resolves the type name to a TopologyType and uses its active map, creating one if needed.
	 * deploy true builds the transform and stores it under the file path, replacing any earlier
	 * entry for that path; deploy false removes that path.
	 */
	public void applyCdtConfig(String topologyType, File cdtConfig, boolean deploy)
	{
			String cdtConfigFileName = cdtConfig.getPath();
		
			Map<String, TreeDataTransform.Config> transforms;
			try
			{
				TopologyType type = mTopologyService.getType(topologyType);
				transforms = mTransforms.get(type);
				if (transforms == null)
				{
					transforms = new LinkedHashMap<String, TreeDataTransform.Config>(4);
					mTransforms.put(type, transforms);
				}
			}
			catch (TopologyTypeNotFoundException ttnfe)
			{
				// An unknown type is not an error. For example, applying a config for type Host
				// before Host exists stores it under mPendingTransforms keyed by Host.
				CAT.ignoreException("Topology Type not yet available: " + topologyType, ttnfe);
				transforms = mPendingTransforms.get(topologyType);
				if (transforms == null)
				{
					transforms = new LinkedHashMap<String, TreeDataTransform.Config>(4);
					mPendingTransforms.put(topologyType, transforms);
				}
			}
			if (deploy)
			{
				TreeDataTransform.Config transform = mTransformFactory.createTransform(cdtConfigFileName, getCdtConsumerType());
				transforms.put(cdtConfigFileName, transform);
			}
			else
				transforms.remove(cdtConfigFileName);
	}
	
	public void handleNotification(Notification notification, Object handback)
	{
		// Wrapper notifications are dropped before counting, so they never appear in either
		// counter.
		if (notification instanceof LocalWrapperNotification) return;
		
		mNumNotificationsReceived.incrementAndGet();
		
		// The cast relies on the filter set up in startService.
		TopologyType modifiedType = ((TopologyChangeNotification)notification).getTopologyObject().getTopologyType();
		
		// Promotes any pending configs for this type name into the active map. put returns the map
		// that was already active, and its entries are then copied over the promoted one, so on a
		// file-path clash the earlier active entry wins.
		Map<String, TreeDataTransform.Config> transforms = mPendingTransforms.remove(modifiedType.getName());
		if (transforms != null)
		{
			transforms = mTransforms.put(modifiedType, transforms);
			// merge any transforms that were already registered under this type
			if (transforms != null)
				mTransforms.get(modifiedType).putAll(transforms);
		}
		
		// Gathers configs from every registered type assignable from the changed type, so configs
		// for a supertype also run. ConcurrentHashMap gives no fixed iteration order across types,
		// and a later type's entry overwrites an earlier one with the same path.
		transforms = null;
		for (Map.Entry<TopologyType, Map<String, TreeDataTransform.Config>> entry : mTransforms.entrySet())
		{
			if (entry.getKey().isAssignableFrom(modifiedType))
			{
				if (transforms == null)
					transforms = new LinkedHashMap<String, TreeDataTransform.Config>(4);
				transforms.putAll(entry.getValue());
			}
		}
		
		// With no matching config, nothing is published and the processed counter stays unchanged.
		if (transforms != null)
		{
			DynamicModelWrapper wrapper = new DynamicModelWrapper((TopologyChangeNotification)notification, transforms);
			if (!mIsSynchronous)
			{
				if (Debug.DEBUG) CAT.debug("Enqueuing task to process notification: " + notification + "...");
				mDataService.publish(wrapper);
			}
			else
			{
				if (Debug.DEBUG) CAT.debug("Processing notification: " + notification + "...");
				// getNode returns null when every transform fails or yields no results.
				Node node = wrapper.getNode();
				mDataService.publish(node);
			}
			// Counted once it is dispatched, whether or not the node turned out non-null.
			mNumNotificationsProcessed.incrementAndGet();
		}
	}
	
	/**
	 * Pairs one notification with its merged config map and builds the canonical node on demand in
	 * getNode.
	 */
	private static final class DynamicModelWrapper implements NodeWrapper
	{
		private static final String NODE_TOPOLOGY_CHANGE = "TopologyChange";
		private static final String NODE_PROPERTY = "Property";
		private static final String NODE_OLD_VALUE = "OldValue";
		private static final String NODE_NEW_VALUE = "NewValue";
		
		/**
		 * Key under which the changed topology object is handed to each processor in agentInfo.
		 */
		private static final String AGENT_PROP_TOPOLOGY_OBJECT = "topology.object";
		
		private TopologyChangeNotification mNotification;
		private Map<String, TreeDataTransform.Config> mTransforms;
		
		public DynamicModelWrapper(TopologyChangeNotification notification, Map<String, TreeDataTransform.Config> transforms)
		{
			mNotification = notification;
			mTransforms = transforms;
		}

		/**
		 * Runs each config in map order. The first non-null result becomes the root, and the
		 * children of each later non-null result are appended to it.
		 */
		public Node getNode()
		{
			if (Debug.DEBUG) CAT.debug("Processing notification: " + mNotification + "...");
			
			// Built once and shared by every processor created in the loop.
			Map<String, Object> agentInfo = new HashMap<String, Object>(4);
			agentInfo.put(AGENT_PROP_TOPOLOGY_OBJECT, mNotification.getTopologyObject());
			
			Node root = null;
			for (Map.Entry<String, TreeDataTransform.Config> entry : mTransforms.entrySet())
			{
				if (Debug.DEBUG) CAT.debug("Invoking CDT: " + entry.getKey() + "...");
				try
				{
					Node node = process(entry.getValue().createProcessor(agentInfo, 0));
					// A null result leaves root null, so the next non-null node takes its place.
					if (root == null)
						root = node;
					else if (node != null)
					{
						// later results carry no object of their own; only their children are merged
						assert (node.getTopologyObject() == null);
						root.getChildren().addAll(node.getChildren());
					}
				}
				catch (Exception e)
				{
					// A failed transform is logged and skipped, and the remaining transforms still
					// run.
					CAT.errorUnexpected("Canonical Data Transform of " + mNotification.getTopologyObject().getType().getName() + " change notification failed.", e);
				}
			}
			
			if (Debug.DEBUG) CAT.debug("Notification processed.");
			return root;
		}
		
		/**
		 * Pushes TopologyChange, then the notification type, then Property. Under these it adds
		 * one node per changed property with OldValue and NewValue children, and reads the results
		 * only after all pushes are popped.
		 */
		private Node process(TreeDataTransform transform)
		{
			transform.pushNode(NODE_TOPOLOGY_CHANGE);
			transform.pushNode(mNotification.getType());
			transform.pushNode(NODE_PROPERTY);
			
			for (Property p : mNotification.getTopologyObject().getTopologyType().getProperties())
			{
				TopologyProperty prop = (TopologyProperty)p;
				// Core attributes declared on the base TopologyObject type are never reported as
				// changes.
				if (((Type)prop.getContainingType()).getName().equals("TopologyObject") && TopologyObject.CORE_ATTRIBUTES.contains(prop.getName()))
					continue;
				
				// derived properties are skipped
				if (TopologyHelper.hasAnnotation(prop, "DerivationExpression"))
					continue;
				
				Object oldValue = null;
				
				// With no previous version, old stays null, so every property with a non-null
				// current value counts as modified.
				if (mNotification.getPreviousVersion() != null)
				{
					try
					{
						// A property missing from the older type version throws
						// IllegalArgumentException and is treated as having no old value.
						oldValue = mNotification.getPreviousVersion().get(prop);
					}
					catch (IllegalArgumentException iae)
					{
						CAT.ignoreException("property not defined on old type version", iae);
						oldValue = null;
					}
				}
				Object newValue = mNotification.getTopologyObject().get(prop);
				
				boolean isModified;
				// Both null means unchanged, exactly one null means changed, and otherwise equals
				// decides. For example, old 5 and new 5 are skipped, while old null and new x
				// produce a node.
				if (oldValue == null && newValue == null)
					isModified = false;
				else if (oldValue == null || newValue == null)
					isModified = true;
				else
					isModified = !oldValue.equals(newValue);
				
				if (isModified)
				{
					transform.pushNode(prop.getName());
					
					transform.pushNode(NODE_OLD_VALUE);
					// The unit is looked up once and used for both values. Both values are stamped
					// with the current object's effective start time.
					Unit unit = null;
					if (prop.getUnitName() != null)
						unit = Unit.getUnit(prop.getUnitName());
					transform.processValue(unit, 0, mNotification.getTopologyObject().getEffectiveStartDate().getTime(), 0, oldValue);
					transform.popNode();
	
					transform.pushNode(NODE_NEW_VALUE);
					transform.processValue(unit, 0, mNotification.getTopologyObject().getEffectiveStartDate().getTime(), 0, newValue);
					transform.popNode();
	
					transform.popNode();
				}
			}
			
			// Closes Property, the notification type and TopologyChange in reverse order; every
			// push must have a matching pop before getResults.
			transform.popNode();
			transform.popNode();
			transform.popNode();
			
			// A transform with no results gives a null node rather than an exception.
			CanonicalDataHolder dataHolder = (CanonicalDataHolder)transform.getResults();
			return dataHolder != null ? dataHolder.getNode() : null;
		}
	}
	
	/**
	 * Prints the active config paths grouped by type name, then the pending ones grouped by
	 * unresolved type name.
	 */
	@Override
	public void diagnosticSnapshot(PrintStream os)
	{
		super.diagnosticSnapshot(os);
		os.print("Dynamic Model Service configuration -\n\n");
		
		os.print("Active CDTs -\n\n");
		for (Map.Entry<TopologyType, Map<String, TreeDataTransform.Config>> entry : mTransforms.entrySet())
		{
			os.println(entry.getKey().getName());
			for (Map.Entry<String, TreeDataTransform.Config> transformEntry : entry.getValue().entrySet())
				os.println("\t" + transformEntry.getKey());
			os.println();
		}
		os.println();
		
		os.print("Pending CDTs (associated type not available) -\n\n");
		for (Map.Entry<String, Map<String, TreeDataTransform.Config>> entry : mPendingTransforms.entrySet())
		{
			os.print(entry.getKey() + ":\n");
			for (Map.Entry<String, TreeDataTransform.Config> transformEntry : entry.getValue().entrySet())
				os.print("\t" + transformEntry.getKey() + "\n");
			os.println();
		}
		os.println();
	}
}
