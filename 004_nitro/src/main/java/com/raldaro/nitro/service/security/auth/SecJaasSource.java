/*
 * Represents a JAAS authentication source, adding only constructors to its base class.
 */
package com.raldaro.nitro.service.security.auth;

import com.raldaro.nitro.service.security.auth.base.BaseSecJaasSource;
import com.raldaro.nitro.util.annotation.Hibernated;

@Hibernated
public class SecJaasSource
    extends BaseSecJaasSource
{
    private static final long serialVersionUID = 1L;

    public SecJaasSource()
    {
    }

    public SecJaasSource(String id)
    {
        super(id);
    }

    public SecJaasSource(String id, String jaasSourceName, Integer jaasAuthType,
                         String jaasSourceDesc, boolean serviceSource,
                         boolean defaultExtSource)
    {
        // Forwards all six values unchanged to the base. jaasAuthType is an Integer, so it may be
        // null, unlike the two boolean flags.
        super(id, jaasSourceName, jaasAuthType, jaasSourceDesc, serviceSource, defaultExtSource);
    }

}
