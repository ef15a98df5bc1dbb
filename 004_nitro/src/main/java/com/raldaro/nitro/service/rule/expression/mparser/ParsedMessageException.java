/*
 * Reports a failure to parse message text, with the full text appended to the detail message.
 */
package com.raldaro.nitro.service.rule.expression.mparser;

/**
 * Represents an error in generating
 * a ParsedMessage.
 * 
 */
public class ParsedMessageException extends Exception
{
    /**
     * The position is the 1-based line and column counted by the parser.
     */
    public ParsedMessageException(char c, int line, int column, String msgText)
    {
        super("Illegal char '" + c + "' at line " + line + " column " + column + " in Message text:\n" + msgText);
    }
    
    public ParsedMessageException(String msgText)
    {
        super("Abrupt end of Message text:\n" + msgText);
    }
}
