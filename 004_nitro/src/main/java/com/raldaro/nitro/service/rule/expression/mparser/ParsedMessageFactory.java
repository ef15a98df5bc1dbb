package com.raldaro.nitro.service.rule.expression.mparser;

/**
 * Creates ParsedMessage instances from message text.
 */
public class ParsedMessageFactory
{
    /**
     * Parses immediately; malformed text throws instead of returning an instance.
     */
    public static ParsedMessage buildParsedMessage(String messageText) throws ParsedMessageException
    {
        return (new ParsedMessage().setup(messageText));
    }
}
