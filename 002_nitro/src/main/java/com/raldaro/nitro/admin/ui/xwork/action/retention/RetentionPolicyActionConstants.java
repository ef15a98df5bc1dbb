/*
 * Shared constants for the retention actions: resource bundle names, table state keys and filter
 * values, image file names, and three lookup tables. The static block fills these tables once, and
 * they convert between unit labels, the RetentionUnits enum and the length of one unit in
 * milliseconds.
 */
package com.raldaro.nitro.admin.ui.xwork.action.retention;

import java.util.HashMap;

/**
 * Container for constants associated with RetentionPolicyAction classes
 */

public class RetentionPolicyActionConstants {

   /**
    * PURGE has no length; the other constants run from the longest unit to the shortest.
    */
   public enum RetentionUnits {
      PURGE, MONTHS, WEEKS, DAYS, HOURS, MINUTES, SECONDS, MILLISECONDS
   };

   public static final String RETENTION_LABEL_BUNDLE = "com.raldaro.nitro.admin.ui.labels.retention.RetentionLabels";
   public static final String RETENTION_UI_CONFIG_BUNDLE = "com.raldaro.nitro.admin.ui.misc.retention.Retention";
   public static final String RETENTION_MESSAGE_BUNDLE = "com.raldaro.nitro.admin.ui.messages.retention.RetentionMessages";
   public static final String COMMON_BUNDLE = "com.raldaro.nitro.admin.ui.labels.Common";
   public static final String RETENTION_TABLE_ROW_NUM = "RetentionTableRowNum";
   public static final String RETENTION_TABLE_SORT_ORDER = "RetentionTableSortOrder";
   public static final String RETENTION_TABLE_FILTER_NAME = "RetentionTableFilterName";
   public static final String RETENTION_TABLE_FILTER_TYPE = "RetentionTableFilterType";
   /**
    * The two values stored under the RETENTION_TABLE_FILTER_TYPE key.
    */
   public static final String RETENTION_TABLE_FILTER_TYPE_VALUE_TOPOLOGY = "Topology";
   public static final String RETENTION_TABLE_FILTER_TYPE_VALUE_CARTRIDGE = "Cartridge";
   /**
    * Milliseconds in one unit of each kind. PURGE maps to null, so callers must test for null
    * before unboxing. The capacity of 4 is only a sizing hint; the map grows to hold all eight
    * entries.
    */
   public static final HashMap<RetentionUnits, Long> singleUnitLength = new HashMap<>(4);
   /**
    * retentionUnit and retentionUnitReverse are exact inverses: each label maps to one unit and
    * back. A label added to one map must therefore be added to the other.
    */
   public static final HashMap<String, RetentionUnits> retentionUnit = new HashMap<>(4);
   public static final HashMap<RetentionUnits, String> retentionUnitReverse = new HashMap<>(4);

   static {
      singleUnitLength.put(RetentionUnits.PURGE, null);
      // The (long) cast on the first factor makes the whole product long. 30*24*60*60*1000 is
      // 2,592,000,000, which would overflow int, whose maximum is 2,147,483,647. A month counts as
      // a fixed 30 days.
      singleUnitLength.put(RetentionUnits.MONTHS, (long) 30 * 24 * 60 * 60 * 1000);
      singleUnitLength.put(RetentionUnits.WEEKS, (long) 7 * 24 * 60 * 60 * 1000);
      singleUnitLength.put(RetentionUnits.DAYS, (long) 24 * 60 * 60 * 1000);
      singleUnitLength.put(RetentionUnits.HOURS, (long) 60 * 60 * 1000);
      singleUnitLength.put(RetentionUnits.MINUTES, (long) 60 * 1000);
      singleUnitLength.put(RetentionUnits.SECONDS, (long) 1000);
      singleUnitLength.put(RetentionUnits.MILLISECONDS, (long) 1);

      // Labels are short forms, for example "d" for DAYS and "ms" for MILLISECONDS, so a lookup
      // must match exactly, case included.
      retentionUnit.put("month", RetentionUnits.MONTHS);
      retentionUnitReverse.put(RetentionUnits.MONTHS, "month");
      retentionUnit.put("week", RetentionUnits.WEEKS);
      retentionUnitReverse.put(RetentionUnits.WEEKS, "week");
      retentionUnit.put("d", RetentionUnits.DAYS);
      retentionUnitReverse.put(RetentionUnits.DAYS, "d");
      retentionUnit.put("h", RetentionUnits.HOURS);
      retentionUnitReverse.put(RetentionUnits.HOURS, "h");
      retentionUnit.put("min", RetentionUnits.MINUTES);
      retentionUnitReverse.put(RetentionUnits.MINUTES, "min");
      retentionUnit.put("sec", RetentionUnits.SECONDS);
      retentionUnitReverse.put(RetentionUnits.SECONDS, "sec");
      retentionUnit.put("ms", RetentionUnits.MILLISECONDS);
      retentionUnitReverse.put(RetentionUnits.MILLISECONDS, "ms");
      retentionUnit.put("purge", RetentionUnits.PURGE);
      retentionUnitReverse.put(RetentionUnits.PURGE, "purge");
   }
   
   public static final String ICON_MINUS_RIGHT = "t_minus4.gif";
   public static final String ICON_PLUS_RIGHT = "t_plus4.gif";
   public static final String ICON_MINUS_RIGHT_DOWN = "t_minus.gif";
   public static final String ICON_MINUS_LEFT_RIGHT = "t_minus4_1.gif";
   public static final String ICON_PLUS_LEFT_RIGHT = "t_plus4_1.gif";
   public static final String ICON_MINUS_LEFT_RIGHT_DOWN = "t_minus_1.gif";
   public static final String ICON_PLUS_LEFT_RIGHT_DOWN = "t_plus_1.gif";
   public static final String ICON_PLUS_RIGHT_DOWN = "t_plus.gif";
}
