/*
 * Orders observation key wrappers by their unique id, which is the topology object id, a dot, and
 * the observation name. Null wrappers sort before all others.
 */
package com.raldaro.nitro.wcf.type.rule;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Comparator for ObservationKeyWrapper entities
 *
 * @see ObservationKeyWrapper
 * 
 */
public class ObservationKeyComparator implements Comparator<ObservationKeyWrapper>, Serializable {
   /**
    * Because the comparator is serializable, sorted collections built with it can be serialized
    * too.
    */
   private static final long serialVersionUID = 7223079826915317800L;

   @Override
   public int compare(ObservationKeyWrapper info1, ObservationKeyWrapper info2) {
      // A non-null wrapper always yields a non-null string, because concatenation turns null parts
      // into text. So a null id here means the wrapper itself was null.
      String info1String = info1 == null ? null : info1.getUniqueId();
      String info2String = info2 == null ? null : info2.getUniqueId();

      if (info1String == null) {
         if (info2String == null) {
            return 0;
         }
         return -1;
      } else if (info2String == null) {
         return 1;
      }

      // Uses plain String order, which is case-sensitive. For example, "a.x" sorts before "b.x".
      return (info1String).compareTo(info2String);
   }
}
