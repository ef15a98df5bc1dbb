/*
 * Exposes topology operations through a facade that hands almost every call straight to an
 * injected TopologyServiceMBean, and hands the two type-loading calls to an injected
 * TopologyLoaderMBean instead. Both collaborators arrive through setters, and no method checks
 * them for null, so the setters must run before anything else is called. A few methods add local
 * logic on top of the delegate. They look up a root type by literal name, take its descendants,
 * and filter them by a "current" property, an "Abstract" annotation, a null cartridge name or a
 * cartridge keyword.
 */
package com.raldaro.nitro.service.sl.impl.topology;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.sl.interfaces.topology.DataObjectAdapter;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyServiceInterface;
import com.raldaro.nitro.service.sl.interfaces.topology.UpdateAction;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;
import com.raldaro.nitro.service.topology.provider.wcfsdo.TopologyLoaderMBean;
import com.raldaro.nitro.service.util.TopologyHelper;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/*
 * Session Facade Bean for the TopologyService
 */

public class TopologyServiceBean implements TopologyServiceInterface {
    /**
     * Logger used only by the no-argument getConcreteDescendentTypes, to record at debug level
     * each type it skips.
     */
    private final static LogCategory CAT = LogCategory.getInstance(TopologyServiceBean.class);
	/**
	 * Target of nearly all delegation. It is set by setTopologyServiceMBean, and any call made
	 * before that setter runs throws a NullPointerException when the field is dereferenced.
	 */
	private TopologyServiceMBean topologyService;
	/**
	 * Read only by loadTypesFromXML and loadTypes, so those two methods depend on
	 * setTopologyLoaderMBean having run, independently of the other setter.
	 */
	private TopologyLoaderMBean topologyLoader;

	
	/**
	 * @see TopologyServiceInterface#getTypeNames()
	 */
	public Set<String>  getTypeNames() { 
		return topologyService.getTypeNames();
	}

	
	/**
	 * @see TopologyServiceInterface#getDisplayableName()
	 */
	public String getDisplayableName(TopologyObject obj, boolean includeType) { 
		return topologyService.getDisplayableName(obj, includeType);
	}

	
	/**
	 * @see TopologyServiceInterface#getObject()
	 */
	public TopologyObject getObject(String uniqueID) { 
		return topologyService.getObject(uniqueID);
	}


	/**
	 * @see TopologyServiceInterface#getObject()
	 */
	public TopologyObject getObject(String uniqueID, int version) { 
		return topologyService.getObject(uniqueID, version);
	}

	
	/**
	 * @see TopologyServiceInterface#getObject()
	 */
	public TopologyObject getObject(String uniqueID, Timestamp effectiveDate) { 
		return topologyService.getObject(uniqueID, effectiveDate);
	}


	/* 
	 * @see com.raldaro.nitro.service.sl.interfaces.topology.TopologyServiceInterface#getConcreteDescendentTypes()
	 */
	public Set<String> getConcreteDescendentTypes() { 
		
		// The root is found by the literal name "Observation", so renaming that type in the model
		// changes what this method returns.
		TopologyType observationType = topologyService.getType("Observation");
		Set<TopologyType> mTypes = this.topologyService.getDescendentTypes(observationType);
		// A TreeSet keeps the returned names in natural String order, so callers get them sorted
		// (for example "Cpu" before "Memory").
		TreeSet<String> concreteTypes = new TreeSet<String>();
		for (TopologyType mType : mTypes) {
			try { 
				// only concrete observation types have a "current" property
				mType.getProperty("current");
				// Reached only when getProperty returned without throwing. The property it
				// returned is discarded because only its presence matters.
				concreteTypes.add(mType.getName());
			}  
			catch (Exception ex) { 
				// Any Exception from getProperty counts as "not concrete". The type is left out
				// and the loop continues, so one failing type does not abort the whole result.
				CAT.debug("Expecting non concrete type: " + ex, ex);
			}
		}
		
		// The result is empty when no descendant passes the property test.
		return concreteTypes; 
	}

	/**
	 * Set the TopologyServiceMBean
	 */
	public void setTopologyServiceMBean(TopologyServiceMBean topologyService) {
		this.topologyService = topologyService;
	}
	   

