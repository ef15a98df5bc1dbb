/*
 * Service layer for registry variables and their values. It creates, reads, saves and deletes
 * variables through the registry MBean, resolves between names and ids, and uses the topology
 * MBean to map type names and object ids for the name queries. Registry entities come back wrapped
 * in beans that hold a reference to this bean, and those beans reach the registry and schedule
 * MBeans through its getters. Each MBean must be set before the methods that use it are called.
 * Direct lookup overloads forward to the registry MBean. A LookupRequest from newLookupRequest
 * instead carries scope, time and a default value into lookup or lookupByTimeRange.
 */
package com.raldaro.nitro.service.sl.impl.registry;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.registry.DateRangedLookupPath;
import com.raldaro.nitro.service.registry.DateRangedValue;
import com.raldaro.nitro.service.registry.RegistryException;
import com.raldaro.nitro.service.registry.RegistryServiceMBean;
import com.raldaro.nitro.service.registry.RegistryValue;
import com.raldaro.nitro.service.registry.RegistryVariable;
import com.raldaro.nitro.service.registry.PasswordValue;
import com.raldaro.nitro.service.registry.RegistryLookupNode;
import com.raldaro.nitro.service.registry.TopologyObjectRegistryValue;
import com.raldaro.nitro.service.registry.TopologyTypeRegistryValue;
import com.raldaro.nitro.service.sl.interfaces.registry.LookupPathNode;
import com.raldaro.nitro.service.sl.interfaces.registry.PerformanceCalendarInfo;
import com.raldaro.nitro.service.sl.interfaces.registry.PerformanceCalendarInterface;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryLookupRequest;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryValueInfo;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryValueInterface;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryVariableType;
import com.raldaro.nitro.service.sl.interfaces.registry.TimeRangedLookupPath;
import com.raldaro.nitro.service.sl.interfaces.registry.TopologyObjectRegistryValueInterface;
import com.raldaro.nitro.service.sl.interfaces.registry.TopologyTypeRegistryValueInterface;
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

