/*
 * Parses a resource pattern string into a type and an identifier for permission matching. A
 * pattern starting with "rid:" names a resource id that must exist in the security service, and
 * that resource's type becomes the type. An "oid:" pattern is an object pattern with type 1. Any
 * other string gets type -1 and no id. matches compares ids for resource patterns and whole
 * strings for object patterns, while equals and hashCode use the full pattern text.
 */
package com.raldaro.nitro.service.security.core;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.security.auth.SecResource;
import com.raldaro.nitro.service.security.util.SecUtils;
import com.raldaro.nitro.util.annotation.Hibernated;

import java.io.Serializable;

@Hibernated
public class NitroResourcePattern implements Serializable
{
    private static final LogCategory CAT = LogCategory.getInstance(NitroResourcePattern.class);
    private static final long serialVersionUID = 1L;
    private final String pattern;
    private final int type;
    private boolean isObjName;
    private String resId;
    NitroResourcePattern(String pattern)
    {
        this.pattern = pattern;
        if (pattern.startsWith("rid:"))
        {
            isObjName = false;
            // The prefix is dropped and whitespace trimmed; for example, "rid: 42 " gives the id
            // "42".
            resId = pattern.substring("rid:".length()).trim();
            NitroSecurityServiceMBean ssb = SecUtils.getSecSvcMBean();
            SecResource res = ssb.findResourceById(resId);
            if (res == null)
            {
                CAT.errorUnexpected("Unable to find SecResource: " + resId);
                // Construction fails for an unknown resource, so no pattern, and hence no
                // permission, exists for it.
                throw new SecurityException("Unable to to find SecResource: " + resId);
            }
            this.type = res.getResTypeId();
        }
        else if (pattern.startsWith("oid:"))
        {
            isObjName = true;
            this.type = 1;
            resId = pattern.substring("oid:".length()).trim();
        }
        else
        {
            // resId stays null here, so a resource pattern never matches this one.
            this.type = -1;
        }
    }

    public boolean isObjPattern()
    {
        return isObjName;
    }
    
    boolean matches(NitroResourcePattern res)
    {
        // Only ids are compared, not prefixes; "rid:x" matches any pattern whose id is "x".
        if (!isObjName)
        {
            String targetId = res.resId;
            if (targetId != null)
                return targetId.equals(resId);
            return false;
        }
        else if (isObjName)
        {
            return pattern.equals(res.pattern);
        }
            
        if (pattern.equals(res.pattern))
            return true;
        return false;
    }

    String getPattern()
    {
        return pattern;
    }

    @Override
    public int hashCode()
    {
        // Uses the pattern alone, which agrees with equals because equal objects must share the
        // pattern.
        return pattern.hashCode();
    }

    @Override
    public boolean equals(Object resPat)
    {
        if( resPat == null )
            return false;
        NitroResourcePattern p = (NitroResourcePattern) resPat;
        boolean result = type == p.type;
        if (result)
            result = pattern.equals(p.pattern);
        return result;
    }
}
