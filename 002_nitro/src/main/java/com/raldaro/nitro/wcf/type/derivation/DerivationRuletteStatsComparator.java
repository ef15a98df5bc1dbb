/*
 * Orders rule diagnostic entries by scoping object id, then last hit time, reset time, hit count
 * and number of triggering observations. Each key is consulted only when all earlier keys are
 * equal. A null entry sorts before a non-null one, and two nulls are equal. The comparator is
 * Serializable so that collections sorted with it can still be serialized.
 */
package com.raldaro.nitro.wcf.type.derivation;

import com.raldaro.nitro.service.sl.interfaces.derivation.DerivationRuletteDiagnosticInfoInterface;

import java.io.Serializable;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;

public class DerivationRuletteStatsComparator implements Comparator<DerivationRuletteDiagnosticInfoInterface>,
        Serializable {
    private static final long serialVersionUID = 6534883191799088629L;
    
    public DerivationRuletteStatsComparator() {}
    
    @Override
    public int compare(final DerivationRuletteDiagnosticInfoInterface info1, 
            final DerivationRuletteDiagnosticInfoInterface info2) {
        // Two null entries are equal. A single null entry is handled by the string and null checks
        // below.
        if ( (info1 == null) && (info2 == null)) return 0;
        
        
        // A null entry is treated as having a null id, so it compares like an entry whose id is
        // null.
        final String info1String = (info1 == null) ? null : info1.getScopingTopologyObjectId();
        final String info2String = (info2 == null) ? null : info2.getScopingTopologyObjectId();
        int result = compareStringImpl(info1, info1String, info2, info2String);
        
        if (result != 0) return result;
        
        // a null entry sorts before a non-null one
        if (info1 == null) return -1;
        // Only reached when the ids tie and info1 is non-null, so a null info2 sorts after info1.
        if (info2 == null) return 1;
        
        Date date1 = info1.getLastHitTimeStamp();
        Date date2 = info2.getLastHitTimeStamp();
        
        // A missing timestamp maps to -1, which sorts before any real time, including 0. For
        // example, with equal ids, null versus a time of 1000 gives -1 < 1000, so the result is
        // -1.
        result = compareLongImpl(info1, (date1 == null) ? -1L : date1.getTime(), 
                info2, (date2 == null) ? -1L : date2.getTime());
        
        if (result != 0) return result;
        
        date1 = info1.getResetTimeStamp();
        date2 = info2.getResetTimeStamp();
        
        result = compareLongImpl(info1, (date1 == null) ? -1L : date1.getTime(), 
                info2, (date2 == null) ? -1L : date2.getTime());
        
        if (result != 0) return result;
        
        result = compareLongImpl(info1, info1.getNumHit(), info2, info2.getNumHit());
        if (result != 0) return result;

        
        final Collection<?> set1 = info1.getTriggeringObservations();
        final Collection<?> set2 = info2.getTriggeringObservations();
        // A null observation collection counts as size 0, the same as an empty one.
        return compareLongImpl(info1, (set1 == null) ? 0 : set1.size(), info2, (set2 == null) ? 0 : set2.size());
    }
    
    /**
     * Only info1 is checked for null, and only as the object reference. compare has already
     * returned for a null info2 before any call to this method.
     */
    private int compareLongImpl(final Object info1, final long info1Long, final Object info2, final long info2Long)
    {
        if (info1 == null) {
            if (info2 == null) return 0;
            return -1;
        }
        
        if (info1Long > info2Long) {
            return 1;
        }
        else if (info1Long == info2Long) {
            return 0;
        }
        else {
            return -1;
        }
    }
    
    /**
     * Ignores the two objects and compares only the strings, with null ordered first. Non-null
     * strings use the natural case-sensitive String order.
     */
    private int compareStringImpl(final Object info1, final String info1String, final Object info2, final String info2String)
    {
        if (info1String == null) {
            if (info2String == null) return 0;
            return -1;
        }
        
        if (info2String == null) return 1;
        
        return info1String.compareTo(info2String);
    }

}
