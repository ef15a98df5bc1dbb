/*
 * Evaluates a parsed query qualifier tree against in-memory topology data and analyses that tree.
 * perform recurses through CompoundQualifier nodes, combining child results with AND or OR and
 * then applying negation. At each SimpleQualifier leaf, both operands are resolved through
 * IMQualifierOperand and the operator is dispatched to a comparison helper: equality, numeric
 * order, IN, LIKE, MATCHES, containment or ISA. When an operand is an IMTopResult set, most
 * helpers succeed if any one of its values satisfies the test. The remaining public methods walk
 * the same tree to collect analysis data, and the four comparator fields are shared by every call
 * on one instance.
 */
package com.raldaro.nitro.service.query.parser.walker.inmemory;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.query.QueryServiceMBean;
import com.raldaro.nitro.service.query.parser.ir.AbstractQualifier;
import com.raldaro.nitro.service.query.parser.ir.BoundedSimpleQualifier;
import com.raldaro.nitro.service.query.parser.ir.CompoundQualifier;
import com.raldaro.nitro.service.query.parser.ir.PropSet;
import com.raldaro.nitro.service.query.parser.ir.PropTuple;
import com.raldaro.nitro.service.query.parser.ir.QualifierOperand;
import com.raldaro.nitro.service.query.parser.ir.QualifierTopPath;
import com.raldaro.nitro.service.query.parser.ir.SimpleQualifier;
import com.raldaro.nitro.service.query.parser.ir.TopPathMember;
import com.raldaro.nitro.service.query.parser.ir.TopPathSimpleMember;
import com.raldaro.nitro.service.query.parser.walker.TypeMatcher;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;
import com.raldaro.nitro.service.topology.provider.wcfsdo.TopologyObjectImpl;
import com.raldaro.wcf.data.wcfdo.Property;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class IMQualifier {
   /**
    * Comparison-type codes used by processEquals and processIn. sNumber is also the base of the
    * numeric operator codes: sNumber to sNumber+3 mean >, <, >= and <= in perform, processNumbers
    * and getNumber, so those three switches must stay aligned.
    */
   private static final int sNumber = 1;
   private static final int sTopObj = 2;
   private static final int sObject = 3;
   private static final int sString = 4;

   public static final int sNoMatch = 0;
   public static final int sPositiveMatch = 1;
   public static final int sNegativeMatch = 2;

   /**
    * The node this instance evaluates; child nodes are always wrapped in fresh IMQualifier
    * instances, so the comparator fields are not shared across the tree.
    */
   private AbstractQualifier mQualifier;

   /**
    * Reused for every comparison on this instance; processEquals overwrites mStrComp's query
    * service before each use.
    */
   private NumberComparator mNumComp = new NumberComparator();
   private TopObjComparator mTopObjComp = new TopObjComparator();
   private ObjectComparator mObjComp = new ObjectComparator();
   private StringComparator mStrComp = new StringComparator();

   public IMQualifier(AbstractQualifier qualifier) {
      mQualifier = qualifier;
   }

   /**
    * Returns the truth value of the wrapped node for the given environment, throwing
    * UnsupportedOperationException for an unknown node class or operator.
    */
   public boolean perform(IMEnvironment context) {
      if (mQualifier instanceof CompoundQualifier) {
         CompoundQualifier cQual = (CompoundQualifier) mQualifier;
         // Both children are evaluated before combining, with no short-circuit, so an exception on
         // the right side surfaces even when the left side alone would decide the result.
         boolean lhs = new IMQualifier(cQual.getLHS()).perform(context);
         boolean rhs = new IMQualifier(cQual.getRHS()).perform(context);
         boolean value;
         switch (mQualifier.getOperator()) {
         case AbstractQualifier.AND:
            value = lhs && rhs;
            break;
         case AbstractQualifier.OR:
            value = lhs || rhs;
            break;
         default:
            throw new UnsupportedOperationException("Unknown operator: " + mQualifier.getOperator());
         }
         if (mQualifier.isNegated()) {
            value = !value;
         }
         return value;
      } else if (mQualifier instanceof SimpleQualifier) {
         SimpleQualifier sQual = (SimpleQualifier) mQualifier;
         // Operands resolve to plain values such as null, Number or String, or to structures such
         // as IMTopResult, PropSet or PropTuple; each helper checks which of these it accepts.
         Object lhs = new IMQualifierOperand(sQual.getLHS()).perform(context);
         Object rhs = new IMQualifierOperand(sQual.getRHS()).perform(context);
         boolean value;
         switch (mQualifier.getOperator()) {
         case AbstractQualifier.EQUALS:
            value = processEquals(lhs, rhs, context.getQueryService());
            break;
         case AbstractQualifier.GREATER_THAN:
            // The code passed here selects the comparison inside processNumbers: 1 is >, 2 is <, 3
            // is >= and 4 is <=.
            value = processNumbers(lhs, rhs, sNumber);
            break;
         case AbstractQualifier.LESS_THAN:
            value = processNumbers(lhs, rhs, sNumber + 1);
            break;
         case AbstractQualifier.GREATER_THAN_EQUALS:
            value = processNumbers(lhs, rhs, sNumber + 2);
            break;
         case AbstractQualifier.LESS_THAN_EQUALS:
            value = processNumbers(lhs, rhs, sNumber + 3);
            break;
         case AbstractQualifier.IN:
            value = processIn(lhs, rhs);
            break;
         case AbstractQualifier.LIKE:
            value = processLike(lhs, rhs, context.getQueryService());
            break;
         case AbstractQualifier.CONTAINS:
            value = processContains(lhs, rhs);
            break;
         // WITHIN swaps the operands, so the right side is the container.
         case AbstractQualifier.WITHIN:
            value = processContains(rhs, lhs);
            break;
         case AbstractQualifier.ISA:
            value = processIsa(lhs, rhs, context.getTopologyService());
            break;
         case AbstractQualifier.MATCHES: /* match a regular expression */
            value = processMatches(lhs, rhs);
            break;
         default:
            throw new UnsupportedOperationException("Unknown operator: " + mQualifier.getOperator());
         }
         // Negation is applied after evaluation, so NOT(weight > 3) with a null weight yields
         // false, because processNumbers returns true for nulls.
         if (mQualifier.isNegated()) {
            value = !value;
         }
         return value;
      } else {
         throw new UnsupportedOperationException("Unsupported qualifier: " + mQualifier.getClass().getName());
      }
   }

   /*
    * container contains target
    */
   private boolean processContains(Object container, Object target) {
      // Only a BoundedSimpleQualifier with IMTopResult sets on both sides can succeed; any other
      // shape returns false. Targets are identified by the toString form of each
      // TopologyObjectImpl, and the qualifier's bound limits how many containment levels are
      // searched.
      if (mQualifier instanceof BoundedSimpleQualifier && container != null && container instanceof IMTopResult
            && target != null && target instanceof IMTopResult) {
         Collection<TopologyObject> targetTopObjs = ((IMTopResult) target).getTopObjs();
         // A capacity of size/0.67 keeps the set under the default 0.75 load factor, e.g. 10
         // targets give 14 buckets.
         Set<String> targetId = new HashSet<>((int) (targetTopObjs.size() / 0.67));
         for (TopologyObject topObj : targetTopObjs) {
            targetId.add(((TopologyObjectImpl) topObj).toString());
         }
         // The touched set is shared by every level of the walk, so an object is expanded at most
         // once even if containment forms a cycle.
         return processContainsAtLevel(((BoundedSimpleQualifier) mQualifier).getBound(), new HashSet<String>(71),
               new ArrayList<TopologyObject>(((IMTopResult) container).getTopObjs()), targetId);
      }
      return false;
   }

   /**
    * Breadth-first search where each call expands one containment level of workList. A level of 0
    * stops the search, and a negative level stays at -1 and never reaches 0. The container objects
    * themselves are never compared, only what they contain. For example, a bound of 1 checks
    * direct children, and the recursive call with 0 returns false. A bound of 2 also checks
    * grandchildren.
    */
   private boolean processContainsAtLevel(int level, Set<String> touched, List<TopologyObject> workList,
         Set<String> targetId) {
      if (level == 0 || workList.isEmpty()) {
         return false;
      }
      List<TopologyObject> nextWorkList = new LinkedList<>();
      for (TopologyObject topObj : workList) {
         String topObjId = ((TopologyObjectImpl) topObj).toString();
         // Objects already expanded, including duplicates in this same list, are skipped.
         if (touched.contains(topObjId)) {
            continue;
         }
         touched.add(topObjId);
         TopologyType topType = topObj.getTopologyType();
         // Only properties that are TopologyProperty instances marked as containment are followed;
         // all other properties are ignored.
         for (Property props : topType.getProperties()) {
            if (!(props instanceof TopologyProperty)) {
               continue;
            }
            TopologyProperty topProps = (TopologyProperty) props;
            if (!topProps.isContainment()) {
               continue;
            }
            Object prop = topObj.get(topProps.getName());
            // Normalises the property value to an iterable: a collection is used as is, a single
            // value is wrapped, and null leaves an empty list.
            Collection propertySet = new ArrayList<>(1);
            if (prop != null) {
               if (prop instanceof Collection) {
                  propertySet = (Collection) prop;
               } else {
                  propertySet.add(prop);
               }
            }
            for (Object property : propertySet) {
               // Values that are not TopologyObjectImpl are ignored. A match returns immediately,
               // before the rest of the level is expanded; otherwise the child is queued for the
               // next level.
               if (property instanceof TopologyObjectImpl) {
                  TopologyObjectImpl topProp = (TopologyObjectImpl) property;
                  if (targetId.contains(topProp.toString())) {
                     return true;
                  }
                  nextWorkList.add(topProp);
               }
            }
         }
      }
      // With a negative bound, the search ends only when a level produces no unvisited objects,
      // which the touched set eventually forces on a finite graph.
      return processContainsAtLevel(level < 0 ? -1 : level - 1, touched, nextWorkList, targetId);
   }

   /*
    * lhs is a child type of rhs type returns true on first positive return false on all false;
    */
   private boolean processIsa(Object lhs, Object rhs, TopologyServiceMBean topServ) {
      // Requires a PropTuple type description on the right and an IMTopResult on the left. Returns
      // true as soon as one object's topology type matches via TypeMatcher, using the tuple's
      // reversed function parameters; any other operand shape returns false.
      if (rhs != null && rhs instanceof PropTuple && lhs != null && lhs instanceof IMTopResult) {
         IMTopResult lhsTopResult = (IMTopResult) lhs;
         PropTuple rhsTuple = (PropTuple) rhs;
         for (TopologyObject topObj : lhsTopResult.getTopObjs()) {
            if (TypeMatcher.v().isa(topObj.getTopologyType(), rhsTuple.getReversedFunctionParams())) {
               return true;
            }
         }
         return false;
      }
      return false;
   }

   @SuppressWarnings("unchecked")
   private boolean processEquals(Object lhs, Object rhs, QueryServiceMBean queryService) {
      if (lhs == null && rhs == null) {
         return true;
      }
      // Number vs String are compared as numbers. We don't do String vs TopologyObjectImpl.
      int comparisonType;
      if (lhs != null && lhs instanceof IMTopResult) {
         IMTopResult topResult = (IMTopResult) lhs;
         // A set compared with null matches when the set reports holding a null.
         if (rhs == null) {
            return topResult.hasNull(); // rhs == null matches any null
         }
         // The type comes from the set's first property object. When both sides are sets, the left
         // set decides the type.
         comparisonType = getComparisonType(topResult.getPropertyObjects());
      } else if (rhs != null && rhs instanceof IMTopResult) {
         IMTopResult topResult = (IMTopResult) rhs;
         if (lhs == null) {
            return topResult.hasNull(); // lhs == null matches any null
         }
         comparisonType = getComparisonType(topResult.getPropertyObjects());
      } else if (lhs == null || rhs == null) {
         return false;
      } else if (lhs instanceof Number || rhs instanceof Number) {
         comparisonType = sNumber;
      } else if (lhs instanceof String || rhs instanceof String) {
         comparisonType = sString;
      } else {
         comparisonType = sObject;
      }

      mStrComp.setQueryService(queryService);

      if (lhs instanceof IMTopResult) {
         IMTopResult lhtr = (IMTopResult) lhs;
         if (rhs instanceof IMTopResult) {
            IMTopResult rhtr = (IMTopResult) rhs;
            switch (comparisonType) {
            case sNumber:
               return processEqualsSetSet(lhtr.getPropertyObjects(), rhtr.getPropertyObjects(), mNumComp);
            case sTopObj:
               // sTopObj only arises when the set has no property objects, so the topology objects
               // themselves are compared by their string identities.
               return processEqualsSetSet(lhtr.getTopObjs(), rhtr.getTopObjs(), mTopObjComp);
            case sObject:
               return processEqualsSetSet(lhtr.getPropertyObjects(), rhtr.getPropertyObjects(), mObjComp);
            case sString:
               return processEqualsSetSet(lhtr.getPropertyObjects(), rhtr.getPropertyObjects(), mStrComp);
            default:
               return false;
            }
         }
         // Set against a single value: a linear scan with the pairwise isEqual.
         switch (comparisonType) {
         case sNumber:
            return processEqualsSetItem(lhtr.getPropertyObjects(), rhs, mNumComp);
         case sTopObj:
            return processEqualsSetItem(lhtr.getTopObjs(), rhs, mTopObjComp);
         case sObject:
            return processEqualsSetItem(lhtr.getPropertyObjects(), rhs, mObjComp);
         case sString:
            return processEqualsSetItem(lhtr.getPropertyObjects(), rhs, mStrComp);
         default:
            return false;
         }
      } else if (rhs instanceof IMTopResult) {
         IMTopResult rhtr = (IMTopResult) rhs;
         switch (comparisonType) {
         case sNumber:
            return processEqualsSetItem(rhtr.getPropertyObjects(), lhs, mNumComp);
         case sTopObj:
            return processEqualsSetItem(rhtr.getTopObjs(), lhs, mTopObjComp);
         case sObject:
            return processEqualsSetItem(rhtr.getPropertyObjects(), lhs, mObjComp);
         case sString:
            return processEqualsSetItem(rhtr.getPropertyObjects(), lhs, mStrComp);
         default:
            return false;
         }
      }
      // Neither side is a set, so one pairwise comparison decides the result.
      switch (comparisonType) {
      case sNumber:
         return mNumComp.isEqual(lhs, rhs);
      case sTopObj:
         return mTopObjComp.isEqual(lhs, rhs);
      case sObject:
         return mObjComp.isEqual(lhs, rhs);
      case sString:
         return mStrComp.isEqual(lhs, rhs);
      default:
         return false;
      }
   }

   /**
    * Hashes the smaller collection and scans the larger one, returning true on the first shared
    * key. On a size tie, the right side is hashed. If the smaller side is empty, the result is
    * false. Example with the numeric comparator: {1, 2} against {2.0, 7, 9} gives target keys
    * {1.0, 2.0}, and scanning hits on 2.0.
    */
   private boolean processEqualsSetSet(Collection lhs, Collection rhs, EqualsComparator comparator) {
      Collection target;
      Collection search;
      if (lhs.size() < rhs.size()) {
         target = lhs;
         search = rhs;
      } else {
         target = rhs;
         search = lhs;
      }
      if (target.isEmpty()) {
         return false;
      }
      // A capacity of 1.4 times the size is about 1/0.75, so the set avoids rehashing while it
      // fills.
      HashSet targetSet = new HashSet((int) (target.size() * 1.4));
      for (Object obj : target) {
         targetSet.add(comparator.getHashable(obj));
      }

      for (Object obj : search) {
         if (targetSet.contains(comparator.getHashable(obj))) {
            return true;
         }
      }
      return false;
   }

   private boolean processEqualsSetItem(Collection collection, Object item, EqualsComparator comparator) {
      for (Object obj : collection) {
         if (comparator.isEqual(obj, item)) {
            return true;
         }
      }
      return false;
   }

   /**
    * isEqual decides a single pair. getHashable must map values that isEqual considers equal to
    * equal keys, so that set lookups agree with pairwise checks.
    */
   private interface EqualsComparator {
      public boolean isEqual(Object lhs, Object rhs);

      public Object getHashable(Object obj);
   }

   // numeric comparison, also accepting Strings as Numbers
   private class NumberComparator implements EqualsComparator {
      /**
       * Strings are parsed as doubles, so Integer 3, Long 3 and "3" all compare equal.
       */
      @Override
      public boolean isEqual(Object lhs, Object rhs) {
         if (lhs instanceof String) {
            lhs = new Double((String) lhs);
         }
         if (rhs instanceof String) {
            rhs = new Double((String) rhs);
         }
         return (((Number) lhs).doubleValue() == ((Number) rhs).doubleValue());
      }

      @Override
      public Object getHashable(Object obj) {
         // Every value is normalised to Double so that different Number classes with equal values
         // hash alike, e.g. Integer 2 and Long 2 both become 2.0.
         if (obj instanceof Number) {
            return new Double(((Number) obj).doubleValue());
         }
         if (obj instanceof String) {
            return new Double((String) obj);
         }
         throw new UnsupportedOperationException("Unsupported number class: " + obj.getClass().toString());
      }
   }

   // TopObj and String, with primarily a string-based comparison
   private abstract class StringBasedObjComparator implements EqualsComparator {
      /**
       * Equality is decided on the keys from getHashable, using a reference check first so that
       * two null keys count as equal.
       */
      @Override
      public boolean isEqual(Object lhs, Object rhs) {
         String lhsStr = (String) getHashable(lhs);
         String rhsStr = (String) getHashable(rhs);
         // both null is also true
         if (lhsStr == rhsStr) {
            return true;
         }
         if (lhsStr == null) { // rhsStr != null
            return false;
         }
         return lhsStr.equals(rhsStr);
      }
   }

   // specialized TopObj conversions
   private class TopObjComparator extends StringBasedObjComparator {
      @Override
      public Object getHashable(Object obj) {
         // Topology objects are keyed by toString, and strings pass through unchanged, so an
         // identifier string can equal an object.
         if (obj instanceof TopologyObjectImpl) {
            return ((TopologyObjectImpl) obj).toString();
         }
         if (obj instanceof String) {
            return obj;
         }
         throw new UnsupportedOperationException("Unsupported topology object class: " + obj.getClass().toString());
      }
   }

   // generic Object handling
   private class ObjectComparator implements EqualsComparator {
      /**
       * Null-safe equals: two nulls or the same reference are equal, and a null never equals a
       * non-null value.
       */
      @Override
      public boolean isEqual(Object lhs, Object rhs) {
         if (lhs == rhs) {
            return true;
         }
         if (lhs == null) { // rhs != null
            return false;
         }
         return lhs.equals(rhs);
      }

      @Override
      public Object getHashable(Object obj) {
         // The object is its own key, so hashing relies on its equals and hashCode.
         return obj;
      }
   }

   // generic String handling: compares the toString() forms
   private class StringComparator extends StringBasedObjComparator {
      private QueryServiceMBean mQueryService = null;

      public void setQueryService(QueryServiceMBean queryService) {
         mQueryService = queryService;
      }

      @Override
      public Object getHashable(Object obj) {
         // A null obj yields null, which equals only another null.
         String s = obj == null ? null : obj.toString();
         return s;
      }
   }

   /*
    * Picks the comparison type from the first property object; an empty list means topology objects are compared.
    */
   private int getComparisonType(List objs) {
      if (objs.isEmpty()) {
         return sTopObj; // guess
      }
      Object obj = objs.get(0);
      if (obj instanceof Number) {
         return sNumber;
      }
      if (obj instanceof String) {
         return sString;
      }
      return sObject;
   }

   /**
    * An IMTopResult side is reduced to a single extreme value by getNumber, which makes the test
    * true when any pair of values satisfies it. Example: lhs {2, 5} > rhs {4, 9} compares lhs
    * maximum 5 with rhs minimum 4, so 5 > 4 is true.
    */
   private boolean processNumbers(Object lhs, Object rhs, int operator) {
      // all nulls always evaluate to true for a number comparison. E.g. if the value of
      // a property is null, the qualifier evaluates to true and the TopologyObject or
      // relationship participates in the result. The alternate value is false, i.e the element
      // is not in the result set.
      // The implication is that a null number cannot be used to exclude a positive match.
      // i.e. weight > 3 with a null weight ALWAYS evaluates to TRUE.
      if (lhs == null || rhs == null) {
         return true;
      }
      if (lhs instanceof IMTopResult) {
         lhs = getNumber((IMTopResult) lhs, operator, true);
      }
      if (rhs instanceof IMTopResult) {
         rhs = getNumber((IMTopResult) rhs, operator, false);
      }
      // A set with no Number property objects reduces to null here and, by the rule above, also
      // evaluates to true.
      if (lhs == null || rhs == null) {
         return true;
      }
      // Plain strings are parsed with the Double constructor; a non-numeric string throws
      // NumberFormatException.
      if (lhs instanceof String) {
         lhs = new Double((String) lhs);
      }
      if (rhs instanceof String) {
         rhs = new Double((String) rhs);
      }
      if (lhs instanceof Number && rhs instanceof Number) {
         double lhValue = ((Number) lhs).doubleValue();
         double rhValue = ((Number) rhs).doubleValue();
         switch (operator) {
         case sNumber:
            return (lhValue > rhValue);
         case sNumber + 1:
            return (lhValue < rhValue);
         case sNumber + 2:
            return (lhValue >= rhValue);
         case sNumber + 3:
            return (lhValue <= rhValue);
         default:
            throw new UnsupportedOperationException("Unknown operator: " + operator);
         }
      }
      // Any other pairing, such as a topology object against a number, throws instead of returning
      // false.
      throw new UnsupportedOperationException("Number comparison operator on no" + "numeric not supported: "
            + lhs.getClass().getName() + " " + rhs.getClass().getName());
   }

   /* picks the minimum or the maximum property value, depending on operator and side */
   private Double getNumber(IMTopResult topResult, int operator, boolean isLHS) {
      // For > and >=, the left side takes its maximum and the right side its minimum. For < and <=,
      // the left side takes its minimum and the right side its maximum. With values {2,5}: ">" on
      // the left uses 5, and "<" on the left uses 2.
      switch (operator) {
      case sNumber:
         // The getLeast flag is !isLHS here, so the right side of > takes its minimum.
         return extractNumberFromProperty(topResult, !isLHS);
      case sNumber + 1:
         return extractNumberFromProperty(topResult, isLHS);
      case sNumber + 2:
         return extractNumberFromProperty(topResult, !isLHS);
      case sNumber + 3:
         return extractNumberFromProperty(topResult, isLHS);
      default:
         throw new UnsupportedOperationException("Unknown operator: " + operator);
      }
   }

   /**
    * Only Number property objects are considered; strings are not parsed here, so a set of numeric
    * strings yields null. With no numbers at all, the result is null.
    */
   private Double extractNumberFromProperty(IMTopResult topResult, boolean getLeast) {
      Double result = null;
      for (Object propObj : topResult.getPropertyObjects()) {
         Double propNum = null;
         if (propObj instanceof Number) {
            propNum = ((Number) propObj).doubleValue();
            if (result == null) {
               result = propNum;
            } else if (getLeast) {
               if (propNum < result) {
                  result = propNum;
               }
            } else {
               if (propNum > result) {
                  result = propNum;
               }
            }
         }
      }
      return result;
   }

   /**
    * First chooses an element type: a PropSet's declared type wins, then a Number, then a
    * TopologyObject, then the first property object of an IMTopResult, with the right side checked
    * before the left at each step. It then hashes one side and scans the other for any shared key.
    */
   private boolean processIn(Object lhs, Object rhs) {
      int type;
      if (rhs instanceof PropSet) {
         switch (((PropSet) rhs).getType()) {
         case PropSet.sNumber:
            type = sNumber;
            break;
         case PropSet.sTopObj:
            type = sTopObj;
            break;
         default:
            type = sObject;
            break;
         }
      } else if (lhs instanceof PropSet) {
         switch (((PropSet) lhs).getType()) {
         case PropSet.sNumber:
            type = sNumber;
            break;
         case PropSet.sTopObj:
            type = sTopObj;
            break;
         default:
            type = sObject;
            break;
         }
      } else if (rhs instanceof Number) {
         type = sNumber;
      } else if (lhs instanceof Number) {
         type = sNumber;
      } else if (rhs instanceof TopologyObject) {
         type = sTopObj;
      } else if (lhs instanceof TopologyObject) {
         type = sTopObj;
      } else if (rhs instanceof IMTopResult) {
         // Unlike processEquals, a String first element maps to sObject here, so elements are
         // compared with equals and "3" does not match 3.
         List propertyObjects = ((IMTopResult) rhs).getPropertyObjects();
         if (propertyObjects.isEmpty()) {
            type = sTopObj;
         } else {
            Object rep = propertyObjects.get(0);
            if (rep instanceof Number) {
               type = sNumber;
            } else {
               type = sObject;
            }
         }
      } else if (lhs instanceof IMTopResult) {
         List propertyObjects = ((IMTopResult) lhs).getPropertyObjects();
         if (propertyObjects.isEmpty()) {
            type = sTopObj;
         } else {
            Object rep = propertyObjects.get(0);
            if (rep instanceof Number) {
               type = sNumber;
            } else {
               type = sObject;
            }
         }
      } else {
         type = sObject;
      }

      // The smaller side is hashed; on a size tie, the right side is hashed and the left side
      // scanned.
      int lhsSize = getSizeOfSet(lhs);
      int rhsSize = getSizeOfSet(rhs);
      Set targetSet = null;
      List scanList = null;
      if (lhsSize < rhsSize) {
         targetSet = getTargetSet(lhs, type);
         scanList = getScanList(rhs, type);
      } else {
         targetSet = getTargetSet(rhs, type);
         scanList = getScanList(lhs, type);
      }

      for (Object obj : scanList) {
         if (targetSet.contains(obj)) {
            return true;
         }
      }
      return false;
   }

   /**
    * Builds the lookup set for processIn from a Collection, an IMTopResult (its topology objects
    * or its property objects, depending on type), a PropSet's value, or a single value.
    */
   private Set getTargetSet(Object obj, int type) {
      Collection source = null;
      if (obj instanceof Collection) {
         source = (Collection) obj;
      } else if (obj instanceof IMTopResult) {
         IMTopResult topResult = (IMTopResult) obj;
         if (type == sTopObj) {
            source = topResult.getTopObjs();
         } else {
            source = topResult.getPropertyObjects();
         }
      } else if (obj instanceof PropSet) {
         source = ((PropSet) obj).getValue();
      } else {
         HashSet single = new HashSet(2);
         // A single Number is normalised to Double only in numeric mode; any other single value is
         // stored unchanged.
         single.add(type == sNumber && obj instanceof Number ? mNumComp.getHashable(obj) : obj);
         return single;
      }

      // Each element is normalised by the same comparator that getScanList uses for this type,
      // which keeps contains consistent between the two sides.
      HashSet hashes = new HashSet((int) (source.size() * 1.4));
      for (Object o : source) {
         switch (type) {
         case sNumber:
            hashes.add(mNumComp.getHashable(o));
            break;
         case sTopObj:
            hashes.add(mTopObjComp.getHashable(o));
            break;
         default:
            hashes.add(mObjComp.getHashable(o));
            break;
         }
      }
      return hashes;
   }

   /**
    * Same source selection and normalisation as getTargetSet, but it keeps duplicates and order in
    * a list for scanning.
    */
   private List getScanList(Object obj, int type) {
      Collection source = null;
      if (obj instanceof Collection) {
         source = (Collection) obj;
      } else if (obj instanceof IMTopResult) {
         IMTopResult topResult = (IMTopResult) obj;
         if (type == sTopObj) {
            source = topResult.getTopObjs();
         } else {
            source = topResult.getPropertyObjects();
         }
      } else if (obj instanceof PropSet) {
         source = ((PropSet) obj).getValue();
      } else {
         ArrayList scanList = new ArrayList(1);
         scanList.add(type == sNumber && obj instanceof Number ? mNumComp.getHashable(obj) : obj);
         return scanList;
      }

      ArrayList scanList = new ArrayList(source.size());
      for (Object o : source) {
         switch (type) {
         case sNumber:
            scanList.add(mNumComp.getHashable(o));
            break;
         case sTopObj:
            scanList.add(mTopObjComp.getHashable(o));
            break;
         default:
            scanList.add(mObjComp.getHashable(o));
            break;
         }
      }
      return scanList;
   }

   /**
    * Estimates element counts for processIn. An IMTopResult is measured by its property objects,
    * or by its topology objects when it has none. Any value that is neither a Collection nor an
    * IMTopResult counts as 1.
    */
   private int getSizeOfSet(Object obj) {
      if (obj instanceof Collection) {
         return ((Collection) obj).size();
      } else if (obj instanceof IMTopResult) {
         IMTopResult topResult = (IMTopResult) obj;
         List properties = topResult.getPropertyObjects();
         if (properties.isEmpty()) {
            return topResult.getTopObjs().size();
         }
         return properties.size();
      } else {
         return 1;
      }
   }

   /**
    * The right side is cast to String, so it must be the pattern. For a set, any String property
    * matching the pattern succeeds, and non-String properties are ignored.
    */
   private boolean processLike(Object lhs, Object rhs, QueryServiceMBean queryService) {
      String patternChars = (String) rhs;
      if (lhs instanceof IMTopResult) {
         List properties = ((IMTopResult) lhs).getPropertyObjects();
         for (Object propertyObj : properties) {
            if (propertyObj instanceof String) {
               if (matchSQL_LIKE((String) propertyObj, patternChars, queryService)) {
                  return true;
               }
            }
         }
      } else if (lhs instanceof String) {
         return matchSQL_LIKE((String) lhs, patternChars, queryService);
      }
      return false;
   }

   /**
    * Java regex semantics with a full match, e.g. "ab.*" matches "abc" but not "xabc". The pattern
    * is compiled once and reused across all properties of a set.
    */
   private boolean processMatches(Object lhs, Object rhs) {
      String patternChars = (String) rhs;
      if (lhs instanceof IMTopResult) {
         List properties = ((IMTopResult) lhs).getPropertyObjects();
         Pattern pat = Pattern.compile(patternChars);
         for (Object propertyObj : properties) {
            if (propertyObj instanceof String) {
               if (pat.matcher((String) propertyObj).matches()) {
                  return true;
               }
            }
         }
      } else if (lhs instanceof String) {
         return Pattern.matches(patternChars, (String) lhs);
      }
      return false;
   }

   /**
    * SQL LIKE match where % matches any run of characters and _ matches exactly one. An empty
    * pattern matches only an empty target, and an empty target fails every non-empty pattern,
    * including "%".
    */
   public static boolean matchSQL_LIKE(String target, String pattern, QueryServiceMBean queryService) {
      if (pattern.length() == 0) {
         return target.length() == 0;
      } else if (target.length() == 0) {
         return false;
      }
      String targetLower = target.toLowerCase(Locale.getDefault());
      String patternLower = pattern.toLowerCase(Locale.getDefault());
      return matchSQL_LIKE(target, targetLower, pattern, patternLower, 0, 0, queryService);
   }

   /**
    * Recursive matcher: patternStart is the start of the remaining pattern, which may begin with
    * %, and targetStart is the first unconsumed target character.
    */
   private static boolean matchSQL_LIKE(String target, String targetLower, String pattern, String patternLower,
         int patternStart, int targetStart, QueryServiceMBean queryService) {

      // Pattern exhausted without a complete match
      if (patternStart == pattern.length()) {
         // Whole matches are detected before recursing, so arriving with the pattern used up means
         // the target still has characters left, e.g. "ab" against "abc".
         return false;
      }

      // Skip leading %'s
      int patternPos;
      for (patternPos = patternStart; patternPos < pattern.length() && pattern.charAt(patternPos) == '%'; patternPos++) {
      }
      if (patternPos == pattern.length()) {
         // Only % characters remain, and they absorb the rest of the target.
         return true;
      }

      // Determine segment end
      int patternSegEnd;
      // A segment is the run of literal and _ characters up to the next % or the end of the
      // pattern.
      for (patternSegEnd = patternPos; patternSegEnd < pattern.length() && pattern.charAt(patternSegEnd) != '%'; patternSegEnd++) {
      }

      // Simpler match when no leading %, because we match from left to
      // right.
      if (patternStart == patternPos) {
         int tc;
         int pc;
         for (tc = targetStart, pc = patternPos; tc < target.length() && pc < patternSegEnd
               && (singleChar(target, targetLower, tc, queryService) == singleChar(pattern, patternLower, pc,
                     queryService) || '_' == pattern.charAt(pc)); tc++, pc++) {
         }
         // Example: pattern "ab_" against target "abc" consumes three characters on each side, so
         // tc and pc both reach 3 and the match succeeds.
         if (tc == target.length() && pc == pattern.length()) {
            return true;
         } else if (pc < patternSegEnd) {
            // The loop stopped inside the segment, either on a mismatch or because the target ran
            // out.
            return false;
         } else {
            // The segment is fully matched, so the rest of the pattern, starting at its %, is
            // matched against the rest of the target.
            return matchSQL_LIKE(target, targetLower, pattern, patternLower, pc, tc, queryService);
         }
      }

      // General cases
      char pat_p1 = singleChar(pattern, patternLower, patternPos, queryService);
      for (;;) {
         // A leading _ matches any character, so no scan for a start position is needed.
         if ('_' != pat_p1) {
            while (targetStart < target.length()
                  && singleChar(target, targetLower, targetStart, queryService) != pat_p1) {
               targetStart++;
            }
         }
         if (targetStart == target.length()) {
            return false;
         } else {
            int tc = targetStart + 1;
            int pc = patternPos + 1;
            while (tc < target.length()
                  && pc < patternSegEnd
                  && (singleChar(target, targetLower, tc, queryService) == singleChar(pattern, patternLower, pc,
                        queryService) || '_' == pattern.charAt(pc))) {
               tc++;
               pc++;
            }
            if (tc == target.length() && pc == pattern.length()) {
               return true;
            } else if (pc == patternSegEnd
                  && matchSQL_LIKE(target, targetLower, pattern, patternLower, pc, tc, queryService)) {
               return true;
            } else {
               targetStart++;
            }
         }
      }
   }

   /**
    * Returns the character from the original string, not the lower-cased copy, so LIKE matching is
    * case-sensitive: "ABC" does not match "abc".
    */
   private static char singleChar(String s, String sLower, int pos, QueryServiceMBean queryService) {
      return s.charAt(pos);
   }

   // Removes from qualifierNames the single-member property names tested for equality
   // in a non-negated AND chain.
   public void eatIdentityQualifiers(Set<String> qualifierNames) {
      // Only equality tests on a single simple property member are removed. Example: a = 1 AND b.c
      // = 2 removes only "a".
      if (mQualifier == null) {
         return;
      }
      if (mQualifier instanceof CompoundQualifier) {
         CompoundQualifier q = (CompoundQualifier) mQualifier;
         // The walk stops at an OR or a negated AND, so names under such nodes are left in the
         // set.
         if (q.getOperator() != AbstractQualifier.AND || q.isNegated()) {
            return;
         }
         new IMQualifier(q.getLHS()).eatIdentityQualifiers(qualifierNames);
         new IMQualifier(q.getRHS()).eatIdentityQualifiers(qualifierNames);
         return;
      }

      // Any node that is not compound is assumed to be a SimpleQualifier; another class here
      // causes a ClassCastException.
      SimpleQualifier q = (SimpleQualifier) mQualifier;
      if (q.getOperator() != AbstractQualifier.EQUALS || q.isNegated()) {
         return;
      }
      QualifierOperand lhs = q.getLHS();
      if (!(lhs instanceof QualifierTopPath)) {
         return;
      }
      QualifierTopPath p = (QualifierTopPath) lhs;
      if (p.getPropertyPath().size() != 1) {
         return;
      }
      TopPathMember member = p.getPropertyPath().get(0);
      if (!(member instanceof TopPathSimpleMember)) {
         return;
      }
      qualifierNames.remove(((TopPathSimpleMember) member).getValue());
   }

   /**
    * Returns true as soon as any leaf has a QualifierTopPath on its right side whose IMTopPath
    * reports a scope. Left-side operands are not inspected, and the walk stops at the first hit.
    */
   public boolean detectScope() {
      if (mQualifier == null) {
         return false;
      }
      if (mQualifier instanceof CompoundQualifier) {
         CompoundQualifier q = (CompoundQualifier) mQualifier;
         if (new IMQualifier(q.getLHS()).detectScope()) {
            return true;
         }
         return new IMQualifier(q.getRHS()).detectScope();
      }
      QualifierOperand rhs = ((SimpleQualifier) mQualifier).getRHS();
      if (rhs instanceof QualifierTopPath) {
         return new IMTopPath((QualifierTopPath) rhs).detectScope();
      }
      return false;
   }

   /**
    * Unions the types reported by both operands of every leaf; the LinkedHashSet drops duplicates
    * and keeps first-seen order.
    */
   public Collection<TopologyType> getAddSubSensitiveTouchedTopologyTypes(IMEnvironment env) {
      Set<TopologyType> result = new LinkedHashSet<>(4);
      if (mQualifier != null) {
         if (mQualifier instanceof CompoundQualifier) {
            CompoundQualifier q = (CompoundQualifier) mQualifier;
            result.addAll(new IMQualifier(q.getLHS()).getAddSubSensitiveTouchedTopologyTypes(env));
            result.addAll(new IMQualifier(q.getRHS()).getAddSubSensitiveTouchedTopologyTypes(env));
         } else if (mQualifier instanceof SimpleQualifier) {
            SimpleQualifier q = (SimpleQualifier) mQualifier;
            result.addAll(new IMQualifierOperand(q.getLHS()).getAddSubSensitiveTouchedTopologyTypes(env));
            result.addAll(new IMQualifierOperand(q.getRHS()).getAddSubSensitiveTouchedTopologyTypes(env));
         } else {
            throw new UnsupportedOperationException("Unsupported Qualifier class: "
                  + mQualifier.getClass().getName());
         }
      }
      return result;
   }

   /**
    * Compound children receive env unchanged, while each leaf operand receives its own
    * env.deepClone() result. Types are unioned in first-seen order.
    */
   public Collection<TopologyType> getTouchedTopologyTypes(IMEnvironment env,
         Map<TopologyType, Set<TopologyProperty>> changeSensitiveDynamicProperties) {
      Set<TopologyType> result = new LinkedHashSet<>(4);
      if (mQualifier != null) {
         if (mQualifier instanceof CompoundQualifier) {
            CompoundQualifier q = (CompoundQualifier) mQualifier;
            result.addAll(new IMQualifier(q.getLHS()).getTouchedTopologyTypes(env, changeSensitiveDynamicProperties));
            result.addAll(new IMQualifier(q.getRHS()).getTouchedTopologyTypes(env, changeSensitiveDynamicProperties));
         } else if (mQualifier instanceof SimpleQualifier) {
            SimpleQualifier q = (SimpleQualifier) mQualifier;
            result.addAll(new IMQualifierOperand(q.getLHS()).getTouchedTopologyTypes(env.deepClone(),
                  changeSensitiveDynamicProperties));
            result.addAll(new IMQualifierOperand(q.getRHS()).getTouchedTopologyTypes(env.deepClone(),
                  changeSensitiveDynamicProperties));
         } else {
            throw new UnsupportedOperationException("Unsupported Qualifier class: "
                  + mQualifier.getClass().getName());
         }
      }
      return result;
   }

   /**
    * Uses |= rather than a short-circuit, so every operand in the tree is visited even after a
    * regex has been detected.
    */
   public boolean detectTopologyTypeRegex(IMEnvironment env) {
      boolean isRegexDetected = false;
      if (mQualifier != null) {
         if (mQualifier instanceof CompoundQualifier) {
            CompoundQualifier q = (CompoundQualifier) mQualifier;
            isRegexDetected |= new IMQualifier(q.getLHS()).detectTopologyTypeRegex(env);
            isRegexDetected |= new IMQualifier(q.getRHS()).detectTopologyTypeRegex(env);
         } else if (mQualifier instanceof SimpleQualifier) {
            SimpleQualifier q = (SimpleQualifier) mQualifier;
            isRegexDetected |= new IMQualifierOperand(q.getLHS()).detectTopologyTypeRegex(env.deepClone());
            isRegexDetected |= new IMQualifierOperand(q.getRHS()).detectTopologyTypeRegex(env.deepClone());
         } else {
            throw new UnsupportedOperationException("Unsupported Qualifier class: "
                  + mQualifier.getClass().getName());
         }
      }
      return isRegexDetected;
   }


}