	/* (non-Javadoc)
	 * @see com.raldaro.nitro.service.sl.interfaces.topology.TopologyServiceInterface#getObservationsByTopologyType(com.raldaro.nitro.model.topology.TopologyType, java.lang.String)
	 */
	public Set<String> getObservationsByTopologyType(TopologyType type, String observationType) {
		
		// The initial capacity of 4 is only a sizing hint; the set grows as needed.
		HashSet<String> observationNames = new HashSet<String>(4);
	
		// observationType is a type name, resolved here to a TopologyType so that the given type's
		// properties can be matched against it.
		TopologyType metricType = topologyService.getType(observationType);
		Set<TopologyProperty> properties = type.getPropertiesOfType(metricType);
		for (TopologyProperty property: properties) {
			// Private properties are excluded. Names go into a HashSet, so a repeated name appears
			// once and the order is unspecified.
			if (!property.isPrivate()) observationNames.add(property.getName());
		}
		
		return observationNames;
	}


	/* 
	 * @see com.raldaro.nitro.service.sl.interfaces.topology.TopologyServiceInterface#getType(java.lang.String)
	 */
	public TopologyType getType(String name) { 
		return this.topologyService.getType(name);		
	}


	/* 
	 * @see com.raldaro.nitro.service.sl.interfaces.topology.TopologyServiceInterface#getDescendentTypes(com.raldaro.nitro.model.topology.TopologyType)
	 */
	public Set<TopologyType> getDescendentTypes(TopologyType type) { 
		return this.topologyService.getDescendentTypes(type);
	}
	
	
	/** 
	 * @see com.raldaro.nitro.service.sl.interfaces.topology.TopologyServiceInterface#getConcreteDescendentTypes(com.raldaro.nitro.model.topology.TopologyType)
	 */
	public Set<TopologyType> getConcreteDescendentTypes(TopologyType t) {
		
		Set<TopologyType> subTypes = topologyService.getDescendentTypes(t);
		Set<TopologyType> concreteTypes = new HashSet<TopologyType>(4); 

		// The "Abstract" annotation type is looked up once, outside the loop, and reused for every
		// candidate.
		TopologyType abstractAnnot = topologyService.getType("Abstract");
		for (TopologyType type: subTypes) { 
			// The false default means a type that carries no Abstract annotation counts as
			// concrete; only a type whose annotation reads true is dropped.
			if (!TopologyHelper.getBooleanAnnotation(abstractAnnot, type, false)) { 
				concreteTypes.add(type);
			}
		}
				
		// Element order is that of a HashSet, so callers should not rely on it.
		return concreteTypes;
	}


	/* 
	 * @see com.raldaro.nitro.service.sl.interfaces.topology.TopologyServiceInterface#getObjectShell(com.raldaro.nitro.model.topology.TopologyType)
	 */
	public TopologyObject getObjectShell(TopologyType type) { 
		return this.topologyService.getObjectShell(type);
	}

	
	/**
	 * Returns the topology types that are not associated to, and owned by, a cartridge.
	 * 
	 * @return	A set of TopologyTypes not associated to a cartridge
	 */
	public Set<TopologyType> getTopologyTypesAssociatedWithNoCartridges() {
		
		// "TopologyObject" serves as the root, so the scan covers the descendants the delegate
		// reports for it.
		TopologyType mType = this.topologyService.getType("TopologyObject");
		HashSet<TopologyType> tTypes = new HashSet<TopologyType>(4);

		for (TopologyType t : this.topologyService.getDescendentTypes(mType)) {
			// A null cartridge name is the only test for "no cartridge"; a type with any non-null
			// name, even an empty one, is left out.
			if (t.getCartridgeName() == null) {
				tTypes.add(t);
			}
		}
				
		return tTypes;
	}


	/**
	 * @see com.raldaro.nitro.service.sl.interfaces.topology.TopologyServiceInterface#createType(java.lang.String)
	 */
	public TopologyType createType(String name)       { return topologyService.createType(name); }
	public TopologyObject createObject(TopologyType type) { return topologyService.createObject(type); }

	/**
	 * @see com.raldaro.nitro.service.sl.interfaces.topology.TopologyServiceInterface#beginUpdate(com.raldaro.nitro.model.topology.TopologyType)
	 */
	public TopologyType beginUpdate(TopologyType type) { return topologyService.beginUpdate(type); }

