/*
 * Handles WholeDayRecurrenceSchedule as an attribute-only "whole-day-recurrence-schedule" element,
 * and on input also dispatches to four other registered unmarshallers, at indices 78 to 81.
 * isPresent accepts either its own element or any element that one of those four recognizes. When
 * reading with no existing object and not positioned on its own element, unmarshalNormal hands the
 * work to the first of the four that reports presence. baseMarshal does the reverse for output: it
 * finds the marshaller for the object's runtime class and uses it only if that marshaller reports
 * extending index 77.
 */
package com.raldaro.nitro.service.schedule;

import org.jibx.runtime.IAbstractMarshaller;
import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * JiBX-generated marshalling/unmarshalling class.
 */

public class JiBX_MonitoringPoliciesWholeDayRecurrenceSchedule_access
 implements IUnmarshaller, IMarshaller, IAbstractMarshaller {
    

    public final boolean isPresent(IUnmarshallingContext ictx)
        throws JiBXException {
        
        // Evaluates left to right and stops at the first true, so the own element is tested before
        // indices 78, 79, 80 and 81 in that order.
        return ictx.isAt(null, "whole-day-recurrence-schedule") ||
         ictx.getUnmarshaller(78).isPresent(ictx) ||
         ictx.getUnmarshaller(79).isPresent(ictx) ||
         ictx.getUnmarshaller(80).isPresent(ictx) ||
         ictx.getUnmarshaller(81).isPresent(ictx);
    }
    
    public final Object unmarshal(Object obj, IUnmarshallingContext ictx)
        throws JiBXException {
        
        return unmarshalNormal(obj, (UnmarshallingContext)ictx);
    }
    
    private final Object unmarshalNormal(Object old,
     UnmarshallingContext ctx) throws JiBXException {
        
        // delegate to the mapping of an extending type when positioned on one
        if (old == null && !ctx.isAt(null, "whole-day-recurrence-schedule")) {
            IUnmarshaller umrs_;
            // Each assignment stores the unmarshaller just tried, so umrs_ ends up holding the
            // first one that reports presence. For example, if 78 says no and 79 says yes, 80 and
            // 81 are never asked and 79 does the work.
            if (!(umrs_ = ctx.getUnmarshaller(78)).isPresent(ctx) && !(umrs_ = ctx.getUnmarshaller(
             79)).isPresent(ctx) && !(umrs_ = ctx.getUnmarshaller(80)).isPresent(ctx) && !(umrs_ = ctx.getUnmarshaller(
             81)).isPresent(ctx)) {
                // Reached only when all four report no match; the message names the current
                // element.
                throw new JiBXException("Element " + ctx.currentNameString() +
                 " has no mapping that extends com.raldaro.nitro.service.schedule.WholeDayRecurrenceSchedule");
            }
            // Passing null makes the delegate build its own object, whose class need not be
            // WholeDayRecurrenceSchedule itself.
            return umrs_.unmarshal(null, ctx);
        }
        
        // unmarshal main and unused attributes
        WholeDayRecurrenceSchedule obj = old == null ?
         WholeDayRecurrenceSchedule.JiBX_MonitoringPolicies_newinstance_3_0(ctx) :
         (WholeDayRecurrenceSchedule)old;
        ctx.parseToStartTag(null, "whole-day-recurrence-schedule");
        obj = obj.JiBX_MonitoringPolicies_unmarshalAttr_3_0(ctx);
        // This type has no child-element step, so only attributes feed the object.
        ctx.parsePastStartTag(null, "whole-day-recurrence-schedule");
        
        // complete processing for the element
        ctx.parsePastCurrentEndTag(null, "whole-day-recurrence-schedule");
        return obj;
    }
    
    public final void marshal(Object obj, IMarshallingContext ictx)
        throws JiBXException {
        
        // begin wrapper element
        MarshallingContext ctx = (MarshallingContext)ictx;
        WholeDayRecurrenceSchedule obj_ = (WholeDayRecurrenceSchedule)obj;
        ctx.startTagAttributes(0, "whole-day-recurrence-schedule");
        
        // marshal attributes and close the empty element
        obj_.JiBX_MonitoringPolicies_marshalAttr_3_0(ctx);
        // Writes the element as self-closing, matching the reader, which takes attributes and no
        // child content.
        ctx.closeStartEmpty();
    }
    
    public final boolean isExtension(int index) {
        // Returns true for 77, so this mapping itself would pass the check in baseMarshal; 66 is
        // the only other index that returns true.
        return index == 77 || index == 66;
    }
    
    public final void baseMarshal(Object obj, IMarshallingContext ictx)
        throws JiBXException {
        
        // get extension mapping based on object type
        IMarshaller mrs_ = ictx.getMarshaller(((IMarshallable)obj).
         JiBX_getIndex(),obj.getClass().getName());
        // Among the mappings shown, both whole-day schedule subtypes and this one answer true for
        // 77.
        if (mrs_.isExtension(77)) {
            mrs_.marshal(obj, ictx);
        } else {
            // Thrown when the runtime class has a mapping that does not extend this one; the
            // message names that class.
            throw new JiBXException("Mapping for type " + obj.getClass().
             getName() +
             " must extend abstract mapping for type com.raldaro.nitro.service.schedule.WholeDayRecurrenceSchedule");
        }
    }
}
