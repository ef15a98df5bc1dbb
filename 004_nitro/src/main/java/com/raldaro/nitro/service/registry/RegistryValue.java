/*
 * Holds a registry variable's default value plus an ordered list of performance calendars that
 * override it at certain times, and resolves which one applies at a given moment. Lookups scan the
 * calendars in list order and the first one covering the time wins; otherwise the default is used,
 * and IndirectValue results are evaluated through the registry service singleton. Calling
 * setManaged freezes this value and its calendars, after which setValue throws and the calendar
 * list is handed out read-only. The JiBX methods split the default: a direct value travels as a
 * "default-value" attribute, while an IndirectValue is written as an element after
 * "performance-calendars".
 */
package com.raldaro.nitro.service.registry;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.ManagedObject;
import com.raldaro.nitro.service.cartridge.api.JiBX_MungeAdapter;
import com.raldaro.nitro.service.schedule.Schedule;
import com.raldaro.nitro.service.sl.XMLExportException;
import com.raldaro.nitro.service.sl.XMLImportException;
import com.raldaro.nitro.service.sl.interfaces.registry.PerformanceCalendarInfo;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryValueInfo;
import com.raldaro.nitro.util.JibxHelper;
import com.raldaro.nitro.util.annotation.Hibernated;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jibx.runtime.IAbstractMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.Utility;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Represents the "value" for a non-default RegistryVariable. Each value can
 * be associated with one or more moments in time; these are represented
 * by PerformanceCalendar objects.
 */
@Hibernated
@SuppressWarnings("unchecked")
public abstract class RegistryValue implements Serializable, ManagedObject, RegistryValueInfo
{

	/* ******************************************************************** */
	// Static variables
	/* ******************************************************************** */

	/** Log category of this class */
	private static final LogCategory CAT = LogCategory.getInstance(RegistryValue.class);


	/* ******************************************************************** */
	// Instance variables
	/* ******************************************************************** */

	/**
	 * Unique ID of this registry value.
	 */
	private String mId = null;

	/**
	 * Name of the variable that this is a value of.
	 */
	private String mVariableName;

	/**
	 * Value: technically it can be Serializable or null.
	 */
	private Object mDefaultValue;

	/**
	 * List of calendars that can override the "default" value.
	 */
	private List<PerformanceCalendar> mPerformanceCalendars;

	/**
	 * Starts true; marshalling writes "is-user-created" only when true and unmarshalling reads a
	 * missing attribute as false, so both states survive a round trip.
	 */
	private boolean mIsUserCreated = true;

	/**
	 * Flag indicating if this instance is managed or not.
	 */
	private transient boolean mManaged = false;

	/** Bindings that use the JiBX methods of this class. */
	public static final String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";

	/**
	 * Leaves the calendar list null until setPerformanceCalendarList fills it, which the JiBX
	 * unmarshal methods do after finding getPerformanceCalendarList null.
	 */
	RegistryValue()
	{
	}

	/**
	 * Create an unassociated instance of this class with the given default value.
	 */
	protected RegistryValue(Object defaultValue_)
	{
		// Checked only when assertions are enabled; nothing else here stops a non-Serializable
		// value.
		assert defaultValue_ == null || defaultValue_ instanceof Serializable;

		// Stays null until setVariable has checked the value types against a variable.
		this.mVariableName = null; // no variable yet!
		this.mDefaultValue = defaultValue_;
		this.mPerformanceCalendars = new ArrayList<PerformanceCalendar>();
	}


	/* ******************************************************************** */
	// Other(public) methods
	/* ******************************************************************** */

	/**
	 * Returns a string description of this instance for debugging.
	 */
	public String toString()
	{
		return "Registry value for variable " + mVariableName;
	}

	protected String getId()
	{
		return mId;
	}

	/**
	 * Clears the identifiers of this value and of every calendar it holds.
	 */
	void clearId()
	{
		this.mId = null;
		for (PerformanceCalendar calendar : this.mPerformanceCalendars)
		{
			calendar.clearId();
		}
	}