	/**
	 * @see com.raldaro.nitro.service.sl.interfaces.topology.TopologyServiceInterface#endUpdate(com.raldaro.nitro.model.topology.TopologyType)
	 */
	public TopologyType endUpdate(TopologyType type) { return topologyService.endUpdate(type); }

	/**
	 * @see com.raldaro.nitro.service.sl.interfaces.topology.TopologyServiceInterface#endUpdate(java.util.Collection)
	 */
	public Collection<TopologyType> endUpdate(Collection<TopologyType> modifiedTypes) { 
		// Batch form of endUpdate: the collection is passed through as given and the delegate's
		// result is returned.
		return topologyService.endUpdate(modifiedTypes); 
	}


	/**
	 * @see com.raldaro.nitro.service.sl.interfaces.topology.TopologyServiceInterface#addProperty(TopologyType, String, String, String, boolean, boolean, boolean, String)
	 */
	public TopologyProperty addProperty(TopologyType type, String propertyName, String description, String observationTypeName, boolean isMany, boolean isContainment, boolean isIdentity, String units) {
		// All eight arguments are forwarded positionally. Reordering the parameters without
		// updating this call would silently swap the three boolean flags.
		return topologyService.addProperty(type, propertyName, description, observationTypeName, isMany, isContainment, isIdentity, units);
	}

	/**
	 * Shorter variant of addProperty that takes only an observation name, its type name and units.
	 */
	public TopologyProperty addObservationProperty(TopologyType type, String observationName, String observationTypeName,	String units) { 
		return topologyService.addObservationProperty(type, observationName, observationTypeName, units);
	}

	/**
	 * The facade keeps no state between beginUpdate and endUpdate, so any pairing between them is
	 * up to the caller and the delegate.
	 */
	public TopologyObject beginUpdate(TopologyObject object) { return topologyService.beginUpdate(object);   }
	public TopologyObject endUpdate(TopologyObject object)   { return topologyService.endUpdate(object); }
	public TopologyObject mergeData(TopologyObject data) { return topologyService.mergeData(data); }

	/**
	 * List overload of mergeData; it forwards the list as is and returns the delegate's list.
	 */
	public List<TopologyObject> mergeData(List<TopologyObject> data) { 
		return topologyService.mergeData(data); 
	}

	public void deleteObject(TopologyObject deleteMe) { 
		topologyService.deleteObject(deleteMe); 
	}


	/**
	 * Set form of deleteObject, forwarded as one call rather than looped here.
	 */
	public void deleteObjects(Set<TopologyObject> objects) { 
		topologyService.deleteObjects(objects); 
	}
		
	/**
	 * @see com.raldaro.nitro.service.sl.interfaces.topology.TopologyServiceInterface#changeObjectType(java.util.Set, com.raldaro.nitro.model.topology.TopologyType, boolean)
	 */
	public Set<TopologyObject> changeObjectType(Set<TopologyObject> objects, TopologyType type, boolean supersedeExistingObjects) { 
		// The supersedeExistingObjects flag is forwarded without being interpreted here.
		return topologyService.changeObjectType(objects, type, supersedeExistingObjects);
	}


	/**
	 * @see com.raldaro.nitro.service.sl.interfaces.topology.TopologyServiceInterface#getObjectsOfType(com.raldaro.nitro.model.topology.TopologyType)
	 */
	public Set<TopologyObject> getObjectsOfType(TopologyType type) { 
		return this.topologyService.getObjectsOfType(type);
	}

	/**
	 * @see com.raldaro.nitro.service.sl.interfaces.topology.TopologyServiceInterface#getParent(com.raldaro.nitro.model.topology.TopologyObject)
	 */
	public TopologyObject getParent(TopologyObject child) { 
		return this.topologyService.getParent(child);
	}

	/**
	 * @see com.raldaro.nitro.service.sl.interfaces.topology.TopologyServiceInterface#getAllParents(com.raldaro.nitro.model.topology.TopologyObject)
	 */
	public Set<TopologyObject> getAllParents(TopologyObject child) { 
		return this.topologyService.getAllParents(child);
	}

	/**
	 * @see com.raldaro.nitro.service.sl.interfaces.topology.TopologyServiceInterface#loadTypesFromXML(java.lang.String)
	 */
	@SuppressWarnings("deprecation")
	public Collection<TopologyType> loadTypesFromXML(String xml) { 
		// One of only two methods routed to topologyLoader rather than topologyService, so it
		// fails if setTopologyLoaderMBean was never called.
		return topologyLoader.loadTypesFromXML(xml);
	}

