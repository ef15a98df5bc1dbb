/*
 * Authenticates users by checking an id and password against the database through AuthSQL.
 * Detached invocations are passed straight to a helper.
 */
package com.raldaro.nitro.service.auth;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.util.DetachedInvokerHelper;
import com.raldaro.nitro.service.util.JDBCHelper;

import java.sql.Connection;
import java.sql.SQLException;

import org.jboss.invocation.Invocation;

public class AuthService extends AbstractNitrogenService implements AuthServiceMBean
{
    private static final LogCategory CAT = LogCategory.getInstance(AuthService.class);   
    
    protected DetachedInvokerHelper mInvocationHelper;
       
    public Object invoke(Invocation anInv) throws Exception
    {
        // Any exception from the helper reaches the caller unchanged.
        return mInvocationHelper.invoke(anInv);                
    }

    public boolean authenticate(String userId, String password)
    {
        CAT.debug("Authenticating user with username = " + userId);
        
        Connection conn = null;
        try
        {
            // The null is cast to String so the call resolves to the String-parameter signature.
            conn = JDBCHelper.getConnection((String) null);
            return AuthSQL.exists(conn, userId, password);
        }
        catch (SQLException sqle)
        {
            // After logging, control reaches return false, so callers cannot tell a database
            // failure from wrong credentials.
            CAT.errorUnexpected("Failed to retrieve user with user Id = " + userId, sqle);
        }
        finally
        {
            // Runs on every path, including a failed getConnection that leaves conn null.
            JDBCHelper.cleanUp(conn);
        }

        return false;
    }
    
    @Override
    protected void stopService() throws Exception
    {
        super.stopService();
    }
           
}