	/**
	 * Associates this value with the given variable after checking that
	 * the values match the variable's type.
	 */
	protected void setVariable(RegistryVariable var_) throws RegistryValueTypeException
	{
		try
		{
			assert var_ != null && var_.getValueClass() != null;

			// getValueClass can throw ClassNotFoundException, which is rewrapped below as a
			// RegistryValueTypeException.
			Class valueClass = var_.getValueClass();

			// The type check runs before the name is assigned, so a mismatch leaves this value
			// unassociated with any variable.
			checkValueClass(valueClass);
			this.mVariableName = var_.getName();
		}
		catch (ClassNotFoundException e_)
		{
			throw new RegistryValueTypeException("Registry variable type class not found", e_);
		}
	}

	private void checkValueClass(Class valueClass_) throws RegistryValueTypeException
	{
		// Null and IndirectValue defaults pass unchecked, because an indirect value's real type is
		// only known once it is evaluated at lookup time.
		if (this.mDefaultValue != null &&
		    !(this.mDefaultValue instanceof IndirectValue) &&
		    !valueClass_.isInstance(this.mDefaultValue))
		{
			throw new RegistryValueTypeException("registry value type mismatch: expecting " + valueClass_ + ", found " + this.mDefaultValue.getClass());
		}
		for (PerformanceCalendar calendar : this.mPerformanceCalendars)
		{
			calendar.checkValueClass(valueClass_);
		}
	}

	public boolean isUserCreated()
	{
		return this.mIsUserCreated;
	}

	protected void setIsUserCreated(boolean userCreated_)
	{
		this.mIsUserCreated = userCreated_;
	}


	/**
	 * Compares the default values with equals and then the calendars pairwise by position, so
	 * identical calendars in a different order count as unequal; ids, variable name and the
	 * user-created flag are not compared.
	 */
	protected boolean valueEquals(RegistryValue rValue_)
	{
		if (!compareValue(rValue_.getValue()))
		{
			return false;
		}
		if (this.mPerformanceCalendars.size() != rValue_.mPerformanceCalendars.size())
		{
			return false;
		}
		for (int i = 0; i < this.mPerformanceCalendars.size(); i++)
		{
			PerformanceCalendar lCal = this.mPerformanceCalendars.get(i);
			PerformanceCalendar rCal = rValue_.mPerformanceCalendars.get(i);
			if (!lCal.valueEquals(rCal))
			{
				return false;
			}
		}
		return true;
	}

	private boolean compareValue(Object rValue_)
	{
		return this.mDefaultValue == null ? rValue_ == null : this.mDefaultValue.equals(rValue_);
	}

	/**
	 * Setter for the default value; fails if this instance is managed.
	 */
	public void setValue(Object value_)
	{
		// No type check against the variable happens here, unlike setVariable; checkNotManaged
		// throws IllegalStateException once managed.
		assert value_ == null || value_ instanceof Serializable;

		checkNotManaged();
		this.mDefaultValue = value_;

	}


	/**
	 * Returns the name of the variable that this is a value of.
	 */
	public String getVariableName()
	{
		return this.mVariableName;
	}

	/**
	 * Returns the "default" ("normal") value.
	 */
	public Object getValue()
	{
		return this.mDefaultValue;
	}


	/**
	 * Returns the calendars; the list is read-only once this instance is managed.
	 */
	public List<PerformanceCalendar> getPerformanceCalendars()
	{
		// While unmanaged the caller gets the live list, so adding or removing calendars through
		// it changes this value directly.
		if (isManaged())
		{
			return Collections.unmodifiableList(this.mPerformanceCalendars);
		}
		else
		{
			return this.mPerformanceCalendars;
		}
	}

	/**
	 * Returns the value given the target and the time.
	 * Follows the semantics of PerformanceCalendar: at the
	 * first match the value is returned.
	 * Note that this method will resolve references
	 * or any other indirect values: it will return
	 * a value that is ready for direct consumption.
	 *
	 * @param target_ may be null
	 * @param time_   time offset from Epoch in ms
	 */
	public Object lookupValue(TopologyObject target_, long time_) throws RegistryException
	{
		// List order is priority: the first calendar that covers the time supplies the value even
		// if later ones also cover it.
		for (int i = 0; i < this.mPerformanceCalendars.size(); ++i)
		{
			PerformanceCalendar cal = this.mPerformanceCalendars.get(i);
			if (cal.covers(time_))
			{
				// contained in this calendar
				return getActualValue(cal.getValue(), target_, time_);
			}
		}

		// none match: let's return the default
		return getActualValue(this.mDefaultValue, target_, time_);
	}

