/*
 * A set operand that keeps insertion order and drops duplicates, tagged with the kind of element
 * it holds.
 */
package com.raldaro.nitro.service.query.parser.ir;

import com.raldaro.nitro.model.topology.TopologyObject;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class PropSet implements QualifierOperand {
   /**
    * Element kind codes stored in mType.
    */
   public static final int sUnknown = 0;
   public static final int sNumber = 1;
   public static final int sString = 2;
   public static final int sTopObj = 3;
   public static final int sObject = 4;
   private Set mValue;
   private int mType;

   public PropSet(Collection value) {
      // The kind is inferred from the first element only: a Number, a String, a TopologyObject, or
      // else a generic object. An empty collection leaves sUnknown, and a mixed collection is
      // tagged by whichever element comes first.
      this(value, sUnknown);
      if (!value.isEmpty()) {
         Object rep = value.toArray()[0];
         if (rep instanceof Number) {
            this.mType = sNumber;
         } else if (rep instanceof String) {
            this.mType = sString;
         } else if (rep instanceof TopologyObject) {
            this.mType = sTopObj;
         } else {
            this.mType = sObject;
         }
      }

   }

   public PropSet(Collection value, int type) {
      // Copied into a LinkedHashSet, so later changes to the argument do not affect this set.
      this.mValue = new LinkedHashSet(value);
      this.mType = type;
   }

   public PropSet(int type) {
      this.mValue = new LinkedHashSet(10);
      this.mType = type;
   }

   public Set getValue() {
      return this.mValue;
   }

   public int getType() {
      return this.mType;
   }

   public String getText() {
      StringBuilder sb = new StringBuilder();
      sb.append("{");
      boolean addComma = false;
      Iterator it = this.getValue().iterator();

      while(it.hasNext()) {
         Object obj = it.next();
         if (addComma) {
            sb.append(", ");
         } else {
            addComma = true;
         }

         // Every element is single-quoted whatever its kind, e.g. Integers 1 and 2 render as {'1',
         // '2'}; a null element makes toString throw.
         sb.append("'");
         sb.append(obj.toString());
         sb.append("'");
      }

      sb.append("}");
      return sb.toString();
   }
}
