/*
 * Checks a URL-like field value by splitting it on colons and testing each part by its position:
 * one part is a bare body, two are protocol and body, and three add a port. Checking stops at the
 * first bad part, so a value records at most one field error.
 */
package com.raldaro.nitro.admin.ui.xwork.support;

import com.opensymphony.xwork2.validator.ValidationException;
import com.opensymphony.xwork2.validator.validators.FieldValidatorSupport;

public class EcumenicalURLValidator extends FieldValidatorSupport
{
    @Override
    public void validate (Object object) throws ValidationException
    {
        String fieldName = getFieldName ();
        String val = (String) getFieldValue (fieldName, object);
        String [] parts = val.split (":");

        switch (parts.length)
        {
            case 1:
                if (bodyIsInvalid (parts [0]))
                {
                    addFieldError (fieldName, object);
                    return;
                }
                break;

            case 2:
                if (protocolIsInvalid (parts [0]))
                {
                    addFieldError (fieldName, object);
                    return;
                }
                if (bodyIsInvalid (parts [1]))
                {
                    addFieldError (fieldName, object);
                    return;
                }
                break;

            case 3:
                if (protocolIsInvalid (parts [0]))
                {
                    addFieldError (fieldName, object);
                    return;
                }
                if (bodyIsInvalid (parts [1]))
                {
                    addFieldError (fieldName, object);
                    return;
                }
                if (portIsInvalid (parts [2]))
                {
                    addFieldError (fieldName, object);
                    return;
                }
                break;
        }
    }

    /**
     * A protocol is valid when every character is a letter, so an empty protocol such as the one
     * in ":foo" passes.
     */
    public boolean protocolIsInvalid (String protocol)
    {
        for (int i = 0; i < protocol.length (); i++)
        {
            if (! Character.isLetter (protocol.charAt (i)))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Checking starts at index 2 to skip the "//" that follows the protocol. The first two
     * characters of a bare one-part value are skipped as well, so "$$abc" passes. After that, only
     * letters, digits and ? ! . / _ - are allowed.
     */
    public boolean bodyIsInvalid (String body)
    {
        for (int i = 2; i < body.length (); i++)
        {
            char c = body.charAt (i);
            if (! Character.isLetterOrDigit (c)
                && ((c != '?')
                    && (c != '!')
                    && (c != '.')
                    && (c != '/')
                    && (c != '_')
                    && (c != '-')))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * A port may hold only digits and slashes, so "8080/" passes and "8080/app" fails.
     */
    public boolean portIsInvalid (String port)
    {
        // Unlike the body, every character of the port is checked.
        for (int i = 0; i < port.length (); i++)
        {
            char c = port.charAt (i);
            if (! (Character.isDigit (c) || (c == '/')))
            {
                return true;
            }
        }
        return false;
    }


}