import java.sql.Timestamp;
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

	/**
	 * The wrapper beans reach the MBeans through these getters. For example,
	 * PerformanceCalendarBean reaches both the schedule service and the registry factory this way.
	 */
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
		// Every read path funnels through this wrap, and the cast requires the object to be a
		// RegistryVariable.
		return new RegistryVariableBean(this, (RegistryVariable) object);
	}

	/**
	 * The method is synchronized, so two calls on this bean cannot both pass the existence check
	 * for the same name. Saves made through other, unsynchronized methods are not covered by this.
	 */
	public synchronized RegistryVariableInterface createRegistryVariable(
			String varName, Class varClass) throws RegistryCreateException {
		// A name that is only blanks, for example "  ", counts as missing.
		if (varName == null || varName.trim().equals("")) {
			throw new RegistryCreateException("No variable name");
		} else {
			boolean shouldThrowException = false;
			// Any exception from the lookup is logged at debug and treated as absence. Only a
			// non-null variable counts as an existing name.
			try {
				final RegistryVariable tmpVar = mRegistryService.get(varName);
				if (tmpVar != null) {
					shouldThrowException = true;
				}
			} catch (Exception e) {
				CAT.debug("Expected exception: " + e, e);
			}
			if (shouldThrowException) {
				throw new RegistryExistException("Name already exists");
			}

			// If setName, setValueClass or the save fails, the failure becomes
			// RegistryCreateException and no bean is returned. The returned bean is the one built
			// here, not a copy read back from the registry.
			final RegistryVariableBean mBean = new RegistryVariableBean(this);
			try {
				mBean.setName(varName);
				mBean.setValueClass(varClass);
				mRegistryService.save(mBean.getEntityObject());
			} catch (Exception e) {
				throw new RegistryCreateException(e);
			}
			return mBean;
		}
	}

	@Auditable
	public void deleteRegistryVariables(
			Collection<RegistryVariableInfo<?>> variables)
			throws RegistryDeleteException {
		// Variables are deleted one by one, in the collection's order. The first failure stops the
		// loop, and variables deleted before it stay deleted.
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
			// getEntityObject can throw RegistryCreateException for an incomplete variable, and
			// the save can throw RegistryException. Both become RegistrySaveException with the
			// variable's text form in the message.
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

	public Collection<String> getRegistryVariableNamesByTopologyType(
			final String type) {
		// The type name is first resolved through the topology service, and the registry service
		// is then queried with the resulting type.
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
		final Collection<RegistryVariable> allVariables = mRegistryService
				.getAll();
		final Collection<RegistryVariableInterface<?>> allVariableInfo = new ArrayList<RegistryVariableInterface<?>>(
				allVariables.size());
		// A variable that fails to wrap is logged at debug and left out, so the result can be
		// smaller than getAll.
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

		final Collection<RegistryVariable> allVariables = mRegistryService
				.getAll();
		final Collection<RegistryVariableInfo<?>> allVariableInfo = new ArrayList<RegistryVariableInfo<?>>(
				allVariables.size());

		for (final RegistryVariable variable : allVariables) {
			// Nothing is caught here, so a wrapper that cannot be built ends the whole call with
			// RegistryServiceException.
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
		// Read and edit share one path, and each call returns a new wrapper.
		return editRegistryVariable(variableName);
	}

	/**
	 * {@inheritDoc}
	 */
	public RegistryVariableInterface getRegistryVariableVersion(
			String versionId) throws RegistryNotFoundException {
		// Every failure, whether in fetching the version or in wrapping it, is reported as
		// RegistryNotFoundException.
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
		// Versions that fail to wrap are logged with their name and version id and skipped. The
		// list keeps the order the registry service returned.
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
		// A null result from the registry service means the name is unknown. A FinderException
		// from wrapping is reported as not found as well.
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
		// A name whose variable cannot be read or wrapped is logged as an error and skipped. The
		// result may therefore hold fewer entries than there were names.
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
		// Resolution takes two steps through the registry service: the id gives a name, and the
		// name gives the variable.
		return editRegistryVariable(getVariableNameFromId(id));
	}

	/**
	 * The value class that stands for a variable type.
	 */
	static Class<?> classOf(final RegistryVariableType type) {
		// This switch must stay in step with typeOf, which calls classOf for each constant in
		// turn.
		switch (type) {
		case STRING:
			return String.class;
		case BOOLEAN:
			return Boolean.class;
		case INTEGER:
			return Integer.class;
		case LONG:
			return Long.class;
		case DOUBLE:
			return Double.class;
		case TIMESTAMP:
			return Timestamp.class;
		case PASSWORD:
			return PasswordValue.class;
		default:
			throw new IllegalArgumentException("Unknown registry variable type " + type);
		}
	}

	/**
	 * The variable type of a value class; null for a class no type stands for.
	 */
	static RegistryVariableType typeOf(final Class<?> valueClass) {
		if (valueClass == null) {
			return null;
		}
		// The first type in declaration order whose class accepts valueClass wins, for example
		// Integer.class gives INTEGER. Any constant without a case in classOf makes this loop
		// throw IllegalArgumentException.
		for (final RegistryVariableType type : RegistryVariableType.values()) {
			if (classOf(type).isAssignableFrom(valueClass)) {
				return type;
			}
		}
		// A plain java.util.Date is not assignable to Timestamp, because Timestamp is the
		// subclass. It is therefore caught here and also mapped to TIMESTAMP.
		if (java.util.Date.class.isAssignableFrom(valueClass)) {
			return RegistryVariableType.TIMESTAMP;
		}
		return null;
	}

	/**
	 * A system variable is one that exists in the registry and was not created by a user.
	 */
	public boolean isSystemVariable(final String name) {
		final RegistryVariable variable = mRegistryService.get(name);
		// An unknown name gives false, because only an existing variable can be a system variable.
		return variable != null && !variable.getIsUserCreated();
	}

	public RegistryVariableInterface<?> createRegistryVariable(final String name,
			final RegistryVariableType variableType) throws RegistryCreateException {
		// A type without a case in classOf throws IllegalArgumentException here, not
		// RegistryCreateException.
		return createRegistryVariable(name, classOf(variableType));
	}

	@Auditable
	public void deleteRegistryVariable(final String name) throws RegistryDeleteException {
		try {
			mRegistryService.delete(name);
		} catch (final RegistryException e) {
			throw new RegistryDeleteException("Cannot delete variable " + name, e);
		}
	}

	public PerformanceCalendarInterface createPerformanceCalendar(final String scheduleId,
			final Object value) {
		// Unlike a calendar copied from an entity, this calendar's schedule is not checked against
		// the schedule service. A null id trips the assert in setScheduleId only when assertions
		// are enabled.
		final PerformanceCalendarBean calendar = new PerformanceCalendarBean(this);
		calendar.setScheduleId(scheduleId);
		calendar.setValue(value);
		return calendar;
	}

	/**
	 * The values set for exactly the given object, one per variable that has one. Values that
	 * cannot be wrapped are logged and skipped.
	 */
	public TopologyObjectRegistryValueInterface<?>[] getRegistryValues(
			final TopologyObject topologyObject) {
		final List<TopologyObjectRegistryValueInterface<?>> values = new ArrayList<TopologyObjectRegistryValueInterface<?>>();
		for (final String name : mRegistryService
				.getRegistryVariableNamesByTopologyObject(topologyObject)) {
			// Each name is read again. A variable that has gone, or one with no value set for
			// exactly this object, is skipped.
			final RegistryVariable variable = mRegistryService.get(name);
			if (variable == null) {
				continue;
			}
			final TopologyObjectRegistryValue value = variable
					.getValueScopedByObject(topologyObject);
			if (value == null) {
				continue;
			}
			try {
				values.add(new TopologyObjectRegistryValueBean(this, value));
			} catch (final RuntimeException e) {
				CAT.debug("Couldn't wrap value of " + name + " for "
						+ topologyObject.getUniqueId(), e);
			}
		}
		return values.toArray(new TopologyObjectRegistryValueInterface<?>[values.size()]);
	}

	private RegistryVariable getVariableById(final String variableId)
			throws RegistryNotFoundException {
		final String name = getVariableNameFromId(variableId);
		// A null name from the id lookup skips the registry read and goes straight to the
		// not-found error.
		final RegistryVariable variable = name == null ? null : mRegistryService.get(name);
		if (variable == null) {
			throw new RegistryNotFoundException("Registry variable " + variableId
					+ " not found");
		}
		return variable;
	}

	/**
	 * The value set for exactly the given object, or null when the variable has none.
	 */
	public TopologyObjectRegistryValueInterface getRegistryValue(final String variableId,
			final TopologyObject target) throws RegistryNotFoundException {
		// An unknown id throws RegistryNotFoundException, while a known variable with no value for
		// the object returns null.
		final TopologyObjectRegistryValue value = getVariableById(variableId)
				.getValueScopedByObject(target);
		return value == null ? null : new TopologyObjectRegistryValueBean(this, value);
	}

	/**
	 * The value set for exactly the given type, or null when the variable has none.
	 */
	public TopologyTypeRegistryValueInterface getRegistryValue(final String variableId,
			final TopologyType softwareSignature) throws RegistryNotFoundException {
		final TopologyTypeRegistryValue value = getVariableById(variableId)
				.getValueScopedByType(softwareSignature);
		return value == null ? null : new TopologyTypeRegistryValueBean(this, value);
	}

	/**
	 * A new, unsaved value of the variable for the object; saveRegistryValue stores it.
	 */
	public TopologyObjectRegistryValueInterface createRegistryValue(final String variableId,
			final TopologyObject target, final Object value) throws RegistryNotFoundException {
		// The variable is read only to prove that the id exists and to get its name. The name ties
		// the bean to its owner, and saveRegistryValue later finds the owner through it.
		final RegistryVariable variable = getVariableById(variableId);
		final TopologyObjectRegistryValueBean bean = new TopologyObjectRegistryValueBean(this,
				target.getUniqueId());
		bean.setName(variable.getName());
		bean.setDefaultValue(value);
		return bean;
	}

	/**
	 * A new, unsaved value of the variable for the type; saveRegistryValue stores it.
	 */
	public TopologyTypeRegistryValueInterface createRegistryValue(final String variableId,
			final TopologyType softwareSignature, final Object value)
			throws RegistryNotFoundException {
		final RegistryVariable variable = getVariableById(variableId);
		final TopologyTypeRegistryValueBean bean = new TopologyTypeRegistryValueBean(this,
				softwareSignature.getName());
		bean.setName(variable.getName());
		bean.setDefaultValue(value);
		return bean;
	}

	/**
	 * Puts the value into its owning variable (replacing the value set before for the same type
	 * or object) and saves the variable.
	 * 
	 * @return the saved owning variable
	 */
	@Auditable
	public RegistryVariableInterface saveRegistryValue(final RegistryValueInterface registryValue)
			throws RegistryServiceException {
		// The owner is read again by name on every save. A value whose name is null is refused
		// there with RegistryNotFoundException.
		final RegistryVariable variable = getEntityOfOwner(registryValue);
		try {
			variable.putValue(registryValue.getEntityObject());
			return wrap(mRegistryService.save(variable));
		} catch (final RegistryServiceException e) {
			throw e;
		} catch (final Exception e) {
			throw new RegistrySaveException("Cannot save value of variable "
					+ registryValue.getName(), e);
		}
	}

	/**
	 * Removes the value set for the same type or object as the given value from its owning
	 * variable and saves the variable.
	 * 
	 * @return the saved owning variable
	 */
	@Auditable
	public RegistryVariableInterface deleteRegistryValue(final RegistryValueInterface registryValue)
			throws RegistryServiceException {
		final RegistryVariable variable = getEntityOfOwner(registryValue);
		try {
			// If no stored value matches, the variable is still saved unchanged and returned.
			final RegistryValue old = variable.getMatchingValue(registryValue.getEntityObject());
			if (old != null) {
				variable.getRegistryValues().remove(old);
			}
			return wrap(mRegistryService.save(variable));
		} catch (final RegistryServiceException e) {
			throw e;
		} catch (final Exception e) {
			throw new RegistrySaveException("Cannot delete value of variable "
					+ registryValue.getName(), e);
		}
	}

	/**
	 * An unmanaged copy of the variable owning the value, fit to be changed and saved.
	 */
	private RegistryVariable getEntityOfOwner(final RegistryValueInterface registryValue)
			throws RegistryServiceException {
		final String name = registryValue.getName();
		if (name == null) {
			throw new RegistryNotFoundException("Registry value belongs to no variable");
		}
		// The owner is found through editRegistryVariable, so a variable that no longer exists
		// gives RegistryNotFoundException.
		return editRegistryVariable(name).getEntityObject();
	}

	public RegistryLookupRequest newLookupRequest(final String variable) {
		return new LookupRequest(variable);
	}

	/**
	 * Looks the value up in the scope the request names (object, strict object, strict type,
	 * or the global default when none is set) at the request's lookup time (now when unset). A
	 * missing value, or a variable that does not exist, yields the request's default value when
	 * one is set.
	 */
	public Object lookup(final RegistryLookupRequest lookupRequest)
			throws RegistryServiceException {
		final LookupRequest request = (LookupRequest) lookupRequest;
		// With no lookup time set, the clock is read at the moment of the lookup.
		final long time = request.mLookupTime != null ? request.mLookupTime.getTime()
				: System.currentTimeMillis();
		Object value;
		try {
			// The scope setters keep at most one scope active. The checks run in the order strict
			// type, strict object, object, and then global default.
			if (request.mStrictType != null) {
				value = mRegistryService.strictLookupByType(request.mStrictType,
						request.mVariable, time);
			} else if (request.mScope != null && request.mStrict) {
				value = mRegistryService.strictLookup(request.mScope, request.mVariable, time);
			} else if (request.mScope != null) {
				value = mRegistryService.lookup(request.mScope, request.mVariable, time);
			} else {
				value = mRegistryService.lookupDefault(request.mVariable, time);
			}
		} catch (final RegistryException e) {
			// A RegistryException is replaced by the request's default value only when one is set.
			// For example, with default 5 and a missing variable the call returns 5.
			if (request.mDefaultValue != null) {
				return request.mDefaultValue;
			}
			throw new RegistryServiceException(e);
		}
		// A null result also falls back to the default value, which may itself be null.
		return value != null ? value : request.mDefaultValue;
	}

	/**
	 * The values of the variable for the request's object scope over the request's time range,
	 * each with the lookup path that gave it; at most the request's maximum number of periods
	 * when one is set.
	 */
	public TimeRangedLookupPath[] lookupByTimeRange(final RegistryLookupRequest lookupRequest)
			throws RegistryServiceException {
		final LookupRequest request = (LookupRequest) lookupRequest;
		// Both ends of the range are required. The object scope is passed on even when it is null.
		if (request.mRangeStart == null || request.mRangeEnd == null) {
			throw new RegistryServiceException("No lookup time range set for "
					+ request.mVariable);
		}
		final List<DateRangedLookupPath> paths;
		try {
			paths = mRegistryService.lookupForPath(request.mScope, request.mVariable,
					request.mRangeStart.getTime(), request.mRangeEnd.getTime());
		} catch (final RegistryException e) {
			throw new RegistryServiceException(e);
		}
		int count = paths.size();
		// A maximum of zero or less means no limit. With 5 paths, a maximum of 3 keeps the first
		// 3, and a maximum of 10 keeps all 5.
		if (request.mMaximumPeriods > 0 && request.mMaximumPeriods < count) {
			count = request.mMaximumPeriods;
		}
		final TimeRangedLookupPath[] result = new TimeRangedLookupPath[count];
		for (int i = 0; i < count; i++) {
			result[i] = new LookupPath(paths.get(i));
		}
		return result;
	}

	/**
	 * Lookup request as the registry service bean reads it.
	 */
	private static class LookupRequest implements RegistryLookupRequest {
		private final String mVariable;
		private TopologyObject mScope;
		/**
		 * The strict flag matters only together with an object scope. Type-scoped requests are
		 * marked by mStrictType instead.
		 */
		private boolean mStrict;
		private TopologyType mStrictType;
		private Date mLookupTime;
		private Date mRangeStart;
		private Date mRangeEnd;
		private Object mDefaultValue;
		/**
		 * The default of 0 means lookupByTimeRange returns every period.
		 */
		private int mMaximumPeriods;

		LookupRequest(final String variable) {
			mVariable = variable;
		}

		/**
		 * Each scope setter clears the other scope fields, so only the last scope call on a
		 * request counts.
		 */
		public RegistryLookupRequest setLookupScope(final TopologyObject scope) {
			mScope = scope;
			mStrict = false;
			mStrictType = null;
			return this;
		}

		public RegistryLookupRequest setStrictLookupScope(final TopologyObject scope) {
			mScope = scope;
			mStrict = true;
			mStrictType = null;
			return this;
		}

		public RegistryLookupRequest setStrictLookupScope(final TopologyType scopeType) {
			mScope = null;
			mStrict = true;
			mStrictType = scopeType;
			return this;
		}

		public RegistryLookupRequest setDefaultLookup() {
			mScope = null;
			mStrict = false;
			mStrictType = null;
			return this;
		}

		/**
		 * lookup reads only the lookup time, and lookupByTimeRange reads only the range.
		 */
		public RegistryLookupRequest setLookupTime(final Date lookupTime) {
			mLookupTime = lookupTime;
			return this;
		}

		public RegistryLookupRequest setLookupTimeRange(final Date rangeLookupStartTime,
				final Date rangeLookupEndTime) {
			mRangeStart = rangeLookupStartTime;
			mRangeEnd = rangeLookupEndTime;
			return this;
		}

		public RegistryLookupRequest setDefaultValue(final Object defaultValue) {
			mDefaultValue = defaultValue;
			return this;
		}

		public RegistryLookupRequest setMaximumPeriods(final int maximumPeriods) {
			mMaximumPeriods = maximumPeriods;
			return this;
		}
	}

	/**
	 * A value over a time range with the nodes of the lookup path that gave it.
	 */
	private static class LookupPath implements TimeRangedLookupPath {
		private final DateRangedLookupPath mPath;

		LookupPath(final DateRangedLookupPath path) {
			mPath = path;
		}

		public Object getValue() {
			return mPath.getValue();
		}

		public Date getStart() {
			// The start and end are kept as milliseconds, and each call returns a new Date.
			// Changing a returned Date therefore does not change the path.
			return new Date(mPath.getStartTime());
		}

		public Date getEnd() {
			return new Date(mPath.getEndTime());
		}

		public LookupPathNode[] getPathNodes() {
			final List<RegistryLookupNode> nodes = mPath.getNodes();
			final LookupPathNode[] result = new LookupPathNode[nodes.size()];
			for (int i = 0; i < result.length; i++) {
				final RegistryLookupNode node = nodes.get(i);
				// Each node is wrapped in an adapter that reads the node again on every call
				// instead of copying its fields.
				result[i] = new LookupPathNode() {
					public RegistryValueInfo getRegistryValue() {
						return node.getRegValue();
					}

					public PerformanceCalendarInfo getPerformanceCalender() {
						return node.getCalendar();
					}

					public Object getScopedTarget() {
						return node.getTarget();
					}
				};
			}
			return result;
		}
	}
}
