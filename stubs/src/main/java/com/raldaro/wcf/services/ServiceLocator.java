// Stand-in for the portal framework that hosts the admin console (the web console framework,
// com.raldaro.wcf, not in the tree): what the portal asks for the implementation of a service
// type it uses.
package com.raldaro.wcf.services;

public interface ServiceLocator
{
    /** The implementation of the service type, or null when there is none. */
    Object getImplementation(Class<?> svcType);
}
