package com.raldaro.nitro.service.sl.impl.registry;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.registry.DateRangedLookupPath;
import com.raldaro.nitro.service.registry.DateRangedValue;
import com.raldaro.nitro.service.registry.RegistryException;
import com.raldaro.nitro.service.registry.RegistryServiceMBean;
import com.raldaro.nitro.service.registry.RegistryVariable;
import com.raldaro.nitro.service.schedule.service.ScheduleServiceMBean;
import com.raldaro.nitro.service.sl.aop.Auditable;
import com.raldaro.nitro.service.sl.impl.AbstractServiceBean;
import com.raldaro.nitro.service.sl.interfaces.EntityInfo;
import com.raldaro.nitro.service.sl.interfaces.FinderException;
import com.raldaro.nitro.service.sl.interfaces.ServiceLayerException;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryCreateException;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryDeleteException;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryExistException;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryNotFoundException;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistrySaveException;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryServiceException;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryServiceInterface;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryVariableInfo;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryVariableInterface;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Bean to provide access to Registry/Calendar service.
 */
public class RegistryServiceBean extends AbstractServiceBean implements
		RegistryServiceInterface {
	private static final LogCategory CAT = LogCategory
			.getInstance(RegistryServiceBean.class);
	/**
	 * The reference for the Topology Service MBean.
	 */
	private TopologyServiceMBean mTopologyService;

	/**
	 * The reference for the Registry Service MBean.
	 */
	private RegistryServiceMBean mRegistryService;

	/**
	 * The reference for the Scheduling service MBean.
	 */
	private ScheduleServiceMBean mScheduleService;

	public RegistryServiceMBean getRegistryServiceMBean() {
		return mRegistryService;
	}

	public TopologyServiceMBean getTopologyServiceMBean() {
		return mTopologyService;
	}

	public ScheduleServiceMBean getScheduleServiceMBean() {
		return mScheduleService;
	}

	@Override
	protected RegistryVariableInterface wrap(Object object)
			throws FinderException {
		return new RegistryVariableBean(this, (RegistryVariable) object);
	}

	/**
	 * Synchronized so the existence check and the save cannot interleave with another create on
	 * this bean; callers going straight to the registry service are not covered by this lock.
	 */
	public synchronized RegistryVariableInterface createRegistryVariable(
			String varName, Class varClass) throws RegistryCreateException {
		// Blank or whitespace-only names are rejected as well as null.
		if (varName == null || varName.trim().equals("")) {
			throw new RegistryCreateException("No variable name");
		} else {
			boolean shouldThrowException = false;
			// Any failure of the lookup is taken to mean the name is free; only a non-null result
			// marks a duplicate.
			try {
				final RegistryVariable tmpVar = mRegistryService.get(varName);
				if (tmpVar != null) {
					shouldThrowException = true;
				}
			} catch (Exception e) {
				CAT.debug("Expected exception: " + e, e);
			}
			// Thrown outside the try so the duplicate error is not swallowed by the catch above.
			if (shouldThrowException) {
				throw new RegistryExistException("Name already exists");
			}

			final RegistryVariableBean mBean = new RegistryVariableBean(this);
			try {
				mBean.setName(varName);
				mBean.setValueClass(varClass);
				mRegistryService.save(mBean.getEntityObject());
			} catch (Exception e) {
				// Any save failure, including runtime exceptions, is reported as a create failure;
				// the unsaved bean is not returned.
				throw new RegistryCreateException(e);
			}
			return mBean;
		}
	}

	@Auditable
	public void deleteRegistryVariables(
			Collection<RegistryVariableInfo<?>> variables)
			throws RegistryDeleteException {
		// Deletion stops at the first failure; variables earlier in the collection stay deleted,
		// so the operation is not all-or-nothing.
		for (final RegistryVariableInfo<?> var : variables) {
			try {
				mRegistryService.delete(var.getName());
			} catch (final RegistryException e) {
				throw new RegistryDeleteException("Cannot delete variable "
						+ var.getName(), e);
			}
		}
	}

	/**
	 * Saves the given {@link RegistryVariableInterface} through the registry
	 * service.
	 * 
	 * @param rv
	 *            the variable to save
	 * @throws RegistrySaveException
	 *             if the variable could not be created or saved.
	 */
	@Auditable
	public void saveRegistryVariable(final RegistryVariableInterface rv)
			throws RegistrySaveException {
		try {
			mRegistryService.save(rv.getEntityObject());
		} catch (final RegistryException e) {
			throw new RegistrySaveException("Cannot save variable " + rv, e);
		} catch (final RegistryCreateException e) {
			throw new RegistrySaveException("Cannot create variable " + rv, e);
		}
	}

	public Collection<String> getAllRegistryVariableNames() {
		return mRegistryService.getRegistryVariableNames();
	}

	/**
	 * The type string is resolved through the topology service first; how an unknown type resolves
	 * depends on that service.
	 */
	public Collection<String> getRegistryVariableNamesByTopologyType(
			final String type) {
		return mRegistryService
				.getRegistryVariableNamesByTopologyType(mTopologyService
						.getType(type));
	}

	public Collection<String> getRegistryVariableNamesByTopologyObject(
			final String objectID) {
		return mRegistryService
				.getRegistryVariableNamesByTopologyObject(mTopologyService
						.getObject(objectID));
	}

	/**
	 * {@inheritDoc}
	 */
	public Set<String> findReferrers(final String variableName)
			throws RegistryServiceException {
		try {
			return mRegistryService.findReferrers(variableName);
		} catch (final RegistryException e) {
			throw new RegistryServiceException(e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public Collection<RegistryVariableInterface<?>> getAllRegistryVariables()
			throws RegistryServiceException {
		// Variables that fail to wrap are logged at debug level and dropped, so the result may
		// hold fewer entries than the registry.
		final Collection<RegistryVariable> allVariables = mRegistryService
				.getAll();
		final Collection<RegistryVariableInterface<?>> allVariableInfo = new ArrayList<RegistryVariableInterface<?>>(
				allVariables.size());
		for (final RegistryVariable variable : allVariables) {
			try {
				allVariableInfo.add(wrap(variable));
			} catch (Exception e) {
				CAT.debug("Couldn't wrap for " + variable.getName(), e);
			}
		}

		return allVariableInfo;
	}

	/**
	 * Returns all {@link RegistryVariableInfo} instances. If no information can
	 * be retrieved, it will return a collection with zero elements.
	 * 
	 * @return empty collection if none found.
	 * @throws RegistryServiceException
	 */
	public Collection<RegistryVariableInfo<?>> getAllRegistryVariableInfo()
			throws RegistryServiceException {

		// Unlike getAllRegistryVariables, nothing is filtered here; the info wrapper is built for
		// every variable.
		final Collection<RegistryVariable> allVariables = mRegistryService
				.getAll();
		final Collection<RegistryVariableInfo<?>> allVariableInfo = new ArrayList<RegistryVariableInfo<?>>(
				allVariables.size());

		for (final RegistryVariable variable : allVariables) {
			allVariableInfo.add(wrapRegistryVariableInfo(variable));
		}

		return allVariableInfo;
	}

	private RegistryVariableInfo wrapRegistryVariableInfo(
			final RegistryVariable variable) throws RegistryServiceException {
		return new RegistryVariableInfoWrapper(this, variable);
	}

	/**
	 * {@inheritDoc}
	 */
	public RegistryVariableInterface getRegistryVariable(String variableName)
			throws RegistryNotFoundException {
		// Reading and editing share one path, so both return the same kind of wrapped bean.
		return editRegistryVariable(variableName);
	}

	/**
	 * {@inheritDoc}
	 */
	public RegistryVariableInterface getRegistryVariableVersion(
			String versionId) throws RegistryNotFoundException {
		try {
			RegistryVariable regVar = mRegistryService.getVersion(versionId);
			return wrap(regVar);
		} catch (final Exception e) {
			throw new RegistryNotFoundException(e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public RegistryVariableInterface getRegistryVariable(String variableName,
			Date specificTime) throws RegistryNotFoundException {
		try {
			RegistryVariable regVar = mRegistryService.get(variableName,
					specificTime);
			return wrap(regVar);
		} catch (final Exception e) {
			throw new RegistryNotFoundException(e);
		}
	}

	/**
	 * List versions of the given registry variable name which fall in a
	 * particular time range. Versions that cannot be wrapped are skipped.
	 */
	public List<RegistryVariableInterface<?>> getVersionChanges(
			String variableName, Date startTime, Date endTime) {
		List<RegistryVariable> vList = mRegistryService.getVersionChanges(
				variableName, startTime, endTime);
		List<RegistryVariableInterface<?>> returnList = new ArrayList<RegistryVariableInterface<?>>();
		for (RegistryVariable rVar : vList) {
			try {
				returnList.add(wrap(rVar));
			} catch (Exception e) {
				CAT.debug("Exception trying to wrap the version changes for variable="
						+ rVar.getName() + " and versionID=" + rVar.getVersionID(), e);
			}
		}
		return returnList;
	}

	/**
	 * {@inheritDoc}
	 */
	public RegistryVariableInterface editRegistryVariable(String variableName)
			throws RegistryNotFoundException {
		RegistryVariable var = mRegistryService.get(variableName);
		// A null from the registry service means the name is unknown; it is reported as not found
		// rather than wrapped.
		if (var == null) {
			throw new RegistryNotFoundException("Registry variable "
					+ variableName + " not found");
		}
		try {
			return wrap(var);
		} catch (final FinderException e) {
			throw new RegistryNotFoundException("Cannot get registry variable "
					+ variableName, e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public Collection<RegistryVariableInfo<?>> queryInfoByTopologyType(String type) {
		Collection<RegistryVariableInfo<?>> infos = new ArrayList<RegistryVariableInfo<?>>();
		Collection<String> names = getRegistryVariableNamesByTopologyType(type);
		// Names that vanish between listing and fetching are logged and skipped instead of failing
		// the whole query.
		for (String name : names)
			try {
				infos.add(editRegistryVariable(name));
			} catch (final RegistryNotFoundException e) {
				CAT.errorUnexpected("Cannot get registry variable " + name, e);
			}

		return infos;
	}

	/**
	 * {@inheritDoc}
	 */
	public Collection<RegistryVariableInfo<?>> queryInfoByTopologyObject(
			String objectId) {
		Collection<RegistryVariableInfo<?>> infos = new ArrayList<RegistryVariableInfo<?>>();
		Collection<String> names = getRegistryVariableNamesByTopologyObject(objectId);
		for (String name : names)
			try {
				infos.add(editRegistryVariable(name));
			} catch (final RegistryNotFoundException e) {
				CAT.errorUnexpected("Cannot get registry variable " + name, e);
			}

		return infos;
	}

	/**
	 * Set the Registry Service.
	 * 
	 * @param registryService
	 *            Reference to the Registry Service MBean. Can be
	 *            <code>null</code>.
	 */
	public void setRegistryServiceMBean(RegistryServiceMBean registryService) {
		this.mRegistryService = registryService;
	}

	/**
	 * Set the Topology Service.
	 * 
	 * @param service
	 *            Reference to the Topology Service MBean.
	 */
	public void setTopologyServiceMBean(TopologyServiceMBean service) {
		this.mTopologyService = service;
	}

	/**
	 * Set the Schedule Service.
	 * 
	 * @param scheduleService
	 *            the scheduleService to set
	 */
	public void setScheduleServiceMBean(ScheduleServiceMBean scheduleService) {
		this.mScheduleService = scheduleService;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getVariableIdFromName(String variableName) {
		return mRegistryService.getVariableIdFromName(variableName);
	}

	/**
	 * {@inheritDoc}
	 */
	public String getVariableNameFromId(String variableId) {
		return mRegistryService.getVariableNameFromId(variableId);
	}

	/**
	 * {@inheritDoc}
	 */
	public Object lookupDefault(String variableName)
			throws RegistryNotFoundException {
		try {
			return mRegistryService.lookupDefault(variableName);
		} catch (final RegistryException e) {
			throw new RegistryNotFoundException(e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public Object lookupDefault(String variableName, long time)
			throws RegistryServiceException {
		try {
			return mRegistryService.lookupDefault(variableName, time);
		} catch (final RegistryException e) {
			throw new RegistryServiceException(e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public Object lookup(TopologyObject topologyObject, String variableName)
			throws RegistryServiceException {
		try {
			return mRegistryService.lookup(topologyObject, variableName);
		} catch (final RegistryException e) {
			throw new RegistryServiceException(e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public Object lookup(TopologyObject topologyObject, String variableName,
			long time) throws RegistryServiceException {
		try {
			return mRegistryService.lookup(topologyObject, variableName, time);
		} catch (final RegistryException e) {
			throw new RegistryServiceException(e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public Object strictLookup(TopologyObject topologyObject, String variableName)
			throws RegistryServiceException {
		try {
			return mRegistryService.strictLookup(topologyObject, variableName);
		} catch (final RegistryException e) {
			throw new RegistryServiceException(e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public Object strictLookup(TopologyObject topologyObject,
			String variableName, long time) throws RegistryServiceException {
		try {
			return mRegistryService.strictLookup(topologyObject, variableName,
					time);
		} catch (final RegistryException e) {
			throw new RegistryServiceException(e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public Object strictLookupByType(TopologyType type, String variableName)
			throws RegistryServiceException {
		try {
			return mRegistryService.strictLookupByType(type, variableName);
		} catch (final RegistryException e) {
			throw new RegistryServiceException(e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public Object strictLookupByType(TopologyType type, String variableName,
			long time) throws RegistryServiceException {
		try {
			return mRegistryService.strictLookupByType(type, variableName, time);
		} catch (final RegistryException e) {
			throw new RegistryServiceException(e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public List<DateRangedValue> lookup(TopologyObject topologyObject,
			String variableName, long startTime, long endTime)
			throws RegistryServiceException {
		try {
			return mRegistryService.lookup(topologyObject, variableName,
					startTime, endTime);
		} catch (final RegistryException e) {
			throw new RegistryServiceException(e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public List<DateRangedLookupPath> lookupForPath(TopologyObject topologyObject,
			String variableName, long startTime, long endTime)
			throws RegistryServiceException {
		try {
			return mRegistryService.lookupForPath(topologyObject, variableName,
					startTime, endTime);
		} catch (final RegistryException e) {
			throw new RegistryServiceException(e);
		}
	}

	/**
	 * Returns registry variable by its ID.
	 * 
	 * @param id
	 * @return entity info of registry variable.
	 */
	public EntityInfo getByID(String id) throws ServiceLayerException {
		// The id is first mapped to a name, so an id with no name reaches editRegistryVariable and
		// the result depends on how the registry treats that name.
		return editRegistryVariable(getVariableNameFromId(id));
	}
}
