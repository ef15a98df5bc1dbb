/*
 * Derives the values of dynamic topology properties and caches them with an expiry time in a tree
 * cache keyed by each object's unique id. evaluate is the read path: it checks the cached expiry
 * and, if the value has expired, calls derivePropertyValue. That method sends the property's
 * expression to the handler registered for its expression type, and the result is normalised by
 * checkValue and stored by cacheValue. The get method later reads the cached value back. As a
 * data-object handler, the class also replaces referenced topology objects with their unique ids
 * on attach and set, and turns those ids back into objects on get. The cache read, the cache write
 * and invalidateValues each pass through any configured interceptors before they reach the cache.
 */
package com.raldaro.nitro.service.topology.provider.wcfsdo;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.Debug;
import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyObjectNotFoundException;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyTypeNotFoundException;
import com.raldaro.nitro.service.topology.CoreSchemaConstants;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;
import com.raldaro.wcf.data.wcfdo.Property;
import com.raldaro.wcf.data.wcfdo.SimpleProperty;
import com.raldaro.wcf.data.wcfdo.SpecificTimeRange;
import com.raldaro.wcf.data.wcfdo.Type;
import com.raldaro.wcf.datasource.wcfdo.Handler;

import java.lang.ref.WeakReference;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.jboss.aop.Advised;
import org.jboss.aop.Advisor;
import org.jboss.aop.AspectManager;
import org.jboss.aop.ClassAdvisor;
import org.jboss.aop.ClassInstanceAdvisor;
import org.jboss.aop.InstanceAdvisor;
import org.jboss.aop.MethodInfo;
import org.jboss.aop.advice.Interceptor;
import org.jboss.aop.instrument.Untransformable;
import org.jboss.aop.joinpoint.Invocation;
import org.jboss.aspects.tx.Tx;
import org.jboss.aspects.tx.TxType;
import org.jboss.cache.CacheException;
import org.jboss.cache.Fqn;
import org.jboss.cache.TreeCacheMBean;

/**
 * Registered handlers live in a map published through an AtomicReference, so derivations read it
 * without locking. Cycle detection uses a per-thread set, while the two counters and the cache are
 * shared by all threads.
 */
