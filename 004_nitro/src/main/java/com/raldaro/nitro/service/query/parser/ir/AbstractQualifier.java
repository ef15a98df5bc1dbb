package com.raldaro.nitro.service.query.parser.ir;

/**
 * Base for boolean filter nodes. Operator codes 0 to 12 are this class's own numbering, not token
 * types.
 */
public abstract class AbstractQualifier {
   public static final int EQUALS = 0;
   public static final int GREATER_THAN = 1;
   public static final int LESS_THAN = 2;
   public static final int GREATER_THAN_EQUALS = 3;
   public static final int LESS_THAN_EQUALS = 4;
   public static final int IN = 5;
   public static final int LIKE = 6;
   public static final int CONTAINS = 7;
   public static final int WITHIN = 8;
   public static final int ISA = 9;
   public static final int AND = 10;
   public static final int OR = 11;
   public static final int MATCHES = 12;
   private boolean mIsNegated;
   private int mOperator;

   /**
    * The stored flag is the inverse of applyNot: passing true yields a qualifier that is not
    * negated.
    */
   public AbstractQualifier(boolean applyNot, int operator) {
      this.mIsNegated = !applyNot;
      this.mOperator = this.convertOperator(operator);
   }

   public boolean isNegated() {
      return this.mIsNegated;
   }

   /**
    * Passing false flips the negation, so calling it twice with false restores the original state.
    * Returns this so calls can be chained.
    */
   public AbstractQualifier keepLogic(boolean keep) {
      if (!keep) {
         this.mIsNegated = !this.mIsNegated;
      }

      return this;
   }

   public abstract String getText();

   public int getOperator() {
      return this.mOperator;
   }

   public String getOperatorText() {
      switch(this.getOperator()) {
      case 0:
         return "=";
      case 1:
         return ">";
      case 2:
         return "<";
      case 3:
         return ">=";
      case 4:
         return "<=";
      case 5:
         return "IN";
      case 6:
         return "LIKE";
      case 7:
         return "CONTAINS";
      case 8:
         return "WITHIN";
      case 9:
         return "ISA";
      case 10:
         return "AND";
      case 11:
         return "OR";
      case 12:
         return "MATCHES";
      default:
         return "";
      }
   }

   /**
    * Maps parser token types to this class's operator codes, for example GREATERTHAN 63 to
    * GREATER_THAN 1. Any unlisted token, including EQUALS 61, falls back to EQUALS 0.
    */
   private int convertOperator(int operator) {
      switch(operator) {
      case 36:
         return 10;
      case 37:
         return 11;
      case 44:
         return 5;
      case 46:
         return 6;
      case 49:
         return 12;
      case 55:
         return 9;
      case 56:
         return 7;
      case 59:
         return 8;
      case 63:
         return 1;
      case 64:
         return 2;
      case 65:
         return 3;
      case 66:
         return 4;
      default:
         return 0;
      }
   }
}
