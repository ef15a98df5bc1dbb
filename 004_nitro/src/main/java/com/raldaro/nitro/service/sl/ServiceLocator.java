/*
 * Looks up a service by its nested Service constant: getService passes the constant's number to
 * ServiceLocatorFactory.getServiceByValue and returns the bean uncast.
 */
package com.raldaro.nitro.service.sl;

/**
 * Service Locator, locate the service in the subsystem
 *  
 */

public class ServiceLocator
{

    private static final class Singleton
    {
        private static final ServiceLocator INSTANCE = new ServiceLocator();
    }

    public static ServiceLocator getInstance()
    {
        return Singleton.INSTANCE;
    }

    private final ServiceLocatorFactory mSlFactory;

    private ServiceLocator()
    {
        mSlFactory = ServiceLocatorFactory.getInstance();
    }

    public Object getService(Service service)
    {
        return mSlFactory.getServiceByValue(service.value());
    }

    /**
     * Shadows the package-level Service enum and covers only 1 to 21; each number must equal the
     * package constant's, since the factory maps the number through that enum, so AGENT(20)
     * reaches the agentService bean.
     */
    public enum Service
    {
        AUDITING(1), CARTRIDGE(2), CONFIG(3), DERIVATION(4), PERSISTENCE_CONFIG(5), REGISTRY(6), REPORTING(7), RULE(8), SCHEDULE(
                9), SCRIPTING(10), THRESHOLD(11), DATA_COLLECTION_MANAGER(12), DYNAMIC_MODEL(13), TOPOLOGY(14), DATA(15), UIQUERY(
                16), ALARM(17), SECURITY(18), QUERY(19), AGENT(20), PERSISTENCE(21);

        private final int value;

        Service(int value)
        {
            this.value = value;
        }

        public int value()
        {
            return this.value;
        }
    }
}