public class PropertyDerivationService extends AbstractNitrogenService implements PropertyDerivationServiceMBean, Handler<DataObject, TopologyProperty>,
			CoreSchemaConstants, Advised {
	private final static LogCategory CAT = LogCategory.getInstance(PropertyDerivationService.class);
	
	/**
	 * Read once, when the class loads, from a JVM boolean system property. When it is true, a
	 * property's federation-type annotation overrides its ordinary expression type.
	 */
	private static final boolean sIsFederation = Boolean.getBoolean("foglight.federation");

	private static final String ATTR_STATE = "State";
	/**
	 * Names of the annotation types that setTopologyService resolves into the four TopologyType
	 * fields below.
	 */
	private static final String ANN_DERIV_EXPR_TYPE = "DerivationExprType";
	private static final String ANN_DERIV_EXPR = "DerivationExpression";
	private static final String ANN_DERIV_TIMEOUT = "DerivationTimeout";

	/**
	 * In milliseconds. It is the initial default derivation timeout, and also the extra lifetime
	 * that the public cacheValue gives to values stored from outside evaluate.
	 */
	private static final long TIMEOUT_INCREASE = 30000;
	
	protected String mDefaultExpressionType;
	/**
	 * Used when a property has no timeout annotation. All times here are milliseconds, so the
	 * initial default keeps a derived value for 30 seconds.
	 */
	protected Long mDefaultDerivationTimeout = TIMEOUT_INCREASE;
	protected TreeCacheMBean mDataCache;
	protected TopologyServiceMBean mTopologyService;
	/**
	 * Copy-on-write map from expression type to handler. addHandler and removeHandler replace the
	 * whole map, so a reader always sees a complete snapshot. It stays null until the first
	 * handler is added.
	 */
	protected AtomicReference<Map<String, DerivationHandler>> mHandlers = new AtomicReference<Map<String, DerivationHandler>>();
	/**
	 * Per-thread set of (object id, property name) pairs whose derivation is running on that
	 * thread. It is used to reject a derivation that re-enters itself.
	 */
	protected ThreadLocal<Set<InProgressDerivation>> mInProgressDerivations = new ThreadLocal<Set<InProgressDerivation>>();
	/**
	 * The evaluation count rises for every evaluate of a derived property, including those
	 * answered from the cache. The derivation count rises only after a handler has been called,
	 * whether it returned or threw.
	 */
	protected AtomicLong mPropertyEvaluationCount = new AtomicLong(0);
	protected AtomicLong mPropertyDerivationCount = new AtomicLong(0);
	/**
	 * Annotation types resolved by setTopologyService. They are null until it runs.
	 */
	protected TopologyType mAnnotDerivationExprType;
	protected TopologyType mAnnotDerivationFederationType;
	protected TopologyType mAnnotDerivationExpression;
	protected TopologyType mAnnotDerivationTimeout;

	public PropertyDerivationService() {
		super();
	}
	
	public TopologyServiceMBean getTopologyService() {
		return mTopologyService;
	}

	/**
	 * Set the topology service to be used by this service.
	 * 
	 * @param topologyService
	 *            the topology service.
	 */
	public void setTopologyService(TopologyServiceMBean topologyService) {
		// Must run before any derivation, because the annotation lookups below fill the fields
		// that derivePropertyValue and getTimeoutDuration read. The topology service itself is
		// then registered as the handler for its own expression type.
		mTopologyService = topologyService;
		mAnnotDerivationExprType = mTopologyService.getType(ANN_DERIV_EXPR_TYPE);
		mAnnotDerivationExpression = mTopologyService.getType(ANN_DERIV_EXPR);
		mAnnotDerivationTimeout = mTopologyService.getType(ANN_DERIV_TIMEOUT);
		mAnnotDerivationFederationType = mTopologyService.getType("DerivationFederationType");
		addHandler(mTopologyService);
	}

	public TreeCacheMBean getDataCache() {
		return mDataCache;
	}

	public void setDataCache(TreeCacheMBean dataCache) {
		mDataCache = dataCache;
	}

	public String getDefaultExpressionType() {
		return mDefaultExpressionType;
	}

	public void setDefaultExpressionType(String defaultExpressionType) {
		mDefaultExpressionType = defaultExpressionType;
	}

	public Long getDefaultDerivationTimeout() {
		return mDefaultDerivationTimeout;
	}

	public void setDefaultDerivationTimeout(Long defaultDerivationTimeout) {
		mDefaultDerivationTimeout = defaultDerivationTimeout;
	}

	public AtomicLong getPropertyEvaluationCount() {
		return mPropertyEvaluationCount;
	}

	public AtomicLong getPropertyDerivationCount() {
		return mPropertyDerivationCount;
	}

	protected void stopService() throws Exception {
		super.stopService();
	}

	@Override
	public synchronized void addHandler(DerivationHandler handler) {
		// A handler whose expression type is null is ignored without notice. A later handler for
		// the same type replaces the earlier one.
		String type = handler.getExpressionType();
		if (type == null) {
			return;
		}

		// Copies the current snapshot into a fresh map and publishes it with one set, so
		// concurrent derivations never see a half-updated map. The synchronized modifier keeps two
		// writers from losing each other's change.
		Map<String, DerivationHandler> handlers = new HashMap<String, DerivationHandler>(4);
		if (mHandlers.get() != null) {
			handlers.putAll(mHandlers.get());
		}
		handlers.put(type, handler);
		mHandlers.set(handlers);
	}

	@Override
	public synchronized void removeHandler(DerivationHandler handler) {
		String type = handler.getExpressionType();
		if (type == null) {
			return;
		}

		Map<String, DerivationHandler> handlers = new HashMap<String, DerivationHandler>(4);
		if (mHandlers.get() != null) {
			handlers.putAll(mHandlers.get());
		}
		// The new map is published only if the handler registered for this type equals the one
		// given. If another handler has replaced it since, the copy is discarded and the published
		// map stays as it was.
		DerivationHandler registeredHandler = handlers.remove(type);
		if (handler.equals(registeredHandler)) {
			mHandlers.set(handlers);
		}
	}

	
	public String getResolvedName(DataObject obj, TopologyProperty property, SpecificTimeRange specificTimeRange) {
		// Handler entry point. The key depends only on the property, the time range and the
		// property's timeout, never on the object.
		return getResolvedName(property, specificTimeRange, getTimeoutDuration(property), false);
	}
	
	@SuppressWarnings("boxing")
	private String getResolvedName(TopologyProperty property, SpecificTimeRange specificTimeRange, long timeout, boolean nextPeriod) {
		TopologyProperty prop = property;
		// A time-range-sensitive derived property with an expression gets a key built from the
		// range length, the range granularity and the index of the timeout-sized period that
		// contains the range end. For example, start 1000, end 61000 and timeout 30000 give
		// "60000:<granularity>:2", and with nextPeriod the key is "60000:<granularity>:3". Any
		// other property, a null range or a timeout of zero or less falls back to the plain
		// property name.
		if (prop.isTimeRangeSensitive()
				&& prop.isDerived() && prop.getAnnotationValue(mAnnotDerivationExpression) != null
				&& specificTimeRange != null
				&& timeout > 0) {
			long startTime = specificTimeRange.getStart().getTime();
			long endTime = specificTimeRange.getEnd().getTime();
			return (endTime - startTime) + ":"
					+ specificTimeRange.getGranularity() + ":"
					+ (endTime / timeout + (nextPeriod ? 1 : 0));
		} else {
			return property.getName();
		}
	}
	
	private Object derivePropertyValue(DataObject dataObject, TopologyProperty prop, SpecificTimeRange specificTimeRange) throws DerivationFailedException {
		// The thread's in-progress set is created on first use and then kept for the thread's
		// life.
		Set<InProgressDerivation> derivations = mInProgressDerivations.get();
		if (derivations == null) {
			derivations = new HashSet<InProgressDerivation>(4);
			mInProgressDerivations.set(derivations);
		}
		
		InProgressDerivation derivation = new InProgressDerivation(dataObject.getUniqueId(), prop.getName());
		// The pair is added only after all checks pass and is removed in finally. A derivation
		// that asks again for the same property of the same object on this thread therefore fails
		// as cyclic instead of recursing.
		if (derivations.contains(derivation)) {
			throw new DerivationFailedException("Cyclic derivation.");
		}

		String expression = (String) prop.getAnnotationValue(mAnnotDerivationExpression);
		if (expression == null) {
			throw new DerivationFailedException("Not a dynamic property.");
		}
		// The expression type comes from the property's annotation, then from the service default.
		// With neither, the derivation fails.
		String exprType = (String) prop.getAnnotationValue(mAnnotDerivationExprType);
		if (exprType == null) {
			if (mDefaultExpressionType == null) {
				throw new DerivationFailedException("Expression type could not be determined.");
			}
			exprType = mDefaultExpressionType;
		}
		
		if (sIsFederation) {
			// A federation-type annotation, when present, replaces whichever expression type was
			// chosen above.
			String fedType =  (String) prop.getAnnotationValue(mAnnotDerivationFederationType);
			if (fedType != null) 
				exprType = fedType;
		}

		DerivationHandler handler = mHandlers.get().get(exprType);

		if (handler == null) {
			CAT.logOnce("handlerNotFound", new Object[] { exprType });
			throw new DerivationFailedException("Handler not found.");
		}
		derivations.add(derivation);
		Object value;
		try {
			// A runtime exception from the handler is logged and treated as a null result, which
			// checkValue later turns into null or an empty list. The caller still caches that
			// result with a fresh expiry.
			value = handler.performDerivation((TopologyObject) dataObject, prop, specificTimeRange, expression);
		} catch (RuntimeException re) {
			CAT.errorUnexpected("Failed to evaluate expression of type " + handler.getExpressionType(), re);
			value = null;
		} finally {
			derivations.remove(derivation);
		}
		
		// Failures that happen before the handler is found throw earlier and are not counted.
		mPropertyDerivationCount.incrementAndGet();
		
		return value;
	}
	
	public void evaluate(DataObject dataObject, TopologyProperty property, SpecificTimeRange specificTimeRange) {
		// The property is looked up again by name on the object's own type, so the flags and
		// annotations of that definition apply rather than those of the instance passed in.
		TopologyProperty prop = (TopologyProperty) dataObject.getType().getProperty(property.getName());
		if (!prop.isDerived()) {
			return;
		}
		mPropertyEvaluationCount.incrementAndGet();
		Long derivationTimeout = getTimeoutDuration(prop);
		String timeRangeKey = null;
		long currentTime;
		// For a time-range-sensitive property, the value goes in the child node named by the
		// resolved key, and "now" is the range end, so a historical query is judged by its own end
		// time. Otherwise the value sits directly under the object's node and "now" is the wall
		// clock.
		if (prop.isTimeRangeSensitive()) {
			timeRangeKey = getResolvedName(prop, specificTimeRange, derivationTimeout, false);
			currentTime = specificTimeRange != null ? specificTimeRange.getEnd().getTime(): System.currentTimeMillis();
		} else {
			currentTime = System.currentTimeMillis();
		}
		
		TimeoutKey timeoutKey = new TimeoutKey(prop.getName());

		// The cached timestamp is an absolute expiry time. With an expiry of 90000 and a current
		// time of 80000, the cached value is kept. At 90000 or later, or when no timestamp is
		// stored, the value is derived again.
		Long timestamp = (Long) getCachedValue(dataObject, timeRangeKey, timeoutKey);
		// Don't recalculate if within the timeout
		if (timestamp != null && timestamp > currentTime) {
			return;
		}

		Object value;
		try {
			value = derivePropertyValue(dataObject, prop, specificTimeRange);
		} catch (DerivationFailedException e) {
			CAT.ignoreException("Dynamic property derivation failed.", e);
			return;
		}

		// The expiry is the current time plus the timeout, for example 80000 + 30000 = 110000.
		cacheValue(dataObject, prop, specificTimeRange, value, timeRangeKey, timeoutKey, currentTime, derivationTimeout, currentTime + derivationTimeout);
	}

	private void cacheValue(DataObject dataObject, TopologyProperty prop, SpecificTimeRange specificTimeRange,
			Object value, String timeRangeKey, TimeoutKey timeoutKey,
			long currentTime, long derivationTimeout,
			long expireTime) {
		// The value is normalised first, so the cache never holds a raw handler result. Then the
		// value and its expiry are written to the same node, under the property name and under the
		// TimeoutKey.
		value = checkValue(dataObject, prop, value);
		
		setCachedValue(dataObject, timeRangeKey, prop.getName(), value);
	
		setCachedValue(dataObject, timeRangeKey, timeoutKey, expireTime);
		
		// Determine if we need to cache the value for the next query period.
		if (prop.isTimeRangeSensitive() && specificTimeRange != null) {
			timeRangeKey = getResolvedName(prop, specificTimeRange, derivationTimeout, true);
			
			setCachedValue(dataObject, timeRangeKey, prop.getName(), value);
			
			setCachedValue(dataObject, timeRangeKey, timeoutKey, expireTime);
		}
	}
	
	public Long getTimeoutDuration(TopologyProperty property) {
		// The property's annotation wins over the service default. The annotation value is cast to
		// Long, so it must be stored as a Long.
		Long derivationTimeout = (Long) (property.getAnnotationValue(mAnnotDerivationTimeout));
		if (derivationTimeout == null) {
			derivationTimeout = mDefaultDerivationTimeout;
		}
		return derivationTimeout;
	}

	/**
	 * {@link Handler#attach(DataObject)}
	 */
	public void attach(DataObject obj) {
		// Only TopologyObjectImpl instances are rewritten and given this service as their
		// interceptor; other data objects are left untouched.
		if (obj instanceof TopologyObjectImpl) {
			TopologyObjectImpl objImpl = (TopologyObjectImpl) obj;
			
			/*
			 * Referenced topology objects are replaced with their unique ids.
			 * PropertyDerivationService#get(DataObject, SimpleProperty, String, Object)
			 * converts them back when the property is read.
			 */
			for (Map.Entry<String, Object> entry : objImpl.getPropertyValues().entrySet()) {
				if (entry.getValue() instanceof TopologyObject) {
					// A single-valued reference is replaced in place, through the map entry, by
					// its unique id string.
					entry.setValue(((TopologyObject) entry.getValue()).getUniqueId());
				} else if (entry.getValue() instanceof InterceptingPropertyValueList) {
					InterceptingPropertyValueList origVals = (InterceptingPropertyValueList) entry.getValue();
					SimpleProperty prop = obj.getType().getProperty(entry.getKey());
					// A list is converted only when it is non-empty and its property's instance
					// class is a topology-object type. Elements that are not topology objects keep
					// their position, and the list's contents are replaced with one set call.
					if (!origVals.isEmpty() && TopologyObject.class.isAssignableFrom(prop.getType().getInstanceClass())) {
						List<Object> convertedVals = new ArrayList<Object>(origVals.size());
						for (Object origVal: origVals) {
							if (origVal instanceof TopologyObject) {
								convertedVals.add(((TopologyObject) origVal).getUniqueId());
							} else {
								convertedVals.add(origVal);
							}
						}
						origVals.set(convertedVals);
					}
				}
			}
			// Set after the stored values have been converted.
			objImpl.setInterceptor(this);
		}
	}

	/**
	 * {@link Handler#get(DataObject, SimpleProperty, String, Object)}
	 */
	public Object get(DataObject obj, SimpleProperty property, String resolvedName, Object value) {
		// A String value on a property whose type is a topology-object class is treated as a
		// stored unique id. Because this branch is checked first, such a property never reaches
		// the derived-value branch below.
		if (value instanceof String && TopologyObject.class.isAssignableFrom(property.getType().getInstanceClass())) {
			/*
			 * Converts a stored unique id back into the referenced topology object. For
			 * additional information, see PropertyDerivationService#attach(DataObject)
			 */
			TopologyServiceMBean topSrv = mTopologyService;
			// Without a topology service, the id string is returned unchanged.
			if (topSrv != null) {
				TopologyObject topObj = null;
				try {
					try {
						// Lookup order: first the current object. If it is not found, the version
						// at the reading object's effective end date is tried, when that date is
						// set and is not end-of-time. Last comes the newest version. If every step
						// fails, or the type is unknown, the result is null.
						topObj = topSrv.getObject((String) value);
					} catch (TopologyObjectNotFoundException tonfe) {
						CAT.ignoreException("Referenced object not found", tonfe);
						assert obj instanceof TopologyObject: "Not a topology object"; 
						// The reading object must expose an effectiveEndDate property holding a
						// Timestamp.
						Timestamp endDate = (Timestamp) obj.get("effectiveEndDate");
						if (endDate != null && !endDate.equals(TopologyType.END_OF_TIME)) {
							topObj = topSrv.getObject((String) value, endDate);
						}
						if (topObj == null) {
							try {
								topObj = topSrv.getLastVersion((String) value);
							} catch (TopologyObjectNotFoundException tonfe2) {
								CAT.ignoreException("No version of object found", tonfe2);
							}
						}
					}
				} catch (TopologyTypeNotFoundException ttnfe) {
					CAT.ignoreException("Object type not found", ttnfe);
				}
				value = topObj;
			}
		} else if (((TopologyProperty) property).isDerived()) {
			// For derived properties, the passed value is ignored and replaced by the cached one.
			// A time-range-sensitive property reads from the child node named by resolvedName,
			// which has to match the key that evaluate and cacheValue used.
			String timeRangeKey = null;
			if (((TopologyProperty) property).isTimeRangeSensitive()) {
				timeRangeKey = resolvedName;
			}
			value = getCachedValue(obj, timeRangeKey, property.getName());
			// An uncached many-valued property reads as an empty list instead of null.
			if (value == null && property.isMany()) {
				value = Collections.EMPTY_LIST;
			}
		}
		return value;
	}

	/**
	 * {@link Handler#set(DataObject, SimpleProperty, String, Object)}
	 */
	public Object set(DataObject obj, SimpleProperty property, String resolvedName, Object value) {
		// Topology objects are stored by their unique id.
		if (value instanceof TopologyObjectImpl) {
			// Only TopologyObjectImpl is converted. Other values, including other TopologyObject
			// implementations, are passed on as given.
			value = ((TopologyObject) value).getUniqueId();
		}
		return value;
	}

	/**
	 * Get the cached value.
	 * 
	 * @param key
	 *            the cache key.
	 * @return the cached value, or <code>null</code> if none.
	 */
	@Tx(TxType.NOTSUPPORTED)
	protected Object com$quest$nitro$service$topology$provider$wcfsdo$PropertyDerivationService$getCachedValue$aop(DataObject obj, String timeRangeKey, Object key) {
		// The node path is the object's unique id, with the time-range key added as a child when
		// one is given. A cache error is logged and reads as a miss (null), which makes evaluate
		// derive again.
		Fqn nodeKey = new Fqn(obj.getUniqueId());
		if (timeRangeKey != null) {
			nodeKey = new Fqn(nodeKey, timeRangeKey);
		}
		try {
			return mDataCache.get(nodeKey, key);
		} catch (CacheException e) {
			CAT.errorUnexpected("Error retrieving cached value", e);
		}
		return null;
	}

	/**
	 * Set the cached value.
	 * 
	 * @param key
	 *            the cache key.
	 * @param value
	 *            the cached value.
	 */
	@Tx(TxType.NOTSUPPORTED)
	protected void com$quest$nitro$service$topology$provider$wcfsdo$PropertyDerivationService$setCachedValue$aop(DataObject obj, String timeRangeKey, Object key, Object value) {
		// Uses the same node layout as the read. A cache error is logged and the write is lost, so
		// the next evaluate derives again.
		Fqn nodeKey = new Fqn(obj.getUniqueId());
		if (timeRangeKey != null) {
			nodeKey = new Fqn(nodeKey, timeRangeKey);
		}
		try {
			mDataCache.put(nodeKey, key, value);
		} catch (CacheException e) {
			CAT.errorUnexpected("Error caching value", e);
		}
	}

	/**
	 * Check that the property value is valid. Modifies the value to be of the correct type.
	 * 
	 * @param property the property. May not be <code>null</code>.
	 * @param value the value. May be null if derivation failed.
	 * @return a valid value for this property.
	 */
	protected Object checkValue(DataObject obj, Property property, Object value) {
		if (value == null) {
			// A null from a failed derivation becomes an empty list for many-valued properties, so
			// readers of list properties need not handle null.
			return property.isMany() ? Collections.EMPTY_LIST : null;
		}
		try {
			if (property.isMany()) {
				// A non-list result for a many-valued property is logged together with the
				// expression and replaced by an empty list.
				if (!(value instanceof List)) {
					CAT.log("notListValue", new Object[] { ((Type) property.getContainingType()).getName(), property.getName(),
	                        ((TopologyProperty) property).getAnnotationValue(mAnnotDerivationExpression), value});
					value = Collections.EMPTY_LIST;
				} else {
					value = checkList(obj, property, (List) value);
				}
			} else {
				// A single value is converted by the object's own checkValue. Any exception, from
				// here or from checkList, is logged and the value is stored as null.
				value = ((DataObjectImpl) obj).checkValue(property, value);
			}
		} catch (Exception e) {
			CAT.log("invalidPropertyValue", new Object[] { ((Type) property.getContainingType()).getName(), property.getName(),
                        ((TopologyProperty) property).getAnnotationValue(mAnnotDerivationExpression), value}, e);
			value = null;
		}
		return value;
	}

	private List checkList(DataObject obj, Property property, List<Object> objs) {
		DataObjectImpl dataObj = (DataObjectImpl) obj;

		// Create a new list if the values are of the wrong type.
		boolean modifyCollection = false;
		// The first pass only checks whether any element changes under conversion, and stops at
		// the first that does. If the third of five elements changes, the loop stops there and the
		// second pass builds a new list with all five converted. Null elements count as unchanged
		// only if they convert to null.
		for (Iterator iter = objs.iterator(); iter.hasNext();) {
			Object val = iter.next();

			Object checkedVal = dataObj.checkValue(property, val);
			
			if (val == null ? (checkedVal != null) : (!val.equals(checkedVal))) {
				modifyCollection = true;
				break;
			}
		}
		if (modifyCollection) {
			List<Object> newList = new ArrayList<Object>(objs.size());
			for (Iterator iter = objs.iterator(); iter.hasNext();) {
				newList.add(dataObj.checkValue(property, iter.next()));
			}
			objs = newList;
		}

		// Either way the caller gets an unmodifiable view. When nothing changed, it wraps the
		// handler's own list without copying it.
		return Collections.unmodifiableList(objs);
	}

	public void cacheValue(TopologyObject obj, TopologyProperty prop,
			SpecificTimeRange specificTimeRange, Object value) {

		Long derivationTimeout = getTimeoutDuration(prop);
		// With a null range, a time-range-sensitive property falls back to its plain name as the
		// child-node key, because getResolvedName returns the name in that case.
		String timeRangeKey = prop.isTimeRangeSensitive() ? getResolvedName(prop, specificTimeRange, derivationTimeout, false) : null;
		
		TimeoutKey timeoutKey = new TimeoutKey(prop.getName());
		
		// "Now" is the range end or the wall clock. The expiry adds both the timeout and
		// TIMEOUT_INCREASE, for example 80000 + 30000 + 30000 = 140000.
		long endTime = specificTimeRange != null ? specificTimeRange.getEnd().getTime(): System.currentTimeMillis();

		// For cached values the timeout is further increased.
		cacheValue(obj, prop, specificTimeRange, value, timeRangeKey, timeoutKey, endTime, derivationTimeout,
				endTime + derivationTimeout + TIMEOUT_INCREASE);
	}

	/**
	 * Purge cache with this version of the topology object.
	 * 
	 * @param obj
	 *            the topology object to purge.
	 */
	@Tx(TxType.NOTSUPPORTED)
	public void com$quest$nitro$service$topology$provider$wcfsdo$PropertyDerivationService$invalidateValues$aop(TopologyObject obj) {
		// Removes the object's whole node. That node holds its direct values and, as children,
		// every time-range node, so all cached values and expiries for the object are dropped.
		Fqn nodeKey = new Fqn(obj.getUniqueId());
		try {
			mDataCache.remove(nodeKey);
		} catch (CacheException e) {
			CAT.errorUnexpected("Error removing cached values", e);
		}
	}

	@Override
	public DynamicPropertyValue reevaluatePropertyValue(String uniqueId, String propertyName) {
        // Forces a fresh derivation whatever the cached expiry, then caches the result with the
        // extended lifetime of the public cacheValue. Returns null when the object or property is
        // missing or the property is not derived. A failed derivation still returns a wrapper with
        // a null value and leaves the cache unchanged.
        TopologyObject topObj = null;
        TopologyServiceMBean topSrv = mTopologyService;
        if (topSrv != null) {
            try {
                topObj = topSrv.getObject(uniqueId);
            } catch (TopologyObjectNotFoundException tonfe) {
                CAT.ignoreException("Monitored object not found", tonfe);
            }
        }
        if (topObj == null) {
            // Nothing to query
            return null;
        }
        // findProperty may return null for an unknown name, which is handled below rather than
        // thrown.
        TopologyProperty prop = (TopologyProperty) topObj.getType().findProperty(propertyName);
        if (prop == null) {
        	if (Debug.DEBUG) {
        		CAT.debug("Monitored property '" + propertyName + "' does not exist on type " + topObj.getType());
        	}
            return null;
        }
        if (! prop.isDerived()) {
            CAT.logOnce("notADynamicProperty", new Object[] { ((Type) prop.getContainingType()).getName(), propertyName });
            return null;
        }
        Object result = null;
        try {
        	// No time range is passed, so the value goes to the same key that an evaluate without
        	// a range would read.
        	result = derivePropertyValue(topObj, prop, null);
        	cacheValue(topObj, prop, null, result);
        } catch (DerivationFailedException e) {
            CAT.ignoreException("Dynamic property derivation failed.", e);
        }

		return new DynamicPropertyValue(topObj, prop, result);
	}

	public Advisor _getAdvisor() {
		// The class-level advisor resolved in the static initializer.
		return aop$classAdvisor$aop;
	}

	public InstanceAdvisor _getInstanceAdvisor() {
		// Created lazily under the instance lock, so concurrent callers share one instance
		// advisor.
		synchronized (this) {
			if (_instanceAdvisor == null) {
				_instanceAdvisor = new ClassInstanceAdvisor(this);
			}
			return _instanceAdvisor;
		}
	}

	public void _setInstanceAdvisor(InstanceAdvisor advisor) {
		synchronized (this) {
			_instanceAdvisor = (ClassInstanceAdvisor) advisor;
		}
	}

	/**
	 * Get the cached value, passing through any configured interceptors.
	 * 
	 * @param key
	 *            the cache key.
	 * @return the cached value, or <code>null</code> if none.
	 */
	@Tx(TxType.NOTSUPPORTED)
	protected Object getCachedValue(DataObject obj, String timeRangeKey, Object key) {
		// Fast path: with no class interceptors and no instance aspects, the cache read is called
		// directly. Otherwise an invocation object carries the arguments through the merged chain
		// of class and instance interceptors, and the end of that chain calls the direct read.
		try {
			MethodInfo info = (MethodInfo) aop$MethodInfo_getCachedValue_N_5116862074836232846.get();
			ClassInstanceAdvisor advisor = (ClassInstanceAdvisor) _getInstanceAdvisor();
			Interceptor[] interceptors = info.getInterceptors();
			if (interceptors == null && (advisor == null || !advisor.hasInstanceAspects)) {
				return com$quest$nitro$service$topology$provider$wcfsdo$PropertyDerivationService$getCachedValue$aop(obj, timeRangeKey, key);
			}
			if (advisor != null) {
				interceptors = advisor.getInterceptors(interceptors);
			}
			// The invocation is filled field by field before invokeNext, because the chain's last
			// step reads these fields to call the direct read.
			getCachedValue_N5116862074836232846 invocation = new getCachedValue_N5116862074836232846(info, interceptors);
			invocation.obj = obj;
			invocation.timeRangeKey = timeRangeKey;
			invocation.key = key;
			invocation.setTargetObject(this);
			invocation.typedTargetObject = this;
			invocation.setAdvisor(aop$classAdvisor$aop);
			return invocation.invokeNext();
		} catch (Throwable t) {
			// Any throwable, checked or not, is rethrown unchanged, so interceptor failures reach
			// the caller as they are.
			throw sneakyThrow(t);
		}
	}

	/**
	 * Set the cached value, passing through any configured interceptors.
	 * 
	 * @param key
	 *            the cache key.
	 * @param value
	 *            the cached value.
	 */
	@Tx(TxType.NOTSUPPORTED)
	protected void setCachedValue(DataObject obj, String timeRangeKey, Object key, Object value) {
		// Dispatches the same way as getCachedValue. The chain's return value is discarded because
		// the write has no result.
		try {
			MethodInfo info = (MethodInfo) aop$MethodInfo_setCachedValue_N_8491194348130501864.get();
			ClassInstanceAdvisor advisor = (ClassInstanceAdvisor) _getInstanceAdvisor();
			Interceptor[] interceptors = info.getInterceptors();
			if (interceptors == null && (advisor == null || !advisor.hasInstanceAspects)) {
				com$quest$nitro$service$topology$provider$wcfsdo$PropertyDerivationService$setCachedValue$aop(obj, timeRangeKey, key, value);
			} else {
				if (advisor != null) {
					interceptors = advisor.getInterceptors(interceptors);
				}
				setCachedValue_N8491194348130501864 invocation = new setCachedValue_N8491194348130501864(info, interceptors);
				invocation.obj = obj;
				invocation.timeRangeKey = timeRangeKey;
				invocation.key = key;
				invocation.value = value;
				invocation.setTargetObject(this);
				invocation.typedTargetObject = this;
				invocation.setAdvisor(aop$classAdvisor$aop);
				invocation.invokeNext();
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Purge cache with this version of the topology object, passing through any configured interceptors.
	 * 
	 * @param obj
	 *            the topology object to purge.
	 */
	@Tx(TxType.NOTSUPPORTED)
	public void invalidateValues(TopologyObject obj) {
		// Dispatches the same way as the cache accessors, ending in the direct node removal.
		try {
			MethodInfo info = (MethodInfo) aop$MethodInfo_invalidateValues_N_2604023624734784907.get();
			ClassInstanceAdvisor advisor = (ClassInstanceAdvisor) _getInstanceAdvisor();
			Interceptor[] interceptors = info.getInterceptors();
			if (interceptors == null && (advisor == null || !advisor.hasInstanceAspects)) {
				com$quest$nitro$service$topology$provider$wcfsdo$PropertyDerivationService$invalidateValues$aop(obj);
			} else {
				if (advisor != null) {
					interceptors = advisor.getInterceptors(interceptors);
				}
				invalidateValues_N2604023624734784907 invocation = new invalidateValues_N2604023624734784907(info, interceptors);
				invocation.obj = obj;
				invocation.setTargetObject(this);
				invocation.typedTargetObject = this;
				invocation.setAdvisor(aop$classAdvisor$aop);
				invocation.invokeNext();
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to the type variable is erased, so the original throwable is thrown as it is,
		// and a checked exception needs no throws clause. The RuntimeException return type lets
		// callers write "throw sneakyThrow(t)" to satisfy flow analysis.
		throw (T) thrown;
	}

	/**
	 * Identity of a running derivation. Two instances are equal when both the unique id and the
	 * property name match, so a repeat is found in the per-thread HashSet.
	 */
	private static class InProgressDerivation {
		
		
		private final String mUniqueID;
		private final String mPropertyName;
		
		public InProgressDerivation(String uniqueID, String propertyName) {
			super();
			this.mUniqueID = uniqueID;
			this.mPropertyName = propertyName;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof InProgressDerivation)) {
				return false;
			}
			InProgressDerivation otherObj = (InProgressDerivation) obj;
			return mUniqueID.equals(otherObj.mUniqueID)
					&& mPropertyName.equals(otherObj.mPropertyName);
		}

		@Override
		public int hashCode() {
			// Combines both hashes with the multiplier 29, consistent with equals comparing both
			// fields.
			return mUniqueID.hashCode() * 29 + mPropertyName.hashCode();
		}
		
	}
	
	/**
	 * Cache key for a property's expiry time. Its own type keeps it from colliding with the
	 * property-name string key stored in the same node.
	 */
	private static class TimeoutKey {
		
		private final String mPropertyName;
		
		public TimeoutKey(String propertyName) {
			super();
			this.mPropertyName = propertyName;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj instanceof TimeoutKey) {
				return mPropertyName.equals(((TimeoutKey) obj).mPropertyName);
			}
			return false;
		}

		@Override
		public int hashCode() {
			return mPropertyName.hashCode() * 29;
		}
		
		@Override
		public String toString() {
			// Gives the key a readable form wherever the cache prints its keys.
			return "Timeout for " + mPropertyName;
		}
	}

	/**
	 * Invocation that carries getCachedValue's three arguments through the interceptor chain.
	 * typedTargetObject is the service whose direct read runs at the end.
	 */
	public static class getCachedValue_N5116862074836232846 extends org.jboss.aop.joinpoint.MethodInvocation implements Untransformable {
        public DataObject obj;
        public String timeRangeKey;
        public Object key;
        public PropertyDerivationService typedTargetObject;
        public getCachedValue_N5116862074836232846 (org.jboss.aop.MethodInfo info, org.jboss.aop.advice.Interceptor[] interceptors)
        { 
            super(info, interceptors); 
        }
        public getCachedValue_N5116862074836232846 (org.jboss.aop.advice.Interceptor[] interceptors, long hash, java.lang.reflect.Method advisedMethod, java.lang.reflect.Method unadvisedMethod, org.jboss.aop.Advisor advisor)
        { 
            super(interceptors, hash, advisedMethod, unadvisedMethod, advisor); 
        }
        public getCachedValue_N5116862074836232846 (org.jboss.aop.advice.Interceptor[] interceptors)
        { 
            super(interceptors); 
        }
        public getCachedValue_N5116862074836232846 ()
        { 
            super(); 
        }
        public java.lang.Object invokeNext() throws Throwable
        {
            // Each interceptor is entered with the index advanced, and the index is restored in
            // finally, so it is back in place once the interceptor returns or throws. Past the
            // last interceptor, the direct cache read runs with the fields as its arguments.
            if (currentInterceptor < interceptors.length)
            {
                java.lang.Object value = null;
                try
                {
                    value = interceptors[currentInterceptor++].invoke(this);
                    return value;
                }
                finally
                {
                    currentInterceptor--;
                }
            }
            return typedTargetObject.com$quest$nitro$service$topology$provider$wcfsdo$PropertyDerivationService$getCachedValue$aop
                        (obj, timeRangeKey, key);
        }
        public void setArguments(java.lang.Object[] args)
        {
            this.arguments = args; 
            // Interceptors that replace the arguments update the typed fields too, so the final
            // direct call sees their values.
            this.obj = (DataObject) args[ 0 ]; 
            this.timeRangeKey = (String) args[ 1 ]; 
            this.key = args[ 2 ]; 
        }
        public java.lang.Object[] getArguments()
        {
            // Marshalled arguments, when present, are unpacked by the superclass and copied into
            // the typed fields. Otherwise the array is built once from the fields and reused.
            if (marshalledArguments != null) {
                java.lang.Object[] args = super.getArguments();
                setArguments(args);
                return args;
            }
            if (this.arguments != null)
                return this.arguments;
            this.arguments = new Object[ 3 ]; 
            this.arguments[0] = this.obj; 
            this.arguments[1] = this.timeRangeKey; 
            this.arguments[2] = this.key; 
            return this.arguments; 
        }
        public Invocation copy()
        {
            // The copy shares the argument array, metadata and target, and keeps the current
            // interceptor position.
            getCachedValue_N5116862074836232846 clone = new getCachedValue_N5116862074836232846(this.interceptors, this.methodHash, advisedMethod,
                            unadvisedMethod, this.advisor);
            clone.arguments = this.arguments;
            clone.metadata = this.metadata;
            clone.currentInterceptor = this.currentInterceptor;
            clone.instanceResolver = this.instanceResolver;
            clone.typedTargetObject = this.typedTargetObject;
            clone.targetObject = this.targetObject;
            clone.obj = this.obj;
            clone.timeRangeKey = this.timeRangeKey;
            clone.key = this.key;
            return clone;
        }
    }
	/**
	 * Invocation that carries setCachedValue's four arguments through the interceptor chain and
	 * ends in the direct cache write.
	 */
	public static class setCachedValue_N8491194348130501864 extends org.jboss.aop.joinpoint.MethodInvocation implements Untransformable {
        public DataObject obj;
        public String timeRangeKey;
        public Object key;
        public Object value;
        public PropertyDerivationService typedTargetObject;
        public setCachedValue_N8491194348130501864 (org.jboss.aop.MethodInfo info, org.jboss.aop.advice.Interceptor[] interceptors)
        { 
            super(info, interceptors); 
        }
        public setCachedValue_N8491194348130501864 (org.jboss.aop.advice.Interceptor[] interceptors, long hash, java.lang.reflect.Method advisedMethod, java.lang.reflect.Method unadvisedMethod, org.jboss.aop.Advisor advisor)
        { 
            super(interceptors, hash, advisedMethod, unadvisedMethod, advisor); 
        }
        public setCachedValue_N8491194348130501864 (org.jboss.aop.advice.Interceptor[] interceptors)
        { 
            super(interceptors); 
        }
        public setCachedValue_N8491194348130501864 ()
        { 
            super(); 
        }
        public java.lang.Object invokeNext() throws Throwable
        {
            // Same index handling as the read invocation. Only the final step differs.
            if (currentInterceptor < interceptors.length)
            {
                java.lang.Object value = null;
                try
                {
                    value = interceptors[currentInterceptor++].invoke(this);
                    return value;
                }
                finally
                {
                    currentInterceptor--;
                }
            }
            // The direct write has no result, so the chain returns null once the write is done.
            typedTargetObject.com$quest$nitro$service$topology$provider$wcfsdo$PropertyDerivationService$setCachedValue$aop
                        (obj, timeRangeKey, key, value);
            return null;
        }
        public void setArguments(java.lang.Object[] args)
        {
            this.arguments = args; 
            this.obj = (DataObject) args[ 0 ]; 
            this.timeRangeKey = (String) args[ 1 ]; 
            this.key = args[ 2 ]; 
            this.value = args[ 3 ]; 
        }
        public java.lang.Object[] getArguments()
        {
            if (marshalledArguments != null) {
                java.lang.Object[] args = super.getArguments();
                setArguments(args);
                return args;
            }
            if (this.arguments != null)
                return this.arguments;
            // The array holds the arguments in parameter order: object, time-range key, cache key
            // and value.
            this.arguments = new Object[ 4 ]; 
            this.arguments[0] = this.obj; 
            this.arguments[1] = this.timeRangeKey; 
            this.arguments[2] = this.key; 
            this.arguments[3] = this.value; 
            return this.arguments; 
        }
        public Invocation copy()
        {
            // The copy keeps the value as well as the key, so a copied invocation writes the same
            // entry.
            setCachedValue_N8491194348130501864 clone = new setCachedValue_N8491194348130501864(this.interceptors, this.methodHash, advisedMethod,
                            unadvisedMethod, this.advisor);
            clone.arguments = this.arguments;
            clone.metadata = this.metadata;
            clone.currentInterceptor = this.currentInterceptor;
            clone.instanceResolver = this.instanceResolver;
            clone.typedTargetObject = this.typedTargetObject;
            clone.targetObject = this.targetObject;
            clone.obj = this.obj;
            clone.timeRangeKey = this.timeRangeKey;
            clone.key = this.key;
            clone.value = this.value;
            return clone;
        }
    }
	/**
	 * Invocation that carries invalidateValues' single argument through the interceptor chain and
	 * ends in the direct node removal.
	 */
	public static class invalidateValues_N2604023624734784907 extends org.jboss.aop.joinpoint.MethodInvocation implements Untransformable {
        public TopologyObject obj;
        public PropertyDerivationService typedTargetObject;
        public invalidateValues_N2604023624734784907 (org.jboss.aop.MethodInfo info, org.jboss.aop.advice.Interceptor[] interceptors)
        { 
            super(info, interceptors); 
        }
        public invalidateValues_N2604023624734784907 (org.jboss.aop.advice.Interceptor[] interceptors, long hash, java.lang.reflect.Method advisedMethod, java.lang.reflect.Method unadvisedMethod, org.jboss.aop.Advisor advisor)
        { 
            super(interceptors, hash, advisedMethod, unadvisedMethod, advisor); 
        }
        public invalidateValues_N2604023624734784907 (org.jboss.aop.advice.Interceptor[] interceptors)
        { 
            super(interceptors); 
        }
        public invalidateValues_N2604023624734784907 ()
        { 
            super(); 
        }
        public java.lang.Object invokeNext() throws Throwable
        {
            // Same index handling as the other invocations. Past the last interceptor, the
            // object's node is removed.
            if (currentInterceptor < interceptors.length)
            {
                java.lang.Object value = null;
                try
                {
                    value = interceptors[currentInterceptor++].invoke(this);
                    return value;
                }
                finally
                {
                    currentInterceptor--;
                }
            }
            typedTargetObject.com$quest$nitro$service$topology$provider$wcfsdo$PropertyDerivationService$invalidateValues$aop
                        (obj);
            return null;
        }
        public void setArguments(java.lang.Object[] args)
        {
            this.arguments = args; 
            this.obj = (TopologyObject) args[ 0 ]; 
        }
        public java.lang.Object[] getArguments()
        {
            if (marshalledArguments != null) {
                java.lang.Object[] args = super.getArguments();
                setArguments(args);
                return args;
            }
            if (this.arguments != null)
                return this.arguments;
            // A one-element array, since only the object is passed.
            this.arguments = new Object[ 1 ]; 
            this.arguments[0] = this.obj; 
            return this.arguments; 
        }
        public Invocation copy()
        {
            invalidateValues_N2604023624734784907 clone = new invalidateValues_N2604023624734784907(this.interceptors, this.methodHash, advisedMethod,
                            unadvisedMethod, this.advisor);
            clone.arguments = this.arguments;
            clone.metadata = this.metadata;
            clone.currentInterceptor = this.currentInterceptor;
            clone.instanceResolver = this.instanceResolver;
            clone.typedTargetObject = this.typedTargetObject;
            clone.targetObject = this.targetObject;
            clone.obj = this.obj;
            return clone;
        }
    }
    /**
     * Per-method metadata read by the three dispatch methods. Each info supplies the class-level
     * interceptors for its method.
     */
    private static WeakReference aop$MethodInfo_getCachedValue_N_5116862074836232846;
    private static WeakReference aop$MethodInfo_setCachedValue_N_8491194348130501864;
    private static WeakReference aop$MethodInfo_invalidateValues_N_2604023624734784907;
    /**
     * Class-level advisor shared by every instance and set once by the static initializer.
     */
    private static ClassAdvisor aop$classAdvisor$aop;
    /**
     * Transient, so instance aspects are not serialized with the service. It is created on demand
     * by _getInstanceAdvisor.
     */
    protected transient ClassInstanceAdvisor _instanceAdvisor;

    static {
        try {
            // Resolves this class's advisor from the aspect manager when the class loads. Any
            // failure is rethrown, so the class fails to initialise instead of running without an
            // advisor.
            aop$classAdvisor$aop = AspectManager.instance()
                    .getAdvisor(Class.forName("com.raldaro.nitro.service.topology.provider.wcfsdo.PropertyDerivationService"));
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
}
