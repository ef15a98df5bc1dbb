/*
 * Links the abstract Schedule mapping in the JiBX runtime to 19 concrete mappings. Those mappings
 * are the unmarshallers at indices 68 through 77 and 82 through 90; indices 78 to 81 are not
 * consulted. isPresent and unmarshal both walk that list in the same ascending order. As a result,
 * the element reported present is handled by the first mapping that accepts it. When writing,
 * baseMarshal finds the marshaller for the object's own mapping index and class name. It delegates
 * only if that marshaller extends index 66. No state is kept, and every decision is made through
 * the context passed to each call.
 */
package com.raldaro.nitro.service.cartridge.api;

import com.raldaro.nitro.service.schedule.Schedule;

import org.jibx.runtime.IAbstractMarshaller;
import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_MonitoringPoliciesSchedule_access implements IUnmarshaller, IMarshaller,
        IAbstractMarshaller {

    /**
     * Presence here means at least one of the 19 listed unmarshallers accepts the current element.
     */
    @Override
    public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
        // The chain short-circuits on the first unmarshaller that accepts the element. For
        // example, if the one at 70 accepts it, 71 onward are never asked. The method returns
        // false only after all 19 decline. A mapping index added to unmarshal must be added here
        // too, or isPresent and unmarshal would disagree.
        if (!ctx.getUnmarshaller(68).isPresent(ctx)
                && !ctx.getUnmarshaller(69).isPresent(ctx)
                && !ctx.getUnmarshaller(70).isPresent(ctx)
                && !ctx.getUnmarshaller(71).isPresent(ctx)
                && !ctx.getUnmarshaller(72).isPresent(ctx)
                && !ctx.getUnmarshaller(73).isPresent(ctx)
                && !ctx.getUnmarshaller(74).isPresent(ctx)
                && !ctx.getUnmarshaller(75).isPresent(ctx)
                && !ctx.getUnmarshaller(76).isPresent(ctx)
                && !ctx.getUnmarshaller(77).isPresent(ctx)
                && !ctx.getUnmarshaller(82).isPresent(ctx)
                && !ctx.getUnmarshaller(83).isPresent(ctx)
                && !ctx.getUnmarshaller(84).isPresent(ctx)
                && !ctx.getUnmarshaller(85).isPresent(ctx)
                && !ctx.getUnmarshaller(86).isPresent(ctx)
                && !ctx.getUnmarshaller(87).isPresent(ctx)
                && !ctx.getUnmarshaller(88).isPresent(ctx)
                && !ctx.getUnmarshaller(89).isPresent(ctx)
                && !ctx.getUnmarshaller(90).isPresent(ctx)) {
            return false;
        }
        return true;
    }

    /**
     * Nested tests try the candidate unmarshallers in order and keep the first that accepts the
     * current element. That unmarshaller then builds the new Schedule.
     */
    @Override
    public final Object unmarshal(Object obj, IUnmarshallingContext ctx) throws JiBXException {
        // Only a null argument triggers the search; a supplied object skips it entirely.
        if (obj == null) {
            // The order of these tests decides which mapping wins when several could accept the
            // same element. Moving an index earlier changes which concrete type is built.
            IUnmarshaller unmarshaller = ctx.getUnmarshaller(68);
            if (!unmarshaller.isPresent(ctx)) {
                unmarshaller = ctx.getUnmarshaller(69);
                if (!unmarshaller.isPresent(ctx)) {
                    unmarshaller = ctx.getUnmarshaller(70);
                    if (!unmarshaller.isPresent(ctx)) {
                        unmarshaller = ctx.getUnmarshaller(71);
                        if (!unmarshaller.isPresent(ctx)) {
                            unmarshaller = ctx.getUnmarshaller(72);
                            if (!unmarshaller.isPresent(ctx)) {
                                unmarshaller = ctx.getUnmarshaller(73);
                                if (!unmarshaller.isPresent(ctx)) {
                                    unmarshaller = ctx.getUnmarshaller(74);
                                    if (!unmarshaller.isPresent(ctx)) {
                                        unmarshaller = ctx.getUnmarshaller(75);
                                        if (!unmarshaller.isPresent(ctx)) {
                                            unmarshaller = ctx.getUnmarshaller(76);
                                            if (!unmarshaller.isPresent(ctx)) {
                                                unmarshaller = ctx.getUnmarshaller(77);
                                                if (!unmarshaller.isPresent(ctx)) {
                                                    // After 77 the search jumps straight to 82, matching
                                                    // the gap in isPresent.
                                                    unmarshaller = ctx.getUnmarshaller(82);
                                                    if (!unmarshaller.isPresent(ctx)) {
                                                        unmarshaller = ctx.getUnmarshaller(83);
                                                        if (!unmarshaller.isPresent(ctx)) {
                                                            unmarshaller = ctx.getUnmarshaller(84);
                                                            if (!unmarshaller.isPresent(ctx)) {
                                                                unmarshaller = ctx.getUnmarshaller(85);
                                                                if (!unmarshaller.isPresent(ctx)) {
                                                                    unmarshaller = ctx.getUnmarshaller(86);
                                                                    if (!unmarshaller.isPresent(ctx)) {
                                                                        unmarshaller = ctx.getUnmarshaller(87);
                                                                        if (!unmarshaller.isPresent(ctx)) {
                                                                            unmarshaller = ctx.getUnmarshaller(88);
                                                                            if (!unmarshaller.isPresent(ctx)) {
                                                                                unmarshaller = ctx.getUnmarshaller(89);
                                                                                if (!unmarshaller.isPresent(ctx)) {
                                                                                    unmarshaller = ctx.getUnmarshaller(90);
                                                                                    // Reaching the innermost test means none of the 19
                                                                                    // accepted the element. In that case the variable
                                                                                    // still holds the index 90 unmarshaller, but the
                                                                                    // exception stops it being used.
                                                                                    if (!unmarshaller.isPresent(ctx)) {
                                                                                        // The element name for the message comes from
                                                                                        // casting the context to UnmarshallingContext.
                                                                                        String message = new StringBuffer("Element ")
                .append(((UnmarshallingContext) ctx).currentNameString())
                .append(" has no mapping that extends com.raldaro.nitro.service.schedule.Schedule")
                .toString();
                                                                                        throw new JiBXException(message);
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Whichever unmarshaller matched first creates the object. Passing null asks it to
            // build a fresh instance.
            return unmarshaller.unmarshal(null, ctx);
        }
        // An existing object is returned after the cast without reading the XML into it. A
        // non-Schedule argument throws ClassCastException.
        return (Schedule) obj;
    }

    @Override
    public final void marshal(Object obj, IMarshallingContext ctx) throws JiBXException {

    }

    /**
     * Returns true for every index, so extension checks made against this marshaller all pass.
     */
    @Override
    public final boolean isExtension(int index) {
        return true;
    }

    @Override
    public final void baseMarshal(Object obj, IMarshallingContext ctx)
            throws JiBXException {
        // The marshaller is chosen from the instance's runtime mapping index and class name. Each
        // concrete Schedule type is therefore written by its own mapping. A non-IMarshallable
        // object fails on the cast.
        IMarshaller marshaller = ctx.getMarshaller(((IMarshallable) obj).JiBX_getIndex(), obj.getClass().getName());
        // The resolved marshaller must extend index 66 or the write is refused, with the class
        // named in the message.
        if (!marshaller.isExtension(66)) {
            String message = new StringBuffer("Mapping for type ").append(obj.getClass().getName())
                    .append(" must extend abstract mapping for type com.raldaro.nitro.service.schedule.Schedule")
                    .toString();
            throw new JiBXException(message);
        }
        marshaller.marshal(obj, ctx);
    }

}
