/*
 * Base for qualifier nodes that pair a negation flag with an operator code. The constructor
 * translates a parser token type into one of the thirteen codes declared here, and getOperatorText
 * turns that code back into query text for subclasses' getText. Negation can be flipped after
 * construction through keepLogic, which returns the same object so calls can be chained.
 */
package com.raldaro.nitro.service.query.parser.ir;

import com.raldaro.nitro.service.query.parser.grammar.QSPGrammarParser3TokenTypes;

public abstract class AbstractQualifier {
   /**
    * Operator codes 0 to 12, separate from the parser's token numbers; getOperatorText and
    * convertOperator must be kept in step with this list.
    */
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

   public AbstractQualifier(boolean applyNot, int operator) {
      // The flag is stored inverted: applyNot true yields a qualifier that is not negated, and
      // false yields a negated one.
      this.mIsNegated = !applyNot;
      this.mOperator = this.convertOperator(operator);
   }

   public boolean isNegated() {
      return this.mIsNegated;
   }

   /**
    * Passing false toggles the negation in place, so two calls with false cancel out; passing true
    * leaves it unchanged.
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
      case EQUALS:
         return "=";
      case GREATER_THAN:
         return ">";
      case LESS_THAN:
         return "<";
      case GREATER_THAN_EQUALS:
         return ">=";
      case LESS_THAN_EQUALS:
         return "<=";
      case IN:
         return "IN";
      case LIKE:
         return "LIKE";
      case CONTAINS:
         return "CONTAINS";
      case WITHIN:
         return "WITHIN";
      case ISA:
         return "ISA";
      case AND:
         return "AND";
      case OR:
         return "OR";
      case MATCHES:
         return "MATCHES";
      // Not reached for codes produced by convertOperator, since it returns only the values listed
      // above.
      default:
         return "";
      }
   }

   /**
    * Maps parser token types to this class's operator codes. Any unlisted token, including
    * EQUALS, falls back to EQUALS.
    */
   private int convertOperator(int operator) {
      // For example, LITERAL_in maps to IN (5), while LITERAL_IN, the upper-case spelling, is not
      // listed and so becomes EQUALS.
      switch(operator) {
      case QSPGrammarParser3TokenTypes.AMP:
         return AND;
      case QSPGrammarParser3TokenTypes.ORB:
         return OR;
      case QSPGrammarParser3TokenTypes.LITERAL_in:
         return IN;
      case QSPGrammarParser3TokenTypes.LITERAL_like:
         return LIKE;
      case QSPGrammarParser3TokenTypes.LITERAL_matches:
         return MATCHES;
      case QSPGrammarParser3TokenTypes.ISA:
         return ISA;
      case QSPGrammarParser3TokenTypes.LITERAL_contains:
         return CONTAINS;
      case QSPGrammarParser3TokenTypes.LITERAL_within:
         return WITHIN;
      case QSPGrammarParser3TokenTypes.GREATERTHAN:
         return GREATER_THAN;
      case QSPGrammarParser3TokenTypes.LESSTHAN:
         return LESS_THAN;
      case QSPGrammarParser3TokenTypes.GREATEREQUALS:
         return GREATER_THAN_EQUALS;
      case QSPGrammarParser3TokenTypes.LESSEQUALS:
         return LESS_THAN_EQUALS;
      default:
         return EQUALS;
      }
   }
}
