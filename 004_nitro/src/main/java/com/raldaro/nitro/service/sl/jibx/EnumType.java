/*
 * Converts enum constants to and from one text value made of the enum's class name, a space and
 * the constant name, with typed wrappers that cast the result for each enum the bindings use. The
 * two core methods are inverses: a constant X of a nested enum Outer.Kind is written as
 * "pkg.Outer$Kind X", and that string is resolved back through Class.forName and a public field
 * lookup.
 */
package com.raldaro.nitro.service.sl.jibx;

import com.raldaro.nitro.service.cartridge.api.FederateDeployType;
import com.raldaro.nitro.service.rule.rule.Rule;
import com.raldaro.nitro.service.schedule.ScheduleTrigger;
import com.raldaro.nitro.service.sl.interfaces.model.QueryCriterion;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.ColumnMapping;

import java.lang.reflect.Field;

import org.jibx.runtime.UnrecoverableException;

public class EnumType {
    public static String serializeEnum(final Enum<?> enu) {
        if (enu == null) {
            return null;
        } else {
            // getName returns the binary name, so nested enums appear with '$', the form
            // Class.forName accepts when reading the value back.
            return enu.getClass().getName() + " " + enu.name();
        }
    }

    public static Enum<?> deserializeEnum(final String enu) throws UnrecoverableException {
        // Null and empty input both give null, matching serializeEnum's null output for a null
        // constant.
        if (enu == null || enu.length() == 0) {
            return null;
        } else {
            try {
                // The string is split on single spaces; input with no space makes split[1] throw,
                // which the catch below wraps.
                final String[] split = enu.split(" ");

                @SuppressWarnings("rawtypes")
                final Class cls = Class.forName(split[0]);
                // Enum constants are public static fields, so getField finds the constant by name
                // and get(null) reads it without an instance.
                final Field f = cls.getField(split[1]);
                return (Enum<?>) f.get(null);
            } catch (final Exception e) {
                // Unknown classes, missing constants and malformed input all surface as one
                // UnrecoverableException that carries the input text and the cause.
                throw new UnrecoverableException("Could not deserialize enumeration from " + enu + ": " + e, e);
            }
        }
    }

    /**
     * If the string names a constant of a different enum, the cast throws ClassCastException,
     * which is outside the try and is not wrapped.
     */
    public static Rule.TriggerType deserializeTriggerType(final String enu) throws UnrecoverableException {
        return (Rule.TriggerType) deserializeEnum(enu);
    }

    public static ScheduleTrigger.TriggerTiming deserializeScheduleTriggerTiming(final String enu)
            throws UnrecoverableException {
        return (ScheduleTrigger.TriggerTiming) deserializeEnum(enu);
    }

    public static ColumnMapping.Aggregation deserializeColumnMappingAggregation(final String enu)
            throws UnrecoverableException {
        return (ColumnMapping.Aggregation) deserializeEnum(enu);
    }

    public static QueryCriterion.Comparator deserializeQueryCriterionComparator(final String enu)
            throws UnrecoverableException {
        return (QueryCriterion.Comparator) deserializeEnum(enu);
    }

    public static FederateDeployType deserializeFederateDeployType(final String string) throws UnrecoverableException {
        return (FederateDeployType) deserializeEnum(string);
    }
}