	/**
	 * Resolves an indirect value into its actual value; other values
	 * are returned as they are.
	 */
	private Object getActualValue(Object potentialValue_, TopologyObject target_, long time_) throws RegistryException
	{
		Object result = potentialValue_;
		if (potentialValue_ != null && (potentialValue_ instanceof IndirectValue))
		{
			IndirectValue valueToEvaluate = (IndirectValue) potentialValue_;
			// Evaluation goes through the static RegistryService.sSingleton, so that field must be
			// set before any indirect value is looked up.
			result = valueToEvaluate.evaluate(RegistryService.sSingleton, target_, time_);
		}

		return result;
	}


	/**
	 * Finds the calendar whose schedule includes the given time.
	 * <p/>
	 * The value set in parameter will contain the value that's
	 * active at the start time and the end time of its validity time.
	 * Returns null when the default value applies.
	 *
	 * @param time_        absolute 0 == Epoch
	 * @param valueRange_  receives the value and its validity range
	 */
	protected PerformanceCalendar lookupRangedValue(long time_, DateRangedValue valueRange_)
	{
		// The range starts at the queried time; its end is pulled in by any higher-priority
		// calendar that will start applying sooner, and by the matching calendar's own next
		// excluded time.
		valueRange_.setStartTime(time_);
		long rangeEnd = Long.MAX_VALUE;
		for (int i = 0; i < this.mPerformanceCalendars.size(); ++i)
		{
			PerformanceCalendar cal = this.mPerformanceCalendars.get(i);
			Schedule sked = cal.getSchedule();
			if (sked.isIncluded(time_))
			{
				long excluded = sked.getNextExcludedTime(time_);
				// Long.MIN_VALUE from the schedule means there is no such transition, so it leaves
				// the end unchanged. Example: at time 1000, calendar A is excluded but next
				// included at 5000, and calendar B includes 1000 with next exclusion at 8000; the
				// result is B's value with end 5000, since A would take over then.
				if (excluded != Long.MIN_VALUE && rangeEnd > excluded)
				{
					rangeEnd = excluded;
				}
				valueRange_.setEndTime(rangeEnd);
				valueRange_.setValue(cal.getValue());
				return cal;
			}
			else
			{
				// A calendar that does not apply now can still cut the range short, because it
				// outranks everything after it once its schedule includes the time.
				long included = sked.getNextIncludedTime(time_);
				if (included != Long.MIN_VALUE && rangeEnd > included)
				{
					rangeEnd = included;
				}
			}
		}

		// No calendar matched: the default applies until the earliest time any calendar starts, or
		// Long.MAX_VALUE if none ever does.
		valueRange_.setEndTime(rangeEnd);
		valueRange_.setValue(this.mDefaultValue);
		return null;
	}


	/**
	 * Propagates to every calendar; no method here clears the flag again, and since the field is
	 * transient a Java-deserialized copy starts unmanaged.
	 */
	public void setManaged()
	{
		this.mManaged = true;
		for (PerformanceCalendar lCalendar : this.mPerformanceCalendars)
		{
			lCalendar.setManaged();
		}
	}

	public boolean isManaged()
	{
		return this.mManaged;
	}


	/**
	 * Returns the default only when it is not an IndirectValue, so marshalling writes a given
	 * default either as an attribute or as an element, never both.
	 */
	Object getDirectDefaultValue()
	{
		return this.mDefaultValue != null && !(this.mDefaultValue instanceof IndirectValue)
				? this.mDefaultValue : null;
	}


	void setDirectDefaultValue(Object aValue)
	{
		this.mDefaultValue = aValue;
	}


