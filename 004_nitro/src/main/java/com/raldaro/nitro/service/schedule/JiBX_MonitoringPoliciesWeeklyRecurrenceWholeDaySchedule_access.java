/*
 * Maps WeeklyRecurrenceWholeDaySchedule to and from a "weekly-recurrence-whole-day-schedule"
 * element. Reading moves through the start tag's attributes, then its children, then the end tag.
 * Writing emits attributes, closes the start tag, writes children and ends the element.
 * isExtension answers true for 77, the index that the WholeDayRecurrenceSchedule mapping's
 * baseMarshal checks. That lets this mapping serve objects that are written through that base
 * mapping.
 */
package com.raldaro.nitro.service.schedule;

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

public class JiBX_MonitoringPoliciesWeeklyRecurrenceWholeDaySchedule_access
 implements IUnmarshaller, IMarshaller {
    

    public final boolean isPresent(IUnmarshallingContext ictx)
        throws JiBXException {
        
        // Presence probe with no side effect on the parser.
        return ictx.isAt(null, "weekly-recurrence-whole-day-schedule");
    }
    
    public final Object unmarshal(Object obj, IUnmarshallingContext ictx)
        throws JiBXException {
        
        return unmarshalNormal(obj, (UnmarshallingContext)ictx);
    }
    
    private final WeeklyRecurrenceWholeDaySchedule unmarshalNormal(Object old,
     UnmarshallingContext ctx) throws JiBXException {
        
        // unmarshal main and unused attributes
        WeeklyRecurrenceWholeDaySchedule obj = old == null ?
         WeeklyRecurrenceWholeDaySchedule.JiBX_MonitoringPolicies_newinstance_4_0(ctx) :
         (WeeklyRecurrenceWholeDaySchedule)old;
        // Positions on the start tag without consuming it, so attributes are still readable.
        ctx.parseToStartTag(null, "weekly-recurrence-whole-day-schedule");
        // Attributes must be read before parsePastStartTag moves the parser into the element body.
        obj = obj.JiBX_MonitoringPolicies_unmarshalAttr_4_0(ctx);
        ctx.parsePastStartTag(null, "weekly-recurrence-whole-day-schedule");
        
        // extract child elements
        obj = obj.JiBX_MonitoringPolicies_unmarshal_4_0(ctx);
        
        // complete processing for the element
        ctx.parsePastCurrentEndTag(null, "weekly-recurrence-whole-day-schedule");
        return obj;
    }
    
    public final void marshal(Object obj, IMarshallingContext ictx)
        throws JiBXException {
        
        // begin wrapper element
        MarshallingContext ctx = (MarshallingContext)ictx;
        WeeklyRecurrenceWholeDaySchedule obj_ = (WeeklyRecurrenceWholeDaySchedule)obj;
        // The tag stays open for the attribute writes that follow.
        ctx.startTagAttributes(0, "weekly-recurrence-whole-day-schedule");
        
        // marshal attributes and elements
        obj_.JiBX_MonitoringPolicies_marshalAttr_4_0(ctx);
        // Closes the start tag for child content; any attribute written after this point could not
        // go into the tag.
        ctx.closeStartContent();
        obj_.JiBX_MonitoringPolicies_marshal_4_0(ctx);
        ctx.endTag(0, "weekly-recurrence-whole-day-schedule");
    }
    
    public final boolean isExtension(int index) {
        // Answering true for 77 lets WholeDayRecurrenceSchedule's baseMarshal accept this mapping
        // instead of throwing.
        return index == 79 || index == 77;
    }
}
