/*
 * Turns enum constants into text and back for JiBX bindings, using the form "<enum class name>
 * <constant name>". The typed deserialize helpers all delegate to deserializeEnum and only narrow
 * its result with a cast.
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
    public static String serializeEnum(Enum value) {
        if (value == null)
            return null;

        // For example java.util.concurrent.TimeUnit.SECONDS becomes "java.util.concurrent.TimeUnit
        // SECONDS"; null maps to null, so the two methods round-trip null as well.
        return value.getClass().getName() + " " + value.name();
    }

    public static Enum deserializeEnum(String value) throws UnrecoverableException {
        // Null and empty text both read back as null, matching serializeEnum's output for a null
        // constant.
        if ((value == null) || (value.length() == 0))
            return null;

        // Any failure here is wrapped in UnrecoverableException: an unknown class name, no public
        // field with the constant's name, or text without a space, which leaves tokens[1] out of
        // bounds.
        try {
            // format is "<enum class name> <constant name>"
            String[] tokens = value.split(" ");

            Class enumClass = Class.forName(tokens[0]);
            // The constant is read as a public static field of the enum class, so get is called
            // with a null receiver.
            Field enumField = enumClass.getField(tokens[1]);

            return (Enum) enumField.get(null);
        }
        catch (Exception e) {
            throw new UnrecoverableException("Could not deserialize enumeration from " + value + ": " + e, e);
        }
    }

    /**
     * The cast sits outside deserializeEnum's try block, so text naming a different enum class
     * fails with ClassCastException rather than UnrecoverableException.
     */
    public static Rule.TriggerType deserializeTriggerType(String value) throws UnrecoverableException {
        return (Rule.TriggerType) (Object) EnumType.deserializeEnum(value);
    }

    public static ScheduleTrigger.TriggerTiming deserializeScheduleTriggerTiming(String value) throws UnrecoverableException {
        return (ScheduleTrigger.TriggerTiming) (Object) EnumType.deserializeEnum(value);
    }

    public static ColumnMapping.Aggregation deserializeColumnMappingAggregation(String value) throws UnrecoverableException {
        return (ColumnMapping.Aggregation) (Object) EnumType.deserializeEnum(value);
    }

    public static QueryCriterion.Comparator deserializeQueryCriterionComparator(String value) throws UnrecoverableException {
        return (QueryCriterion.Comparator) (Object) EnumType.deserializeEnum(value);
    }

    public static FederateDeployType deserializeFederateDeployType(String value) throws UnrecoverableException {
        return (FederateDeployType) EnumType.deserializeEnum(value);
    }
    
}
