package com.raldaro.nitro.service.rule.expression.mparser;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * A ParsedMessage object contains a parsed message string.
 * The output is a C style format string and the raw parameter
 * names are also given, in order.
 * <p>
 * Parsing is done by a small state machine:
 * <br>"%" is escaped to "%%",
 * <br>"@@" becomes a literal "@",
 * <br>"@" P (PS)* becomes "%s",
 * <br>"@" P (PS)* "{" S "}" becomes "%" S,
 * <br>where P is "_" | "a"-"z" | "A"-"Z" and PS is P | "0"-"9".
 */
public class ParsedMessage implements Cloneable
{
    /** The parsed and C style formatted message */
    private String mParsedMsg = null;
    
    /** 
     * The individual raw parameters, in the right order,
     * including those that were @param{format} style or are repeated more than once.
     */
    private List<String> mParams = null;

    /**
     * The set of parameters whose format specifier was %s.
     * Float and double values of these are formatted with two decimals.
     * @see #autoFormatParameters 
     */
    private Set<String> mUnformattedParams = null;
    
    public String getMessage()
    {
        return mParsedMsg;
    }
    
    public List<String> getParameters()
    {
        return mParams;
    }
    
    public void autoFormatParameters(Object[] params)
    {
        if (params.length != mParams.size())
        {
            // incorrect number of params, leave them as they are
            return;
        }
        
        int i = 0;
        for (String paramName : mParams)
        {
            if (mUnformattedParams.contains(paramName))
            {
                Object paramObj = params[i];
                if ((paramObj instanceof Float) || 
                    (paramObj instanceof Double))
                {
                    ByteArrayOutputStream boas = new ByteArrayOutputStream();
                    new PrintStream(boas).printf("%.2f", paramObj);
                    params[i] = boas.toString();
                }
            }
            ++i;
        }
    }
    
    protected ParsedMessage()
    {}
    
    /**
     * Parser states: copying plain text, just after an '@', and inside a parameter name.
     */
    private static final int sNormal                = 0;
    private static final int sParameterFirstChar    = 1;
    private static final int sParameter             = 2;
    
    private static List<String> performParse(String messageText, ParsedMessage target)
        throws ParsedMessageException
    {
        List<String>  params = new LinkedList<String>();
        StringBuffer  dest = new StringBuffer();
        
        Set<String>   unformattedParams = new HashSet<String>(4);
        
        int     mode = sNormal;
        StringBuffer currentParam = null;
        int     index = 0;
        int     line = 1;
        int     column = 1;
        while (index < messageText.length())
        {
            char c = messageText.charAt(index);
            if (c == '\n')
            {
                ++line;
                column = 1;
            }
            
            switch (mode)
            {
                case sNormal:
                    if (c == '@')
                    {
                        mode = sParameterFirstChar;
                    }
                    else if (c == '%')
                    {
                        // literal percent sign, escape it for the format string
                        dest.append("%%");
                    }
                    else
                    {
                        dest.append(c);
                    }
                    break;
                    
                case sParameterFirstChar:
                    // A letter or underscore starts a name and a second '@' emits a literal '@';
                    // anything else, a digit included, is an error.
                    if (c == '_' || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))
                    {
                        currentParam = new StringBuffer();
                        currentParam.append(c);
                        mode = sParameter;
                    }
                    else if (c == '@')
                    {
                        // "@@" is an escaped '@'
                        dest.append(c);
                        mode = sNormal;
                    }
                    else
                    {
                        throw(new ParsedMessageException(c, line, column, messageText));
                    }
                    break;
                    
                case sParameter:
                    if (c == '{')
                    {
                        // explicit format specifier up to the closing '}'
                        if (currentParam.length() == 0)
                        {
                            throw(new ParsedMessageException(c, line, column, messageText));
                        }
                        
                        // Characters up to '}' are copied after '%' as the specifier. The loop
                        // leaves index on '}', which the increment at the bottom skips. Parameters
                        // given this way are not added to the unformatted set.
                        dest.append('%');
                        
                        ++index;
                        if (index >= messageText.length())
                        {
                            dest.append('s');
                            break;
                        }
                        c = messageText.charAt(index);
                        while (c != '}')
                        {
                            dest.append(c);
                            
                            ++index;
                            if (index >= messageText.length())
                            {
                                break;
                            }
                            
                            c = messageText.charAt(index);
                        }
                        
                        params.add(currentParam.toString());
                        currentParam = null;
                        mode = sNormal;
                    }
                    else if (c != '_' && 
                             !(c >= 'a' && c <= 'z') && 
                             !(c >= 'A' && c <= 'Z') &&
                             !(c >= '0' && c <= '9'))
                    {
                        if (currentParam.length() == 0)
                        {
                            throw(new ParsedMessageException(c, line, column, messageText));
                        }
                        
                        // A character that cannot continue a name ends it as %s. Index and column
                        // are stepped back so that the bottom increments leave the same character
                        // to be read again in normal mode.
                        dest.append("%s");
                        String curParam = currentParam.toString();
                        params.add(curParam);
                        unformattedParams.add(curParam);
                        currentParam = null;
                        
                        // parse this character again
                        --index;
                        --column;
                        mode = sNormal;
                    }
                    else
                    {
                        currentParam.append(c);
                    }
                    break;
                    
                default:
                    break;
            }
            
            index++;
            column++;
        }

        // Text that ends inside a name flushes that name as a final %s parameter.
        if (currentParam != null)
        {
            if (currentParam.length() == 0)
            {
                // bad message, just used an '@'
                throw(new ParsedMessageException(messageText));
            }
            
            dest.append("%s");
            String curParam = currentParam.toString();
            params.add(curParam);
            unformattedParams.add(curParam);
        }

        if (target != null)
        {
            target.mParsedMsg = dest.toString();
            target.mUnformattedParams = unformattedParams;
            target.mParams = params;
        }
        return params;
    }
    
    protected ParsedMessage setup(String messageText) throws ParsedMessageException
    {       
        performParse(messageText, this);
        return this;
    }
    
    public static List<String> getVariableNames(String messageText) throws ParsedMessageException
    {
        return performParse(messageText, null);
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // Shallow copy: the clone shares the parameter list and the unformatted set with the
        // original.
        return super.clone();
    }
}