	/**
	 * @see com.raldaro.nitro.service.sl.interfaces.topology.TopologyServiceInterface#loadTypes(java.lang.String)
	 */
	public Collection<TopologyType> loadTypes(String configFile) { 
		// Takes a configuration file name rather than XML text, and like loadTypesFromXML goes to
		// the loader.
		return topologyLoader.loadTypes(configFile);
	}

	// TopologyServiceMBean::removeTypes()'s deleteLoadedObjects parameter is always false here.
	/**
	 * @see com.raldaro.nitro.service.sl.interfaces.topology.TopologyServiceInterface#removeTypes(java.util.Set)
	 */
	public Set<TopologyObject> removeTypes(Set<TopologyType> types) { 
		return topologyService.removeTypes(types, false);
	}

	/**
	 * Injects the loader used by the two load methods; it is independent of
	 * setTopologyServiceMBean.
	 */
	public void setTopologyLoaderMBean(TopologyLoaderMBean topologyLoader) { 
		this.topologyLoader = topologyLoader;
	}

	/**
	 * @see com.raldaro.nitro.service.sl.interfaces.topology.TopologyServiceInterface#getTopologyTypesForCartridge(java.lang.String)
	 */
	public Set<TopologyType> getTopologyTypesForCartridge(String cartridgeName) { 
		
		// Every descendant of the "TopologyObject" root is gathered first and narrowed in the next
		// step.
		Set<TopologyType> allTypes = this.topologyService.getDescendentTypes(this.topologyService.getType("TopologyObject"));
		// The filtering happens in TopologyHelper.filterTypes, which receives the "Keywords" type
		// and the cartridge name. This method adds no filtering of its own and returns the
		// helper's set directly.
		Set<TopologyType> filteredTypes = TopologyHelper.filterTypes(allTypes, this.topologyService.getType("Keywords"), cartridgeName);  
		
		return filteredTypes;
	}
	
	/**
	 * @see com.raldaro.nitro.service.sl.interfaces.topology.TopologyServiceInterface#createAnonymousDataObject(com.raldaro.nitro.model.topology.TopologyType)
	 */
	public DataObject createAnonymousDataObject(TopologyType type) { 
		return topologyService.createAnonymousDataObject(type);
	}

	/**
	 * @see com.raldaro.nitro.service.sl.interfaces.topology.TopologyServiceInterface#createDataObject(com.raldaro.nitro.model.topology.TopologyType)
	 */
	public DataObject createDataObject(TopologyType type) { 
		return topologyService.createDataObject(type);
	}


	/**
	 * @see com.raldaro.nitro.service.sl.interfaces.topology.TopologyServiceInterface#createTransientDataObject(com.raldaro.nitro.model.topology.TopologyType, com.raldaro.nitro.service.sl.interfaces.topology.DataObjectAdapter)
	 */
	public DataObject createTransientDataObject(TopologyType type, DataObjectAdapter adapter) { 
		// The only data-object factory here that forwards a DataObjectAdapter along with the type.
		return topologyService.createTransientDataObject(type, adapter);
	}
	
	/**
	 * @see com.raldaro.nitro.service.sl.interfaces.topology.TopologyServiceInterface#performAction(com.raldaro.nitro.model.topology.TopologyObject, com.raldaro.nitro.service.sl.interfaces.topology.UpdateAction)
	 */
	public TopologyObject performAction(TopologyObject obj, UpdateAction<TopologyObject> action) {
		// The UpdateAction is handed to the delegate together with the object; this facade never
		// invokes it itself.
		return topologyService.performAction(obj, action);
	}

	/**
	 * @see com.raldaro.nitro.service.sl.interfaces.topology.TopologyServiceInterface#performAction(com.raldaro.nitro.model.topology.TopologyType, com.raldaro.nitro.service.sl.interfaces.topology.UpdateAction)
	 */
	public TopologyType performAction(TopologyType type, UpdateAction<TopologyType> action) {
		// Type counterpart of the object performAction above; Java picks between them by the
		// static type of the first argument.
		return topologyService.performAction(type, action);
	}
}
