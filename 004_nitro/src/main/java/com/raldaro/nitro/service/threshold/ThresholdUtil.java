/*
 * Merges one threshold bound value's time-ranged numeric values into a list of existing ones,
 * splitting ranges where they overlap. With an overriding bound, each existing entry is lowered to
 * the new value wherever it is greater over the shared time. Otherwise the new entry is raised to
 * any existing value at least as large. Entries are rebuilt, keeping their state, only when a
 * range actually changes, and the new value is appended last.
 */
package com.raldaro.nitro.service.threshold;

import com.raldaro.nitro.service.registry.DateRangedValue;
import com.raldaro.nitro.service.sl.interfaces.threshold.ThresholdBound;
import com.raldaro.nitro.service.sl.interfaces.threshold.ThresholdBoundValue;
import com.raldaro.nitro.service.threshold.impl.ThresholdBoundValueImpl;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class ThresholdUtil {
    /**
     * Mutates list in place, so it must support set and add; the comparisons see the list as it
     * was before this call, because the new value is added only at the end.
     */
    public static void addValue(List<ThresholdBoundValue> list, ThresholdBoundValue value,
            ThresholdBound bound) {
        boolean override = bound.isOverride();
        if (override) {
            ListIterator<ThresholdBoundValue> it = list.listIterator();
            while (it.hasNext()) {
                ThresholdBoundValue boundValue = it.next();
                LinkedList<DateRangedValue> values = new LinkedList<DateRangedValue>(boundValue.getValues());
                boolean changed = override(values, value, true);
                if (changed) {
                    it.set(toThresholdBoundValue(boundValue, values));
                }
            }
        } else {
            LinkedList<DateRangedValue> values = new LinkedList<DateRangedValue>(value.getValues());
            boolean changed = false;
            for (ThresholdBoundValue boundValue : list) {
                changed |= override(values, boundValue, false);
            }
            if (changed) {
                value = toThresholdBoundValue(value, values);
            }
        }
        list.add(value);
    }

    private static ThresholdBoundValueImpl toThresholdBoundValue(ThresholdBoundValue value,
            LinkedList<DateRangedValue> values) {
        return new ThresholdBoundValueImpl(value.getState(), new ArrayList<DateRangedValue>(values));
    }

    private static boolean override(LinkedList<DateRangedValue> values, ThresholdBoundValue override,
            boolean overrideGreaterValues) {
        List<DateRangedValue> overrides = override.getValues();
        boolean changed = false;
        for (DateRangedValue ov : overrides) {
            changed |= override(values, ov, overrideGreaterValues);
        }
        return changed;
    }

    private static boolean override(LinkedList<DateRangedValue> values, DateRangedValue ov,
            boolean overrideGreaterValues) {
        double ovDouble = ((Number)ov.getValue()).doubleValue();
        boolean changed = false;
        ListIterator<DateRangedValue> it = values.listIterator();
        while (it.hasNext()) {
            DateRangedValue v = it.next();
            double vDouble = ((Number)v.getValue()).doubleValue();
            // Only pieces picked by this test are rebuilt: with overrideGreaterValues true those
            // above ov, with false those at or below it. Values must be Numbers, or the cast
            // throws.
            if ((vDouble > ovDouble) == overrideGreaterValues) {
                long st = Math.max(v.getStartTime(), ov.getStartTime());
                long et = Math.min(v.getEndTime(), ov.getEndTime());
                // Ranges that only touch are skipped: for v [0,10] and ov [10,20], st and et are
                // both 10, and contains(v, 10) is false because contains excludes the end.
                if (st <= et && !(st == et && (!contains(ov, st) || !contains(v, st)))) {
                    changed = true;
                    // Example: v [0,100]=50 and ov [20,60]=30 with overrideGreaterValues true
                    // become [0,20]=50, [20,60]=30 and [60,100]=50. The pieces are inserted before
                    // the cursor, so this loop does not revisit them.
                    it.remove();
                    if (st > v.getStartTime()) {
                        it.add(new DateRangedValue(v.getStartTime(), st, v.getValue()));
                    }
                    DateRangedValue middle = new DateRangedValue(st, et, Double.valueOf(ovDouble));
                    it.add(middle);
                    // A point overlap gives a zero-length middle; moving et one past it keeps the
                    // suffix from starting at that same point.
                    if (middle.getStartTime() == et) {
                        et++;
                    }
                    if (et < v.getEndTime()) {
                        it.add(new DateRangedValue(et, v.getEndTime(), v.getValue()));
                    }
                }
            }
        }
        return changed;
    }

    private static boolean contains(DateRangedValue v, long ts) {
        return v.getStartTime() == ts || v.getStartTime() < ts && v.getEndTime() > ts;
    }
}