	/**
	 * Counterpart of getDirectDefaultValue: null unless the default is an IndirectValue.
	 */
	IndirectValue getIndirectDefaultValue()
	{
		if (this.mDefaultValue != null && this.mDefaultValue instanceof IndirectValue)
		{
			return (IndirectValue) this.mDefaultValue;
		}
		else
		{
			return null;
		}
	}


	void setIndirectDefaultValue(IndirectValue aValue)
	{
		// Ignoring null matters during unmarshalling: the attribute pass may already have set a
		// direct default, and an absent indirect element must not erase it.
		if (aValue != null)
		{
			this.mDefaultValue = aValue;
		}
	}

	protected void checkNotManaged()
	{
		if (this.mManaged)
		{
			throw new IllegalStateException("Attempting to update a managed object.");
		}
	}

	/**
	 * Returns a copy, so marshalling iterates a snapshot; null only while the list was never set,
	 * as after the no-arg constructor.
	 */
	protected ArrayList getPerformanceCalendarList()
	{
		return (this.mPerformanceCalendars == null) ? null : new ArrayList(this.mPerformanceCalendars);
	}


	/**
	 * Copies the given list, so the caller's list is not shared; no managed check is made here.
	 */
	protected void setPerformanceCalendarList(ArrayList<PerformanceCalendar> performanceCalendarList)
	{
		this.mPerformanceCalendars = new ArrayList<PerformanceCalendar>(performanceCalendarList);
	}

