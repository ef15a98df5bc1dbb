/*
 * Orders rule statistics by comparing their fields in a fixed priority. First comes the scoping
 * topology object id. Next come the last fired, hit, miss and reset times, then the fire, hit,
 * miss and trigger counts. Last come the sizes of the triggering-observation and severity
 * collections. The first field that differs decides the result, and if every field matches the
 * result is 0.
 */
package com.raldaro.nitro.wcf.type.rule;

import com.raldaro.nitro.service.sl.interfaces.rule.RuletteStats;

import java.io.Serializable;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;

/**
 * Comparator for RuletteStats entities
 *
 * @see RuletteStats
 * 
 */
public class RuletteStatsComparator implements Comparator<RuletteStats>, Serializable {
   private static final long serialVersionUID = 7528704873947728895L;

   @Override
   public int compare(RuletteStats info1, RuletteStats info2) {
      // Null arguments are handled before the loop; a null argument sorts before any non-null
      // entry, so the steps below only see non-null entries.
      if ((info1 == null) && (info2 == null)) {
         return 0;
      }
      if (info1 == null) {
         return -1;
      }
      if (info2 == null) {
         return 1;
      }

      // Starts at 0, so a pair that ties on every field compares as equal.
      int result = 0;

      // The loop body runs at most once. Each block breaks out as soon as its field decides, and
      // the final break ends the single pass, so later getters are read only when all earlier
      // fields tie.
      while (true) {
         // scoping topology object id
         {
            String info1String = info1 == null ? null : info1.getScopingTopologyObjectId();
            String info2String = info2 == null ? null : info2.getScopingTopologyObjectId();

            // The string result is passed through from String.compareTo, so it can be any negative
            // or positive int, not only -1 or 1.
            result = compareStringImpl(info1, info1String, info2, info2String);
            if (result != 0) {
               break;
            }
         }

         // last action run time
         {
            Date date1 = info1.getLastFiredTime();
            Date date2 = info2.getLastFiredTime();

            // A missing date becomes -1, so it sorts before any date at or after the epoch. For
            // example, null against a date of 1000 ms compares -1 with 1000 and gives -1.
            long longVal1 = date1 == null ? -1 : date1.getTime();
            long longVal2 = date2 == null ? -1 : date2.getTime();

            result = compareLongImpl(info1, longVal1, info2, longVal2);
            if (result != 0) {
               break;
            }
         }

         // last hit
         {
            Date date1 = info1.getLastHitTime();
            Date date2 = info2.getLastHitTime();

            long longVal1 = date1 == null ? -1 : date1.getTime();
            long longVal2 = date2 == null ? -1 : date2.getTime();

            result = compareLongImpl(info1, longVal1, info2, longVal2);
            if (result != 0) {
               break;
            }
         }

         // last miss
         {
            Date date1 = info1.getLastMissTime();
            Date date2 = info2.getLastMissTime();

            long longVal1 = date1 == null ? -1 : date1.getTime();
            long longVal2 = date2 == null ? -1 : date2.getTime();

            result = compareLongImpl(info1, longVal1, info2, longVal2);
            if (result != 0) {
               break;
            }
         }

         // reset time
         {
            Date date1 = info1.getResetTime();
            Date date2 = info2.getResetTime();

            long longVal1 = date1 == null ? -1 : date1.getTime();
            long longVal2 = date2 == null ? -1 : date2.getTime();

            result = compareLongImpl(info1, longVal1, info2, longVal2);
            if (result != 0) {
               break;
            }
         }

         // num times action was run
         {
            // Counts are compared numerically in ascending order, so the entry with fewer fires
            // comes first.
            long longVal1 = info1.getNumFire();
            long longVal2 = info2.getNumFire();

            result = compareLongImpl(info1, longVal1, info2, longVal2);
            if (result != 0) {
               break;
            }
         }

         // num hits
         {
            long longVal1 = info1.getNumHit();
            long longVal2 = info2.getNumHit();

            result = compareLongImpl(info1, longVal1, info2, longVal2);
            if (result != 0) {
               break;
            }
         }

         // num misses
         {
            long longVal1 = info1.getNumMiss();
            long longVal2 = info2.getNumMiss();

            result = compareLongImpl(info1, longVal1, info2, longVal2);
            if (result != 0) {
               break;
            }
         }

         // num triggered
         {
            long longVal1 = info1.getNumTriggered();
            long longVal2 = info2.getNumTriggered();

            result = compareLongImpl(info1, longVal1, info2, longVal2);
            if (result != 0) {
               break;
            }
         }

         // number of triggered observations
         {
            Collection<?> set1 = info1.getTriggeringObservationsKeys();
            Collection<?> set2 = info2.getTriggeringObservationsKeys();

            // A null collection counts as 0, so it ties with an empty one, and only the sizes are
            // compared, not the contents.
            long longVal1 = set1 == null ? 0 : set1.size();
            long longVal2 = set2 == null ? 0 : set2.size();

            result = compareLongImpl(info1, longVal1, info2, longVal2);
            if (result != 0) {
               break;
            }
         }

         // number of severities
         {
            Collection<?> set1 = info1.getSeveritiesInfo();
            Collection<?> set2 = info2.getSeveritiesInfo();

            long longVal1 = set1 == null ? 0 : set1.size();
            long longVal2 = set2 == null ? 0 : set2.size();

            result = compareLongImpl(info1, longVal1, info2, longVal2);
            if (result != 0) {
               break;
            }
         }

         // Reached only when every field tied, so result is still 0 here.
         break;
      }

      return result;
   }

   /**
    * Returns exactly -1, 0 or 1 from the numeric order of the two longs; for example, 5 against 3
    * gives 1. Here the object arguments are the two stats, which are non-null by this point
    * because compare has already returned for null inputs.
    */
   private int compareLongImpl(Object info1, long info1Long, Object info2, long info2Long) {
      if (info1 == null) {
         if (info2 == null) {
            return 0;
         }

         return -1;
      }

      int result = 0;
      if (info1Long > info2Long) {
         result = 1;
      }
      else if (info1Long == info2Long) {
         result = 0;
      }
      else {
         result = -1;

      }

      return result;
   }

   /**
    * Null strings sort before non-null ones, and two nulls are equal. Otherwise the natural String
    * order decides.
    */
   private int compareStringImpl(Object info1, String info1String, Object info2, String info2String) {
      if (info1String == null) {
         if (info2String == null) {
            return 0;
         }

         return -1;
      }
      else if (info2String == null) {
         return 1;
      }

      return info1String.compareTo(info2String);
   }
}
