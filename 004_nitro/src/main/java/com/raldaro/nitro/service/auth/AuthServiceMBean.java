package com.raldaro.nitro.service.auth;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;

import org.jboss.invocation.Invocation;

/**
 * The JMX interface to the {@link com.raldaro.nitro.service.auth.AuthService}.
 */
public interface AuthServiceMBean extends AbstractNitrogenServiceMBean
{ 
    /**
     * Handles a detached invocation.
     * 
     * @param anInv the invocation
     * @return the invocation result
     * @throws Exception if the invocation fails
     */
    public Object invoke(Invocation anInv) throws Exception;
        
    /**
     * Authenticate a user.
     * 
     * @param userId
     * @param password
     * @return true, if the indicated user is authenticated for the password and false in all other cases
     */
    public boolean authenticate(String userId, String password);    
}
