/*
 * Lets JiBX read and write Schedule values through an abstract mapping backed by nineteen concrete
 * schedule mappings. isPresent and unmarshal share the ordered EXTENSION_MAPPINGS list. Both walk
 * it from the top and stop at the first mapping whose unmarshaller reports the current element as
 * present, so the list order decides which type wins if two would match. A read into an existing
 * object and any write pass the content to JiBX_MungeAdapter routines. baseMarshal runs only
 * marshallers that claim to extend the Schedule mapping.
 */
package com.raldaro.nitro.service.reporting;

import com.raldaro.nitro.service.schedule.Schedule;

import org.jibx.runtime.IAbstractMarshaller;
import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_MonitoringPoliciesSchedule_access implements IUnmarshaller, IMarshaller, IAbstractMarshaller {
    // Concrete mappings extending Schedule, tried in this order
    private static final String[] EXTENSION_MAPPINGS = {
        "com.raldaro.nitro.service.schedule.TimePeriodSchedule",
        "com.raldaro.nitro.service.schedule.SimpleRecurrenceSchedule",
        "com.raldaro.nitro.service.schedule.CalendarTimePeriodSchedule",
        "com.raldaro.nitro.service.schedule.CalendarSimpleRecurrenceSchedule",
        "com.raldaro.nitro.service.schedule.DailyRecurrenceSchedule",
        "com.raldaro.nitro.service.schedule.WeeklyRecurrenceSchedule",
        "com.raldaro.nitro.service.schedule.MonthlyRecurrenceSchedule",
        "com.raldaro.nitro.service.schedule.YearlyRecurrenceSchedule",
        "com.raldaro.nitro.service.schedule.CalendarDayBeginEndTimeSchedule",
        "com.raldaro.nitro.service.schedule.WholeDayRecurrenceSchedule",
        "com.raldaro.nitro.service.schedule.CalendarBasedSchedule",
        "com.raldaro.nitro.service.schedule.CalendarFieldIntervalSchedule",
        "com.raldaro.nitro.service.schedule.CalendarFieldOccurrenceSchedule",
        "com.raldaro.nitro.service.schedule.CalendarFieldValuesSchedule",
        "com.raldaro.nitro.service.schedule.CompoundSchedule",
        "com.raldaro.nitro.service.schedule.UnionSchedule",
        "com.raldaro.nitro.service.schedule.AllInclusiveSchedule",
        "com.raldaro.nitro.service.schedule.NamedScheduleReference",
        "com.raldaro.nitro.service.schedule.OffsetSchedule"
    };
    
	public final boolean isPresent(IUnmarshallingContext ictx) throws JiBXException {
        // Each candidate's unmarshaller is fetched and asked in turn. For an element that only the
        // fifth mapping recognises, four false checks run before this returns true. False comes
        // back only after all nineteen decline.
        for(String mapping : EXTENSION_MAPPINGS) {
            if(ictx.getUnmarshaller(mapping).isPresent(ictx)) {
                return true;
            }
        }
        return false;
    }
    
	public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {
        if(obj == null) {
            // This is the same scan as isPresent, but the first match also unmarshals, building a
            // fresh object because null is passed.
            for(String mapping : EXTENSION_MAPPINGS) {
                IUnmarshaller uctx = ictx.getUnmarshaller(mapping);
                if(uctx.isPresent(ictx)) {
                    return uctx.unmarshal(null, ictx);
                }
            }
            // Reached only when no listed mapping recognises the element. The message names the
            // element the parser is positioned on.
            throw new JiBXException(new StringBuffer("Element ").append(((UnmarshallingContext)ictx).currentNameString())
                .append(" has no mapping that extends com.raldaro.nitro.service.schedule.Schedule")
                .toString());
        }
        Schedule inst = (Schedule)obj;
        UnmarshallingContext ctx = (UnmarshallingContext)ictx;
        // The parser is moved one event forward before the adapter fills the existing schedule.
        ctx.next();
        return JiBX_MungeAdapter.JiBX_MonitoringPolicies_unmarshal_1_22(inst, ctx);
    }
    
	public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        Schedule inst = (Schedule)obj;
        MarshallingContext ctx = (MarshallingContext)ictx;
        // The caller opens the start tag. Closing it here lets the adapter write the schedule's
        // child content.
        ctx.closeStartContent();
        JiBX_MungeAdapter.JiBX_MonitoringPolicies_marshal_1_23(inst, ctx);
    }
    
	public final boolean isExtension(String mapping) {
        // Only the exact Schedule mapping name counts, so the names of the concrete schedule
        // mappings return false.
        return mapping.equals("com.raldaro.nitro.service.schedule.Schedule");
    }
    
	public final void baseMarshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        // The marshaller is picked from the object's runtime class, so a concrete schedule is
        // written by its own mapping rather than by marshal above.
        IMarshaller mctx = ictx.getMarshaller(obj.getClass().getName());
        if(!mctx.isExtension("com.raldaro.nitro.service.schedule.Schedule")) {
            throw new JiBXException(new StringBuffer("Mapping for type ").append(obj.getClass().getName())
                .append(" must extend abstract mapping for type com.raldaro.nitro.service.schedule.Schedule")
                .toString());
        }
        mctx.marshal(obj, ictx);
    }
}
