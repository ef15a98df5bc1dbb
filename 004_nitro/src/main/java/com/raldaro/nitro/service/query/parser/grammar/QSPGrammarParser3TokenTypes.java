/*
 * Defines the integer codes that identify each kind of token: keywords, punctuation, comparison
 * operators and literal values. The codes are compile-time constants, so AbstractQualifier
 * switches on them directly, and renumbering one changes which operator that token maps to.
 */
package com.raldaro.nitro.service.query.parser.grammar;

/**
 * Token type codes shared by the parser and the IR classes.
 */
public interface QSPGrammarParser3TokenTypes {
   int EOF = 1;
   int NULL_TREE_LOOKAHEAD = 3;
   /**
    * Each keyword has two codes, one for its lower-case spelling and one for its upper-case
    * spelling, so a check that handles one spelling does not match the other.
    */
   int LITERAL_from = 4;
   int LITERAL_FROM = 5;
   int FROM = 6;
   int IDENT = 7;
   int LITERAL_for = 8;
   int LITERAL_FOR = 9;
   int LITERAL_spanning = 10;
   int LITERAL_SPANNING = 11;
   int LITERAL_at = 12;
   int LITERAL_AT = 13;
   int LITERAL_between = 14;
   int LITERAL_BETWEEN = 15;
   int LITERAL_and = 16;
   int LITERAL_AND = 17;
   int REGISTRY = 18;
   int OPENPAREN = 19;
   int CLOSEPAREN = 20;
   int LITERAL_ago = 21;
   int LITERAL_AGO = 22;
   int LITERAL_on = 23;
   int LITERAL_ON = 24;
   int MINUS = 25;
   int DIGIT = 26;
   int COLON = 27;
   int LITERAL_AM = 28;
   int LITERAL_am = 29;
   int LITERAL_PM = 30;
   int LITERAL_pm = 31;
   int DOT = 32;
   int TIMEZONE = 33;
   int LITERAL_where = 34;
   int LITERAL_WHERE = 35;
   /**
    * AMP and ORB are the codes AbstractQualifier maps to its AND and OR operators; GREATERTHAN
    * through LESSEQUALS below are likewise mapped to its comparison operators.
    */
   int AMP = 36;
   int ORB = 37;
   int COMMA = 38;
   int LITERAL_or = 39;
   int LITERAL_OR = 40;
   int BANG = 41;
   int LITERAL_not = 42;
   int LITERAL_NOT = 43;
   int LITERAL_in = 44;
   int LITERAL_IN = 45;
   int LITERAL_like = 46;
   int LITERAL_LIKE = 47;
   int STRING = 48;
   int LITERAL_matches = 49;
   int LITERAL_MATCHES = 50;
   int LITERAL_isa = 51;
   int LITERAL_ISA = 52;
   int LITERAL_instanceof = 53;
   int LITERAL_INSTANCEOF = 54;
   int ISA = 55;
   int LITERAL_contains = 56;
   int LITERAL_CONTAINS = 57;
   int HAT = 58;
   int LITERAL_within = 59;
   int LITERAL_WITHIN = 60;
   int EQUALS = 61;
   int NOTEQUALS = 62;
   int GREATERTHAN = 63;
   int LESSTHAN = 64;
   int GREATEREQUALS = 65;
   int LESSEQUALS = 66;
   int TYPE = 67;
   int LITERAL_inf = 68;
   int LITERAL_INF = 69;
   int OPENCURLY = 70;
   int CLOSECURLY = 71;
   int NULL = 72;
   int LITERAL_true = 73;
   int LITERAL_TRUE = 74;
   int LITERAL_false = 75;
   int LITERAL_FALSE = 76;
   int OBJECT = 77;
   int THIS = 78;
   int OBJECTSBYTYPE = 79;
   int OBJECTSBYID = 80;
   int REGEX = 81;
   int PLUS = 82;
   int WS = 83;
}
