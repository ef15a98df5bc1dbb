/*
 * Pairs a registry value with a schedule that says when the value applies, and answers covers(ts)
 * by asking that schedule. The value is either a direct object or an IndirectValue resolved later.
 * The schedule is either a NamedScheduleReference built from an id or a concrete Schedule. Once
 * setManaged is called, setValue and setScheduleId throw, and the schedule is flagged as managed
 * too. In XML the direct value and id are attributes, while the schedule and an optional indirect
 * value are child elements.
 */
package com.raldaro.nitro.service.registry;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.ManagedObject;
import com.raldaro.nitro.service.schedule.NamedScheduleReference;
import com.raldaro.nitro.service.schedule.Schedule;
import com.raldaro.nitro.service.schedule.ScheduleFactory;
import com.raldaro.nitro.service.sl.XMLExportException;
import com.raldaro.nitro.service.sl.XMLImportException;
import com.raldaro.nitro.service.sl.interfaces.registry.PerformanceCalendarInfo;
import com.raldaro.nitro.util.JibxHelper;
import com.raldaro.nitro.util.annotation.Hibernated;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import org.jibx.runtime.IAbstractMarshaller;
import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

@Hibernated
public class PerformanceCalendar implements Serializable, ManagedObject,
        PerformanceCalendarInfo, IUnmarshallable, IMarshallable
{
    /**
     * serial ID
     */
    private static final long serialVersionUID = 3965945350729627634L;

    /** add Logger for this class( **category** maps to class name) */
    private static final LogCategory CAT = LogCategory
            .getInstance(PerformanceCalendar.class);

    /**
     * Only the attribute unmarshal hook sets it and clearId resets it; when null, the "id"
     * attribute is left out of the XML.
     */
    private String mId = null;

    /**
     * The value is split for XML by getDirectValue and getIndirectValue: a direct value becomes
     * the "value" attribute, and an IndirectValue becomes a child element.
     */
    private Object mValue; // prim, IndirectValue, or serializable

    /**
     * Each protected constructor sets it to a non-null value. covers, setManaged and valueEquals
     * dereference it without a null check.
     */
    private Schedule mSchedule;

    /**
     * Being transient, it reads back as false after Java deserialization, so a deserialized copy
     * can be edited again.
     */
    private transient boolean mManaged = false;

    public static final String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";

    /**
     * Leaves both value and schedule null; the JiBX newinstance hook uses it, and unmarshalling
     * must supply the schedule before covers or setManaged are called.
     */
    PerformanceCalendar()
    {
        // ebo constructor
    }

    protected PerformanceCalendar(Object value, String scheduleId)
    {
    	// These asserts only run with assertions enabled; otherwise any value and a null id are
    	// accepted here.
    	assert value == null || value instanceof Serializable;
        assert scheduleId != null;
        mValue = value;
        // Passes checkNotManaged because a new object is unmanaged, and wraps the id in a
        // NamedScheduleReference so getScheduleId works.
        setScheduleId(scheduleId);
    }

    protected PerformanceCalendar(Object value, Schedule sched)
    {
    	assert value == null || value instanceof Serializable;
        assert sched != null;
        mValue = value;
        // A concrete schedule makes getScheduleId throw; valueEquals compares such schedules
        // through getScheduleXML instead.
        mSchedule = sched;
    }

    /**
     * @return Returns the value.
     */
    public Object getValue()
    {
        return mValue;
    }

    /**
     * @return Returns the id of the referenced named schedule
     */
    public String getScheduleId()
    {
        // Only a named reference carries an id; a concrete schedule gives IllegalStateException,
        // so callers must know which kind they hold.
        if (mSchedule instanceof NamedScheduleReference)
            return ((NamedScheduleReference) mSchedule).getNameScheduleId();
        else
            throw new IllegalStateException("PerformanceCalendar has a concrete "
                    + "schedule rather than a reference to a named " + "schedule");
    }

    /**
     * @param id The id to set.
     */
    public void setScheduleId(String id)
    {
        checkNotManaged();
        mSchedule = ScheduleFactory.getInstance().createNamedScheduleReference(id);
    }

    /**
     * @return Returns the schedule XML.
     */
    protected String getScheduleXML() throws JiBXException
    {
        return JibxHelper.toXML(mSchedule);
    }

    /**
     * @param scheduleXML the schedule as XML
     */
    protected void setScheduleXML(String scheduleXML) throws JiBXException
    {
        // Replaces the schedule without checkNotManaged; the cast throws ClassCastException if the
        // XML does not produce a Schedule.
        mSchedule = (Schedule) JibxHelper.unmarshalXML(scheduleXML, Schedule.class);
    }

    /**
     * @param value The value to set.
     */
    public void setValue(Object value)
    {
        checkNotManaged();
        mValue = value;
    }

    protected void checkValueClass(Class valueClass)
            throws RegistryValueTypeException
    {
        // Null and indirect values pass because their type is only known when evaluated; e.g.
        // expecting Integer with a String "5" stored throws.
        if (mValue == null || mValue instanceof IndirectValue
                || valueClass.isInstance(mValue))
        {
            return;
        }

        throw new RegistryValueTypeException("registry value type mismatch" + ": "
                + "expecting " + valueClass + ", found " + mValue.getClass());
    }
    /**
     * Returns whether ts is covered by schedule
     * @param ts timestamp
     * @return covered
     * @see com.raldaro.nitro.service.sl.interfaces.registry.PerformanceCalendarInfo#covers(long)
     */
    public boolean covers(long ts)
    {
        return mSchedule.isIncluded(ts);
    }

    protected void checkNotManaged()
    {
        if (mManaged)
        {
            throw new IllegalStateException("Attempting to update a managed object.");
        }
    }

    public void setManaged()
    {
        mManaged = true;
        // Marks the schedule read-only as well; this throws NullPointerException if no schedule
        // has been set yet.
        mSchedule.setManaged();
    }

    public boolean isManaged()
    {
        return mManaged;
    }

    void clearId()
    {
        mId = null;
    }

    protected Schedule getSchedule()
    {
        return mSchedule;
    }

    public boolean valueEquals(PerformanceCalendar otherCalendar)
    {
        // Checked first, so a named reference and a concrete schedule never compare equal, even if
        // they describe the same times.
        if (!mSchedule.getClass().equals(otherCalendar.getSchedule().getClass()))
        {
            return false;
        }

        if (!compareValue(otherCalendar.getValue()))
        {
            return false;
        }

        if (mSchedule instanceof NamedScheduleReference)
        {
            // Both schedules have the same class here, so neither getScheduleId call can throw.
            return getScheduleId().equals(otherCalendar.getScheduleId());
        }
        else
        {
            try
            {
                // Concrete schedules are equal only if JibxHelper produces identical XML strings
                // for both.
                return getScheduleXML().equals(otherCalendar.getScheduleXML());
            }
            catch (JiBXException ex)
            {
                CAT.errorUnexpected("Cannot convert the schedule to XML, ignore", ex);
                // A serialization failure is logged and counted as a mismatch instead of being
                // thrown.
                return false;
            }
        }
    }

    Object getDirectValue()
    {
        // Returns null both when no value is set and when the value is indirect, so null here does
        // not imply mValue is null.
        return (mValue != null && !(mValue instanceof IndirectValue)) ? mValue
                : null;
    }

    void setDirectValue(Object Value)
    {
        // Skips the managed check that setValue applies; the attribute unmarshal hook stores
        // through here.
        mValue = Value;
    }

    IndirectValue getIndirectValue()
    {
        return (mValue != null && mValue instanceof IndirectValue) ? (IndirectValue)mValue
                : null;
    }

    void setIndirectValue(IndirectValue value)
    {
        // Ignoring null keeps a direct value already taken from the "value" attribute when the
        // element has no indirect-value child.
        if (value != null)
            mValue = value;
    }

    private boolean compareValue(Object value)
    {
        // Null matches only null; otherwise the stored value's equals decides, e.g. Integer 5
        // against Long 5 is false.
        return (mValue == null) ? (value == null) : mValue.equals(value);
    }

    boolean doesReferTo(String variableName)
    {
        assert variableName != null;
        // True only when the value is a RegistryReferenceValue naming exactly this variable; a
        // direct value never refers to one.
        return
            mValue != null
            && mValue instanceof RegistryReferenceValue
            && variableName.equals(((RegistryReferenceValue)mValue).getReferncedVariable());
    }

    Set<String> getReferencedVariables(Set<String> refs)
    {
        // Passing an existing set lets callers gather names across several calendars; each call
        // adds at most one name.
        if(refs == null) refs = new HashSet<String>(4);
        if(mValue != null && mValue instanceof RegistryReferenceValue)
            refs.add(((RegistryReferenceValue)mValue).getReferncedVariable());
        return refs;
    }

    public static PerformanceCalendar JiBX_MonitoringPolicies_newinstance_1_0(UnmarshallingContext ctx)
            throws JiBXException
    {
        return new PerformanceCalendar();
    }

    public final PerformanceCalendar JiBX_MonitoringPolicies_unmarshalAttr_1_0(UnmarshallingContext ctx)
            throws JiBXException
    {
        try
        {
            ctx.pushTrackedObject(this);
            // Attributes are read before the content: the value attribute fills mValue first, and
            // the content hook may then replace it with an indirect value.
            setDirectValue(JibxHelper.deserializeObjectValue(ctx.attributeText(null, "value", null)));
            mId = ctx.attributeText(null, "id", null);
            ctx.popObject();
            return this;
        }
        catch (XMLImportException ex)
        {
            // Adds the parser position to the message so a bad stored value can be traced in the
            // source XML.
            throw new JiBXException(new StringBuffer("Error while unmarshalling ")
                    .append(ctx.buildPositionString()).toString(), ex);
        }
    }

    public final PerformanceCalendar JiBX_MonitoringPolicies_unmarshal_1_0(UnmarshallingContext ctx)
            throws JiBXException
    {
        ctx.pushObject(this);
        // The schedule element is read first, in the order the marshal hook writes it.
        mSchedule = (Schedule) ctx.getUnmarshaller(66).unmarshal(mSchedule, ctx);
        IndirectValue value;
        // The indirect-value element is optional; isPresent lets a calendar with only a direct
        // value skip it.
        if (!ctx.getUnmarshaller(118).isPresent(ctx))
        {
            value = null;
        }
        else
        {
            // The current indirect value is passed in so the unmarshaller can fill it in place, or
            // it creates a new one when that is null.
            value = (IndirectValue) ctx.getUnmarshaller(118).unmarshal(getIndirectValue(), ctx);
        }
        setIndirectValue(value);
        ctx.popObject();
        return this;
    }

    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException
    {
        ctx.getUnmarshaller(117).unmarshal(this, ctx);
    }

    public final void JiBX_MonitoringPolicies_marshalAttr_1_0(MarshallingContext ctx) throws JiBXException
    {
        try
        {
            ctx.pushObject(this);
            MarshallingContext context = ctx;
            // An indirect value is not written here, because getDirectValue returns null for it;
            // it goes out as a child element instead.
            if (getDirectValue() != null)
            {
                // attribute returns the context, so context is reassigned to chain the optional id
                // attribute.
                context = context.attribute(0, "value", JibxHelper.serializeObjectValue(getDirectValue()));
            }
            if (mId != null)
            {
                context.attribute(0, "id", mId);
            }
            ctx.popObject();
        }
        catch (XMLExportException ex)
        {
            throw new JiBXException("Error while marshalling", ex);
        }
    }

    public final void JiBX_MonitoringPolicies_marshal_1_0(MarshallingContext ctx) throws JiBXException
    {
        ctx.pushObject(this);
        ((IAbstractMarshaller) ctx.getMarshaller(66, "com.raldaro.nitro.service.schedule.Schedule"))
                .baseMarshal(mSchedule, ctx);
        // Written only when present, which matches the isPresent check on the reading side.
        if (getIndirectValue() != null)
        {
            ((IAbstractMarshaller) ctx.getMarshaller(118, "com.raldaro.nitro.service.registry.IndirectValue"))
                    .baseMarshal(getIndirectValue(), ctx);
        }
        ctx.popObject();
    }

    public void marshal(IMarshallingContext ctx) throws JiBXException
    {
        ctx.getMarshaller(117, "com.raldaro.nitro.service.registry.PerformanceCalendar").marshal(this, ctx);
    }

    public int JiBX_getIndex()
    {
        // Index 117 is also used by marshal and unmarshal for this class's own marshaller lookup.
        return 117;
    }

}