	/**
	 * Only RegistryReferenceValue entries count as references; other IndirectValue kinds never
	 * match.
	 */
	boolean doesReferTo(String variableName_)
	{
		assert variableName_ != null;
		if (this.mDefaultValue != null &&
		    this.mDefaultValue instanceof RegistryReferenceValue &&
		    variableName_.equals(((RegistryReferenceValue) this.mDefaultValue).getReferncedVariable()))
		{
			return true;
		}
		for (PerformanceCalendar performanceCalendar : this.mPerformanceCalendars)
		{
			if (performanceCalendar.doesReferTo(variableName_))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds into the caller's set, creating one when null, so references from the default and all
	 * calendars collect in one place with duplicates merged.
	 */
	Set<String> getReferencedVariables(Set<String> refs_)
	{
		if (refs_ == null)
		{
			refs_ = new HashSet<String>(4);
		}
		if (this.mDefaultValue != null && this.mDefaultValue instanceof RegistryReferenceValue)
		{
			refs_.add(((RegistryReferenceValue) this.mDefaultValue).getReferncedVariable());
		}
		for (PerformanceCalendar calendar : this.mPerformanceCalendars)
		{
			calendar.getReferencedVariables(refs_);
		}
		return refs_;
	}

	public Object getDefaultValue()
	{
		return this.mDefaultValue;
	}

	/**
	 * Same first-match rule as lookupValue but without evaluating indirect values or needing a
	 * target: the raw stored value is returned.
	 */
	public Object getValueForTime(long time_)
	{
		for (PerformanceCalendar calendar : getPerformanceCalendars())
		{
			if (calendar.covers(time_))
			{
				return calendar.getValue();
			}
		}
		return this.mDefaultValue;
	}

	/**
	 * Returns a new list, so changes to it do not touch this value's calendars.
	 */
	public List<PerformanceCalendarInfo> getPerformanceCalendarsInfo()
	{
		return new ArrayList<PerformanceCalendarInfo>(this.mPerformanceCalendars);
	}


	/* ******************************************************************** */
	// JiBX binding methods
	/* ******************************************************************** */

	public final RegistryValue JiBX_MonitoringPolicies_unmarshalAttr_1_0(UnmarshallingContext ctx) throws JiBXException
	{
		try
		{
			// Pushes this object on the context stack for the attribute reads below; popObject
			// restores it before returning.
			ctx.pushTrackedObject(this);
			// The direct default is read from the attribute first; any indirect default comes
			// later from the content pass.
			setDirectDefaultValue(JibxHelper.deserializeObjectValue(ctx.attributeText(null, "default-value", null)));
			this.mId = ctx.attributeText(null, "id", null);
			// A missing attribute yields false, matching the marshaller, which writes it only when
			// true.
			this.mIsUserCreated = ctx.attributeBoolean(null, "is-user-created", false);
			this.mVariableName = ctx.attributeText(null, "variable-name", null);
			ctx.popObject();
			return this;
		}
		catch (XMLImportException e_)
		{
			throw new JiBXException(new StringBuffer("Error while unmarshalling ").append(ctx.buildPositionString())
					.toString(), e_);
		}
	}

	public final RegistryValue JiBX_MonitoringPolicies_unmarshal_1_0(UnmarshallingContext ctx) throws JiBXException
	{
		ctx.pushObject(this);
		// The "performance-calendars" element is required; parsing fails if it is not the next
		// start tag.
		ctx.parsePastStartTag(null, "performance-calendars");
		// Reuses a copy of any existing calendars, or creates a fresh list when none exists yet.
		ArrayList performanceCalendarList = getPerformanceCalendarList();
		if (performanceCalendarList == null)
		{
			performanceCalendarList = JiBX_MungeAdapter.JiBX_cartridge_jibx_newinstance_1_2(ctx);
		}
		setPerformanceCalendarList(JiBX_MungeAdapter.JiBX_MonitoringPolicies_unmarshal_1_13(performanceCalendarList, ctx));
		ctx.parsePastCurrentEndTag(null, "performance-calendars");
		IndirectValue value;
		// The same handler index the marshal methods use for IndirectValue decides whether an
		// indirect default element follows the calendars.
		if (!((IUnmarshallingContext) ctx).getUnmarshaller(118).isPresent(ctx))
		{
			value = null;
		}
		else
		{
			// The existing indirect default is passed in so the unmarshaller can fill it instead
			// of creating a new object.
			IndirectValue indirectDefaultValue = getIndirectDefaultValue();
			value = (IndirectValue) ((IUnmarshallingContext) ctx).getUnmarshaller(118)
					.unmarshal(indirectDefaultValue, ctx);
		}
		setIndirectDefaultValue(value);
		ctx.popObject();
		return this;
	}

	public final void JiBX_MonitoringPolicies_marshalAttr_1_0(MarshallingContext ctx) throws JiBXException
	{
		try
		{
			ctx.pushObject(this);
			MarshallingContext context = ctx;
			// Only direct defaults are written as an attribute, serialized to text by JibxHelper;
			// indirect ones go out as elements in the marshal method.
			if (getDirectDefaultValue() != null)
			{
				context = context.attribute(0, "default-value",
						JibxHelper.serializeObjectValue(getDirectDefaultValue()));
			}
			if (this.mId != null)
			{
				context = context.attribute(0, "id", this.mId);
			}
			boolean userCreated = this.mIsUserCreated;
			if (userCreated)
			{
				context = context.attribute(0, "is-user-created", Utility.serializeBoolean(userCreated));
			}
			if (this.mVariableName != null)
			{
				context.attribute(0, "variable-name", this.mVariableName);
			}
			ctx.popObject();
		}
		catch (XMLExportException e_)
		{
			throw new JiBXException("Error while marshalling", e_);
		}
	}

	public final void JiBX_MonitoringPolicies_marshal_1_0(MarshallingContext ctx) throws JiBXException
	{
		ctx.pushObject(this);
		// The calendars element is written even when the list is empty, which the unmarshal side
		// needs since it parses past this tag unconditionally.
		ctx.startTag(0, "performance-calendars");
		JiBX_MungeAdapter.JiBX_MonitoringPolicies_marshal_1_13(getPerformanceCalendarList(), ctx);
		ctx.endTag(0, "performance-calendars");
		// Writes the indirect default as an element after the calendars, matching the order the
		// unmarshal methods read in.
		if (getIndirectDefaultValue() != null)
		{
			IndirectValue indirectDefaultValue = getIndirectDefaultValue();
			((IAbstractMarshaller) ((IMarshallingContext) ctx)
					.getMarshaller(118, "com.raldaro.nitro.service.registry.IndirectValue"))
					.baseMarshal(indirectDefaultValue, ctx);
		}
		ctx.popObject();
	}

	/**
	 * Same attribute reads as JiBX_MonitoringPolicies_unmarshalAttr_1_0 without pushing this
	 * object on the context stack.
	 */
	public final RegistryValue JiBX_MonitoringPolicies_unmarshalAttr_1_1(UnmarshallingContext ctx) throws JiBXException
	{
		try
		{
			setDirectDefaultValue(JibxHelper.deserializeObjectValue(ctx.attributeText(null, "default-value", null)));
			this.mId = ctx.attributeText(null, "id", null);
			this.mIsUserCreated = ctx.attributeBoolean(null, "is-user-created", false);
			this.mVariableName = ctx.attributeText(null, "variable-name", null);
			return this;
		}
		catch (XMLImportException e_)
		{
			throw new JiBXException(new StringBuffer("Error while unmarshalling ").append(ctx.buildPositionString())
					.toString(), e_);
		}
	}

	/**
	 * Same content reads as JiBX_MonitoringPolicies_unmarshal_1_0 without the push and pop of this
	 * object.
	 */
	public final RegistryValue JiBX_MonitoringPolicies_unmarshal_1_1(UnmarshallingContext ctx) throws JiBXException
	{
		ctx.parsePastStartTag(null, "performance-calendars");
		ArrayList performanceCalendarList = getPerformanceCalendarList();
		if (performanceCalendarList == null)
		{
			performanceCalendarList = JiBX_MungeAdapter.JiBX_cartridge_jibx_newinstance_1_2(ctx);
		}
		setPerformanceCalendarList(JiBX_MungeAdapter.JiBX_MonitoringPolicies_unmarshal_1_13(performanceCalendarList, ctx));
		ctx.parsePastCurrentEndTag(null, "performance-calendars");
		IndirectValue value;
		if (!((IUnmarshallingContext) ctx).getUnmarshaller(118).isPresent(ctx))
		{
			value = null;
		}
		else
		{
			IndirectValue indirectDefaultValue = getIndirectDefaultValue();
			value = (IndirectValue) ((IUnmarshallingContext) ctx).getUnmarshaller(118)
					.unmarshal(indirectDefaultValue, ctx);
		}
		setIndirectDefaultValue(value);
		return this;
	}

	/**
	 * Same attribute writes as JiBX_MonitoringPolicies_marshalAttr_1_0 without the push and pop of
	 * this object.
	 */
	public final void JiBX_MonitoringPolicies_marshalAttr_1_1(MarshallingContext ctx) throws JiBXException
	{
		try
		{
			MarshallingContext context = ctx;
			if (getDirectDefaultValue() != null)
			{
				context = context.attribute(0, "default-value",
						JibxHelper.serializeObjectValue(getDirectDefaultValue()));
			}
			if (this.mId != null)
			{
				context = context.attribute(0, "id", this.mId);
			}
			boolean userCreated = this.mIsUserCreated;
			if (userCreated)
			{
				context = context.attribute(0, "is-user-created", Utility.serializeBoolean(userCreated));
			}
			if (this.mVariableName != null)
			{
				context.attribute(0, "variable-name", this.mVariableName);
			}
		}
		catch (XMLExportException e_)
		{
			throw new JiBXException("Error while marshalling", e_);
		}
	}

	/**
	 * Same content writes as JiBX_MonitoringPolicies_marshal_1_0 without the push and pop of this
	 * object.
	 */
	public final void JiBX_MonitoringPolicies_marshal_1_1(MarshallingContext ctx) throws JiBXException
	{
		ctx.startTag(0, "performance-calendars");
		JiBX_MungeAdapter.JiBX_MonitoringPolicies_marshal_1_13(getPerformanceCalendarList(), ctx);
		ctx.endTag(0, "performance-calendars");
		if (getIndirectDefaultValue() != null)
		{
			IndirectValue indirectDefaultValue = getIndirectDefaultValue();
			((IAbstractMarshaller) ((IMarshallingContext) ctx)
					.getMarshaller(118, "com.raldaro.nitro.service.registry.IndirectValue"))
					.baseMarshal(indirectDefaultValue, ctx);
		}
	}
}
